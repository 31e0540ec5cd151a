/*
 * Manages RBAC sessions and decides access requests on top of a RepositoryProvider.
 * Session-changing methods check their arguments first. createSession and addActiveRole also check
 * the requested roles against provider.findAvailableRoleOfUser, then hand off to the provider.
 * Each returns 0 on success or the numeric message code it logged. The checkAcces overloads use
 * Configure.isAutoSession to pick a path. When it is off, they use the first stored session of the
 * user whose condition form Parser.isValid accepts. When it is on, they read permissions per user,
 * filtered by delegation bundles valid at the given time if delegation forms are enabled. Local
 * decisions scan permissions for a matching operation and an implying object, with Configure flags
 * setting the default and which sign wins.
 */
package com.renmeno.ansirbac.impl.core;

import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.Parser;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The provider and message catalogue are protected, and so is the constructor, so subclasses share
 * this state and the checking logic.
 */
public class CoreSFImpl implements com.renmeno.ansirbac.SupportFunction
                         {

	protected RepositoryProvider provider;    
        
    private LogWrapper logger;
    protected Message M;

	public static SupportFunction getInstance(RepositoryProvider provider, LogWrapper logger) {
		return new CoreSFImpl(provider, logger);
	}
	
	protected CoreSFImpl(RepositoryProvider provider, LogWrapper logger) {
	    this.provider = provider;
	    this.logger = logger;
	    M = Message.getInstance();
	}
	
	/**
	 * Returns 2010000 for null arguments or an empty role list. It returns 2200006 at the first
	 * role the user cannot take, and 2200008 if the provider fails. For example, roles [r1, r2]
	 * with available {r1} return 2200006 for r2 and create no session.
	 */
	public int createSession(String session, String user,
				 Collection hisActiveRolesID) {
		Collection candidateGroup;
		if (session == null || user == null || hisActiveRolesID == null 
		        || hisActiveRolesID.size() == 0){
		    logger.error(new LogRecord(2010000, MessageFormat.format(M
			.getMessage(2010000), null)));
		    return 2010000;
		}
		// Membership is tested with contains, so the role ids passed in must equal the elements
		// the provider returns.
		candidateGroup = provider.findAvailableRoleOfUser(user);
		Iterator i = hisActiveRolesID.iterator();
		while (i.hasNext()) {
		    // Elements of hisActiveRolesID are cast to String; any other type fails here with
		    // ClassCastException.
		    String hisRole = (String) i.next();
		    if (!(candidateGroup.contains(hisRole))) {
		        logger.error(new LogRecord(2200006, MessageFormat.format(M.getMessage(2200006), new String[] {hisRole, user} )));
		        return 2200006;
		    }
		}    
		// The provider signals success with 0; any other value is treated as failure.
		if (provider.createSession(session, user,
					   hisActiveRolesID) == 0) {
		    logger.debug(new LogRecord(2200007, MessageFormat.format(M
				    .getMessage(2200007), new String[] {session, user, 
				       hisActiveRolesID.toString()})));
			    return 0;
		}
		logger.error(new LogRecord(2200008, MessageFormat.format(M
				.getMessage(2200008), new String[] {session, user, 
				       hisActiveRolesID.toString()})));
		return 2200008;
	}
	
	/**
	 * The provider stores condition.getString(), but the log lines use condition.getLog(), so the
	 * logged text may differ from what is stored.
	 */
	public int makeConditionofSession(String sessionId, Form condition) {
	    if (sessionId == null || condition == null){
		    logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
		    return 2010000;
		}
		String conditionstring = condition.getString();
		if (provider.makeCondition(sessionId, conditionstring) == 0) {
            logger.debug(new LogRecord(2200032, MessageFormat.format(M.getMessage(2200032), new String[] {sessionId, condition.getLog()})));
            return 0;
		}
		logger.error(new LogRecord(2200033, MessageFormat.format(M.getMessage(2200033), new String[] {sessionId, condition.getLog()})));
		return 2200033;
	}
	
    /**
     * The condition string is passed on and logged verbatim; nothing here parses or checks it.
     */
    public int makeConditionofSession(String sessionId, String condition) {
        if (sessionId == null || condition == null){
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return 2010000;
        }
        if (provider.makeCondition(sessionId, condition) == 0) {
            logger.debug(new LogRecord(2200032, MessageFormat.format(M
                    .getMessage(2200032), new String[] {sessionId, condition})));
            return 0;
        }
        logger.error(new LogRecord(2200033, MessageFormat.format(M
                .getMessage(2200033), new String[] {sessionId, condition})));
        return 2200033;
    }
    
	/**
	 * Returns 0 if the provider deletes the session, 2200010 if it reports failure, or 2010000 on
	 * a null name.
	 */
	public int deleteSession(String session) {
	    if (session == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return 2010000;
        }
		if (provider.deleteSession(session) == 0) {
		    logger.debug(new LogRecord(2200009, MessageFormat.format(M
				.getMessage(2200009), new String[] {session})));
		    return 0;
		}
		logger.error(new LogRecord(2200010, MessageFormat.format(M
				.getMessage(2200010), new String[] {session})));
		return 2200010;
	}
	
	/**
	 * Applies the same availability rule as createSession to a single role. A role outside
	 * findAvailableRoleOfUser returns 2200001 before the provider is asked.
	 */
	public int addActiveRole(String session, String user, String roleid) {
		Collection candidateRoles;
	    if (session == null
				|| user == null
				|| roleid == null) {
		    logger.error(new LogRecord(2010000, MessageFormat.format(M
				.getMessage(2010000), null)));
		        return 2010000;
		}
		candidateRoles = provider.findAvailableRoleOfUser(user);
		if (!(candidateRoles.contains(roleid))) {
		    logger.error(new LogRecord(2200001, MessageFormat.format(M
		            .getMessage(2200001), new String[] {session, user, 
		                    roleid})));
		    return 2200001;
		}
		if (provider.addActiveRole(session, user, roleid) == 0) {
		    logger.debug(new LogRecord(2200002, MessageFormat.format(M
				    .getMessage(2200002), new String[] {session, user, 
				       roleid})));
			    return 0;
		}
		logger.error(new LogRecord(2200003, MessageFormat.format(M
				.getMessage(2200003), new String[] {session, user, 
				       roleid})));
		return 2200003;
	}
	
	/**
	 * Unlike addActiveRole, there is no availability check; the provider alone decides, returning
	 * 2200011-logged success or 2200012.
	 */
	public int dropActiveRole(String session, String user, String roleid) {
		if (session==null
				||user==null
				||roleid==null){
		    logger.error(new LogRecord(2010000, MessageFormat.format(M
				.getMessage(2010000), null)));
		    return 2010000;
		}
		if (provider.dropActiveRole(session, user, roleid) == 0) {
		        logger.debug(new LogRecord(2200011, MessageFormat.format(M
					.getMessage(2200011), new String[] {session, user, 
							roleid})));
		    return 0;
		}
		logger.error(new LogRecord(2200012, MessageFormat.format(M
					.getMessage(2200012), new String[] {session, user, 
						roleid})));
		return 2200012;
	}
	
	/**
	 * Returns false when no valid session exists; otherwise the answer comes from the local
	 * permission scan.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus,
	        ObjectModel object, String operation){
	    Session userSession = null;
        Iterator sessioniterator = null;   
        // Sessions are tried in the provider's order, and the first whose form is valid for time
        // and addictiveCurrentStatus wins. Later sessions are never consulted, even if they would
        // grant access.
        if (!Configure.isAutoSession()){
            sessioniterator = provider.userSessions(user).iterator();
            while (sessioniterator.hasNext()){
                Session candidateSession = (Session) sessioniterator.next();
                if (Parser.isValid(time, addictiveCurrentStatus, candidateSession.getForm())) {
                    userSession = candidateSession;
                    break;
                }
            }
            if (userSession == null){
                logger.debug(new LogRecord(2200031, MessageFormat.format(M
				.getMessage(2200031), new String[] {user})));
                return false;
            }
            return checkAccess(userSession, object, operation);
        } else {
            Collection userpermission = null;
            // With delegation forms on, the user's linked bundles are reduced by
            // Bundle.makingValidBunldeString to those valid now, and that string narrows
            // userPermissions. Otherwise all permissions including delegated ones are used.
            if (Configure.isDelegationFormEnable()){
                Collection delegationbundles = provider.userlinkeddelegationBundles(user);
                userpermission = provider.userPermissions(user, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegationbundles));
            } else {
                userpermission = provider.userPermissionscontaingindelegation(user);
            }
            return checkAccess(user, userpermission, object, operation);
        }    
	}
	
	/**
	 * Same session choice as the ObjectModel overload, but with a string object the decision is
	 * always made by provider.checkAccess, with no local implies scan.
	 */
	public boolean checkAcces(String user, long time, Map addictiveCurrentStatus,
	        String object, String operation){
	    Session userSession = null;
        Iterator sessioniterator = null;   
        if (!Configure.isAutoSession()){
            sessioniterator = provider.userSessions(user).iterator();
            while (sessioniterator.hasNext()){
                Session candidateSession = (Session) sessioniterator.next();
                if (Parser.isValid(time, addictiveCurrentStatus, candidateSession.getForm())) {
                    userSession = candidateSession;
                    break;
                }
            }
            if (userSession == null){
                logger.debug(new LogRecord(2200031, MessageFormat.format(M
				.getMessage(2200031), new String[] {user})));
                return false;
            }   
            return checkAccess(userSession, object, operation);
        } else {
            if (Configure.isDelegationFormEnable()){
                Collection delegationbundles = provider.userlinkeddelegationBundles(user);
                return provider.checkAccess(user,  object, operation, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegationbundles));
            } else {
                return provider.checkAccess(user,  object, operation);
            }
        }    
	}
	
    /**
     * Returns null if session mode finds no valid session. Otherwise it returns a map from each
     * Permission to its Boolean result, either computed locally when needChecked is true or
     * supplied by the provider.
     */
    public Map checkAcces(String user, long time, Map addictiveCurrentStatus, 
            Collection permissions, boolean needChecked){
        Session userSession = null;
        Iterator sessioniterator = null;   
        if (!Configure.isAutoSession()){
            sessioniterator = provider.userSessions(user).iterator();
            while (sessioniterator.hasNext()){
                Session candidateSession = (Session) sessioniterator.next();
                if (Parser.isValid(time, addictiveCurrentStatus, candidateSession.getForm())) {
                    userSession = candidateSession;
                    break;
                }
            }
            if (userSession == null){
                logger.debug(new LogRecord(2200031, MessageFormat.format(M
				.getMessage(2200031), new String[] {user})));
                return null;
            }
            return checkAccess(userSession, permissions, needChecked);
        } else {
            if (needChecked) {
                Collection userpermission = null;
                if (Configure.isDelegationFormEnable()){
                    Collection delegationbundles = provider.userlinkeddelegationBundles(user);
                    userpermission = provider.userPermissions(user, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegationbundles));
                } else {
                    userpermission = provider.userPermissionscontaingindelegation(user);
                }
                // Hashtable keys use Permission equality, so equal permissions in the input
                // collapse to one entry.
                Map resultset = new Hashtable();
                Iterator itr = permissions.iterator();
                while (itr.hasNext()) {
                    Permission perm = (Permission) itr.next();
                    boolean bRes = checkAccess(user, userpermission, perm.getObject(), perm
                            .getOperation());
                    // Only this auto-session path also writes the result into the caller's
                    // Permission objects; the session path through checkAccess(Session,
                    // Collection, boolean) does not.
                    perm.setAccess(bRes);
                    resultset.put(perm, new Boolean(bRes));
                }
                return resultset;
            } else {
                if (Configure.isDelegationFormEnable()){
                    Collection delegationbundles = provider.userlinkeddelegationBundles(user);
                    return provider.checkAccess(user, permissions, Bundle.makingValidBunldeString(time, addictiveCurrentStatus, delegationbundles));
                } else {
                    return provider.checkAccess(user, permissions);
                }
            }
        }
    }

    /**
     * Throws UnsupportedOperationException unless delegation forms are enabled. Otherwise it
     * builds a string of bundles that are invalid at time under addictiveCurrentStatus and returns
     * the provider's clearsuchBundle result.
     */
    public int clearinvalidBundle(long time, Map addictiveCurrentStatus){
        
        if (!Configure.isDelegationFormEnable())
            throw new UnsupportedOperationException();
        
        Collection delegationbundles = provider.delegationBundles();
        return provider.clearsuchBundle(Bundle.makinginValidBunldeString(time, addictiveCurrentStatus, delegationbundles));
    }
    
    /**
     * Null or empty input is logged at debug level, not error, and yields null rather than a map.
     */
    public Map checkAccess(Session session, Collection permissions, boolean needChecked) {
        if (session == null ||
            permissions == null ||
            permissions.size() == 0
            ) {
            logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
            return null;
        }
        if (needChecked) {
            // Session permissions are fetched once and reused for every requested permission, and
            // the session name is used only for logging.
            Collection sessionpermissions = provider.getObjects(session);
            Map resultset = new Hashtable();
            Iterator itr = permissions.iterator();
            while (itr.hasNext()) {
                Permission perm = (Permission) itr.next();
                boolean bRes = checkAccess(session.getName(), sessionpermissions, perm.getObject(), perm
                        .getOperation());
                resultset.put(perm, new Boolean(bRes));
            }
            return resultset;
        }
        return provider.checkAccess(session, permissions);
    }
    
    
    /**
     * Decides one request from a permission collection. The result starts at
     * Configure.isPassByNull() and stays there when the collection is null or no permission has
     * the same operation and an implying object.
     */
    private boolean checkAccess(String session, Collection sessionpermissions, ObjectModel object,
			String operation) {

		boolean result = Configure.isPassByNull();

		// The value is parsed but not used; a malformed setting fails here.
		Integer.parseInt(Configure.getProperty("max_recursion_count"));

		try {
		if (sessionpermissions != null) {
			
			// Negative policy: a matching negative permission denies at once. A matching positive
			// one sets true but the scan goes on, so any later denial wins. For example, [allow
			// read X, deny read X] gives false.
			if(Configure.isNegativePolicy()){
				Iterator itr = sessionpermissions.iterator();

				while (itr.hasNext()) {
					Permission perm = (Permission) itr.next();
					ObjectModel om = perm.getObject();

					// Operations must match exactly with equals, so case or spacing differences
					// make a permission irrelevant.
					if(!perm.getOperation().equals(operation))
						continue;
					
					// The direction matters: the permission's object must imply the requested
					// object, not the other way round.
					if (om.implies(object)) {
						if (perm.isNegative())
						{
							result = false;
							break;
						} else
						{
							result = true;
						}
					}
				}
			}else{
				// Positive policy: a matching positive permission grants at once, while a negative
				// one only sets false until a later grant. For example, [deny read X, allow read
				// X] gives true.
				Iterator itr = sessionpermissions.iterator();

				while (itr.hasNext()) {
					Permission perm = (Permission) itr.next();
					ObjectModel om = perm.getObject();

					if(!perm.getOperation().equals(operation))
						continue;
					
					if (om.implies(object)) {
						if (!perm.isNegative())
						{
							result = true;
							break;
						} else
						{
							result = false;
						}
					}
				}
			}
				

		}
		}finally{
		    // Logs 2200004 for a grant or 2200005 for a denial, with the session name, object id
		    // and operation. Being in finally, it also runs if the scan throws, logging the result
		    // reached so far.
		    if (result) 
		        logger.debug(new LogRecord(2200004, MessageFormat.format(M.getMessage(2200004), new String[] {session, object.getID(), operation})));
		    else 
		        logger.debug(new LogRecord(2200005, MessageFormat.format(M.getMessage(2200005), new String[] {session, object.getID(), operation})));
		}

		return result;
	}

    /**
     * Returns false for any null argument. Otherwise it loads the session's permissions from the
     * provider and applies the local scan.
     */
    public boolean checkAccess(Session session, ObjectModel object,
			       String operation) {
        
        Collection permissions;
        if (session == null || object == null || operation == null) {
            logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
            return false;
        }
        permissions = provider.getObjects(session);       
        return checkAccess(session.getName(), permissions, object, operation);
	}
	/**
	 * With a string object the provider makes the whole decision; only the null guard is done
	 * here.
	 */
	public boolean checkAccess(Session session, String object,
			String operation) {
		if (session == null || object == null || operation == null) {
		    logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
		    return false;
		}
		return provider.checkAccess(session, object, operation);
	}

	private boolean checkHierarchy(HierarchyObjectModel hom,
			ObjectModel object, int depth, int maxDepth) {

		if (depth > maxDepth)
			return false;

		if (hom.implies(object)) {
			return true;
		}

		HierarchyObjectModel parent = (HierarchyObjectModel) hom.getParent();
		if (parent == null)
			return false;

		return checkHierarchy(parent, object, depth + 1, maxDepth);

	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces the logger for all later session, condition and access-check messages from this
	 * instance.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;		
	}
	
}
