/*
 * Implements com.android.vending.licensing.i by turning its methods into Handler messages: a()
 * only logs, b() and the overload a(v) send a Bundle with "terminate" true, and c() sends
 * "update_required" true.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class LicenseResolver implements com.android.vending.licensing.i {
    private static final String TAG = "LicenseResolver";

    private static void log(String strType, String strMsg) {
        // Writes log messages when debug logging is enabled
        try {
            if (AppConfig.debugLogging) {
                if (strType.equals("e"))
                    Log.e(TAG, strMsg);
                else if (strType.equals("i"))
                    Log.i(TAG, strMsg);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Starts null, so setHandler must run before b(), c() or a(v) is called, or sendMessage throws
     * a NullPointerException.
     */
    private Handler handler = null;

    @Override public final void a() {
        log("i", "license VALID");
    }

    @Override public final void b() {
        log("i", "license =INVALID=");
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putBoolean("terminate", true);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override public final void c() {
        log("i", "license =OLDKEY=");
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putBoolean("update_required", true);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public final void setHandler(Handler h) {
        handler = h;
    }

    @Override public final void a(com.android.vending.licensing.v errorCode) {
        // The error code is only logged; every code leads to the same terminate message.
        log("i", "application error: " + errorCode.toString());
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putBoolean("terminate", true);
        msg.setData(b);
        handler.sendMessage(msg);

    }
}
