/*
 * Enforces role-based access rules for user sessions and group sessions, then hands each state
 * change to a RepositoryProviderGroup. Each mutating method first validates its arguments. Where
 * it adds roles, it checks separation-of-duty conflicts or role availability and gathers any
 * rejected roles into a parenthesised list for the log. It returns 0 on success, or the numeric
 * code it just logged through the shared LogWrapper. Access checks either pick a matching session
 * from the user's sessions or look up the user's permissions directly, depending on the Configure
 * auto-session and delegation-form switches. Several session operations pass straight through to
 * the wrapped SupportFunction.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.Parser;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Instances are built only through getInstance. The constructor gives the SupportFunction this
 * object's logger, so both write to the same wrapper until setLogger is called.
 */
public class ViolateGroupSFImpl implements GroupSupportFunction {
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	/**
	 * Message catalog from Message.getInstance. Each numeric code is looked up here to get the
	 * pattern that MessageFormat fills in before logging.
	 */
	private Message M;
	private SupportFunction supportfunction;

	/**
	 * Each call creates a new object; nothing is cached or shared between instances apart from
	 * what the arguments themselves share.
	 */
	public static ViolateGroupSFImpl getInstance(SupportFunction hdsf, RepositoryProviderGroup provider, LogWrapper logger) {
		return new ViolateGroupSFImpl(hdsf, provider, logger);
	}

	private ViolateGroupSFImpl(SupportFunction hdsf, RepositoryProviderGroup provider, LogWrapper logger) {
		this.supportfunction = hdsf;
		this.provider = provider;
		this.logger = logger;
		M = Message.getInstance();
		// Done in the constructor so that calls passed on to the SupportFunction, such as
		// deleteSession, log to the same wrapper from the start.
		supportfunction.setLogger(this.logger);
	}

	/**
	 * Runs the conflict check before the availability check in addactiverole. Example: the session
	 * holds {A} and role B is requested, so checkDSDViolating receives {A,B}. If it reports a
	 * conflict, 2100121 is returned and the user's available roles are never consulted.
	 */
	public int addActiveRole(String session,String user, String role) {
		if(session==null || user ==null || role ==null) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		}
		
		Collection sessionRoles =provider.sessionRoles(session);
		// The new role is added before the check so that the conflict test sees the role set as it
		// would be after activation.
		sessionRoles.add(role);
		Collection dsdcheckresult =provider.checkDSDViolating(sessionRoles);
		// A null or empty result means no conflict; any entry at all rejects the activation.
		if(dsdcheckresult!=null && dsdcheckresult.size()!=0) {
			logger.error( new LogRecord(2100121, MessageFormat.format(M.getMessage(2100121),new String[] {dsdcheckresult.toString(),role,session})));
			return 2100121;
		}
		logger.debug( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
		return addactiverole(session, user, role);
	}

	/**
	 * Only a role listed by findAvailableRoleOfUser can be activated. Null is passed as the group
	 * argument here, whereas addActiveGroupRole passes the group name to the same provider method.
	 */
	private int addactiverole(String session, String user, String role) {
		Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
		if (!CandidateRoles.contains(role)) {
			logger.error( new LogRecord(2200022, MessageFormat.format(M.getMessage(2200022), new String[] { user, role })));
			return 2200022;
		} 
		return provider.addActiveGroupRole(session, null, role);
	}

	/**
	 * An empty role collection is rejected with the same code as a null session or user. The whole
	 * requested set is checked for conflicts at once before createsession checks availability role
	 * by role.
	 */
	public int createSession(String session, String user, Collection hisActiveRoles) {
		if(session ==null || user ==null || hisActiveRoles.size()==0) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		}
		
		Collection dsdcheckresult =provider.checkDSDViolating(hisActiveRoles);
		if(dsdcheckresult!=null && dsdcheckresult.size()!=0) {
			logger.error( new LogRecord(2100120, MessageFormat.format(M.getMessage(2100120),new String[] {dsdcheckresult.toString(),hisActiveRoles.toString()})));
			return 2100120;
		}
		logger.debug( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
		return createsession(session,user,hisActiveRoles);
	}
	
