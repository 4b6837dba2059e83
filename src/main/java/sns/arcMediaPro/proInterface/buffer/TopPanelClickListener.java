/*
 * Passes every tap on the top controls panel to togglePlayPause(true) on the activity stored at
 * construction. There is no exception handling, so a failure inside the toggle propagates to the
 * click dispatch.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

/************************************************************************************
 * This class implements the click listener for the top panel of the controls
 * user interface, which is used to toggle play / pause
 ************************************************************************************/
final class TopPanelClickListener implements View.OnClickListener {

	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to the calling activity
	 */
	TopPanelClickListener(arcmPlayer app) {
		
		player = app;
	}
	
	/** Toggles play / pause   */
    @Override
    public final void onClick(View v) {
		
		player.togglePlayPause(true);
	}    
}
