package com.renmeno.ansirbac;

/**
 * 로그 한 건: 메시지 코드와 그 내용. commons-logging의 Log에 넘겨지며, toString()이 출력된다.
 */
public class LogRecord {
	private int code;
	private String message;

	public LogRecord(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * The code goes in brackets before the message: code 7 with "saved" gives "[7] saved".
	 */
	public String toString() {
		return "[" + code + "] " + message;
	}
}
