package com.eldaria.carwasher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.CarWashServer;

/** Runs the app as a user would: from the launcher, against the server stand-in. */
class Screens {
	static final String PHONE = "13800138000";
	static final String PASSWORD = "123456";

	/** Brings up the server stand-in and launches the manifest's launcher activity. */
	static Activity launch() throws Exception {
		CarWashServer.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
	}

	/** The splash, left to run its 3 seconds, and the screen it reaches. */
	static Activity start() throws Exception {
		Activity splash = launch();
		waitFor(splash::isFinishing, 6000);
		return next(splash);
	}

	/** Logs in with the seeded worker from the login screen and returns the main tabs. */
	static MainTabActivity login() throws Exception {
		return login(PHONE);
	}

	static MainTabActivity login(String phone) throws Exception {
		Activity splash = launch();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		click(splash, R.id.tv_skip);
		Activity login = next(splash);
		type(login, R.id.ed_mobile, phone);
		type(login, R.id.ed_passwords, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing, 5000);
		MainTabActivity tabs = (MainTabActivity) next(login);
		// The status title, not tab 1's label of the same words.
		waitFor(() -> {
			TextView title = (TextView) tabs.findViewById(R.id.tv_title);
			return title != null && title.getText().length() > 0;
		}, 5000);
		return tabs;
	}

	/** Asks the server stand-in directly, as the app would: a form POST to the named call. */
	static String server(String name, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://server.example:8080/xc/api/" + name + ".shtml").openConnection();
		connection.setDoOutput(true);
		try (OutputStream os = connection.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the tab at index (Robolectric's TabHost shadow keeps no tab views to tap) and returns its list. */
	static ListView tab(MainTabActivity tabs, int index, int list) throws Exception {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle();
		return (ListView) tabs.findViewById(list);
	}

	/** Waits until the list shows count rows. */
	static ListView rows(ListView list, int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count, 5000);
		return list;
	}

	/** Pulls down the shown tab's list, as a swipe that reaches the trigger would. */
	static void pull(Activity tabs) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabs.findViewById(R.id.swipe_container);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		text(list.getChildAt(position), out);
		return out.toString();
	}

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that from started last, opened. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from);
		}
		return open(intent);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the control and returns the message that the screen then shows. */
	static String toastAfter(Activity activity, int id) throws InterruptedException {
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The drawable resource that the ImageView under root shows, -1 for a loaded picture. */
	static int drawable(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits until the image shows a loaded picture instead of a resource. */
	static void shows(ImageView image) throws InterruptedException {
		waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1, 5000);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most millis. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The texts and hints that the screen shows, one a line. */
	static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		text(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	static void text(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String text = textView.getText().length() > 0 ? textView.getText().toString()
					: textView.getHint() == null ? "" : "[" + textView.getHint() + "]";
			if (!text.isEmpty()) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
