/*
 * Declares a lookup contract that presents existing user and group data through the RBAC types
 * GroupInfo, UserInfo and GroupStructure. Group navigation methods take a GroupInfo and return
 * related groups, while user queries cover either all users or the users of one group.
 */
package com.renmeno.tmaxrbac.legacy;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.GroupStructure;

import java.util.Collection;

/**
 * 기존 User/Group Information 호환을 위한 Adapter.
 */
public interface LegacyInfoAdapter {
	// Group 관련 Function
	public Collection getRootGroups(String categoryName);
	/**
	 * This no-argument overload takes no category name, unlike the overload above it.
	 */
	public Collection getRootGroups();
	public Collection getChildrenGroups(GroupInfo parentGroupInfo);
	public Collection getDescendantGroups(GroupInfo parentGroupInfo);
	public GroupInfo getParentGroup(GroupInfo groupInfo);
	public Collection getAscendentGroups(GroupInfo groupInfo);
	
	// User 관련 Function
	public Collection getUsers();
	
	public Collection getUsers(GroupInfo rbacGroup);
	
	public Collection getGroups(UserInfo userInfo);
	
	public Collection getGroupsIncludeHierarchy(UserInfo userInfo);
		
	/**
	 * Groups are looked up by name or ID, and users by name, UID or ID; every one of these
	 * identifiers is passed as a String.
	 */
	public GroupInfo getGroupInfoByName(String groupName);
	
	public GroupInfo getGroupInfoByID(String groupId);
		
	public UserInfo getUserInfoByName(String userName);
		
	public UserInfo getUserInfoByUID(String uid);
		
	public UserInfo getUserInfoByID(String userId);
	
	
	public GroupStructure getGroups();
	
	public GroupStructure getRelations();
}
