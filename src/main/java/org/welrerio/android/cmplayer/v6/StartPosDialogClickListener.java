package org.welrerio.android.cmplayer.v6;

import android.content.DialogInterface;

/**
 * Dialog listener class for start position alerts.
 */
final class StartPosDialogClickListener implements DialogInterface.OnClickListener {

    // The calling media player object.
    private CMPlayer player = null;
    // The media position.
    private final long position;
    // The media path.
    private final String path;

    /**
     * Constructor for the alert dialog listener object.
     * @param p reference to the calling activity.
     * @param pos the media position.
     * @param pathString the media path.
     */
    StartPosDialogClickListener(final CMPlayer p, final long pos, final String pathString) {
        player = p;
        position = pos;
        path = pathString;
    }

    /**
     * The handler on the dialog click.
     * @param dialog the dialog object.
     * @param whichButton the user click.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        // The confirmed position is stored before resolveContentPath(path) runs, so it is already in
        // place for that call. whichButton is ignored.
        player.startPosition = position;
        CMPlayer.logMessage("i", "[" + player.savedPositionKey + "]: startpos = " + player.startPosition + " (confirmed)");
        player.resolveContentPath(path);
    }
}
