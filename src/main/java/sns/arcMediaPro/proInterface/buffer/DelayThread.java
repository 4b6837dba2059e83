package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.util.Log;

/**
 * Simple delay thread which notifies a handler once the delay has elapsed,
 * unless it has been cancelled.
 */
public final class DelayThread extends Thread {

	private static final String TAG = "delay_thread";

	public volatile boolean cancelled = false;

	/**
	 * True from construction, not from start(). It turns false in finally whether the delay ran
	 * out, was cancelled or was interrupted.
	 */
	public boolean running = true;

	public Handler handler = null;

	/**
	 * Defaults to 2000 ms. Set it before start(), because run() logs and counts down from it at
	 * once.
	 */
	private int remainingMs = 2 * 1000;

	/**
	 * Retrieves the time (in milliseconds) remaining for the current delay.
	 * 
	 * @return number of milliseconds left, decremented in 100 ms steps
	 */
	@SuppressWarnings("unused")
	private int getRemainingMs() {

		return this.remainingMs;
	}

	/**
	 * Sets the time (in milliseconds) remaining for the current delay.
	 * 
	 * @param remainingMs number of milliseconds left, decremented in 100 ms
	 * steps
	 */
	public final void setRemainingMs(int remainingMs) {

		// Changing it while run() is looping also changes how long the loop keeps going.
		this.remainingMs = remainingMs;
	}

	/**
	 * <p>
	 * Sends a log message.
	 * </p>
	 * 
	 * @param type
	 *            message type: 'e' or 'i' (Error, Information)
	 * @param message
	 *            the message to log
	 */
	private static void log(String type, String message) {

		try {

			// only send the log message if debugging is enabled
			if (AppConfig.debugLogging) {

				if (type.equals("e")) {

					Log.e(TAG, message);
				} else if (type.equals("i")) {

					Log.i(TAG, message);
				}
			}
		} catch (Exception er) {
			
			// log the message as an error
			Log.e(TAG, er.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public final void run() {

		// The countdown runs in 100 ms steps, so a cancel takes effect within about 100 ms. A
		// value of 250 waits 300 ms: three steps until the count drops below zero.
		try {

			// log a message
			log("i", "delaying for " + (this.remainingMs / 1000.0)
					+ " seconds ...");

			// delay for the selected number of milliseconds
			while ((remainingMs > 0) && (!cancelled)) {

				// subtract 100ms from the remaining time left
				remainingMs -= 100;

				// sleep for 100 ms
				Thread.sleep(100);
			}

			// log a message
			log("i", "delay complete");

			// notify the handler that the delay is over
			if ((handler != null) && (!cancelled)) {

				// The handler gets message 0 only if the delay ran out uncancelled. A cancel at
				// any point suppresses it.
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {

			// ignore the exception
		} finally {

			// set the running state
			running = false;
		}
	}
}
