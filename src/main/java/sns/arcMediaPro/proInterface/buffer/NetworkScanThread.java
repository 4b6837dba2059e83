/*
 * Scans an SMB share on a background thread and reports to a UI handler whether the share could be
 * reached. run configures jcifs, turns the configured host into an smb URL, clears the shared
 * arcMediaPro.networkEntries array, then walks the share depth-first through traverse, which
 * records each listed path via addListItem up to a total of 500. The outcome is posted as one
 * Message whose Bundle carries a "status" string: "[network_available]" on success, otherwise
 * "[bad_pwd]" or "[credentials_failed]", depending on whether a logon-failure message was seen
 * during traversal. init must be called before start so a handler exists to receive that message.
 */
package sns.arcMediaPro.proInterface.buffer;

import jcifs.Config;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public final class NetworkScanThread extends Thread {
    private static final String TAG = "NetworkManager";
    private Handler handler = null;
    SharedPreferences prefs = null;
    /**
     * Next free index in networkEntries and count of recorded paths; it never exceeds 500 and is
     * reset to 0 when a scan starts.
     */
    private int fileCount = 0;
    /**
     * Set only by traverse when an exception's text names a logon failure; it picks which of the
     * two failure statuses is sent.
     */
    private boolean badPassword = false;
    /**
     * traverse lists a directory only while depth is positive, so with 7 the root and six nested
     * levels below it are listed; a directory reached at depth 0 is recorded by its parent but not
     * opened.
     */
    private int maxDepth = 7;
    /**
     * Built in run before traversal; when null, traverse lists every entry unfiltered.
     */
    private SmbFileFilter filter = null;

    /**
     * Writes at index fileCount and then advances it; after 500 items, further paths are only
     * logged, so the shared array is never written past that index however many entries the
     * recursion yields. Any exception is logged and swallowed so one entry cannot abort the scan.
     */
    private void addListItem(String item) {
        try {
            log("i", item);
            if (this.fileCount < 500) {
                arcMediaPro.networkEntries[this.fileCount] = item;
                this.fileCount++;
            } else {
                log("e", "max network file count limit reached");
            }
        } catch (Exception e) {
            log("e", "addListItem error: " + e.toString());
        }
    }

    /**
     * Output depends on AppConfig.debugLogging; levels other than "e" and "i" are dropped
     * silently.
     */
    private static void log(String level, String msg) {
        try {
            if (AppConfig.debugLogging) {
                if (level.equals("e")) {
                    Log.e(TAG, msg);
                } else if (level.equals("i")) {
                    Log.i(TAG, msg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns true when this directory was handled, including a null listing (recorded as "path
     * inaccessible") or reaching the depth limit. It returns false only when an exception escapes
     * the listing or recursion, and in that case it also sets badPassword if the message names a
     * logon failure.
     */
    private boolean traverse(SmbFile file, int depth) {
        try {
            boolean result = true;
            if (depth <= 0) {
                log("i", "<max depth>");
            } else {
                SmbFile[] entries = null;
                if (this.filter != null) {
                    entries = file.listFiles(this.filter);
                } else {
                    entries = file.listFiles();
                }
                if (entries != null) {
                    // at most 500 entries per directory; a subdirectory that cannot be listed does
                    // not fail the scan of the folders that could
                    for (int i = 0; i < entries.length && i < 500; i++) {
                        addListItem(entries[i].getPath());
                        if (entries[i].isDirectory() && entries[i].getPath().indexOf("$") == -1) {
                            traverse(entries[i], depth - 1);
                        }
                    }
                } else {
                    addListItem("path inaccessible");
                }
            }
            return result;
        } catch (Exception e) {
            log("e", e.toString());
            // A plain substring match on the exception text; any other wording leaves badPassword
            // false and leads to the generic "[credentials_failed]" status.
            if (e.toString().indexOf("Logon failure: unknown user name or bad password") >= 0) {
                this.badPassword = true;
            }
            return false;
        }
    }

    /**
     * Stores the handler that receives the status message, plus the preferences. Without this
     * call, sending in run fails, the failure is swallowed, and no status is delivered.
     */
    public final void init(Handler handler, SharedPreferences prefs) {
        this.handler = handler;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        try {
            log("i", "network manager started ...");
            // jcifs Config properties apply process-wide; they are set before any SmbFile is
            // created so the connection below uses them.
            Config.setProperty("jcifs.encoding", "Cp1252");
            Config.setProperty("jcifs.smb.lmCompatibility", "3");
            Config.setProperty("jcifs.netbios.hostname", "AndroidPhone");
            // Lets java.net.URL accept smb: URLs.
            Config.registerSmbURLHandler();
            String path = arcMediaPro.serverHost;
            log("i", "connecting to host [" + path + "] user [" + arcMediaPro.userName + "] pwd [*****] domain [" + arcMediaPro.domainName + "]");
            if (!path.startsWith("smb:/")) {
                if (path.startsWith("/")) {
                    path = "smb:/" + path + "/";
                } else {
                    path = "smb://" + path + "/";
                }
            }
            // once the traversal succeeded, later errors no longer report a failed connection
            boolean completed = false;
            try {
                this.filter = new MediaFileFilter(this);
                SmbFile file = MediaUtils.getSmbFile(path);
                // A null here is reported as a failure at once, and run returns without touching
                // the entries array.
                if (file == null) {
                    log("e", "failed to access path [" + path + "]");
                    try {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // Clears all 500 slots so that paths left from an earlier scan do not stay beyond
                // the new fileCount.
                for (int i = 0; i < 500; i++) {
                    arcMediaPro.networkEntries[i] = "";
                }
                boolean proceed = false;
                // If the root does not exist, proceed stays false and the failure status below is
                // sent; fileCount and badPassword are reset only when a scan actually starts.
                if (file.exists()) {
                    this.fileCount = 0;
                    this.badPassword = false;
                    proceed = traverse(file, this.maxDepth);
                }
                if (proceed) {
                    // Set before the message is built, so an exception from here on, even from
                    // sendMessage, reaches a catch below that sees completed and posts no failure
                    // status.
                    completed = true;
                    log("i", "traverse done, compiling results");
                    String resultStr = "files found:\n";
                    for (int i = 0; i < this.fileCount - 1; i++) {
                        resultStr = resultStr + arcMediaPro.networkEntries[i] + "\n";
                    }
                    Message msg = new Message();
                    Bundle params = new Bundle();
                    params.putString("status", "[network_available]");
                    msg.setData(params);
                    this.handler.sendMessage(msg);
                }
                try {
                    if (!proceed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            } catch (SmbAuthException ce) {
                // Reached by authentication errors raised outside traverse, for example by exists
                // on the root, since traverse catches its own exceptions. In jcifs this catch must
                // precede SmbException, which must precede IOException, because each is a subclass
                // of the next.
                log("e", "could not login to server: " + ce.toString());
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            } catch (SmbException se) {
                // The stack trace is flattened into one string so it goes through the same gated
                // log call.
                StackTraceElement[] trace = se.getStackTrace();
                String out = "";
                for (StackTraceElement element : trace) {
                    out = out + element.toString() + "\n";
                }
                log("e", "SMB exception (trace below): " + se.toString());
                log("e", out);
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            } catch (IOException ioe) {
                StackTraceElement[] trace = ioe.getStackTrace();
                String out = "";
                for (StackTraceElement element : trace) {
                    out = out + element.toString() + "\n";
                }
                log("e", "IO exception (trace below): " + ioe.toString());
                log("e", out);
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            } catch (Exception ex) {
                log("e", "access error: " + ex.toString());
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            } catch (Throwable th) {
                // Errors that are not Exceptions still produce a failure status first. The outer
                // catch handles only Exception, so the rethrown Error leaves run and ends the
                // thread.
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg = new Message();
                        Bundle params = new Bundle();
                        if (this.badPassword) {
                            params.putString("status", "[bad_pwd]");
                        } else {
                            params.putString("status", "[credentials_failed]");
                        }
                        msg.setData(params);
                        this.handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
                throw th;
            }
        } catch (Exception e) {
            // Catches failures before the inner try, such as startsWith on a null serverHost; no
            // status message is sent from here.
            log("e", "init error: " + e.toString());
        }
    }
}
