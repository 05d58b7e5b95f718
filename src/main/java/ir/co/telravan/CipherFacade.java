/*
 * Encrypts strings into a versioned "scheme:ciphertext" form and decrypts them by reading the
 * scheme id back from that prefix. Encryption always uses DEFAULT_VERSION, which findScheme maps
 * to DesCipherScheme. Decryption returns the input unchanged when it has no colon or names a
 * scheme findScheme does not know, so plain values pass through.
 */
package ir.co.telravan;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public class CipherFacade {

	public static final String DEFAULT_VERSION = "S1";

	private static CipherScheme findScheme(String schemeId) {
		switch (schemeId) {
		case "S1":
			return new DesCipherScheme();
		default:
			return null;
		}
	}

	public static String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		CipherScheme scheme = findScheme(DEFAULT_VERSION);
		// Output looks like "S1:" followed by the Base64 ciphertext.
		return DEFAULT_VERSION + ":" + scheme.encrypt(value);
	}

	public static String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		// values without a known "scheme:" prefix are returned unchanged
		if (!value.contains(":"))
			return value;
		// A limit of 2 splits only at the first colon, so "S1:a:b" gives scheme "S1" and payload
		// "a:b".
		String[] parts = value.split(":", 2);
		CipherScheme scheme = findScheme(parts[0]);
		if (scheme == null)
			return value;
		return scheme.decrypt(parts[1]);
	}

}
