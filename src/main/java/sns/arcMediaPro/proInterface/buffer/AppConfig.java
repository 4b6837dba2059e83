package sns.arcMediaPro.proInterface.buffer;

public final class AppConfig {

	public static boolean debugLogging = false;	// set to true to enable debug logs
	public static boolean toggleFlag = true;
	public static String rootPath = "/sdcard/";
	public static String cachePath = "";
	public static boolean enabled = true;
	public static boolean fullscreen = false;
	public static boolean reloadPending = false;

}
