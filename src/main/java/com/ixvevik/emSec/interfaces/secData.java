/*
 * Turns strings into AES cipher text, and hex cipher text back into plain bytes, for one key that
 * is fixed at construction. The constructor derives the key bytes once. encrypt and decrypt each
 * pad or unpad around a fresh cipher from cipher(). Hex conversion happens in bytesToHex on the
 * way out and in hexToBytes on the way in, so the output of bytesToHex(encrypt(s)) is what decrypt
 * expects.
 */
package com.ixvevik.emSec.interfaces;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the secure link between the app and its server.
 *
 * AES in CBC mode without cipher padding, IV = the 16 ASCII bytes "1234567890abcdef" (the vector
 * that cryp declares). The key is the UTF-8 bytes of the key string, right-padded with 0x00 to 16,
 * 24 or 32 bytes (the smallest that fits; longer keys are cut to 32). encrypt pads the UTF-8
 * plain text with 0x00 to a multiple of 16 bytes; decrypt takes hex text and strips every
 * trailing 0x00 byte of the result. Cipher text travels as lower-case hex (bytesToHex).
 */
public class secData {

	final static private String initialVectorString = "1234567890abcdef";
	final static private int BLOCK = 16;
	final static private char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Null when the key string was null or empty; the constructor still succeeds, and the first
	 * encrypt or decrypt throws InvalidKeyException.
	 */
	private byte[] keyBytes;

	public secData(String key) {
		super();
		keyBytes = makeKey(key);
	}

	/**
	 * Encrypts the UTF-8 bytes of plain, 0x00-padded to whole blocks. "" gives an empty array.
	 */
	public byte[] encrypt(String plain) throws Exception {
		if (plain == null)
			throw new IllegalArgumentException("nothing to encrypt");
		byte[] data = plain.getBytes("UTF-8");
		// Rounds up to the next multiple of BLOCK: 20 bytes give ((20 + 15) / 16) * 16 = 32, so
		// copyOf appends 12 zero bytes; 16 bytes stay 16.
		int padded = ((data.length + BLOCK - 1) / BLOCK) * BLOCK;
		data = Arrays.copyOf(data, padded);
		if (padded == 0)
			return data;
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	/**
	 * Decrypts hex cipher text (either case, surrounding white space ignored) and removes the
	 * trailing 0x00 padding.
	 */
	public byte[] decrypt(String hexData) throws Exception {
		if (hexData == null)
			throw new IllegalArgumentException("nothing to decrypt");
		byte[] data = hexToBytes(hexData.trim());
		// NoPadding accepts only whole blocks, so a bad length is reported here with its byte
		// count, before any cipher is built.
		if (data.length == 0 || data.length % BLOCK != 0)
			throw new GeneralSecurityException("cipher text is not a whole number of blocks: " + data.length);
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(data);
		int end = plain.length;
		while (end > 0 && plain[end - 1] == 0)
			end--;
		return Arrays.copyOf(plain, end);
	}

	/**
	 * Two lower-case hex digits per byte; null gives "".
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null)
			return "";
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masks off sign extension: byte -91 becomes 165, written as "a5".
			int v = data[i] & 0xff;
			out[i * 2] = HEX[v >>> 4];
			out[i * 2 + 1] = HEX[v & 0x0f];
		}
		return new String(out);
	}

	//##############################################################################################

	private Cipher cipher(int mode) throws Exception {
		if (keyBytes == null)
			throw new InvalidKeyException("empty key");
		// A new Cipher on every call, so encrypt and decrypt share no cipher state between calls.
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(keyBytes, "AES"),
				new IvParameterSpec(initialVectorString.getBytes("US-ASCII")));
		return c;
	}

	private static byte[] makeKey(String key) {
		if (key == null || key.length() == 0)
			return null;
		byte[] raw;
		try {
			raw = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			raw = key.getBytes();
		}
		// Picks the smallest AES key size that holds the bytes: 10 bytes give 16, 20 give 24, and
		// 40 give 32, with copyOf dropping the last 8.
		int size = raw.length <= 16 ? 16 : (raw.length <= 24 ? 24 : 32);
		return Arrays.copyOf(raw, size);
	}

	private static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd hex length");
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = hexValue(hex.charAt(i * 2));
			int lo = hexValue(hex.charAt(i * 2 + 1));
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not hex at " + (i * 2));
			// High digit, then low: "a5" gives (10 << 4) | 5 = 165, stored as byte -91.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		// Any other character, including white space inside the text, yields -1 and makes
		// hexToBytes throw.
		return -1;
	}
}