	/**
	 * Creates the session if every requested role is available to the user.
	 * @param session session name
	 * @param user user name
	 * @param hisActiveRoles roles to activate
	 * @return int resultCode
	 */
	private  int createsession(String session, String user, Collection hisActiveRoles) {
		Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
		boolean flag = true;
		StringBuffer sb = new StringBuffer("(");
		// flag stays true until the first role missing from the candidates. The first rejected
		// role is appended bare and later ones with a leading comma. Example: requested {A,B,C}
		// with candidates {B} gives "(A,C)".
		for (Iterator i = hisActiveRoles.iterator(); i.hasNext();) {
			String role = (String) i.next();
			if (!CandidateRoles.contains(role)) {
				if(flag)
					sb.append(role);
				else
					sb.append(new StringBuffer().append(",").append(role));
				flag = false;
			}
		}
		sb.append(")");
		String inValidRoleGroup = sb.toString();
		// The provider is asked to create the session only when every requested role is available.
		// A non-zero provider result is turned into 2200008.
		if (flag) {
			if (provider.createSession(session, user, hisActiveRoles) == 0) {
				logger.debug( new LogRecord(2200007, MessageFormat.format(M.getMessage(2200007), new String[] { session, user, hisActiveRoles.toString() })));
				return 0;
			} else {
				logger.error( new LogRecord(2200008, MessageFormat.format(M.getMessage(2200008), new String[] { session, user, hisActiveRoles.toString() })));
				return 2200008;
			}
		} else {
			logger.error( new LogRecord(2200022, MessageFormat.format(M.getMessage(2200022), new String[] { user, inValidRoleGroup })));
			return 2200022;
		}
	}

	public int makeConditionofSession(String sessionId, Form form) {
		return this.supportfunction.makeConditionofSession(sessionId,form);
	}
	
	public int makeConditionofSession(String sessionId, String condition) {
		return this.supportfunction.makeConditionofSession(sessionId,condition);
	}

	
	
