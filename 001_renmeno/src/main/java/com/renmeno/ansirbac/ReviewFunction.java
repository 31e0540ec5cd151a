package com.renmeno.ansirbac;

import com.renmeno.ansirbac.delegation.Bundle;

import java.util.Collection;

/**
 * Query side of the API. Many methods share names and argument lists with RepositoryProvider.
 */
public interface ReviewFunction {

	/**
	 * This function allows an application to find all users assigned to a given
	 * role. Returns collection of UserInfo
	 */
	public Collection assignedUsers(String roleID);

	/**
	 * This function allows an application to find all roles to which a given
	 * user is assigned. Returns collection of Role
	 */
	public Collection assignedRoles(String userId);

	/**
	 * 
	 * This function allows an application to retrieve the collection of
	 * authorized users for a specified role. Returns collection of UserInfo
	 */
	public Collection authorizedUsers(String roleID);

	/**
	 * 
	 * This function allows an application to retrieve the roles to which a user
	 * is authorized. Returns collection of Role
	 */
	public Collection authorizedRoles(String userId);

	
	/**
	 * Returns subordinate roles of a given role. Single level of hierarchy
	 */
	public Collection getChildren(String roleId);

	/**
	 * Returns superior roles of a given role. Single level of hierarchy
	 */
	public Collection getParent(String roleId);

	/**
	 * Return roles within role hierarchy that don't have ascendant roles
	 */
	public Collection getRoot();

	/**
	 * This function allows an application to find a list of bundles that are
	 * linked to given user. Returns collection of Bundle
	 */
	public Collection userlinkeddelegationBundles(String userId);

	/**
	 * This function allows an application to find a user list of given bundle.
	 * Returns collection of UserInfo
	 */
	public Collection bundlelinkeduser(String bundleId);

	/**
	 * Unfiltered counterpart of userlinkeddelegationBundles.
	 */
	public Collection delegationBundles();

	/**
	 * This function allows an application to find a Bundle of given Id. Returns
	 * Bundle
	 */
	public Bundle getBundle(String bundleId);
 
	/*
	 * This function allows an application to retrieve role sets constructed of
	 * roles that are mutually exclusive with respect to user assignment.
	 * Returns collection of SessionAdministratedSSDRoleSets
	 */
	public Collection ssdRoleSets();

	/**
	 * Returns collection of Roles
	 */
	public Collection ssdRoleSetRoles(String ssdSetId);

	/**
	 * Returns cardinality of given SSDRoleSet
	 */
	public int ssdRoleSetCardinality(String ssdSetId);

	/**
	 * This function allows an application to retrieve role sets constructed of
	 * roles that are mutually exclusive with respect to user activation.
	 * Returns collection of AdministrativeDSDRoleSets
	 */
	public Collection dsdRoleSets();

	/**
	 * Return collection of Roles
	 */
	public Collection dsdRoleSetRoles(String dsdSetId);

	/**
	 * Returns cardinality of given DSDRoleSet
	 */
	public int dsdRoleSetCardinality(String dsdSetId);

	public Collection getSubjects();

	/**
	 * Like checkSSDViolating() and checkDSDViolating() in RepositoryProvider, these take no
	 * arguments.
	 */
	public Collection getElementofSSDViolating();

	public Collection getElementofDSDViolating();

	/**
	 * getMappedUsers sits beside getUsers with the same empty signature, and the two are separate
	 * queries in RepositoryProvider too.
	 */
	public Collection getUsers();

	public Collection getMappedUsers();

	/**
	 * One lookup per key that UserInfo exposes: getUsername, getUserUID and getUserID.
	 */
	public UserInfo getUserInfoByName(String userName);

	public UserInfo getUserInfoByUID(String uid);

	public UserInfo getUserInfoByID(String userId);

	public Role getRolebyId(String roleId);

	public LogWrapper getLogger();

	public void setLogger(LogWrapper logger);

	/**
	 * Same signature as RepositoryProvider.searchUser, where the first argument is named userId.
	 */
	public Collection searchUser(String object, String type); // search function
																// in UI

	// for viewing access logs
	public LimitedCollection getAccessLogs(long start, long end, String userId,
			String sessionId, String operation, int type, int offset, int size);

	/**
	 * Takes the filters of getAccessLogs without offset and size. Pass identical values so the
	 * count covers the rows being paged.
	 */
	public int getAccessLogsSize(long start, long end, String userId,
			String sessionId, String operation, int type);

}
