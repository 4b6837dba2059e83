/*
 * Runs the app as a manual walk-through, printing screens instead of asserting anything. start
 * prepares mounted storage, an active WiFi network and the sdcard_location preference, then builds
 * the browser. It applies the optional steps in a fixed order (features, server login, open,
 * paste, press), and the local variable screen passes the screen each step reached on to the next.
 * next turns the last started Intent into a built activity, or keeps the current one when nothing
 * started. The print overloads wait, print a header with the class and title, then walk the view
 * tree for visible text.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app as its launcher would, on Robolectric: the storage card is mounted and WiFi is
 * the active network. The folder named by -Dfolder becomes the SD card location of the settings,
 * the home icon is tapped and the listing is printed. Then, each printing the screen it leads to:
 * -Dfeature=ITEM chooses that item of Features; in the network login -Dserver=HOST (-Duser,
 * -Dpassword) connects; -Dopen=A,B,... taps those entries in turn, each named relative to the
 * folder listed; in the downloader -Dpaste=LINK pastes a link and -Dpress=Download (or Stream)
 * taps that button. A started screen is printed after -Dwait milliseconds (default 3000).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		String folder = System.getProperty("folder", "/tmp");
		// A trailing slash is added so the folder is tapped and stored in one form; /tmp becomes
		// /tmp/.
		folder = folder.endsWith("/") ? folder : folder + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage path is registered with all its blocks free, so free-space checks see room.
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A connected WiFi network is made active before the browser starts.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Stored before the browser is built, so its setup reads this folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sdcard_location", folder).commit();

		ActivityController<arcMediaPro> browser = Robolectric.buildActivity(arcMediaPro.class).setup();
		AppTestSupport.tap(browser.get(), folder);
		print(browser.get());

		Activity screen = browser.get();
		if (System.getProperty("feature") != null) {
			AppTestSupport.optionsMenu(browser.get(), "Features");
			AppTestSupport.choose(ShadowAlertDialog.getLatestAlertDialog(), System.getProperty("feature"));
			screen = next(browser.get());
		}
		if (System.getProperty("server") != null) {
			((TextView) screen.findViewById(R.id.input_server)).setText(System.getProperty("server"));
			((TextView) screen.findViewById(R.id.input_user)).setText(System.getProperty("user", ""));
			((TextView) screen.findViewById(R.id.input_pwd)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.button_connect).performClick();
			// Polls every 100 ms, at most 100 times (about ten seconds), until the login screen
			// finishes.
			for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
				AppTestSupport.waitFor(100);
			}
			print(screen);
			// The browser is paused and resumed, then printed after 500 ms to show it after the
			// login.
			browser.pause().resume();
			print(browser.get(), 500);
		}
		for (String entry : System.getProperty("open", "").split(",")) {
			if (entry.length() > 0) {
				// Each entry is appended to the browser title, the folder listed, so open=a,b taps
				// the folder plus a, then the folder plus b.
				AppTestSupport.tap(browser.get(), browser.get().getTitle() + entry);
				AppTestSupport.waitFor(600);
				screen = next(browser.get());
			}
		}
		if (System.getProperty("paste") != null) {
			((ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(System.getProperty("paste"));
			screen.findViewById(R.id.button_paste).performClick();
			print(screen, 3000);
		}
		if (System.getProperty("press") != null) {
			// Any value other than Download taps Stream.
			screen.findViewById(System.getProperty("press").equals("Download") ? R.id.button_download : R.id.button_stream).performClick();
			print(screen, 3000);
			screen = next(screen);
		}
	}

	/** The screen the last tap started, printed after -Dwait milliseconds (default 3000) */
	private static Activity next(Activity current) throws Exception {
		// A fixed second passes before the started Intent is looked for. If there is none, the
		// current screen is printed again and stays the screen.
		AppTestSupport.waitFor(1000);
		Intent started = AppTestSupport.nextStarted();
		if (started == null) {
			print(current);
			return current;
		}
		// The class named in the Intent is loaded and built with that Intent; a class that is not
		// an Activity fails the cast.
		Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// -Dwait must parse as a long, or the run stops with a NumberFormatException.
		print(screen, Long.parseLong(System.getProperty("wait", "3000")));
		return screen;
	}

	private static void print(Activity activity, long wait) throws Exception {
		AppTestSupport.waitFor(wait);
		print(activity);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text that is not drawn in black is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& ((TextView) view).getCurrentTextColor() != android.graphics.Color.BLACK) {
			System.out.println(((TextView) view).getText());
		}
		// Children are visited in order, depth first, so text prints in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
