package com.dorvoria.longlongago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the backend stand-in, then a screen of the app (FirstActivity unless
 * -Dscreen names another) under Robolectric, printing what it shows. -Dpress=id1,id2 clicks those
 * views in turn, each on the screen showing then (id=text types the text into that view instead); a
 * screen started by a click is opened and shown.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "FirstActivity");
		Intent intent = new Intent(context, Class.forName("com.dorvoria.longlongago.activity." + screen));
		Activity activity = show(intent);
		String press = System.getProperty("press", "");
		for (String step : press.isEmpty() ? new String[0] : press.split(",")) {
			String id = step.split("=", 2)[0].trim();
			View v = activity.findViewById(activity.getResources().getIdentifier(id, "id", context.getPackageName()));
			System.out.println("> " + step);
			if (v == null) {
				System.out.println("  (no such view on " + activity.getClass().getSimpleName() + ")");
				continue;
			}
			if (step.contains("=")) {
				((TextView) v).setText(step.split("=", 2)[1]);
				continue;
			}
			v.performClick();
			settle(1500);
			activity = follow(activity);
		}
	}

	private Activity show(Intent intent) {
		Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		settle(1500);
		return follow(activity);
	}

	/** Prints the screen, its toasts, and opens the next screen it started, if any. */
	private Activity follow(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return activity;
		}
		System.out.println("-> starts " + next.getComponent().getShortClassName() + extras(next.getExtras()));
		return show(next);
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String extras(Bundle b) {
		if (b == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (String k : b.keySet()) {
			s.append(' ').append(k).append('=').append(b.get(k));
		}
		return s.toString();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			CharSequence text = t.getText().length() == 0 && t instanceof EditText ? "[" + t.getHint() + "]" : t.getText();
			System.out.println(indent + id + ": " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
