package sns.arcMediaPro.proInterface.buffer;

import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays the audio data of a file into an {@link AudioTrack}, or restores the
 * volume of an {@link AudioTrack} after a delay.
 */
public final class AudioPlaybackThread extends Thread {

	private static final String TAG = "AudioThread";

	private AudioTrack track = null;

	private File file = null;

	/**
	 * Set from another thread to shorten the volume-restore wait. It has no effect on file
	 * playback.
	 */
	public boolean stopRequested = false;

	/**
	 * Zero until setAudioTrack sets it to 600.
	 */
	private int delayMs = 0;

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

		// Logging failures are caught, so a log call never ends the thread. Types other than "e"
		// and "i" are dropped.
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
	 * <p>
	 * Sets the audio track for the thread and sets the delay to 600ms.
	 * Used to restore volume levels.
	 * </p>
	 * 
	 * @param track reference to the {@link AudioTrack} currently used for
	 * audio playback
	 */
	public final void setAudioTrack(AudioTrack track) {

		// assign to appropriate variable
		this.track = track;

		// set delay to 600 milliseconds
		this.delayMs = 600;

		// clear the file, so that run() only restores the volume
		this.file = null;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public final void run() {

		// With no file set, the thread only waits and then restores the volume if a track is
		// present.
		try {

			// no audio file, so just wait and restore the volume
			if (this.file == null) {

				// wait for the delay period, checking every 100ms if a stop has been requested
				for (int i = 0; i < (delayMs / 100); i++) {

					// sleep for 100ms at a time
					Thread.sleep(100);
					
					// With delayMs 600, the volume is restored after 600 ms, or after 100 ms if a
					// stop is already requested.
					if (stopRequested) {
						
						// stop waiting and restore the volume right away
						break;
					}
				}

				// if the audio track is available
				if (track != null) {

					// log a message
					log("i", "restoring volume for audio track [samplerate = "
							+ track.getSampleRate() + "]");

					// restore both speakers to full volume
					track.setStereoVolume(1f, 1f);
				}
				
				// nothing to play
				return;
			}

			// check if the audio file exists
			if (!this.file.exists()) {

				// exit directly, because the sound file does not exist
				log("e", "audio file not found: " + this.file.getName());
				// A missing file ends the thread without touching the track.
				return;
			}
		} catch (Exception e) {

			// log a message
			log("e", e.toString());
			return;
		}

		// sound properties
		int bytesRead = 0;
		// Data is read in 12 KB chunks. The loop ends once the byte counts returned by the track
		// add up to the file length, or at the end of the file or an error of the track.
		byte audioData[] = new byte[12 * 1024];

		// used to read data from file
		FileInputStream is = null;

		// play the whole file
		try {

			// create the file stream
			is = new FileInputStream(file);

			// get the size of the sound file
			long fileSize = file.length();

			// bytes written so far, initialized to zero
			long byteEmitted = 0;

			// play back while there is remaining data
			while (byteEmitted < fileSize) {

				// read the byte data into a buffer
				bytesRead = is.read(audioData, 0, audioData.length);

				// write buffered sound data to track; the end of the file or an error code of the
				// track ends the playback
				int written = bytesRead < 0 ? bytesRead : track.write(audioData, 0, bytesRead);
				if (written < 0) {
					break;
				}
				byteEmitted += written;
			}

			// close the stream
			is.close();
		} catch (Exception e) {

			// log a message
			log("e", e.toString());
		} finally {

			// The stream is closed even when reading or writing fails. A second close after the
			// normal path has no effect on a FileInputStream.
			if (is != null) {

				try {

					// make sure that the stream is closed
					is.close();
				} catch (Exception e) {

					// log a message
					log("e", e.toString());
				}
			}
		}
	}

};
