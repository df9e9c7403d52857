package fr.dalrano.pressiptc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences encrypted class
 */
public class EncryptedPreferences {
    /**
     * encryptCipher and decryptCipher share one key and one IV, both set in initCiphers. keyCipher
     * uses ECB with no IV, so the same plain key always encrypts to the same stored key, which
     * lets getValue find it again.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    private final Cipher keyCipher;
    private final boolean encryptKeys;
    private final SharedPreferences preferences;

    /***
     * @param context The context to get shared preferences from.
     * @param preferencesName The name of the shared preferences file.
     * @param password A password to use to encrypt and decrypt values in the preferences.
     * @param encryptKeys true if you want keys to be encrypted as well.
     */
    public EncryptedPreferences(Context context, String preferencesName, String password, boolean encryptKeys) {
        // Checked crypto and encoding errors are rethrown as unchecked CryptoException, so callers
        // need not declare them.
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            initCiphers(password);

            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * doFinal resets the cipher to its initialised state, so one instance can be reused for every
     * value. Any failure, such as bad padding or corrupt input, becomes CryptoException.
     */
    private static byte[] runCipher(Cipher cipher, byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * The caller passes an already encrypted key. commit writes synchronously before returning.
     */
    private void putEncrypted(String key, String value) {
        value = encryptString(value, encryptCipher);
        preferences.edit().putString(key, value).commit();
    }

    private String encryptKey(String s) {
        return encryptKeys ? encryptString(s, keyCipher) : s;
    }

    /**
     * Plaintext is UTF-8 and output is Base64 with NO_WRAP, so the stored string has no line
     * breaks. decryptString must use the same flags.
     */
    protected String encryptString(String s, Cipher cipher) {
        byte[] dataBytes;
        try {
            dataBytes = runCipher(cipher, s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
        return Base64.encodeToString(dataBytes, Base64.NO_WRAP);
    }

    /**
     * The IV is one block long, 16 bytes for AES, copied from the start of a fixed string. The
     * string must be at least that long or arraycopy throws. Every instance gets the same IV, so
     * values written in one run decrypt in the next.
     */
    protected IvParameterSpec createIv() {
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    /**
     * Must run after the ciphers are obtained, because createIv reads encryptCipher's block size.
     */
    protected void initCiphers(String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        IvParameterSpec ivParameterSpec = createIv();

        SecretKeySpec key = deriveKey(password);

        encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * Puts a preference value. If the value is null, the preference key will be removed.
     *
     * @param key key used to retrieve the value.
     * @param value value to be encrypted and stored in the preferences.
     */
    public void putValue(String key, String value) {
        // A null value removes the entry instead of storing anything.
        if(value == null) {
            preferences.edit().remove(encryptKey(key)).commit();
        } else {
            putEncrypted(encryptKey(key), value);
        }
    }

    /**
     * The key is the 32-byte SHA-256 of the password, so AES runs with a 256-bit key. The same
     * password always yields the same key.
     */
    protected SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] key = sha256(password);
        return new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
    }

    /**
     * UTF-8 is fixed so a password hashes the same regardless of the device's default charset.
     */
    protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(s.getBytes("UTF-8"));
    }

    /**
     * Gets a preference value.
     *
     * @param key key used to retrieve the value.
     * @return the unencrypted value if it exists. Null if it does not.
     */
    public String getValue(String key) {
        // Returns null when the key is absent. contains is checked first, so the "" fallback is
        // never decrypted. The key is encrypted twice per call.
        String value = null;
        if (preferences.contains(encryptKey(key)))
            value = decryptString(preferences.getString(encryptKey(key), ""));
        return value;
    }

    /**
     * Must mirror encryptString: NO_WRAP Base64, then decryptCipher, then UTF-8. Decryption
     * failures surface as CryptoException.
     */
    protected String decryptString(String s) {
        byte[] decodedBytes = Base64.decode(s, Base64.NO_WRAP);
        byte[] dataBytes = runCipher(decryptCipher, decodedBytes);
        try {
            return new String(dataBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }
}
