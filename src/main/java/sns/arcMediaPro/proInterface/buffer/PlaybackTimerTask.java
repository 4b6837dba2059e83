package sns.arcMediaPro.proInterface.buffer;

import android.util.Log;

import java.util.TimerTask;

import org.welrerio.android.cmplayer.v6.CMPlayer;

/**
 * Timer tick that posts a progress update to the player it was built with. cmPlayer is used only
 * when player is null.
 */
public final class PlaybackTimerTask extends TimerTask {

	private static final String TAG = "BackgroundTask";

	private arcmPlayer player = null;

	private CMPlayer cmPlayer = null;

	/**
	 * Constructor
	 * 
	 * @param player the player
	 * @param cmPlayer the renderer
	 */
	public PlaybackTimerTask(arcmPlayer player, CMPlayer cmPlayer) {

		this.player = player;

		this.cmPlayer = cmPlayer;
	}

	/**
	 * <p>
	 * Sends a log message to LOGCAT if debugging is currently enabled. If
	 * debugging is not enabled, this method does nothing.
	 * </p>
	 * 
	 * @param type
	 *            message type: 'e' or 'i' (Error, Information)
	 * @param message
	 *            the message to send
	 */
	private static void log(String type, String message) {

		try {

			// only send the log message if debugging is currently enabled
			if (AppConfig.debugLogging) {

				if (type.equals("e")) {

					Log.e(TAG, message);
				} else if (type.equals("i")) {

					Log.i(TAG, message);
				}
			}
		} catch (Exception er) {

			// log the message
			Log.e(TAG, er.toString());
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public final void run() {

		// Exceptions are logged, not thrown, because an exception escaping TimerTask.run ends the
		// Timer's thread and cancels all later tasks.
		try {

			// start a new update of the playback information
			if (this.player != null) {

				// player progress update
				arcmPlayer.postUpdate(this.player);
			} else {

				// player progress update
				CMPlayer.postUiUpdate(this.cmPlayer);
			}
		} catch (Exception e) {

			// log the message
			log("e", e.toString());
		}
	}
}
