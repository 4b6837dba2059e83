/*
 * Passes each touch on the view it is attached to to the player's gesture detector, whose result
 * decides whether the touch is consumed.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.MotionEvent;
import android.view.View;

final class PlayerTouchListener implements View.OnTouchListener {

	private arcmPlayer player = null;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            reference to the player
	 */
	PlayerTouchListener(arcmPlayer player) {

		this.player = player;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	public final boolean onTouch(View v, MotionEvent mEvent) {

		// The player's gesture detector must exist before touches arrive.
		return this.player.gestureDetector.onTouchEvent(mEvent);
	}
}
