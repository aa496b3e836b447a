package ru.eltalia.personlocation.include;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with the key taken as SHA-256 of the password and a fixed all-zero IV, as Base64
 * text. The fixed IV makes it deterministic: equal text under an equal key gives equal cipher
 * text, which lets the database find a stored value by encrypting it again.
 */
public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = new byte[16];

    private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String message, String password) throws GeneralSecurityException {
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, password).doFinal(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String password) throws GeneralSecurityException {
        byte[] message = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(message, StandardCharsets.UTF_8);
    }
}
