package com.app.campus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.campus.application.AppApplication;
import com.app.campus.model.LoginResult;
import com.app.campus.model.UserInfo;
import com.app.campus.util.PrefUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.CampusServer;

/**
 * Runs each test against a fresh stand-in server loaded with stubs/data.json (or data the test
 * gives), with campus.api pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so the next start can stop the instance left by the previous one before binding
	 * again.
	 */
	protected static CampusServer server;
	/**
	 * 0 lets the first start pick a free port; every later start reuses the port picked then.
	 */
	private static int port = 0;

	@Before
	public void startServer() {
		// Every test begins on the shipped data; a test that needs other data calls
		// startServer(String) again, which replaces this server.
		startServer(shippedData().toString());
	}

	/** The data the stand-in server ships with (stubs/data.json), for a test to change. */
	protected static JsonObject shippedData() {
		try {
			// A relative path, resolved against the working directory, so tests must run from the
			// module root.
			return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8), JsonObject.class);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected void startServer(String dataJson) {
		// Only one server may hold the port, so the earlier one is stopped first.
		if (server != null) {
			server.stop();
		}
		server = CampusServer.start(port, dataJson, Paths.get("stubs"));
		port = server.getPort();
		// Set after start because the URL has to carry the port the server actually bound.
		System.setProperty("campus.api", "http://127.0.0.1:" + port + "/app/v1");
	}

	/** Runs the main looper (where the app's replies arrive) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 30 s cap makes a reply that never comes fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Replies are posted to the main looper and run only when it is idled, so it is idled
			// before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The short sleep lets the server and network threads make progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the user of this mobile in on the server, and saves the login the way the login screen does. */
	protected static LoginResult loginAs(String mobile) {
		// The server issues a code for this number only after it is asked for one; getCode then
		// reads that code back for the login.
		call("GET", "/auth/code?mobile=" + mobile, null);
		JsonObject res = call("POST", "/login", "mobile=" + mobile + "&code=" + server.getCode(mobile));
		LoginResult result = new Gson().fromJson(res, LoginResult.class);
		AppApplication app = AppApplication.getInstance();
		// Saved in prefs and in the application object alike, since screens read one or the other.
		PrefUtil.setLoginResult(app, result);
		app.setLoginResult(result);
		PrefUtil.setMobileNo(app, mobile);
		app.setMobileNo(mobile);
		PrefUtil.setFirstStatus(app);
		// The user asks for their own info, so both ids are the logged-in user's.
		UserInfo userInfo = new Gson().fromJson(call("GET", "/get/myinfo?userId=" + result.getUserId()
				+ "&targetUserId=" + result.getUserId(), null), UserInfo.class);
		app.setUserInfo(userInfo);
		// A user with no school leaves the activity tab's school untouched.
		if (userInfo.getSchoolId() != null) {
			app.setLastSelectSchoolForAct(userInfo.getSchoolName());
			app.setLastSelectSchoolIdForAct(userInfo.getSchoolId().toString());
		}
		return result;
	}

	/** A request to the stand-in server straight from the test (what another user does). */
	protected static JsonObject call(String method, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app/v1" + path).openConnection();
			c.setRequestMethod(method);
			// Only a form gets a body; calls that pass null send none.
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			// getInputStream throws on an error status, which reaches the test as a
			// RuntimeException.
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				return new Gson().fromJson(b.toString("UTF-8"), JsonObject.class);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, resume and visible, so the views are laid out before the
		// activity is returned.
		return c.setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action and returns the status it exits the process with, or null if it does not exit. */
	protected static Integer exitStatusOf(Runnable action) {
		// The old manager is put back in finally, so later tests run without this one.
		SecurityManager old = System.getSecurityManager();
		final Integer[] status = new Integer[1];
		System.setSecurityManager(new SecurityManager() {
			// Permits everything, so that only exits are stopped and setSecurityManager(old) still
			// succeeds.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				// Recorded before throwing; the throw stops the exit and unwinds the action.
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit the action asked for
		} finally {
			System.setSecurityManager(old);
		}
		// Stays null when the action returns without trying to exit.
		return status[0];
	}

	/** Takes down the view of a page of the screen's tab pager and makes it anew, as a return from the back stack does. */
	protected static void remakePage(FragmentActivity activity, int page) {
		// The tab pages live in the child manager of the fragment in R.id.frameLayout, not in the
		// activity's manager.
		FragmentManager fm = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getChildFragmentManager();
		// This is the tag FragmentPagerAdapter gives a page: the pager id, then the position.
		Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.vpHome + ":" + page);
		fm.beginTransaction().detach(tab).commit();
		// Each transaction runs at once, so the view is destroyed before attach builds it again.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
	}

	/** The view under root that shows exactly this text. */
	protected static View find(View view, String text) {
		// The whole text must match; a TextView that shows this text plus more does not count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so the first match wins when several views show the same
			// text.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What releasing a pull down (true) or up (false) does: the list shows it is refreshing and runs the screen's listener; waits for the reply. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView ptr, boolean down) throws Exception {
		// The screen's listener is held in a private library field; reading it lets the test call
		// it directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		// The list is marked refreshing first, so the wait below ends only once the screen has
		// completed the refresh.
		ptr.setRefreshing(false);
		if (down) {
			l.onPullDownToRefresh(ptr);
		} else {
			l.onPullUpToRefresh(ptr);
		}
		waitFor(() -> !ptr.isRefreshing());
	}
}
