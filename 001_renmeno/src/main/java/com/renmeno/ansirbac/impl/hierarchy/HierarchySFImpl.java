/*
 * Adds session and access-check rules on top of a lower SupportFunction layer and a
 * RepositoryProvider. Session creation and role activation are first checked against the roles the
 * provider reports as available to the user, and only then written through the provider. Session
 * deletion, role dropping, condition setting and bundle clearing are passed unchanged to the
 * wrapped layer. The checkAcces overloads choose a path by Configure.isAutoSession: without auto
 * sessions they use the first of the user's sessions whose form Parser.isValid accepts, and with
 * auto sessions they work from the user's permissions, optionally filtered through delegation
 * bundles valid at the given time. Checks against an ObjectModel end in the private checkAccess,
 * which scans permission entries under a negative or strict policy.
 */
package com.renmeno.ansirbac.impl.hierarchy;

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

public class HierarchySFImpl implements SupportFunction {

    /* the lower layer */
    private SupportFunction supportfunction;

    /**
     * Handed to the wrapped layer in the constructor so both layers write to one logger; setLogger
     * later replaces only this field.
     */
    private LogWrapper logger;

    /**
     * Message singleton that supplies the templates MessageFormat fills in for every log record.
     */
    private Message message;

    /* repository */
    private RepositoryProvider provider;

    /**
     * The only way to build this layer, since the constructor is private; the wrapped layer must
     * be non-null because the constructor calls it.
     */
    public static SupportFunction getInstance(
        SupportFunction coreSupportFunction,
        RepositoryProvider provider,
        LogWrapper logger) {

        return new HierarchySFImpl(coreSupportFunction, provider, logger);
    }

    private HierarchySFImpl(
        SupportFunction coreSupportFunction,
        RepositoryProvider provider,
        LogWrapper logger) {
        this.provider = provider;
        this.supportfunction = coreSupportFunction;
        this.logger = logger;
        message = Message.getInstance();
        // Done once at construction, so a later setLogger on this object does not reach the
        // wrapped layer.
        supportfunction.setLogger(this.logger);
    }

    /**
     * Activates a role in a user session, provided the role is available
     * to the user.
     */
    public int addActiveRole(
        String session,
        String user,
        String role) {
        // Any null argument is logged and answered with 2010000 before the provider is touched.
        if (session == null || user == null || role == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return 2010000;
        }

        // A role is activated only if it appears in this collection; otherwise 2200013 is returned
        // and nothing is written.
        Collection candidateGroup = provider.findAvailableRoleOfUser(user);

        if (!candidateGroup.contains(role)) {

            logger.error(
                new LogRecord(
                    2200013,
                    MessageFormat.format(
                        message.getMessage(2200013),
                        new String[] { session, user, role })));

            return 2200013;
        }

        // The provider signals success with 0; any other value is logged and reported as 2200016,
        // so the provider's own code is not passed on.
        if (provider.addActiveRole(session, user, role) == 0) {
            logger.debug(
                new LogRecord(
                    2200015,
                    MessageFormat.format(
                        message.getMessage(2200015),
                        new String[] { session, user, role })));
            return 0;
        } else {
            logger.error(
                new LogRecord(
                    2200016,
                    MessageFormat.format(
                        message.getMessage(2200016),
                        new String[] { session, user, role })));
            return 2200016;
        }
    }

    /**
     * create user session. every initially active role must be available
     * to the user.
     */
    public int createSession(
        String session,
        String user,
        Collection hisActiveRolesID) {
        // An empty role collection is rejected like a null argument, but with code 10000 rather
        // than the 2010000 used elsewhere.
        if (session == null
            || user == null
            || hisActiveRolesID.size() == 0) {
            logger.error(
                new LogRecord(
                    10000,
                    MessageFormat.format(
                        message.getMessage(10000),
                        null)));
            return 10000;
        }

        Collection candidateGroup = provider.findAvailableRoleOfUser(user);
        Iterator i = hisActiveRolesID.iterator();

        // Checks every requested role before creating anything; the first unavailable role ends
        // the call. Example: available {a, b}, requested [a, c]: a passes, c fails, 2200018 is
        // returned naming c and no session exists.
        while (i.hasNext()) {
            String hisRole = (String) i.next();
            if (!candidateGroup.contains(hisRole)) {
                logger.error(
                    new LogRecord(
                        2200018,
                        MessageFormat.format(
                            message.getMessage(2200018),
                            new String[] { user, hisRole })));
                return 2200018;
            }
        }
        // Only a 0 from the provider counts as success; any other result becomes 2200008.
        if (provider.createSession(session, user, hisActiveRolesID) == 0) {
            logger.debug(
                new LogRecord(
                    2200007,
                    MessageFormat.format(
                        message.getMessage(2200007),
                        new String[] {
                            session,
                            user,
                            hisActiveRolesID.toString()})));
            return 0;
        } else {
            logger.error(
                new LogRecord(
                    2200008,
                    MessageFormat.format(
                        message.getMessage(2200008),
                        new String[] {
                            session,
                            user,
                            hisActiveRolesID.toString()})));
            return 2200008;
        }
    }

