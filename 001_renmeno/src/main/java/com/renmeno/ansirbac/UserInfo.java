/*
 * Declares read access to a user's id, name and uid, requires implementations to be Comparable and
 * Serializable, and defines three String constants.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;

public interface UserInfo extends Comparable, Serializable {
	final static String id = "u_name";

	final static String name = "u_exp";

	final static String uid = "u_uid";

	public String getUserID();

	public String getUsername();

	public String getUserUID();
}
