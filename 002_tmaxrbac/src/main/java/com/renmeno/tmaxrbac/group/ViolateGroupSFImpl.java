/*
 * Wraps a general SupportFunction with group-aware session handling: it checks roles for dynamic
 * separation-of-duty (DSD) conflicts and membership before creating sessions or activating roles,
 * and makes access decisions itself from the permissions the provider attaches to a session.
 * Requests flow from the public entry points through null checks, then provider lookups (candidate
 * roles, DSD conflicts, session permissions), then either a provider write or a delegated call to
 * supportfunction. Every int-returning operation returns 0 on success and otherwise a nonzero
 * code, and that same code is the key passed to Message.getMessage for the logged text. Group
 * operations take a classification value: 65296 routes to the plain group provider methods, 65297
 * to the Drv group methods, and any other value returns 2500000.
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
 * Instances come only from getInstance, so each one is built with a delegate, a provider and a
 * logger already set.
 */
public class ViolateGroupSFImpl implements GroupSupportFunction {

    /**
     * Source of role, session and permission data and target of group-session writes; it is read
     * on nearly every call.
     */
    private RepositoryProviderGroup provider;

    private LogWrapper logger;

    private Message M;

    /**
     * Delegate for plain session operations (activate, drop, delete, conditions) that need no
     * group-specific checks here.
     */
    private SupportFunction supportfunction;

    /**
     * Factory that builds a new object on each call; no instance is cached or shared.
     */
    public static ViolateGroupSFImpl getInstance(SupportFunction hdsf,
            RepositoryProviderGroup provider, LogWrapper logger) {
        return new ViolateGroupSFImpl(hdsf, provider, logger);
    }

    private ViolateGroupSFImpl(SupportFunction hdsf,
            RepositoryProviderGroup provider, LogWrapper logger) {
        this.supportfunction = hdsf;
        this.provider = provider;
        this.logger = logger;
        this.M = Message.getInstance();
        // Gives the delegate the same logger, so messages from both objects go to one place at
        // construction time.
        supportfunction.setLogger(this.logger);
    }

