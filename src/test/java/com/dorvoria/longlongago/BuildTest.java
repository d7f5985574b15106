package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void launcherLayoutInflatesFromTheAaptApk() {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.first_main, null);
		assertEquals("Library", ((Button) v.findViewById(R.id.main_imageView1)).getText().toString());
	}
}
