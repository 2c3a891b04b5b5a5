/*
 * Turns strings into Base64 ciphertext and back using a key derived from a caller-supplied secret,
 * and separately builds salted password hashes. encrypt and decrypt are a matched pair: both
 * derive the key and parameters the same way, so text encrypted with one secret decrypts only
 * under that same secret. Every method catches any exception and returns an empty string, so
 * callers cannot tell a failure from a result by type alone.
 */
package app.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {
    public static final Charset utf8Charset = StandardCharsets.UTF_8;

    /**
     * Reverses encrypt: decodes Base64, rebuilds the same key and parameters, and decodes the
     * plaintext bytes as UTF-8; a null argument, malformed Base64 or a padding error all yield "".
     */
    public static String decrypt(String encodedMaterial, String secretMaterial) {
        try {
            final byte[] inputBytes = Base64.decode(encodedMaterial, 0);
            final KeySpec spec = new PBEKeySpec(secretMaterial.toCharArray());
            final SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(spec);
            final Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt and the 20-iteration count must stay identical in encrypt, or existing
            // ciphertext stops decrypting.
            final PBEParameterSpec pbeParamSpec = new PBEParameterSpec("android_id".getBytes(utf8Charset), 20);
            pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
            return new String(pbeCipher.doFinal(inputBytes), utf8Charset);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String dataStr, String secretMaterial) {
        try {
            final byte[] inputBytes = dataStr.getBytes(utf8Charset);
            final KeySpec spec = new PBEKeySpec(secretMaterial.toCharArray());
            final SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(spec);
            final Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            final PBEParameterSpec pbeParamSpec = new PBEParameterSpec("android_id".getBytes(utf8Charset), 20);
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            // NO_WRAP keeps the ciphertext on a single line with no trailing newline.
            return new String(Base64.encode(pbeCipher.doFinal(inputBytes), Base64.NO_WRAP),utf8Charset);
        } catch (Exception e) {
            return "";
        }
    }

    // Returns the Base64 salt and the Base64 PBKDF2 hash, joined by '|'.
    public static String hashPassword(String obSecondaryPasscode) {
        // Each call draws a new random salt, so hashing the same passcode twice gives different
        // output; checking a passcode means reusing the stored salt.
        try {
            final char[] chars = obSecondaryPasscode.toCharArray();
            final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            final byte[] salt = new byte[32];
            sr.nextBytes(salt);
            // Flag 0 is Base64.DEFAULT, which ends the text with a newline, so both parts of the
            // joined result carry one.
            final String random = Base64.encodeToString(salt, 0);
            final PBEKeySpec spec = new PBEKeySpec(chars, salt, 10000, 160);
            final SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return random + "|" + Base64.encodeToString(f.generateSecret(spec).getEncoded(), 0);
        } catch (Exception ignored)
        {
            return "";
        }
    }
}
