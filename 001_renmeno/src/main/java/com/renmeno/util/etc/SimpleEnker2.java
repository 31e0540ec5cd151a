package com.renmeno.util.etc;

/**
 * 설정 파일에 적힌 값(SMTP 아이디, 비밀번호)을 푼다.
 * 값은 원문의 UTF-8 바이트를 Base64로 적은 것이다 (README 참고).
 */
public class SimpleEnker2 {
	public static String decrypt(String s) throws Exception {
		// Surrounding whitespace is trimmed before decoding. Input that is not Base64 throws
		// IllegalArgumentException.
		return new String(java.util.Base64.getDecoder().decode(s.trim()), "UTF-8");
	}
}
