package org.welrerio.android.cmplayer.v6;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import sns.arcMediaPro.proInterface.buffer.AppConfig;

/**
 * The Surface is handed to native code through setSurfaceChanged, and only once media is loaded.
 */
public class NativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

  public SurfaceHolder holder;
  
  private boolean surfaceSet;
  
  private final static String TAG = "NativeSurfaceView";
  
  /**
   * Logs nothing unless AppConfig.debugLogging is set. "e" logs an error and "i" logs info; any
   * other type is dropped.
   */
  private static void log(String type, String message) {
    try {
      if (AppConfig.debugLogging) {
        if (type.equals("e")) {
          Log.e(TAG, message);
        }
        else if (type.equals("i")) {
          Log.i(TAG, message);
        }
      }
    }
    catch (Exception ex) {
      Log.e(TAG, ex.toString());      
    }
  }
  
  /**
   * surfaceSet is reset so the first qualifying surfaceChanged passes the surface on. It is reset
   * again when the surface is destroyed, so a new surface is passed on too.
   */
  private void initHolder() {
    surfaceSet = false;
    holder = getHolder();
    holder.addCallback(this);
  }
  
  private NativeSurfaceView(Context context) {
    super(context);
    holder = null;
    initHolder();
  }

  public NativeSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    holder = null;
    initHolder();
  }

  public static native int  getVideoWidth();

  public static native int  getVideoHeight();  
  
  public static native int  setSurfaceChanged(Surface surface, int width, int height);

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    log("i", "surfaceChanged");
    // The native handoff happens at most once per surface. Changes that arrive before
    // CMPlayer.mediaLoaded is true are skipped, so the next surfaceChanged is the next chance.
    if (!surfaceSet && CMPlayer.mediaLoaded) {
      surfaceSet = true;
      setSurfaceChanged(holder.getSurface(), width, height);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    log("i", "surfaceCreated");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    log("i", "surfaceDestroyed");
    surfaceSet = false;
  }
  
}
