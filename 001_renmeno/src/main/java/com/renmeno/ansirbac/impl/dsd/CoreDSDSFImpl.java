/*
 * Guards session activation in another SupportFunction against DSD violations. createSession and
 * addActiveRole build the roles the session would hold and ask the RepositoryProvider whether that
 * list breaks a DSD set. They delegate to the wrapped object only when the answer is null or
 * empty. Otherwise they log and return 2100120 or 2100121 without calling it. Access checks,
 * dropping roles, session deletion and bundle cleanup are forwarded without any DSD check.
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

public class CoreDSDSFImpl implements SupportFunction {

	/**
	 * Performs the actual session work once the DSD checks here pass. It receives this object's
	 * logger at construction.
	 */
	private SupportFunction supportfunction;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	
	public static SupportFunction getInstance(SupportFunction cssf, RepositoryProvider provider, LogWrapper logger){
		return new CoreDSDSFImpl(cssf, provider, logger);
	}
	
	private CoreDSDSFImpl(SupportFunction cssf, RepositoryProvider provider, LogWrapper logger){
		this.provider = provider;
		this.supportfunction = cssf;
		this.logger = logger;		
		this.M= Message.getInstance();
		this.supportfunction.setLogger(this.logger); 
	}

	/**
	 * Checks the roles the session would hold after the addition. For example, a session holding
	 * R1 and R2 that asks for R3 sends [R1, R2, R3] to checkDSDViolating. A non-empty answer makes
	 * this return 2100121, and the role is not activated. Any null argument returns 2010000 before
	 * the provider is asked.
	 */
	public int addActiveRole(String session, String user, String role) {
		if (session!=null && user!=null && role!=null){
			// The provider yields Role objects while the check takes role ids, so each element is
			// cast to Role and converted below.
			Collection sessionRoles = provider.sessionRoles(session);
			Collection sessionRoles_ = new ArrayList();
			
			for (Iterator itr = sessionRoles.iterator(); itr.hasNext();){
				Role temp = (Role) itr.next();
				sessionRoles_.add(temp.getRoleId());
			}
			/**
			 * check the session's roles together with the new one against the DSD sets
			 */
			sessionRoles_.add(role);
			// A null or empty result means no DSD set is broken by this list.
			Collection dsdcheckresult = provider.checkDSDViolating(sessionRoles_);	
			if (dsdcheckresult!=null && dsdcheckresult.size()!=0){
				logger.error(new LogRecord(2100121,
						MessageFormat.format(M.getMessage(2100121),
								new String[] { dsdcheckresult.toString(), role, session})));
				return 2100121;
			}else{
				logger.debug(new LogRecord(2010000,
						MessageFormat.format(M.getMessage(2010000), null)));
				// The role is activated only at this point, and the wrapped object's return code
				// is passed back unchanged.
				return supportfunction.addActiveRole(session, user, role);
			}
			
		}else{
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * A session must start with at least one active role. A null or empty list is rejected with
	 * 2010000, as are missing ids. The given roles are checked together as one list, so a conflict
	 * between any two of them refuses the whole session with 2100120.
	 */
	public int createSession(String session, String user, Collection hisActiveRoles) {
		if (session!=null && user!=null && hisActiveRoles!=null && hisActiveRoles.size()!=0){
			
			Collection dsdcheckresult = provider.checkDSDViolating(hisActiveRoles);	
			/**
			 * refuse the session if its active roles violate a DSD set
			 */
			
			if (dsdcheckresult!=null && dsdcheckresult.size()!=0){
				logger.error(new LogRecord(2100120,
						MessageFormat.format(M.getMessage(2100120),
								new String[] { dsdcheckresult.toString(), hisActiveRoles.toString()})));
				return 2100120;
			}else{
				logger.debug(new LogRecord(2010000,
						MessageFormat.format(M.getMessage(2010000), null)));
				// The wrapped object creates the session only after the DSD check has passed, and
				// its result is returned as is.
				return supportfunction.createSession(session, user, hisActiveRoles);
			}
		}else{
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}		
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#makeConditionofSession(java.lang.String, com.renmeno.ansirbac.condition.Form)
	 */
	public int makeConditionofSession(String sessionId, Form form) {
		// The methods from here on are forwarded without a DSD check, returning the wrapped
		// object's results.
		return supportfunction.makeConditionofSession(sessionId, form);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#makeConditionofSession(java.lang.String, java.lang.String)
	 */
	public int makeConditionofSession(String sessionId, String condition) {
		return supportfunction.makeConditionofSession(sessionId, condition);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAcces(java.lang.String, long, java.util.Map, com.renmeno.ansirbac.ObjectModel, java.lang.String)
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, ObjectModel object, String operation) {
		return supportfunction.checkAcces(user, time, addictiveCurrentStatus, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAcces(java.lang.String, long, java.util.Map, java.lang.String, java.lang.String)
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, String object, String operation) {
		return supportfunction.checkAcces(user, time, addictiveCurrentStatus, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAccess(com.renmeno.ansirbac.Session, java.lang.String, java.lang.String)
	 */
	public boolean checkAccess(Session session, String object, String operation) {
		return supportfunction.checkAccess(session, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAcces(java.lang.String, long, java.util.Map, java.util.Collection, boolean)
	 */
	public Map checkAcces(String user, long time, Map addictiveCurrentStatus, Collection permissions, boolean ispair) {
		return supportfunction.checkAcces(user, time, addictiveCurrentStatus, permissions, ispair);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAccess(com.renmeno.ansirbac.Session, java.util.Collection, boolean)
	 */
	public Map checkAccess(Session session, Collection permissions, boolean ispair) {
		return supportfunction.checkAccess(session, permissions, ispair);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#checkAccess(com.renmeno.ansirbac.Session, com.renmeno.ansirbac.ObjectModel, java.lang.String)
	 */
	public boolean checkAccess(Session session, ObjectModel object, String operation) {
		return supportfunction.checkAccess(session, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#deleteSession(java.lang.String)
	 */
	public int deleteSession(String session) {
		return supportfunction.deleteSession(session);
	}

	/**
	 * @see com.renmeno.ansirbac.SupportFunction#dropActiveRole(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int dropActiveRole(String session, String user, String role) {
		return supportfunction.dropActiveRole(session, user, role);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * @param logger The logger to set.
	 */
	public void setLogger(LogWrapper logger) {
		// Replaces only this wrapper's logger, not the one given to the wrapped object.
		this.logger = logger;
	}
	public int clearinvalidBundle(long currentTime,Map addictiveCurrentStatus){
		// Forwarded unchanged; the time and status map reach the wrapped object as given.
		return supportfunction.clearinvalidBundle(currentTime, addictiveCurrentStatus);
	}


}
