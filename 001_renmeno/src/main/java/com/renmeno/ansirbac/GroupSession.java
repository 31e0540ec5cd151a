/*
 * Associates one group name with a list of session identifiers added one at a time. Equality and
 * hash use the group only, so two instances with different sessions compare equal and collide in
 * sets or maps.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class GroupSession implements Serializable
{
	protected String group;
	protected Collection sessions;
	
	public GroupSession(String group)
	{
		this.group = group;
		// The ArrayList keeps insertion order and accepts duplicate session IDs.
		sessions = new ArrayList();
	}
	
	public void addSession(String session)
	{
		sessions.add(session);
	}
	
	public String getGroup()
	{
		return group;
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers affect this object.
	 */
	public Collection getSessions()
	{
		return sessions;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(group);
		// A group g with sessions s1 and s2 prints as g[s1, s2].
		sb.append(sessions.toString());
		return sb.toString();
	}

	public boolean equals(Object obj)
	{
		if (obj == null || obj instanceof GroupSession == false)
		{
			return false;
		}
		return group.equals(((GroupSession)obj).group);
	}

	public int hashCode()
	{
		return group.hashCode();
	}
}
