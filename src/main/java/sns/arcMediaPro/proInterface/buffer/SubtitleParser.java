/*
 * Reads a subtitle file one character at a time on a background thread and streams cue times and
 * text back to a Handler. configure must be called before start, because run depends on the
 * handler, path and encoding it sets. Each complete line is treated as an SRT timing line, SRT
 * text, a <sync start=> tag or a class=subttl> text line. Timings are sent as millisecond strings
 * under cueStart or cueEnd, and text under subtitleText. A final load_complete message follows
 * unless stopRequested was set.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SubtitleParser extends Thread {

	/**
	 * Checked before every character read; setting it ends the loop and suppresses the
	 * load_complete message.
	 */
	public boolean stopRequested = false;

	private static final String TAG = "SubtitlesLoadThread";

	private Handler handler = null;
	private String  subtitlePath = null;
	private String  encoding = "UTF-8";

	/**
	 * Writes to logcat only when AppConfig.debugLogging is set; levels other than "e" and "i" are
	 * dropped.
	 */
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

	/**
	 * Sends each value as its own Message with the keys subfield (cueStart, cueEnd or
	 * subtitleText) and subvalue, in the order the file yields them.
	 */
	private void sendUpdate(final String field, final String value) {

		try {
			final Bundle data = new Bundle();
			data.putString("subfield", field);
			data.putString("subvalue", value);
			final Message message = new Message();
			message.setData(data);
			handler.sendMessage(message);
		} catch (final Exception error) {
			android.util.Log.e(TAG, "updateArray error: " + error.toString());
		}

	}

	public final void configure(final Handler handler,
			final String subtitlePath, final String charEncoding) {

		this.handler = handler;
		this.subtitlePath = subtitlePath;
		this.encoding = charEncoding;

	}

	public final void run() {

		try {
			final File chkFile = new File(subtitlePath);
			// A missing file ends the thread with only a log line, so the handler never gets
			// load_complete.
			if (chkFile.exists()) {
				FileInputStream inputStream = null;
				InputStreamReader strReader = null;
				String subtitle = "";
				try {
					inputStream = new FileInputStream(chkFile);
					try {
						strReader = new InputStreamReader(inputStream, encoding);
					} catch (final Exception inError) {
						final Bundle bundle = new Bundle();
						bundle.putBoolean("encode_error", true);
						final Message message = new Message();
						message.setData(bundle);
						handler.sendMessage(message);
					}
					// These lists only record which cues have been seen, so a sync tag can decide
					// whether it opens or closes a cue.
					final ArrayList<Long> cueStart = new ArrayList<Long>();
					final ArrayList<Long> cueEnd = new ArrayList<Long>();

					Long cueStartMillis = Long.parseLong("0");
					Long cueEndMillis = Long.parseLong("0");
					StringBuilder lineBuffer = new StringBuilder("");
					int rv = 0;

					String subText = "";

					while (((rv = strReader.read()) >= 0) && (stopRequested == false)) {
						final char ch = (char) rv;
						lineBuffer.append(ch);
						// Character 10 is LF, which completes a line; CR and LF are stripped
						// before the line is classified. A final line with no trailing LF is never
						// classified.
						if (ch == 10) {
							subtitle = lineBuffer.toString().replace("\n", "").replace("\r", "");
							// In files whose path contains ".srt", a blank line ends a cue block
							// and flushes the text gathered for it.
							if (subtitle.length() == 0 && subText.length() > 0
									&& subtitlePath.indexOf(".srt") >= 0) {
								sendUpdate("subtitleText", subText);
								log("i", subText);
								subText = "";
							} else if (subtitle.indexOf(" --> ") >= 0 & subtitle.indexOf(":") >= 0) {
								cueStartMillis = 0L;
								cueStartMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(":"))) * 60 * 60 * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(":")+1);
								cueStartMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(":"))) * 60 * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(":")+1);
								cueStartMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(","))) * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(",")+1);
								cueStartMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(" --> ")));
								subtitle = subtitle.substring(subtitle.indexOf(" --> ")+5);

								sendUpdate("cueStart", cueStartMillis.toString());
								cueStart.add(cueStartMillis);
								
								cueEndMillis = 0L;
								cueEndMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(":"))) * 60 * 60 * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(":")+1);
								cueEndMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(":"))) * 60 * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(":")+1);
								cueEndMillis += Long.parseLong(subtitle.substring(0, subtitle.indexOf(","))) * 1000;
								subtitle = subtitle.substring(subtitle.indexOf(",")+1);
								// The end's milliseconds are the entire remainder, so anything
								// left after them makes parseLong throw.
								cueEndMillis += Long.parseLong(subtitle);

								sendUpdate("cueEnd", cueEndMillis.toString());
								cueEnd.add(cueEndMillis);
							} else if (MediaUtils.isNumeric(subtitle) == false
									&& subtitlePath.indexOf(".srt") >= 0) {
								if (subText.length() > 0) {
									subText += "<br />";
								}
								subText += subtitle;
							} else if (subtitle.toLowerCase().indexOf("<sync start=") >= 0) {
								// Takes N from <sync start=N> as milliseconds, reading from after
								// the 12-character prefix up to the next ">".
								String syncValue = subtitle.substring(subtitle.toLowerCase().indexOf("<sync start=")+12);
								syncValue = syncValue.substring(0, syncValue.indexOf(">"));
								// When a start is open (there are more starts than ends), the
								// value closes it as cueEnd; otherwise it opens a new cueStart.
								// Tags 1000, 3000, 5000 therefore give start 1000, end 3000, start
								// 5000.
								if (cueStart.size() != 0 && cueStart.size() != cueEnd.size()) {
									sendUpdate("cueEnd", syncValue);
									cueEnd.add(Long.parseLong(syncValue));
								} else {
									sendUpdate("cueStart", syncValue);
									cueStart.add(Long.parseLong(syncValue));
								}
							} else if (subtitle.toLowerCase().indexOf("class=subttl>") >= 0) {
								// Text after the 13-character class=subttl> marker is sent
								// unchanged, markup included; a line that is only &nbsp; is not
								// sent.
								subText = subtitle.substring(subtitle.toLowerCase().indexOf("class=subttl>")+13);
								if (subText.toLowerCase().equals("&nbsp;") == false) {
									sendUpdate("subtitleText", subText);
									log("i", subText);
								}
							}
							lineBuffer = new StringBuilder();
						}
					}
					// Flushes the last .srt block when the file doesn't end with a blank line.
					if (subText.length() > 0 && subtitlePath.indexOf(".srt") >= 0) {
						sendUpdate("subtitleText", subText);
					}
				} catch (final Exception error) {
					log("e", "read error [" + subtitle + "] " + error.toString());
				} finally {
					if (strReader != null) {
						try {
							strReader.close();
						} catch (final Exception ignore) {
						}
					}
					// inputStream is null if the file could not be opened; the exception from
					// closing it is swallowed here.
					try {
						inputStream.close();
					} catch (final Exception ignore) {
					}
				}
				if (stopRequested) {
					log("i", "subtitles load terminated");
				} else {
					log("i", "subtitles loaded successfully");
					final Bundle bundle = new Bundle();
					bundle.putBoolean("load_complete", true);
					final Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
				}
			} else {
				log("i", "subtitles file not found [" + subtitlePath + "]");
			}

		} catch (final Exception error) {
			log("e", error.toString());
		}

	}

}
