package com.t4l.awt;

import java.io.IOException;

/**
 * Base64 and the encoding of stored passwords.
 */
public class Encrypt {
	public static String base64Encode(byte[] data) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64Decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}

	/** Encodes a string as one line of ASCII text; decodeString gives it back. */
	public static String encodeString(String s) throws IOException {
		return base64Encode(s.getBytes("UTF-8"));
	}

	public static String decodeString(String s) throws IOException {
		return new String(base64Decode(s), "UTF-8");
	}
}
