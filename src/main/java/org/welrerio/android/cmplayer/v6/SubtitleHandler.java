package org.welrerio.android.cmplayer.v6;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.Toast;

/**
 * Incoming messages from subtitle thread
 */
final class SubtitleHandler extends Handler {
  private CMPlayer player;
  
  // constructor
  SubtitleHandler(CMPlayer player) {
    super();
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    try {
      boolean openError = msg.getData().getBoolean("open_error", false);
      boolean encodeError = msg.getData().getBoolean("encode_error", false);
      // The open-error toast can be muted with the sub_warning pref, but the encode-error toast
      // always shows. Both errors mark the subtitle load as done, so seeking and swiping go on.
      if (openError) {
        if (this.player.prefs.getBoolean("sub_warning", true)) {
          Toast.makeText(this.player,"Unable to load subtitles (file not found)",
            Toast.LENGTH_SHORT).show();
        }
        this.player.subtitleLoader.loadComplete = true;
      }
      else if (encodeError) {
        Toast.makeText(this.player,"Unable to load subtitles (encode error)",
          Toast.LENGTH_SHORT).show();
        this.player.subtitleLoader.loadComplete = true;
      }
      else {
        String html = msg.getData().getString("subtitle");
        
        // The subtitle is drawn only while seeking is false, and cleared otherwise.
        // subtitleEncoding is declared as the charset in a meta tag ahead of the html.
        if (!this.player.seeking) {
          this.player.subtitleView.setText(Html.fromHtml("<meta http-equiv=\"content-type\" content=\"text/html; " +
            "charset=" + this.player.subtitleEncoding + "\" />" + html));
        }
        else {
          this.player.subtitleView.setText("");
        }
      }
    } 
    catch (Exception ex) { }
  }
}
