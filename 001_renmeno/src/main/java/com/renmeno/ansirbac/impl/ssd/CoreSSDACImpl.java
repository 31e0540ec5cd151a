/*
 * Adds SSD checks to a lower AdminCommand layer. SSD set management (creating, renaming, adding
 * and removing members, deleting) goes straight to the RepositoryProvider, with each outcome
 * logged and the provider's zero or nonzero result turned into a fixed status code. User
 * assignment, delegation-bundle linking and role deletion first ask the provider for conflicting
 * SSD sets and are forwarded to the wrapped layer only when none are found. Other administrative
 * commands pass through unchanged, while the inheritance and DSD operations throw
 * UnsupportedOperationException. The constructor gives the wrapped command this layer's logger so
 * both share it.
 */
package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;

public class CoreSSDACImpl implements AdminCommand {

    /* the lower layer */
    private AdminCommand admincommand;

    /**
     * Shared with the wrapped command at construction; setLogger later changes only this field.
     */
    private LogWrapper logger;

    private Message message;

    /* repository */
    private RepositoryProvider provider;

    /**
     * The only way to build this layer; the wrapped command must be non-null because the
     * constructor calls setLogger on it.
     */
    public static AdminCommand getInstance(
        AdminCommand coreAdmCommand,
        RepositoryProvider provider,
        LogWrapper logger) {

        return new CoreSSDACImpl(coreAdmCommand, provider, logger);
    }

    private CoreSSDACImpl(
        AdminCommand coreAdmCommand,
        RepositoryProvider provider,
        LogWrapper logger) {

        this.provider = provider;
        this.admincommand = coreAdmCommand;
        this.logger = logger;
        message = Message.getInstance();
        admincommand.setLogger(this.logger);
    }

    /** Add a role to the SSD set's member list. */
    public int addSsdRoleMember(String ssdSet, String role) {

        // Null arguments give 2010000; otherwise the provider's 0 means success and any other
        // value is reported as 2100104.
        if (ssdSet == null || role == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return 2010000;
        } else {
            if (provider.addSSDRoleMember(ssdSet, role) == 0) {
                logger.debug(
                    new LogRecord(
                        2100103,
                        MessageFormat.format(
                            message.getMessage(2100103),
                            new String[] { ssdSet, role })));
                return 0;
            } else {
                logger.error(
                    new LogRecord(
                        2100104,
                        MessageFormat.format(
                            message.getMessage(2100104),
                            new String[] { ssdSet, role })));
                return 2100104;
            }
        }
    }

    /**
     ** Assign user (user) to a role. Check ssd constraint about role.
     */
    public int assignUser(String username, String role) {
        if (username == null || role == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return 2010000;
        }

        // The provider returns the SSD sets this assignment would break; null and empty both mean
        // none, and only then does the wrapped layer assign.
        Collection ssdcheckresult =
            provider.checkSSDViolating(username, role);

        // assign only when no SSD set would be violated
        if (ssdcheckresult == null || ssdcheckresult.size() == 0)
            return admincommand.assignUser(username, role);
        else {
            // Logs the conflicting sets and the role, then returns 2100100 without assigning.
            logger.error(
                new LogRecord(
                    2100100,
                    MessageFormat.format(
                        message.getMessage(2100100),
                        new String[] { ssdcheckresult.toString(), role })));
            return 2100100;
        }
    }

    /**
     * Create an SSD set. Fails if the name is taken or if some user already
     * violates the new set.
     */
    public int createSsdSet(String name, Collection roles) {
        // A set needs a name and at least one role; anything less is rejected with 2010000.
        if (name == null || roles == null || roles.size() == 0) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return 2010000;
        }

        // Checks the name among SSD sets; any nonzero answer means the name is taken and leads to
        // 2010002.
        int checkUniqueness = provider.checkUniqueness("SSD", name);

