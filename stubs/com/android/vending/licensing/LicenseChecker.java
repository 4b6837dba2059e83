// Stand-in for the licence library's checker. No licence server can be reached, so every check
// is refused: the callback's b() is called on the caller's thread.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /**
     * Arguments ignored; the library verifies replies with the key.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkAccess(i callback) {
        callback.b();
    }
}
