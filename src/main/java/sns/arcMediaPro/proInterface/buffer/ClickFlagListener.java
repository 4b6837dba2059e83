/*
 * Shows or hides the subtitle and controls panels through showHideControls(false) on a tap. When
 * the player's tracking flag is set, that one tap is swallowed instead.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

/************************************************************************************
 * This class implements a general click listener applied to various player 
 * user interface components that display and hide the subtitle and controls panels
 ************************************************************************************/
final class ClickFlagListener implements View.OnClickListener {

	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to the calling activity
	 */
	ClickFlagListener(arcmPlayer app) {
		
		player = app;
	}
	
	/** Display / hide the subtitle panel and controls   */
    @Override
    public final void onClick(View v) {
    	
    	// skip showing / hiding once while the tracking flag is set
    	if (!player.tracking)
    		player.showHideControls(false);
    	
    	// Cleared after every click, so the flag suppresses at most one toggle. Whoever sets
    	// tracking must do so before this click is delivered.
    	player.tracking = false;
	}   
}
