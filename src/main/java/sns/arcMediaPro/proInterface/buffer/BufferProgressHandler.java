/*
 * Runs on the thread that owns this Handler and turns buffering-thread messages into player
 * actions, keyed on the "percent" string in the message Bundle. The value "-2" starts streaming
 * the URL held in "filename". The value "-1" marks an end state: terminated, completed, read
 * error, cancelled, or a partly buffered file that is ready to play. Any other value is progress
 * text written after the "..." in the shared bufferingText view. Most end states either call
 * saveState and then restartPlayer, or call loadPath directly, and every one of them is skipped
 * once player.closing is set.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/************************************************************************************
 * This class implements a handler for updating the file buffering progress information :
 ************************************************************************************/
final class BufferProgressHandler extends Handler {

	/**
	 * Activity whose closing, currentFile, prefs, highDefReload, restartPosition and playbackRate
	 * fields are read and written by handleMessage.
	 */
	private arcmPlayer player = null;

	/** 
	 * Class constructor 
	 * @param app reference to calling activity
	 */
	BufferProgressHandler(arcmPlayer app) {
		
		player = app;
	}

	/**
	 * Update the buffering progress information  
	 */
    @Override 
    public final void handleMessage(Message threadMsg) {
    	    	
		try {
			
			// get the buffering progress embedded in the handler message
	    	String percentLoaded = threadMsg.getData().getString("percent");
	    	
	    	// A missing "percent" key makes equals throw on null, so the whole message is dropped
	    	// and only the catch block logs it.
	    	if (percentLoaded.equals("-2")) {
				
	    		// get the youtube URL
	    		String ytURL = threadMsg.getData().getString("filename");
		    	arcmPlayer.logMessage("e", "streaming youtube file: " + ytURL);

	    		// initiate streaming
		    	arcmPlayer.loadPath(player, ytURL);
	    	}
	    	else if (percentLoaded.equals("-1")) {
	    		
	    		// Within "-1" the flags are tested in a fixed priority: terminated, then
	    		// completed, then readerror, then cancelled. Only the first true flag acts. If
	    		// none is set, the message is treated as a partly buffered file that is ready to
	    		// load.
	    		boolean terminated = threadMsg.getData().getBoolean("terminated");
		    	
		    	if (terminated) {
		    		
		    		if (!player.closing) {
		    		
				    	arcmPlayer.logMessage("e", "saving buffered state and re-starting player");
				    	// The save always comes before restartPlayer(player, false), and it
				    	// records currentFile with the "[buffering]" marker.
				    	arcmPlayer.saveState(player, player.currentFile, "[buffering]");
				    	arcmPlayer.restartPlayer(player, false);  	
		    		}
		    	}
		    	else {
		    		
		    		boolean completed = threadMsg.getData().getBoolean("completed");
		    		
		    		if (completed) {
		    		
			    		if (!player.closing) {
			    			
			    			// Reset first, so that a true value left from an earlier message
			    			// cannot send this completion into the reload branch.
			    			player.highDefReload = false;
			    	    	String doneFileName = threadMsg.getData().getString("filename");
			    	    	
			    	    	if (player.prefs.getBoolean("system_player", true) && doneFileName.indexOf(".mp4") >= 0 && doneFileName.indexOf("//") == -1) {
				    	    				    	    	
			    	    		Bitmap bmThumbnail = MediaUtils.getVideoThumbnail(doneFileName);
			    	    		
			    	    		// Reload is chosen only when a thumbnail was produced and its
			    	    		// height exceeds arcMediaPro.hdHeightThreshold. A null thumbnail
			    	    		// leaves highDefReload false.
			    	    		if (bmThumbnail != null && bmThumbnail.getHeight() > arcMediaPro.hdHeightThreshold) {
				    	    		
			    	    			if (MediaUtils.hasSystemPlayer(player.getPackageManager())) {
			    	    				
			    	    				player.highDefReload = true;
			    	    			}
			    	    			else {
			    	    				
				    		    		arcmPlayer.logMessage("i", "device does not have an mp4 compatible system player");
			    	    			}
			    	    		}	
			    	    	}
			    			
			    	    	if (player.highDefReload) {
			    	    		
						    	arcmPlayer.logMessage("e", "re-starting player for high def content [download complete]");
						    	// Unlike the other restarts in this handler, it saves the finished
						    	// doneFileName rather than currentFile.
						    	arcmPlayer.saveState(player, doneFileName, "[buffering]");
						    	arcmPlayer.restartPlayer(player, false);  	
			    	    	}
			    	    	else {
			    	    		
				    			// The player restarts with its position kept only when
				    			// bufferFullDownload returns false for currentFile and media is
				    			// already loaded. In every other case, including no media loaded,
				    			// the finished file is loaded directly.
				    			if (!MediaUtils.bufferFullDownload(player.prefs, player.currentFile) && arcmPlayer.mediaLoaded) {
						    		
							    	arcmPlayer.logMessage("e", "saving buffered state and re-starting player [download complete]");
				    				if (arcmPlayer.mediaLoaded) {
				    					
				    					// Captures the native playback time before saving, so
				    					// restartPosition holds the point reached in the partial
				    					// buffer.
				    					player.restartPosition = player.nativeGetCurrTime();
				    				}
						    		arcmPlayer.saveState(player, player.currentFile, "[buffering]");
						    		arcmPlayer.restartPlayer(player, false);  	
				    			}
				    			else {
				    				
							    	arcmPlayer.logMessage("e", "loading complete file: " + doneFileName);
							    	// A complete file is loaded with playbackRate 0.0, whereas a
							    	// partial buffer uses the "factor" value carried by the
							    	// message.
							    	player.playbackRate = 0.0;
							    	arcmPlayer.loadPath(player, doneFileName);
				    			}
			    	    	}
			    		}	
		    		}
		    		else {
		    			
		    			boolean readError = threadMsg.getData().getBoolean("readerror");
		    			
		    			if (readError) {
		    				
				    		if (!player.closing) {
				    			
				    	    	arcmPlayer.logMessage("e", "read error, " + player.currentFile + " is not accessible");
				    	    	
								// Repoints the shared static bufferingText at the
								// incompatible-text view, so any later progress updates also write
								// into that view.
								arcmPlayer.bufferingText = (TextView) player.findViewById(R.id.text_incompatible);	
								arcmPlayer.bufferingText.setText("\n\n\n\n\n\nFile inaccessible, the media may be read protected\nor the current user may not have read access");
				    		}
		    			}	    			
		    			else {
		    				
				    		boolean cancelled = threadMsg.getData().getBoolean("cancelled");
			    			
			    			if (cancelled) {
			    				
			    				if (!player.closing) {
			    					
			    		    		arcmPlayer.logMessage("e", "file buffer / download cancelled due to error");
			    		    		// On cancel, the buffer is cleared and the state is saved as
			    		    		// "_", "_" before the restart.
			    		    		arcmPlayer.clearBuffer(player);   
		    						arcmPlayer.saveState(player, "_", "_");
						    		arcmPlayer.restartPlayer(player, false);  	
			    				}
			    			}		    				
				    		else if (!player.closing) {

				    	    	// This is the default "-1" case: the partly buffered file is
				    	    	// loaded at the rate factor that the buffering thread supplied.
				    	    	String bufferFileName = threadMsg.getData().getString("filename");
			    	    		arcmPlayer.logMessage("e", "loading buffered file: " + bufferFileName);
				    	    	player.playbackRate = threadMsg.getData().getDouble("factor");
				    	    	arcmPlayer.loadPath(player, bufferFileName);
				    		}		    				
		    			}
		    		}
		    	}
	    	}
	    	else {
	    		
	    		String existingText = arcmPlayer.bufferingText.getText().toString();
	    		String newText;
	    		
	    		// Progress is shown only while the view text contains "...". Everything after the
	    		// first "..." is rebuilt on each update, so the prefix survives and old values do
	    		// not pile up.
	    		if (existingText.indexOf("...") >= 0) {
	    			
	    	    	// Show a <percent_loaded>% or <loaded_size> "of" <file_size>
	    	    	if (percentLoaded.length() < 4) {
	    	    		
		    	    	// Values shorter than 4 characters are treated as a percentage. For
		    	    	// example, percent "42" turns "Buffering... 10%" into "Buffering... 42%".
		    	    	newText = existingText.substring(0, existingText.indexOf("...") + 3) + " " + percentLoaded + "%";
	    	    	}
			    	else {
			    			
			    		// Longer values are byte counts. "loaded/total" becomes "<loaded> of
			    		// <total>", with "KB" and "Bytes" stripped from the loaded part only. A
			    		// value without "/" is shown as a single formatted size.
			    		if (percentLoaded.indexOf("/") >= 0) {
			    				
			    			newText =   existingText.substring(0, existingText.indexOf("...") + 3) 
		    					  	  + " " + MediaUtils.formatFileSize(percentLoaded.substring(0, percentLoaded.indexOf("/"))).replace("KB", "").replace("Bytes", "") + " of " 
		    					  	  + MediaUtils.formatFileSize(percentLoaded.substring(percentLoaded.indexOf("/") + 1));
			    		}
			    		else {
	
			    			newText = existingText.substring(0, existingText.indexOf("...") + 3) + " " + MediaUtils.formatFileSize(percentLoaded);
			    		}
			    	}
	    	    	
	    	    	arcmPlayer.bufferingText.setText(newText);
	    		}	
	    		
	    	}

		}
		catch (Exception err) {
			
			// Any failure, such as a null bufferingText or a null "filename", is only logged and
			// the message has no further effect.
			arcmPlayer.logMessage("e", "handler_bufferThread error: " + err.toString());
		}
	}
}
