/*
 * Holds process-wide settings in mutable static fields. debugLogging gates the log helpers, and
 * the playback monitor inverts keepAspect once pre-buffering completes.
 */
package sns.arcMediaPro.proInterface.buffer;

public final class AppConfig {

	public static boolean debugLogging = false;	// set to true to enable debug logs
	public static boolean keepAspect = true;
	public static String previousPath = "/sdcard/";
	public static String previousVersion = "";
	public static boolean showUpdate = true;
	public static boolean fullscreen = false;
	public static boolean reloadPending = false;

}
