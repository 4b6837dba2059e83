/*
 * Handles a tap on the close icon by calling restartPlayer(player, true). It is the only caller in
 * these files that passes true. Failures are logged instead of being thrown back into the view's
 * click dispatch.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

/************************************************************************************
 * This class implements a click listener for the "close" icon
 ************************************************************************************/
final class ClosePanelClickListener implements View.OnClickListener {

	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to the calling activity
	 */
	ClosePanelClickListener(arcmPlayer app) {
		
		player = app;
	}
	
	/** Issues a restart of the player */
    @Override
    public final void onClick(View v) {
		
		try{    

       		arcmPlayer.restartPlayer(player, true);
		}
		catch (Exception err) {
			
			arcmPlayer.logMessage("e", "closePanel error: " + err.toString());
		}			
	}   
}
