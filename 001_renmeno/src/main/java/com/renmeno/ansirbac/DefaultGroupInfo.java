/*
 * GroupInfo holding an ID, a name, an optional category and an int flag that defaults to 1.
 * Identity is the group ID: compareTo orders by it, equals is compareTo returning zero, and
 * hashCode hashes it, so a null ID makes these methods throw NullPointerException.
 */
package com.renmeno.ansirbac;

/**
 * <p>
 * <code>DefaultGroupInfo</code>
 * </p>
 * 그룹에 대하여 저장되는 정보는 다음과 같다.
 */
public class DefaultGroupInfo implements GroupInfo
{
	protected String groupID;
	protected String groupName;
	protected String category;
	/**
	 * Starts at 1 for every new instance; only setLegacyMaked changes it.
	 */
	protected int legacyMaked = 1;

	public int hashCode()
	{
		return groupID.hashCode();
	}

	public DefaultGroupInfo(String id, String name)
	{
		this(id, name, null);
	}

	public DefaultGroupInfo(String id, String name, String category)
	{
		this.groupID = id;
		this.groupName = name;
		this.category = category;
	}

	/**
	 * Method getCategory.
	 * @return String
	 */
	public String getCategory()
	{
		return category;
	}

	/**
	 * 엡에러 집단 id를 얻는다.
	 * @return String 엡에러 집단 id
	 */
	public String getGroupID()
	{
		return groupID;
	}

	/**
	 * Method getGroupName.
	 * @return String
	 */
	public String getGroupName()
	{
		return groupName;
	}

	public void setLegacyMaked(int maked)
	{
		this.legacyMaked = maked;
	}

	public int isLegacyMaked()
	{
		return legacyMaked;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(groupID);
		sb.append('(');
		sb.append(groupName);

		// Category is optional: with it the text reads g1(Admins,ops), without it g1(Admins).
		if (category != null)
		{
			sb.append(',');
			sb.append(category);
		}
		sb.append(')');
		return sb.toString();
	}

	public boolean equals(Object other)
	{
		return compareTo(other) == 0;
	}

	public int compareTo(Object o)
	{
		// Null and non-GroupInfo arguments give -1, which makes equals false; any GroupInfo
		// implementation with the same ID compares equal.
		if (o == null || o instanceof GroupInfo == false)
		{
			return -1;
		}
		return groupID.compareTo(((GroupInfo)o).getGroupID());
	}
}
