/*
 * Role-based access control administration: most commands check their arguments, delegate the
 * change to the RepositoryProvider, log the result and return 0 on success or a numeric code
 * otherwise. Log text comes from the shared Message catalogue as a pattern for each code, filled
 * in by MessageFormat with the command's own arguments. Successes are logged at debug level and
 * failures at error level. Several commands chain provider calls in a fixed order: a uniqueness
 * check before an insert, a usage or assignment check before a delete, or clearing related records
 * before a delete. A later step runs only when the earlier one returned 0.
 */
package com.renmeno.ansirbac.impl.core;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * Failure codes usually match the message code logged for that failure, so callers can look up the
 * text with the returned number. A null argument is reported as 2010000 before the provider is
 * touched.
 */
public class CoreACImpl implements AdminCommand {
    /**
     * Backing store for every read and write here; its mutating methods report success as 0 and
     * anything else as failure.
     */
    private RepositoryProvider provider;

    /**
     * Replaceable at any time through setLogger, so later commands log to whichever wrapper was
     * set last.
     */
    private LogWrapper logger;

    /**
     * Message catalogue fetched once at construction; getMessage(code) supplies the pattern that
     * MessageFormat fills with the String array given at each call site.
     */
    private Message M;

    /**
     * Builds a fresh instance on every call; instances share nothing except the Message singleton.
     */
    public static AdminCommand getInstance(RepositoryProvider provider, LogWrapper logger) {
        return new CoreACImpl(provider, logger);
    }

    private CoreACImpl(RepositoryProvider provider, LogWrapper logger) {
        this.logger = logger;
        this.provider = provider;
        M = Message.getInstance();
    }

