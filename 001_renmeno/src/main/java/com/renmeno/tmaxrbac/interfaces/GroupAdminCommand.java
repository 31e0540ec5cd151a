/*
 * Declares the administrative write operations on groups: creating and removing categories, groups
 * and derived groups, linking groups as ascendant and descendant, assigning users and roles to
 * groups and derived groups, and linking delegation bundles. Every operation except saveChanges
 * reports its outcome as an int. saveChanges takes a category, a timestamp and a collection of old
 * relations. The only caller shown that checks a result does so for the inherited deleteUser, and
 * it treats 0 as success.
 */
package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.GroupInfo;

import java.util.Collection;

public interface GroupAdminCommand extends AdminCommand
{
	public int addCategory(String categoryName);
	public int bindUpGroupsInCategory(String[] groupNames, String categoryName);
	public int exceptGroupsFromCategory(String groupName, String categoryName);
	
	public int deleteCategory(String categoryName);
	/**
	 * Overload of the one-argument form with an explicit cascade flag; the one-argument form does
	 * not say which behaviour it picks.
	 */
	public int deleteCategory(String categoryName, boolean cascade);
	
	public int addGroup(GroupInfo grInfo);
	public int alterGroup(String groupName, String newName);
	public int deleteGroup(String groupName);
	
	public int deleteGroup(String groupName, boolean cascade);
	
	public int addInheritanceOfGroup(String parentGroup, String childGroup);
	
	public int addDescendentOfGroup(String ascendentGroup, GroupInfo descendent);
	
	public int addAscendentOfGroup(GroupInfo inCategory, String ascendentGroup);
	
	/**
	 * 주어진 ascendentGroup의  descendentGroup으로서의 관계를 해제한다.
	 */
	public int deleteInheritanceOfGroup(String ascendentGroup, String descendentGroup);
	
	public int createDerivedGroup(String derivedName, Collection groups);
	public int disjointDerivedGroup(String derivedName);
	
	public int assignRoleTodrvGroup(String derivedName, String roleName);
	public int deassignRoleFromDrvGroup(String derivedName, String roleName);
	
	public int assignUserToGroup(String userName, String groupName);
	public int deassignUserFromGroup(String userName, String groupName);
	
	public int assignRoleToGroup(String roleName, String groupName);
	public int deassignRoleFromGroup(String roleName, String groupName);
	
	public int linkdelegationBundletoGroup(String strDBundle, String groupName);
	/**
	 * Unlike the link method above, unlinking takes a collection of role names rather than a group
	 * name.
	 */
	public int unlinkdelegationBundlefromGroup(String strDBundle, Collection roleNames);
	
	public void saveChanges(String editCategory, long timestamp, Collection oldRelations);
	
}
