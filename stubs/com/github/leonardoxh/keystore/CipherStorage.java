// Stand-in for android-keystore-compat's com.github.leonardoxh.keystore.CipherStorage (not served):
// values stored encrypted under an alias.
package com.github.leonardoxh.keystore;

public interface CipherStorage {

    void encrypt(String alias, String value);

    /** The stored value, or null when nothing is stored under alias (or it can't be decrypted). */
    String decrypt(String alias);

    void removeKey(String alias);
}
