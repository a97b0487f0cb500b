/*
 * Hashes the string's UTF-8 bytes with MD5 and builds the hex text one byte at a time.
 */
package beldazo.dotcall.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a string as lower-case hex, as the MD5PIN and MD5PASSWORD masks send it.
 */
public class MD5 {
	public static String getMD5(String aText) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The mask gives a value from 0 to 255, so each of the 16 digest bytes prints as
			// exactly two digits, 32 in all.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
