/*
 * Turns a char array of Base64 text into bytes with Android's default decoding flags.
 */
package beldazo.dotcall.utils;

import android.util.Base64;

/**
 * Decodes Base64 text such as the configuration's logo.
 */
public class Base64Coder {
	public static byte[] decode(char[] in) {
		return Base64.decode(new String(in), Base64.DEFAULT);
	}
}
