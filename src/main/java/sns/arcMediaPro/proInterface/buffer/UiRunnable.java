/*
 * Monitors playback for either an arcmPlayer or a CMPlayer, using arcPlayer whenever it is
 * non-null. Each run takes a snapshot of position, duration and seek state. It then updates the
 * time label and seek bar, pauses at the end of media and moves to the next item on a playlist or
 * once maxTime is passed. frameWarnings, bufferWait and resumePosition carry low-frame-rate
 * tracking from one run to the next. That tracking pauses http streams to rebuffer and hands .tmp
 * files on, so the same instance has to be run repeatedly for the counts to build up. It updates
 * views and shows toasts, so it has to run on the main thread.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.View;
import android.widget.Toast;

import org.welrerio.android.cmplayer.v6.CMPlayer;

public final class UiRunnable implements Runnable {

	private static final String TAG = "FPSThread";

	private arcmPlayer arcPlayer = null;
	private CMPlayer   cmPlayer = null;
	/**
	 * Counts low-frame-rate runs past the buffer point. At -1 it is latched off, because
	 * increments need it to be at least 0, until a resume sets it back to 0.
	 */
	private int frameWarnings = 0;
	/**
	 * Counts down runs while a stream is paused to rebuffer. -1 means idle; a pause sets it to 7,
	 * and playback resumes on the seventh run afterwards, when it reaches 0.
	 */
	private int bufferWait = -1;
	/**
	 * Position to seek back to on resume: one second before the pause point, never below 0.
	 */
	private long resumePosition = 0;

	public UiRunnable(final arcmPlayer reference, final CMPlayer cmReference) {

		arcPlayer = reference;
		cmPlayer = cmReference;

	}

	private static void log(final String level, final String message) {

		try {

			if (AppConfig.debugLogging) {

				if (level.equals("e"))
					android.util.Log.e(TAG, message);
				else if (level.equals("i"))
					android.util.Log.i(TAG, message);

			}

		} catch (final Exception error) {

			android.util.Log.e(TAG, error.toString());

		}

	}

	@Override
	public final void run() {

		try {

			long currentPos = 0L;
			long duration = 0L;
			boolean seeking = false;
			boolean mediaPending = false;
			int seekLayoutVisible = 0;
			String playTime = "";

			// Takes the state once so that every check in this run sees the same values.
			if (arcPlayer != null) {
				currentPos = arcmPlayer.getCurrentTime(arcPlayer);
				duration = arcmPlayer.getDuration(arcPlayer);
				seeking = arcPlayer.seeking;
				mediaPending = arcPlayer.mediaPending;
				seekLayoutVisible = arcPlayer.seekLayout.getVisibility();
				playTime = arcmPlayer.getTimeView(arcPlayer).getText().toString();
			} else {
				currentPos = CMPlayer.getCurrentTime(cmPlayer);
				duration = CMPlayer.getDuration(cmPlayer);
				seeking = cmPlayer.seeking;
				mediaPending = cmPlayer.mediaPending;
				seekLayoutVisible = cmPlayer.seekLayout.getVisibility();
				playTime = CMPlayer.getTimeView(cmPlayer).getText().toString();
			}

			int exitLive = 0;
			boolean refreshOnly = false;

			if (seeking == false) {

				// The label reads "elapsed / total". The elapsed part and the formatted position
				// have their colons removed and are compared as numbers; a label of 1:05 against a
				// position formatting as 1:09 compares 105 with 109, a difference of 4.
				if (playTime.indexOf(" / ") >= 0) {

					final String frameVal = playTime.substring(0, playTime.indexOf(" / ")).replace(":", "");

					final long vidPos = Long.parseLong(frameVal);
					final long curPos = Long.parseLong(MediaUtils.formatDuration(currentPos).replace(":", ""));

					log("i", "comparing [" + frameVal + "] with [" + curPos + "] frame warning = " + frameWarnings + ", buffer wait = " + bufferWait);

					// A difference over 3, more than 2 seconds before the end and with the seek
					// layout visible, makes this a refresh-only run. In that run the label, status
					// and frame checks are all skipped.
					if (Math.abs(vidPos - curPos) > 3 && currentPos < (duration - 2000) && seekLayoutVisible == View.VISIBLE) {

						refreshOnly = true;

					}

				}

				long maxTime = 0L;

				if (arcPlayer != null)
					maxTime = arcPlayer.maxTime;
				else
					maxTime = cmPlayer.maxTime;

				// A maxTime of 0 means no limit, so twice the duration is used instead, which only
				// a position far past the end exceeds.
				if (maxTime == 0) {
					maxTime = duration * 2;
				}

				// Past the end, past maxTime or with new media pending, the pending flag is
				// cleared. A playing player is paused and its seek bar pinned to the position,
				// clamped to the duration.
				if (currentPos > duration || currentPos > maxTime || mediaPending) {

					if (currentPos > duration) {
						currentPos = duration;
					}

					if (arcPlayer != null) {
						arcPlayer.mediaPending = false;
						if (arcPlayer.playState == 1) {
							arcPlayer.togglePlayPause(false);
							arcPlayer.seekBar.setMax((int)(duration / 1000L));
							arcPlayer.seekBar.setProgress((int)(currentPos / 1000L));
						}
						// With more than one playlist item, or past maxTime, the label is zeroed
						// and exitLive skips the rest of this run while the next item is
						// requested. Only the maxTime case passes the position on; a single item
						// at its end just stays paused.
						if (arcPlayer.getPlaylistSize() > 1 || currentPos > maxTime) {
							arcmPlayer.getTimeView(arcPlayer).setText(MediaUtils.formatDuration(0L) + " / " + MediaUtils.formatDuration(0L));
							exitLive = 1;
							if (currentPos > maxTime) {
								arcPlayer.playNext(currentPos);
							} else {
								arcPlayer.playNext(0L);
							}
						}
					} else {
						cmPlayer.mediaPending = false;
						if (cmPlayer.playMode == 1) {
							cmPlayer.playPause(false);
							cmPlayer.seekBar.setMax((int)(duration / 1000L));
							cmPlayer.seekBar.setProgress((int)(currentPos / 1000L));
						}
						if (cmPlayer.getPlaylistSize() > 1 || currentPos > maxTime) {
							CMPlayer.getTimeView(cmPlayer).setText(MediaUtils.formatDuration(0L) + " / " + MediaUtils.formatDuration(0L));
							exitLive = 1;
							if (currentPos > maxTime) {
								cmPlayer.onMaxTimeReached(currentPos);
							} else {
								cmPlayer.onMaxTimeReached(0L);
							}
						}
					}

				}

				if (refreshOnly || exitLive == 1) {

					log("i", "<ignoring update>");

				} else {

					if (arcPlayer != null) {
						arcmPlayer.getTimeView(arcPlayer).setText(MediaUtils.formatDuration(currentPos) + " / " + MediaUtils.formatDuration(duration));
					} else {
						CMPlayer.getTimeView(cmPlayer).setText(MediaUtils.formatDuration(currentPos) + " / " + MediaUtils.formatDuration(duration));
					}

				}

			}

			if (exitLive == 0) {

				if (arcPlayer != null) {

					// While updatesToSkip is positive, each run only counts it down, and only when
					// not seeking, so a seek holds the count where it is.
					if (arcPlayer.updatesToSkip > 0) {

						if (arcPlayer.seeking == false) {
							arcPlayer.updatesToSkip--;
						}

					} else if (refreshOnly == false) {

						int frameRate = 0;

						frameRate = arcPlayer.nativeGetFPS();
						arcPlayer.updateStatus(frameRate);

						log("i", "fps = " + frameRate + ", progress = " + currentPos);

						// reset video progress

						if (arcPlayer.seeking == false) {
							arcPlayer.seekBar.setMax((int)(duration / 1000L));
							arcPlayer.seekBar.setProgress((int)(currentPos / 1000L));
						}

						// overlay hide on pre-buffer

						if (currentPos > (arcPlayer.bufferSize + arcPlayer.startPosition) && arcPlayer.preBuffer == true) {

							arcPlayer.preBuffer = false;
							arcPlayer.bufferLayout.setVisibility(View.GONE);
							Thread.sleep(100);

							log("e", "pre-buffer complete resetting to pos " + arcPlayer.startPosition);

							arcPlayer.seekTo(arcPlayer.startPosition);
							Thread.sleep(500);

							if (arcPlayer.audioTrack != null) {
								arcPlayer.audioTrack.setStereoVolume(1.0f, 1.0f);
							}

							AppConfig.keepAspect = !AppConfig.keepAspect;
							arcPlayer.setZoomLevel(false);
							arcPlayer.showHideControls(false);

						}

						// A frame rate of 300 or less while playing counts as a warning, from one
						// second before the pre-buffer point onward and only while frameWarnings
						// is not latched.
						if (frameRate <= 300 && arcPlayer.playState == 1) {
							if (currentPos > (arcPlayer.bufferSize - 1000 + arcPlayer.startPosition) && frameWarnings >= 0) {
								frameWarnings++;
							}
						}
						// Decremented every run and floored at -1, so it stays at -1 while idle.
						bufferWait--;
						if (bufferWait < -1) {
							bufferWait = -1;
						}
						// At 0, seven runs after a pause, buffering ends, playback seeks to
						// resumePosition and the warnings are cleared.
						if (bufferWait == 0) {
							log("i", "resuming stream playback ... (at pos " + resumePosition + ")");
							arcPlayer.toggleBuffering(false);
							arcPlayer.seekTo(resumePosition);
							frameWarnings = 0;
						} else if (frameWarnings > 0 && arcPlayer.fullscreenOverride == false && arcmPlayer.currentPath.indexOf("http://") >= 0) {
							if ((duration - currentPos) > 2000 && bufferWait <= 0 && arcPlayer.isMediaBuffering() == false) {
								log("i", "pausing stream playback ...");
								arcPlayer.toggleBuffering(true);
								resumePosition = currentPos - 1000;
								if (resumePosition < 0)
									resumePosition = 0;
								bufferWait = 7;
							}
						}
						// For .tmp files more than a second past the pre-buffer point, two
						// warnings move to the next item if the path contains /downloads/, and
						// three otherwise. frameWarnings is then latched at -1 so this happens
						// only once.
						if (frameWarnings > 1 && currentPos > (arcPlayer.bufferSize + 1000 + arcPlayer.startPosition) && arcPlayer.fullscreenOverride == false && arcmPlayer.currentPath.endsWith(".tmp")) {
							if (arcmPlayer.currentPath.toLowerCase().indexOf("/downloads/") >= 0 || frameWarnings > 2) {
								frameWarnings = -1;
								arcPlayer.toggleBuffering(true);
								arcPlayer.playNext(currentPos);
							}
						}
						// More than 10 warnings shows the low-frame-rate toast once and latches
						// frameWarnings at -1.
						if (frameWarnings > 10 && currentPos > (arcPlayer.bufferSize + 1000 + arcPlayer.startPosition) && arcPlayer.fullscreenOverride == false) {
							frameWarnings = -1;
							Toast.makeText(arcPlayer, String.format("Warning: frame rate is low, arcMedia is CPU dependent\nPlease convert this media file to a lower resolution"), Toast.LENGTH_LONG).show();
						}
		
					}

				} else {

					// Mirrors the arcmPlayer branch above, using updateOsd, bufferingLayout,
					// playMode and onMaxTimeReached in place of updateStatus, bufferLayout,
					// playState and playNext.
					if (cmPlayer.updatesToSkip > 0) {

						if (cmPlayer.seeking == false) {
							cmPlayer.updatesToSkip--;
						}

					} else if (refreshOnly == false) {

						int frameRate = 0;

						frameRate = cmPlayer.nativeGetFPS();
						cmPlayer.updateOsd(frameRate);

						log("i", "fps = " + frameRate);

						// reset video progress

						if (cmPlayer.seeking == false) {
							cmPlayer.seekBar.setMax((int)(duration / 1000L));
							cmPlayer.seekBar.setProgress((int)(currentPos / 1000L));
						}

						// overlay hide on pre-buffer

						if (currentPos > (cmPlayer.bufferSize + cmPlayer.startPosition) && cmPlayer.preBuffer == true) {

							cmPlayer.preBuffer = false;
							cmPlayer.bufferingLayout.setVisibility(View.GONE);
							Thread.sleep(100);

							log("e", "pre-buffer complete resetting to pos " + cmPlayer.startPosition);

							cmPlayer.seekTo(cmPlayer.startPosition);
							Thread.sleep(500);

							if (cmPlayer.audioTrack != null) {
								cmPlayer.audioTrack.setStereoVolume(1.0f, 1.0f);
							}

							AppConfig.keepAspect = !AppConfig.keepAspect;
							cmPlayer.setZoomLevel(false);
							cmPlayer.showHideControls(false);

						}

						if (frameRate <= 300 && cmPlayer.playMode == 1) {
							if (currentPos > (cmPlayer.bufferSize - 1000 + cmPlayer.startPosition) && frameWarnings >= 0) {
								frameWarnings++;
							}
						}
						bufferWait--;
						if (bufferWait < -1) {
							bufferWait = -1;
						}
						if (bufferWait == 0) {
							log("i", "resuming stream playback ... (at pos " + resumePosition + ")");
							cmPlayer.toggleBuffering(false);
							cmPlayer.seekTo(resumePosition);
							frameWarnings = 0;
						} else if (frameWarnings > 0 && cmPlayer.fullscreenOverride == false && CMPlayer.currentPath.indexOf("http://") >= 0) {
							if ((duration - currentPos) > 2000 && bufferWait <= 0 && cmPlayer.isMediaBuffering() == false) {
								log("i", "pausing stream playback ...");
								cmPlayer.toggleBuffering(true);
								resumePosition = currentPos - 1000;
								if (resumePosition < 0)
									resumePosition = 0;
								bufferWait = 7;
							}
						}
						if (frameWarnings > 1 && currentPos > (cmPlayer.bufferSize + 1000 + cmPlayer.startPosition) && cmPlayer.fullscreenOverride == false && CMPlayer.currentPath.endsWith(".tmp")) {
							if (CMPlayer.currentPath.toLowerCase().indexOf("/downloads/") >= 0 || frameWarnings > 2) {
								frameWarnings = -1;
								cmPlayer.toggleBuffering(true);
								cmPlayer.onMaxTimeReached(currentPos);
							}
						}
						if (frameWarnings > 10 && currentPos > (cmPlayer.bufferSize + 1000 + cmPlayer.startPosition) && cmPlayer.fullscreenOverride == false) {
							frameWarnings = -1;
							Toast.makeText(cmPlayer, String.format("Warning: frame rate is low, arcMedia is CPU dependent\nPlease convert this media file to b lower resolution"), Toast.LENGTH_LONG).show();
						}
		
					}

				}

			}

		} catch (final Exception error) {

			// Any exception, such as a time label that doesn't parse as digits, ends this run
			// early and is logged only when debugLogging is on.
			log("e", error.toString());

		}

	}

}