    /**
     * Returns 2010000 if any argument is null, 2100121 on a DSD conflict, otherwise whatever
     * addactiverole returns.
     */
    @Override
    public int addActiveRole(String session, String user, String role) {

        if (session == null || user == null || role == null) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(M.getMessage(2010000),
                            null)));
            return 2010000;
            
        } else {
            // The requested role is added to the session's current roles so the DSD check sees the
            // whole set that would be active afterwards.
            Collection sessionRoles = provider.sessionRoles(session);
            sessionRoles.add(role);
            // A null or empty result means no conflicting role sets; any entries are listed in the
            // error message.
            Collection dsdcheckresult = provider.checkDSDViolating(sessionRoles);
            if (dsdcheckresult != null && dsdcheckresult.size() != 0) {
                logger.error(new LogRecord(2100121,
                        MessageFormat.format(M.getMessage(2100121),
                        new String[] { dsdcheckresult.toString(), role, session })));
                return 2100121;
            } else {
                logger.debug(new LogRecord(2010000,
                        MessageFormat.format(M.getMessage(2010000),
                                null)));
                // The DSD check passed; the user's eligibility for the role is checked next before
                // anything is changed.
                return addactiverole(session, user, role);
            }
        }
    }

    /**
     * Activates the role through the delegate only if it is among the roles the provider reports
     * as available to the user; otherwise logs and returns 2200022.
     */
    private int addactiverole(String session, String user, String role) {
        Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
        if (CandidateRoles.contains(role)) {
            return supportfunction.addActiveRole(session, user, role);
            
        } else {
            logger.error(new LogRecord(2200022,
                    MessageFormat.format(M.getMessage(2200022),
                    new String[] { user, role })));
            return 2200022;
        }
        return 0;
    }

    /**
     * Rejects null session or user and an empty role collection with 2010000; hisActiveRoles
     * itself must be non-null because its size is read directly.
     */
    @Override
    public int createSession(String session, String user, Collection hisActiveRoles) {

        if (session == null || user == null || hisActiveRoles.size() == 0) {
            logger.error(new LogRecord(2010000,
                    MessageFormat.format(M.getMessage(2010000),
                            null)));
            return 2010000;
            
        } else {
            // All requested roles are checked together, so a conflict between any two of them
            // yields 2100120 before any eligibility check.
            Collection dsdcheckresult = provider.checkDSDViolating(hisActiveRoles);
            
            if (dsdcheckresult != null && dsdcheckresult.size() != 0) {
                logger.error(new LogRecord(2100120,
                        MessageFormat.format(M.getMessage(2100120),
                        new String[] { dsdcheckresult.toString(), hisActiveRoles.toString() })));
                return 2100120;

            } else {
                logger.debug(new LogRecord(2010000,
                        MessageFormat.format(M.getMessage(2010000),
                                null)));
                return createsession(session, user, hisActiveRoles);
            }
        }
    }

    /**
     * Creates the session only when every requested role is available to the user; a provider
     * failure gives 2200008, an ineligible role gives 2200022.
     */
    private int createsession(String session, String user, Collection hisActiveRoles) {
        Collection CandidateRoles = provider.findAvailableRoleOfUser(user);
        boolean flag = true;
        String inValidRoleGroup;
        // Collects the rejected roles as a parenthesised, comma-separated list; for requested
        // {a,b,c} with only a available the text becomes "(b,c)".
        StringBuffer sb = new StringBuffer();

        sb.append("(");
        Iterator i = hisActiveRoles.iterator();
        while (i.hasNext()) {
            String role = (String) i.next();
            // flag stays true until the first rejected role, which also decides whether a leading
            // comma is written.
            if (!CandidateRoles.contains(role)) {
                if (flag) {
                    sb.append(role);
                } else {
                    sb.append(new StringBuffer().append(",").append(role).toString());
                }
                flag = false;
            }
        }
        sb.append(")");
        inValidRoleGroup = sb.toString();
        // A true flag means no role was rejected, so the full requested set is passed to the
        // provider unchanged.
        if (flag) {
            // Any provider result other than 0 counts as failure.
            if (!(provider.createSession(session, user, hisActiveRoles) == 0)) {
                logger.error(new LogRecord(2200008,
                        MessageFormat.format(M.getMessage(2200008),
                        new String[] { session, user, hisActiveRoles.toString() })));
                return 2200008;
            }
            logger.debug(new LogRecord(2200007,
                    MessageFormat.format(M.getMessage(2200007),
                    new String[] { session, user, hisActiveRoles.toString() })));
            return 0;
        } else {
            logger.error(new LogRecord(2200022,
                    MessageFormat.format(M.getMessage(2200022),
                    new String[] { user, inValidRoleGroup })));
            return 2200022;
        }
    }

    /**
     * Both condition overloads pass straight to the delegate with no checks here.
     */
    @Override
    public int makeConditionofSession(String sessionId, Form form) {
        return supportfunction.makeConditionofSession(sessionId, form);
    }

    @Override
    public int makeConditionofSession(String sessionId, String condition) {
        return supportfunction.makeConditionofSession(sessionId, condition);
    }

    /**
     * Picks one session for the user and checks a single object/operation against it; returns
     * false when no session qualifies.
     */
    @Override
    public boolean checkAcces(String user, long time, Map addictiveCurrentStatus, ObjectModel object, String operation) {
        Iterator sessions;
        Session session = null;

        // Without auto-session, the first session whose condition form is valid for the given time
        // and status is used; if none is valid, session ends as null.
        if (!Configure.isAutoSession()) {
            sessions = provider.userSessions(user).iterator();
            while (sessions.hasNext()) {
                session = (Session) sessions.next();
                // On an invalid form the variable is reset so that a loop ending without a match
                // leaves session null.
                if (Parser.isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                } else {
                    session = null;
                }
            }
        } else {
            // With auto-session, every default session is walked and the last one returned by the
            // iterator is kept; an empty collection leaves session null.
            Iterator temp = provider.defaultUserSessions(user).iterator();
            while (temp.hasNext()) {
                session = (Session) temp.next();
            }
        }

        // Reaching here with null means no session applied, which is logged at debug as 2200031
        // rather than treated as an error.
        if (session == null) {
            logger.debug(new LogRecord(2200031,
                    MessageFormat.format(M.getMessage(2200031),
                    new String[] { user })));
            return false;
        }
        return checkAccess(session, object, operation);
    }

    /**
     * Same session selection as the single-check overload, but evaluates a whole collection of
     * permissions against the chosen session.
     */
    @Override
    public Collection checkAcces(String user, long time, Map addictiveCurrentStatus, Collection permissions) {
        Iterator sessions;
        Session session = null;

        if (!Configure.isAutoSession()) {
            sessions = provider.userSessions(user).iterator();
            while (sessions.hasNext()) {
                session = (Session) sessions.next();
                if (Parser.isValid(time, addictiveCurrentStatus, session.getForm())) {
                    break;
                } else {
                    session = null;
                }
            }
        } else {
            Iterator temp = provider.defaultUserSessions(user).iterator();
            while (temp.hasNext()) {
                session = (Session) temp.next();
            }
        }

        if (session == null) {
            logger.debug(new LogRecord(2200031,
                    MessageFormat.format(M.getMessage(2200031),
                    new String[] { user })));
            // With no usable session the caller gets an empty set, not the permissions marked as
            // denied.
            return Collections.EMPTY_SET;
        }
        return checkAccess(session, permissions);
    }

    /**
     * Marks each requested Permission with its access result and returns the same objects in an
     * ArrayList in iteration order; null or empty input gives an empty set.
     */
    private Collection checkAccess(Session session, Collection permissions) {
        if (session == null || permissions == null || permissions.size() == 0) {
            logger.debug(new LogRecord(2010000,
                    MessageFormat.format(M.getMessage(2010000),
                            null)));
            return Collections.EMPTY_SET;
        }

        // The session's permissions are fetched once and reused for every requested permission.
        Collection sessionpermissions = provider.getObjects(session);
        Collection resultset = new ArrayList();
        Iterator itr = permissions.iterator();
        
        while (itr.hasNext()) {
            Permission permission = (Permission) itr.next();

            boolean access = checkAccess(session.getName(), sessionpermissions,
                    permission.getObject(), permission.getOperation());
            
            // The caller's Permission objects are changed in place, so the returned collection and
            // the input share the same updated elements.
            permission.setAccess(access);
            resultset.add(permission);
        }
        return resultset;
    }

    /**
     * Decides one object/operation against a session's permissions, using the configured policy to
     * settle clashes between matching allow and deny entries.
     */
    private boolean checkAccess(String session, Collection sessionpermissions,
            ObjectModel object, String operation) {

        // If no permission matches, or the permission collection is null, the answer is the
        // configured pass-by-null default.
        boolean result = Configure.isPassByNull();

        try {
            // A null collection skips both scans and falls through to return the default.
            if (sessionpermissions != null) {
                // Under negative policy a matching deny wins at once; a matching allow sets true
                // but scanning goes on, so a later deny still overrides it. With allow(read) then
                // deny(read) both matching, the result is false.
                if (Configure.isNegativePolicy()) {
                    Iterator itr = sessionpermissions.iterator();
                    while (itr.hasNext()) {
                        Permission perm = (Permission) itr.next();
                        ObjectModel om = perm.getObject();
                        // A permission matches when its operation equals the requested one exactly
                        // and its object implies the requested object.
                        if (perm.getOperation().equals(operation)
                                && om.implies(object)) {
                            if (perm.isNegative()) {
                                result = false;
                                return result;
                            } else {
                                result = true;
                            }
                        }
                    }
                    // All matches were allows, or nothing matched, so the last assigned value or
                    // the default is returned.
                    return result;
                }
                
                else {
                    // Under positive policy a matching allow wins at once and a matching deny only
                    // sets false, so a later allow overrides it. With deny(read) then allow(read)
                    // both matching, the result is true.
                    Iterator itr = sessionpermissions.iterator();
                    while (itr.hasNext()) {
                        Permission perm = (Permission) itr.next();
                        ObjectModel om = perm.getObject();
                        if (perm.getOperation().equals(operation)
                                && om.implies(object)) {
                            if (!perm.isNegative()) {
                                result = true;
                                return result;
                            } else {
                                result = false;
                            }
                        }
                    }
                    return result;
                }

            }
        } finally {
            // Runs on every exit path and logs using the value result holds at that moment, so the
            // log always matches the returned answer.
            if (result) {
                logger.debug(new LogRecord(2200004,
                        MessageFormat.format(M.getMessage(2200004),
                        new String[] { session, object.getID(), operation })));
            } else {
                logger.debug(new LogRecord(2200005,
                        MessageFormat.format(M.getMessage(2200005),
                        new String[] { session, object.getID(), operation })));

            }
        }
        return result;
    }

    /**
     * Public single-check entry that takes a Session directly; any null argument gives false
     * without consulting the provider.
     */
    @Override
    public boolean checkAccess(Session session, ObjectModel object, String operation) {

        if (session == null || object == null || operation == null) {
            logger.debug(new LogRecord(2010000,
                    MessageFormat.format(M.getMessage(2010000),
                            null)));
            return false;
        }

        // Loads the session's permissions and applies the same policy logic used by the batch
        // check.
        Collection permissions = provider.getObjects(session);
        return checkAccess(session.getName(), permissions, object, operation);
    }

    /**
     * Deletion and role drop for ordinary sessions pass straight to the delegate.
     */
    @Override
    public int deleteSession(String session) {
        return supportfunction.deleteSession(session);
    }

    @Override
    public int dropActiveRole(String session, String user, String role) {
        return supportfunction.dropActiveRole(session, user, role);
    }

    /**
     * Validates arguments, looks up the group's available roles by classification, rejects any
     * requested role outside that set with 2200024, and otherwise creates the session, returning 0
     * or 2200030; activeRoles must be non-null because its size is read.
     */
    @Override
    public int createGroupSession(int classification, String session, String group,
            Collection activeRoles) {
        if (session == null || group == null || activeRoles.size() == 0) {
            logger.error(new LogRecord(2010000, MessageFormat.format(
                    M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection candidateRoles = null;
        // An unknown classification returns 2500000 here, before any role check or write happens.
        switch (classification) {
        case 65296:
            candidateRoles = provider.findAvailableRoleOfGroup(group);
            break;
        case 65297:
            candidateRoles = provider.findAvailableRoleOfDrvGroup(group);
            break;
        // Without this early return, candidateRoles would stay null and the contains call below
        // would fail.
        default:
            return 2500000;
        }

        // Builds the same "(x,y)" list of rejected roles as createsession, naming them in the
        // error message.
        boolean flag = true;
        StringBuffer sb = new StringBuffer("(");
        Iterator itr = activeRoles.iterator();
        while (itr.hasNext()) {
            String activerole = (String) itr.next();

            if (!candidateRoles.contains(activerole)) {
                if (flag) {
                    sb.append(activerole);
                } else {
                    sb.append(new StringBuffer().append(",").append(activerole).toString());
                }
                flag = false;
            }
        }
        sb.append(")");
        String inValidRoleGroup = sb.toString();

        boolean result = false;

        // The second switch repeats the classification dispatch to pick the matching provider
        // write; its default branch mirrors the first one.
        if (flag) {
            switch (classification) {
            case 65296:
                result = (provider.createGroupSession(session, group, activeRoles) == 0);
                break;
            case 65297:
                result = (provider.createDrvGroupSession(session, group, activeRoles) == 0);
                break;
            default:
                return 2500000;
            }
            if (result) {
                logger.debug(new LogRecord(2200029,
                        MessageFormat.format(M.getMessage(2200029),
                                new String[] { session, group,
                                        Util.collection2String(activeRoles) })));
                return 0;
            } else {
                logger.error(new LogRecord(2200030,
                        MessageFormat.format(M.getMessage(2200030),
                                new String[] { session, group,
                                        Util.collection2String(activeRoles) })));
                return 2200030;
            }
        } else {
            logger.error(new LogRecord(2200024,
                    MessageFormat.format(M.getMessage(2200024),
                            new String[] { group, inValidRoleGroup })));
            return 2200024;
        }
    }

    /**
     * Deletes a group or Drv group session by classification; returns 0 when the provider reports
     * 0, else 2200010, and 2500000 for an unknown classification.
     */
    @Override
    public int deleteGroupSession(int classification, String session) {
        if (session == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(
                    M.getMessage(2010000), null)));
            return 2010000;
        }

        boolean result = false;
        // Only a provider result of exactly 0 is treated as success.
        switch (classification) {
        case 65296:
            result = (provider.deleteGroupSession(session) == 0);
            break;
        case 65297:
            result = (provider.deleteDrvGroupSession(session) == 0);
            break;
        default:
            return 2500000;
        }
        if (result) {
            logger.debug(new LogRecord(2200009, MessageFormat.format(
                    M.getMessage(2200009), new String[] { session })));
            return 0;
        } else {
            logger.error(new LogRecord(2200010, MessageFormat.format(
                    M.getMessage(2200010), new String[] { session })));
            return 2200010;
        }
    }

    /**
     * Adds one role to a group session after confirming the role is available to the group;
     * returns 2200024 if it is not, 2200026 if the provider write fails.
     */
    @Override
    public int addActiveGroupRole(int classification, String session, String group, String role) {

        if (session == null || group == null || role == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(
                    M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection CandidateRoles = null;
        switch (classification) {
        case 65296:
            CandidateRoles = provider.findAvailableRoleOfGroup(group);
            break;
        case 65297:
            CandidateRoles = provider.findAvailableRoleOfDrvGroup(group);
            break;
        default:
            return 2500000;
        }

        // Membership is tested before the write, so an unavailable role never reaches the
        // provider.
        if (CandidateRoles.contains(role)) {
            boolean result = false;
            switch (classification) {
            case 65296:
                result = (provider.addActiveGroupRole(session, group, role) == 0);
                break;
            case 65297:
                result = (provider.addActiveDrvGroupRole(session, group, role) == 0);
                break;
            default:
                return 2500000;
            }
            if (result) {
                logger.debug(new LogRecord(2200025,
                        MessageFormat.format(M.getMessage(2200025),
                                new String[] { session, role, group })));
                return 0;
            } else {
                logger.error(new LogRecord(2200026,
                        MessageFormat.format(M.getMessage(2200026),
                                new String[] { session, role, group })));
                return 2200026;
            }
        } else {
            logger.error(new LogRecord(2200024,
                    MessageFormat.format(M.getMessage(2200024),
                            new String[] { session, role, group })));
            return 2200024;
        }
    }

    /**
     * Drops a role from a group session with no availability check; the outcome depends only on
     * the provider result, giving 0 or 2200028.
     */
    @Override
    public int dropActiveGroupRole(int classification, String session, String group, String role) {

        if (session == null || group == null || role == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(
                    M.getMessage(2010000), null)));
            return 2010000;
        }

        boolean result = false;
        switch (classification) {
        case 65296:
            result = (provider.dropActiveGroupRole(session, group, role) == 0);
            break;
        case 65297:
            result = (provider.dropActiveDrvGroupRole(session, group, role) == 0);
            break;
        default:
            return 2500000;
        }
        if (result) {
            logger.debug(new LogRecord(2200027,
                    MessageFormat.format(M.getMessage(2200027),
                            new String[] { session, group, role })));
            return 0;
        } else {
            logger.error(new LogRecord(2200028, MessageFormat.format(
                    M.getMessage(2200028), new String[] { session, group, role })));
            return 2200028;
        }
    }

    /**
     * Returns the logger this object uses, which is the one shared with the delegate at
     * construction unless replaced later.
     */
    @Override
    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * Replaces only this object's logger; supportfunction.setLogger is not called, so the delegate
     * keeps the logger it got at construction.
     */
    @Override
    public void setLogger(LogWrapper wrapper) {
        logger = wrapper;
    }

}
