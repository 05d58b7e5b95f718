/*
 * Contract for a reversible cipher over strings and streams, plus a name. In DesCipherScheme the
 * name matches the prefix CipherFacade maps to it.
 */
package ir.co.telravan;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public interface CipherScheme {
	public String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	public String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	/**
	 * The shown implementation throws RuntimeException for both stream methods.
	 */
	public void encryptStream(InputStream is, OutputStream os);

	public void decryptStream(InputStream is, OutputStream os);

	String getName();
}
