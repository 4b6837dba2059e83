/*
 * Waits in the background until the native video surface reports a non-zero frame size, then
 * starts playback and optionally seeks to a start position. It drives an arcmPlayer, or a CMPlayer
 * when the arcmPlayer is null. configure must be called before start(), and the public cancelled
 * flag can be set from another thread to stop the wait and skip playback. Audio files skip the
 * wait entirely. A timeout sends a Message with "timeout" true, while a successful start sends
 * empty message 0 unless notification was suppressed.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.welrerio.android.cmplayer.v6.CMPlayer;

/************************************************************************************
 * 
 * This class initiates playback a short period after media file loading has been
 * intiated.  If the file is a simple audiofile (i.e. no video stream), 
 * then playback is started immediately. 
 * 
 * For video files, a delay loop is used to poll for existence of video frames.
 * 
 ************************************************************************************/
public final class PlayThread extends Thread {

	private static final String TAG = "PlayThread";
	private arcmPlayer arcPlayer = null;
	private CMPlayer cmPlayer = null;

	private Handler handler = null;
	private long startPositionMs = 0;
	private boolean suppressNotify = false;
	private boolean isAudioFile = false;
	
	/**
	 * Setting this from outside ends the poll loop and prevents playback. A timeout that has
	 * already been reached is still reported.
	 */
	public boolean cancelled = false;
	
	/**
	 * Conditional debug message logging
	 * 
	 * @param msgType string 'i' for information, 'e' for error
	 * @param message information, warning or error message
	 */
	private static void logMessage(String msgType, String message) {
		
		try {
			
			if (AppConfig.debugLogging) {
	
				if (msgType.equals("e")) {
					
					Log.e(TAG, message);					
				}
				else if (msgType.equals("i")) {
					
					Log.i(TAG, message);					
				}					
			}
		}
		catch (Exception err) {
			
			Log.e(TAG, err.toString());
		}
	}

	/** 
	 * Set the calling application context and the handler reference required for passing timeout notification  
	 * @param app reference to the calling activity instance
	 * @param cmApp reference to the calling CMPlayer instance, used when app is null
	 * @param hndlr reference to the calling activity handler instance
	 * @param startPosition position in milliseconds to start playback (if > 0)
	 * @param dontNotify flag for suppressing callback notification when playback is initiated
	 * @param audioFile start a simple audio file (no video stream)
	 */
	public final void configure(arcmPlayer app, CMPlayer cmApp, Handler hndlr, long startPosition, boolean dontNotify, boolean audioFile) { 
		
		arcPlayer = app;
		cmPlayer = cmApp;
		handler = hndlr;
		startPositionMs = startPosition;
		suppressNotify = dontNotify;
		// Either app or cmApp must be non-null. run checks app first and otherwise dereferences
		// cmApp.
		isAudioFile = audioFile;
	} 

	/** 
	 * Wait for the video frames and start playback  
	 */
	@Override
	public final void run () {
	  	
		try {

			logMessage("i", "audiofile: " + isAudioFile);
			boolean timedOut = false;
			int framesHeight = 0;
			int framesWidth = 0;
        	
			// for video, wait to determine presence of video frames
			if (!isAudioFile) {
				
	    		// Polls until both dimensions are non-zero or cancelled is set, with count rising
	    		// by one per poll.
	    		for (int count = 0; !cancelled && ((framesHeight == 0) || (framesWidth == 0)); count++) {

					// get the stream frame size if initialised
	    			if (arcPlayer != null) {
	    				
	    				// Which static surface class is queried follows which player was
	    				// configured: the local NativeSurfaceView for an arcmPlayer, and the
	    				// CMPlayer package's NativeSurfaceView otherwise.
	    				framesHeight = NativeSurfaceView.getVideoHeight();
	    				framesWidth = NativeSurfaceView.getVideoWidth();	    				
	    			}
	    			else {
	    				
	    				framesHeight = org.welrerio.android.cmplayer.v6.NativeSurfaceView.getVideoHeight();
	    				framesWidth = org.welrerio.android.cmplayer.v6.NativeSurfaceView.getVideoWidth();	    				
	    			}
					
					// break out after 250 polls
					if (count >= 250) {
					
						// The check runs after the frame read, so count 0 to 250 gives 251 reads.
						// Reaching 250 flags a timeout even if that last read found frames.
						timedOut = true;
						break;
					}	    			
					
					// 50 mS delay to allow video activation to complete; none once cancelled
					for(int i=0;i<10 && !cancelled;i++) {
						
						// Unless cancelled, the inner loop breaks after its first sleep, so each
						// poll waits 50 ms. 250 polls therefore give about 12.5 s before the
						// timeout.
						Thread.sleep(50); 
						
						if (!cancelled) {

							break;
						}
					}
		    	}  	
			}
    		
    		if (timedOut) {
    			
        		Message msg = new Message();
        		Bundle data = new Bundle();
        		data.putBoolean("timeout", true);
	    		msg.setData(data);
        		// The timeout message is sent even when suppressNotify is set.
        		handler.sendMessage(msg);    			
    		}
    		else if (!cancelled && (isAudioFile || (framesHeight > 0 && framesWidth > 0))) {
    			
    			// start playback
    	    	if (arcPlayer != null) {

    	    		logMessage("i", "playing ...");
        			arcPlayer.togglePlayPause(true);
    	    		// Play is requested before the seek, and the seek is issued only for a start
    	    		// position above zero.
    	    		if (startPositionMs > 0) {
    	    			
    	    			logMessage("e", "starting at prev position: " + startPositionMs);
    	    			arcPlayer.seekTo(startPositionMs);
    	    		}
    	    		
    	    	}
    	    	else {

    	    		logMessage("i", "CMplaying ...");
    	    		cmPlayer.playPause(true);
    	    		if (startPositionMs > 0) {
    	    			
    	    			logMessage("e", "starting at prev position: " + startPositionMs);
    	    			cmPlayer.seekTo(startPositionMs);
    	    		}
    	    	}
    			
    			// notify the UI thread if required
	    		if (!suppressNotify)
	    			handler.sendEmptyMessage(0);
    		}
		}
		catch (Exception err) {
	
			// Exceptions, including an InterruptedException from sleep, are only logged, and in
			// that case no message is sent.
			logMessage("e", err.toString());
		}			
  	}
}
