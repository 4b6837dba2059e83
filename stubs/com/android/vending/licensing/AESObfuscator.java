// Stand-in for the licence library's obfuscator: holds what it is given, obfuscates nothing.
package com.android.vending.licensing;

public class AESObfuscator {
    /**
     * Arguments ignored; the library derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
