/*
 * Restarts the player through restartPlayer(player, false) whenever any message arrives,
 * regardless of its content, and swallows any exception.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

/************************************************************************************
 * This class implements a handler that forces a re-start of the player
 ************************************************************************************/
final class TerminateHandler extends Handler {
	
	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to calling activity
	 */
	TerminateHandler(arcmPlayer app) {
		
		player = app;
	}

	/** Issues a restart of the player  */
    @Override 
    public final void handleMessage(Message threadMsg) {
    	
		// The message data is never read, so an empty message is enough to trigger the restart.
		try {
				
	    	arcmPlayer.logMessage("i", "terminating application ...");
	    	arcmPlayer.restartPlayer(player, false);
			
		}
		catch (Exception err) {
			// ignored
		}			
	}	
}
