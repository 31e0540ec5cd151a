/*
 * Validates session and group-session requests against the roles a user, group or derived group
 * may activate, and evaluates access over a session's permissions. Requests are null-checked, and
 * for creation and activation the requested roles are compared with candidates fetched from the
 * RepositoryProviderGroup. The provider is asked to make the change only when every role passes.
 * Plain session operations are forwarded to the wrapped SupportFunction, which shares this
 * object's logger from construction. Results are int codes: 0 on success, otherwise a message
 * code. Access checks choose a session for the user, load its permissions from the provider and
 * match them by operation and object implication.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.Parser;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * GroupSFImpl.java<br>
 * 그룹 SF.
 */
public class GroupSFImpl implements GroupSupportFunction {
    /**
     * Source of candidate roles, of group and derived-group session storage and of session
     * permissions; every decision that needs stored data goes through it.
     */
    private RepositoryProviderGroup provider;
    /**
     * Receives every error and debug LogRecord written by this class.
     */
    private LogWrapper logger;
    /**
     * Message catalogue whose getMessage(code) supplies the pattern that MessageFormat fills for
     * each LogRecord; obtained once from Message.getInstance().
     */
    private Message                 M;
    /**
     * Wrapped SupportFunction that handles role activation, session deletion, role dropping and
     * session conditions for plain user sessions.
     */
    private SupportFunction supportfunction;

    /**
     * Factory used in place of the private constructor; each call builds a new instance around the
     * given collaborators.
     */
    public static GroupSupportFunction getInstance(SupportFunction supportfunction, RepositoryProviderGroup provider,
                                       LogWrapper logger) {
        return new GroupSFImpl(supportfunction, provider, logger);
    }

    private GroupSFImpl(SupportFunction supportfunction, RepositoryProviderGroup provider,
                        LogWrapper logger) {
        this.supportfunction = supportfunction;
        this.provider      = provider;
        this.logger        = logger;
        M                  = Message.getInstance();

        // Shares the logger so messages from the delegated SupportFunction calls reach the same
        // LogWrapper as this class's own.
        this.supportfunction.setLogger(this.logger);
    }

