/*
 * Forwards every tap on the bottom controls panel to setZoomLevel(true) on the player activity
 * that was stored at construction. The handler has no exception handling, so a failure inside the
 * zoom call propagates to the view's click dispatch.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

/************************************************************************************
 * This class implements the click listener for the bottom panel of the controls
 * user interface, which is used to adjust the video zoom level
 ************************************************************************************/
final class BottomPanelClickListener implements View.OnClickListener {

	/**
	 * This is the activity whose zoom level changes. It must be non-null by the time onClick runs,
	 * because onClick dereferences it without a check.
	 */
	private arcmPlayer player = null;
	
	/** 
	 * Class constructor 
	 * @param app reference to the calling activity
	 */
	BottomPanelClickListener(arcmPlayer app) {
		
		player = app;
	}
	
	/** Adjusts the zoom level of the video    */
    @Override
    public final void onClick(View v) {
		
		player.setZoomLevel(true);
	}    
}
