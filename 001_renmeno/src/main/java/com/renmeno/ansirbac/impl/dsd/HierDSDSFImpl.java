/*
 * Implements SupportFunction by adding dsdset checks in front of role activation and session
 * creation, then forwarding to the wrapped delegate; all other calls are forwarded unchanged. For
 * addActiveRole the prospective role set is the ids of the roles already on the session plus the
 * new one, and for createSession it is the requested roles; each is passed to the provider's
 * checkDSDViolating. A non-empty result blocks the call with an error code and the delegate is
 * never reached, while an empty or null result lets the delegate's own return code through. The
 * constructor hands this object's LogWrapper to the delegate.
 */
package com.renmeno.ansirbac.impl.dsd;

import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class HierDSDSFImpl implements SupportFunction {
	/**
	 * The hssf argument; it does the actual activation, session and access work once the checks
	 * here pass.
	 */
	private SupportFunction supportfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	
	public static SupportFunction getInstance(SupportFunction hssf, RepositoryProvider provider, LogWrapper logger) {
		return new HierDSDSFImpl(hssf, provider, logger);
	}
	private HierDSDSFImpl(SupportFunction hssf, RepositoryProvider provider, LogWrapper logger) {
		this.provider = provider;
		this.supportfunction = hssf;
		this.logger = logger;
		this.M = Message.getInstance();
		// Must run after the delegate is stored, since it calls setLogger on that delegate.
		this.supportfunction.setLogger(this.logger);	
	}
	/**
	 * Checks the roles already on the session together with the new role
	 * against the dsdsets; returns an error code on violation, otherwise
	 * delegates the activation.
	 */
	public int addActiveRole(String session, String user, String role) {
		if (session != null && user != null && role != null) {
			// The provider returns Role objects, so each is cast to Role and reduced to its id to
			// match the plain role string being added.
			Collection sessionRoles = provider.sessionRoles(session);
			Collection sessionRoles_ = new ArrayList();
			Iterator itr = sessionRoles.iterator();
			while(itr.hasNext()) {
				Role temp = (Role)itr.next();
				sessionRoles_.add(temp.getRoleId());
			}
			// Example: a session holding A and B that activates C is checked as [A, B, C], and a
			// conflict returns 2100121 without activating C.
			sessionRoles_.add(role);
			
			Collection dsdcheckresult = provider.checkDSDViolating(sessionRoles_);
			
			// A null result is treated the same as an empty one, meaning no dsdset is violated.
			if(dsdcheckresult!= null &&dsdcheckresult.size() != 0) {
				logger.error(new LogRecord(2100121,
						MessageFormat.format(this.M.getMessage(2100121),
								new String[] {dsdcheckresult.toString(), role, session })));
				return 2100121;
			} else {
				logger.debug(new LogRecord(2010000,
						MessageFormat.format(this.M.getMessage(2010000), null)));
				// The delegate's return code is passed back unchanged.
				return this.supportfunction.addActiveRole(session, user, role);
			}
		} else {
			logger.error(new LogRecord(2010000,
					MessageFormat.format(this.M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * Checks the requested active roles against the dsdsets; returns an
	 * error code on violation, otherwise delegates session creation.
	 */
	public int createSession(String session, String user, Collection hisActiveRoles) {
		// An empty requested role collection gives 2010000, the same as a missing session or user.
		if (session != null && user != null && hisActiveRoles.size() != 0) {
			// The requested roles go to the check as given, without the Role-to-id conversion that
			// addActiveRole performs.
			Collection dsdcheckresult = provider.checkDSDViolating(hisActiveRoles);
			
			if(dsdcheckresult!= null &&dsdcheckresult.size() != 0) {
				logger.error(new LogRecord(2100120,
						MessageFormat.format(this.M.getMessage(2100120),
								new String[] {dsdcheckresult.toString(), hisActiveRoles.toString()})));
				return 2100120;
			}
			
			logger.debug(new LogRecord(2010000,
					MessageFormat.format(this.M.getMessage(2010000), null)));
			// Reached only after the check finds no violation; the delegate's code is returned as
			// is.
			return this.supportfunction.createSession(session, user, hisActiveRoles);
		} else {
			logger.error(new LogRecord(2010000,
					MessageFormat.format(this.M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	public int makeConditionofSession(String sessionId, Form form) {
		return this.supportfunction.makeConditionofSession(sessionId, form);
	}
	public int makeConditionofSession(String sessionId, String condition) {
		return this.supportfunction.makeConditionofSession(sessionId, condition);
	}
	/**
	 * The access checks are forwarded with no dsdset test at access time; dsdset rules are applied
	 * only when roles are activated or a session is created.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, ObjectModel object, String operation) {
		return this.supportfunction.checkAcces(user, time, addictiveCurrentStatus, object, operation);
	}
	public Map checkAcces(String user, long time, Map addictiveCurrentStatus, Collection permissions,
			boolean flag) {
		return this.supportfunction.checkAcces(user, time, addictiveCurrentStatus, permissions, flag);
	}
	public Map checkAccess(Session session, Collection permissions, boolean flag) {
		return this.supportfunction.checkAccess(session, permissions, flag);
	}
	public boolean checkAccess(Session session, ObjectModel object, String operation) {
		return this.supportfunction.checkAccess(session, object, operation);
	}
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, String object, String operation) {
		return this.supportfunction.checkAcces(user, time, addictiveCurrentStatus, object, operation);
	}
	public boolean checkAccess(Session session, String object, String operation) {
		return this.supportfunction.checkAccess(session, object, operation);
	}
	public int deleteSession(String session) {
		return this.supportfunction.deleteSession(session);
	}
	/**
	 * Forwarded without a dsdset check.
	 */
	public int dropActiveRole(String session, String user, String role) {
		return this.supportfunction.dropActiveRole(session, user, role);
	}
	public LogWrapper getLogger() {
		return logger;
	}
	/**
	 * Changes only this object's logger; the delegate keeps the one given in the constructor.
	 */
	public void setLogger(LogWrapper wrapper) {
		this.logger = wrapper;
	}
	/**
	 * Forwarded unchanged; currentTime and the status map reach the delegate as given.
	 */
	public int clearinvalidBundle(long currentTime, Map addictiveCurrentStatus) {
		return this.supportfunction.clearinvalidBundle(currentTime, addictiveCurrentStatus);
	}
}
