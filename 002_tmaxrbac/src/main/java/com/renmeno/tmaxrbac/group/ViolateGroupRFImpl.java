/*
 * Answers group-based RBAC review queries by forwarding each call to one of two backends. Group,
 * category, derived-group, change-history and SSD/DSD violation queries go to the
 * RepositoryProviderGroup. Role, user, role-hierarchy, SSD/DSD set and access-log queries go to
 * the ReviewFunction. Both backends share the one LogWrapper, which the constructor hands to the
 * review function. Many group and role lookups reject a null argument first: they log error
 * 2010000 (10000 for the inherited-authorized pair) and return an empty list or null instead of
 * calling the backend.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class ViolateGroupRFImpl implements GroupReviewFunction{
	/**
	 * Group repository that answers every group, category, derived-group, change-history and
	 * violation query here; it is set once in the constructor.
	 */
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	/**
	 * Message catalogue from Message.getInstance(); each error or debug log looks up its text here
	 * by numeric code.
	 */
	private Message M;
	/**
	 * Delegate for the role, user and access-log queries; the constructor gives it this object's
	 * logger.
	 */
	private ReviewFunction reviewfunction;
	
	/**
	 * Builds a new instance on every call, so callers that need shared state must keep the
	 * returned object themselves.
	 */
	public static ViolateGroupRFImpl getInstance(ReviewFunction reviewfunction, RepositoryProviderGroup provider, LogWrapper logger) {
    	return new ViolateGroupRFImpl(reviewfunction, provider, logger);
    }
    
	private ViolateGroupRFImpl(ReviewFunction reviewfunction, RepositoryProviderGroup provider, LogWrapper logger) {
		this.reviewfunction = reviewfunction;
		this.provider  = provider;
		this.logger = logger;
		M = Message.getInstance();
		// Runs after the logger field is set, so the delegate receives the same wrapper; a null
		// reviewfunction fails here with a NullPointerException.
		this.reviewfunction.setLogger(this.logger);
		
	}
	
	
	public Collection getBindingGroups(String Category) {
		// Every null guard in this class follows this shape: log under a fixed code, then return
		// without touching the provider.
		if(Category == null) { // Category가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000, MessageFormat.
					format(M.getMessage(2010000), null)));
				// Collections.EMPTY_LIST is a shared immutable list, so a caller that tries to add
				// to the result gets UnsupportedOperationException.
				return Collections.EMPTY_LIST;
		}
		return provider.bindingGroups(Category);
	}

	@Override
	public String getCategory(String groupId) {
		if(groupId == null) { //groupId 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000, MessageFormat.
					format(M.getMessage(2010000), null)));
			// Unlike the collection lookups, a null groupId yields null rather than an empty list,
			// so callers must check for it.
			return null;
		}
		String category = provider.getCategory(groupId);
		// Logs the groupId at debug level on every lookup, whatever category the provider returns
		// (including null).
		logger.debug(new LogRecord(2300040,
				MessageFormat.format(M.getMessage(2300010), 
						new String[] { groupId})));

		return category;
	
	}
	
	
	/**
	 * Asks the provider for the groups assigned to the user; null input takes the guard above and
	 * returns the empty list.
	 */
	public Collection assignedGroups(String user) {
		if (user == null) { //user 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.assignedGroups(user);
	}


	public Collection assignedUsersOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
				logger.error(new LogRecord(2010000,
						MessageFormat.format(M.getMessage(2010000), null)));
				return Collections.EMPTY_LIST;
		}
		return provider.assignedUsers(group);
	}


	public Collection authorizedGroups(String user) {
		if (user == null) { //user 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		// The provider method is called by its own spelling, authroizedGroups.
		return provider.authroizedGroups(user);
	}


	public Collection authorizedUsersOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.authorizedUsers(group);
	}


	/**
	 * Roles reachable by the user, computed entirely by the provider's getAvailableRoleOfUser.
	 */
	public Collection allAvailableRoles(String user) {
		if (user == null) { //user 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.getAvailableRoleOfUser(user);
	}

	@Override
	public Collection allAvailableUser(String role) {
		if (role == null) { //role 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.getAvailableUserOfRole(role);
	}

	@Override
	public Collection directAssignedRolesOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.directAssignedRolesOfGroup(group);
	}

	@Override
	public Collection directAssignedGroupsOfRole(String roleId) {
		if(roleId == null) { //roleId 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.directAssignedGroupsOfRole(roleId);
	}


	public Collection directAuthorizedRolesOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.directAuthorizedRolesOfGroup(group);
	}


	public Collection directAuthorizedGroupsOfRole(String roleID) {
		if(roleID == null) { //roleID 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.directAuthorizedGroupsOfRole(roleID);
	}


	/**
	 * The inherited variants go to separate provider methods from the direct ones, so direct and
	 * inherited results come from different provider queries.
	 */
	public Collection inheritedAssignedRolesOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.inheritedAssignedRolesOfGroup(group);
	}


	public Collection inheritedAssignedGroupsOfRole(String roleId) {
		if(roleId == null) { //roleId 가 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.inheritedAssignedGroupsOfRole(roleId);
	}


	public Collection inheritedAuthorizedRolesOfGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			// This guard and the next one log under code 10000, while the other guards use
			// 2010000.
			logger.error(new LogRecord(10000,
					MessageFormat.format(M.getMessage(10000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.inheritedAuthorizedRolesOfGroup(group);
	}


	public Collection inheritedAuthorizedGroupsOfRole(String roleId) {
		if(roleId == null) { //roleId 가 null 일 경우 예외처리
			logger.error(new LogRecord(10000,
					MessageFormat.format(M.getMessage(10000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.inheritedAuthorizedGroupsOfRole(roleId);
	}

	@Override
	public Collection getChildrenGroup(String group) {
		if (group == null) { //group 이 null 일 경우 예외처리
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.getChildrenGroups(group);
	}


	public Collection getRootGroupWithCategory(String category) {
		// No null guard: category reaches the provider unchanged, as do the arguments of the other
		// methods from here on.
		return provider.getRoots(category);
	}


	public Collection getRootGroupWithoutCategory() {
		return provider.getRoots();
	}


	public Collection getCategorys() {
		return provider.findAllCategorys();
	}


	public Collection getParentGroup(String childGroup) {
		return provider.getParents(childGroup);
	}

	public Collection derivedGroups() {
		return provider.derivedGroups();
	}
	
	/**
	 * Overload of derivedGroups that narrows the provider query to one user.
	 */
	public Collection derivedGroups(String user) {
		return provider.derivedGroups(user);
	}


	/**
	 * Users are looked up through the provider's getUsersOfDerivedGroup, whose name differs from
	 * this method's.
	 */
	public Collection assignedUsersOfDerviedGroup(String drvGroup) {
		return provider.getUsersOfDerivedGroup(drvGroup);
	}


	public Collection assignedRolesOfDerivedGroup(String drvGroup) {
		return provider.assignedRolesOfDerivedGroup(drvGroup);
	}


	public Collection authorizedRolesOfDerivedGroup(String drvGroup) {
		return provider.authorizedRolesOfDerivedGroup(drvGroup);
	}


	public Collection authorizedRoles(String user) {
		// From here to getSubjects, each method returns the review function's result unchanged.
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


	public Collection getParent(String childRole) {
		return reviewfunction.getParent(childRole);
	}


	public Collection ssdRoleSets() {
		return reviewfunction.ssdRoleSets();
	}


	public Collection ssdRoleSetRoles(String ssdset) {
		return reviewfunction.ssdRoleSetRoles(ssdset);
	}


	public int ssdRoleSetCardinality(String ssdset) {
		// The cardinality is an int that comes straight from the review function, with no range
		// check here.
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


	public Collection getSubjects() {
		return reviewfunction.getSubjects();
	}	


	public Collection getElementofSSDViolating() {
		// The SSD and DSD checks take no argument; the provider decides which elements it reports
		// as violating.
		return provider.checkSSDViolating();		
	}

	
	public Collection getElementofDSDViolating() { 
		return provider.checkDSDViolating();
	}

	public Collection getUsers() {

		return reviewfunction.getUsers();

	}


	public Collection getMappedUsers() {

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


	public GroupInfo getGroupInfoByName(String name) {

		return this.provider.getGroupInfoByName(name);
	}


	public GroupInfo getGroupInfoByID(String id) {
		return this.provider.getGroupInfoByID(id);
	}


	public DifferenceRS getLatestChanges(int changeType, int mode) {
		// changeType and mode are passed to the provider unchecked; their meaning is defined by
		// the provider.
		return provider.getLatestChanges(changeType, mode);
	}


	public LimitedCollection getChanges(long from, long to, int changeType,
			int mode, String searchText, int offSet, int limit) {
		// Returns one page of changes between from and to; offSet and limit select the slice, and
		// LimitedCollection carries that page.
		return provider.getChanges(from, to, changeType, mode, searchText, offSet, limit);
	}


	public GroupStructure getGroups() {
		return provider.getGroups();
	}


	public GroupStructure getRelations() {
		// Reads the provider's getGARelations, not getGroups, so its GroupStructure differs from
		// getGroups().
		return provider.getGARelations();
	}


	public LogWrapper getLogger() {
		return logger;
	}


	public void setLogger(LogWrapper logger) {
		// Replaces only this object's logger; the review function keeps the logger it received in
		// the constructor.
		this.logger = logger;
	}
	
	/**
	 * 검토 사용자 검색 Interface
	 */		
	public Collection searchUser(String type, String condition){
		
		// The type and condition strings go to the review function unchanged.
		return reviewfunction.searchUser(type, condition);
	}

	
	/**
	 * 로그 이력 검색 Interface
	 */			
	public LimitedCollection getAccessLogs(long from, long to, String userid, String objectID, String operation, int result, int offSet, int limit){
		
		// Paged access-log search; from, to, userid, objectID, operation and result filter the
		// records, and offSet and limit select the page.
		return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
	}
	
	/**
	 * 로그 이력 검색 Interface
	 */			
	public int getAccessLogsSize(long from, long to, String userid, String objectID, String operation, int result){
		
		// Takes the same filters as getAccessLogs without paging, so a caller can get the total
		// count that goes with the paged results.
		return reviewfunction.getAccessLogsSize(from, to, userid, objectID,operation,result);
	}
	
}
