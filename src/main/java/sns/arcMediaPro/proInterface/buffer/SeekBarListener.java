/*
 * Drives seeking from a SeekBar whose progress is in seconds, against an arcmPlayer or, when that
 * is null, a CMPlayer. Every callback applies the same gate: no seek while the current path ends
 * in ".tmp", and none while an attached subtitleLoader has not finished loading. A drag starts by
 * setting the player's seeking flag and clearing subtitles, progress changes store the position
 * and refresh the time label, and releasing seeks to the stored position. The stored position is
 * shared between callbacks, so the seek uses the last progress value reported.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import org.welrerio.android.cmplayer.v6.CMPlayer;

/************************************************************************************
 * 
 * This class handles the user interaction with the "scrubber bar" :
 * 
 ************************************************************************************/
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "OnSeekBarChange";
	private arcmPlayer arcPlayer = null;
	private CMPlayer cmPlayer = null;
	/**
	 * Holds the last position in milliseconds computed by onProgressChanged, which
	 * onStopTrackingTouch reads when the drag ends.
	 */
	private long seekPositionMs = 0;
	
	/** 
	 * Class constructor 
	 * @param app reference to the calling activity instance
	 * @param cmApp reference to the calling CMPlayer instance, used when app is null
	 */
	public SeekBarListener (arcmPlayer app, CMPlayer cmApp) {
		
		arcPlayer = app;
		cmPlayer = cmApp;
	}
    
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
	 * Update the elapsed playback time display
	 */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
    	
		try {
			
	    	// Progress is in seconds, so 90 becomes 90000 ms. The product is computed in int
	    	// before widening, so progress above 2147483 would wrap.
	    	seekPositionMs = progress * 1000;
	    	String progStr = MediaUtils.formatDuration(seekPositionMs);
	    	boolean allowSeek = true;
    		
	    	if (arcPlayer != null) {
	    		
		    	// A ".tmp" path blocks both seeking and the label refresh, and the toast text
		    	// links it to buffering in progress.
		    	if (arcmPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	// With a subtitle loader attached, seeking also waits for loadComplete. With no
		    	// loader, only the path test applies.
		    	if (allowSeek && arcPlayer.subtitleLoader != null)
		    		allowSeek = arcPlayer.subtitleLoader.loadComplete;
	    		
	    		if (allowSeek) {
				
		    		// The label shows "position / duration", with both values formatted by
		    		// MediaUtils.formatDuration.
		    		arcmPlayer.getTimeView(arcPlayer).setText(progStr + " / " + MediaUtils.formatDuration(arcmPlayer.getDuration(arcPlayer)));
	    		}
	    	}
	    	else {
	    		
		    	// Same gate for the CMPlayer case, using CMPlayer's static currentPath.
		    	if (CMPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	if (allowSeek && cmPlayer.subtitleLoader != null)
		    		allowSeek = cmPlayer.subtitleLoader.loadComplete;
	    		
	    		if (allowSeek) {
				
		    		CMPlayer.getTimeView(cmPlayer).setText(progStr + " / " + MediaUtils.formatDuration(CMPlayer.getDuration(cmPlayer)));
	    		}
	    		
	    	}
		}
		catch (Exception err) {
			
			logMessage("e", "onProgress error: " + err.toString());
		}			
	} 
  
	/**
	 * Enter drag mode 
	 */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {   
    	
    	try{
    		
	    	logMessage("i", "[start_tracking]");
	    	
	    	if (arcPlayer != null) {
	    		
	    		boolean allowSeek = true;
	    		
		    	if (arcmPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	if (allowSeek && arcPlayer.subtitleLoader != null)
		    		allowSeek = arcPlayer.subtitleLoader.loadComplete;
	    		
	    		if (allowSeek) {
				
				    // seeking is raised before the subtitles are cleared. While it is true,
				    // HideControlsHandler leaves the panels visible.
				    arcPlayer.seeking = true;				    	
			    	arcPlayer.clearSubtitles();
	    		} 
	    		else {
					
		    		// The toast says why seeking is blocked: a ".tmp" path means buffering, an
		    		// "http:" path means media still loading, and anything else means subtitles.
		    		if (arcmPlayer.currentPath.endsWith(".tmp")) {
		    			
						Toast.makeText(arcPlayer.getApplicationContext(), "Unable to seek file: buffering in progress", Toast.LENGTH_SHORT).show();
		    		}
		    		else if (arcmPlayer.currentPath.startsWith("http:")) {
		    			
						Toast.makeText(arcPlayer.getApplicationContext(), "Unable to seek file: media still loading", Toast.LENGTH_SHORT).show();
		    		}
		    		else {
		    			
						Toast.makeText(arcPlayer.getApplicationContext(), "Unable to seek file: subtitles still loading", Toast.LENGTH_SHORT).show();
		    		}
	    		}
	    	}
	    	else {

	    		boolean allowSeek = true;
	    		
		    	if (CMPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	if (allowSeek && cmPlayer.subtitleLoader != null)
		    		allowSeek = cmPlayer.subtitleLoader.loadComplete;
	    		
	    		if (allowSeek) {
				
			    	// Mirrors the arcmPlayer branch, setting the flag and clearing subtitles on
			    	// the CMPlayer instead.
			    	cmPlayer.seeking = true;				    	
		    		cmPlayer.clearSubtitles();
	    		} 
	    		else {
					
		    		if (CMPlayer.currentPath.endsWith(".tmp")) {
		    			
						Toast.makeText(cmPlayer.getApplicationContext(), "Unable to seek file: buffering in progress", Toast.LENGTH_SHORT).show();
		    		}
		    		else if (CMPlayer.currentPath.startsWith("http:")) {
		    			
						Toast.makeText(cmPlayer.getApplicationContext(), "Unable to seek file: media still loading", Toast.LENGTH_SHORT).show();
		    		}
		    		else {
		    			
						Toast.makeText(cmPlayer.getApplicationContext(), "Unable to seek file: subtitles still loading", Toast.LENGTH_SHORT).show();
		    		}
	    		}
	    		
	    	}    		
    	}
	 	catch (Exception err) {
	 		
			logMessage("e", "startTracking error: " + err.toString());
	 	}			
	} 

    /**
     * Seek to the required media location
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { 
    	
		try {
			
			logMessage("i", "[stop_tracking]");
			boolean allowSeek = true;
			
	    	if (arcPlayer != null) {
	    		
		    	if (arcmPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	if (allowSeek && arcPlayer.subtitleLoader != null)
		    		allowSeek = arcPlayer.subtitleLoader.loadComplete;
	    		
		    	if (allowSeek) {
				
				    // Seeks to the last stored position, then clears seeking and sets
				    // updatesToSkip to 2. If the gate fails here, nothing happens, and a seeking
				    // flag raised in onStartTrackingTouch stays true.
				    arcPlayer.seekTo(seekPositionMs);
				    arcPlayer.seeking = false;	
				    arcPlayer.updatesToSkip = 2;    			    	
		    	}
	    	}
	    	else {
	    		
		    	if (CMPlayer.currentPath.endsWith(".tmp")) {
		    		
		    		allowSeek = false;
		    	}
		    	
		    	if (allowSeek && cmPlayer.subtitleLoader != null)
		    		allowSeek = cmPlayer.subtitleLoader.loadComplete;
	    		
		    	if (allowSeek) {
				
		    		// Same sequence as the arcmPlayer branch: seek first, then clear seeking and
		    		// set updatesToSkip to 2 on the CMPlayer.
		    		cmPlayer.seekTo(seekPositionMs);
		    		cmPlayer.seeking = false;	
		    		cmPlayer.updatesToSkip = 2;    			    	
		    	}
	    		
	    	}
		}
		catch (Exception err) {
				
			logMessage("e", "stopTracking error: " + err.toString());
		}			
	}  
}
