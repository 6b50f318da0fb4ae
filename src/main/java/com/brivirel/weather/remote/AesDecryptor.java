/*
 * Turns an AES-encrypted byte array into text: a fixed Base64 key string is decoded into an AES
 * key, the data is decrypted in ECB mode with PKCS5 padding, and the plaintext bytes are read as
 * UTF-8.
 */
package com.brivirel.weather.remote;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor
{
	public static String decrypt(byte[] data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String decodedKey = "S3VhQ2VpNHpyb2hHZWVsNg==";
		SecretKey key = new SecretKeySpec(Base64.decode(decodedKey, Base64.DEFAULT), "AES");

		Cipher aesEcb = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aesEcb.init(Cipher.DECRYPT_MODE, key);
		// Throws IllegalBlockSizeException when the input length is not a multiple of the 16-byte
		// AES block, and BadPaddingException when the padding does not check out.
		byte[] decryptedData = aesEcb.doFinal(data);
		return new String(decryptedData, "UTF-8");
	}
}
