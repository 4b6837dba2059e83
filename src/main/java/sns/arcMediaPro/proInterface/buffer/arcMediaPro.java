/*
 * Browses local storage and SMB network shares, draws each listing as absolutely positioned icon
 * and text views, and starts a player for the media file the user picks. listDirectory rebuilds
 * the whole listing on every navigation, and clicks come back through the tag on each view into
 * handleClick, which either lists a deeper path or hands the path to loadMedia and launchPlayer.
 * Session state such as the last path, the server login and the last played item is written to
 * options.ini by saveOptions and read back in resolvePending or loadOptions. onCreate must measure
 * the screen before any listing is drawn, because the layout code sizes rows from screenWidth and
 * screenHeight. onResume then resolves any pending playback state left from the previous run.
 * Public static fields carry state shared with the other activities and threads.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.welrerio.android.cmplayer.v6.CMPlayer;

import jcifs.smb.SmbFile;

public class arcMediaPro extends Activity
{
	/**
	 * Tag used by every call to log(), whichever level is asked for.
	 */
	private static final String LOG_TAG = "arcMedia";


	private static String logTag = "arcMedia";


	private static String osName = "Android";
	private static String appVersion = "2.000";
	private static String storedToken = "STORED_TOKEN_PLACEHOLDER";

	// public key used for license verification
	private static final String publicKey = "YOUR_LICENSE_PUBLIC_KEY";


	private static int pageSize = 500;


	private static int startCount = 1;


	// error label, hidden below the listing
	private static TextView errorLabel = null;


	// license manager salt
	private static final byte[] licenseSalt = new byte[] { 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0 };


	public static int accessLevel = 1;	


	public static String statusText = "";    
	public static String deviceId = "";

	public static String lastVersion = "";

	private static String pendingUrl = "";

	// update available
	public static boolean updateAvailable = false;

	// streaming
	public static String streamUrl = "";
	public static int downloadProgress = 0;

	// info page
	public static String infoPage = "about";


	public static boolean networkChecked = false;	


	private static int layoutMode = 1;
	private static int layoutVariant = 1;


	// screen dimensions
	public static int screenWidth = 100;
	public static int screenHeight = 100;


	// media filter extensions
	public static final String[] mediaExtensions = { ".amp", ".pls", ".mp4", ".mov", ".wmv", ".avi", ".mpg", ".mpeg", ".flv", ".3gp", ".mp3", ".mkv", ".asf", ".rm", ".rma", ".rmvb", ".wma", ".aac", ".wav", ".vob", ".divx", ".m2v", ".m4v" };


	/**
	 * Filled from mediaExtensions in onCreate; because it is static it lives as long as the
	 * process does.
	 */
	public static ArrayList mediaExtensionList = new ArrayList();


	public static String settingsScreen = "";


	public static boolean updateRequired = false;

	public static boolean networkConnect = false;

	public static boolean networkRootMode = false;

	// network share entries
	public static String[] networkEntries = new String[500];

	// network login
	public static String serverHost = "";
	public static String domainName = "";
	public static String userName = "";
	public static String password = "";

	/**
	 * cancelTasks only raises this task's cancelled flag; the task has to notice the flag itself.
	 */
	public static BufferThread activeTask = null;

	public static CookieManager cookieManager = null;

	public static String downloadServer = "";

	// status notification
	public static NotificationManager notificationManager = null;
	public static Notification notification = null;
	public static Context appContext = null;
	public static CharSequence notificationText = "";
	public static PendingIntent notificationIntent = null;
	public static boolean notificationActive = false;
	public static boolean notificationPending = false;

	/**
	 * Set by exitApp; verifyApplication checks it so that no update page is opened while the
	 * application is closing.
	 */
	public static boolean exiting = false;

	/**
	 * Written to options.ini as "lastbuffered" and restored from it, so the name survives a
	 * process restart.
	 */
	public static String bufferFileName = "_.tmp";

	// frame height above which the system player is preferred
	public static int hdHeightThreshold = 240;

	public static Handler notificationHandler = new DownloadNotificationHandler();


	/**
	 * Assigned from R.layout.main in onCreate; listDirectory, addImage and addText all assume
	 * these are already set.
	 */
	private RelativeLayout sidePanel = null;
	private LinearLayout mainPanel = null;
	private LinearLayout networkPanel = null;
	private ScrollView scrollView = null;
	private RelativeLayout contentLayout = null;

	private ImageView upButton = null;
	private ImageView homeButton = null;
	private ImageView wifiButton = null;
	private ImageView settingsButton = null;
	private ImageView featuresButton = null;
	private ImageView exitButton = null;

	/**
	 * Created when a network search starts and reset when the share listing is drawn or Back is
	 * pressed, which also hides networkPanel.
	 */
	private Animation loadingAnimation = null;

	/**
	 * onMenuSelect compares these by identity. The open, delete and info items are replaced each
	 * time a context menu is built; the features, settings and exit items are set when the options
	 * menu is built.
	 */
	private MenuItem openItem = null;
	private MenuItem deleteItem = null;
	private MenuItem infoItem = null;
	private MenuItem aboutItem = null;
	private MenuItem featuresItem = null;
	private MenuItem settingsItem = null;
	private MenuItem exitItem = null;

	// vibrator / haptic feedback
	private Vibrator vibrator = null;

	// license manager
	private LicenseResolver licenseCallback = null;
	private com.android.vending.licensing.LicenseChecker licenseManager = null;

	/**
	 * Holds the local path from before network browsing began. It is the "up" target from a server
	 * root, and persistState and loadMedia save it as the previous path while a remote path is
	 * showing.
	 */
	String previousPath = "";


	private NetworkScanThread networkThread = null;
	/**
	 * Base text size; listings use it plus 4 for names, minus 4 for extension badges and minus 2
	 * for the error label.
	 */
	private float textSize = 14;


	/**
	 * Makes the URL note in verifyApplication appear at most once per activity instance.
	 */
	boolean noteShown = false;


	/**
	 * Shared by loadMedia, which gives it a 500 ms delay and mediaHandler, and by the Back key,
	 * which gives it a 2000 ms delay; onKeyDown reads its running flag to detect a second Back
	 * press.
	 */
	private DelayThread timerThread = null;


	private InitThread listingThread = null;


	// current path
	String currentPath = "/sdcard/";
	/**
	 * Path handed to loadMedia; a value starting with "//" is treated as an SMB path.
	 */
	String selectedPath = "";
	/**
	 * Passed to the player as the "audiofile" extra.
	 */
	private boolean audioOnly = false;


	/**
	 * Tag of the view that was long-pressed, set while the context menu is built; an empty string
	 * means the menu has no file to act on.
	 */
	private String contextFilePath = "";


	// capture options for resume
	private boolean optionsLoaded = false;
	/**
	 * Blocks a second launchPlayer call until onResume clears it, so repeated taps start only one
	 * player.
	 */
	private boolean launching = false;
	/**
	 * These three mirror the lastplayed, playstate and bufferpos lines of options.ini; saveOptions
	 * writes them and both loaders read them back.
	 */
	private   String lastPlayed = "";
	private   String playState = "";
	private   Long bufferPosition = Long.parseLong("0");


	boolean buffering = false;


	// handlers and listeners
	private Handler licenseHandler = new LicenseHandler2(this);
	/**
	 * Handed to NetworkScanThread in accessNetwork, so the results of a share scan arrive through
	 * this handler.
	 */
	private Handler networkHandler = new StatusHandler(this);
	/**
	 * Handed to the InitThread started in onCreate.
	 */
	private Handler listingHandler = new InitHandler(this);
	private View.OnClickListener clickListener = new ClickHandler(this);
	private View.OnLongClickListener longClickListener = new LongClickHandler(this);
	/**
	 * Handed to the DelayThread in loadMedia, so the media launch waits for its 500 ms delay.
	 */
	private Handler mediaHandler = new ReloadHandler(this);



	/**
	 * Converts a layout unit into pixels by multiplying by the display density. Any display of at
	 * least 480 x 480 pixels is forced to a factor of 1.5, whatever density it reports. Example:
	 * on a 480 x 800 screen, scaleDp(40) gives 60; on a 320 x 480 screen with density 1.0 it gives
	 * 40. If anything fails, the input value comes back unscaled.
	 */
	private int scaleDp(int pixels)
	{
		int pixelDp = pixels;		

		try {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;

			WindowManager window = getWindowManager();
			// getHeight and getWidth are raw pixel counts, so this test is on physical size, not
			// on the reported density.
			if ((window.getDefaultDisplay().getHeight() >= 480)
					&& (window.getDefaultDisplay().getWidth() >= 480)) {
				density = 1.5f;
			}

			// The cast truncates: a density of 1.5 turns 13 into 19, not 20.
			pixelDp = (int) (density * pixels);

		}
		catch (Exception e) {
			log("e", e.toString());
		}


		return pixelDp;
	}



	/**
	 * Adds a background-image view with its margins and size scaled through scaleDp. The view goes
	 * into contentLayout, or into sidePanel when padLeft is negative. Example: padLeft -12 puts
	 * the image 12 units from the left of the side panel. The view is always returned, even if
	 * adding it failed, so callers can still set tags and listeners on it.
	 */
	private ImageView addImage(int imageId, int padLeft, int padTop, int height, int width)
	{
		int padRight = 0;

		ImageView image = new ImageView(this);

		try {

			// negative left padding places the image on the side panel
			if (padLeft < 0) {
				// The sign only chooses the container; the absolute value becomes the margin.
				padLeft = padLeft * -1;
				padRight = 1;
			}

			image.setBackgroundResource(imageId);


			RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relative.setMargins(scaleDp(padLeft), scaleDp(padTop), 0, 0);     
			relative.height = scaleDp(height);
			relative.width = scaleDp(width);

			// padRight is only a flag set above; the right margin is always 0.
			if (padRight==0) {
				// add image, with above layout spec
				contentLayout.addView(image, relative);
			}
			else {
				// side panels
				sidePanel.addView(image, relative);
			}    			

		}
		catch (Exception e) {
			log("e", e.toString());
		}


		return image;
	}


	/**
	 * Adds a label to contentLayout at scaled margins and returns it. When shadow is true, a black
	 * copy offset by 2 units right and down is added first. Size is used as given, without
	 * scaleDp, while height and width are scaled.
	 */
	private TextView addText(String text, int padLeft, int padTop, double size, int height, int width, int color, boolean bold, boolean shadow)
	{

		TextView label = new TextView(this);

		try {

			// The recursive call passes shadow=false, so the recursion stops after one level.
			if (shadow==true) {
				// use recursive function to add shadow text
				addText(text, padLeft + 2, padTop + 2, size, height, width, android.graphics.Color.BLACK, bold, false);
			}


			label.setText(text);

			RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relative.setMargins(scaleDp(padLeft), scaleDp(padTop), 0, 0);
			label.setHeight(scaleDp(height));
			label.setWidth(scaleDp(width));
			label.setTextSize((float) size);
			if (bold) {
				label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}

			label.setTextColor(color);


			// The shadow copy was added earlier, so this label draws on top of it.
			contentLayout.addView(label, relative);

		}
		catch (Exception e) {
			log("e", e.toString());
		}


		return label;
	}



	/**
	 * Shortens a name to fit the screen width by keeping its start and its last 10 characters. The
	 * limit is 28 characters (38 in detail mode) on screens up to 320 dp wide, and 68 (88) on
	 * wider ones. On failure the text is returned unchanged.
	 */
	private String shortenName(String text, boolean detailMode)
	{

		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Screen width in dp, the pixel width divided by the reported density.
			int widthDp = (int) (getWindowManager().getDefaultDisplay().getWidth() / metrics.density);
			int limit = 28;
			if (detailMode==true) { limit = limit + 10; }

			if (widthDp > 320) {
				limit = 68;
				if (detailMode==true) { limit = limit + 20; }
			}


			// Example: a 40-character name with limit 28 becomes its first 14 characters, "...",
			// and its last 10, which is 27 characters. The limit must stay at least 14 or
			// substring throws.
			if (text.length() > limit) {
				String text1 = text.substring(0, (limit - 14));

				String text2 = text.substring(text.length() - 10);

				text = text1 + "..." + text2;
			}


		}
		catch (Exception e) {
			log("e",e.toString());
		}

		return text;
	}



	// start the license check
	private void checkLicense()
	{

		try {

			// The callback gets licenseHandler, so the license result is delivered back to this
			// activity through that handler.
			licenseCallback = new LicenseResolver();
			licenseCallback.setHandler(licenseHandler);


			String securityToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);                         

			licenseManager = new com.android.vending.licensing.LicenseChecker(this, 
					new com.android.vending.licensing.ServerManagedPolicy(this, new com.android.vending.licensing.AESObfuscator(
							licenseSalt, getPackageName(), securityToken)), publicKey);
			licenseManager.checkAccess(licenseCallback);

		}
		catch (Exception e) {
			log("e","checkLicense: " + e.toString());
		}

	}



	/**
	 * Routes a click by the clicked view's tag. Bracketed tags name toolbar actions. A tag ending
	 * in "/" is a directory, local or "//" remote, to list. Any other tag is a media path to load.
	 * Views without a tag are ignored. Haptic feedback runs first when the "haptic_feedback"
	 * preference is on.
	 */
	void handleClick(View v)
	{  	
		try {
			if (v.getTag()!=null) {

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

				// haptic feedback
				if (preferences.getBoolean("haptic_feedback",false)) {
					vibrator.vibrate(35);
				}

				log("i","click: [" + v.getTag().toString() + "]");

				// Tags are matched with indexOf in this order, so the bracketed action tags are
				// checked before the "/" test that sends a tag to listDirectory.
				if (v.getTag().toString().indexOf("[img_network]") >= 0) {

					// network browse
					previousPath = currentPath;
					if (accessNetwork()) {
						listDirectory("//" + serverHost + "/*");
					}
				}
				else if (v.getTag().toString().indexOf("[img_settings]") >= 0) {

					// settings
					Intent menuActivity = new Intent(this, Preferences.class);
					this.startActivity(menuActivity);
				}
				else if (v.getTag().toString().indexOf("[img_about]") >= 0) {

					// about
					Intent aboutActivity = new Intent(this, InfoPanel.class);
					this.startActivity(aboutActivity);
				}
				else if (v.getTag().toString().indexOf("[img_features]") >= 0) {

					// features
					showFeatures();
				}
				else if (v.getTag().toString().indexOf("[img_exit]") >= 0) {

					// exit
					exitApp();
				}
				else if (v.getTag().toString().endsWith("/")) {

					// list directory
					listDirectory(v.getTag().toString());
				}
				else {

					// attempt to load media ...
					selectedPath = v.getTag().toString();
					// A click always opens the file as video; audioOnly is reset here.
					audioOnly = false;
					loadMedia();
				}

			}
		}
		catch (Exception e) {
			log("e","click error: " + e.toString());
		}
	}



	/**
	 * Clears both panels and rebuilds the listing for pathName. A path starting with "//" is an
	 * SMB path: ending in "*" starts the share search animation, otherwise entries are taken from
	 * networkEntries. Any other path is a local directory read with listFiles. Rows are 52 units
	 * apart from a 12-unit top offset. Directories are drawn before files, and only files whose
	 * names end in a media extension are shown, unless "display_all" is on. Every row gets a
	 * transparent full-width click view tagged with its path, and these views are what handleClick
	 * receives.
	 */
	void listDirectory(String pathName)
	{

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		log("i","listDirectory [" + pathName + "]");

		// Recorded before any drawing, so currentPath holds the requested path even when a local
		// path falls back to "/" below.
		currentPath = pathName;

		// Every listing starts from empty containers; no view survives from the previous listing.
		contentLayout.removeAllViews();
		sidePanel.removeAllViews();


		scrollView.fullScroll(ScrollView.FOCUS_UP);


		// use screen width to determine side panel use and text width
		int imgLeft = 0;
		// Width for first-row names only. The first row shares its height with the top toolbar, so
		// it stays narrower (202, or 404 above 320 dp); later rows always use 404.
		int txtWidth = 202;
		if (screenWidth > 320) {
			txtWidth = 404;
		}


		// screenWidth is in dp (set in onCreate). Above 800 dp the toolbar moves into the side
		// panel; imgLeft only records that choice.
		if (screenWidth > 800) {
			sidePanel.setVisibility(View.VISIBLE);
			imgLeft = 100;
		}
		else {
			sidePanel.setVisibility(View.GONE);

			// With no side panel, the main panel is stretched to fill its parent with no margins.
			RelativeLayout.LayoutParams relative1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relative1.height = LayoutParams.FILL_PARENT;         
			relative1.width = LayoutParams.FILL_PARENT;
			relative1.setMargins(0,0,0,0);
			mainPanel.setLayoutParams(relative1);  
		}


		// The title is read again later: file tags are built from getTitle() plus the name, and
		// onKeyDown compares it with "/" to find the root.
		setTitle(pathName);


		// draw toolbar images for the local filesystem
		if (pathName.startsWith("//")==false) {

			// Home is the "sdcard_location" preference, always ending in "/" so that handleClick
			// treats it as a directory.
			String homeAddr = preferences.getString("sdcard_location", "/sdcard/");
			if (homeAddr.endsWith("/")==false) {
				homeAddr = homeAddr + "/";
			}


			if (imgLeft > 0) {
				// side panel toolbar

				homeButton = addImage(R.drawable.icon_home, -12, (int)(Math.ceil((double)screenHeight / 1.5 *0.2) - 40), 40, 40); 

				// Side icons sit at 20, 40, 60 and 80 percent of screenHeight/1.5, raised by 40.
				// Example: screenHeight 800 gives 800/1.5*0.4 = 213.3, ceiling 214, minus 40 =
				// 174.
				settingsButton = addImage(R.drawable.icon_settings, -12, (int) (Math.ceil((double)screenHeight / 1.5 *0.4) - 40), 40, 40);
				settingsButton.setTag("[img_settings]"); 
				settingsButton.setOnClickListener(clickListener);

				featuresButton = addImage(R.drawable.icon_features, -12, (int)(Math.ceil((double)screenHeight / 1.5 *0.6) - 40), 40, 40);
				featuresButton.setTag("[img_features]");
				featuresButton.setOnClickListener(clickListener);

				exitButton = addImage(R.drawable.icon_exit, -12, (int)(Math.ceil((double)screenHeight / 1.5 *0.8) - 40), 40, 40);
				exitButton.setTag("[img_exit]");
				exitButton.setOnClickListener(clickListener);				

			}
			else {

				// top toolbar
				homeButton = addImage(R.drawable.icon_home, screenWidth - 60, 19, 40, 40);

				// Top-toolbar icons sit at screenWidth-60 and screenWidth-120 over the first row;
				// the first-row click views leave 120 units free for them.
				wifiButton = addImage(R.drawable.icon_wifi, screenWidth - 120, 19, 40, 40);
				wifiButton.setTag("[img_network]"); 
				wifiButton.setOnClickListener(clickListener);
				wifiButton.setOnLongClickListener(longClickListener);

			}


			// homeButton opens the storage card root
			homeButton.setTag(homeAddr);
			// Home carries the storage root as its tag, so a click on it goes through the ordinary
			// directory branch of handleClick.
			homeButton.setOnClickListener(clickListener);

		}


		// line offset, advanced by 52 per row
		int heightOffset = 12;


		// verify that sdcard is mounted and active if this is the current path
		if ((pathName.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath()) >= 0) && (MediaUtils.isStorageMounted()==false)) {

			// Only paths under the external storage directory are checked; the listing then shows
			// this message and nothing else.
			addText("[ storage card is unavailable ]", 12, 24, textSize + 4, 26, 280, android.graphics.Color.WHITE, false, true);

			heightOffset = 12 + 52;

		}
		else {

			// directories/files
			File current = null;

			File[] fileList = null;

			// Each array holds at most 500 entries, stored as "fullSmbUrl|displayName"; filling
			// stops at the first null slot when they are drawn.
			String[] smbFileList = new String[500];
			int listIndex1 = 0;
			String[] smbDirectoryList = new String[500];
			int listIndex2 = 0;


			// REMOTE
			if (pathName.startsWith("//")) {

				// A share path that does not end in "*" is a finished scan, so the loading
				// animation is stopped and networkEntries is read.
				if (pathName.endsWith("*")==false) {

					// stop the loading animation
					if (loadingAnimation != null) {
						loadingAnimation.reset();
						networkPanel.setVisibility(View.GONE);
					}

					// entries
					for (int i=0; i < 500; i++) {
						// All 500 slots must hold non-null strings before a remote path is listed,
						// because each one is read with length().
						String entry = networkEntries[i];
						if (entry.length() > 0) {
							if (entry.indexOf("smb:" + pathName) >= 0) {

								// skip $ shares
								if (entry.indexOf("$") == -1) { 

									String newEntry = entry.replace("smb:" + pathName, "");

									if (newEntry.indexOf("/") == -1) {
										// The part after "|" becomes the row title; the full URL
										// before it is kept with it.
										smbFileList[listIndex1] = entry + "|" + newEntry; // entry name
										listIndex1++;
									}
									else if ((newEntry.endsWith("/")) && (newEntry.indexOf("/") == (newEntry.length() - 1))) {
										smbDirectoryList[listIndex2] = entry + "|" + newEntry; // entry name
										listIndex2++;                                                            
									}

								}

							}

						}

					}

				}
				else {

					// search mode active
					networkPanel.setVisibility(View.VISIBLE);
					// Search mode shows only the animated loading icon; the share rows are drawn
					// by a later call without the "*".
					ImageView loadingIcon = (ImageView) findViewById (R.id.img_loading);
					loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.buffering);
					loadingIcon.startAnimation(loadingAnimation);                                    

				}


			}
			else {
				// LOCAL

				if (new File(pathName).isDirectory() == false) {
					// A local path that is not a directory is replaced by the filesystem root, and
					// the title is updated to match.
					pathName = "/";
					setTitle("/");
				}


				current = new File(pathName);

				if (current.isDirectory())
				{
					// File.listFiles returns null when the directory cannot be read; a null list
					// is handled below as an empty listing.
					fileList = current.listFiles();  
				}
				else {
					fileList = null;
				}

			}


			File[] fileList1 = null;
			File[] directoryList1 = null;

			// Only local listings are sorted here; remote entries keep the order they have in
			// networkEntries.
			if ((fileList != null) && (pathName.startsWith("//")==false)) {

				log("i","file count: " + fileList.length);

				String sortOrder = preferences.getString("sort_order", "name_asc");

				if (sortOrder.equals("name_desc")) {
					// Every sort order other than "name_desc" sorts by name ascending first. The
					// date orders then re-sort only the files below, so directories stay sorted by
					// name.
					Arrays.sort(fileList, new FileNameDescComparator(this));
				}
				else {
					Arrays.sort(fileList, new FileNameAscComparator(this));
				}

				// Both arrays are sized to the full count, so each holds its entries in a prefix
				// followed by nulls; the drawing loops stop at the first null.
				fileList1 = new File[fileList.length];
				directoryList1 = new File[fileList.length];
				listIndex1 = 0;
				listIndex2 = 0;


				File file = null;
				for (int i=0; i < fileList.length; i++) {

					file = fileList[i];

					if (file.isDirectory()) {
						// Directories whose names start with "." are left out; files are split off
						// here and filtered by extension later.
						if (!file.getName().startsWith(".")) {
							directoryList1[listIndex2] = file;
							listIndex2++;
						}
					}
					else {
						fileList1[listIndex1] = file;
						listIndex1++;
					}


				}

				// FileTimeEntry wraps each file so that Arrays.sort can order the files by their
				// own comparison, then the files are copied back ascending or reversed.
				if (((sortOrder.equals("date_asc")) || (sortOrder.equals("date_desc"))) && (listIndex1 > 0)) {

					FileTimeEntry[] te_array = new FileTimeEntry[listIndex1];

					for (int i=0; i < listIndex1; i++) {
						te_array[i] = new FileTimeEntry(fileList1[i]);
					}


					Arrays.sort(te_array);


					if (sortOrder.equals("date_asc")) {
						for (int i=0; i < listIndex1; i++) {
							fileList1[i] = te_array[i].file;
						}
					}
					else {
						// Reversal example: with 3 files, te_array[2] goes to index 0, [1] to 1
						// and [0] to 2.
						for (int i=(listIndex1 -1); i >=0; i--) {
							fileList1[listIndex1 - i - 1] = te_array[i].file;
						}						
					}

				}

			}

			// directory nav images
			ImageView img_dir = addImage(R.drawable.icon_directory, 12, 12, 50, 50);
			// The up arrow sits on top of the directory icon in the first row; both get the parent
			// path as their tag.
			upButton = addImage(R.drawable.icon_up, 17, 24, 40, 40);


			String md = "";

			// In search mode both icons are hidden and no ".." row is drawn; Back still uses the
			// up button's tag, so it returns to previousPath.
			if (pathName.equals("//"+ serverHost +"/*")) {
				img_dir.setVisibility(View.GONE);
				upButton.setVisibility(View.GONE);

				upButton.setTag(previousPath);
			}
			else if (pathName.length() > 1) {

				// At a server root "//host/" the parent is the saved local path, so going up
				// leaves the network.
				if (pathName.equals("//"+ serverHost +"/")) {
					// server level up
					md = previousPath;    
				}
				else if (pathName.indexOf("/") >= 0) {
					// Parent path: cut at the last "/", then keep up to the new last "/". Example:
					// "/sdcard/movies/" becomes "/sdcard/movies", then "/sdcard/"; "/sdcard/"
					// becomes "/". The root "/" has length 1 and never reaches this branch.
					md = pathName.substring(0, pathName.lastIndexOf("/"));

					if (md.indexOf("/") >= 0) {
						md = md.substring(0, md.lastIndexOf("/") + 1);
					}
					else {
						md = "";
					}

				}
				else {
					md = pathName;
				}

				img_dir.setTag(md);
				upButton.setTag(md);      

				// The ".." label takes the nav row, so heightOffset moves down by one row once the
				// click views are added.
				addText("..", 76, 24,
						textSize + 4,
						26, txtWidth,
						android.graphics.Color.WHITE,
						true, true);        


				// register dirNav controls
				ImageView img_click = new ImageView(this);
				// A transparent strip 12 units high over the top margin also goes to the parent
				// path; its width of 250 is in raw pixels, not scaled.
				img_click.setBackgroundResource(android.R.color.transparent);                
				img_click.setTag(md);
				img_click.setOnClickListener(clickListener);

				RelativeLayout.LayoutParams clickRel1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				clickRel1.height = scaleDp(12);
				clickRel1.width = 250;
				clickRel1.setMargins(0,0,0,0);
				contentLayout.addView(img_click, clickRel1);


				ImageView img_click1 = new ImageView(this);
				img_click1.setBackgroundResource(android.R.color.transparent);                
				img_click1.setTag(md);
				img_click1.setOnClickListener(clickListener);

				RelativeLayout.LayoutParams clickRel2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				clickRel2.height = scaleDp(52);
				// The nav-row click view leaves 120 scaled units at the right free, so the toolbar
				// icons stay clickable.
				clickRel2.width = (getWindowManager().getDefaultDisplay().getWidth() - scaleDp(120));
				clickRel2.setMargins(0, scaleDp(12), 0, 0);
				contentLayout.addView(img_click1, clickRel2);    


				// directory nav 
				heightOffset += 52;
			}


			// With "file_info" off, "display_all" is ignored and only files with media extensions
			// are listed.
			boolean showAll = preferences.getBoolean("display_all",false);
			boolean fileInfo = preferences.getBoolean("file_info",true);
			if (fileInfo==false) {
				showAll = false;     				
			}


			// list smb entries on smb paths, local files otherwise
			if (pathName.startsWith("//")) {

				// Pass 0 draws directories and pass 1 draws files, so directories always come
				// first.
				for (int o=0; o<=1; o++) {

					// directories first, then files
					String[] catFileList = smbDirectoryList;			

					if (o > 0) {
						catFileList = smbFileList;
					} 


					// The loop stops at the first null or empty slot, or at the end of the array.
					for (int i=0; (i < catFileList.length) && (catFileList[i] != null) && (catFileList[i]!=""); i++) {

						// Title is the text after the first "|", the name relative to the current
						// share path.
						String title = catFileList[i].substring(catFileList[i].indexOf("|")+1);


						ImageView image = null;

						ImageView img_click = new ImageView(this);
						img_click.setBackgroundResource(android.R.color.transparent);


						if (o==0) {
							// render directory items

							String newPath = pathName + title;

							image = addImage(R.drawable.icon_directory, 12, heightOffset, 50, 50);
							image.setTag(newPath);
							// Only a row drawn at the first position (heightOffset 12) gets the
							// narrower width, because the top toolbar overlaps that row.
							if (heightOffset==12) {
								addText(title, 76, heightOffset + 12, textSize + 4, 26, txtWidth, android.graphics.Color.WHITE, true, true);
							}
							else {
								addText(title, 76, heightOffset + 12, textSize + 4, 26, 404, android.graphics.Color.WHITE, true, true);
							}   


							img_click.setTag(newPath);
							img_click.setOnClickListener(clickListener);  

						}
						else {

							// render file items
							for (int extIndex=0; extIndex < mediaExtensions.length; extIndex++) {

								// the last extension also matches any file when all files are shown
								if ((title.toLowerCase().endsWith(mediaExtensions[extIndex])) ||
										((showAll == true) && (extIndex == (mediaExtensions.length - 1)) && (title.length() > 0))) {

									// Remote file paths are built from the window title, which
									// listDirectory set to pathName, plus the entry name.
									String newPath = getTitle() + title;

									image = addImage(R.drawable.icon_video, 12, heightOffset, 50, 50);
									image.setTag(newPath);
									// Small black badge with the extension without its dot, drawn
									// over the file icon; it stays empty when the file matched
									// only through "display_all".
									addText( (title.toLowerCase().endsWith(mediaExtensions[extIndex])) ? mediaExtensions[extIndex].replace(".", "") : "", 21, heightOffset + 17, textSize - 4, 18, 34, android.graphics.Color.BLACK, false, false);

									// default dbl height
									boolean twopart = false;
									String infoString = "";

									boolean smb_size = preferences.getBoolean("file_info_size",true);
									boolean smb_date = preferences.getBoolean("file_info_date",false);


									// Two-line rows (name plus a grey size/date line) are used
									// when file info is on and at least one of size or date is
									// enabled.
									if ((fileInfo==true) && ((smb_size==true) || (smb_date==true))) {									    
										twopart = true;
									}

									// remote titles
									SmbFile smb = MediaUtils.getSmbFile("smb:" + pathName + title);

									// strip the extension from the remote name
									String rmFileName = smb.getName();
									// The extension is cut at its first case-insensitive
									// occurrence; the name is then shortened with the longer limit
									// if the row has two lines.
									if (rmFileName.toLowerCase().indexOf(mediaExtensions[extIndex]) >= 0) {
										rmFileName = rmFileName.substring(0, rmFileName.toLowerCase().indexOf(mediaExtensions[extIndex]));
									}

									title = shortenName(rmFileName, twopart);	


									if (twopart==true) {

										addText(title, 76, heightOffset + 4, textSize, 20, 404, android.graphics.Color.WHITE, false, true);

										if (smb_size==true) {
											// formatted filesize
											try {
												// The size comes from the remote server; if that
												// fails, the size is left out and the date is still
												// added.
												String fmtSize = MediaUtils.formatFileSize(smb.length() + "");
												infoString = infoString + fmtSize + "   ";
											}
											catch (jcifs.smb.SmbException e) {
												log("e", e.toString());
											}
										}

										if (smb_date==true) {			
											// modified
											String dt = new Date(smb.getLastModified()).toString();
											// Date.toString starts with a weekday and a space, so
											// dropping 4 characters removes "Mon " and leaves
											// month, day, time, zone and year.
											if (dt.length() > 4) {
												dt = dt.substring(4);
											}

											infoString = infoString + dt;
										}


										addText(infoString, 76, heightOffset + 24, textSize, 20, 404, 0xFFAAAAAA, false, true); 							


									}
									else {          												  				  

										addText(title, 76, heightOffset + 12, textSize + 4, 26, 404, android.graphics.Color.WHITE, false, true); 
									}  


									img_click.setTag(newPath);
									img_click.setOnClickListener(clickListener); 

									break; 

								}
							}                                        

						}


						// A click row is added only when the entry produced an icon, so unmatched
						// files add no row and do not advance heightOffset.
						if (image != null) {
							RelativeLayout.LayoutParams clickRel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							clickRel.height = scaleDp(52);
							clickRel.width = getWindowManager().getDefaultDisplay().getWidth(); 
							// The first row again leaves 120 scaled units for the top toolbar.
							if (heightOffset==12) { clickRel.width = clickRel.width - scaleDp(120); }
							clickRel.setMargins(scaleDp(0), scaleDp(heightOffset), 0, 0);
							contentLayout.addView(img_click, clickRel); 
							registerForContextMenu(img_click);

							heightOffset += 52;
						}

					}


				}


			}
			else {

				// Counts only matched media files, so a directory that holds only subdirectories
				// still shows the "no media files" notice.
				int dirMatch = 0;

				if ((directoryList1 != null) && (fileList != null)) {

					for (int x=0; x<=1; x++) {

						// directories first, then files
						File[] catFileList = directoryList1;

						if (x > 0) {
							catFileList = fileList1;
						}      


						File file = null;
						for (int i=0; (i < catFileList.length) && (catFileList[i] != null); i++) {

							file = catFileList[i];


							ImageView image = null;

							ImageView img_click = new ImageView(this);
							img_click.setBackgroundResource(android.R.color.transparent);


							if (file.isDirectory()) {

								// Directory tags end in "/" so that handleClick lists them instead
								// of loading them.
								md = pathName + file.getName() + "/";

								image = addImage(R.drawable.icon_directory, 12, heightOffset, 50, 50);
								image.setTag(md);
								if (heightOffset==12) {
									addText(file.getName(), 76, heightOffset + 12, textSize + 4, 26, txtWidth, android.graphics.Color.WHITE, true, true);
								}
								else {
									addText(file.getName(), 76, heightOffset + 12, textSize + 4, 26, 404, android.graphics.Color.WHITE, true, true);
								}


								img_click.setTag(md);
								img_click.setOnClickListener(clickListener);     

							}
							else {

								for (int extIndex=0; extIndex < mediaExtensions.length; extIndex++) {

									// the last extension also matches any file when all files are shown
									if ((file.getName().toLowerCase().endsWith(mediaExtensions[extIndex])) || ((showAll==true) && (extIndex==(mediaExtensions.length - 1)))) {

										dirMatch++;      	    			

										// Local file tags use the title, which equals pathName, so
										// the tag is the full file path.
										md = getTitle() + file.getName();

										image = addImage(R.drawable.icon_video, 12, heightOffset, 50, 50);
										image.setTag(md);
										addText( (file.getName().toLowerCase().endsWith(mediaExtensions[extIndex])) ? mediaExtensions[extIndex].replace(".", "") : "", 21, heightOffset + 17, textSize - 4, 18, 34, android.graphics.Color.BLACK, false, false);

										// default dbl height
										boolean twopart = false;       
										String infoString = "";

										boolean fileSize = preferences.getBoolean("file_info_size",true);
										boolean fileDate = preferences.getBoolean("file_info_date",false);


										if ((fileInfo==true) && ((fileSize==true) || (fileDate==true))) {
											twopart = true;
										}


										// name
										String fileName = file.getName();
										if (fileName.toLowerCase().indexOf(mediaExtensions[extIndex]) >= 0) {
											fileName = fileName.substring(0, fileName.toLowerCase().indexOf(mediaExtensions[extIndex]));
										}
										String displayName = shortenName(fileName, twopart);


										// stored titles take precedence over the file name
										if (preferences.getString(fileName, "").length() > 0) {
											// Display-title lookup order: a preference keyed by
											// the bare name without extension, then "dm_" plus the
											// name, then "ve_" plus the name; the first non-empty
											// value wins.
											displayName = shortenName(preferences.getString(fileName, ""), twopart);            		
										}
										else if (preferences.getString("dm_" + fileName, "").length() > 0) {
											displayName = shortenName(preferences.getString("dm_" + fileName, ""), twopart);            		              		
										}
										else if (preferences.getString("ve_" + fileName, "").length() > 0) {
											displayName = shortenName(preferences.getString("ve_" + fileName, ""), twopart);            		              		
										}


										if (twopart==true) {

											addText(displayName, 76, heightOffset + 4, textSize, 20, 404, android.graphics.Color.WHITE, false, true);


											// format size
											if (fileSize==true) {
												String fmtSize = MediaUtils.formatFileSize(file.length() + "");
												infoString = infoString + fmtSize + "   ";
											}

											if (fileDate==true) {
												String dt = new Date(file.lastModified()).toString();
												if (dt.length() > 4) {
													dt = dt.substring(4);
												}

												infoString = infoString + dt;
											}											


											addText(infoString, 76, heightOffset + 24, textSize, 20, 404, 0xFFAAAAAA, false, true);											

										}
										else {

											addText(displayName, 76, heightOffset + 12, textSize + 4, 26, 404, android.graphics.Color.WHITE, false, true);
										}


										img_click.setTag(md);
										img_click.setOnClickListener(clickListener);

										break; // media extension matched

									}

								}

							}


							if (image != null) {
								RelativeLayout.LayoutParams clickRel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								clickRel.height = scaleDp(52);
								clickRel.width = getWindowManager().getDefaultDisplay().getWidth();
								if (heightOffset==12) { clickRel.width = clickRel.width - scaleDp(120); } 
								clickRel.setMargins(scaleDp(0), scaleDp(heightOffset), 0, 0);
								contentLayout.addView(img_click, clickRel);  
								registerForContextMenu(img_click);

								heightOffset = heightOffset + 52;

							}

						}

					}

				}


				// no matching files
				if (dirMatch==0) {

					// The notice takes a full row so the bottom click view and the error label
					// stay below it.
					addText("[ no media files found ]", 16, heightOffset + 12, textSize + 4, 26, 280, android.graphics.Color.WHITE, false, true);      

					heightOffset = heightOffset + 52;
				}


				// This click view covers the last row and the space below it (94 units). Its tag
				// is whatever value the path variable last held: the last listed path, or the
				// parent path when nothing was listed.
				ImageView img_click1 = new ImageView(this);
				img_click1.setBackgroundResource(android.R.color.transparent);                
				img_click1.setTag(md);               
				img_click1.setOnClickListener(clickListener);

				RelativeLayout.LayoutParams clickRel3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				clickRel3.height = scaleDp(94);  // 2 heights for gfx bottom
				clickRel3.width = getWindowManager().getDefaultDisplay().getWidth();
				// The margin is heightOffset-52, so the view starts at the top of the last drawn
				// row.
				clickRel3.setMargins(scaleDp(0), scaleDp(heightOffset - 52), 0, 0);
				contentLayout.addView(img_click1, clickRel3);    

				registerForContextMenu(img_click1);


				// Leaves room so the error label is drawn below the bottom click area.
				heightOffset = heightOffset + 42;

			}     	

		}


		// Kept in a static field; the label starts hidden at the bottom of every listing.
		errorLabel = addText("[error_msg]", 12, heightOffset, textSize - 2, 400, 280, android.graphics.Color.WHITE, false, false);    
		errorLabel.setVisibility(View.GONE);

	}



	void verifyApplication(boolean checkUpdate)
	{

		try {

			if ((checkUpdate==false) || (exiting==true) || (AppConfig.showUpdate==false)) {

				// display url note once
				if ((streamUrl.indexOf("http://")>=0) && (noteShown==false)) {

					noteShown = true;
					infoPage = "note_URL";

					// go to in-app note info page
					Intent menuActivity = new Intent(this, InfoPanel.class);
					this.startActivity(menuActivity);

				}    		

			}
			else {

				AppConfig.showUpdate = false;  			  		

				infoPage = "update";

				// go to in-app update info page
				this.startActivity(new Intent(this, InfoPanel.class));			

			}

		}
		catch (Exception e) {

			log("e","verifyApplication error: " + e.toString());
		}

	}


	/**
	 * Handles both context-menu and options-menu selections by comparing the item with the saved
	 * MenuItem fields. It returns true only for Exit, so every other selection is also passed on
	 * to the superclass by the callers. Open and delete act only on an existing regular file at
	 * contextFilePath.
	 */
	private boolean onMenuSelect(MenuItem selection) {

		boolean exit = false;


		try {

			// capture menu choice (also long click context menu)
			if (selection==openItem) {


				// contextFilePath is empty when the long-pressed view had no tag, so open does
				// nothing then.
				if (contextFilePath.length() > 0) {

					File file = new File(contextFilePath);        			

					// verify file exists and is file
					if ((file.exists()==true) && (file.isFile()==true)) {

						selectedPath = contextFilePath;
						audioOnly = false;
						loadMedia();			

					}

				}


			}
			else if (selection==deleteItem) {

				if (contextFilePath.length() > 0) {

					File file = new File(contextFilePath);        			

					// verify file exists and is file
					if ((file.exists()==true) && (file.isFile()==true)) {

						// delete file
						file.delete();

						// refresh listing
						listDirectory(currentPath);

					}

				}


			}
			else if (selection==infoItem) {

				String fileName = contextFilePath;

				// For ".mp4" paths a thumbnail frame is taken only to log its size; the result
				// does not change what the menu shows.
				if (fileName.indexOf(".mp4")>=0) {

					Bitmap b = MediaUtils.getVideoThumbnail(fileName);
					if (b!=null) {
						log("i","frame size: " + b.getHeight() + " x " + b.getWidth());
					}
					else {
						log("i","failed to get media frame");
					}
				}


				if (fileName.indexOf("/") >= 0) {
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

					// retrieve available information
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
					// Metadata key is "meta_" plus the file name with dots turned into
					// underscores; "clip.mp4" gives "meta_clip_mp4". launchPlayer and
					// onCreateContextMenu use the same key.
					String metaString = preferences.getString("meta_" + fileName.replace(".", "_"), "");
					if (metaString.length() > 0) {

						// go to in-app media info page
						Intent downloaderActivity = new Intent(this, Downloader.class);
						// The downloader activity receives "path|metadata" in the MEDIA_INFO
						// extra.
						downloaderActivity.putExtra("MEDIA_INFO", contextFilePath + "|" + metaString);
						this.startActivity(downloaderActivity);	

					}
					else {

						Toast.makeText(getApplicationContext(), "Media information unavailable", Toast.LENGTH_SHORT).show();					

					}
				}


			}
			else if (selection==aboutItem) {


				if (updateAvailable==true) {
					infoPage = "update"; 
				}
				else {
					infoPage = "about";
				}
				// go to in-app info page
				Intent menuActivity = new Intent(this, InfoPanel.class);
				this.startActivity(menuActivity);


			}
			else if (selection==featuresItem) {

				// features
				showFeatures();

			}
			else if (selection==settingsItem) {

				// settings list
				Intent menuActivity = new Intent(this, Preferences.class);
				this.startActivity(menuActivity);


			}
			else if (selection==exitItem) {

				// Exit is the only choice that reports the selection as handled.
				exit = true;

				// ensure application is closed
				exitApp();

			}

		}
		catch (Exception e) {
			log("e","onMenuSelect error: "+ e.toString());
		}

		return exit;
	}



	/**
	 * Writes to the platform log only when AppConfig.debugLogging is on, and only for types "e"
	 * and "i"; any other type is dropped.
	 */
	static void log(String type, String msg)
	{
		try
		{
			if(AppConfig.debugLogging) {

				if (type.equals("e")) {
					Log.e(LOG_TAG,msg);
				}
				else if (type.equals("i")) {
					Log.i(LOG_TAG,msg);
				}

			}

		}
		catch (Exception e)
		{
			Log.e(LOG_TAG,e.toString());
		}
	}



	/**
	 * Starts playback of path. A local .mp4 with a stored or measured frame height above
	 * hdHeightThreshold is first offered to system video activities, when the "system_player"
	 * preference allows it. If none of them starts, one of the two internal players is chosen from
	 * the SDK level, the device model and the "optimised_decoder" preference; external forces
	 * CMPlayer.
	 */
	void launchPlayer(String path, boolean external)
	{
		try {

			// prevent multiple-clicks
			if (launching==false) {
				// The flag is never cleared here, only in onResume, so a launch that fails stays
				// blocked until the activity resumes.
				launching = true;
			}
			else {
				return;
			}


			log("i", "launching: " + path);


			// retrieve options
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);


			boolean mediaSysPlyr = false;
			int frameHeight = -1;


			if ((preferences.getBoolean("system_player",true))) {					    

				// Only local files are checked; any path containing "//" goes straight to the
				// internal players.
				if ((path.indexOf(".mp4")>=0) && (path.indexOf("//")==-1)) {
					// local mp4: use the system player for high definition frames

					String fName = path;
					if (fName.indexOf("/")>=0) {
						fName = fName.substring(fName.lastIndexOf("/") + 1);
					}            					

					String metaString = preferences.getString("meta_" + fName.replace(".", "_"), "");


					// dimensions from stored meta data, e.g. "...|avc1[width*height@]"
					if (metaString.indexOf("|") >= 0) {

						// Example: "mp4a[44100Hz@2ch]|avc1[640*360@]" → after "|" is
						// "avc1[640*360@]" → after "[" is "640*360@]" → before "@" is "640*360" →
						// width 640, height 360. A non-numeric part throws, and the outer catch
						// ends the launch.
						String val = metaString.substring(metaString.indexOf("|") + 1);
						if (val.indexOf("[") >= 0) {
							val = val.substring(val.indexOf("[") + 1);
							if (val.indexOf("@") >= 0) {
								val = val.substring(0, val.indexOf("@"));
								if (val.indexOf("*") >= 0) {

									int cx = Integer.parseInt(val.substring(0, val.indexOf("*")));
									int cy = Integer.parseInt(val.substring(val.indexOf("*") + 1));


									log("i","got dimensions from meta data: " + cx + " x " + cy);


									frameHeight = cy;

								}
							}
						}	

					}


					// Without stored dimensions, a thumbnail frame is measured and the result is
					// saved in the same format, so the next launch parses it instead of decoding a
					// frame.
					if (frameHeight==-1) {
						Bitmap mediaTest = MediaUtils.getVideoThumbnail(path);
						if (mediaTest!=null) {
							frameHeight = mediaTest.getHeight();

							metaString = "mp4a[44100Hz@2ch]|avc1[" + mediaTest.getWidth() + "*" + frameHeight + "@]";

							log("i","saving meta data from frame <"+ metaString +">");

							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("meta_" + fName.replace(".", "_"), metaString);									        	    		
							editor.commit();            	    		

						}

					}


					// A frame height of -1 (none found) or up to 240 keeps the internal player.
					if (frameHeight > hdHeightThreshold) {
						mediaSysPlyr = true;
					}            					
				}
			}


			String mediaSrc = path;

			boolean acted = false;


			if (mediaSysPlyr==true) {

				log("i","attempting to use system player intent for high def (frame height = " + frameHeight + " pixels)");

				ArrayList<Intent> intentList = new ArrayList();

				// Spaces are encoded as %20 because the path is parsed as a URI.
				if (mediaSrc.indexOf("file://")==-1) {
					mediaSrc = "file://" + mediaSrc;
				}
				Uri mediaUri = Uri.parse(mediaSrc.replace(" ", "%20"));


				// The candidates are the platform camera's movie view and two vendor video
				// viewers, each targeted by explicit class name with MIME type video/mp4.
				Intent stock = new Intent("com.android.camera");
				stock.setClassName("com.android.camera", "com.android.camera.MovieView");
				stock.setDataAndType(mediaUri, "video/mp4");
				intentList.add(stock);


				Intent htc = new Intent("com.htc.album");
				htc.setClassName("com.htc.album","com.htc.album.ViewVideo");
				htc.setDataAndType(mediaUri, "video/mp4");
				intentList.add(htc);


				Intent cooliris = new Intent("com.cooliris.media");
				cooliris.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
				cooliris.setDataAndType(mediaUri, "video/mp4");
				intentList.add(cooliris);


				// start the first available player
				for (int x=0; x < intentList.size(); x++) {
					try {

						startActivity(intentList.get(x));	
						log("i","successful (system player) intent: " + intentList.get(x).getClass().toString());

						acted = true;	
						break;

					}
					catch (Exception e3) {
						log("e","intent failure: " + e3.toString());
					}
				}    
			}


			// fall back to the internal players
			if (acted==false) {

				// On SDK 8 or lower, on models without optimisation support, CMPlayer is used
				// unless "optimised_decoder" is on (default off). On all other devices arcmPlayer
				// is used unless that preference is off (default on).
				Intent i = new Intent(this, arcmPlayer.class);	
				if ((Integer.valueOf(Build.VERSION.SDK).intValue() <= 8) && (MediaUtils.modelSupportsOptimisation()==false)) {
					if (preferences.getBoolean("optimised_decoder",false)==false) {
						i = new Intent(this, CMPlayer.class);
					}
				}
				else {
					if (preferences.getBoolean("optimised_decoder",true)==false) {
						i = new Intent(this, CMPlayer.class);
					}
				}            


				if (external==true) {
					// core player requested
					i = new Intent(this, CMPlayer.class);
				}


				i.putExtra("EXT_FILE_PATH", mediaSrc);
				i.putExtra("audiofile", audioOnly);

				this.startActivity(i);	

			}

		}
		catch (Exception e) {
			log("e", "launchPlayer error: " + e.toString());
		}

	}



	/**
	 * Reads options.ini the same way loadOptions does, lists AppConfig.previousPath on the first
	 * call, then acts on the stored play state. A lastplayed of "[source_failed]" shows a toast
	 * and resets it. "[buffering]" relaunches the buffered item. "[opening]" turns off the
	 * optimised decoder and retries supported extensions with the core player. It returns true
	 * only when a player was launched, and the finally block always marks the options as loaded.
	 */
	private boolean resolvePending()
	{
		boolean handled = false;


		try {

			log("i","resolvePending");


			FileInputStream fis = null;
			try {

				// retrieve saved options
				log("i", "loadOptions");

				fis = openFileInput("options.ini");
				byte[] buffer = new byte[1024];
				int size = fis.read(buffer);

				// saveOptions ends the file with "\n", so the last byte read is dropped. Only the
				// first 1024 bytes are read, and a missing or empty file throws and is logged,
				// leaving the fields unchanged.
				String tmp = new String(buffer,0,size - 1);


				log("i", "options.ini loaded successfully");


				// simple key-value lines
				String[] lines = tmp.split("\n");                             
				// Keys are matched by prefix, so the order of lines does not matter; unknown lines
				// are ignored.
				for (int i=0; i < lines.length; i++) {

					if (lines[i].startsWith("fullscreen=") == true) {
						if (lines[i].replace("fullscreen=", "").startsWith("true")) {
							AppConfig.fullscreen = true;
						} 
						else {
							AppConfig.fullscreen = false;
						}

					} 
					else if (lines[i].startsWith("prevpath=") == true) {

						// previous / default listing path
						AppConfig.previousPath = lines[i].replace("prevpath=", "");                           
					}				
					else if (lines[i].startsWith("prevver=") == true) {

						// previous version
						AppConfig.previousVersion = lines[i].replace("prevver=", "");                            
					}    				
					else if (lines[i].startsWith("server=") == true) {

						// server
						serverHost = lines[i].replace("server=", "");
					} 
					else if (lines[i].startsWith("domain=") == true) {

						// domain
						domainName = lines[i].replace("domain=", "");
					} 
					else if (lines[i].startsWith("user=") == true) {

						// username
						userName = lines[i].replace("user=", "");
					} 
					else if (lines[i].startsWith("pwd=") == true) {

						// password
						password = lines[i].replace("pwd=", "");
					}
					else if (lines[i].startsWith("lastplayed=") == true) {

						lastPlayed = lines[i].replace("lastplayed=", "");
					}
					else if (lines[i].startsWith("lastbuffered=") == true) {

						bufferFileName = lines[i].replace("lastbuffered=", "");
					}
					else if (lines[i].startsWith("playstate=") == true) {

						playState = lines[i].replace("playstate=", "");
					}
					else if (lines[i].startsWith("bufferpos=") == true) {

						// A non-numeric bufferpos throws, so the lines after it are not applied.
						bufferPosition = Long.parseLong(lines[i].replace("bufferpos=", ""));
					} 
					else if (lines[i].startsWith("showupdate=") == true) {

						if (lines[i].replace("showupdate=", "").startsWith("true")) {
							AppConfig.showUpdate = true;
						} 
						else {
							AppConfig.showUpdate = false;
						}
					}

				}

			} 
			catch (Exception e) {
				log("e", e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} 
					catch (Exception e) {
					}
				}
			}


			// list the previous path on first load
			if (optionsLoaded == false) {
				// Only the first resume lists the saved path; later resumes keep the listing that
				// is on screen.
				listDirectory(AppConfig.previousPath);
			}


			log("i","lastplayed: [" + lastPlayed +"]");
			log("i","playstate: " + playState);
			log("i","bufferpos: " + bufferPosition);


			// Rewriting lastplayed as "_" stops this message from appearing again on the next
			// resume.
			if (lastPlayed.equals("[source_failed]")) {
				// failed to open last time - report to user, back to list
				saveOptions("_", "");

				Toast.makeText(this, "Unable to stream: media quality too high", Toast.LENGTH_LONG).show();				

			}
			else if (playState.equals("[buffering]")) {

				// The state becomes "resuming" before the launch, so the "[buffering]" branch does
				// not fire again on the next resume.
				saveOptions(lastPlayed, "resuming");


				log("i", "resuming buffered file " + lastPlayed + " (from position " + bufferPosition + ")");


				// reset the download server to the location of the buffered file
				if (lastPlayed.startsWith("http://")) {
					downloadServer = lastPlayed.substring(0, lastPlayed.lastIndexOf("/") + 1);

					log("i", "resetting downloadServer to: " + downloadServer);
				}


				launchPlayer(lastPlayed, false);		


				handled = true;

			}
			else if (playState.equals("[opening]")) {

				// fall to core player for non-optimised decoders

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

				SharedPreferences.Editor editor = preferences.edit();
				// Turning the decoder preference off makes launchPlayer choose CMPlayer on later
				// launches as well.
				editor.putBoolean("optimised_decoder", false);
				editor.commit();


				boolean readFail = false;
				// Indexes 2 through length-2 cover ".mp4" to ".m2v" and skip ".amp", ".pls" and
				// ".m4v". Matching uses indexOf, so the extension can appear anywhere in the path.
				for (int i=(mediaExtensions.length - 2); i >=2; i--) {
					if (lastPlayed.indexOf(mediaExtensions[i])>=0) {
						readFail = true;
						break;
					}
				}


				// Without a matching extension the state is only cleared to "_" and nothing is
				// relaunched.
				if (readFail==false) {
					saveOptions(lastPlayed, "_");
				}
				else {

					saveOptions(lastPlayed, "retrying");


					log("i","retrying media load with arcMedia (core)");			


					launchPlayer(lastPlayed, true);		

					handled = true;

				}

			}

		} 
		catch (Exception e) {
			log("e", "resolvePending error: " + e.toString());                 
		}
		finally {
			// optionsLoaded is set even after an exception, so a failed read never relists the
			// previous path on later resumes.
			optionsLoaded = true;

		}


		return handled;
	}



	/**
	 * Rewrites the whole options.ini as key=value lines. An empty argument keeps the current
	 * lastPlayed or playState, so saveOptions("", "") only refreshes the file; callers pass "_" to
	 * clear a value. The file keeps the same keys that the two loaders parse, password included.
	 */
	private void saveOptions(String lastplayed, String playState)
	{    	   
		FileOutputStream fos = null;
		try {

			log("i", "saveOptions");

			// MODE_PRIVATE replaces the file instead of appending to it.
			fos = openFileOutput("options.ini", Context.MODE_PRIVATE);


			String ht = "fullscreen=" + AppConfig.fullscreen + "\n";
			ht += "prevpath=" + AppConfig.previousPath + "\n";
			ht += "prevver=" + AppConfig.previousVersion + "\n";
			ht += "showupdate=" + AppConfig.showUpdate + "\n";								
			ht += "server=" + serverHost + "\n";
			ht += "domain=" + domainName + "\n";              
			ht += "user=" + userName + "\n";
			ht += "pwd=" + password + "\n";

			if (lastplayed.length() > 0) {
				this.lastPlayed = lastplayed;
			}

			if (playState.length() > 0) {
				this.playState = playState;
			}


			// Written after the optional updates above, so the file always holds the field values
			// as they are now.
			ht += "lastplayed=" + lastPlayed + "\n";
			ht += "lastbuffered=" + bufferFileName + "\n";
			ht += "playstate=" + this.playState + "\n";
			ht += "bufferpos=" + bufferPosition + "\n";

			byte[] buff = ht.getBytes();
			fos.write(buff);

			log("i", "options.ini saved successfully");


		}
		catch (Exception e) {
			log("e", e.toString());
		} 
		finally {
			if (fos != null) {
				try {
					fos.close();
				} 
				catch (Exception e) {
				}
			}
		}

	}        


	/**
	 * Returns true only when the active network is Wi-Fi and a server is already configured; in
	 * that case it starts a NetworkScanThread whose results go to networkHandler. With no server
	 * it sets networkConnect and opens the login screen, which onResume handles on return. With no
	 * network, or any other type, it shows a toast and returns false.
	 */
	private boolean accessNetwork() {

		boolean connectedWifi = false;


		try {

            ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            if (networkInfo != null) {
            	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    // An empty serverHost means no login has been saved yet.
                    if (serverHost.length() == 0) {

                    	// no server yet, show the login
                    	networkConnect = true;	                            	                    	

                        Intent iNetwork = new Intent(this, NetworkLogin.class);
                        this.startActivity(iNetwork);               
                    }
                    else {

                    	connectedWifi = true;

                	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);                    

                        // scan shares on a separate thread
                		networkThread = new NetworkScanThread();

                		// init must run before start so the thread has its handler and
                		// preferences.
                		networkThread.init(networkHandler, preferences);
                		networkThread.start();

                    }

            	}
            	else {
            		Toast.makeText(getApplicationContext(), "An active wifi connection is required to stream media files across the network", Toast.LENGTH_LONG).show();

            	}

            }
            else {
            	// offline
            	Toast.makeText(getApplicationContext(), "An active wifi connection is required to stream media files across the network", Toast.LENGTH_LONG).show();
            }  		

		}
		catch (Exception e) {
			log("e", "accessNetwork error: " + e.toString());

		}


		return connectedWifi;
	}    



	/**
	 * Checks that a remote file can be buffered, saves the current path, then sets a 500 ms
	 * DelayThread running with mediaHandler. Remote paths need mounted storage and enough free
	 * space. Local paths skip both checks.
	 */
	private void loadMedia()
	{

		try {            		

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);                 


			boolean continueLaunch = true;


			// Remote files are downloaded to external storage, so they need both a mounted card
			// and enough free space.
			if (selectedPath.startsWith("//") == true) {

				if (MediaUtils.isStorageMounted()==false) {
					// storage card inoperable, report and do not launch

					Toast.makeText(getApplicationContext(), "Storage media is not accessible - unable to download / stream content", Toast.LENGTH_LONG).show();

					continueLaunch = false;

				}
				else {
					// retrieve filesize info

					SmbFile smbFile = MediaUtils.getSmbFile("smb:" + selectedPath);


					boolean fastDownload = MediaUtils.bufferFullDownload(preferences, selectedPath);


					// storage required for file
					long space1 = smbFile.length() * 2;
					if (fastDownload==true) {
						space1 = smbFile.length() + 20000000;
					}            		            		


					// storage available
					StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
					// The free space here is only logged; the decision is made by
					// MediaUtils.spaceAvailable.
					long space2 = ((long)stats.getBlockSize()) * stats.getAvailableBlocks();


					log("i", "filesize: " + smbFile.length()  + ", required: " + space1 + ", available: " + space2);


					if (MediaUtils.spaceAvailable(space1)==false) {

						Toast.makeText(getApplicationContext(), "You do not have enough storage available\n" 
								+ "to stream this file (" + MediaUtils.formatFileSize(space1 + "") + " required)", 
								Toast.LENGTH_LONG).show();

						continueLaunch = false;

					}  

				}
			}


			if (continueLaunch==true) {  		

				Toast.makeText(getApplicationContext(), "Loading media ...", Toast.LENGTH_SHORT).show();				


				// While a remote path is showing, the saved path is the local one from before
				// network browsing.
				if (currentPath.startsWith("//") == true) {
					AppConfig.previousPath = previousPath;
				} 
				else {
					AppConfig.previousPath = currentPath;
				}


				// The path is saved before the delayed launch, so it is already stored if the
				// player brings down the process.
				saveOptions("", "");    			


				// Only the delay is started here; the launch happens when mediaHandler is
				// triggered.
				timerThread = new DelayThread();
				timerThread.handler = mediaHandler;
				timerThread.setRemainingMs(500);
				timerThread.start();

			}

		} 
		catch (Exception e) {
			log("e", "loadMedia error: " + e.toString());
		}

	}



	/**
	 * With the "cache_delete_all" preference on, shows a three-choice dialog handled by
	 * CacheClearListener. Otherwise it deletes temp files at once and relists the current path so
	 * the listing is current.
	 */
	void clearCache()
	{

		try {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

			if (preferences.getBoolean("cache_delete_all", false)==true) {

				// cache clear dialog
				String options = "Delete all downloaded files_Clear temp files only_Cancel";
				// The dialog labels are split on "_", so no label may contain that character.
				String[] menu = (options).split("_");


				AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this);
				confirmDlg.setTitle("Clear Cache");
				confirmDlg.setItems(menu, new CacheClearListener(this));
				confirmDlg.create().show(); 						

			}
			else {

				// delete temp files
				MediaUtils.deleteTempFiles(false);

    			Toast.makeText(getApplicationContext(), "Cached cleared successfully", Toast.LENGTH_SHORT).show();   				

    			// update ui
				listDirectory(currentPath);

			}

		}
		catch (Exception e) {
			log("e", "clearCache error: " + e.toString());

		}

	}



    /**
     * Same key=value parse as resolvePending, but it only fills the fields; it lists nothing and
     * acts on no play state.
     */
    private void loadOptions()
    {       

    	FileInputStream fis = null;
        try {

        	log("i", "loadOptions");

            fis = openFileInput("options.ini");
            byte[] buffer = new byte[1024];
            int size = fis.read(buffer);

            String tmp = new String(buffer,0,size - 1);


            log("i", "options.ini loaded successfully");                            

            // simple key-value lines
            String[] lines = tmp.split("\n");                             
            for (int i=0; i < lines.length; i++) {

                if (lines[i].startsWith("fullscreen=") == true) {
                    if (lines[i].replace("fullscreen=", "").startsWith("true")) {
                        AppConfig.fullscreen = true;
                    } 
                    else {
                        AppConfig.fullscreen = false;
                    }

                } 
                else if (lines[i].startsWith("prevpath=") == true) {

                	// previous / default listing path
                	AppConfig.previousPath = lines[i].replace("prevpath=", "");                           
                }				
                else if (lines[i].startsWith("prevver=") == true) {

                	AppConfig.previousVersion = lines[i].replace("prevver=", "");                            
                }    				
                else if (lines[i].startsWith("server=") == true) {

                    // server
                    serverHost = lines[i].replace("server=", "");
                } 
                else if (lines[i].startsWith("domain=") == true) {

                    // domain
                    domainName = lines[i].replace("domain=", "");
                } 
                else if (lines[i].startsWith("user=") == true) {

                    // username
                    userName = lines[i].replace("user=", "");
                } 
                else if (lines[i].startsWith("pwd=") == true) {

                    // password
                    password = lines[i].replace("pwd=", "");
                }
                else if (lines[i].startsWith("lastplayed=") == true) {

                    lastPlayed = lines[i].replace("lastplayed=", "");
                }
                else if (lines[i].startsWith("lastbuffered=") == true) {

                    bufferFileName = lines[i].replace("lastbuffered=", "");
                }
                else if (lines[i].startsWith("playstate=") == true) {

                    playState = lines[i].replace("playstate=", "");
                }
                else if (lines[i].startsWith("bufferpos=") == true) {

                	bufferPosition = Long.parseLong(lines[i].replace("bufferpos=", ""));
                } 
                else if (lines[i].startsWith("showupdate=") == true) {

                	if (lines[i].replace("showupdate=", "").startsWith("true")) {
                		AppConfig.showUpdate = true;
                	} 
                	else {
                		AppConfig.showUpdate = false;
                	}
                }

            }

        } 
        catch (Exception e) {
            log("e", e.toString());
        } 
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } 
                catch (Exception e) {
                }
            }
        }

    }   



	/**
	 * Shows the Features dialog. MenuClickListener receives the same label array, so it sees the
	 * same labels the user picks from.
	 */
	private void showFeatures()
	{

		try {

			log("i","showing tertiary menu");

		    String labels ="Connect to Network ..._Download Media ..._Clear Cache_About arcMedia_Exit";


			// large screens get an explicit cancel option
			if ((screenHeight > 1000) || (screenWidth > 1000)) {

				labels = labels + "_Cancel";	
			}


			// Labels are split on "_"; on screens over 1000 dp in either dimension a sixth
			// "Cancel" entry is added.
			String[] labelList = labels.split("_");

			if (labelList.length > 0) {

		    	AlertDialog.Builder confirmDlg = new AlertDialog.Builder(this);
					confirmDlg.setTitle("Features");
				confirmDlg.setItems(labelList, new MenuClickListener(this, labelList));        					            

				confirmDlg.create().show();  		    	  					
			}

		}

		catch (Exception e) {
			log("e", e.toString());	
		}

	}



	/**
	 * Saves the current local path and version, sets AppConfig.showUpdate so that the next start
	 * can offer the update page, and writes options.ini. Any exception is swallowed.
	 */
	private void persistState()
	{
		try {

			// base system state
			if (currentPath.startsWith("//") == true) {
				AppConfig.previousPath = previousPath;
			} 
			else {
				AppConfig.previousPath = currentPath;
			}   


			AppConfig.previousVersion = appVersion;    				
			// Always set to true on save; verifyApplication clears it once the update page has
			// been shown.
			AppConfig.showUpdate = true;			


			saveOptions("", "");		    				

		}
		catch (Exception e) {			}

	}



	/**
	 * Raises the cancelled flags of the active task and of the delay timer, and removes
	 * notification id 1 only when both the manager and a notification exist.
	 */
	private void cancelTasks()
	{
		try {

			if (activeTask!=null) {
				activeTask.cancelled = true;
			}


			if (timerThread!=null) {
				timerThread.cancelled = true;
			}


			if ((notificationManager==null) || (notification==null)) {

			}
			else {

				// Notification id 1 is the only one cancelled here.
				notificationManager.cancel(1);	
			}

		}
		catch (Exception e) {			}

	}



	// system exit - callable from menu
	final void exitApp()
	{

		// Order matters: tasks are cancelled and state is saved before finish, and then the
		// process is killed, which also resets every static field.
		try {

			log("i","exiting application");


			exiting = true;


			cancelTasks();


			persistState();


			// terminate activity
			this.finish();


			android.os.Process.killProcess(android.os.Process.myPid());        	

		}
		catch (Exception e) {

		}

	}



	/**
	 * Context-menu choices go through onMenuSelect first; the superclass is asked only when it
	 * returns false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem selection) {

		return onMenuSelect(selection) || super.onContextItemSelected(selection);
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {

    	// Sets up the layout references, the display size in dp, services and the extension list.
    	// It then starts the InitThread and the license check. An EXT_URL extra is forwarded to
    	// the downloader only on a fresh start, so recreating the activity does not open the
    	// downloader again.
    	try {

    		super.onCreate(savedInstanceState);

    		// main layout
    		setContentView(R.layout.main);


            log("i","model: " + Build.MODEL);


            // CookieSyncManager must exist before CookieManager.getInstance is used on these
            // platform versions.
            CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();                            


            // notification prereq
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);			


            // screen
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


        	vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        	// media exts
            for (int i =0; i < mediaExtensions.length; i++) {
            	// The loop adds to a static list every time onCreate runs.
            	mediaExtensionList.add(mediaExtensions[i]);
            }


            // init layout refs
            sidePanel = (RelativeLayout) findViewById(R.id.side_panel);
            mainPanel = (LinearLayout) findViewById(R.id.main_panel);
            networkPanel = (LinearLayout) findViewById(R.id.network_panel);
            scrollView = (ScrollView) findViewById(R.id.scroll_view);
            contentLayout = (RelativeLayout) findViewById(R.id.relative_layout);       


            // device id
            if ((deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) == null) {
            	// Settings.Secure may return null for ANDROID_ID, so a marker string is stored
            	// instead.
            	deviceId = "[unobtainable]";
            }
            log("i","deviceGuid: " + deviceId);


			// calc display
			WindowManager w = getWindowManager();
			// Stored in dp (pixels divided by density); listDirectory and showFeatures compare
			// these with their dp thresholds.
			screenHeight = (int)( w.getDefaultDisplay().getHeight() / metrics.density);
			screenWidth = (int)( w.getDefaultDisplay().getWidth() / metrics.density);	


			log("i","screen dims: " + screenHeight + " x " + screenWidth);


			// The handler is set before start so the thread's result has a target.
			listingThread = new InitThread();
			listingThread.setResultTarget(listingHandler, "");

			listingThread.start();           			


			// Runs on every creation; the result comes back asynchronously through licenseHandler.
			checkLicense();


			// forward an external url to the downloader
            if ((getIntent().getStringExtra("EXT_URL") != null) && (savedInstanceState == null)) {
            	// Forwarded only when the extra is non-empty.
            	String extURL = getIntent().getStringExtra("EXT_URL");
            	if (extURL.length() > 0) { 
                  log("i","reloading downloader activity ...");

                    Intent i = new Intent(this, Downloader.class);            		
                    i.putExtra("EXT_URL", extURL);
                    startActivity(i);            		

            	}
            }

    	}
    	catch (Exception e) {
    		log("e",e.toString());

    	}

	}



	/**
	 * Builds the file context menu for a tagged row. The header title names the file, shortened to
	 * fit the view width. The tag becomes contextFilePath. "Media info" is added only when
	 * metadata is stored for that file name. Views without a tag get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {


    	try {
			contextFilePath = "";
			String displayName = "";
			String fileName = "";  
			if (v.getTag() != null) {

				fileName = v.getTag().toString();
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

				// truncate the display name based on view width
				int ux2 = 2;
				if (v.getWidth()>480) {
					ux2 = 8;
				}


				// Example: for a 300-pixel view the threshold is 2+15 = 17 characters, and a
				// longer name keeps 2*2+6 = 10 leading characters, "..." and its last 8. For a
				// 600-pixel view the threshold is 8+30 = 38 characters and 28 leading characters
				// are kept.
				if (fileName.length() > (ux2 + (int)Math.round((double)v.getWidth() / 20))) {

					displayName = fileName.substring(0, (ux2*2 + (int)Math.floor((double)v.getWidth() / 50))) + "..." + fileName.substring(fileName.length() - 8);

				}
				else {
					displayName = fileName;
				}

			}


			// context menu    		    	
			if (displayName.length() > 0) {


				menu.setHeaderTitle("File menu");


				// The full tag, not the shortened name, is what open, delete and info act on.
				contextFilePath = v.getTag().toString();

				openItem = menu.add(displayName);
				deleteItem = menu.add("Delete file");


				// retrieve options
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				String metaString = preferences.getString("meta_" + fileName.replace(".", "_"), "");
				// Same "meta_" key that launchPlayer writes.
				if (metaString.length() > 0) {
					infoItem = menu.add("Media info");
				}
				else {
					log("i","no meta data found for [meta_"+ fileName.replace(".", "_")+"]");
				}


				menu.add("Cancel");

			}


			super.onCreateContextMenu(menu, v, menuInfo);

		}

		catch (Exception e) {
    		log("e",e.toString());
		}

	}



/**
 * Options menu items are stored so that onMenuSelect can recognise them by identity.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {

    featuresItem = menu.add("Features").setIcon(R.drawable.menu_features);
    settingsItem = menu.add("Settings").setIcon(R.drawable.menu_settings); 
    exitItem = menu.add("Exit").setIcon(R.drawable.menu_exit);

    return super.onCreateOptionsMenu(menu);
}



	/**
	 * Saves state on destruction, which also sets AppConfig.showUpdate for the next start.
	 */
	@Override
	public void onDestroy() {

	    try {
			super.onDestroy();

	        cancelTasks();
	        persistState();

	    }
	    catch (Exception e) {
	    }

	}



	/**
	 * Back at the filesystem root ("/" title) needs two presses within 2000 ms to exit. Anywhere
	 * else it stops any loading animation and clicks the up button, whose tag is the parent path.
	 * Repeated Back events are consumed without action, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {

			boolean handled = false;

	        log("i", "keyCode = " + keyCode);


	        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0)) {

	        	handled = true;

	        	// The title, not currentPath, is tested, because a local path that fell back to
	        	// "/" keeps its original currentPath.
	        	if (getTitle().toString().equals("/")) {

	        	    boolean canExit = false;

	        	    // a second back press while the timer runs exits
	        		if ((timerThread!=null) && (timerThread.running==true)) {
	        			// Any running DelayThread counts, including the 500 ms media-launch timer.
	        			canExit = true;
	        		}


	        		if (canExit==true) {
	        			exitApp();
	        		}
	        		else {
	        			Toast.makeText(getApplicationContext(), "Press Back again to exit", Toast.LENGTH_SHORT).show();

	        			// This timer gets no handler; only its running flag is used as the exit
	        			// window.
	        			timerThread = new DelayThread();
	        			timerThread.setRemainingMs(2000);
	        			timerThread.start();

	        		}

	        	}
	        	else {

					// stop the loading animation
					if (loadingAnimation != null) {
						loadingAnimation.reset();
						networkPanel.setVisibility(View.GONE);
					}


	        		// Going up reuses handleClick, so the up button's tag must always hold a path
	        		// ending in "/" or a bracketed action.
	        		handleClick(upButton);

	        	}

	        }
	        else {
	        	handled = super.onKeyDown(keyCode, event);
	        }


	        return handled; 

		}
		catch (Exception e) {
			log("e", "onKeyDown error: " + e.toString());

		}

        // Reached only after an exception, so the key is reported as handled.
        return true; 

	}



	/**
	 * Options-menu choices go through onMenuSelect first, the same way as context-menu choices.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		 return onMenuSelect(item) || super.onOptionsItemSelected(item);
	}	    	



	/**
	 * Clears the launch guard, then picks one path. Normally it resolves pending playback state.
	 * After a network login it lists the server root or the current path. When an update is
	 * required it rescans the network (for remote paths) and relists the current path.
	 */
	@Override
	public void onResume() {

	    try {
			super.onResume();


			log("i", "onResume");


			// allow launching again
			launching = false;


			// The two flags are checked in order, so a pending login is handled before a required
			// update, and resolvePending runs only when neither is set.
			if ((networkConnect==false) && (updateRequired==false)) {

				resolvePending();

			}
			else {

				if (networkConnect==true) {

					networkConnect = false;


					log("i","network_connect: " + currentPath);

					// Clearing lastplayed to "_" keeps a stale play state from being acted on
					// after switching to the network.
					if (networkRootMode == true) {
						// return to the server root
						listDirectory("//" + serverHost + "/");	


						saveOptions("_", "");
					}
					else {

						// return to the filesystem listing
						listDirectory(currentPath);	
					}

				}
				else if (updateRequired==true) {

					updateRequired = false;

					log("i","updateRequired: " + currentPath);


					// A remote listing needs a fresh share scan before relisting, because
					// listDirectory only reads networkEntries.
					if (currentPath.startsWith("//") == true) {

						accessNetwork();

					} 

					listDirectory(currentPath);

				}

			}

		}
		catch (Exception e) {

		}
	}

}
