/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, keyed by the MD5 digest
 * of a fixed passphrase. encryptString makes a 16-digit random IV, sets the shared key and IV,
 * encrypts, Base64-encodes the result and puts the IV text in front; decryptString splits that
 * layout apart and reverses the steps. The cipher, key and IV are static, so all Crypto instances
 * share them, and the constructor must run first because it creates the cipher. Failures inside
 * are logged and give null rather than throwing.
 */
package com.cyvirix.rockblaster;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	private static String CIPHER_ALGORITHM = "AES";
	private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static String MESSAGEDIGEST_ALGORITHM = "MD5";
	private byte[] passwordKey;
	private static IvParameterSpec ivParameterSpec;
	private static String pass = "PASSPHRASE_PLACEHOLDER";
	private static SecretKey secretKey;
	private static Cipher aesCipher;

	public Crypto() {
		try {
			aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			Log.e(Constants.LOG_TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(Constants.LOG_TAG, "No such padding PKCS5", e);
		}
	}

	// result is the 16 character IV followed by the base64 encoded cipher text
	public String encryptString(String sPlain) {
		String base64EncodedEncryptedData;

		byte[] encryptedTextBytes;

		String IV = generateIV();
		// MD5 yields 16 bytes, which makes a 128-bit AES key.
		passwordKey = encodeDigest(pass);
		secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);
		// The IV characters are single digits, so 16 of them become the 16 bytes CBC needs for
		// AES's block size.
		ivParameterSpec = new IvParameterSpec(IV.getBytes());

		byte[] plainTextBytes = sPlain.getBytes();

		encryptedTextBytes = encrypt(plainTextBytes);

		base64EncodedEncryptedData = new String(Base64Coder.encode(encryptedTextBytes));

		// Putting the plain IV text first lets decryptString take it back from the first 16
		// characters.
		base64EncodedEncryptedData = IV + base64EncodedEncryptedData;

		return base64EncodedEncryptedData;

	}

	public String decryptString(String sEncrypted) {

		// Input shorter than 16 characters makes substring throw StringIndexOutOfBoundsException.
		String sIV = sEncrypted.substring(0, 16);
		String base64EncodedEncryptedData = sEncrypted.substring(16);

		passwordKey = encodeDigest(pass);
		secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);		
		ivParameterSpec = new IvParameterSpec(sIV.getBytes());

		byte[] encryptedTextBytes;

		byte[] plainTextBytes;

		encryptedTextBytes = Base64Coder.decode(base64EncodedEncryptedData);

		plainTextBytes = decrypt(encryptedTextBytes);

		// Decoding with the default charset reverses the getBytes call made on the plain text in
		// encryptString.
		String decryptedString = new String(plainTextBytes);

		return decryptedString;
	}

	private byte[] encrypt(byte[] plainTextBytes) {
		try {
			// init relies on secretKey and ivParameterSpec having just been set by the public
			// caller; if init fails, null is returned without calling doFinal.
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(Constants.LOG_TAG, "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(Constants.LOG_TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		}
		try {
			return aesCipher.doFinal(plainTextBytes);
		} catch (IllegalBlockSizeException e) {
			Log.e(Constants.LOG_TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(Constants.LOG_TAG, "Bad padding", e);
		}
		return null;
	}

	private byte[] decrypt(byte[] encryptedTextBytes) {
		try {
			aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
		} catch (InvalidKeyException e) {
			Log.e(Constants.LOG_TAG, "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(Constants.LOG_TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		}
		try {
			return aesCipher.doFinal(encryptedTextBytes);
		} catch (IllegalBlockSizeException e) {
			Log.e(Constants.LOG_TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(Constants.LOG_TAG, "Bad padding", e);
		}
		return null;
	}

	private byte[] encodeDigest(String thePassword) {
		try {
			return MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM).digest(thePassword.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e(Constants.LOG_TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
		}
		return null;
	}

	private String generateIV() {
		int blocksize = 16;
		Random random = new Random();
		String IV = "";

		for (int i = 0; i < blocksize; i++) {
			// nextInt(9) returns 0 to 8, so each step adds one digit; sixteen draws might give
			// "3805126470128834".
			IV += Integer.toString(random.nextInt(9));
		}

		return IV;
	}

}
