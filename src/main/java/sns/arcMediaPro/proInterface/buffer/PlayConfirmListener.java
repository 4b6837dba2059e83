package sns.arcMediaPro.proInterface.buffer;

import android.content.DialogInterface;

final class PlayConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private final String mediaPath;

	private arcmPlayer player = null;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            reference to the player
	 * @param mediaPath
	 *            path of the item to be played
	 */
	PlayConfirmListener(arcmPlayer player, String mediaPath) {

		this.player = player;
		this.mediaPath = mediaPath;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#
	 *      onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) {

		// The pressed button is not checked. Any click using this listener resolves the path and
		// leaves the player's start position as it is.
		this.player.resolveContentPath(mediaPath);
	}
}
