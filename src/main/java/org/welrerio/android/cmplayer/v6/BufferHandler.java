/*
 * Turns messages from the buffering thread into player actions, reading a "percent" string and
 * several flags from each message's bundle. "-2" plays a streaming file at once. "-1" marks an end
 * state: the first set flag among terminated, completed, readerror and cancelled picks the action,
 * and with no flag set a buffered file is played at the sent speed factor. Any other value is
 * progress text appended to the on-screen status. Every "-1" action is skipped once player.closing
 * is set, and restarts go through saveState followed by stopPlayer(player, false).
 */
package org.welrerio.android.cmplayer.v6;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import sns.arcMediaPro.proInterface.buffer.MediaUtils;
import sns.arcMediaPro.proInterface.buffer.R;
import sns.arcMediaPro.proInterface.buffer.arcMediaPro;

/**
 * Incoming messages from post buffer thread
 */
final class BufferHandler extends Handler {
  private CMPlayer player;
  
  // constructor
  BufferHandler(CMPlayer player) {
    super();    
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    try {
      // A missing "percent" gives null, so the equals call below throws and the catch at the end
      // only logs it.
      String percent = msg.getData().getString("percent");
      
      boolean bufferCompleted  = msg.getData().getBoolean("completed", false);
      boolean bufferTerminated = msg.getData().getBoolean("terminated", false);
      boolean bufferCancelled  = msg.getData().getBoolean("cancelled", false);
      boolean readError        = msg.getData().getBoolean("readerror", false);
      
      if (percent.equals("-2")) {
        String filename = msg.getData().getString("filename");
        CMPlayer.logMessage("e", "streaming youtube file: " + filename);
        CMPlayer.playFile(this.player, filename);
      }
      else if (percent.equals("-1")) {
        if (bufferTerminated) {
          if (!player.closing) {
            CMPlayer.logMessage("e", "saving buffered state and re-starting player");
            CMPlayer.saveState(player, player.preparingPath, "[buffering]");
            CMPlayer.stopPlayer(player, false);
          }
        }
        else if (bufferCompleted) {
          if (!player.closing) {
            // highDefReload starts false for each completed download and becomes true only when
            // every check below passes.
            player.highDefReload = false;
            
            String filename = msg.getData().getString("filename");
            // Only a local path (no "//") containing ".mp4" is tested, and only with the
            // system_player pref on (default true). Its thumbnail must be taller than
            // hdHeightThreshold and a system player must exist; a null thumbnail leaves the flag
            // false.
            if (player.prefs.getBoolean("system_player", true) &&
                filename.indexOf(".mp4") >= 0 && filename.indexOf("//") == -1) {
              Bitmap test = MediaUtils.getVideoThumbnail(filename);
              if (test != null && test.getHeight() > arcMediaPro.hdHeightThreshold) {
                if (MediaUtils.hasSystemPlayer(player.getPackageManager())) {
                  player.highDefReload = true;
                }
                else {
                  CMPlayer.logMessage("i", "device does not have an mp4 compatible system player");  
                }
              }
            }
            
            // High-def content is restarted with the completed filename saved, not preparingPath.
            if (player.highDefReload) {
              CMPlayer.logMessage("e", "re-starting player for high def content [download complete]");
              CMPlayer.saveState(player, filename, "[buffering]");
              CMPlayer.stopPlayer(player, false);
            }
            else if (!MediaUtils.bufferFullDownload(player.prefs, player.preparingPath) && CMPlayer.mediaLoaded) {
              CMPlayer.logMessage("e", "saving buffered state and re-starting player [download complete]");
              if (CMPlayer.mediaLoaded) player.restartPosition = player.nativeGetCurrTime();
              CMPlayer.saveState(player, player.preparingPath, "[buffering]");
              CMPlayer.stopPlayer(player, false);
            }
            else {
              CMPlayer.logMessage("e", "loading complete file: " + filename);
              player.speedFactor = 0;
              CMPlayer.playFile(this.player, filename);
            }
          }
        }
        else if (readError) {
          if (!player.closing) {
            CMPlayer.logMessage("e", "read error, " + player.preparingPath + " is not accessible");
            // The error text is shown in the text_incompatible view, which also replaces the
            // shared bufferStatusText reference that the progress branch writes to.
            CMPlayer.bufferStatusText = (TextView) player.findViewById(R.id.text_incompatible);
            CMPlayer.bufferStatusText.setText("\n\n\n\n\n\nFile inaccessible, the media may be read protected\nor the current user may not have read access");
          }
        }
        else if (bufferCancelled) {
          if (!player.closing) {
            CMPlayer.logMessage("e", "file buffer / download cancelled due to error");
            CMPlayer.resetPlayback(player);
            // Cancellation resets playback and saves "_" for both the path and the tag, unlike the
            // restarts above, which save a real path with "[buffering]".
            CMPlayer.saveState(player, "_", "_");
            CMPlayer.stopPlayer(player, false);
          }
        }
        else {
          if (!player.closing) {
            String filename = msg.getData().getString("filename");
            CMPlayer.logMessage("e", "loading buffered file: " + filename);
            // The factor is 0.0 if the message carries none.
            player.speedFactor = msg.getData().getDouble("factor");
            CMPlayer.playFile(this.player, filename);
          }
        }
      }
      else {
        String bufferingStatus = CMPlayer.bufferStatusText.getText().toString();
        // Progress is written only while the status text contains "..."; everything after the
        // first "..." is replaced on each update.
        if (bufferingStatus.indexOf("...") >= 0) {
          
          // Values shorter than four characters are percentages, so "42" gives the prefix plus "
          // 42%". A "/" marks done/total byte counts, each passed to formatFileSize, with "KB" and
          // "Bytes" stripped from the first part only. Any other value is shown as a single
          // formatted size.
          if (percent.length() < 4) {
            // estimated percent complete (streaming)
            bufferingStatus = bufferingStatus.substring(0, bufferingStatus.indexOf("...")+3) + " " + percent + "%";
          }
          else if (percent.indexOf("/") >= 0) {
            // actual download progress
            bufferingStatus = bufferingStatus.substring(0, bufferingStatus.indexOf("...")+3) + " " +
              MediaUtils.formatFileSize(percent.substring(0, percent.indexOf("/"))).replace("KB","").replace("Bytes","") 
              + " of " + MediaUtils.formatFileSize(percent.substring(percent.indexOf("/")+1));
          }
          else {
            bufferingStatus = bufferingStatus.substring(0, bufferingStatus.indexOf("...")+3) + " " +
            MediaUtils.formatFileSize(percent);
          }
          
          CMPlayer.bufferStatusText.setText(bufferingStatus);
        }
      }
    } 
    catch (Exception ex) {
      // Any failure, including a null percent or status view, is only logged.
      CMPlayer.logMessage("e", "handler_bufferThread error: " + ex.toString());
    }
  } 
}
