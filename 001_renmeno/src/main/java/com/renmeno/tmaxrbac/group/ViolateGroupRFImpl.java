/*
 * Exposes one read-only review interface over role-based access data that includes groups. Group,
 * category, derived-group, delegation-link, violation and change-history queries go to a
 * RepositoryProviderGroup. Role, user, separation-of-duty set, subject, access-log and bundle
 * lookups are forwarded unchanged to a wrapped ReviewFunction. Instances come only from
 * getInstance, and construction gives the wrapped review function this object's logger. Many
 * provider-backed queries reject a null id by logging an error and returning an empty list
 * (getCategory returns null) without calling the provider. The other methods pass their arguments
 * through unchecked.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class ViolateGroupRFImpl implements GroupReviewFunction {
	/**
	 * Answers every group-specific query, including violation checks and change history.
	 */
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	/**
	 * Message catalogue fetched once at construction; its texts, keyed by the same numeric codes
	 * used in LogRecord, become the logged text.
	 */
	private Message M;
	/**
	 * Receives every role, user, separation-of-duty, access-log and bundle query forwarded
	 * unchanged.
	 */
	private ReviewFunction reviewfunction;

	/**
	 * Builds a new instance on every call; instances share nothing except the objects passed in.
	 */
	public static ViolateGroupRFImpl getInstance(ReviewFunction _reviewfunction,
			RepositoryProviderGroup _provider, LogWrapper _logger) {
		return new ViolateGroupRFImpl(_reviewfunction, _provider, _logger);
	}

	private ViolateGroupRFImpl(ReviewFunction _reviewfunction, RepositoryProviderGroup _provider,
			LogWrapper _logger) {
		this.reviewfunction = _reviewfunction;
		this.provider = _provider;
		this.logger = _logger;
		this.M = Message.getInstance();
		// Makes the wrapped review function log through the same logger; without this it would
		// keep whatever logger it had before.
		reviewfunction.setLogger(logger);
	}

	public Collection getBindingGroups(String Category) {
		if (Category == null) {
			// A null category logs code 2010000 and returns the shared immutable empty list, so
			// callers must not add to the result. Formatting with a null argument array
			// substitutes no values into the message text.
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.bindingGroups(Category);
	}

	public String getCategory(String groupId) {
		if (groupId == null) {
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			// Unlike the collection queries, a null id yields null here, so callers need their own
			// null check.
			return null;
		} else {
			String category = this.provider.getCategory(groupId);
			// The category is fetched before logging; the debug record carries code 2300040 with
			// message 2300010 filled with the group id as argument {0}.
			logger.debug(new LogRecord(2300040, MessageFormat
							.format(M.getMessage(2300010), new String[] { groupId })));

			return category;
		}
	}
	
	/**
	 * Same guard as getBindingGroups; a non-null user id reaches the provider unchanged.
	 */
	public Collection assignedGroups(String user) {
		if (user == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.assignedGroups(user);
	}

	public Collection assignedUsersOfGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.assignedUsers(group);
	}

	public Collection authorizedGroups(String user) {
		if (user == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.authroizedGroups(user);
	}

	public Collection authorizedUsersOfGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.authorizedUsers(group);
	}

	/**
	 * Roles available to a user are resolved by the group provider, not by the review function
	 * that answers assignedRoles and authorizedRoles further down.
	 */
	public Collection allAvailableRoles(String user) {
		if (user == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.getAvailableRoleOfUser(user);
	}

	/**
	 * The mirror of allAvailableRoles: users available for a role, also from the provider.
	 */
	public Collection allAvailableUser(String role) {
		if (role == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.getAvailableUserOfRole(role);
	}

	public Collection directAssignedRolesOfGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.directAssignedRolesOfGroup(group);
	}

	public Collection directAssignedGroupsOfRole(String roleId) {
		if (roleId == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.directAssignedGroupsOfRole(roleId);
	}

	public Collection directAuthorizedRolesOfGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.directAuthorizedRolesOfGroup(group);
	}

	public Collection directAuthorizedGroupsOfRole(String roleID) {
		if (roleID == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.directAuthorizedGroupsOfRole(roleID);
	}
	

	/**
	 * Inherited queries keep the same null guard as the direct ones above and differ only in the
	 * provider method called.
	 */
	public Collection inheritedAssignedRolesOfGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.inheritedAssignedRolesOfGroup(group);
	}

	public Collection inheritedAssignedGroupsOfRole(String roleId) {
		if (roleId == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.inheritedAssignedGroupsOfRole(roleId);
	}

	public Collection inheritedAuthorizedRolesOfGroup(String group) {
		if (group == null) {
			// A null group here is logged under code 10000 with message 10000, where the
			// neighbouring guards use 2010000; the empty list is still returned.
			logger.error(new LogRecord(10000, MessageFormat.format(M
					.getMessage(10000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.inheritedAuthorizedRolesOfGroup(group);
	}

	public Collection inheritedAuthorizedGroupsOfRole(String roleId) {
		if (roleId == null) {
			// Same code 10000 as inheritedAuthorizedRolesOfGroup.
			logger.error(new LogRecord(10000, MessageFormat.format(M
					.getMessage(10000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.inheritedAuthorizedGroupsOfRole(roleId);
	}

	public Collection getChildrenGroup(String group) {
		if (group == null) {
			logger.error(new LogRecord(2010000, MessageFormat
					.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.getChildrenGroups(group);
	}

	/**
	 * From here to authorizedRolesOfDerivedGroup there is no null guard, so a null argument goes
	 * straight to the provider and its handling decides the outcome.
	 */
	public Collection getRootGroupWithCategory(String category) {
		return this.provider.getRoots(category);
	}

	/**
	 * Roots across all categories, via the provider's no-argument overload.
	 */
	public Collection getRootGroupWithoutCategory() {
		return this.provider.getRoots();
	}
	
	public Collection getCategorys(){
		return this.provider.findAllCategorys();
	}

	public Collection getParentGroup(String childGroup) {
		return this.provider.getParents(childGroup);
	}

	public Collection derivedGroups() {
		return this.provider.derivedGroups();
	}

	/**
	 * Overload that narrows derived groups to one user; the no-argument form returns them all.
	 */
	public Collection derivedGroups(String user) {
		return this.provider.derivedGroups(user);
	}

	public Collection assignedUsersOfDerviedGroup(String drvGroup) {
		return this.provider.getUsersOfDerivedGroup(drvGroup);
	}

	public Collection assignedRolesOfDerivedGroup(String drvGroup) {
		return this.provider.assignedRolesOfDerivedGroup(drvGroup);
	}

	public Collection authorizedRolesOfDerivedGroup(String drvGroup) {
		return this.provider.authorizedRolesOfDerivedGroup(drvGroup);
	}

	// Access Control //
	// GroupReviewFunction -> ReviewFunction
	public Collection authorizedRoles(String user) {
		// Role and user queries from here are forwarded unchanged to the wrapped ReviewFunction,
		// so results and null handling are whatever it gives.
		return reviewfunction.authorizedRoles(user);
	}

	public Collection authorizedUsers(String role) {
		return reviewfunction.authorizedUsers(role);
	}

	public Collection assignedRoles(String user) {
		return reviewfunction.assignedRoles(user);
	}

	public Collection assignedUsers(String role) {
		return reviewfunction.assignedUsers(role);
	}

	public Collection getChildren(String role) {
		return reviewfunction.getChildren(role);
	}

	public Collection getRoot() {
		return reviewfunction.getRoot();
	}

	public Role getRolebyId(String id) {
		return reviewfunction.getRolebyId(id);
	}

	public Collection getParent(String childRole) {
		return reviewfunction.getParent(childRole);
	}
	
	/**
	 * Static and dynamic separation-of-duty set definitions come from the review function, while
	 * the elements violating them come from the provider below.
	 */
	public Collection ssdRoleSets() {
		return reviewfunction.ssdRoleSets();
	}

	public Collection ssdRoleSetRoles(String ssdset) {
		return reviewfunction.ssdRoleSetRoles(ssdset);
	}

	public int ssdRoleSetCardinality(String ssdset) {
		return reviewfunction.ssdRoleSetCardinality(ssdset);
	}

	public Collection dsdRoleSets() {
		return reviewfunction.dsdRoleSets();
	}

	public Collection dsdRoleSetRoles(String dsdset) {
		return reviewfunction.dsdRoleSetRoles(dsdset);
	}

	public int dsdRoleSetCardinality(String dsdset) {
		return reviewfunction.dsdRoleSetCardinality(dsdset);
	}
	
	public Collection getSubjects(){
		return reviewfunction.getSubjects();
	}
	
	// ReportFunction
	public Collection getElementofSSDViolating(){				
		// Computed by the group provider rather than the review function that holds the set
		// definitions.
		return this.provider.checkSSDViolating();
	}

	public Collection getElementofDSDViolating(){		
		return this.provider.checkDSDViolating();
	}

	// UserManagement
	public Collection getUsers() {
		return reviewfunction.getUsers();
	}

	public Collection getMappedUsers(){
		return reviewfunction.getMappedUsers();
	}
	
	public UserInfo getUserInfoByName(String name) {
		return reviewfunction.getUserInfoByName(name);
	}

	public UserInfo getUserInfoByUID(String uid) {
		return reviewfunction.getUserInfoByUID(uid);
	}

	public UserInfo getUserInfoByID(String id) {
		return reviewfunction.getUserInfoByID(id);
	}
	
	//GroupManagement
	
	public GroupInfo getGroupInfoByName(String name){
		// Group details come from the provider, whereas user details above come from the review
		// function.
		return this.provider.getGroupInfoByName(name);
	}
		
		
	public GroupInfo getGroupInfoByID(String id){
		return this.provider.getGroupInfoByID(id);
	}
	
	public DifferenceRS getLatestChanges(int changeType, int mode){
		return this.provider.getLatestChanges(changeType, mode);
	}
	
	/**
	 * All seven arguments reach the provider unchanged and in the same order; the result is a
	 * LimitedCollection, the type getAccessLogs returns for its offSet and limit page.
	 */
	public LimitedCollection getChanges(long from, long to, int changeType,
										int mode,String searchText, int offSet, int limit ){
		return this.provider.getChanges(from, to, changeType, mode, searchText, offSet, limit);
	}
	
	//GroupStructure
	public GroupStructure getGroups() {
		return this.provider.getGroups();
	}
	
	public GroupStructure getRelations() {
		// Relations come from the provider's getGARelations, packaged in the same GroupStructure
		// type as getGroups.
		return this.provider.getGARelations();
	}
	
	public LogWrapper getLogger() {
		return this.logger;
	}

	public void setLogger(LogWrapper _logger) {
		// Replaces only this object's logger; the review function keeps the logger handed to it in
		// the constructor.
		this.logger = _logger;
	}
	
	public Collection searchUser(String type, String _condition){
		return reviewfunction.searchUser(type, _condition);
	}
	public LimitedCollection getAccessLogs(long from, long to, String userid,
			 String objectID, String operation, int result, int offSet, int limit){
		return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
	}
	
	public int getAccessLogsSize(long from, long to, String userid,
			 String objectID, String operation, int result){
		// Takes the same filters as getAccessLogs minus offSet and limit, so a caller can pair the
		// two to know how many entries exist before paging.
		return reviewfunction.getAccessLogsSize(from, to, userid, objectID, operation, result);
	}
	// Delegation
	public Collection userlinkeddelegationBundles(String user){
		if(user == null){
    		// Delegation links get the same 2010000 guard as the group queries, returning an empty
    		// list for a null user.
    		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
    		return Collections.EMPTY_LIST;
    	}else
    		return this.provider.userlinkeddelegationBundles(user);
	}
	
	public Collection bundlelinkeduser(String bundle){
		if (bundle == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		} else
			return this.provider.bundlelinkedusers(bundle);
	}

	//Delegation
	public Collection delegationBundles(){
		// The bundle catalogue and single-bundle lookup come from the review function, while links
		// between bundles and users or groups come from the provider.
		return this.reviewfunction.delegationBundles();
	}

	public Bundle getBundle(String bundleid){
		return this.reviewfunction.getBundle(bundleid);
	}

	//Delegation
	public Collection grouplinkeddelegationBundles(String group){
		if (group == null) {
			// Null group logs code 2010000 and returns the empty list, like
			// userlinkeddelegationBundles.
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}else
			return this.provider.grouplinkeddelegationBundles(group);
	}	
}
