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
    private int fileCount = 0;
    private boolean badPassword = false;
    private int maxDepth = 7;
    private SmbFileFilter filter = null;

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
            Exception f = e;
            log("e", f.toString());
            if (f.toString().indexOf("Logon failure: unknown user name or bad password") >= 0) {
                this.badPassword = true;
            }
            return false;
        }
    }

    public final void init(Handler handler, SharedPreferences prefs) {
        this.handler = handler;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        try {
            log("i", "network manager started ...");
            Config.setProperty("jcifs.encoding", "Cp1252");
            Config.setProperty("jcifs.smb.lmCompatibility", "3");
            Config.setProperty("jcifs.netbios.hostname", "AndroidPhone");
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
                for (int i = 0; i < 500; i++) {
                    arcMediaPro.networkEntries[i] = "";
                }
                boolean proceed = false;
                if (file.exists()) {
                    this.fileCount = 0;
                    this.badPassword = false;
                    proceed = traverse(file, this.maxDepth);
                }
                if (proceed) {
                    completed = true;
                    log("i", "traverse done, compiling results");
                    String resultStr = "files found:\n";
                    for (int i2 = 0; i2 < this.fileCount - 1; i2++) {
                        resultStr = new StringBuilder(String.valueOf(resultStr)).append(arcMediaPro.networkEntries[i2]).append("\n").toString();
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
                } catch (Exception e2) {
                }
            } catch (SmbAuthException ce) {
                log("e", "could not login to server: " + ce.toString());
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg2 = new Message();
                        Bundle params2 = new Bundle();
                        if (this.badPassword) {
                            params2.putString("status", "[bad_pwd]");
                        } else {
                            params2.putString("status", "[credentials_failed]");
                        }
                        msg2.setData(params2);
                        this.handler.sendMessage(msg2);
                    }
                } catch (Exception e3) {
                }
            } catch (SmbException se) {
                StackTraceElement[] trace2 = se.getStackTrace();
                String out2 = "";
                for (StackTraceElement stackTraceElement2 : trace2) {
                    out2 = new StringBuilder(String.valueOf(out2)).append(stackTraceElement2.toString()).append("\n").toString();
                }
                log("e", "SMB exception (trace below): " + se.toString());
                log("e", out2);
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg4 = new Message();
                        Bundle params4 = new Bundle();
                        if (this.badPassword) {
                            params4.putString("status", "[bad_pwd]");
                        } else {
                            params4.putString("status", "[credentials_failed]");
                        }
                        msg4.setData(params4);
                        this.handler.sendMessage(msg4);
                    }
                } catch (Exception e5) {
                }
            } catch (IOException ioe) {
                StackTraceElement[] trace3 = ioe.getStackTrace();
                String out3 = "";
                for (StackTraceElement stackTraceElement3 : trace3) {
                    out3 = new StringBuilder(String.valueOf(out3)).append(stackTraceElement3.toString()).append("\n").toString();
                }
                log("e", "IO exception (trace below): " + ioe.toString());
                log("e", out3);
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg5 = new Message();
                        Bundle params5 = new Bundle();
                        if (this.badPassword) {
                            params5.putString("status", "[bad_pwd]");
                        } else {
                            params5.putString("status", "[credentials_failed]");
                        }
                        msg5.setData(params5);
                        this.handler.sendMessage(msg5);
                    }
                } catch (Exception e6) {
                }
            } catch (Exception e7) {
                log("e", "access error: " + e7.toString());
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg6 = new Message();
                        Bundle params6 = new Bundle();
                        if (this.badPassword) {
                            params6.putString("status", "[bad_pwd]");
                        } else {
                            params6.putString("status", "[credentials_failed]");
                        }
                        msg6.setData(params6);
                        this.handler.sendMessage(msg6);
                    }
                } catch (Exception e8) {
                }
            } catch (Throwable th) {
                try {
                    if (!completed) {
                        log("i", "connection failed");
                        Message msg7 = new Message();
                        Bundle params7 = new Bundle();
                        if (this.badPassword) {
                            params7.putString("status", "[bad_pwd]");
                        } else {
                            params7.putString("status", "[credentials_failed]");
                        }
                        msg7.setData(params7);
                        this.handler.sendMessage(msg7);
                    }
                } catch (Exception e9) {
                }
                throw th;
            }
        } catch (Exception e11) {
            log("e", "init error: " + e11.toString());
        }
    }
}