    /**
     * Registration needs a non-null model whose ID is not yet known to the provider. With ID
     * "doc1" already stored, checkUniqueness returns non-zero and the result is 2010002, logged
     * with "Object" and "doc1". If the insert itself fails, the result is 2100079.
     */
    public int registObject(ObjectModel om) {
        if (om == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        // The uniqueness check runs before the insert, so a duplicate ID is refused without
        // writing anything to the store.
        int ret = provider.checkUniqueness("Object", om.getID());

        if (ret == 0) {
            int retCode = provider.registObject(om);

            if (retCode == 0) {
                logger.debug(new LogRecord(2100078, MessageFormat.format(M
                        .getMessage(2100078), new String[] { om.getID(), om.getClass().getName() })));

                return 0;
            } else {
                logger.error(new LogRecord(2100079, MessageFormat.format(M
                        .getMessage(2100079), new String[] { om.getID(), om.getClass().getName() })));
                return 2100079;
            }
        } else {
            logger.error(new LogRecord(2010002, MessageFormat.format(M
                    .getMessage(2010002), new String[] { "Object", om.getID() })));

            return 2010002;
        }
    }

    /**
     * Plain pass-through with no null check and no logging.
     */
    public boolean isExistingObject(String objectId) {
        return provider.isExistingObject(objectId);
    }

    /**
     * Only the new model is null-checked; objID goes to the provider as given, and the log pairs
     * the old ID with the model's ID.
     */
    public int alterObject(String objID, ObjectModel om) {
        if (om == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.alterObject(objID, om) == 0) {
            logger.debug(new LogRecord(2100145, MessageFormat.format(M
                    .getMessage(2100145), new String[] { objID, om.getID() })));

            return 0;
        } else {
            logger.error(new LogRecord(2100146, MessageFormat.format(M
                    .getMessage(2100146), new String[] { objID, om.getID() })));

            return 2100146;
        }
    }

    /**
     * Defaults to the cascading mode, so records tied to the object are cleared before it is
     * removed.
     */
    public int deleteObject(String objID) {
        return deleteObject(objID, true);
    }

    /**
     * The two modes differ in how existing references are handled. With relatedInfo true,
     * references are cleared and the object is deleted. With false, deletion is refused while
     * anything still uses the object.
     */
    public int deleteObject(String objID, boolean relatedInfo) {
        int countUserObject;

        if (objID == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (relatedInfo == true) {
            // Because of short-circuit evaluation, deleteObject runs only if clearing the related
            // records succeeded. If clearing succeeds but the delete fails, the related records
            // are already gone. This failure returns 2100210 without logging an error.
            if (provider.clearInforelateToObject(objID) == 0 && provider.deleteObject(objID) == 0) {
                logger.debug(new LogRecord(2100209, MessageFormat.format(M
                        .getMessage(2100209), new String[] { objID })));
                logger.debug(new LogRecord(2100196, MessageFormat.format(M
                        .getMessage(2100196), new String[] { objID })));
                return 0;
            } else {
                return 2100210;
            }
        } else {
            // Any non-zero usage count blocks deletion. For example, a count of 3 returns 2100215
            // and logs the ID with "3".
            countUserObject = provider.countusingObject(objID);

            if (countUserObject == 0) {
                if (provider.deleteObject(objID) == 0) {
                    logger.debug(new LogRecord(2100196, MessageFormat.format(M
                            .getMessage(2100196), new String[] { objID })));
                    return 0;
                } else {
                    logger.error(new LogRecord(2100197, MessageFormat.format(M
                            .getMessage(2100197), new String[] { objID })));
                    return 2100197;
                }
            } else {
                logger.error(new LogRecord(2100215, MessageFormat.format(M
                        .getMessage(2100215), new String[] { objID, Integer.toString(countUserObject) })));
                return 2100215;
            }
        }
    }

    /**
     * Clears the related records of all objects first and deletes the objects only if that
     * returned 0. When clearing fails, 2100218 is returned without an error log and no object is
     * deleted.
     */
    public int clearAllObject() {
        if (provider.clearInforelateToObject() == 0) {
            logger.debug(new LogRecord(2100217, MessageFormat.format(M
                    .getMessage(2100217), null)));

            if (provider.deleteObjects() == 0) {
                logger.debug(new LogRecord(2100219, MessageFormat.format(M
                        .getMessage(2100219), null)));
                return 0;
            } else {
                logger.error(new LogRecord(2100220, MessageFormat.format(M
                        .getMessage(2100220), null)));
                return 2100197;
            }

        } else {
            return 2100218;
        }
    }

    /**
     * No null check here; the operation name goes straight to the provider, and only its result
     * decides between 0 and 2100231.
     */
    public int registOperation(String operation) {
        if (provider.registOperation(operation) == 0) {
            logger.debug(new LogRecord(2100230, MessageFormat.format(M
                    .getMessage(2100230), new String[] { operation })));
            return 0;
        } else {
            logger.error(new LogRecord(2100231, MessageFormat.format(M
                    .getMessage(2100231), new String[] { operation })));
            return 2100231;
        }
    }

    /**
     * Same pattern as registOperation: the provider's result alone picks 0 or 2100233.
     */
    public int deleteOperation(String operation) {
        if (provider.deleteOperation(operation) == 0) {
            logger.debug(new LogRecord(2100232, MessageFormat.format(M
                    .getMessage(2100232), new String[] { operation })));
            return 0;
        } else {
            logger.error(new LogRecord(2100233, MessageFormat.format(M
                    .getMessage(2100233), new String[] { operation })));
            return 2100233;
        }
    }

    /**
     * Role IDs are checked for uniqueness under the "Role" type before insertion, mirroring
     * registObject. A taken ID yields 2010002, and a failed insert yields 2100001.
     */
    public int addRole(Role role) {
        if (role == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        String roleid = role.getRoleId();

        int ret = provider.checkUniqueness("Role", roleid);

        if (ret == 0) {
            if (provider.addRole(role) == 0) {
                logger.debug(new LogRecord(2100000, MessageFormat.format(M
                        .getMessage(2100000), new String[] { roleid })));
                return 0;
            } else {
                logger.error(new LogRecord(2100001, MessageFormat.format(M
                        .getMessage(2100001), new String[] { roleid })));
                return 2100001;
            }
        } else {
            logger.error(new LogRecord(2010002, MessageFormat.format(M
                    .getMessage(2010002), new String[] { "Role", roleid })));
            return 2010002;
        }
    }

    /**
     * Both the current and the new role name must be non-null; the rename itself and any conflict
     * handling are left to the provider.
     */
    public int alterRole(String oldrole, String newrole) {
        if (oldrole == null || newrole == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        } else {
            if (provider.alterRole(oldrole, newrole) == 0) {
                logger.debug(new LogRecord(2100139, MessageFormat.format(M
                        .getMessage(2100139), new String[] { oldrole, newrole })));
                return 0;
            } else {
                logger.error(new LogRecord(2100140, MessageFormat.format(M
                        .getMessage(2100140), new String[] { oldrole, newrole })));
                return 2100140;
            }
        }
    }

    /**
     * No uniqueness check is made here, unlike roles and objects; whether a duplicate user is
     * accepted depends on the provider's result.
     */
    public int addUser(UserInfo user) {
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.addUser(user) == 0) {
            logger.debug(new LogRecord(2100002, MessageFormat.format(M
                    .getMessage(2100002), new String[] { user.getUsername() })));
            return 0;
        } else {
            logger.error(new LogRecord(2100003, MessageFormat.format(M
                    .getMessage(2100003), new String[] { user.getUsername() })));
            return 2100003;
        }
    }

    /**
     * Both IDs must be non-null; whether the user and role exist is decided by the provider, and a
     * failure returns 2100005.
     */
    public int assignUser(String userid, String roleid) {
        if (userid == null || roleid == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.assignUser(userid, roleid) == 0) {
            logger
                    .debug(new LogRecord(2100004, MessageFormat.format(M
                            .getMessage(2100004), new String[] { userid, roleid })));
            return 0;
        } else {
            logger.error(new LogRecord(2100005, MessageFormat.format(M
                    .getMessage(2100005), new String[] { userid, roleid })));
            return 2100005;
        }
    }

    /**
     * Removes a role from a user unless, in manual session mode, the user still has that role
     * active in a session.
     */
    public int deassignUser(String userid, String rolename) {
        if (userid == null || rolename == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        // Active sessions only block deassignment when sessions are not automatic
        Collection sessions = null;
        if (!Configure.isAutoSession()) {
            sessions = provider.rolesInSession(userid, rolename);
        }

        // A null and an empty collection both mean no blocking sessions. In automatic session mode
        // sessions stays null, so deassignment goes ahead at once. Otherwise, for sessions [s1]
        // the result is 2100008, logged with the user, "[s1]" and the role.
        if (sessions == null || sessions.size() == 0) {
            if (provider.deassignUser(userid, rolename) == 0) {
                logger.debug(new LogRecord(2100006, MessageFormat.format(M
                        .getMessage(2100006), new String[] { userid, rolename })));
                return 0;
            } else {
                logger.error(new LogRecord(2100007, MessageFormat.format(M
                        .getMessage(2100007), new String[] { userid, rolename })));
                return 2100007;
            }
        } else {
            logger.error(new LogRecord(2100008, MessageFormat.format(M
                    .getMessage(2100008), new String[] { userid, sessions.toString(), rolename })));
            return 2100008;
        }
    }

    /**
     * Needs a bundle name and at least one role; an empty role collection counts as invalid input
     * like null. The condition form is optional and is logged as "No Condition" when null.
     */
    public int composedelegationBundle(String Bundle, Collection roles, Form form) {
        if (Bundle == null || roles == null || roles.size() == 0) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.composeDelegationBundle(Bundle, roles, form) == 0) {
            logger.debug(new LogRecord(2100300, MessageFormat.format(M
                    .getMessage(2100300), new String[] { roles.toString(), Bundle,
                    form == null ? "No Condition" : form.toString() })));
            return 0;
        } else {
            logger.error(new LogRecord(2100301, MessageFormat.format(M
                    .getMessage(2100301), new String[] { roles.toString(), Bundle })));
            return 2100007;
        }
    }

    /**
     * Attaches an existing bundle to a user; both arguments must be non-null, and the provider
     * result picks 0 or 2100303.
     */
    public int linkdelegationBundletoUser(String userid, String Bundle) {
        if (userid == null || Bundle == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.linkBundletoUser(userid, Bundle) == 0) {
            logger.debug(new LogRecord(2100302, MessageFormat.format(M
                    .getMessage(2100302), new String[] { Bundle, userid })));
            return 0;
        } else {
            logger.error(new LogRecord(2100303, MessageFormat.format(M
                    .getMessage(2100303), new String[] { Bundle, userid })));
            return 2100303;
        }
    }

    /**
     * Removes a bundle by name; only the null case is handled here, and everything else is up to
     * the provider.
     */
    public int decomposedelegationBundle(String Bundle) {
        if (Bundle == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));

            return 2010000;
        }

        if (provider.decomposeDelegationBundle(Bundle) == 0) {
            logger.debug(new LogRecord(2100304, MessageFormat.format(M
                    .getMessage(2100304), new String[] { Bundle })));
            return 0;
        } else {
            logger.error(new LogRecord(2100305, MessageFormat.format(M
                    .getMessage(2100305), new String[] { Bundle })));
            return 2100305;
        }
    }

