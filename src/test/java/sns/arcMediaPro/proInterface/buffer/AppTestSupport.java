/*
 * Gives the Robolectric tests a known starting state and the few actions they repeat. resetApp
 * sets storage, stored preferences, options.ini and the app's static fields back to fixed values.
 * startBrowser writes options.ini and launches arcMediaPro, and the other helpers find views by
 * tag or by text and click them. Every helper that clicks ends with idle(), so the caller sees the
 * screen that results, while waitFor lets real time pass for work done on other threads. resetApp
 * must run before startBrowser in a test, because resetApp deletes the options file that
 * startBrowser writes.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: a fresh app state, the browser started on a folder, taps and waits. */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounted external storage, no stored settings or options, the app's statics as at start */
	static void resetApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a StatFs result for the external storage path with equal total, free and
		// available block counts, so space queries on that path get figures.
		org.robolectric.shadows.ShadowStatFs.registerStats(externalStorage(), 1000000, 1000000, 1000000);
		// commit() writes synchronously, so the cleared settings are in place before the next
		// activity is built.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		// Removes the options file that an earlier writeOptions or startBrowser call left behind.
		app().deleteFile("options.ini");
		// Static fields keep their values from one test to the next within a run, so each one the
		// tests depend on is set back here.
		AppConfig.previousPath = "/sdcard/";
		AppConfig.keepAspect = true;
		arcMediaPro.serverHost = "";
		arcMediaPro.domainName = "";
		arcMediaPro.userName = "";
		arcMediaPro.password = "";
		arcMediaPro.networkConnect = false;
		arcMediaPro.updateRequired = false;
		arcMediaPro.networkChecked = false;
		arcMediaPro.networkRootMode = false;
		arcMediaPro.exiting = false;
		arcMediaPro.settingsScreen = "";
		arcMediaPro.infoPage = "about";
		arcMediaPro.notificationPending = false;
		arcMediaPro.bufferFileName = "_.tmp";
		Downloader.privateContent = false;
	}

	static void writeOptions(String options) throws Exception {
		// MODE_PRIVATE replaces any earlier content rather than appending, and the text is written
		// in the platform's default charset.
		FileOutputStream out = app().openFileOutput("options.ini", Context.MODE_PRIVATE);
		out.write(options.getBytes());
		out.close();
	}

	static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Each byte depends on both its index and the file size, so files of different sizes
			// differ from the first byte. For example, size 10 gives 10, 41, 72, 103 and so on,
			// and the cast keeps only the low 8 bits. A size of 0 writes an empty file.
			data[i] = (byte) (i * 31 + size);
		}
		out.write(data);
		out.close();
		return file;
	}

	/** Starts the browser, listing the folder as options.ini names it */
	static ActivityController<arcMediaPro> startBrowser(File folder) throws Exception {
		// Adds a trailing slash only when it is missing: /tmp/media becomes prevpath=/tmp/media/,
		// while the root / stays prevpath=/.
		writeOptions("prevpath=" + folder.getPath() + (folder.getPath().endsWith("/") ? "" : "/") + "\n");
		// setup() runs create, start and resume and makes the activity visible; idle() then runs
		// whatever those steps posted to the main looper.
		ActivityController<arcMediaPro> browser = Robolectric.buildActivity(arcMediaPro.class).setup();
		idle();
		return browser;
	}

	/** The texts of the listing, shadows and extension badges (black) left out */
	static List<String> listing(Activity browser) {
		List<String> texts = new ArrayList<String>();
		ViewGroup content = (ViewGroup) browser.findViewById(R.id.relative_layout);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE
					&& ((TextView) child).getCurrentTextColor() != Color.BLACK) {
				texts.add(((TextView) child).getText().toString().trim());
			}
		}
		return texts;
	}

	/** The clickable row of the listing tagged with a path */
	static View row(Activity browser, String tag) {
		ViewGroup content = (ViewGroup) browser.findViewById(R.id.relative_layout);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// Several views can carry the same path tag, so the one that also has a click listener
			// is taken. The first such match wins.
			if (tag.equals(child.getTag()) && child.hasOnClickListeners()) {
				return child;
			}
		}
		// Fails with the current listing so that a wrong tag is easy to spot.
		throw new AssertionError("no row " + tag + " in " + listing(browser));
	}

	static void tap(Activity browser, String tag) {
		row(browser, tag).performClick();
		idle();
	}

	static void idle() {
		// Runs every due message on the main looper, including messages that other threads posted
		// before this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits the given time while the main looper runs the messages of the app's threads */
	static void waitFor(long millis) throws InterruptedException {
		// Uses wall-clock time: each step sleeps 50 ms and then drains the looper, so waitFor(50)
		// sleeps once and any call runs at least the given time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}

	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		android.widget.ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	static void choose(AlertDialog dialog, String item) {
		// Picks the first item whose text matches exactly.
		shadowOf(dialog).clickOnItem(items(dialog).indexOf(item));
		idle();
	}

	static void optionsMenu(Activity browser, String title) {
		Menu menu = shadowOf(browser).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				// Calls the handler directly instead of going through the menu views, using the
				// first item whose title matches.
				browser.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static Intent nextStarted() {
		// Takes the oldest intent that was started and removes it from the queue, so successive
		// calls return successive intents. It returns null once none are left.
		return shadowOf(app()).getNextStartedActivity();
	}

	static File externalStorage() {
		return Environment.getExternalStorageDirectory();
	}
}