	/**
	 * With auto-session off, the first of the user's sessions whose condition form Parser.isValid
	 * accepts for this time and status is used, and access is denied if none matches. With
	 * auto-session on, the user's permissions come straight from the provider. When delegation
	 * forms are enabled, they are narrowed to the bundles valid at that time, then matched by the
	 * private checkAccess.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, ObjectModel object, String operation) {
		Session session = null;
		if(!com.renmeno.ansirbac.dat.Configure.isAutoSession()) {
			Iterator itr = provider.userSessions(user).iterator();
			while(itr.hasNext()) {
				session =(Session)itr.next();
				if(Parser.isValid(time, addictiveCurrentStatus, session.getForm()))
					break;
				// Resetting after each rejected session means a loop that ends without a match
				// leaves session null, which the next check treats as having no usable session.
				session= null;
			}
			if(session == null  ) {
				logger.debug( new LogRecord(2200031, MessageFormat.format(M.getMessage(2200031), new String[] { user})));
				return false;
			}
			return checkAccess(session, object, operation);
		}
		Collection permissions;
		if(com.renmeno.ansirbac.dat.Configure.isDelegationFormEnable()) {
			Collection delegations = provider.userlinkeddelegationBundles(user);
			permissions = provider.userPermissions(user, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegations));
		}else
			permissions =provider.userPermissions(user);
		
		return checkAccess( user,  permissions,  object,  operation);
	}

	/**
	 * Chooses the session the same way as the ObjectModel variant. Here the string object is
	 * checked through checkAccess(Session,String,String), or passed directly to the provider's own
	 * checkAccess when auto-session is on.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, String object, String operation) {
		Session session = null;
		if(!com.renmeno.ansirbac.dat.Configure.isAutoSession()) {
			Iterator itr = provider.userSessions(user).iterator();
			while(itr.hasNext()) {
				session =(Session)itr.next();
				if(Parser.isValid(time, addictiveCurrentStatus, session.getForm()))
					break;
				session= null;
			}
			if(session == null  ) {
				logger.debug( new LogRecord(2200031, MessageFormat.format(M.getMessage(2200031), new String[] { user})));
				return false;
			}
			return checkAccess(session, object, operation);
		}
		if(com.renmeno.ansirbac.dat.Configure.isDelegationFormEnable()) {
			Collection delegations = provider.userlinkeddelegationBundles(user);
			return provider.checkAccess(user, object, operation, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegations));
		}else
			return provider.checkAccess(user, object, operation);
	}
	/**
	 * Null arguments deny access with a debug log and no error code, since the return type is
	 * boolean.
	 */
	public boolean checkAccess(Session session, String object, String operation) {
		if(session ==null || object ==null || operation==null) {
			logger.debug( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return false;
		}
		return this.supportfunction.checkAccess(session, object, operation);
	}
	
	/**
	 * Returns null when permissions is null or empty, or when no valid session is found. With
	 * auto-session and doauthorize both on, each Permission is checked locally against the user's
	 * permissions. The result map is keyed by the Permission object itself with a Boolean value.
	 * Without doauthorize, the provider evaluates the whole collection.
	 */
	public Map checkAcces(String user, long time, Map addictiveCurrentStatus, Collection permissions,boolean doauthorize) {
		if(permissions==null || permissions.size()==0) {
			return null;
		}
		Session session = null;
		if(!com.renmeno.ansirbac.dat.Configure.isAutoSession()) {
			Iterator itr = provider.userSessions(user).iterator();
			while(itr.hasNext()) {
				session =(Session)itr.next();
				if(Parser.isValid(time, addictiveCurrentStatus, session.getForm()))
					break;
				session= null;
			}
			if(session == null  ) {
				logger.debug( new LogRecord(2200031, MessageFormat.format(M.getMessage(2200031), new String[] { user})));
				return null;
			}
			return checkAccess(session, permissions, doauthorize);
		}
		if(doauthorize) {
			Collection userpermissions;
			if(com.renmeno.ansirbac.dat.Configure.isDelegationFormEnable()) {
				Collection delegations = provider.userlinkeddelegationBundles(user);
				userpermissions = provider.userPermissions(user, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegations));
			}else
				userpermissions =provider.userPermissions(user);
			Map resultset = new Hashtable();
			Iterator itr = permissions.iterator();
			while(itr.hasNext()) {
				Permission permission = (Permission)itr.next();
				boolean access = checkAccess(user,  userpermissions,permission.getObject(),permission.getOperation());
				// The caller's Permission objects are updated in place, so they carry the result
				// as well as the returned map.
				permission.setAccess(access);
				resultset.put(permission,new Boolean(access));
			}
			return resultset;
		}
		if(com.renmeno.ansirbac.dat.Configure.isDelegationFormEnable()) {
			Collection delegations = provider.userlinkeddelegationBundles(user);
			return provider.checkAccess(user, permissions, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegations));
		}
		return provider.checkAccess(user, permissions);
	}

	public Map checkAccess(Session session, Collection permissions, boolean doauthorize) {
		return supportfunction.checkAccess(session, permissions, doauthorize);
	}
	
	/**
	 * The first parameter is used only in the log messages. The result starts from
	 * Configure.isPassByNull, which is what is returned when the collection is null or no
	 * permission with the same operation implies the object. Example with both a positive and a
	 * negative read permission on X: in order [+,-], negative policy gives false and the other
	 * policy gives true at the first entry. In order [-,+], negative policy stops at false and the
	 * other policy moves from false to true.
	 */
	private boolean checkAccess(String session, Collection sessionpermissions, ObjectModel object, String operation) {
		
		boolean result =Configure.isPassByNull();
		
			try {
				if(sessionpermissions!=null) {
					if(Configure.isNegativePolicy()) {
						for(Iterator itr =sessionpermissions.iterator();itr.hasNext();) {
							Permission perm = (Permission)itr.next();
							ObjectModel om = perm.getObject();
							// Operations must match exactly. implies is called on the permission's
							// object with the requested object, so the permission's object has to
							// cover the target, not the reverse.
							if(!perm.getOperation().equals(operation)) {
								continue;
							} else if(om.implies(object)) {
								// Under negative policy a matching negative permission ends the
								// scan with a denial. A matching positive one sets true but keeps
								// scanning, so a later negative still wins.
								if(perm.isNegative()) {
									result= false;
									break;
								}
								result =true;
							}
						}
					} else {
						for(Iterator itr =sessionpermissions.iterator();itr.hasNext();) {
							Permission perm = (Permission)itr.next();
							ObjectModel om = perm.getObject();
							if(!perm.getOperation().equals(operation)) 
								continue;
							else if(om.implies(object)) {
								// Under the other policy the first matching positive permission
								// grants and stops. A matching negative one only sets false, which
								// a later positive can override.
								if(!perm.isNegative()) {
									result = true;
									break;
								}
								result= false;
							}
						}
					}
				}
				return result;
			} finally {
				if(result) {
					logger.debug( new LogRecord(2200004, MessageFormat.format(M.getMessage(2200004),new String[] {session, object.getID(), operation})));
				}
				else {
					logger.debug( new LogRecord(2200005, MessageFormat.format(M.getMessage(2200005),new String[] {session, object.getID(), operation})));
				}
			}
	}

	/**
	 * Permissions come from provider.getObjects for the session, and the session's name is used in
	 * the log messages.
	 */
	public boolean checkAccess(Session session, ObjectModel object, String operation) {
			if(session ==null || object ==null || operation==null) {
				logger.debug( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
				return false;
			}
			Collection permissions =provider.getObjects(session);

			return checkAccess(session.getName(), permissions, object, operation);
	}

	public int deleteSession(String session) {
		return this.supportfunction.deleteSession(session);
	}

	public int dropActiveRole(String session,String user, String role) {
		return this.supportfunction.dropActiveRole(session,user, role);
	}

	// classification 65296 selects a group, 65297 a derived group
	public int createGroupSession(int classification, String session, String group, Collection activeRoles) {
		// Null or empty arguments are rejected before the classification is examined, so an
		// unknown classification with a null session still returns 2010000.
		if(session ==null || group ==null || activeRoles.size()==0) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		} 
		Collection candidateRoles =null;
		// Any classification other than the two constants returns 2500000 before any provider call
		// is made.
		switch(classification) {
			case RbacConstants.NormalGroup:
				candidateRoles = provider.findAvailableRoleOfGroup(group);
				break;
			case RbacConstants.DerivedGroup:
				candidateRoles =provider.findAvailableRoleOfDrvGroup(group);
				break;
			default :
				return 2500000;
		}
		// Builds the rejected-role list the same way as createsession. Example: group candidates
		// {R1} and requested {R1,R2,R3} give "(R2,R3)", and the method returns 2200024.
		boolean flag = true;
		StringBuffer sb = new StringBuffer("(");
		for (Iterator itr = activeRoles.iterator(); itr.hasNext();) {
			String activerole = (String) itr.next();
			if (!candidateRoles.contains(activerole)) {
				if(flag)
					sb.append(activerole);
				else
					sb.append(new StringBuffer().append(",").append(activerole));
				flag = false;
			}
		}
		sb.append(")");
		String inValidRoleGroup = sb.toString();
		boolean result =false;
		if (flag) {
			// The classification is switched on again to choose between the normal and derived
			// provider calls. A non-zero provider result becomes 2200030.
			switch(classification) {
				case RbacConstants.NormalGroup:
					if ( provider.createGroupSession(session, group, activeRoles) == 0)
						result =true;
					else
						result = false;
					break;
				case RbacConstants.DerivedGroup:
					if ( provider.createDrvGroupSession(session, group, activeRoles)== 0)
						result =true;
					else
						result = false;
					break;
				default :
					return 2500000;
			}
			if(result) { 
				logger.debug( new LogRecord(2200029, MessageFormat.format(M.getMessage(2200029), new String[] { session,group, Util.collection2String(activeRoles) })));
				return 0;
			}else {
				logger.error( new LogRecord(2200030, MessageFormat.format(M.getMessage(2200030), new String[] { session,group, Util.collection2String(activeRoles) })));
				return 2200030;
			}
		} else {
			logger.error( new LogRecord(2200024, MessageFormat.format(M.getMessage(2200024), new String[] { group, inValidRoleGroup })));
			return 2200024;
		}
	}

	/**
	 * Makes no availability check; only a null session or an unknown classification is rejected
	 * before the provider call. A non-zero provider result becomes 2200010.
	 */
	public int deleteGroupSession(int classification, String session) {
		if(session ==null ) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		}
		boolean result =false;
		switch(classification) {
			case RbacConstants.NormalGroup:
				if(provider.deleteGroupSession(session)==0)
					result =true;
				else 
					result = false;
				break;
			case RbacConstants.DerivedGroup:
				if(provider.deleteDrvGroupSession(session)==0)
					result =true;
				else
					result =false;
				break;
			default:
				return 2500000;
		}
		if( result) {
			logger.debug( new LogRecord(2200009, MessageFormat.format(M.getMessage(2200009),new String[] {session})));
			return 0;
		} else {
			logger.error( new LogRecord(2200010, MessageFormat.format(M.getMessage(2200010), new String[] { session })));
			return 2200010;
		}
	}

	/**
	 * Only the role's availability for the normal or derived group is checked here before
	 * activation. A provider failure becomes 2200026.
	 */
	public int addActiveGroupRole(int classification, String session, String group, String role) {
		if(session ==null || group==null || role ==null) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		} 
		Collection CandidateRoles =null;
		switch(classification) {
			case RbacConstants.NormalGroup:
				CandidateRoles = provider.findAvailableRoleOfGroup(group);
				break;
			case RbacConstants.DerivedGroup:
				CandidateRoles =provider.findAvailableRoleOfDrvGroup(group);
				break;
			default :
				return 2500000;
		}
			
		if (!CandidateRoles.contains(role)) {
			logger.error( new LogRecord(2200024, MessageFormat.format(M.getMessage(2200024), new String[] { session, role,group})));
			return 2200024;
		}
		boolean result =false;
		switch(classification) {
			case RbacConstants.NormalGroup:
				if(provider.addActiveGroupRole(session, group, role) == 0)
					result =true;
				else
					result =false;
				break;
			case RbacConstants.DerivedGroup:
				if(provider.addActiveDrvGroupRole(session, group, role) == 0)
					result =true;
				else
					result =false;
				break;
			default:
				return 2500000;
		}
		if(result) {
			logger.debug( new LogRecord(2200025, MessageFormat.format(M.getMessage(2200025),new String[] {session,role,group})));
			return 0;
		} else {
			logger.error( new LogRecord(2200026, MessageFormat.format(M.getMessage(2200026), new String[] {session,role,group})));
			return 2200026;
		}
	}

	/**
	 * Makes no availability check before dropping; the provider's result alone decides between 0
	 * and 2200028.
	 */
	public int dropActiveGroupRole(int classification, String session, String group, String role) {
		if(session ==null || group==null || role ==null) {
			logger.error( new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), (Object[]) null)));
			return 2010000;
		}
		boolean result;
		switch(classification) {
			case RbacConstants.NormalGroup:
				if(provider.dropActiveGroupRole(session, group, role) == 0)
					result = true;
				else
					result = false;
				break;
			case RbacConstants.DerivedGroup:
				if(provider.dropActiveDrvGroupRole(session, group, role) == 0)
					result = true;
				else
					result = false;
				break;
			default:
				return 2500000;
		}
		if(result) {
			logger.debug( new LogRecord(2200027, MessageFormat.format(M.getMessage(2200027),new String[] {session,group,role})));
			return 0;
		} else {
			logger.error( new LogRecord(2200028, MessageFormat.format(M.getMessage(2200028), new String[] {session,group,role})));
			return 2200028;
		}
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this object's reference; the SupportFunction keeps the logger it was given in
	 * the constructor.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}

	/**
	 * Throws UnsupportedOperationException when delegation forms are disabled. Otherwise all
	 * delegation bundles are passed through Bundle.makinginValidBunldeString for the given time,
	 * and the provider's clearsuchBundle result is returned unchanged.
	 */
	public int clearinvalidBundle(long currentTime, Map currentDateTime) {
		if(com.renmeno.ansirbac.dat.Configure.isDelegationFormEnable()==false)
			throw new UnsupportedOperationException();
			Collection delegationBundles =provider.delegationBundles();
		return provider.clearsuchBundle(Bundle.makinginValidBunldeString(currentTime, currentDateTime, delegationBundles));
	}
	
	
	
}