    /**
     * Returns 2010000 when any argument is null and 2200022 when the role is not among the user's
     * available roles. Otherwise the activation is delegated and 0 is returned without inspecting
     * anything from the delegated call.
     */
    public int addActiveRole(String session, String user, String role) {
        if(session == null || user == null || role == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else {
            Collection CandidateRoles = provider.findAvailableRoleOfUser(user);

            if( !CandidateRoles.contains(role) ) {
                logger.error(new LogRecord(2200022,
                             MessageFormat.format(M.getMessage(2200022),
                                                  new String[] { user, role } )));

                return 2200022;
            }
            else {
                supportfunction.addActiveRole(session, user, role);
                return 0;
            }
        }
    }

    /**
     * hisActiveRoles must be non-null, since its size is read in the guard. An empty collection is
     * rejected with 2010000, like a null session or user.
     */
    public int createSession(String session, String user, Collection hisActiveRoles){
        if(session == null || user == null || hisActiveRoles.size() == 0) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else  {
            Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
            String inValidRoleGroup;
            boolean flag         = true;
            // Builds a parenthesised, comma-separated list of every rejected role for the error
            // message; flag stays true only while no role has been rejected. For requested [r1,
            // r2, r3] and candidates {r1}, sb ends as "(r2,r3)" and flag is false.
            StringBuffer sb      = new StringBuffer("(");
            Iterator i           = hisActiveRoles.iterator();
            String role;

            // collect the requested roles the user may not activate
            while( i.hasNext() ) {
                role = (String)i.next();
                if(!CandidateRoles.contains(role)) {
                    if(flag) {
                        sb.append(role);
                    } else {
                        sb.append(","+role);
                    }

                    flag = false;
                }
            }
            sb.append(")");
            inValidRoleGroup = sb.toString();

            // The provider is asked to create the session only when all requested roles were
            // accepted; any provider result other than 0 becomes 2200008.
            if(flag) {
                if(provider.createSession(session, user, hisActiveRoles) == 0) {
                    logger.debug(new LogRecord(2200007,
                                 MessageFormat.format(M.getMessage(2200007),
                                                     new String[] { session, user, hisActiveRoles.toString() })));
                    return 0;
                } else {
                    logger.error(new LogRecord(2200008,
                                 MessageFormat.format(M.getMessage(2200008),
                                                      new String[]{ session, user, hisActiveRoles.toString() })));

                    return 2200008;
                }
            }
            else {
                // The message receives the user and the bracketed list of rejected roles, not the
                // whole request.
                logger.error(new LogRecord(2200022,
                             MessageFormat.format(M.getMessage(2200022),
                                                  new String[] { user, inValidRoleGroup } )));

                return 2200022;
            }
        }
    }

    /**
     * Forwarded unchanged to the SupportFunction, as is the String overload below.
     */
    public int makeConditionofSession(String sessionId, Form form){
        return supportfunction.makeConditionofSession(sessionId, form);
    }

    public int makeConditionofSession(String sessionId, String condition) {
        return supportfunction.makeConditionofSession(sessionId, condition);
    }


    // classification 65296 selects the group, 65297 the derived group
    public int createGroupSession(int classification, String session, String group, Collection activeRoles) {
        // activeRoles must be non-null because its size is read here. The guard returns 2010000
        // for a null session or group or an empty role list.
        if(session == null || group == null || activeRoles.size() == 0) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else {
            Collection candidateRoles = null;

            // An unrecognised classification returns 2500000 at once, before any lookup and
            // without logging.
            switch(classification) {
                case 65296:
                    candidateRoles = provider.findAvailableRoleOfGroup(group);
                    break;
                case 65297:
                    candidateRoles = provider.findAvailableRoleOfDrvGroup(group);
                    break;
                default:
                    return 2500000;
            }

            boolean flag    = true;
            // Same rejected-role collection as in createSession. With candidates {a, b} and
            // activeRoles [a, c, d], the message gets "(c,d)" and 2200024 is returned.
            StringBuffer sb = new StringBuffer("(");
            String inValidRoleGroup;

            Iterator itr = activeRoles.iterator();

            while(itr.hasNext()) {
                String activerole = (String)itr.next();

                if(!candidateRoles.contains(activerole)) {
                    if(flag) {
                        sb.append(activerole);
                    } else {
                        sb.append(","+activerole);
                    }

                    flag = false;
                }
            }

            sb.append(")");
            inValidRoleGroup = sb.toString();

            boolean result = false;

            if(flag) {
                // The first switch has already returned for any other classification, so only the
                // two known values arrive here; the chosen provider call must return 0 to count as
                // success.
                switch(classification) {
                    case 65296:
                        if(provider.createGroupSession(session, group, activeRoles) == 0) {
                            result = true;
                        }else {
                            result = false;
                        }

                        break;
                    case 65297:
                        if(provider.createDrvGroupSession(session, group, activeRoles) == 0) {
                            result = true;
                        }else {
                            result = false;
                        }

                        break;
                    default:
                        return 2500000;
                }

                if(result) {
                    // Roles are rendered through Util.collection2String here, whereas
                    // createSession logs them with toString.
                    logger.debug(new LogRecord(2200029,
                                 MessageFormat.format(M.getMessage(2200029),
                                 new String[] { session, group, Util.collection2String(activeRoles) })));

                    return 0;
                }
                else {
                    logger.error( new LogRecord(2200030,
                                   MessageFormat.format(M.getMessage(2200030),
                                   new String[] { session, group, Util.collection2String(activeRoles) })) );

                    return 2200030;
                }
            }
            else {
                logger.error(new LogRecord(2200024,
                             MessageFormat.format(M.getMessage(2200024),
                                                  new String[] { group, inValidRoleGroup } )));

                return 2200024;
            }
        }
    }


    /**
     * No role validation happens here. The session is removed by the group or derived-group
     * provider call, and any nonzero provider result is reported as 2200010.
     */
    public int deleteGroupSession(int classification, String session) {
        if(session == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else {
            boolean result = false;

            switch(classification) {
                case 65296:
                    if(provider.deleteGroupSession(session) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                case 65297:
                    if(provider.deleteDrvGroupSession(session) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                default:
                    return 2500000;
            }

            if(result) {
                logger.debug(new LogRecord(2200009,
                             MessageFormat.format(M.getMessage(2200009),
                             new String[] { session })));

                return 0;
            }
            else {
                logger.error(new LogRecord(2200010,
                             MessageFormat.format(M.getMessage(2200010),
                             new String[] { session })));

                return 2200010;
            }
        }
    }


    /**
     * Returns 2010000 for a null argument, 2500000 for an unknown classification, 2200024 when the
     * role is not a candidate of the group, 2200026 when the provider call fails, and 0 otherwise.
     */
    public int addActiveGroupRole(int classification, String session, String group, String role) {
        if(session == null || group == null || role == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else {
            Collection candidateRoles = null;
            switch(classification) {
                case 65296:
                    candidateRoles = provider.findAvailableRoleOfGroup(group);
                    break;
                case 65297:
                    candidateRoles = provider.findAvailableRoleOfDrvGroup(group);
                    break;
                default:
                    return 2500000;
            }

            if(!candidateRoles.contains(role)) {
                // This record receives session, role and group, a different argument set from the
                // 2200024 record in createGroupSession.
                logger.error(new LogRecord(2200024,
                             MessageFormat.format(M.getMessage(2200024),
                                                  new String[] { session, role, group } )));

                return 2200024;
            }

            boolean result = false;

            switch(classification) {
                case 65296:
                    if(provider.addActiveGroupRole(session, group, role) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                case 65297:
                    if(provider.addActiveDrvGroupRole(session, group, role) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                default:
                    return 2500000;
                }

            if(result) {
                logger.debug(new LogRecord(2200025,
                             MessageFormat.format(M.getMessage(2200025),
                             new String[] { session, role, group })));

                return 0;
            }
            else {
                logger.error( new LogRecord(2200026,
                              MessageFormat.format(M.getMessage(2200026),
                              new String[] { session, role, group }) ));

                return 2200026;
            }
        }
    }


    /**
     * Drops a role without checking it against the group's candidates. The only validation is the
     * null guard and the classification, and a nonzero provider result becomes 2200028.
     */
    public int dropActiveGroupRole(int classification, String session, String group, String role) {
        if(session == null || group == null || role == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return 2010000;
        }
        else {
            boolean result = false;

            switch(classification) {
                case 65296:
                    if(provider.dropActiveGroupRole(session, group, role) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                case 65297:
                    if(provider.dropActiveDrvGroupRole(session, group, role) == 0) {
                        result = true;
                    }else {
                        result = false;
                    }
                    break;
                default:
                    return 2500000;
            }

            if(result) {
                logger.debug(new LogRecord(2200027,
                             MessageFormat.format(M.getMessage(2200027),
                             new String[] { session, group, role })));

                return 0;
            }
            else {
                logger.error(new LogRecord(2200028,
                             MessageFormat.format(M.getMessage(2200028),
                             new String[] { session, group, role })));

                return 2200028;
            }
        }
    }

    /**
     * Picks one session for the user and evaluates a single object and operation against it;
     * returns false when no session is found.
     */
    public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, ObjectModel object, String operation){
        Session session   = null;

        // Without auto sessions, the first stored session whose condition form Parser.isValid
        // accepts for the given time and status map is used. session is reset to null after each
        // rejection, so an exhausted loop leaves null.
        if(!Configure.isAutoSession()) {
            Iterator sessions = provider.userSessions(user).iterator();

            while(sessions.hasNext()) {
                session = (Session) sessions.next();

                if(Parser.isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                }
                else {
                    session = null;
                }
            }
        }
        else {
            // With auto sessions every default session is visited and the last one is kept; an
            // empty collection leaves session null.
            Iterator temp = provider.defaultUserSessions(user).iterator();

            while(temp.hasNext()) {
                session = (Session)temp.next();
            }
        }

        if(session == null) {
            logger.debug(new LogRecord(2200031,
                         MessageFormat.format(M.getMessage(2200031),
                                              new String[] {user} )));

            return false;
        }
        else {
            return checkAccess(session, object, operation);
        } 
    }

    /**
     * Same session selection as the single-object overload, but returns the given permissions with
     * their access flags set, or an immutable empty set when no session is found.
     */
    public Collection checkAcces(String user, long time, Map addictiveCurrentStatus, Collection permissions){
        Session session   = null;

        if(!Configure.isAutoSession()) {
            Iterator sessions = provider.userSessions(user).iterator();

            while(sessions.hasNext()) {
                session = (Session) sessions.next();

                if(Parser.isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                }
                else {
                    session = null;
                }
            }
        }
        else {
            Iterator temp = provider.defaultUserSessions(user).iterator();

            while(temp.hasNext()) {
                session = (Session)temp.next();
            }
        }

        if(session == null) {
            logger.debug(new LogRecord(2200031,
                         MessageFormat.format(M.getMessage(2200031),
                                              new String[] {user})));

            return Collections.EMPTY_SET;
        }
        else {
            return checkAccess(session, permissions);
        } 
    }

    /**
     * Loads the session's permissions once and evaluates each requested Permission against them. A
     * null session or a null or empty request yields an immutable empty set.
     */
    private Collection checkAccess(Session session, Collection permissions) {
        if(session == null || permissions == null || permissions.size() == 0) {
            logger.debug( new LogRecord(2010000,
                                        MessageFormat.format(M.getMessage(2010000),
                                        null)) );

            return Collections.EMPTY_SET;
        }
        else {
            Collection sessionpermissions = provider.getObjects(session);
            Collection resultset = new ArrayList();
            Permission permission;

            Iterator itr = permissions.iterator();

            while(itr.hasNext()) {
                permission   = (Permission)itr.next();
                boolean access = checkAccess(session.getName(), sessionpermissions, permission.getObject(), permission.getOperation());

                // The caller's Permission objects are updated in place and the same objects are
                // collected into a new list, so the result has one entry per request, in iteration
                // order.
                permission.setAccess(access);
                resultset.add(permission);
            }

            return resultset;
        }
    }


    /**
     * Starts from Configure.isPassByNull(). That is also the result when sessionpermissions is
     * null or no permission matches both the operation and, through implies, the object.
     */
    private boolean checkAccess(String session, Collection sessionpermissions, ObjectModel object, String operation) {
        boolean result = Configure.isPassByNull();

        try {
            if(sessionpermissions != null) {
                Iterator itr = null;
                Permission perm = null;
                ObjectModel om;

                // Under this policy a matching positive only sets true and the scan continues, so
                // any later matching negative still denies; [allow read X, deny read X] yields
                // false.
                if(Configure.isNegativePolicy()){
                    // a matching negative permission denies at once
                    itr =sessionpermissions.iterator();

                    while(itr.hasNext()) {
                        perm = (Permission)itr.next();
                        om = perm.getObject();

                        if(perm.getOperation().equals(operation) && om.implies(object)) {
                            if(perm.isNegative()) {
                                result = false;
                                break;
                            }
                            else {
                                result = true;
                            }
                        }
                    }
                }
                else {
                    // a matching positive permission grants at once
                    itr =sessionpermissions.iterator();

                    // Under this policy a matching negative only sets false and the scan
                    // continues, so a later matching positive still grants; [deny read X, allow
                    // read X] yields true.
                    while(itr.hasNext()) {
                        perm = (Permission)itr.next();
                        om = perm.getObject();

                        if(perm.getOperation().equals(operation) && om.implies(object)) {
                            if(!perm.isNegative()) {
                                result = true;
                                break;
                            }
                            else {
                                result = false;
                            }
                        }
                    }
                }
            }
        } finally {
            // Logs the final decision as 2200004 when granted and 2200005 when denied, with the
            // session name, object ID and operation. Being in finally, it also runs if the scan
            // throws.
            if(result) {
                logger.debug(new LogRecord(2200004,
                             MessageFormat.format(M.getMessage(2200004),
             							new String[] { session, object.getID(), operation })) );
            }
            else {
                logger.debug(new LogRecord(2200005,
                             MessageFormat.format(M.getMessage(2200005),
             						new String[] { session, object.getID(), operation })) );
            }
        }

        return result;
    }

    /**
     * Returns false without querying the provider when any argument is null; otherwise the
     * session's permissions are fetched again for this single check.
     */
    public boolean checkAccess(Session session, ObjectModel object, String operation) {        
        if(session == null || object == null || operation == null) {
            logger.debug( new LogRecord(2010000,
                                        MessageFormat.format(M.getMessage(2010000),
                                        null)) );

            return false;
        }
        else {
            Collection permissions = provider.getObjects(session);

            return checkAccess(session.getName(), permissions, object, operation);
        }
    }

    /**
     * Forwarded to the SupportFunction, like dropActiveRole below, with no null checks applied
     * here.
     */
    public int deleteSession(String session){
        return supportfunction.deleteSession(session);
    }

    public int dropActiveRole(String session, String user, String role){
        return supportfunction.dropActiveRole(session, user, role);
    }

    /* getter and setter method */
    public LogWrapper getLogger() {return logger;}
    /**
     * Replaces only this class's logger; the SupportFunction keeps the one set in the constructor.
     */
    public void setLogger(LogWrapper wrapper) {logger = wrapper;}
}
