/*
 * Forwards every review query of the AdvancedReviewFunction interface to a wrapped instance and
 * returns the wrapped object's results as they are. It is built like the other classes in this
 * package, with a factory taking the wrapped object, a RepositoryProvider and a logger. At
 * construction, the logger is pushed down into the wrapped object.
 */
package com.renmeno.ansirbac.impl.dsd;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.dat.Message;

import java.util.Collection;

public class CoreDSDARFImpl implements AdvancedReviewFunction {

	/**
	 * Target of every query below; set once in the constructor.
	 */
	private AdvancedReviewFunction advreviewfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	
	/**
	 * The only way to build an instance, since the constructor is private.
	 */
	public static AdvancedReviewFunction getInstance(AdvancedReviewFunction csarf, RepositoryProvider provider, LogWrapper logger){
		return new CoreDSDARFImpl(csarf, provider, logger);
	}
	
	private CoreDSDARFImpl(AdvancedReviewFunction csarf, RepositoryProvider provider, LogWrapper logger){
		this.provider = provider;
		this.advreviewfunction = csarf;
		this.logger = logger;		
		this.M= Message.getInstance();
		// Gives the wrapped object the same logger so both layers log together. A later setLogger
		// here does not propagate.
		this.advreviewfunction.setLogger(this.logger);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#registeredOperations()
	 */
	public Collection registeredOperations() {
		// The queries from here on do no argument checks and no logging. Null or unknown names
		// reach the wrapped object unchanged, so its rules for such input apply.
		return advreviewfunction.registeredOperations();
	}

	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#roleOperationsOnObject(java.lang.String, java.lang.String)
	 */
	public Collection roleOperationsOnObject(String role, String object) {
		return advreviewfunction.roleOperationsOnObject(role, object);
	}

	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#rolePermissions(java.lang.String, boolean)
	 */
	public Collection rolePermissions(String role, boolean diretPermission) {
		return advreviewfunction.rolePermissions(role);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#rolePermissions(java.lang.String)
	 */
	public Collection rolePermissions(String role) {
		return advreviewfunction.rolePermissions(role);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#sessionPermissions(java.lang.String)
	 */
	public Collection sessionPermissions(String session) {
		return advreviewfunction.sessionPermissions(session);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#sessionRoles(java.lang.String)
	 */
	public Collection sessionRoles(String session) {
		return advreviewfunction.sessionRoles(session);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#userOperationsOnObject(java.lang.String, java.lang.String)
	 */
	public Collection userOperationsOnObject(String user, String object) {
		return advreviewfunction.userOperationsOnObject(user, object);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#userPermissions(java.lang.String)
	 */
	public Collection userPermissions(String user) {
		return advreviewfunction.userPermissions(user);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#userSessions(java.lang.String)
	 */
	public Collection userSessions(String user) {
		return advreviewfunction.userSessions(user);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#registeredObjects()
	 */
	public Collection registeredObjects() {
		return advreviewfunction.registeredObjects();
	}
	/**
	 * Paged variant. idx and max are passed through unchecked, so their meaning and bounds are
	 * those of the wrapped implementation.
	 */
	public LimitedCollection registeredObjects(int idx, int max){
		return advreviewfunction.registeredObjects(idx, max);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#getRootObjects(java.lang.String)
	 */
	public Collection getRootObjects(String classname) {
		return advreviewfunction.getRootObjects(classname);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#getChildrenObject(java.lang.String)
	 */
	public Collection getChildrenObject(String objname) {
		return advreviewfunction.getChildrenObject(objname);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#getParentObject(java.lang.String)
	 */
	public Collection getParentObject(String objname) {
		return advreviewfunction.getParentObject(objname);
	}
	/**
	 * @see com.renmeno.ansirbac.AdvancedReviewFunction#getObject(java.lang.String)
	 */
	public ObjectModel getObject(String objname) {
		return advreviewfunction.getObject(objname);
	}
	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * @param logger The logger to set.
	 */
	public void setLogger(LogWrapper logger) {
		// Changes only this wrapper's logger, not the one already handed to the wrapped object.
		this.logger = logger;
	} 
	
	/**
	 * Forwarded like the other lookups, returning the wrapped object's collection for the given
	 * object name.
	 */
	public Collection getRoleswithObject(String object){
		return advreviewfunction.getRoleswithObject(object);
	}

}
