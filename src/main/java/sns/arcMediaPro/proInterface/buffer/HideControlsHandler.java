/*
 * Hides the seek and control panels whenever a message arrives, whatever the message contains. It
 * leaves them showing while the player's seeking flag is true, which SeekBarListener sets during a
 * drag.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/************************************************************************************
 * This class implements the handler for hiding the subtitle and controls panels
 ************************************************************************************/
final class HideControlsHandler extends Handler {
	
	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to calling activity
	 */
	HideControlsHandler(arcmPlayer app) {
		
		player = app;
	}
	
	/**
	 * Hide subtitles and controls  
	 */
    @Override 
    public final void handleMessage(Message threadMsg) {
		
		// Any exception, such as a null controlLayout, is silently dropped, so the message then
		// has no effect.
		try {
			
			// hide the seek and control panels unless a seek is in progress
			if (!player.seeking) {
				
				// Only seekLayout's visibility is tested, and controlLayout is hidden together
				// with it. A null or already hidden seekLayout leaves both panels untouched.
				if (player.seekLayout != null && player.seekLayout.getVisibility() == View.VISIBLE) {

					player.seekLayout.setVisibility(View.GONE);
					player.controlLayout.setVisibility(View.GONE);	
				}
			}
		}
		catch (Exception err) {
			// ignored
		}	
	}	
}
