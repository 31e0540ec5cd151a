/*
 * UserInfo holding a user ID, a UID, a display name and an int flag that defaults to 1. Identity
 * rests on the UID rather than the user ID: compareTo, equals and hashCode all use userUID.
 */
package com.renmeno.ansirbac;

/**
 * <p>
 * <code>DefaultUserInfo</code>
 * </p>
 * 사용자에 대하여 저장되는 정보는 다음과 같다.
 */
public class DefaultUserInfo implements UserInfo
{
	protected String userID;
	protected String userUID;
	protected String username;
	protected int legacyMaked = 1;
	
	public DefaultUserInfo(String id, String name, String uid)
	{
		this.userID = id;
		this.userUID = uid;
		this.username = name;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getUserUID()
	{
		return userUID;
	}

	public String getUsername()
	{
		return username;
	}

	public void setLegacyMaked(int maked)
	{
		this.legacyMaked = maked;
	}
	
	public int isLegacyMaked(){
		return legacyMaked;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Prints the ID, then name and UID in parentheses, e.g. u1(Name,100).
		sb.append(userID);
		sb.append('(');
		sb.append(username);
		sb.append(',');
		sb.append(userUID);
		sb.append(')');
		return sb.toString();
	}

	public boolean equals(Object other)
	{
		return compareTo(other) == 0;
	}

	public int compareTo(Object o)
	{
		// Null or non-UserInfo arguments give -1, so equals returns false; two users with the same
		// UID but different IDs are equal.
		if (o == null || o instanceof UserInfo == false)
		{
			return -1;
		}
		return userUID.compareTo(((UserInfo)o).getUserUID());
	}

	public int hashCode()
	{
		return userUID.hashCode();
	}
}
