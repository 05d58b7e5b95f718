/*
 * Implements CipherScheme "S1" by delegating to DesCipher, with the key taken from the configured
 * serial. Each encrypt or decrypt builds a new DesCipher, so the serial is read again on every
 * call. Text encrypted under one serial decrypts only under that same serial. The stream methods
 * are not supported and throw.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public class DesCipherScheme implements CipherScheme {

	@Override
	public String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return new DesCipher(loadKey()).encrypt(value);
	}

	@Override
	public String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		return new DesCipher(loadKey()).decrypt(value);
	}

	@Override
	public void encryptStream(InputStream is, OutputStream os) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void decryptStream(InputStream is, OutputStream os) {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * The key is the configured serial, so it has to be at least 8 bytes in UTF-8 for DES key
	 * creation.
	 */
	private String loadKey() {
		return MigrationConfigCenter.getInstance().getSerial();
	}

	@Override
	public String getName() {
		// Same id as CipherFacade.DEFAULT_VERSION.
		return  "S1";
	}

}
