/*
 * Carries out session, active-role, session-condition, access-check and bundle-cleanup operations
 * for a role hierarchy with static separation of duty. Each operation is forwarded unchanged to
 * hsf, and its result is returned as is. Instances come only from getInstance. The constructor
 * sets the shared logger on both cssf and hsf, so neither may be null.
 */
package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Message;

import java.util.Collection;
import java.util.Map;

/**
 * HierarchyActive_Static Separation of Duty SupportFunction
 * 
 */
public class HierSSDSFImpl implements SupportFunction {

	/**
	 * Receives every session and access operation of this class.
	 */
	private SupportFunction hsf;

	private SupportFunction cssf;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;

	public static SupportFunction getInstance(SupportFunction cssf,
			SupportFunction hsf, RepositoryProvider provider, LogWrapper logger) {
		return new HierSSDSFImpl(cssf, hsf, provider, logger);
	}

	/**
	 * Both delegates get this logger at construction; a null cssf or hsf throws a
	 * NullPointerException here.
	 */
	private HierSSDSFImpl(SupportFunction cssf, SupportFunction hsf,
			RepositoryProvider provider, LogWrapper logger) {
		this.provider = provider;
		this.cssf = cssf;
		this.hsf = hsf;
		this.logger = logger;
		this.M = Message.getInstance();

		this.cssf.setLogger(this.logger);
		this.hsf.setLogger(this.logger);
	}

	/**
	 * The int status code from hsf is returned untouched; this class adds no checks of its own.
	 */
	public int addActiveRole(String session, String user, String role) {
		return hsf.addActiveRole(session, user, role);
	}

	public int createSession(String session, String user, Collection hisActiveRoles) {
		return hsf.createSession(session, user, hisActiveRoles);
	}

	public int makeConditionofSession(String sessionId, Form form) {
		return hsf.makeConditionofSession(sessionId, form);
	}

	public int makeConditionofSession(String sessionId, String condition) {
		return hsf.makeConditionofSession(sessionId, condition);
	}
	
	/**
	 * The checkAcces overloads work on a user, a time and a status map, while the checkAccess
	 * overloads work on an existing Session. All of them forward their arguments to hsf in the
	 * same order.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus,
			ObjectModel object, String operation) {
		return hsf.checkAcces(user, time, addictiveCurrentStatus,object, operation);
	}

	public Map checkAcces(String user, long time, Map addictiveCurrentStatus,
			Collection permissions, boolean fineEvaluation) {
		return hsf.checkAcces(user, time, addictiveCurrentStatus,permissions, fineEvaluation);
	}
	
	public Map checkAccess(Session session, Collection permissions,
			boolean fineEvaluation) {
		return hsf.checkAccess(session,permissions, fineEvaluation);
	}

	public boolean checkAccess(Session session, ObjectModel object,
			String operation) {
		return hsf.checkAccess(session,object, operation);
	}
	
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus,
			String objects, String operation) {
return hsf.checkAcces(user,time, addictiveCurrentStatus,objects, operation);
}
	
	public boolean checkAccess(Session session, String objects,
			String operation) {
		return hsf.checkAccess(session,objects, operation); 
	}

	public int deleteSession(String session) {
		return hsf.deleteSession(session);
	}

	public int dropActiveRole(String session, String user, String role) {
		return hsf.dropActiveRole(session,user, role);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Changes only this object's logger, not the one already set on cssf or hsf.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}

	/**
	 * Clearing of invalid bundles is left to hsf, which gets the same time and status map.
	 */
	public int clearinvalidBundle(long currentTime, Map addictiveCurrentStatus) {
		
		return hsf.clearinvalidBundle(currentTime, addictiveCurrentStatus);

	}
}
