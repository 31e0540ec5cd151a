/*
 * Answers review queries about users, roles, delegation bundles, user details and access logs by
 * passing them straight to a RepositoryProvider. Most methods that take a user, role or bundle key
 * check it for null first. On null they log message 2010000 and return an empty list, or null for
 * getBundle, without calling the provider. Other methods forward their arguments unchecked. The
 * constructor is private, so instances come only from getInstance.
 */
package com.renmeno.ansirbac.impl.core;

import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Parser;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class CoreRFImpl implements ReviewFunction {
        
    private RepositoryProvider provider;    
        
    private LogWrapper logger;
    /**
     * Shared message catalogue from Message.getInstance(); numeric codes such as 2010000 are
     * turned into log text through it.
     */
    private Message M;

	/**
	 * Each call builds a new instance around the given provider and logger; neither argument is
	 * checked for null here.
	 */
	public static ReviewFunction getInstance(RepositoryProvider provider, LogWrapper logger) {
		return new CoreRFImpl(provider, logger);
	}
	
	private CoreRFImpl(RepositoryProvider provider, LogWrapper logger) {
	    this.provider = provider;
	    this.logger = logger;
	    M = Message.getInstance();
	}
	
	public Collection assignedRoles(String user) {
	    // A null key is reported and answered with Collections.EMPTY_LIST, a shared immutable
	    // list, so callers must not add to the result.
	    if (user == null) {
	        // MessageFormat.format is given no arguments, so the catalogue text for 2010000 is
	        // logged as it stands.
	        logger.error(new LogRecord(2010000, MessageFormat.format(M
					.getMessage(2010000), null)));
	        return Collections.EMPTY_LIST;
	    }
		return provider.assignedRoles(user);
	}
	
	public Collection assignedUsers(String role) {
	    if (role == null) {
	        logger.error(new LogRecord(2010000, MessageFormat.format(M
					.getMessage(2010000), null)));
	        return Collections.EMPTY_LIST;
	    }
		return provider.assignedUsers(role);
	}
	
	public Collection authorizedUsers(String role) {
		throw new UnsupportedOperationException();
	}
	
	public Collection authorizedRoles(String user) {
		throw new UnsupportedOperationException();
	}
	
	public Collection getParent(String role) {
		throw new UnsupportedOperationException();
	}
	
	public Collection getChildren(String role) {
		throw new UnsupportedOperationException();
		
	}
	
	public Collection getRoot() {
		throw new UnsupportedOperationException();
		
	}

	public Collection userlinkeddelegationBundles(String user){
	    
	    if (user == null) {
	        logger.error(new LogRecord(2010000, MessageFormat.format(M
					.getMessage(2010000), null)));
	        return Collections.EMPTY_LIST;
	    }
	    
		return provider.userlinkeddelegationBundles(user);
	}

	public Collection bundlelinkeduser(String bundle) {
	    if (bundle == null) {
	        logger.error(new LogRecord(2010000, MessageFormat.format(M
					.getMessage(2010000), null)));
	        return Collections.EMPTY_LIST;
	    }

		return provider.bundlelinkedusers(bundle);
	}
	
	/**
	 * Takes no key, so there is no null guard; the provider's collection is returned as is.
	 */
	public Collection delegationBundles() {
		
		return provider.delegationBundles();
	}
	
	/**
	 * Unlike the collection methods, a null id yields null rather than an empty list, so callers
	 * must check for null.
	 */
	public Bundle getBundle(String bundleid) {
	    if (bundleid == null) {
	        logger.error(new LogRecord(2010000, MessageFormat.format(M
					.getMessage(2010000), null)));
	        return null;
	    }

		return provider.getBundle(bundleid);		
	}
	
	public Collection ssdRoleSets() {
		throw new UnsupportedOperationException();
		
	}
	
	public Collection ssdRoleSetRoles(String ssdset) {
		throw new UnsupportedOperationException();
		
	}
	
	public int ssdRoleSetCardinality(String ssdset) {
		throw new UnsupportedOperationException();
	}
	
	public Collection dsdRoleSets() {
		throw new UnsupportedOperationException();
		
	}
	
	public Collection dsdRoleSetRoles(String dsdset) {
		throw new UnsupportedOperationException();
	}
	
	public int dsdRoleSetCardinality(String dsdset) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The id goes to the provider without a null check, so what happens on null depends on the
	 * provider.
	 */
	public Role getRolebyId(String id) {
		return provider.getRolebyId(id);
	}
	
	/**
	 * Subjects come from the static Parser, not from the repository provider.
	 */
	public Collection getSubjects() {
	    return Parser.getSubjects();
	}
	public Collection getElementofSSDViolating(){
	   throw new UnsupportedOperationException();
	    
	}
	public Collection getElementofDSDViolating(){
	    throw new UnsupportedOperationException();
	    
	}
	public Collection getUsers() {
		return provider.getUsers();
	}
	
	public Collection getMappedUsers() {
		return provider.getMappedUsers();
	}

	public UserInfo getUserInfoByName(String name) {
		return provider.getUserInfoByName(name);
	}

	public UserInfo getUserInfoByUID(String uid) {
		return provider.getUserInfoByUID(uid);
	}

	public UserInfo getUserInfoByID(String id) {
		return provider.getUserInfoByID(id);
	}
	
	public LogWrapper getLogger() {
		return logger;
	}
	
	/**
	 * Replaces the logger that this instance uses for later null-argument reports.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;		
	}
	
	public Collection searchUser(String type,String condition) {
		return provider.searchUser(type,condition);			
	}

	
	/**
	 * All filters, together with offSet and limit, are passed unchanged, so the provider does the
	 * paging and interprets result.
	 */
	public LimitedCollection getAccessLogs (long from, long to,String userid, String objectID, String operation, int result, int offSet, int limit)
	{
		return provider.getAccessLogs(from,to, userid, objectID, operation, result, offSet, limit);
	}

	/**
	 * Takes the same filters as getAccessLogs but no offSet or limit, and returns a count from the
	 * provider instead of rows.
	 */
	public int getAccessLogsSize (long from, long to,String userid, String objectID, String operation, int result)
	{
		return provider.getAccessLogsSize(from,to, userid, objectID, operation, result);
	}

	
}
