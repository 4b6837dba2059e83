package org.welrerio.android.cmplayer.v6;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * A class that implements the gesture (swipe) listener. Sub-classed from SimpleOnGestureListener.
 */
final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    // The calling media player object.
    private CMPlayer player = null;
    /**
     * The class constructor.
     * @param p a reference to the calling media player.
     */
    SwipeGestureListener(final CMPlayer p) {
        super();
        player = p;
    }
    /**
     * Handler to process a valid gesture event.
     * @param event1 the first event when the screen was touched.
     * @param event2 the second event denoting finger lift.
     * @param velocityX the velocity of the swipe.
     * @param velocityY the velocity of the swipe.
     * @return a boolean indicating whether the event has been processed or not.
     */
    @Override
    public final boolean onFling(
            final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
        try {
            // Cleared first so a fling that is not a valid horizontal swipe leaves no seek
            // pending.
            player.seekPending = false;
            // Swipes are accepted only when there is no subtitle thread or it has flagged its load as
            // complete.
            boolean subtitlesLoaded = true;
            if (player.subtitleLoader != null) {
                subtitlesLoaded = player.subtitleLoader.loadComplete;
            }
            // Check and process the vertical movement first.
            if (player.playlist.size() > 1 && subtitlesLoaded) {
                if (Math.abs(event1.getY() - event2.getY()) > CMPlayer.swipeMaxOffPath) {
                    // Ignore gesture if the y distance is greater than CMPlayer.swipeMaxOffPath pixels.
                } else {
                    // Determine the direction of the swipe.
                    if (event1.getX() - event2.getX() > CMPlayer.swipeMinDistance && Math.abs(velocityX) > CMPlayer.swipeMinVelocity) {
                        // Swipe from right to left, moving backwards.
                        player.seekPending = true;
                        Toast.makeText(player, "Loading previous ...", Toast.LENGTH_SHORT).show();
                        player.playDirection = -1;
                    } else if (event2.getX() - event1.getX() > CMPlayer.swipeMinDistance && Math.abs(velocityX) > CMPlayer.swipeMinVelocity) {
                        // Swipe from left to right, moving forward.
                        player.seekPending = true;
                        Toast.makeText(player, "Loading next ...", Toast.LENGTH_SHORT).show();
                        player.playDirection = 1;
                    }
                    // Subtitles are cleared while seeking is briefly true. The media is
                    // then flagged as pending and seeking is set back to false.
                    if (player.seekPending) {
                        player.seeking = true;
                        player.clearSubtitles();
                        player.mediaPending = true;
                        player.seeking = false;
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Always false, so the fling is never reported as consumed. An exception leaves the flags
        // as far as they were set.
        return false;
    }
}
