/*
 * Forwards each touch on the view to the player's gesture detector and returns its result, which
 * decides whether the touch is consumed.
 */
package org.welrerio.android.cmplayer.v6;

import android.view.MotionEvent;
import android.view.View;

final class PlayerTouchListener implements View.OnTouchListener {

    private CMPlayer player = null;

    PlayerTouchListener(final CMPlayer p) {
        player = p;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return player.gestureDetector.onTouchEvent(event);
    }
}
