/*
 * Encrypts a string to bytes and back with AES, using a key built from a string's UTF-8 bytes.
 * Each call builds its own Cipher, so concurrent calls share no cipher state. The key's UTF-8
 * length must be a valid AES key size (16, 24 or 32 bytes), or init throws InvalidKeyException.
 */
package com.brivirel.am3.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

  public static byte[] encrypt(String input, String key) throws UnsupportedEncodingException, InvalidKeyException,
          NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // AES key from the UTF-8 bytes of the key string
    Key secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

    // PKCS7 padding rounds the output up to the next multiple of 16 bytes and adds a full block
    // when the input already fills one: 5 input bytes give 16, and 16 give 32.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
    byte[] cipherText = cipher.doFinal(input.getBytes(Charset.forName("UTF-8")));

    return cipherText;
  }

  public static String decrypt(byte[] cipherText, String key) throws UnsupportedEncodingException, InvalidKeyException,
          NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Key secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
    cipher.init(Cipher.DECRYPT_MODE, secretKey);
    // A wrong key or altered ciphertext usually fails the padding check with BadPaddingException
    // rather than returning text.
    String decryptString = new String(cipher.doFinal(cipherText), "UTF-8");

    return decryptString;
  }
}
