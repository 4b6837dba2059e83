/*
 * Supplies the native library name and the FFmpeg library path. The static context must be set
 * before getFFmpegLibPath is called; while it is null, that method logs an error and returns an
 * empty string.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Context;
import android.util.Log;

public class NativeLibHelper {
	private static final String TAG = "NativeLibHelper";
	
	public static Context context = null;
	
	private static void logMessage(String messageType, String message) {
		try {
			if (AppConfig.debugLogging) {
				if (messageType.equals("e")) {
					Log.e(TAG, message);
				} else if (messageType.equals("i")) {
					Log.i(TAG, message);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public static final String getFFmpegLibPath(boolean g2, int cpuFamily, String cpuFeatures) {
		String libPath = "";
		try {
			logMessage("i", "getFFmpegLibPath() called");
			if (context == null) {
				logMessage("e", "[ctx NOT initialised]");
			} else {
				// For a data directory D, the result is D + "/lib/libffmpeg", with "_arcmedia.so"
				// appended only when g2 is true. cpuFamily and cpuFeatures do not change the
				// result.
				libPath = context.getApplicationInfo().dataDir + "/lib/libffmpeg";
				if (g2) {
					libPath += "_arcmedia.so";
				}
				logMessage("i", "getFFmpegLibPath(): [" + libPath + "]");
			}
		} catch(Exception e){
			logMessage("e", "getFFmpegLibPath error: " + e.toString());
		}
		return libPath;
	}
	
	/**
	 * Returns "arcmplayer" for every argument combination. The try block only logs.
	 */
	public static final String getNativeLibName(boolean g2, int cpuFamily){
		try {
			logMessage("i", "getNativeLibName(): [" + "arcmplayer" + "]");
		} catch(Exception e){
			logMessage("e", "getFFmpegLibPath error: " + e.toString());
		}
		return "arcmplayer";
	}
}
