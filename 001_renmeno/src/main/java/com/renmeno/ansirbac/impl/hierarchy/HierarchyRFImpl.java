/*
 * Wraps a core ReviewFunction. Authorized roles and users, children, roots, parents and user
 * search are answered by the RepositoryProvider, and the remaining assignment, bundle, user and
 * access-log queries are forwarded to the wrapped function. Null arguments to authorizedRoles,
 * authorizedUsers and getChildren are logged with code 2010000 and return the shared immutable
 * empty list. getParent and searchUser pass their arguments to the provider without checking them.
 */
package com.renmeno.ansirbac.impl.hierarchy;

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

public class HierarchyRFImpl implements ReviewFunction {
	/**
	 * Core review function that receives all queries not answered by the provider.
	 */
	private ReviewFunction reviewfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	public static ReviewFunction getInstance(
		ReviewFunction coreReviewFunction,
		RepositoryProvider provider,
		LogWrapper logger) {
		return new HierarchyRFImpl(coreReviewFunction, provider, logger);

	}

	private HierarchyRFImpl(
		ReviewFunction coreReviewFunction,
		RepositoryProvider provider,
		LogWrapper logger) {
		this.provider = provider;
		this.reviewfunction = coreReviewFunction;
		this.logger = logger;
		M = Message.getInstance();
		// Makes the core function log through this wrapper's logger.
		reviewfunction.setLogger(this.logger);
	}

	/**
	 * Authorized roles come from the provider, while direct assignments come from assignedRoles
	 * further down through the core function.
	 */
	public Collection authorizedRoles(String uid) {
		if (uid==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.authorizedRoles(uid);
	}

	public Collection authorizedUsers(String rname) {
		if (rname==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.authorizedUsers(rname);
	}

	public Collection getChildren(String rname) {
		if (rname==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.getChildren(rname);
	}

	/**
	 * Takes no argument and returns the provider's getRoots result unchanged.
	 */
	public Collection getRoot() {
		return provider.getRoots();
	}

	public Collection userlinkeddelegationBundles(String USERID) {
		return reviewfunction.userlinkeddelegationBundles(USERID);
	}
	public Collection bundlelinkeduser(String BUNDLEID) {
		return reviewfunction.bundlelinkeduser(BUNDLEID);
	}
	public Collection delegationBundles() {
		return reviewfunction.delegationBundles();
	}
	public Bundle getBundle(String BUNDLEID) {
		return reviewfunction.getBundle(BUNDLEID);
	}
	public Role getRolebyId(String roleId) {
		return reviewfunction.getRolebyId(roleId);
	}
	/**
	 * Not null-checked, unlike getChildren; the argument goes straight to the provider.
	 */
	public Collection getParent(String chiledName) {
		return provider.getParent(chiledName);
	}
	
	/**
	 * Direct assignments are left to the core function, in contrast to authorizedRoles and
	 * authorizedUsers above.
	 */
	public Collection assignedRoles(String uid)
	{
		return reviewfunction.assignedRoles(uid);
	}
	
	public Collection assignedUsers(String roleName)
	{
		return reviewfunction.assignedUsers(roleName);
	}
	
	/**
	 * The Ssd and Dsd queries, including the violation queries, throw
	 * UnsupportedOperationException instead of forwarding.
	 */
	public Collection ssdRoleSets()
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection ssdRoleSetRoles(String ssdsetName)
	{
		throw new UnsupportedOperationException();
	}
	
	public int ssdRoleSetCardinality(String ssdsetName)
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection dsdRoleSets()
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection dsdRoleSetRoles(String dsdsetName)
	{
		throw new UnsupportedOperationException();
	}
	
	public int dsdRoleSetCardinality(String dsdsetName)
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection getSubjects()
	{
		return reviewfunction.getSubjects();
	}
	
	public Collection getElementofSSDViolating()
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection getElementofDSDViolating()	
	{
		throw new UnsupportedOperationException();
	}
	
	public Collection getUsers()
	{
		return reviewfunction.getUsers();
	}

	public Collection getMappedUsers()
	{
		return reviewfunction.getMappedUsers();
	}

	public UserInfo getUserInfoByName(String name)
	{
		return reviewfunction.getUserInfoByName(name);
	}
	public UserInfo getUserInfoByUID(String uid)
	{
		return reviewfunction.getUserInfoByUID(uid);
	}

	public UserInfo getUserInfoByID(String auid)
	{
		return reviewfunction.getUserInfoByID(auid);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this wrapper's logger; the core function keeps the logger given at
	 * construction.
	 */
	public void setLogger(LogWrapper logger) {
		this.logger = logger;
	}

	/**
	 * Goes to the provider rather than the core function, and neither argument is checked.
	 */
	public Collection searchUser(String type, String condition) {
		return provider.searchUser(type, condition);
	}

	/**
	 * The time range, filters, offSet and limit are all passed through; paging is handled by the
	 * core function.
	 */
	@Override
	public LimitedCollection getAccessLogs(long from, long to, String userid, String objectID, String operation, int result, int offSet, int limit) {
		return reviewfunction.getAccessLogs(from,to,userid,objectID,operation,result,offSet,limit);
	}

	/**
	 * Takes the same filters as getAccessLogs without the paging arguments, so it can report the
	 * total count for paging.
	 */
	@Override
	public int getAccessLogsSize(long from, long to, String userid, String objectID, String operation, int result) {
		return reviewfunction.getAccessLogsSize(from,to,userid,objectID,operation,result);
	}
	
}
