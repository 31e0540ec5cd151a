package com.renmeno.ansirbac;

/**
 * 
 * <p>
 * <code>EIMUserInfo</code>
 * </p>
 * EIM을 연동한 사용자 정보를 저장할 UserInfo의 subclass
 */
public class EIMUserInfo extends DefaultUserInfo {

	/**
	 * The password takes no part in equality. The inherited equals and hashCode use the UID only,
	 * so users that differ only by password are equal.
	 */
	protected String password;
	
	/**
	 * Construct EIMUserInfo with a password.
	 * 
	 * @param id
	 *      User id which is stored as a Key
	 * @param name
	 *      User name is required for user management
	 * @param uid
	 *      User UID
	 * @param password
	 *      User password
	 */
	public EIMUserInfo(String id, String name, String uid, String password){
		super(id, name ,uid );
		this.password = password;
	}
	
	/**
	 * The password stays null until setPassword is called.
	 */
	public EIMUserInfo(String id, String name, String uid) {
		super(id, name, uid);
	}

	/**
	 * Method setPassword.
	 * @param pwd
	 */
	public void setPassword(String pwd){
		this.password = pwd;
	}

	/**
	 * Method getPassword.
	 * @return String
	 */
	public String getPassword(){
		return this.password;
	}
	
}
