/*
 * Layers DSD set queries on top of another ReviewFunction. The DSD set lookups, both violation
 * scans and user search are answered by the RepositoryProvider. SSD, assignment, user, role and
 * delegation bundle lookups go to the wrapped object. Role hierarchy queries throw
 * UnsupportedOperationException. dsdRoleSetCardinality is built on dsdRoleSetRoles, so both share
 * its null handling.
 */
package com.renmeno.ansirbac.impl.dsd;

import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class CoreDSDRFImpl implements ReviewFunction {

	/**
	 * Receives the delegated lookups. It is given this object's logger in the constructor.
	 */
	private ReviewFunction reviewfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;

	public static ReviewFunction getInstance(ReviewFunction csrf, RepositoryProvider provider, LogWrapper logger){
		return new CoreDSDRFImpl(csrf, provider, logger);
	}
	
	private CoreDSDRFImpl(ReviewFunction csrf, RepositoryProvider provider, LogWrapper logger){
		this.provider = provider;
		this.reviewfunction = csrf;
		this.logger = logger;		
		this.M= Message.getInstance();
		this.reviewfunction.setLogger(this.logger);
	}

	/**
	 * Counts by fetching the members through dsdRoleSetRoles rather than asking the provider for a
	 * count. For example, a set holding three roles gives 3, and a null name gives 0 via the empty
	 * list.
	 */
	public int dsdRoleSetCardinality(String dsdset) {
		Collection temp = dsdRoleSetRoles(dsdset);
		return  temp.size();
	}

	public Collection dsdRoleSetRoles(String dsdset) {
		if (dsdset == null){
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			// A null name is logged with the missing-argument code and answered with
			// Collections.EMPTY_LIST. That list is immutable, so callers must not add to it.
			return Collections.EMPTY_LIST;
		}else{
			// The provider's collection is returned as is, with no copy or logging.
			return provider.getRoleMembersOfDSDSet(dsdset); 
		}	
	}

	public Collection dsdRoleSets() {
		// Read from the provider rather than the wrapped object, like the other DSD queries.
		return provider.getDSDSets();
	}

	public int ssdRoleSetCardinality(String ssdset) {
		return reviewfunction.ssdRoleSetCardinality(ssdset);
	}

	public Collection ssdRoleSetRoles(String ssdset) {
		return reviewfunction.ssdRoleSetRoles(ssdset);
	}

	public Collection ssdRoleSets() {
		return reviewfunction.ssdRoleSets();
	}

	public Collection assignedRoles(String user) {
		return reviewfunction.assignedRoles(user);
	}

	public Collection assignedUsers(String role) {
		return reviewfunction.assignedUsers(role);
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#authorizedUsers(java.lang.String)
	 */
	public Collection authorizedUsers(String role) {
		// This and the other hierarchy queries (authorizedRoles, getChildren, getRoot, getParent)
		// throw instead of returning a collection.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#authorizedRoles(java.lang.String)
	 */
	public Collection authorizedRoles(String user) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getChildren(java.lang.String)
	 */
	public Collection getChildren(String role) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getRoot()
	 */
	public Collection getRoot() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#userlinkeddelegationBundles(java.lang.String)
	 */
	public Collection userlinkeddelegationBundles(String user) {
		return reviewfunction.userlinkeddelegationBundles(user);
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#bundlelinkeduser(java.lang.String)
	 */
	public Collection bundlelinkeduser(String bundle) {
		return reviewfunction.bundlelinkeduser(bundle);
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#delegationBundles()
	 */
	public Collection delegationBundles() {
		return reviewfunction.delegationBundles();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getBundle(java.lang.String)
	 */
	public Bundle getBundle(String bundleid) {
		return reviewfunction.getBundle(bundleid);
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getRolebyId(java.lang.String)
	 */
	public Role getRolebyId(String id) {
		return reviewfunction.getRolebyId(id);
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getParent(java.lang.String)
	 */
	public Collection getParent(String childRole) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getSubjects()
	 */
	public Collection getSubjects() {
		return reviewfunction.getSubjects();
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getElementofSSDViolating()
	 */
	public Collection getElementofSSDViolating() {
		// Both violation scans go to the provider, so SSD violations are reported from here even
		// though the other SSD queries are delegated.
		return provider.checkSSDViolating();
	}

	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getElementofDSDViolating()
	 */
	public Collection getElementofDSDViolating() {
		return provider.checkDSDViolating();
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getUsers()
	 */
	public Collection getUsers() {
		return reviewfunction.getUsers();
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getMappedUsers()
	 */
	public Collection getMappedUsers() {
		return reviewfunction.getMappedUsers();
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getUserInfoByName(java.lang.String)
	 */
	public UserInfo getUserInfoByName(String name) {
		return reviewfunction.getUserInfoByName(name);
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getUserInfoByUID(java.lang.String)
	 */
	public UserInfo getUserInfoByUID(String uid) {
		return reviewfunction.getUserInfoByUID(uid);
	}
	
	/**
	 * @see com.renmeno.ansirbac.ReviewFunction#getUserInfoByID(java.lang.String)
	 */
	public UserInfo getUserInfoByID(String id) {
		return reviewfunction.getUserInfoByID(id);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * @param logger The logger to set.
	 */
	public void setLogger(LogWrapper logger) {
		// Replaces only this wrapper's logger; the wrapped object keeps its own.
		this.logger = logger;
	}
	public Collection searchUser(String type, String condition){
		// Answered by the provider directly, with type and condition passed through unchanged.
		return provider.searchUser(type, condition);
	}
	public LimitedCollection getAccessLogs( long from, long to , String userid, String objectID,
			String operation, int result, int offSet, int limit){
		// Paged query with all filters and the offset and limit forwarded unchanged.
		return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
	}
	public int getAccessLogsSize(long from, long to , String userid, String objectID,
			String operation, int result){
		// Counterpart of getAccessLogs with the same filters but no paging, so a caller can size
		// the pages it then requests.
		return reviewfunction.getAccessLogsSize(from, to, userid, objectID, operation, result);
	}
	
}
