/*
 * Encrypts and decrypts strings with AES in GCM mode under one key shared across the process.
 * cryptString returns base64 of a 12-byte random IV followed by the cipher text and its tag, and
 * decrypt splits that same layout apart again. The two methods reverse each other only while the
 * key stays the same; it is derived once, when the class loads.
 */
package de.jalvebex.groupservice.service.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords stored in Neo4j, reversibly (AES/GCM, base64 of IV and cipher text):
 * the login decrypts the stored password and compares it with the one typed.
 */
public final class CryptDecryptHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt reads exactly this many leading bytes as the IV, so changing the length makes
     * earlier stored values fail to decrypt.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag to the cipher text. For example, a 3-byte password gives 19
     * cipher bytes; adding the 12-byte IV makes 31 bytes, which encode to 44 base64 characters.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Built when the class loads from the SHA-256 of a fixed string, giving 32 bytes and so an
     * AES-256 key. If createKey fails there, its IllegalStateException surfaces as an
     * ExceptionInInitializerError.
     */
    private static final SecretKeySpec KEY = createKey("vaadineo-password-key");

    private CryptDecryptHelper() {
    }

    public static String cryptString(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV is drawn on every call, so encrypting the same password twice gives different
        // results. A typed password must therefore be checked by decrypting the stored value, not
        // by encrypting the input and comparing the two strings.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
        // A null plainText throws a NullPointerException here.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                .put(iv).put(encrypted).array());
    }

    public static String decrypt(String cryptedText) throws GeneralSecurityException {
        // Input that is not valid base64 throws an IllegalArgumentException, which is not a
        // GeneralSecurityException.
        byte[] all = Base64.getDecoder().decode(cryptedText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first IV_LENGTH bytes become the IV, and the remaining bytes, tag included, go to
        // doFinal. A changed value or a different key makes doFinal throw an AEADBadTagException,
        // which is a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
        return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec createKey(String secret) {
        try {
            // SHA-256 always yields 32 bytes whatever the length of the secret, so the key size is
            // fixed at 256 bits.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