    public int makeConditionofSession(String sessionId, Form form) {
        return supportfunction.makeConditionofSession(sessionId, form);
    }

    public int makeConditionofSession(String sessionId, String condition) {
        return supportfunction.makeConditionofSession(sessionId, condition);
    }

    /**
     * Answers whether the user may perform the operation on an object-model object, either through
     * a currently valid session or, with auto sessions, from the user's permission set directly.
     */
    public boolean checkAcces(
        String user,
        long time,
        Map addictiveCurrentStatus,
        ObjectModel object,
        String operation) {

        Collection userobjectPermissionSet;
        Session session = null;

        if (!Configure.isAutoSession()) {
            Iterator sessions = provider.userSessions(user).iterator();
            // Takes the sessions in the provider's order and stops at the first whose form is
            // valid for this time and status map.
            while (sessions.hasNext()) {
                session = (Session) sessions.next();
                if (Parser
                    .isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                }
                // Reset so that running off the end of the loop leaves null, which means no valid
                // session and a false result.
                session = null;
            }

            if (session != null) {
                return checkAccess(session, object, operation);
            } else {
                logger.debug(
                    new LogRecord(
                        2200031,
                        MessageFormat.format(
                            message.getMessage(2200031),
                            new String[] { user })));

                return false;
            }
        } else {
            // With the delegation form enabled, only bundles that Bundle.makingValidBunldeString
            // accepts for this time and status feed into the user's permissions.
            if (Configure.isDelegationFormEnable()) {
                Collection bundles = provider.userlinkeddelegationBundles(user);
                userobjectPermissionSet =
                    provider.userPermissions(
                        user,
                        Bundle.makingValidBunldeString(
                            time,
                            addictiveCurrentStatus,
                            bundles));
            } else {
                userobjectPermissionSet = provider.userPermissionscontaingindelegation(user);
            }
            // The user name is passed where a session name is expected; the private check uses
            // that argument only in its log messages.
            return checkAccess(user, userobjectPermissionSet, object, operation);
        }
    }

    /**
     * Same session selection as the ObjectModel variant, but for a plain object id; with auto
     * sessions the decision is left entirely to provider.checkAccess.
     */
    public boolean checkAcces(
        String user,
        long time,
        Map addictiveCurrentStatus,
        String object,
        String operation) {

        Session session = null;

        if (!Configure.isAutoSession()) {
            Iterator sessions = provider.userSessions(user).iterator();
            while (sessions.hasNext()) {
                session = (Session) sessions.next();
                if (Parser
                    .isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                }
                session = null;
            }

            if (session != null) {
                return checkAccess(session, object, operation);
            } else {
                logger.debug(
                    new LogRecord(
                        2200031,
                        MessageFormat.format(
                            message.getMessage(2200031),
                            new String[] { user })));

                return false;
            }
        } else {
            if (Configure.isDelegationFormEnable()) {
                Collection bundles = provider.userlinkeddelegationBundles(user);
                return provider.checkAccess(
                    user,
                    object,
                    operation,
                    Bundle.makingValidBunldeString(
                        time,
                        addictiveCurrentStatus,
                        bundles));
            } else {
                return provider.checkAccess(user, object, operation);
            }
        }
    }

