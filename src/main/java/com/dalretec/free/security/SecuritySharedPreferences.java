/*
 * Wraps a named SharedPreferences file so that values are stored as AES-encrypted Base64 text
 * while keys stay readable. Every typed getter reads through getString and parses the decrypted
 * text. Every typed put goes through putString, so ints and booleans are kept as their string
 * forms, and edits take effect only when the editor's apply is called.
 */
package com.dalretec.free.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密保存的 SharedPreferences：值以 AES 加密后 Base64 保存，密钥由包名生成。
 */
public class SecuritySharedPreferences {

    private SharedPreferences mPreferences;
    private SecretKeySpec mKey;

    public SecuritySharedPreferences(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
        try {
            // The MD5 digest is 16 bytes, giving an AES-128 key that is the same on every run for
            // the same package, so values written earlier still decrypt.
            byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
            mKey = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Any text other than "true", ignoring case, reads as false.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        // Stored text that is not a whole number makes parseInt throw NumberFormatException.
        return value == null ? defValue : Integer.parseInt(value);
    }

    public String getString(String key, String defValue) {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return defValue;
        }
    }

    public SecurityEditor edit() {
        return new SecurityEditor(mPreferences.edit());
    }

    public class SecurityEditor {
        private SharedPreferences.Editor mEditor;

        SecurityEditor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public SecurityEditor putString(String key, String value) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, mKey);
                mEditor.putString(key, Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return this;
        }

        public SecurityEditor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
