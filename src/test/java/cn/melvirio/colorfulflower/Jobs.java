package cn.melvirio.colorfulflower;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.melvirio.colorfulflower.activity.LoginActivity;
import cn.melvirio.colorfulflower.constant.NetConstant;
import standin.StandInServer;

/** What the tests share: the stand-in web service, the main looper, the login, a screenshot. */
public final class Jobs {
	public static final String PARENT = "13900000001";
	public static final String TEACHER = "13900000002";
	public static final String ADMIN = "13900000003";
	public static final String PASSWORD = "123456";
	private static int phones = (int) (System.nanoTime() % 100000);

	private Jobs() {
	}

	/** Starts the stand-in on the port that root.url names. */
	public static void startStandIn() {
		StandInServer.start(port());
	}

	private static int port() {
		return Integer.parseInt(NetConstant.ROOT_URL.replaceAll(".*:(\\d+).*", "$1"));
	}

	/**
	 * Lets the main looper run, replies of the stand-in included, until the condition holds; the
	 * looper's clock moves on with the real one, so delayed posts come due.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run for a while, for replies that change nothing to wait on. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * The activity that the given one starts next, waiting for it; permission requests, which the
	 * screens make on their own timers, are passed over.
	 */
	public static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				do {
					next[0] = shadowOf(from).getNextStartedActivity();
				} while (next[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that the given one starts next, checking its class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Logs in on the login screen as its user does; returns the login screen. */
	public static LoginActivity login(String phone, String password) throws Exception {
		startStandIn();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return login;
	}

	/** A new account made on the stand-in (SMS code, then register); returns its phone. */
	public static String newAccount() throws Exception {
		startStandIn();
		String phone = "137" + String.format("%08d", (phones++ * 7919 + System.nanoTime()) % 100000000L);
		post("A01_GetVerifyCode", "phone", phone);
		JSONObject made = post("A03_Register", "phone", phone, "pwd", PASSWORD, "code", sms(phone));
		assertEquals(made.getString("message"), 200, made.getIntValue("code"));
		return phone;
	}

	/** The code that the stand-in last sent to the phone by SMS. */
	public static String sms(String phone) {
		return System.getProperty("standin.sms." + phone);
	}

	/** Posts form fields to a method of the stand-in, as the app does. */
	public static JSONObject post(String method, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("token=test");
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(NetConstant.PATH + "/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return JSON.parseObject(body);
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