    /**
     * Null input yields false and a debug record, not an error code, since this method returns a
     * boolean.
     */
    public boolean checkAccess(
        Session session,
        String object,
        String operation) {

        if (session == null || object == null || operation == null) {
            logger.debug(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return false;
        }

        return provider.checkAccess(session, object, operation);
    }

    /**
     * Checks a batch of permissions for the user; returns null when auto sessions are off and no
     * session of the user is valid.
     */
    public Map checkAcces(
        String user,
        long time,
        Map addictiveCurrentStatus,
        Collection permissions,
        boolean correlatedobject) {

        Session session = null;

        if (!Configure.isAutoSession()) {
            Iterator sessions = provider.userSessions(user).iterator();
            while (sessions.hasNext()) {
                session = (Session) sessions.next();
                if (Parser
                    .isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                }
                session = null;
            }

            if (session != null) {
                return checkAccess(session, permissions, correlatedobject);
            } else {
                logger.debug(
                    new LogRecord(
                        2200031,
                        MessageFormat.format(
                            message.getMessage(2200031),
                            new String[] { user })));

                return null;
            }
        } else {
            // With correlatedobject set, each permission is evaluated here against the user's
            // permission set; otherwise the provider checks the whole batch.
            if (correlatedobject) {
                Collection userobjectPermissionSet;
                if (Configure.isDelegationFormEnable()) {
                    Collection bundles =
                        provider.userlinkeddelegationBundles(user);
                    userobjectPermissionSet =
                        provider.userPermissions(
                            user,
                            Bundle.makingValidBunldeString(
                                time,
                                addictiveCurrentStatus,
                                bundles));
                } else {
                    userobjectPermissionSet =
                        provider.userPermissionscontaingindelegation(user);
                }
                // Keyed by the Permission objects themselves, so permissions that are equal share
                // one entry and the last result wins.
                Map resultset = new Hashtable();
                Iterator itr = permissions.iterator();
                while (itr.hasNext()) {
                    Permission permission = (Permission) itr.next();
                    boolean access =
                        checkAccess(
                            user,
                            userobjectPermissionSet,
                            permission.getObject(),
                            permission.getOperation());
                    // This path also writes the result into each caller-supplied Permission, which
                    // the session-based variant does not.
                    permission.setAccess(access);
                    resultset.put(permission, new Boolean(access));
                }
                return resultset;
            } else {
                if (Configure.isDelegationFormEnable()) {
                    Collection bundles =
                        provider.userlinkeddelegationBundles(user);

                    return provider.checkAccess(
                        user,
                        permissions,
                        Bundle.makingValidBunldeString(
                            time,
                            addictiveCurrentStatus,
                            bundles));
                } else {
                    return provider.checkAccess(user, permissions);
                }
            }
        }
    }

    /**
     * Null or empty input yields null rather than an empty map.
     */
    public Map checkAccess(
        Session session,
        Collection permissions,
        boolean correlatedobject) {

        if (session == null || permissions == null || permissions.size() == 0) {
            logger.debug(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));

            return null;
        }

        if (correlatedobject) {
            // The session's permission entries, which the private check treats as Permission
            // objects.
            Collection sessionpermissions = provider.getObjects(session);
            Map resultset = new Hashtable();
            Iterator itr = permissions.iterator();
            while (itr.hasNext()) {
                Permission permission = (Permission) itr.next();
                boolean access =
                    checkAccess(
                        session.getName(),
                        sessionpermissions,
                        permission.getObject(),
                        permission.getOperation());

                resultset.put(permission, new Boolean(access));
            }

            return resultset;
        } else {
            return provider.checkAccess(session, permissions);
        }
    }

    /**
     * Returns Configure.isPassByNull when the permission collection is null or no entry matches
     * both the operation and an object that implies the requested one.
     */
    private boolean checkAccess(
        String session,
        Collection sessionpermissions,
        ObjectModel object,
        String operation) {
        boolean result = Configure.isPassByNull();
        try {
            if (sessionpermissions != null) {
                // Negative policy: a matching negative entry denies at once and stops the scan,
                // while a matching positive grants but lets a later negative override. Example:
                // entries [+read, -read] on a matching object give true, then false with a break,
                // so false.
                if (Configure.isNegativePolicy()) {
                    Iterator itr = sessionpermissions.iterator();
                    Permission perm;
                    ObjectModel om;

                    while (itr.hasNext()) {
                        perm = (Permission) itr.next();
                        om = perm.getObject();
                        if (perm.getOperation().equals(operation)
                            && om.implies(object)) {
                            if (perm.isNegative()) {
                                result = false;
                                break;
                            } else {
                                result = true;
                            }
                        }
                    }
                } else { // strict modality.
                    // Strict policy: the first matching positive grants and stops, while a
                    // matching negative denies only until a later positive is seen. Example:
                    // [-read, +read] gives false, then true with a break, so true.
                    Iterator itr = sessionpermissions.iterator();
                    Permission perm;
                    ObjectModel om;

                    while (itr.hasNext()) {
                        perm = (Permission) itr.next();
                        om = perm.getObject();
                        if (perm.getOperation().equals(operation)
                            && om.implies(object)) {
                            if (!perm.isNegative()) {
                                result = true;
                                break;
                            } else {
                                result = false;
                            }
                        }
                    }
                }
            }
        } finally {
            if (result) {
                logger.debug(
                    new LogRecord(
                        2200004,
                        MessageFormat.format(
                            message.getMessage(2200004),
                            new String[] { session, object.getID() ,operation})));
            } else {
                logger.debug(
                    new LogRecord(
                        2200005,
                        MessageFormat.format(
                            message.getMessage(2200005),
                            new String[] { session, object.getID(), operation })));
            }
        }

        return result;
    }
    
    public boolean checkAccess(
        Session session,
        ObjectModel object,
        String operation) {

        if (session == null || object == null || operation == null) {
            logger.debug(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return false;
        }
        
        // Loads the session's permission entries and applies the policy scan to them.
        Collection permissions = provider.getObjects(session);
        
        return checkAccess(session.getName(), permissions, object, operation);        
    }

    public int deleteSession(String session) {
        return supportfunction.deleteSession(session);
    }

    public int dropActiveRole(String session, String user, String role) {
        return supportfunction.dropActiveRole(session, user, role);
    }

    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * Replaces only this layer's logger; the wrapped layer keeps the one given at construction.
     */
    public void setLogger(LogWrapper wrapper) {
        this.logger = wrapper;
    }

    /**
     * Passed unchanged to the wrapped layer, including its return code.
     */
    public int clearinvalidBundle(long currentTime, Map addictiveCurrentStatus) {
        return supportfunction.clearinvalidBundle(
            currentTime,
            addictiveCurrentStatus);
    }
}
