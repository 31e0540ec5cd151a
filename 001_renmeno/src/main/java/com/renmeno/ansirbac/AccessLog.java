/*
 * Holds one access-log entry. save() overwrites all four fields in one call, the getters read them
 * back, and toString joins them with colons, so save("u1", "d1", "read", 0) prints u1:d1:read:0.
 */
package com.renmeno.ansirbac;

/**
 * 접근 로그 한 건: 누가(userid) 어떤 객체(object)에 어떤 오퍼레이션(operation)을 요청했고 그 결과(result)는 무엇인지.
 */
public class AccessLog {
	private String userid;
	private String object;
	private String operation;
	private int result;

	public void save(String userid, String object, String operation, int result) {
		this.userid = userid;
		this.object = object;
		this.operation = operation;
		this.result = result;
	}

	public String getUserid() {
		return userid;
	}

	public String getObject() {
		return object;
	}

	public String getOperation() {
		return operation;
	}

	public int getResult() {
		return result;
	}

	public String toString() {
		return userid + ":" + object + ":" + operation + ":" + result;
	}
}
