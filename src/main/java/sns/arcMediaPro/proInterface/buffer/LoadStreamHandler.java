/*
 * Starts loading whatever player.currentFile names whenever a message arrives, ignoring the
 * message contents. currentFile must already hold the stream path when the message is sent, and
 * load errors are only logged.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

/************************************************************************************
 * This class implements a handler for initiating streaming of the remote file :
 ************************************************************************************/
final class LoadStreamHandler extends Handler {

	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to calling activity 
	 */
	LoadStreamHandler(arcmPlayer app) {
		
		player = app;
	}
    
	/**
	 * Load the remote file  
	 */
    @Override 
    public final void handleMessage(Message threadMsg) {
    	
		try {
			
	    	arcmPlayer.logMessage("i", "loading streamed content ...");
			// initiate loading of the media stream
			arcmPlayer.loadPath(player, player.currentFile);	
		}
		catch (Exception err) {
			
			arcmPlayer.logMessage("e", "handler_loadThread error: " + err.toString());
		}			
	}
}
