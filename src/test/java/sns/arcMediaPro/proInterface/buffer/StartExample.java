package sns.arcMediaPro.proInterface.buffer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app as its launcher would, on Robolectric: the storage card is mounted and WiFi is
 * the active network. The folder named by -Dfolder becomes the SD card location of the settings,
 * the home icon is tapped and the listing is printed. -Dopen=NAME then taps that entry and prints
 * the screen it opens, after -Dwait milliseconds (default 3000).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		String folder = System.getProperty("folder", "/tmp");
		folder = folder.endsWith("/") ? folder : folder + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sdcard_location", folder).commit();

		Activity browser = Robolectric.buildActivity(arcMediaPro.class).setup().get();
		AppTestSupport.tap(browser, folder);
		print(browser);

		String open = System.getProperty("open");
		if (open != null) {
			AppTestSupport.tap(browser, folder + open);
			AppTestSupport.waitFor(600);
			Intent started = AppTestSupport.nextStarted();
			if (started != null) {
				Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
				AppTestSupport.waitFor(Long.parseLong(System.getProperty("wait", "3000")));
				print(screen);
			}
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& ((TextView) view).getCurrentTextColor() != android.graphics.Color.BLACK) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
