/*
 * Encrypts and decrypts strings with DES, using a key built from the UTF-8 bytes of a password
 * string. The constructor builds one encrypting and one decrypting Cipher from that key, and they
 * are reused for every call. Ciphertext is carried as Base64 text.
 */
package ir.co.telravan;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;

public class DesCipher  {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";


	Cipher encryptCipher;
	Cipher decryptCipher;

	public DesCipher(String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		SecretKey secret = DesCipher.deriveKey(key);

		// With plain "DES" the provider picks its default mode and padding. Cipher objects keep
		// internal state, so one instance should not be used from several threads at once.
		encryptCipher = Cipher.getInstance("DES");
		decryptCipher = Cipher.getInstance("DES");

		encryptCipher.init(Cipher.ENCRYPT_MODE, secret);
		decryptCipher.init(Cipher.DECRYPT_MODE, secret);
	}

	@SneakyThrows
	public String encrypt(String val){
		byte[] cleartext = val.getBytes("UTF8");
		byte[] ciphertext = encryptCipher.doFinal(cleartext);
		return new String(Base64.encodeBase64(ciphertext), CHARSET);
	}
	
	@SneakyThrows
	public String decrypt(String val){
		// Reverses encrypt: Base64 to bytes, decrypt, then decode as UTF-8.
		byte[] cleartextBytes = Base64.decodeBase64(val);
		byte[] cleartext = decryptCipher.doFinal(cleartextBytes);
		return new String(cleartext,"UTF8");
	}
	
	/**
	 * DESKeySpec uses the first 8 bytes of the password and throws InvalidKeyException when there
	 * are fewer than 8.
	 */
	private static SecretKey deriveKey(String password)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] bytes = password.getBytes(CHARSET);
		DESKeySpec desKeySpec = new DESKeySpec(bytes);
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
		 return secretKeyFactory.generateSecret(desKeySpec);
	}


}
