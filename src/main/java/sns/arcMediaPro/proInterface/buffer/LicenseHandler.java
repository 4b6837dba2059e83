/*
 * Reacts to a license-check result message. When either "terminate" or "update_required" is true,
 * it shows a long toast and starts a 10000 ms DelayThread that reports to player.bufferHandler.
 * When both flags are false or missing, since getBoolean then yields false, it does nothing.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/************************************************************************************
 * This class implements a handler for license check failures
 ************************************************************************************/
final class LicenseHandler extends Handler {

	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to calling activity
	 */
	LicenseHandler(arcmPlayer app) {
		
		player = app;
	}

	/** Handle the license check result   */
    @Override 
    public final void handleMessage(Message threadMsg) {
    	
		try {
			
			// get the license failure flags
			boolean terminate = threadMsg.getData().getBoolean("terminate");
			boolean obsolete = threadMsg.getData().getBoolean("update_required");
			if (terminate || obsolete) {
				
		    	arcmPlayer.logMessage("i", "license failure ...");  	
		    	
		    	// When both flags are true, update_required decides which toast text is shown.
		    	if (obsolete)
		    		Toast.makeText(player, "This version of arcMedia Pro is obsolete, please\ndownload the update via the Android Market", Toast.LENGTH_LONG).show();
		    	else
		    		Toast.makeText(player, "Failed to obtain a license from the Android Market, please ensure you have an active internet connection (contact help@player-support.example for support)", Toast.LENGTH_LONG).show();
		    	
				// start a 10 second delay timer
				player.stallTimer = new DelayThread();
				// The new DelayThread replaces player.stallTimer. Because it is wired to
				// bufferHandler, the delay's result arrives at that handler rather than at this
				// one. The handler must be set before start(), which runs last.
				player.stallTimer.handler = player.bufferHandler;
				player.stallTimer.setRemainingMs(10000);
				player.stallTimer.start();
			}
		}
		catch (Exception err) {
			
	    	arcmPlayer.logMessage("e", "handler_licenseResolver: " + err.toString());				
		}			
	}    
}
