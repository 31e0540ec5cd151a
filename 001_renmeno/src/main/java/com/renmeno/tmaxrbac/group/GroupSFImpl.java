/*
 * Validates requests to activate or drop roles for users and groups against the roles a repository
 * provider reports as available, then forwards accepted changes to that provider. It also answers
 * access checks, either through a stored session or from a user's permission set. On a failed
 * check the validating methods log a numbered message and return that same number. An unrecognised
 * classification is the exception: it returns 2500000 without logging. The classification argument
 * selects between the normal-group and derived-group provider calls, and several methods pass
 * straight through to the wrapped support function. Configure flags decide whether access checks
 * search stored sessions or build permissions directly, and how matching permissions combine.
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

public class GroupSFImpl implements GroupSupportFunction {
    private RepositoryProviderGroup provider;
    private LogWrapper logger;
    /**
     * Message catalogue that turns each numeric code into the text formatted into LogRecord
     * entries.
     */
    private Message message;
    private SupportFunction supportfunction;

    /**
     * This is the only way to build an instance, because the constructor is private. Each call
     * creates a new object rather than reusing one.
     */
    public static GroupSupportFunction getInstance(
        SupportFunction supportfunction, RepositoryProviderGroup provider,
        LogWrapper logger) {
        return new GroupSFImpl(supportfunction, provider, logger);
    }

    private GroupSFImpl(SupportFunction supportfunction,
        RepositoryProviderGroup provider, LogWrapper logger) {
        this.supportfunction = supportfunction;
        this.provider = provider;
        this.logger = logger;
        this.message = Message.getInstance();
        // Hands the same logger to the support function so that delegated calls log through the
        // same wrapper from the start.
        this.supportfunction.setLogger(this.logger);
    }

    /**
     * Accepts the role only if the provider lists it among the user's available roles, then
     * activates it through the group-role call with a null group. On success the provider's own
     * return code is passed back unchanged rather than 0.
     */
    public int addActiveRole(String session, String user, String role) {
        if ((session == null) || (user == null) || (role == null)) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        Collection CandidateRoles = provider.findAvailableRoleOfUser(user);

        if (!CandidateRoles.contains(role)) {
            logger.error(new LogRecord(2200022,
                    MessageFormat.format(
                        message.getMessage(2200022),
                        new String[] { user, role })));

            return 2200022;
        }

        return provider.addActiveGroupRole(session, null, role);
    }

    /**
     * Checks every requested role before creating anything, so one unavailable role rejects the
     * whole request and the provider is never asked to store the session.
     */
    public int createSession(String session, String user,
        Collection hisActiveRoles) {
        //파라미터 검증
        if ((session == null) || (user == null) ||
                (hisActiveRoles.size() == 0)) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        //비즈니스 로직...
        Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
        boolean flag = true;
        // Collects the rejected roles as a parenthesised comma list for the error message.
        // Requesting [a, b, c] when only a is available yields "(b,c)". The flag stays true only
        // while no role has been rejected, and the list is used only when it is false.
        StringBuffer sb = new StringBuffer("(");
        String role;

        for (Iterator i = hisActiveRoles.iterator(); i.hasNext();) {
            role = (String) i.next();

            if (!CandidateRoles.contains(role)) {
                if (flag) {
                    sb.append(role);
                } else {
                    sb.append(new StringBuffer().append(",").append(role)
                                                .toString());
                }

                flag = false;
            }
        }

        sb.append(")");

        String inValidRoleGroup = sb.toString();

        if (flag) {
            // Any nonzero provider result is reported as 2200008, so the provider's own code is
            // not passed back.
            if (provider.createSession(session, user, hisActiveRoles) == 0) {
                logger.debug(new LogRecord(2200007,
                        MessageFormat.format(
                            message.getMessage(2200007),
                            new String[] {
                                session, user, hisActiveRoles.toString()
                            })));

                return 0;
            } else {
                logger.error(new LogRecord(2200008,
                        MessageFormat.format(
                            message.getMessage(2200008),
                            new String[] {
                                session, user, hisActiveRoles.toString()
                            })));

                return 2200008;
            }
        } else {
            logger.error(new LogRecord(2200022,
                    MessageFormat.format(
                        message.getMessage(2200022),
                        new String[] { user, inValidRoleGroup })));

            return 2200022;
        }
    }

    /**
     * Both overloads go straight to the support function, and this class adds no checks of its
     * own.
     */
    public int makeConditionofSession(String sessionId, Form form) {
        return supportfunction.makeConditionofSession(sessionId, form);
    }

    public int makeConditionofSession(String sessionId, String condition) {
        return supportfunction.makeConditionofSession(sessionId, condition);
    }

    /**
     * Uses the same all-or-nothing role check as createSession, but the candidate roles come from
     * the normal group or the derived group, as chosen by classification.
     */
    public int createGroupSession(int classification, String session,
        String group, Collection activeRoles) {
        //파라미터 검증
        if ((session == null) || (group == null) || (activeRoles.size() == 0)) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        //비즈니스 로직...
        Collection candidateRoles = null;

        // 65296: assigned group, 65297: derived (delegation) group
        switch (classification) {
        case RbacConstants.NormalGroup:
            candidateRoles = provider.findAvailableRoleOfGroup(group);

            break;

        case RbacConstants.DerivedGroup:
            candidateRoles = provider.findAvailableRoleOfDrvGroup(group);

            break;

        default:
            // An unknown classification returns here, before any candidate list is used and
            // without logging.
            return 2500000;
        }

        boolean flag = true;
        StringBuffer sb = new StringBuffer("(");
        String activerole;

        for (Iterator itr = activeRoles.iterator(); itr.hasNext();) {
            activerole = (String) itr.next();

            if (!candidateRoles.contains(activerole)) {
                if (flag) {
                    sb.append(activerole);
                } else {
                    sb.append(new StringBuffer().append(",").append(activerole)
                                                .toString());
                }

                flag = false;
            }
        }

        sb.append(")");

        String inValidRoleGroup = sb.toString();

        boolean result = false;

        if (flag) {
            // Repeats the first choice so that creation goes to the same group kind the roles were
            // checked against. A nonzero result from either provider call becomes 2200030.
            switch (classification) {
            case RbacConstants.NormalGroup:
                if (provider.createGroupSession(session, group, activeRoles) == 0) {
                    result = true;
                } else {
                    result = false;
                }

                break;

            case RbacConstants.DerivedGroup:
                if (provider.createDrvGroupSession(session, group, activeRoles) == 0) {
                    result = true;
                } else {
                    result = false;
                }

                break;

            default:
                return 2500000;
            }

            if (result) {
                logger.debug(new LogRecord(2200029,
                        MessageFormat.format(
                            message.getMessage(
                                2200029),
                            new String[] {
                                session, group, Util.collection2String(
                                    activeRoles)
                            })));

                return 0;
            } else {
                logger.error(new LogRecord(2200030,
                        MessageFormat.format(
                            message.getMessage(2200030),
                            new String[] {
                                session, group, Util.collection2String(
                                    activeRoles)
                            })));

                return 2200030;
            }
        } else {
            // The message receives the group and the parenthesised list of requested roles it does
            // not offer.
            logger.error(new LogRecord(2200024,
                    MessageFormat.format(
                        message.getMessage(2200024),
                        new String[] { group, inValidRoleGroup })));

            return 2200024;
        }
    }

    /**
     * Needs only the session id, and the classification picks which provider delete call runs. Any
     * nonzero provider result is reported as 2200010.
     */
    public int deleteGroupSession(int classification, String session) {
        //파라미터 검증.
        if (session == null) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        //비즈니스 로직...
        boolean result = false;

        switch (classification) {
        case RbacConstants.NormalGroup:
            if (provider.deleteGroupSession(session) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        case RbacConstants.DerivedGroup:
            if (provider.deleteDrvGroupSession(session) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        default:
            return 2500000;
        }

        if (result) {
            logger.debug(new LogRecord(2200009,
                    MessageFormat.format(
                        message.getMessage(2200009),
                        new String[] { session })));

            return 0;
        } else {
            logger.error(new LogRecord(2200010,
                    MessageFormat.format(
                        message.getMessage(2200010),
                        new String[] { session })));

            return 2200010;
        }
    }

    /**
     * Validates the single role against the chosen group's available roles before activating it.
     * dropActiveGroupRole, by contrast, makes no availability check.
     */
    public int addActiveGroupRole(int classification, String session,
        String group, String role) {
        //파라미터 검증.
        if ((session == null) || (group == null) || (role == null)) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        //비즈니스 로직...
        Collection candidateRoles = null;

        switch (classification) {
        case RbacConstants.NormalGroup:
            candidateRoles = provider.findAvailableRoleOfGroup(group);

            break;

        case RbacConstants.DerivedGroup:
            candidateRoles = provider.findAvailableRoleOfDrvGroup(group);

            break;

        default:
            return 2500000;
        }

        // A role the group does not offer is rejected with 2200024, and the provider's activate
        // call is not reached.
        if (!candidateRoles.contains(role)) {
            logger.error(new LogRecord(2200024,
                    MessageFormat.format(
                        message.getMessage(2200024),
                        new String[] { session, role, group })));

            return 2200024;
        }

        boolean result = false;

        switch (classification) {
        case RbacConstants.NormalGroup:
            if (provider.addActiveGroupRole(session, group, role) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        case RbacConstants.DerivedGroup:
            if (provider.addActiveDrvGroupRole(session, group, role) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        default:
            return 2500000;
        }

        if (result) {
            logger.debug(new LogRecord(2200025,
                    MessageFormat.format(
                        message.getMessage(2200025),
                        new String[] { session, role, group })));

            return 0;
        } else {
            logger.error(new LogRecord(2200026,
                    MessageFormat.format(
                        message.getMessage(2200026),
                        new String[] { session, role, group })));

            return 2200026;
        }
    }

    /**
     * Passes the removal to the provider for the chosen classification. Any nonzero provider
     * result becomes 2200028.
     */
    public int dropActiveGroupRole(int classification, String session,
        String group, String role) {
        //파라미터 검증.
        if ((session == null) || (group == null) || (role == null)) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return 2010000;
        }

        //비즈니스 로직...
        boolean result = false;

        switch (classification) {
        case RbacConstants.NormalGroup:
            if (provider.dropActiveGroupRole(session, group, role) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        case RbacConstants.DerivedGroup:
            if (provider.dropActiveDrvGroupRole(session, group, role) == 0) {
                result = true;
            } else {
                result = false;
            }

            break;

        default:
            return 2500000;
        }

        if (result) {
            logger.debug(new LogRecord(2200027,
                    MessageFormat.format(
                        message.getMessage(
                            2200027),
                        new String[] { session, group, role })));

            return 0;
        } else {
            logger.error(new LogRecord(2200028,
                    MessageFormat.format(
                        message.getMessage(2200028),
                        new String[] { session, group, role })));

            return 2200028;
        }
    }

    /**
     * Without automatic sessions, uses the first of the user's stored sessions whose condition
     * form Parser.isValid accepts for the given time and status map. With automatic sessions, it
     * builds the user's permission set directly and evaluates it with the local matching rules.
     */
    public boolean checkAcces(String user, long time,
        Map addictiveCurrentStatus, ObjectModel object, String operation) {
        Session session = null;

        if (!Configure.isAutoSession()) {
            for (Iterator sessions = provider.userSessions(user).iterator();
                    sessions.hasNext();) {
                session = (Session) sessions.next();

                if (Parser.isValid(time, addictiveCurrentStatus,
                            session.getForm())) {
                    break;
                } else {
                    // Resetting to null on each rejected session means the loop leaves session
                    // null when no session qualifies, including when the user has no sessions at
                    // all.
                    session = null;
                }
            }

            if (session != null) {
                return checkAccess(session, object, operation);
            }

            // Reached only when no session qualified. The denial is logged at debug level, not as
            // an error.
            logger.debug(new LogRecord(2200031,
                    MessageFormat.format(
                        message.getMessage(2200031),
                        new String[] { user })));

            return false;
        } else {
            Collection permissions;

            // With delegation forms enabled, the user's linked bundles are filtered by time and
            // status into a bundle string that is passed to the provider's permission lookup.
            // Otherwise a separate provider call supplies the permissions with no time or status
            // input.
            if (Configure.isDelegationFormEnable()) {
                Collection bundles = provider.userlinkeddelegationBundles(user);
                permissions = provider.userPermissions(user,
                        Bundle.makingValidBunldeString(time,
                            addictiveCurrentStatus, bundles));
            } else {
                permissions = provider.userPermissionscontaingindelegation(user);
            }

            // The user name fills the session-name parameter, which the private check uses only in
            // its log message.
            return checkAccess(user, permissions, object, operation);
        }
    }

    /**
     * Selects the session the same way as the ObjectModel overload. In automatic-session mode,
     * however, the provider decides access itself rather than the local matching rules.
     */
    public boolean checkAcces(String user, long time,
        Map addictiveCurrentStatus, String object, String operation) {
        Session session = null;

        if (!Configure.isAutoSession()) {
            for (Iterator sessions = provider.userSessions(user).iterator();
                    sessions.hasNext();) {
                session = (Session) sessions.next();

                if (Parser.isValid(time, addictiveCurrentStatus,
                            session.getForm())) {
                    break;
                } else {
                    session = null;
                }
            }

            if (session != null) {
                return checkAccess(session, object, operation);
            }

            logger.debug(new LogRecord(2200031,
                    MessageFormat.format(
                        message.getMessage(2200031),
                        new String[] { user })));

            return false;
        } else {
            if (Configure.isDelegationFormEnable()) {
                Collection bundles = provider.userlinkeddelegationBundles(user);

                return provider.checkAccess(user, object, operation,
                    Bundle.makingValidBunldeString(time, addictiveCurrentStatus,
                        bundles));
            } else {
                return provider.checkAccess(user, object, operation);
            }
        }
    }

    /**
     * Null arguments deny access, with the message logged at debug level, instead of returning an
     * error code.
     */
    public boolean checkAccess(Session session, String object, String operation) {
        if ((session == null) || (object == null) || (operation == null)) {
            logger.debug(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return false;
        }

        return supportfunction.checkAccess(session, object, operation);
    }

    /**
     * Returns null for a null or empty permission list before any session lookup, and also when no
     * stored session qualifies.
     */
    public Map checkAcces(String user, long time, Map addictiveCurrentStatus,
        Collection permissions, boolean flag) {
        Session session = null;

        if ((permissions == null) || (permissions.size() == 0)) {
            return null;
        }

        if (!Configure.isAutoSession()) {
            for (Iterator sessions = provider.userSessions(user).iterator();
                    sessions.hasNext();) {
                session = (Session) sessions.next();

                if (Parser.isValid(time, addictiveCurrentStatus,
                            session.getForm())) {
                    break;
                } else {
                    session = null;
                }
            }

            if (session != null) {
                return checkAccess(session, permissions, flag);
            }

            logger.debug(new LogRecord(2200031,
                    MessageFormat.format(
                        message.getMessage(2200031),
                        new String[] { user })));

            return null;
        } else {
            // When flag is true, each requested permission is evaluated locally with the same
            // matching rules as the boolean overload. When flag is false, the whole list goes to
            // the provider, filtered by the bundle string only when delegation forms are enabled.
            if (flag) {
                Collection userPermissions;

                if (Configure.isDelegationFormEnable()) {
                    Collection bundles = provider.userlinkeddelegationBundles(user);
                    userPermissions = provider.userPermissions(user,
                            Bundle.makingValidBunldeString(time,
                                addictiveCurrentStatus, bundles));
                } else {
                    userPermissions = provider.userPermissionscontaingindelegation(user);
                }

                Map resultset = new Hashtable();
                Permission permission;
                boolean access;

                for (Iterator itr = permissions.iterator(); itr.hasNext();) {
                    permission = (Permission) itr.next();
                    access = checkAccess(user, userPermissions,
                            permission.getObject(), permission.getOperation());
                    // Writes the result into the caller's Permission object as well as into the
                    // map, so the passed collection is modified. Because the Permission itself is
                    // the Hashtable key, lookups rely on its equals and hashCode.
                    permission.setAccess(access);
                    resultset.put(permission, new Boolean(access));
                }

                return resultset;
            } else {
                if (Configure.isDelegationFormEnable()) {
                    Collection bundles = provider.userlinkeddelegationBundles(user);

                    return provider.checkAccess(user, permissions,
                        Bundle.makingValidBunldeString(time,
                            addictiveCurrentStatus, bundles));
                } else {
                    return provider.checkAccess(user, permissions);
                }
            }
        }
    }

    public Map checkAccess(Session session, Collection permissions, boolean flag) {
        return supportfunction.checkAccess(session, permissions, flag);
    }

    /**
     * Starts from Configure.isPassByNull(), which is also the answer when the collection is null
     * or no permission matches. A permission matches when its operation equals the requested one
     * and its object implies the requested object.
     */
    private boolean checkAccess(String session, Collection sessionpermissions,
        ObjectModel object, String operation) {
        boolean result = Configure.isPassByNull();

        try {
            if (sessionpermissions == null) {
                return result;
            }

            Permission perm;
            ObjectModel om;

            // Under the negative policy, any matching negative permission denies at once;
            // otherwise at least one matching permission grants. Example: the matches [read
            // allowed, read negative] give true after the first, then return false on the second.
            if (Configure.isNegativePolicy()) {
                for (Iterator itr = sessionpermissions.iterator();
                        itr.hasNext();) {
                    perm = (Permission) itr.next();
                    om = perm.getObject();

                    if (perm.getOperation().equals(operation) &&
                            om.implies(object)) {
                        if (perm.isNegative()) {
                            result = false;

                            return result;
                        }

                        result = true;
                    }
                }

                return result;
            } else {
                // The positive policy mirrors this: the first matching non-negative permission
                // grants at once, while a matching negative only sets false and the scan
                // continues. The same two matches therefore return true on the first.
                for (Iterator itr = sessionpermissions.iterator();
                        itr.hasNext();) {
                    perm = (Permission) itr.next();
                    om = perm.getObject();

                    if (perm.getOperation().equals(operation) &&
                            om.implies(object)) {
                        if (!perm.isNegative()) {
                            result = true;

                            return result;
                        }

                        result = false;
                    }
                }

                return result;
            }
        } finally {
            // Logs the value held in result, which every return path sets before returning, so the
            // log entry agrees with the answer, including on the null-collection path.
            if (result) {
                logger.debug(new LogRecord(2200004,
                        MessageFormat.format(
                            message.getMessage(2200004),
                            new String[] {
                                session, object.getID(), operation
                            })));
            } else {
                logger.debug(new LogRecord(2200005,
                        MessageFormat.format(
                            message.getMessage(2200005),
                            new String[] {
                                session, object.getID(), operation
                            })));
            }
        }
    }

    /**
     * Loads the session's permissions from the provider and applies the local matching rules,
     * logging under the session's name.
     */
    public boolean checkAccess(Session session, ObjectModel object,
        String operation) {
        if ((session == null) || (object == null) || (operation == null)) {
            logger.debug(new LogRecord(2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        (String[]) null)));

            return false;
        }

        Collection permissions = provider.getObjects(session);

        return checkAccess(session.getName(), permissions, object, operation);
    }

    /**
     * Session deletion and single-role drops are handled entirely by the support function.
     */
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
     * Replaces only this object's logger; the support function keeps the wrapper it was given at
     * construction.
     */
    public void setLogger(LogWrapper wrapper) {
        logger = wrapper;
    }

    /**
     * Usable only with delegation forms enabled, otherwise it throws
     * UnsupportedOperationException. From all bundles it builds the string of bundles that are
     * invalid for the given time and status, asks the provider to clear them, and returns the
     * provider's result.
     */
    public int clearinvalidBundle(long time, Map addictiveCurrentStatus) {
        if (!Configure.isDelegationFormEnable()) {
            throw new UnsupportedOperationException();
        }

        Collection bundles = provider.delegationBundles();

        return provider.clearsuchBundle(Bundle.makinginValidBunldeString(time,
                addictiveCurrentStatus, bundles));
    }
}
