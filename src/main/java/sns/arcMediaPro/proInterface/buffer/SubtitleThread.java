/*
 * Shows subtitles for a running player on its own thread. setup must come before start(). run
 * looks for a subtitle file beside the media path and starts a SubtitleParser whose messages go to
 * SubtitleMessageHandler, then waits for loadComplete. It then polls the playback position every
 * 20 ms from whichever player was given and posts "subtitle" messages to the caller's handler as
 * cues begin and end. Callers stop the thread through stopRequested and may call resetIndex after
 * a seek.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.welrerio.android.cmplayer.v6.CMPlayer;

public final class SubtitleThread extends Thread
{
	private final static String LOG_TAG = "SubtitlesThread";

	/**
	 * Possible (supported) extensions for the subtitles' file.
	 */
	private static String[] SUBTITLE_EXTENSIONS = {".srt", ".smi"};

	private SubtitleParser loader = null;
	
	public boolean stopRequested = false;
	
	private arcmPlayer arcPlayer = null;
	private CMPlayer cmPlayer = null;
	
	private Handler handler = null;
	private String subtitlePath = null;
	private long startPosition = 0;
	/**
	 * Subtracted from the position before every cue comparison, so with a delay of 500 a cue
	 * starting at 10000 appears when the player reaches 10500.
	 */
	private long delay = 0;
	private String encoding = "UTF-8";

	/**
	 * Cue start times, cue end times and texts.
	 */
	ArrayList cueStarts = null;
	/**
	 * These lists run parallel to cueStarts, so entry i of each describes one cue. Because the
	 * indexes only ever step forward by one, cues must be stored in time order.
	 */
	ArrayList cueEnds = null;
	ArrayList texts = null;

	/**
	 * Current cueStart index.
	 */
	private int startIndex = 0;
	
	/**
	 * Next cue whose end has not been reached; it moves separately from startIndex so a clear is
	 * posted after each cue's text.
	 */
	private int endIndex = 0;
	
	/**
	 * Set outside this thread by the loader's message handler; volatile lets run's wait loop see
	 * the change.
	 */
	public volatile boolean loadComplete = false;
	
	private static void log(String logLevel, String logMsg)
	{
		try
		{
			if (AppConfig.debugLogging)
			{
				if (logLevel.equals("e")) { Log.e(LOG_TAG, logMsg); }
				else if (logLevel.equals("i")) { Log.i(LOG_TAG, logMsg); }
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.toString());
		}
	}
	
	/**
	 * Resets cue position.
	 * 
	 * @param position Current position in the media stream.
	 */
	public void resetIndex(long position)
	{
		try
		{
			if (cueEnds == null) { return; }
			
			for (int i = 0; i < cueEnds.size(); i++)
			{
				/* loop through end times to find first valid cueEnd */
				long cueEndTime = (Long) cueEnds.get(i);
				
				// Picks the first cue not yet ended at the delayed position. For example, position
				// 12000, delay 0 and ends [5000, 11000, 15000] give index 2, so cue 2 shows again
				// if it has already started. If every cue has ended, the indexes are left
				// unchanged.
				if ((position - delay) < cueEndTime)
				{
					startIndex = i;
					endIndex = i;
					log("i", "reset subtitle index to " + i + " [pos = " + position + ", cueEnd = " + cueEndTime + ", delay = " + delay + "]");
					return;
				}
			}
		}
		catch (Exception e)
		{
			log("e", "reset error: " + e.toString());
		}
		
	}

	/**
	 * Message handler for the loader thread.
	 */
	private Handler loaderHandler = new SubtitleMessageHandler(this);

	public void setup(arcmPlayer arcPlayer, CMPlayer cmPlayer, Handler handler, String subtitlePath, long startPosition, long delay, String encoding)
	{
		this.arcPlayer = arcPlayer;
		this.cmPlayer = cmPlayer;
		this.handler = handler;
		this.subtitlePath = subtitlePath;
		this.startPosition = startPosition;
		this.delay = delay;
		this.encoding = encoding;
	}
	
	@Override
	public void run()
	{
		try
		{
			/* cycle through supported subtitle types */
			File subtitleFile = null;
			// Replaces everything from the last dot with each extension in turn, so "/m/film.avi"
			// tries "/m/film.srt" and then "/m/film.smi". subtitlePath keeps the last name tried,
			// and that name is logged and parsed. A path with no dot leaves subtitleFile null,
			// which leads to open_error.
			if (subtitlePath.indexOf(".") >= 0)
			{
				for (int s = 0; s < SUBTITLE_EXTENSIONS.length; s++)
				{
					subtitlePath = new StringBuilder(subtitlePath.substring(0, subtitlePath.lastIndexOf("."))).append(SUBTITLE_EXTENSIONS[s]).toString();
					subtitleFile = new File(subtitlePath);
					if (subtitleFile.exists()) { break; }
				}
			}
			log("i", "subtitles file: " + subtitlePath);
			
			if (subtitleFile != null && subtitleFile.exists())
			{
				/* load subtitles */
				this.cueStarts = new ArrayList();
				this.cueEnds = new ArrayList();
				this.texts = new ArrayList();
				this.loader = new SubtitleParser();
				loader.configure(loaderHandler, subtitlePath, encoding);
				loader.start();
				// the message handler sets loadComplete once it has stored the whole file
				while (!loadComplete && !stopRequested) { Thread.sleep(20); }
				
				if (texts.size() > 0)
				{
					long ms = 0;
					/* reset subtitle position to current location */
					if (startPosition > 0)
					{
						resetIndex(startPosition);
					}
					/* check subtitle positions & trigger updates */
					while (!stopRequested)
					{
						boolean preBuffer = false;
						int bufEnd = 0;
						if (arcPlayer != null)
						{
							ms = arcmPlayer.getCurrentTime(arcPlayer);
							preBuffer = arcPlayer.preBuffer;
							bufEnd = arcPlayer.bufferSize;
						}
						else
						{
							ms = CMPlayer.getCurrentTime(cmPlayer);
							preBuffer = cmPlayer.preBuffer;
							bufEnd = cmPlayer.bufferSize;
						}
						
						// While the player is pre-buffering, cues are checked only once the
						// position has reached bufferSize.
						if ((!preBuffer) || (ms >= bufEnd))
						{
							// Each pass clears at most one ended cue. An empty "subtitle" string
							// tells the handler to clear the text.
							if (endIndex < cueEnds.size())
							{
								/* check if text needs to be cleared */
								if ((ms - delay) >= (Long) cueEnds.get(endIndex))
								{
									log("i", "cue_end: " + cueEnds.get(endIndex) + " [pos = " + ms + ", delay = " + delay + "]");
									Message m = new Message();
									Bundle b = new Bundle();
									b.putString("subtitle", "");
									m.setData(b);
									handler.sendMessage(m);
									endIndex++;
								}
							}

							// The start check comes after the end check, so when one cue ends
							// where the next begins, the clear is posted before the new text.
							if (startIndex < cueStarts.size())
							{
								/* check if subtitle is to be displayed */
								if ((ms - delay) >= (Long) cueStarts.get(startIndex))
								{
									log("i", "cue_start: " + cueStarts.get(startIndex) + " [pos = " + ms + ", delay = " + delay + "]");
									String text = (String) texts.get(startIndex);
									Message m = new Message();
									Bundle b = new Bundle();
									b.putString("subtitle", text);
									m.setData(b);
									handler.sendMessage(m);
									startIndex++;
								}
								
							}
						
						}
						
						Thread.sleep(20);
						
					}
					loader.stopRequested = stopRequested;
				}
				else { log("e", "no data loaded from subtitles file"); }
			}
			else
			{
				/* no subtitles file */
				Message m = new Message();
				Bundle b = new Bundle();
				b.putBoolean("open_error", true);
				m.setData(b);
				handler.sendMessage(m);
				
			}

		}
		catch (Exception e)
		{
			log("e", e.toString());
		}
	}
	
}
