/*
 * Answers review queries for a role hierarchy with static separation of duty by forwarding each
 * call to one of two review functions or to the repository provider. The three SSD role-set
 * queries go to csrf. User, role, hierarchy, bundle, subject, user-info and access-log queries go
 * to hrf. SSD violation checks and user search go straight to provider, and the DSD queries throw
 * UnsupportedOperationException. Instances come only from getInstance, and the constructor hands
 * its logger to both delegates, so csrf and hrf must be non-null.
 */
package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.util.Collection;

/**
 * HierarchyActive_Static Separation of Duty Review Function
 * 
 */
public class HierSSDRFImpl implements ReviewFunction {

	/**
	 * Receives every hierarchy, user, bundle, subject and access-log query of this class.
	 */
	private ReviewFunction hrf;

	/**
	 * Used only for the three SSD role-set queries: the sets, their roles and their cardinality.
	 */
	private ReviewFunction csrf;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;

	public static ReviewFunction getInstance(ReviewFunction csrf,
			ReviewFunction hrf, RepositoryProvider provider, LogWrapper logger) {
		return new HierSSDRFImpl(csrf, hrf, provider, logger);
	}

	/**
	 * Pushes the given logger into both delegates at construction, so passing a null csrf or hrf
	 * fails here with a NullPointerException.
	 */
	private HierSSDRFImpl(ReviewFunction csrf, ReviewFunction hrf,
			RepositoryProvider provider, LogWrapper logger) {
		this.provider = provider;
		this.csrf = csrf;
		this.hrf = hrf;
		this.logger = logger;
		this.M = Message.getInstance();

		this.csrf.setLogger(this.logger);
		this.hrf.setLogger(this.logger);

	}

	public int ssdRoleSetCardinality(String ssdset) {
		return csrf.ssdRoleSetCardinality(ssdset);
	}

	public Collection ssdRoleSetRoles(String ssdset) {
		return csrf.ssdRoleSetRoles(ssdset);
	}

	public Collection ssdRoleSets() {
		return csrf.ssdRoleSets();
	}

	public Collection assignedRoles(String user) {
		return hrf.assignedRoles(user);
	}

	public Collection assignedUsers(String role) {
		return hrf.assignedUsers(role);
	}

	public Collection authorizedRoles(String user) {
		return hrf.authorizedRoles(user);
	}

	public Collection authorizedUsers(String role) {
		return hrf.authorizedUsers(role);
	}

	public Collection getChildren(String role) {
		return hrf.getChildren(role);
	}

	public Collection getRoot() {
		return hrf.getRoot();
	}

	public Collection userlinkeddelegationBundles(String user) {
		return hrf.userlinkeddelegationBundles(user);
	}

	public Collection bundlelinkeduser(String bundle) {
		return hrf.bundlelinkeduser(bundle);
	}

	public Collection delegationBundles() {
		return hrf.delegationBundles();
	}

	public Bundle getBundle(String bundleid) {
		return hrf.getBundle(bundleid);
	}

	public Role getRolebyId(String id) {
		return hrf.getRolebyId(id);
	}

	public Collection getParent(String childRole) {
		return hrf.getParent(childRole);
	}

	/**
	 * Dynamic separation of duty is not offered by this combination, so the three DSD queries and
	 * getElementofDSDViolating throw UnsupportedOperationException instead of returning an empty
	 * result.
	 */
	public Collection dsdRoleSets() {
		throw new UnsupportedOperationException();
	}

	public Collection dsdRoleSetRoles(String dsdset) {
		throw new UnsupportedOperationException();
	}

	public int dsdRoleSetCardinality(String dsdset) {
		throw new UnsupportedOperationException();
	}

	public Collection getSubjects() {
		return hrf.getSubjects();
	}

	/**
	 * Violations come from the repository provider, not from csrf or hrf.
	 */
	public Collection getElementofSSDViolating() {

		return provider.checkSSDViolating();

	}

	public Collection getElementofDSDViolating() {
		throw new UnsupportedOperationException();
	}

	public Collection getUsers() {
		return hrf.getUsers();
	}

	public Collection getMappedUsers() {
		return hrf.getMappedUsers();
	}

	public UserInfo getUserInfoByName(String name) {
		return hrf.getUserInfoByName(name);
	}

	public UserInfo getUserInfoByUID(String uid) {
		return hrf.getUserInfoByUID(uid);
	}

	public UserInfo getUserInfoByID(String id) {
		return hrf.getUserInfoByID(id);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this object's logger; csrf and hrf keep the logger they were given in the
	 * constructor.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}

	 /**
	  * Bypasses both review functions and passes type and condition unchanged to the provider.
	  */
	 public Collection searchUser(String type, String condition) {
	    	return  provider.searchUser(type, condition);
	    }
	 /**
	  * offSet and limit are passed through to hrf for paging. getAccessLogsSize takes the same
	  * filter arguments without them, so a caller can get the total count and then fetch it page
	  * by page.
	  */
	 public LimitedCollection getAccessLogs(long from,long to,String userid,String objectID,String operation,int result, int offSet, int limit)
		{
			return hrf.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
		}

	 public int getAccessLogsSize(long from,long to,String userid,String objectID,String operation,int result)
	 {
		 return hrf.getAccessLogsSize(from, to, userid, objectID, operation, result);
	 }
}
