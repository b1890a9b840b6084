package com.calmetra.wmc.webaccess.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption shared with the web access server: AES/CBC/PKCS5Padding under the SHA-256 of the
 * shared key, a random IV in front of the cipher text, all in URL-safe Base64 so it fits a header
 * or a link.
 */
public final class CryptoUtils2 {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	private static final SecureRandom random = new SecureRandom();

	private CryptoUtils2() {
	}

	private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), "AES");
	}

	/**
	 * @return the encrypted text, or null when it cannot be encrypted
	 */
	public static String encrypt(String plainText, String key) {
		if (plainText == null || key == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, BASE64_FLAGS);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * @return the plain text, or null when the text does not decrypt with this key. CBC carries no
	 * check of its own: text altered on the way can still decrypt, to other plain text.
	 */
	public static String decrypt(String encryptedText, String key) {
		if (encryptedText == null || key == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(encryptedText, BASE64_FLAGS);
			if (in.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
