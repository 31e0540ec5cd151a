package com.renmeno.ansirbac.util;

/**
 * 표준 Base64 인코딩 (java.util.Base64에 넘긴다).
 */
public class SunBase64 {
	/**
	 * Uses the standard alphabet with padding and no line breaks. A null array throws.
	 */
	public static String byteArrayToBase64(byte[] a) {
		return java.util.Base64.getEncoder().encodeToString(a);
	}
}
