package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.Toast;

// The following class represents a handler object for receiving messages from the subtitle thread.
final class SubtitleHandler extends Handler {
	
	private arcmPlayer player = null;
	
	// The following function will act as the constructor.
	SubtitleHandler(final arcmPlayer p) {
		super();
		player = p;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		// Process incoming messages from the subtitle processing thread.
		try {
			final boolean openError = msg.getData().getBoolean("open_error", false);
			final boolean encodeError = msg.getData().getBoolean("encode_error", false);
			// The open-error toast appears only if "sub_warning" is on, which is the default. Both
			// error kinds mark the subtitle load as done.
			if (openError) {
				if (player.prefs.getBoolean("sub_warning", true)) {
					Toast.makeText(player, "Unable to load subtitles (file not found)", Toast.LENGTH_SHORT).show();
				}
				player.subtitleLoader.loadComplete = true;
			} else if (encodeError) {
				Toast.makeText(player, "Unable to load subtitles (encode error)", Toast.LENGTH_SHORT).show();
				player.subtitleLoader.loadComplete = true;
			} else {
				final String msgString = msg.getData().getString("subtitle");
				// Post the subtitle normally.
				if (!player.seeking) {
					player.subtitleView.setText(Html.fromHtml("<meta http-equiv=\"content-type\" content=\"text/html; charset=" + player.encoding + "\" />" + msgString));
				} else {
					player.subtitleView.setText("");
				}
			}
    	} catch (Exception e) {
    		// Don't do anything.
    	}
    }
}
