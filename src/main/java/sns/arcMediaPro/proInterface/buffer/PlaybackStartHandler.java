package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

// The following class represents a handler object for receiving messages from the playback start thread.
final class PlaybackStartHandler extends Handler {
	
	private arcmPlayer player = null;
	
	// The following function will act as the constructor.
	PlaybackStartHandler(final arcmPlayer p) {
		super();
		player = p;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
    	// Process incoming messages from the playback start thread.
    	try {
    		final boolean timeout = msg.getData().getBoolean("timeout", false);
    		// A timeout only shows the buffering text. Everything below runs once playback has
    		// started.
    		if (timeout) {
    			arcmPlayer.bufferingText.setVisibility(View.VISIBLE);
    		} else {
    	   		if (player.bufferLayout != null) { player.bufferLayout.setVisibility(View.GONE); }
        		AppConfig.keepAspect = !AppConfig.keepAspect;
    			player.setZoomLevel(false);
    			final String playInfo = player.nativeGetPlayInfo();
    			arcmPlayer.logMessage("i", "play info: " + playInfo);
    			if (playInfo.length() > 0) {
    				String audioInfo = "";
    				if (playInfo.indexOf("Audio:") >= 0) {
    					// Keeps the text after "Audio:" up to the next newline, or the end, without
    					// spaces or tabs, so "Audio: aac, 44100 Hz\n" gives "aac,44100Hz".
    					audioInfo = playInfo.substring(playInfo.indexOf("Audio:") + 6);
    					if (audioInfo.indexOf("\n") >= 0) {
    						audioInfo = audioInfo.substring(0, audioInfo.indexOf("\n"));
    					}
    					audioInfo = audioInfo.replaceAll(" ", "").replaceAll("\t", "");
    				}
    				String videoInfo = "";
    				if (playInfo.indexOf("Video:") >= 0) {
    					videoInfo = playInfo.substring(playInfo.indexOf("Video:") + 6);
    					if (videoInfo.indexOf("\n") >= 0) {
    						videoInfo = videoInfo.substring(0, videoInfo.indexOf("\n"));
    					}
    					videoInfo = videoInfo.replaceAll(" ", "").replaceAll("\t", "");
    				}
    				final String playPath = arcmPlayer.currentPath;
    				// Metadata is stored only for paths with no ".tmp" in any case, no "//", and
    				// at least one "/". "/sdcard/a.b.mp4" is stored under "meta_a_b_mp4" as
    				// "audio|video".
    				if ((playPath.toLowerCase().indexOf(".tmp") == -1) && (playPath.indexOf("//") == -1) && (playPath.indexOf("/") >= 0)) {
    					final String playName = playPath.substring(playPath.lastIndexOf("/") + 1);
    					arcmPlayer.logMessage("i", "storing meta data for [meta_" + playName.replace(".", "_") + "]: " +
    							audioInfo + "|" + videoInfo);
    					final SharedPreferences.Editor ed1 = player.prefs.edit();
    					ed1.putString("meta_" + playName.replace(".", "_"), audioInfo + "|" + videoInfo);
    					ed1.commit();
    				}
    			}
    			// A new volume thread is started for each start message and gets the audio track
    			// before start.
    			player.volumeThread = new AudioPlaybackThread();
    			player.volumeThread.setAudioTrack(player.audioTrack);
    			player.volumeThread.start();
    			// Controls are shown only when playback begins at position 0.
    			if (player.startPosition == 0) {
    				player.showHideControls(true);
    			}
        		arcmPlayer.updateBufferStatus(player, "", "[playing]");
    		}
    	} catch (Exception e) {
    		arcmPlayer.logMessage("e", "play error: " + e.toString());
    	}
    }
}
