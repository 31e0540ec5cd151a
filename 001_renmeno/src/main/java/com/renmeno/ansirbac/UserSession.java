/*
 * Groups session identifiers under one user id; equality and hashing use only the user id, so two
 * UserSession objects for the same user are equal whatever sessions they hold.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class UserSession implements Serializable 
{
	
	protected String userid;
	/**
	 * getSessions returns this list itself, and addSession keeps duplicates.
	 */
	protected Collection sessions;

	public UserSession(String userid) 
	{
		super();
		this.sessions = new ArrayList();
		this.userid = userid;
	}

	public void addSession(String sr) 
	{
		sessions.add(sr);
	}
	
	public String getUser()
	{
		return userid;
	}

	public Collection getSessions()
	{
		return sessions;
	}
	
	public boolean equals(Object obj)
	{
		if( obj != null )
		{
			if( obj instanceof UserSession )
			{
				return userid.equals( ( (UserSession)obj ).userid );
			}
		}
		return false;
	}
	
	/**
	 * For example, UserSession("u1") after addSession("s1") prints "u1[s1]".
	 */
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append( userid );
		sb.append( sessions.toString() );
		return sb.toString();
	}
	
	public int hashCode()
	{
		return userid.hashCode();
	}
	
}
