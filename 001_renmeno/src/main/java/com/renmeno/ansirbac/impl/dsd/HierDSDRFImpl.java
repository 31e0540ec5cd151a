/*
 * Implements ReviewFunction by splitting queries between two delegates. Queries on dsdsets, the
 * dsdset violation report and user lookups by name, uid or id go to cdrf, while ssdset, role
 * assignment, hierarchy, bundle, subject and access-log queries go to reviewfunction (the hsrf
 * argument). Two queries skip both delegates and ask the RepositoryProvider directly: the ssdset
 * violation report and user search. Only reviewfunction is given this object's LogWrapper in the
 * constructor.
 */
package com.renmeno.ansirbac.impl.dsd;

import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.util.Collection;

public class HierDSDRFImpl implements ReviewFunction {
	/**
	 * The hsrf argument; it answers ssdset, role, hierarchy, bundle and access-log queries.
	 */
	private ReviewFunction reviewfunction;
	/**
	 * Answers the dsdset queries, the dsdset violation report and the user lookups.
	 */
	private ReviewFunction cdrf;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	
	public static ReviewFunction getInstance(ReviewFunction hsrf, ReviewFunction cdrf, RepositoryProvider provider, LogWrapper logger) {
		return new HierDSDRFImpl(hsrf, cdrf, provider, logger);
	}
	private HierDSDRFImpl(ReviewFunction hsrf, ReviewFunction cdrf, RepositoryProvider provider, LogWrapper logger) {
		this.provider = provider;
		this.cdrf = cdrf;
		this.reviewfunction = hsrf;
		this.logger = logger;
		this.M = Message.getInstance();
		// cdrf is not given the logger here, so it logs wherever it was set up to.
		this.reviewfunction.setLogger(this.logger);
	}
	
	/**
	 * All three dsdset queries go to cdrf rather than reviewfunction.
	 */
	public int dsdRoleSetCardinality(String dsdset) {
		return cdrf.dsdRoleSetCardinality(dsdset);
	}
	public Collection dsdRoleSetRoles(String dsdset) {
		return cdrf.dsdRoleSetRoles(dsdset);
	}
	public Collection dsdRoleSets() {
		return cdrf.dsdRoleSets();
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
	public Collection authorizedRoles(String user) {
		return reviewfunction.authorizedRoles(user);
	}
	public Collection authorizedUsers(String role) {
		return reviewfunction.authorizedUsers(role);
	}
	public Collection getChildren(String role) {
		return reviewfunction.getChildren(role);
	}
	public Collection getRoot() {
		return reviewfunction.getRoot();
	}
	public Collection userlinkeddelegationBundles(String user) {
		return reviewfunction.userlinkeddelegationBundles(user);
	}
	public Collection bundlelinkeduser(String bundle) {
		return reviewfunction.bundlelinkeduser(bundle);
	}
	public Collection delegationBundles() {
		return reviewfunction.delegationBundles();
	}
	public Bundle getBundle(String bundleid) {
		return reviewfunction.getBundle(bundleid);
	}
	public Role getRolebyId(String id) {
		return reviewfunction.getRolebyId(id);
	}
	public Collection getParent(String childRole) {
		return reviewfunction.getParent(childRole);
	}
	public Collection getSubjects() {
		return reviewfunction.getSubjects();
	}
	/**
	 * Goes straight to the provider's checkSSDViolating, not through either delegate.
	 */
	public Collection getElementofSSDViolating() {
		return this.provider.checkSSDViolating();
	}
	/**
	 * Unlike the ssdset report above, this one is taken from cdrf.
	 */
	public Collection getElementofDSDViolating() {
		return cdrf.getElementofDSDViolating();
	}
	public Collection getUsers() {
		return cdrf.getUsers();
	}
	public Collection getMappedUsers() {
		return cdrf.getMappedUsers();
	}
	public UserInfo getUserInfoByName(String name) {
		return cdrf.getUserInfoByName(name);
	}
	public UserInfo getUserInfoByUID(String uid) {
		return cdrf.getUserInfoByUID(uid);
	}
	public UserInfo getUserInfoByID(String id) {
		return cdrf.getUserInfoByID(id);
	}
	public LogWrapper getLogger() {
		return logger;
	}
	public void setLogger(LogWrapper wrapper) {
		this.logger = wrapper;
		}
	/**
	 * Answered by the provider directly; type and condition are passed through unchanged.
	 */
	public Collection searchUser(String type, String condition){
		return provider.searchUser(type,condition);
	}
	/**
	 * All filter and paging arguments reach reviewfunction unchanged; offSet and limit are not
	 * checked here.
	 */
	public LimitedCollection getAccessLogs(long from, long to, String userid, String objectID, String operation, int result, int offSet, int limit) {
		return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
	}
	public int getAccessLogsSize(long from, long to, String userid, String objectID, String operation, int result) {
		return reviewfunction.getAccessLogsSize(from, to, userid, objectID, operation, result);
	}
}
