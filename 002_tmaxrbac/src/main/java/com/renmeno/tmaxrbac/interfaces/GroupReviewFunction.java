/*
 * Declares read-only queries over groups and the users, roles, categories and derived groups
 * linked to them, on top of the base review contract. Most lookups take a group or role name and
 * return a raw Collection, so the element type is set by the implementation, not by these
 * signatures. Change history is read through two methods: getChanges returns a LimitedCollection
 * and getLatestChanges returns a DifferenceRS.
 */
package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.difference.DifferenceRS;

import java.util.Collection;

/**
 * Group 관련 REVIEW 함수
 */
public interface GroupReviewFunction extends ReviewFunction {

	/**
	 * Four distinct codes, 1 through 4; as interface constants they are implicitly public static
	 * final and inlined into callers at compile time, so changing a value requires recompiling
	 * those callers.
	 */
	public static final int SELECT_USERCHANGE =1;
	public static final int SELECT_GROUPCHANGE =2;
	public static final int SELECT_USERGROUPCHANGE =3;
	public static final int SELECT_RESOURCECHANGE =4;
	

	public Collection getBindingGroups(String groupName);
	
	public Collection assignedUsersOfGroup(String groupName);
	
	public Collection assignedGroups(String groupName);
	
	public Collection authorizedUsersOfGroup(String groupName);
	
	public Collection authorizedGroups(String groupName);
	
	/**
	 * Direct and inherited lookups come in matching pairs that run both ways, from a group to its
	 * roles and from a role to its groups.
	 */
	public Collection directAssignedRolesOfGroup(String groupName);
	
	public Collection directAssignedGroupsOfRole(String roleName);
	
	public Collection directAuthorizedRolesOfGroup(String groupName);
	
	public Collection directAuthorizedGroupsOfRole(String roleName);
	
	public Collection inheritedAssignedRolesOfGroup(String groupName);
	
	public Collection inheritedAssignedGroupsOfRole(String roleName);
	
	public Collection inheritedAuthorizedRolesOfGroup(String groupName);
	
	public Collection inheritedAuthorizedGroupsOfRole(String roleName);
	
	public Collection allAvailableRoles(String groupName);
	
	public Collection allAvailableUser(String groupName);
	
	
	public Collection getChildrenGroup(String groupName);
	
	public Collection getParentGroup(String groupName);
	
	public Collection getRootGroupWithCategory(String categoryName);
	public Collection getCategorys();
	
	public String getCategory(String groupName);
	
	public Collection getRootGroupWithoutCategory();

	
	public Collection derivedGroups();
	public Collection derivedGroups(String drvGroup);
	
	public Collection assignedUsersOfDerviedGroup(String groupName);
	
	public Collection assignedRolesOfDerivedGroup(String groupName);
	
	public Collection authorizedRolesOfDerivedGroup(String groupName);
	
	public GroupInfo getGroupInfoByName(String groupName);
	public GroupInfo getGroupInfoByID(String groupId);
	

	
	/**
	 * Both change queries take a start and count pair; only getChanges also takes a time range
	 * given as two long values.
	 */
	public LimitedCollection getChanges(long startTime,long endTime,int groupRemove,int startNodeType,String startChangeIds,int start,int count);
	public DifferenceRS getLatestChanges(int start, int count);
	
	
	/**
	 * Groups and relations come back as two separate objects that share the GroupStructure type.
	 */
	public GroupStructure getGroups();
	public GroupStructure getRelations();
	
}
