/*
 * Wraps a core AdvancedReviewFunction. Permission, operation-on-object and user-session queries
 * are answered by the RepositoryProvider, while registered objects, operations and session roles
 * come from the wrapped function. Each provider-backed query logs code 2010000 and returns the
 * shared empty list for a null argument instead of calling the provider. userSessions chooses
 * between two provider queries depending on whether Configure reports automatic sessions.
 */
package com.renmeno.ansirbac.impl.hierarchy;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class HierarchyARFImpl implements AdvancedReviewFunction {
	/**
	 * Core review function used for the queries not answered by the provider.
	 */
	private AdvancedReviewFunction advreviewfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	public static AdvancedReviewFunction getInstance(AdvancedReviewFunction coreAdvReviewFunction, RepositoryProvider provider, LogWrapper logger) {
		return new HierarchyARFImpl(coreAdvReviewFunction, provider, logger);

	}

	private HierarchyARFImpl(
			AdvancedReviewFunction coreAdvReviewFunction,
			RepositoryProvider provider,
			LogWrapper logger) {
		this.provider = provider;
		this.advreviewfunction = coreAdvReviewFunction;
		this.logger = logger;
		M = Message.getInstance();
		// Makes the core function log through this wrapper's logger.
		advreviewfunction.setLogger(this.logger);
	}

	public Collection registeredOperations() {
		return advreviewfunction.registeredOperations();
	}

	/**
	 * Role operations on an object come from the provider, not the core function.
	 */
	public Collection roleOperationsOnObject(String rname, String objID) {
		if (rname==null || objID==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			// Collections.EMPTY_LIST is immutable and shared, so callers must not add to the
			// result.
			return Collections.EMPTY_LIST;
		}
		return provider.roleOperationsOnObject(rname, objID);
	}

	public Collection rolePermissions(String rname) {
		if (rname == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.rolePermissions(rname);
	}

	public Collection userOperationsOnObject(String uid, String objName) {
		if (uid==null || objName==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.userOperationsOnObject(uid, objName);
	}

	public Collection userPermissions(String uid) {
		if (uid==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.userPermissions(uid);
	}

	public Collection sessionPermissions(String sessionid) {
		if (sessionid==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		return provider.sessionPermissions(sessionid);
	}

	/**
	 * Forwarded without the null check that the neighbouring queries apply.
	 */
	public Collection sessionRoles(String sessionid) {
		return advreviewfunction.sessionRoles(sessionid);
	}

	/**
	 * Picks the provider query by session mode: userSessions when sessions are managed explicitly,
	 * defaultUserSessions when Configure reports automatic sessions.
	 */
	public Collection userSessions(String userid) {
		if (userid==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return Collections.EMPTY_LIST;
		}
		if (!Configure.isAutoSession()) {
			return provider.userSessions(userid);
		}
		else {
			return provider.defaultUserSessions(userid);
		}
	}

	public Collection registeredObjects() {
		return advreviewfunction.registeredObjects();
	}

	public LimitedCollection registeredObjects(int idx, int max) {
		return advreviewfunction.registeredObjects(idx, max);
	}

	public ObjectModel getObject(String objguid) {
		return advreviewfunction.getObject(objguid);
	}

	public Collection getRootObjects(String objname) {
		return advreviewfunction.getRootObjects(objname);
	}

	public Collection getChildrenObject(String rootobjname) {
		return advreviewfunction.getChildrenObject(rootobjname);
	}

	public Collection getParentObject(String childobjID) {
		return advreviewfunction.getParentObject(childobjID);
	}

	public Collection getRoleswithObject(String object_name) {
		return advreviewfunction.getRoleswithObject(object_name);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this wrapper's logger; the core function keeps the logger set in the
	 * constructor.
	 */
	public void setLogger(LogWrapper logger) {
		this.logger = logger;
	}
}
