// Stand-in for android-keystore-compat's com.github.leonardoxh.keystore.CipherStorageFactory (not served).
// The library keeps its key in the Android Keystore, which a JVM does not have. This stand-in really
// encrypts with javax.crypto AES/GCM (256-bit key, random 12-byte IV per value), but keeps the key itself,
// Base64, in the app's private SharedPreferences file "CipherStorageStandIn.keys"; the encrypted values
// (Base64 of IV + ciphertext) live in "CipherStorageStandIn.values". That key storage is weaker than a
// hardware keystore: acceptable for a stand-in only.
package com.github.leonardoxh.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherStorageFactory {

    private CipherStorageFactory() {
    }

    /**
     * This always gives the one AES/GCM store, whatever the Android version, where the library
     * picks its Keystore-backed storage by API level.
     */
    public static CipherStorage newInstance(Context context) {
        return new AesGcmCipherStorage(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class AesGcmCipherStorage implements CipherStorage {
        private static final String KEY_ENTRY = "aes_key";
        private static final String TRANSFORMATION = "AES/GCM/NoPadding";
        private static final int IV_BYTES = 12;
        private static final int TAG_BITS = 128;

        private final SharedPreferences keys;
        private final SharedPreferences values;
        private final SecureRandom random = new SecureRandom();

        AesGcmCipherStorage(Context context) {
            keys = context.getSharedPreferences("CipherStorageStandIn.keys", Context.MODE_PRIVATE);
            values = context.getSharedPreferences("CipherStorageStandIn.values", Context.MODE_PRIVATE);
        }

        private synchronized SecretKey key() throws GeneralSecurityException {
            String stored = keys.getString(KEY_ENTRY, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            SecretKey key = generator.generateKey();
            keys.edit().putString(KEY_ENTRY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            return key;
        }

        @Override
        public void encrypt(String alias, String value) {
            try {
                byte[] iv = new byte[IV_BYTES];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
                byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] stored = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, stored, 0, iv.length);
                System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
                values.edit().putString(alias, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Could not encrypt the value of " + alias, e);
            }
        }

        @Override
        public String decrypt(String alias) {
            String stored = values.getString(alias, null);
            if (stored == null) {
                return null;
            }
            try {
                byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES));
                byte[] plain = cipher.doFinal(bytes, IV_BYTES, bytes.length - IV_BYTES);
                return new String(plain, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public void removeKey(String alias) {
            values.edit().remove(alias).apply();
        }
    }
}
