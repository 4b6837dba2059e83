package sns.arcMediaPro.proInterface.buffer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

	private arcmPlayer player = null;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            reference to the player
	 */
	FlingGestureListener(arcmPlayer player) {

		this.player = player;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.GestureDetector.SimpleOnGestureListener#
	 *      onFling(android.view.MotionEvent, android.view.MotionEvent, float,
	 *      float)
	 */
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		// tracking is cleared on every fling, so afterwards it is true only if this fling picked a
		// direction.
		try {

			// reset the tracking flag
			this.player.tracking = false;

			// flag indicating that subtitles are loaded
			boolean subtitlesLoaded = true;

			// if there is a subtitle loader, only go on once it
			// has flagged its load as complete
			if (this.player.subtitleLoader != null) {

				// Flings are ignored while a subtitle loader exists but has not flagged
				// completion. With no loader, they are allowed.
				subtitlesLoaded = this.player.subtitleLoader.loadComplete;
			}

			// only process the fling if there is more than
			// one item in the playlist
			if (this.player.playlist.size() > 1) {

				// A fling counts only if vertical travel is at most swipeMaxOffPath, horizontal
				// travel exceeds swipeMinDistance and horizontal speed exceeds swipeMinVelocity. Right
				// to left sets -1, left to right sets 1.
				if (subtitlesLoaded) {

					// check if approximately horizontal movement is ongoing
					if (Math.abs(e1.getY() - e2.getY()) > arcmPlayer.swipeMaxOffPath) {

						// in this case there is an up/down movement, so take no
						// action
						return false;
					}

					// check for the 'direction' of the finger movement
					if ((e1.getX() - e2.getX()) > arcmPlayer.swipeMinDistance
							&& Math.abs(velocityX) > arcmPlayer.swipeMinVelocity) {

						// set value to indicate that tracking is
						// in progress
						this.player.tracking = true;

						// Right to left swipe
						Toast.makeText(this.player, "Loading previous ...",
								Toast.LENGTH_SHORT).show();

						// play the previous item
						this.player.playDirection = -1;
					} else if ((e2.getX() - e1.getX()) > arcmPlayer.swipeMinDistance
							&& Math.abs(velocityX) > arcmPlayer.swipeMinVelocity) {

						// set value to indicate that tracking is
						// in progress
						this.player.tracking = true;

						// Left to right swipe
						Toast.makeText(this.player, "Loading next ...",
								Toast.LENGTH_SHORT).show();

						// play the next item
						this.player.playDirection = 1;
					}

					// confirm that playback track has been updated
					if (this.player.tracking) {

						// seeking is true only while clearSubtitles runs, and false
						// afterwards whatever it was before.
						this.player.seeking = true;

						this.player.clearSubtitles();

						// the next progress update loads the chosen entry
						this.player.mediaPending = true;

						this.player.seeking = false;
					}
				}
			}
		} catch (Exception e) {

			// ignore fling exceptions
		}

		// Always returns false, so the fling is never reported as consumed, even when a direction
		// was chosen.
		return false;
	}
}
