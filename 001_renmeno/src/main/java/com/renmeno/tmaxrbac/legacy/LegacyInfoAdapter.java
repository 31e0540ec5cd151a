/*
 * Read-only lookup contract for group and user data kept outside the RBAC store. It covers
 * categories, root groups, parent, child, ascendant and descendant lookups, group memberships, and
 * lookups of groups and users by name or identifier, plus GroupStructure snapshots. AdapterTest in
 * this document implements it with SQL over legacy tables.
 */
package com.renmeno.tmaxrbac.legacy;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.GroupStructure;

import java.util.Collection;

public interface LegacyInfoAdapter
{
	public Collection getCategorys();
	public Collection getRootGroups(String category);
	
	public Collection getRootGroups();
	
	public Collection getChildrenGroups(GroupInfo item);
	
	public Collection getDescendantGroups(GroupInfo item);
	
	/**
	 * Legacy Group, User Information acquirement.
	 */
	public GroupInfo getParentGroup(GroupInfo item);
	
	public Collection getAscendentGroups(GroupInfo item);
	
	public Collection getUsers();
	
	public Collection getUsers(GroupInfo item);
	
	public Collection getGroups(UserInfo user);
	
	public Collection getGroupsIncludeHierarchy(UserInfo user);
	
	public GroupInfo getGroupInfoByName(String name);
	
	public GroupInfo getGroupInfoByID(String ID);
	
	public UserInfo getUserInfoByName(String name);
	
	public UserInfo getUserInfoByUID(String uid);
	
	public UserInfo getUserInfoByID(String ID);
	
	public GroupStructure getGroups();
	public GroupStructure getRelations();
}
