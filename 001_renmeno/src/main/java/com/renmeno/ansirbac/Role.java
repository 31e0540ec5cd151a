/*
 * Holds a role's id, name and optional attribute; ordering, equality and hashing all depend on
 * roleId alone, so two Roles with the same id but different names are equal.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;

public class Role implements Serializable {
	protected String roleId = null;

	protected String roleName = null;
 
	protected String attribute = null;
	
	public Role(String roleId, String roleName, String attribute) {
		super();
		this.roleId = roleId;
		this.roleName = roleName;
		this.attribute = attribute;
	}

	public Role(String roleId, String roleName) {
		super();
		this.roleId = roleId;
		this.roleName = roleName;
		this.attribute = null;
	}

	public Role(String roleId)
	{
		super();
		this.roleId = roleId;
		this.roleName = null;
		this.attribute = null;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getAttribute() {
		return attribute;
	}

	/**
	 * The class does not declare Comparable; this returns -1 for null or non-Role arguments, so
	 * equals is false for them, and a null roleId throws NullPointerException here and in
	 * hashCode.
	 */
	public int compareTo(Object o) {
		if (o != null) {
			if (o instanceof Role) {
				return roleId.compareTo(((Role) o).getRoleId());
			}
		}
		return -1;
	}

	public int hashCode() {
		return roleId.hashCode();
	}

	public boolean equals(Object o) {
		return (compareTo(o) == 0);
	}

	/**
	 * For example, Role("r1","admin") gives "r1[admin,]", while Role("r1") gives "r1[null,]",
	 * because StringBuffer appends a null name as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(roleId);
		sb.append('[');
		sb.append(roleName);
		sb.append(',');
		sb.append(attribute != null ? attribute : "");
		sb.append(']');
		return sb.toString();
	}
}
