package com.dorvoria.longlongago;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.stub.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in of stubs/backend, started afresh for
 * each test; the app's HTTP traffic reaches it through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;
	protected Context context;

	@Before
	public void startBackend() {
		backend = Backend.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
		context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopBackend() {
		// A closed payment page's poll thread sends one more round: let it end within its test.
		waitUntil("the payment page's poll thread to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("$ScreenShotThread")));
		settle(300);
		backend.stop();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (30 s at most). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's pending requests run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls one API function of the stand-in directly, as test set-up, and returns its reply. */
	protected JSONObject api(String func, String token, JSONObject params) throws Exception {
		URL url = new URL("http://" + Backend.API_HOST + "/api?func=" + func + "&token=" + token);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("params=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Registers an account on the stand-in, with the code it logged, and logs the app in as it. */
	protected User loggedInUser(String phone) throws Exception {
		api("getSmsCode", "", new JSONObject().put("phone", phone));
		JSONObject data = api("register", "", new JSONObject().put("phone", phone)
				.put("code", backend.lastSmsCode(phone)).put("password", "secret")).getJSONObject("data");
		User user = new User();
		user.userId = data.getString("user_id");
		user.token = data.getString("token");
		user.loginId = phone;
		new UserService(context).saveLoginUser(user);
		return new UserService(context).getLoginUser();
	}
}
