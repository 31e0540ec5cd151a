package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.difference.DifferenceRS;

import java.util.Collection;

/**
 * Read-only queries over groups, categories, derived groups, and their user and role assignments,
 * layered on the base ReviewFunction.
 */
public interface GroupReviewFunction extends ReviewFunction
{
	/**
	 * These fields sit in an interface, so they are implicitly final even without the keyword.
	 * Their names match the selection argument of getChanges and getLatestChanges.
	 */
	public static int SELECT_USERCHANGE 		= 1;
	public static int SELECT_GROUPCHANGE 		= 2;
	public static int SELECT_USERGROUPCHANGE 	= 3;
	public static int SELECT_RESOURCECHANGE		= 4;
	
	/**
	 * 어떤 대상 object를 가지는 그룹에 속한 모든 group를 반환한다.
	 */
	public Collection getBindingGroups(String objectName);
	
	/**
	 * 어떤 그룹에 속한 사용자들을 listing한다.
	 */
	public Collection assignedUsersOfGroup(String groupName);
	
	/**
	 * 어떤 사용자가 속한 그룹을 listing한다.
	 */
	public Collection assignedGroups(String userName);

	public Collection authorizedUsersOfGroup(String groupName);
	
	public Collection authorizedGroups(String userName);
	
	/**
	 * 어떤 그룹에 바로 할당된 역할을 listing한다.
	 */
	public Collection directAssignedRolesOfGroup(String groupName);
	
	/**
	 * 어떤 역할이 할당된 그룹을 listing한다.
	 */
	public Collection directAssignedGroupsOfRole(String roleName);
	
	/**
	 * 어떤 그룹에 바로 부가된 역할을 listing한다.
	 */
	public Collection directAuthorizedRolesOfGroup(String groupName);
	
	/**
	 * 어떤 역할이 부가된 그룹을 listing한다.
	 */
	public Collection directAuthorizedGroupsOfRole(String roleName);
	
	/* 상속받아 할당된 역할을 listing한다 */
	public Collection inheritedAssignedRolesOfGroup(String groupName);
	
	public Collection inheritedAssignedGroupsOfRole(String roleName);
	
	/* 상속받아 부가된 역할을 listing한다. */
	public Collection inheritedAuthorizedRolesOfGroup(String groupName);
	
	public Collection inheritedAuthorizedGroupsOfRole(String roleName);
	
	/**
	 * 직간접적으로 할당된 역할을 list한다.
	 */
	public Collection allAvailableRoles(String userName);
	
	public Collection allAvailableUser(String roleName);
	
	/**
	 * Category에 포함된 Group들을 listing한다.
	 */
	public Collection getChildrenGroup(String category);
	
	/**
	 * Returns a Collection, whereas LegacyInfoAdapter.getParentGroup returns a single GroupInfo,
	 * so a group here may have more than one parent.
	 */
	public Collection getParentGroup(String childGroup);
	public Collection getRootGroupWithCategory(String category);
	
	public Collection getCategorys();
	
	/**
	 * 입력된 group이 포함된 category를 반환한다.
	 */
	public String getCategory(String groupName);
	
	public Collection getRootGroupWithoutCategory();
	
	/**
	 * derivedGroup에 관련된 정보listing
	 */
	public Collection derivedGroups();
	
	public Collection derivedGroups(String groupName);
	
	/**
	 * 어떤 derivedGroup에 할당된 사용자 list
	 */
	public Collection assignedUsersOfDerviedGroup(String derivedGroupName);
	
	/**
	 * 어떤 derivedGroup에 할당된 역할을 list
	 */
	public Collection assignedRolesOfDerivedGroup(String derivedGroupName);
	
	/**
	 * 어떤 derivedGroup에 부가된 역할을 list
	 */
	public Collection authorizedRolesOfDerivedGroup(String derivedGroupName);
	
	public GroupInfo getGroupInfoByName(String groupName);
	public GroupInfo getGroupInfoByID(String groupID);
	
	public Collection grouplinkeddelegationBundles(String groupName);
	
	/**
	 * Takes two long bounds plus int limits and returns a LimitedCollection. getLatestChanges
	 * takes only selection and redundency.
	 */
	public LimitedCollection getChanges(long fromID, long endID, int selection, int redundency, String userIP, int maxDataID, int dataCount);
	
	public DifferenceRS getLatestChanges(int selection, int redundency);
	
	public GroupStructure getGroups();
	public GroupStructure getRelations();
}