    /**
     * Bundles may be null: it is passed to the provider unchanged and shown as "All" in the
     * success log. Only userid is null-checked.
     */
    public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
        if (userid == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.unlinkBundlefromUser(userid, Bundles) == 0) {
            logger.debug(new LogRecord(2100306, MessageFormat.format(M
                    .getMessage(2100306), new String[] { userid, Bundles == null ? "All" : Bundles
                    .toString() })));
            return 0;
        } else {
            logger.error(new LogRecord(2100307, MessageFormat.format(M
                    .getMessage(2100307), new String[] { userid })));
            return 2100307;
        }
    }

    /**
     * Defaults to the cascading mode, like deleteObject.
     */
    public int deleteRole(String role) {
        return deleteRole(role, true);
    }

    /**
     * With relatedInfo true, the role's related records are cleared and then the role is deleted,
     * with short-circuiting between the two. With false, the role is refused while users are
     * assigned; otherwise its permission assignments are cleared first and then the role is
     * deleted.
     */
    public int deleteRole(String role, boolean relatedInfo) {
        if (role == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (relatedInfo == true) {
            if (provider.clearInforelateToRole(role) == 0 && provider.deleteRole(role) == 0) {
                logger.debug(new LogRecord(2100205, MessageFormat.format(M
                        .getMessage(2100205), new String[] { role })));
                logger.debug(new LogRecord(2100009, MessageFormat.format(M
                        .getMessage(2100009), new String[] { role })));
                return 0;
            } else {
                logger.error(new LogRecord(2100206, MessageFormat.format(M
                        .getMessage(2100206), new String[] { role })));
                return 2100206;
            }
        } else {
            // A null or empty result both count as no assigned users. A role held by [u1, u2]
            // returns 2100070 and lists them in the log.
            Collection Users = provider.assignedUsers(role);
            if (Users == null || Users.size() == 0) {
                // Permission assignments must be cleared before deleteRole. A failure here stops
                // the sequence with the role still present.
                if (provider.clearPAInformation(role) == 0) {
                    logger.debug(new LogRecord(2100033, MessageFormat.format(M
                            .getMessage(2100033), new String[] { role })));
                    if (provider.deleteRole(role) == 0) {
                        logger.debug(new LogRecord(2100009, MessageFormat.format(M
                                .getMessage(2100009), new String[] { role })));
                        return 0;
                    } else {
                        logger.error(new LogRecord(2100010, MessageFormat.format(M
                                .getMessage(2100010), new String[] { role })));
                        return 2100010;
                    }
                } else {
                    // Permission assignments of the role could not be cleared
                    logger.error(new LogRecord(2100034, MessageFormat.format(M
                            .getMessage(2100034), new String[] { role })));
                    return 2100034;
                }
            } else {
                // Assigned users exist
                logger.error(new LogRecord(2100070, MessageFormat.format(M
                        .getMessage(2100070), new String[] { role, Users.toString() })));
                return 2100070;
            }
        }
    }

    /**
     * Renames an existing user. The log records the old record's ID, name and UID alongside the
     * new name, so both identities can be traced.
     */
    public int alterUserName(UserInfo old, String newName) {
        if (old == null || newName == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.alterUser(old, newName) == 0) {
            logger.debug(new LogRecord(2100234, MessageFormat.format(M
                    .getMessage(2100234), new String[] { old.getUserID(), old.getUsername(),
                    old.getUserUID(), newName })));
            return 0;
        } else {
            logger.error(new LogRecord(2100235, MessageFormat.format(M
                    .getMessage(2100235), new String[] { old.getUserID(), old.getUsername(),
                    old.getUserUID(), newName })));
            return 2100235;
        }
    }

    /**
     * No non-cascading mode exists for users: related records are always cleared first. deleteUser
     * runs only if clearing returned 0.
     */
    public int deleteUser(String user) {
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.clearInforelateToUser(user) == 0 && provider.deleteUser(user) == 0) {
            logger.debug(new LogRecord(2100207, MessageFormat.format(M
                    .getMessage(2100207), new String[] { user })));

            logger.debug(new LogRecord(2100011, MessageFormat.format(M
                    .getMessage(2100011), new String[] { user })));
            return 0;
        } else {
            logger.error(new LogRecord(2100208, MessageFormat.format(M
                    .getMessage(2100208), new String[] { user })));
            return 2100208;
        }
    }

    /**
     * A positive flag of 1 is the default grant.
     */
    public int grantPermission(String role, String object, String operation) {
        return grantPermission(role, object, operation, 1);
    }

    /**
     * The object must already exist in the provider; otherwise 2100015 is returned, logged without
     * arguments, and nothing is granted. The role and the operation are not checked here.
     * positiveflag is passed through unchanged.
     */
    public int grantPermission(String roleid, String object, String operation, int positiveflag) {
        if (roleid == null || object == null || operation == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        boolean flag = provider.isExistingObject(object);
        if (flag) {
            if (provider.grantPermission(roleid, object, operation, positiveflag) == 0) {
                logger.debug(new LogRecord(2100013, MessageFormat.format(M
                        .getMessage(2100013), new String[] { roleid, object, operation })));
                return 0;
            } else {
                logger.error(new LogRecord(2100014, MessageFormat.format(M
                        .getMessage(2100014), new String[] { roleid, object, operation })));
                return 2100014;
            }
        } else {
            logger.error(new LogRecord(2100015, MessageFormat.format(M
                    .getMessage(2100015), null)));
            return 2100015;
        }
    }

    /**
     * Removes one specific role, object and operation grant; it is matched by the provider's
     * three-argument revokePermission.
     */
    public int revokePermission(String role, String object, String operation) {
        if (role == null || object == null || operation == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.revokePermission(role, object, operation) == 0) {
            logger.debug(new LogRecord(2100016, MessageFormat.format(M
                    .getMessage(2100016), new String[] { role, object, operation })));
            return 0;
        } else {
            logger.error(new LogRecord(2100017, MessageFormat.format(M
                    .getMessage(2100017), new String[] { role, object, operation })));
            return 2100017;
        }
    }

    /**
     * Uses the one-argument provider overload, revoking by object alone with no role or operation
     * given.
     */
    public int revokePermissionByObject(String object) {
        if (object == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.revokePermission(object) == 0) {
            logger.debug(new LogRecord(2100201, MessageFormat.format(M
                    .getMessage(2100201), new String[] { object })));
            return 0;
        } else {
            logger.error(new LogRecord(2100203, MessageFormat.format(M
                    .getMessage(2100203), new String[] { object })));
            return 2100203;
        }
    }

    /**
     * Uses the two-argument provider overload, revoking by role and object without naming an
     * operation.
     */
    public int revokePermissionignoreOperation(String role, String object) {
        if (role == null || object == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.revokePermission(role, object) == 0) {
            logger.debug(new LogRecord(2100202, MessageFormat.format(M
                    .getMessage(2100202), new String[] { role, object })));
            return 0;
        } else {
            logger.error(new LogRecord(2100204, MessageFormat.format(M
                    .getMessage(2100204), new String[] { role, object })));
            return 2100204;
        }
    }

    /**
     * Changes an existing grant's operation and sign; all three names must be non-null.
     */
    public int alterOperation(String role, String object, String operation, int positiveflag) {
        if (role == null || object == null || operation == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),
                    null)));
            return 2010000;
        }

        if (provider.alterOperation(role, object, operation, positiveflag) == 0) {
            logger.debug(new LogRecord(2100018, MessageFormat.format(M
                    .getMessage(2100018), new String[] { role, object, operation,
                    positiveflag == 0 ? "[negative]" : "" })));
            return 0;
        } else {
            logger.error(new LogRecord(2100019, MessageFormat.format(M
                    .getMessage(2100019), new String[] { role, object, operation,
                    positiveflag == 0 ? "[negative]" : "" })));
            return 2100019;
        }
    }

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

    public int createSsdSet(String name, Collection roles) {
        throw new UnsupportedOperationException();
    }

    public int alterSSDSet(String oldname, String newname) {
        throw new UnsupportedOperationException();
    }

    public int deleteSsdSet(String name) {
        throw new UnsupportedOperationException();
    }

    public int addSsdRoleMember(String ssdSet, String role) {
        throw new UnsupportedOperationException();
    }

    public int deleteSsdRoleMember(String ssdSet, String role) {
        throw new UnsupportedOperationException();
    }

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

    /**
     * Returns whichever wrapper is currently in use, including one installed by setLogger.
     */
    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * No null check is made; the wrapper given here is used by every later command.
     */
    public void setLogger(LogWrapper wrapper) {
        logger = wrapper;
    }

    /**
     * Pure pass-through: the provider's outcome is not checked, nothing is logged and nothing is
     * returned.
     */
    public void saveAccessLog(String uid, long time, AccessLog al) {
        provider.saveAccessLog(uid, time, al);
    }

}