        if (checkUniqueness == 0) {
            // Users whose current assignments already conflict with the proposed roles; any such
            // user blocks creation, so a set is only created when existing assignments already
            // satisfy it.
            Collection violatingUser = provider.getUserViolatingThisSSDSet(roles);

            // create impossible.
            if (violatingUser != null && violatingUser.size() != 0) {
                logger.error(
                    new LogRecord(
                        2100101,
                        MessageFormat.format(
                            message.getMessage(2100101),
                            new String[] {
                                roles.toString(),
                                violatingUser.toString()})));
                return 2100101;
            } else {
                // Creation itself is done by the provider, with 0 for success and any other value
                // reported as 2100106.
                if (provider.createSSDSet(name, roles) == 0) {
                    logger.debug(
                        new LogRecord(
                            2100105,
                            MessageFormat.format(
                                message.getMessage(2100105),
                                new String[] { name, roles.toString() })));
                    return 0;
                } else {
                    logger.error(
                        new LogRecord(
                            2100106,
                            MessageFormat.format(
                                message.getMessage(2100106),
                                new String[] { name, roles.toString() })));
                    return 2100106;
                }
            }
        } else {
            logger.error(
            new LogRecord(
                2010002,
                MessageFormat.format(
                    message.getMessage(2010002),
                    new String[] { "SSD", name })));       
            
            return 2010002;
        }
    }

    /**
     * Null names give 2010000; the rename is done by the provider, whose 0 means success and
     * anything else becomes 2100148.
     */
    public int alterSSDSet(String oldname, String newname) {
        if (oldname == null || newname == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));

            return 2010000;
        } else {
            if (provider.alterSSDSet(oldname, newname) == 0) {
                logger.debug(
                    new LogRecord(
                        2100147,
                        MessageFormat.format(
                            message.getMessage(2100147),
                            new String[] { oldname, newname })));
                return 0;
            } else {
                logger.error(
                    new LogRecord(
                        2100148,
                        MessageFormat.format(
                            message.getMessage(2100148),
                            new String[] { oldname, newname })));
                return 2100148;
            }
        }
    }

    /** delete a role from the SSD set's member list. */
    public int deleteSsdRoleMember(String ssdSet, String role) {
        // Null arguments give 2010000; the provider removes the member, and a nonzero result
        // becomes 2100108.
        if (ssdSet == null || role == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));

            return 2010000;
        } else {
            if (provider.deleteSSDRoleMember(ssdSet, role) == 0) {
                logger.debug(
                    new LogRecord(
                        2100107,
                        MessageFormat.format(
                            message.getMessage(2100107),
                            new String[] { ssdSet, role })));

                return 0;
            } else {
                logger.error(
                    new LogRecord(
                        2100108,
                        MessageFormat.format(
                            message.getMessage(2100108),
                            new String[] { ssdSet, role })));

                return 2100108;
            }
        }
    }

    public int deleteSsdSet(String name) {
        // Null name gives 2010000; a nonzero provider result on delete becomes 2100110.
        if (name == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));

            return 2010000;
        }

        if (provider.deleteSSDSet(name) == 0) {
            logger.debug(
                new LogRecord(
                    2100109,
                    MessageFormat.format(
                        message.getMessage(2100109),
                        new String[] { name })));

            return 0;
        } else {
            logger.error(
                new LogRecord(
                    2100110,
                    MessageFormat.format(
                        message.getMessage(2100110),
                        new String[] { name })));

            return 2100110;
        }
    }

    /** registration of object in model to new object. */
    public int registObject(ObjectModel om) {
        // This and the following plain pass-throughs add no checks and return the wrapped layer's
        // code unchanged.
        return admincommand.registObject(om);
    }

    /** check if there is object that has same object id. */
    public boolean isExistingObject(String objectId) {
        return admincommand.isExistingObject(objectId);
    }

    /** change object's attribute and monad. */
    public int alterObject(String objID, ObjectModel om) {
        return admincommand.alterObject(objID, om);
    }

    /** add role to model. */
    public int addRole(Role role) {
        return admincommand.addRole(role);
    }

    /** alter role name. */
    public int alterRole(String oldrole, String newrole) {
        return admincommand.alterRole(oldrole, newrole);
    }

    /** addUser adds Userinfo object to model. */
    public int addUser(UserInfo user) {
        return admincommand.addUser(user);
    }

    /** alterUserName alter user name in model. */
    public int alterUserName(UserInfo old, String newName) {
        return admincommand.alterUserName(old, newName);
    }

    /** deassign user from the role. */
    public int deassignUser(String username, String role) {
        return admincommand.deassignUser(username, role);
    }

    /**
     * Composing a bundle is not checked here; SSD conflicts are checked when a bundle is linked to
     * a user.
     */
    public int composedelegationBundle(
        String Bundle,
        Collection roles,
        Form form) {
        return admincommand.composedelegationBundle(Bundle, roles, form);
    }

    public int linkdelegationBundletoUser(String userid, String Bundle) {
        if (userid == null || Bundle == null) {
            logger.error(
                new LogRecord(
                    2010000,
                    MessageFormat.format(
                        message.getMessage(2010000),
                        null)));
            return 2010000;
        }

        // The provider returns the SSD sets that linking this bundle to the user would break; null
        // or empty lets the link go through.
        Collection ssdcheckresult =
            provider.checkSSDViolatingbydelegation(userid, Bundle);

        // link only when no SSD set would be violated
        if (ssdcheckresult == null || ssdcheckresult.size() == 0)
            return admincommand.linkdelegationBundletoUser(userid, Bundle);
        else {
            // Logs the conflicting sets together with the bundle and user, then returns 2100330
            // without linking.
            logger.error(
                new LogRecord(
                    2100330,
                    MessageFormat.format(
                        message.getMessage(2100330),
                        new String[] {
                            ssdcheckresult.toString(),
                            Bundle,
                            userid})));
            return 2100330;
        }
    }

    public int decomposedelegationBundle(String Bundle) {
        return admincommand.decomposedelegationBundle(Bundle);
    }

    public int unlinkdelegationBundlefromUser(
        String userid,
        Collection Bundles) {
        return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
    }

    public int deleteRole(String role) {
        // There is no null check here; the role name goes straight to the provider lookup.
        Collection ssdsets = provider.findSSDSetHavingThisRole(role);

        // A role that any SSD set still lists cannot be deleted; it must first be removed with
        // deleteSsdRoleMember or its sets deleted.
        if (ssdsets != null && ssdsets.size() != 0) {
            logger.error(
                new LogRecord(
                    2100152,
                    MessageFormat.format(
                        message.getMessage(2100152),
                        new String[] { role, ssdsets.toString() })));
            return 2100152;
        }

        return admincommand.deleteRole(role);
    }

    /** deleteUser delete user from model. */
    public int deleteUser(String username) {
        return admincommand.deleteUser(username);
    }

    /** grant Permission to role. */
    public int grantPermission(
        String role,
        String object,
        String operation,
        int positiveflag) {
        return admincommand.grantPermission(
            role,
            object,
            operation,
            positiveflag);
    }

    /** grant Permission to role. */
    public int grantPermission(String role, String object, String operation) {
        return admincommand.grantPermission(role, object, operation);
    }

    /** revokePermission revoke one operation from permission monad. */
    public int revokePermission(String role, String object, String operation) {
        return admincommand.revokePermission(role, object, operation);
    }

    /** revokePermission revoke all operation from permission monad. */
    public int revokePermissionByObject(String object) {
        return admincommand.revokePermissionByObject(object);
    }

    /** revoke the role's permissions on the object regardless of operation. */
    public int revokePermissionignoreOperation(String role, String object) {
        return admincommand.revokePermissionignoreOperation(role, object);
    }

    public int alterOperation(
        String role,
        String object,
        String operation,
        int positiveflag) {
        return admincommand.alterOperation(
            role,
            object,
            operation,
            positiveflag);
    }

    public int deleteObject(String objID) {
        return admincommand.deleteObject(objID);
    }

    public int deleteObject(String objID, boolean realatedInfo) {
        return admincommand.deleteObject(objID, realatedInfo);
    }

    /**
     * The role inheritance operations are not handled by this layer and fail with an exception
     * instead of returning a status code.
     */
    public int addInheritance(String parentRole, String childRole) {
        throw new UnsupportedOperationException();
    }

    public int deleteInheritance(String parentRole, String childRole) {
        throw new UnsupportedOperationException();
    }

    public int addAscendant(Role parentRole, String childRole) {
        throw new UnsupportedOperationException();
    }

    public int addDescendant(String parentRole, Role childRole) {
        throw new UnsupportedOperationException();
    }

    /**
     * The DSD set operations likewise throw instead of returning a status code.
     */
    public int createDsdSet(String name, Collection roles) {
        throw new UnsupportedOperationException();        
    }
    
    public int alterDSDSet(String oldname, String newname) {
        throw new UnsupportedOperationException();       
    }

    public int addDsdRoleMember(String dsdSet, String role) {
        throw new UnsupportedOperationException();
    }

    public int deleteDsdRoleMember(String dsdSet, String role) {
        throw new UnsupportedOperationException();
    }

    public int deleteDsdSet(String name) {
        throw new UnsupportedOperationException();
    }

    public int clearAllObject() {
        return admincommand.clearAllObject();
    }

	public int registOperation(String operation) {
		return admincommand.registOperation(operation);
	}

	public int deleteOperation(String operation) {
		return admincommand.deleteOperation(operation);
	}
	
    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * Replaces only this layer's logger; the wrapped command keeps the one given at construction.
     */
    public void setLogger(LogWrapper wrapper) {
        this.logger = wrapper;
    }

    /**
     * Passed straight through, with no SSD check, to the wrapped command.
     */
    public void saveAccessLog(String uid, long requestTime, AccessLog log) {
        admincommand.saveAccessLog(uid, requestTime, log);
    }
}
