/*
 * Reacts to the play-info message. A "timeout" message only makes the buffer status text visible.
 * Any other message hides the buffering layout, reapplies the zoom mode, reads the native play
 * info, stores its audio and video lines in prefs for a local file, and starts a volume thread on
 * the player's audio track.
 */
package org.welrerio.android.cmplayer.v6;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import sns.arcMediaPro.proInterface.buffer.AppConfig;
import sns.arcMediaPro.proInterface.buffer.AudioPlaybackThread;

/**
 * Incoming messages from play info
 */
final class PlayInfoHandler extends Handler {
  private CMPlayer player;
  
  // constructor
  PlayInfoHandler(CMPlayer player) {
    super();
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    try {
      boolean timeout = msg.getData().getBoolean("timeout", false);
      if (timeout) {
        CMPlayer.bufferStatusText.setVisibility(View.VISIBLE);
      }
      else {
        if (this.player.bufferingLayout != null) {
          this.player.bufferingLayout.setVisibility(View.GONE);
        }
        
        // keepAspect flips on every non-timeout message before setZoomLevel(false), which flips it
        // back, so the zoom mode is applied again unchanged.
        AppConfig.keepAspect = !AppConfig.keepAspect;
        this.player.setZoomLevel(false);

        String info = this.player.nativeGetPlayInfo();
        
        CMPlayer.logMessage("i", "play info: " + info);
        
        // An empty info string skips the metadata step but not the volume thread.
        if (info.length() > 0) {
          String audioInfo = "";
          // Takes the text after "Audio:" up to the next newline, or the end, with spaces and tabs
          // removed, so "Audio: aac, 44100 Hz\n" gives "aac,44100Hz".
          if (info.indexOf("Audio:") >= 0) {
            audioInfo = info.substring(info.indexOf("Audio:") + 6);
            if (audioInfo.indexOf("\n") >= 0) audioInfo = audioInfo.substring(0, audioInfo.indexOf("\n"));
            audioInfo = audioInfo.replaceAll(" ", "").replaceAll("\t", "");
          }
          
          String videoInfo = "";
          // Video info is parsed the same way as audio; a missing tag leaves its half empty, as in
          // "aac,44100Hz|".
          if (info.indexOf("Video:") >= 0) {
            videoInfo = info.substring(info.indexOf("Video:") + 6);
            if (videoInfo.indexOf("\n") >= 0) videoInfo = videoInfo.substring(0, videoInfo.indexOf("\n"));
            videoInfo = videoInfo.replaceAll(" ", "").replaceAll("\t", "");
          }
          
          String path = CMPlayer.currentPath;        
          // A path with "//", a ".tmp" in any case, or no "/" is not stored. For "/sdcard/a.b.mp4"
          // the key is "meta_a_b_mp4" and the value is audio and video joined by "|".
          if (path.toLowerCase().indexOf(".tmp") == -1 && path.indexOf("//") == -1) {
            if (path.indexOf("/") >= 0) {
              String filename = path.substring(path.lastIndexOf("/") + 1);
  
              CMPlayer.logMessage("i", "storing meta data for [meta_" + 
                filename.replace(".", "_") + "]: " + audioInfo + "|" + videoInfo);
  
              SharedPreferences.Editor prefsEditor = this.player.prefs.edit();
              prefsEditor.putString("meta_" + filename.replace(".", "_"), 
                audioInfo + "|" + videoInfo);
              prefsEditor.commit();
            }
          }
        }
         
        // A new volume thread is made for each non-timeout message and replaces the field's
        // earlier reference.
        this.player.volumeThread = new AudioPlaybackThread();
        this.player.volumeThread.setAudioTrack(this.player.audioTrack);
        this.player.volumeThread.start();
        // Controls are shown only when startPosition is 0.
        if (this.player.startPosition == 0) this.player.showHideControls(true);
      }
    } 
    catch (Exception ex) {
      CMPlayer.logMessage("e", "play error: " + ex.toString());
    }
  }
}
