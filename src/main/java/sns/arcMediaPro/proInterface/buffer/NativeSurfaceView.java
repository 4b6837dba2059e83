package sns.arcMediaPro.proInterface.buffer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// A surface view that hands its surface to the native player.
public class NativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
	private static final String TAG = "NativeSurfaceView";
	
	private NativeSurfaceView(Context context) {
		super(context);
		init();
	}

	public NativeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Both constructors pass through here to register this view for its own surface callbacks.
		surfaceReady = false;
		holder = getHolder();
		holder.addCallback(this);
	}
	
	// The holder of the native surface.
	public SurfaceHolder holder = null;
	private boolean surfaceReady = false;
	
	// The following block contains calls to native functions.
	public static native int getVideoWidth();
	public static native int getVideoHeight();
	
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
	
	// --------------------------------------------------------------------
	public static native void setSurfaceChanged(Surface surface, int width, int height);
    // --------------------------------------------------------------------
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		logMessage("i", "surfaceChanged");
		// Pass the surface to the native side once, after the media has loaded.
		if ((!surfaceReady) && arcmPlayer.mediaLoaded) {
			// The flag is set before the native call, so it runs at most once per surface:
			// surfaceDestroyed resets it, so a surface recreated later is passed again. A change
			// before the media has loaded is skipped and needs a later surfaceChanged.
			surfaceReady = true;
			setSurfaceChanged(holder.getSurface(), w, h);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logMessage("i", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	logMessage("i", "surfaceDestroyed");
    	surfaceReady = false;
    }
    // --------------------------------------------------------------------
}
