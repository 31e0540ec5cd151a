/*
 * Checks and carries out RBAC admin commands for a model in which users and roles can also be
 * reached through groups, derived groups, categories and delegation bundles. Group, category and
 * derived-group operations go straight to the RepositoryProviderGroup. Role, user, SSD, DSD,
 * object and bundle operations are passed to the wrapped AdminCommand, and some of them first run
 * a provider check for SSD conflicts or session dependencies. Every public int method returns 0 on
 * success and a nonzero code otherwise. On success it logs at debug level, and on failure it logs
 * at error level, using a template that the Message catalogue looks up by that code and
 * MessageFormat fills in. The constructor gives its logger to the delegate, so both objects write
 * to the same sink from the start.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Each method checks its arguments, then runs a guard query, then makes one provider or delegate
 * call. A failure returns this class's own code and drops whatever code the provider returned.
 */
public class ViolateGroupACImpl implements GroupAdminCommand {
    /**
     * Repository behind every group-aware query and write. It returns 0 for success, and any other
     * value is treated as failure.
     */
    private RepositoryProviderGroup provider;
    private LogWrapper logger;
    /**
     * Shared message catalogue that maps a numeric code to a MessageFormat template. The same code
     * is used as the LogRecord id and as the return value.
     */
    private Message M;
    /**
     * Base command object that handles the plain RBAC operations this class does not override with
     * group-aware checks.
     */
    private AdminCommand admincommand;

    /**
     * Builds a new instance on every call, with no caching, so callers that want one shared
     * instance must keep it themselves.
     */
    public static ViolateGroupACImpl getInstance(AdminCommand admincommand,
                                                 RepositoryProviderGroup provider,
                                                 LogWrapper logger) {
        return new ViolateGroupACImpl(admincommand, provider, logger);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ViolateGroupACImpl(AdminCommand admincommand,
                               RepositoryProviderGroup provider,
                               LogWrapper logger) {
        this.admincommand = admincommand;
        this.provider = provider;
        this.logger = logger;
        this.M = Message.getInstance();
        // The delegate's logger is set here, so log records from delegated calls reach the same
        // LogWrapper as this object's own records.
        this.admincommand.setLogger(this.logger);
    }

    /**
     * Creates a category through the provider. A null name returns 2010000, provider success
     * returns 0, and any other provider result returns 2100081.
     */
    public int addCategory(String category) {
        if (category == null) {
            // The null argument array formats the template with no substitutions, which is how
            // every null-argument rejection in this class is logged.
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // Only a provider result of exactly 0 counts as success. Nonzero provider codes are all
        // folded into 2100081.
        if (this.provider.addCategory(category) == 0) {
            this.logger.debug(new LogRecord(2100080,
                                            MessageFormat.format(M.getMessage(2100080),
                                                                 new String[] {category})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100081,
                                            MessageFormat.format(M.getMessage(2100081),
                                                                 new String[] {category})));
            return 2100081;
        }

    }

    /**
     * Adds a group only if its id is not already taken. The checks run in order: null, then
     * uniqueness, then the insert.
     */
    public int addGroup(GroupInfo group) {
        if (group == null) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }
        // The uniqueness check is keyed by the literal kind "Group", so the same id under another
        // kind does not collide here. A result of 0 means the id is free.
        int checkUniqueness = this.provider.checkUniqueness("Group", group.getGroupID());
        if(checkUniqueness == 0){
        	// The insert runs only after the uniqueness check passes. A provider failure at this
        	// point returns 2100041, which is a different code from the duplicate-id code.
        	if (this.provider.addGroup(group) == 0) {
                this.logger.debug(new LogRecord(2100040,
                                                MessageFormat.format(M.getMessage(2100040),
                                                                     new String[] {group.getGroupID()})));

                return 0;
            } else {
                this.logger.error(new LogRecord(2100041,
                                                MessageFormat.format(M.getMessage(2100041),
                                                                     new String[] {group.getGroupID()})));
                return 2100041;
            }
        }else{
        	// A duplicate id returns 2010002. The message gets the kind and the id as its two
        	// arguments.
        	logger.error(new LogRecord(2010002, MessageFormat.format(M.getMessage(2010002), new String[]{"Group", group.getGroupID()})));
        	return 2010002;
        }
        
    }

    /**
     * Renames a group through the provider. Either name being null returns 2010000 before the
     * repository is touched.
     */
    public int alterGroup(String oldgroup, String newgroup) {
        if ((oldgroup == null) || (newgroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        if (this.provider.alterGroup(oldgroup, newgroup) == 0) {
            // The success and failure messages both get the old name and the new name, in that
            // order.
            this.logger.debug(new LogRecord(2100141,
                                            MessageFormat.format(M.getMessage(2100141),
                                                                 new String[] {oldgroup, newgroup})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100142,
                                            MessageFormat.format(M.getMessage(2100142),
                                                                 new String[] {oldgroup, newgroup})));
            return 2100142;
        }

    }


    /**
     * Works like alterGroup but calls the derived-group rename and returns 2100143 or 2100144 for
     * the debug and error cases.
     */
    public int AlterDrvGroup(String oldgroup, String newgroup) {
        if ((oldgroup == null) || (newgroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        if (this.provider.alterDrvGroup(oldgroup, newgroup) == 0) {
            this.logger.debug(new LogRecord(2100143,
                                            MessageFormat.format(M.getMessage(2100143),
                                                                 new String[] {oldgroup, newgroup})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100144,
                                            MessageFormat.format(M.getMessage(2100144),
                                                                 new String[] {oldgroup, newgroup})));
            return 2100144;
        }

    }


    /**
     * Adds a parent-to-child group edge only if the provider reports no SSD conflict for it. The
     * structural checks are left to addinheritanceofgroup.
     */
    public int addInheritanceOfGroup(String parentGroup,
                                     String childGroup) {
        if ((parentGroup == null) || (childGroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // A null or empty collection means no conflict. Any element makes the call refuse with
        // 2100127, whatever the collection holds.
        Collection ssdcheckresult = this.provider.checkSSDViolatingByGroupInheritance(parentGroup,
                                                                                      childGroup);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100127,
                                            MessageFormat.format(M.getMessage(2100127),
                                                                 new String[] {parentGroup, childGroup, ssdcheckresult.toString()})));

            return 2100127;
        } else {
            // The SSD check runs first, so the cycle and parent checks are only reached for edges
            // that are free of conflict.
            return addinheritanceofgroup(parentGroup, childGroup);
        }


    }


    /**
     * Does the structural part of adding a group edge: the single-parent rule, then cycle
     * detection, then the insert together with the computed ancestor and descendant sets. It
     * repeats the null check, so it is safe to call directly from inside this class.
     */
    private int addinheritanceofgroup(String parentGroup,
                                      String childGroup) {
        if ((parentGroup == null) || (childGroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }
        // When general hierarchy is off, a child that already has any parent is refused with
        // 2100076, so each group keeps at most one parent.
        if (!Configure.isGeneralHierarchy()) {
            Collection parent = this.provider.getParents(childGroup);
            if ((parent != null) && (parent.size() > 0)) {

                // getParents must yield GroupInfo elements, because the first one is cast to read
                // its id. Only that first parent is named in the message.
                Iterator itr = parent.iterator();
                this.logger.error(new LogRecord(2100076,
                                                MessageFormat.format(M.getMessage(2100076),
                                                                     new String[] {childGroup, ((GroupInfo)
                        itr.next()).getGroupID()})));

                return 2100076;
            }
        }

        // The cycle test runs before the closure sets are built, so a refused edge costs no
        // traversal.
        if (this.provider.isMakingCycle(parentGroup, childGroup)) {
            this.logger.error(new LogRecord(2100074,
                                            MessageFormat.format(M.getMessage(2100074),
                                                                 new String[] {parentGroup, childGroup})));

            return 2100074;
        } else {
            // The ascendant collection is changed in place by add, so findAscendentGroups must
            // return a mutable collection.
            Collection ascendents = this.provider.findAscendentGroups(
                    parentGroup);

            // The parent is added to its own ascendant set. For example, with the chain A to B and
            // a new edge from B to C, the set becomes {A, B}.
            ascendents.add(parentGroup);

            Collection descendents = this.provider.findDescendentGroups(
                    childGroup);

            // The child is added to its own descendant set. Continuing the example, if C already
            // has child D, the set becomes {D, C}, and the provider gets both sets together with
            // the B-to-C edge.
            descendents.add(childGroup);
            // A result of 0 returns 0, and any other result returns 2100043. Nothing done by the
            // earlier checks needs undoing, because they only read.
            if (this.provider.addInheritance(parentGroup, childGroup,
                                             ascendents, descendents) == 0) {
                this.logger.debug(new LogRecord(2100042,
                                                MessageFormat.format(M.getMessage(2100042),
                                                                     new String[] {parentGroup, childGroup})));

                return 0;
            } else {
                this.logger.error(new LogRecord(2100043,
                                                MessageFormat.format(M.getMessage(2100043),
                                                                     new String[] {parentGroup, childGroup})));

                return 2100043;
            }

        }

    }

    /**
     * Gives a role to a group only if the provider's group-role SSD check returns no conflicts. A
     * conflict returns 2100125.
     */
    public int assignRoleToGroup(String group,
                                 String role) {
        if ((group == null) || (role == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolatingByGroupRole(group,
                                                                               role);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100125,
                                            MessageFormat.format(M.getMessage(2100125),
                                                                 new String[] {ssdcheckresult.toString(), role, group})));

            return 2100125;
        } else {
            return assignroletogroup(group, role);
        }

    }

    /**
     * Performs the assignment with no null check of its own, so it relies on assignRoleToGroup
     * having rejected null arguments already.
     */
    private int assignroletogroup(String group,
                                  String role) {
        if (this.provider.assignRole(group, role) == 0) {
            this.logger.debug(new LogRecord(2100061,
                                            MessageFormat.format(M.getMessage(2100061),
                                                                 new String[] {group, role})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100062,
                                            MessageFormat.format(M.getMessage(2100062),
                                                                 new String[] {group, role})));

            return 2100062;
        }

    }


    /**
     * Puts a user into a group if the SSD check finds no conflict. The method takes the user
     * first, but the provider check takes the group first.
     */
    public int assignUserToGroup(String user,
                                 String group) {
        if ((group == null) || (user == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolatingByGroupUser(group,
                                                                               user);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100126,
                                            MessageFormat.format(M.getMessage(2100126),
                                                                 new String[] {user, group, ssdcheckresult.toString()})));

            return 2100126;
        } else {
            return assignusertogroup(user, group);
        }

    }

    /**
     * Does the insert once the checks have passed. It returns 2100047 on any nonzero provider
     * result.
     */
    private int assignusertogroup(String user,
                                  String group) {
        if (this.provider.assignUserToGroup(user, group) == 0) {
            this.logger.debug(new LogRecord(2100046,
                                            MessageFormat.format(M.getMessage(2100046),
                                                                 new String[] {group, user})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100047,
                                            MessageFormat.format(M.getMessage(2100047),
                                                                 new String[] {group, user})));

            return 2100047;
        }


    }

    /**
     * Binds several groups into one category with a single provider call. A null array, an empty
     * array or a null category returns 2010000.
     */
    public int bindUpGroupsInCategory(String[] groups,
                                      String category) {
        if ((groups == null) || (groups.length == 0) || (category == null)) {
            this.logger.debug(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // Builds a display string for the log only. For example, {"a","b","c"} becomes "(a,b,c)".
        // Starting from groups[0] is safe because a zero-length array was rejected above.
        StringBuffer str = new StringBuffer();
        str.append("(" + groups[0]);
        for (int i = 1; i < groups.length; i++) {
            str.append("," + groups[i]);
        }
        str.append(")");
        String groupset = str.toString();
        // The provider gets the raw array, not the display string, and it decides whether the
        // binding applies to all of the groups or none.
        if (this.provider.bindUpGroupsInCategory(groups, category) == 0) {
            this.logger.debug(new LogRecord(2100082,
                                            MessageFormat.format(M.getMessage(2100082),
                                                                 new String[] {category, groupset})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100083,
                                            MessageFormat.format(M.getMessage(2100083),
                                                                 new String[] {category, groupset})));
            return 2100083;
        }
    }

    /**
     * Removes a role from a group. The session-dependency check is skipped when the role also
     * appears among the roles that findThisRolesAtHisAscendents returns for this group.
     */
    public int deassignRoleFromGroup(String group,
                                     String role) {
        if ((role == null) || (group == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // contains is called on the result with no null check, so the provider must return a
        // collection here, possibly empty.
        Collection ascRole = this.provider.findThisRolesAtHisAscendents(group);

        if (!ascRole.contains(role)) {
            Collection invalidUSR = null;
            // In auto-session mode the session lookup is skipped, invalidUSR stays null, and the
            // guard below always lets the removal go ahead.
            if (!Configure.isAutoSession()) {
                invalidUSR = this.provider.getSessionUsingRoleOfThisGroup(group,
                        role);
            }

            // A non-empty result means some sessions use this group's role. The call is then
            // refused with 2100065 and nothing is removed.
            if ((invalidUSR != null) && (invalidUSR.size() > 0)) {
                this.logger.error(new LogRecord(2100065,
                                                MessageFormat.format(M.getMessage(2100065),
                                                                     new String[] {group, role, invalidUSR.toString()})));

                return 2100065;
            }
        }
        // This line is reached when the role is found among the ascendants' roles, in auto-session
        // mode, or when no session uses the role.
        if (this.provider.deassignRole(group, role) == 0) {
            this.logger.debug(new LogRecord(2100063,
                                            MessageFormat.format(M.getMessage(2100063),
                                                                 new String[] {group, role})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100064,
                                            MessageFormat.format(M.getMessage(2100064),
                                                                 new String[] {group, role})));

            return 2100064;
        }

    }

    /**
     * Takes a user out of a group. Outside auto-session mode it refuses with 2100068 while any
     * session still depends on the group's roles for that user.
     */
    public int deassignUserFromGroup(String user,
                                     String group) {
        if ((user == null) || (group == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection invalidSessions = null;
        if (!Configure.isAutoSession()) {
            // The provider takes the group first and the user second, the reverse of this method's
            // parameters.
            invalidSessions = this.provider.getGroupRoleOfSessions(group, user);
        }
        if ((invalidSessions != null) && (invalidSessions.size() != 0)) {
            this.logger.error(new LogRecord(2100068,
                                            MessageFormat.format(M.getMessage(2100068),
                                                                 new String[] {group, user, invalidSessions.toString()})));

            return 2100068;
        } else if (this.provider.deassignUserFromGroup(user, group) == 0) {
            this.logger.debug(new LogRecord(2100048,
                                            MessageFormat.format(M.getMessage(2100048),
                                                                 new String[] {group, user})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100049,
                                            MessageFormat.format(M.getMessage(2100049),
                                                                 new String[] {group, user})));

            return 2100049;
        }

    }


    /**
     * Has the same effect as deleteCategory(category, true), which deletes the category even if
     * groups are still in it.
     */
    public int deleteCategory(String category) {
        return deleteCategory(category, true);
    }

    /**
     * With relatedInfo true, the category is deleted with no membership check. With relatedInfo
     * false, a category that still lists groups is kept and the call returns 2100216.
     */
    public int deleteCategory(String category, boolean relatedInfo) {
        if (category == null) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        if (relatedInfo) {
            if (this.provider.deleteCategory(category) == 0) {
                this.logger.debug(new LogRecord(2100086,
                                                MessageFormat.format(M.getMessage(2100086),
                                                                     new String[] {category})));

                return 0;
            } else {
                this.logger.error(new LogRecord(2100087,
                                                MessageFormat.format(M.getMessage(2100087),
                                                                     new String[] {category})));

                return 2100087;
            }
        } else {
            // A null or empty group list counts as empty, so the deletion goes ahead.
            Collection groups = this.provider.findGroupsOfCategory(category);
            if ((groups != null) && (groups.size() != 0)) {
                this.logger.error(new LogRecord(2100216,
                                                MessageFormat.format(M.getMessage(2100216),
                                                                     new String[] {category, groups.toString()})));

                return 2100216;
            } else {
                if (this.provider.deleteCategory(category) == 0) {
                    this.logger.debug(new LogRecord(2100086,
                                                    MessageFormat.format(M.getMessage(2100086),
                                                                         new String[] {category})));

                    return 0;
                } else {
                    this.logger.error(new LogRecord(2100087,
                                                    MessageFormat.format(M.getMessage(2100087),
                                                                         new String[] {category})));

                    return 2100087;
                }
            }
        }

    }


    /**
     * Has the same effect as deleteGroup(group, true), which removes the whole subtree below the
     * group.
     */
    public int deleteGroup(String group) {
        return deleteGroup(group, true);
    }

    /**
     * When the group has descendants and relatedInfo is true, each descendant is cleared and then
     * the group itself. If relatedInfo is false, nothing is removed and the call returns 2100055.
     * A group with no descendants is simply cleared.
     */
    public int deleteGroup(String group, boolean relatedInfo) {
        if (group == null) {
            this.logger.debug(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }
        int result = 0;
        // Descendant elements are cast to String below, so findDescendentGroups must yield group
        // ids as strings.
        Collection descendants = this.provider.findDescendentGroups(group);
        if ((descendants != null) && (descendants.size() != 0)) {
            if (relatedInfo) {
                Iterator itr = descendants.iterator();
                // Every descendant is tried even after a failure. For example, if clearing x
                // returns 2100060, clearing y returns 0 and clearing the group returns 2100053,
                // the method returns 2100060, the first nonzero code.
                while (itr.hasNext()) {
                    String g = (String) itr.next();
                    int code = clearGroupInfo(g);
                    if (result == 0) result = code;
                }
                // The group itself is cleared after all of its descendants, and its code is kept
                // only if no descendant failed.
                int code = clearGroupInfo(group);
                if (result == 0) result = code;

            } else {
                this.logger.error(new LogRecord(2100055,
                                                MessageFormat.format(M.getMessage(2100055),
                                                                     new String[] {group, descendants.toString()})));

                return 2100055;
            }

        } else {
            result = clearGroupInfo(group);
        }
        return result;
    }

    /**
     * Removes one group in three steps: its hierarchy links, then its related data, then the group
     * record. Each step runs only if the one before it returned 0. On failure the step's own code
     * is returned and earlier steps stay done.
     */
    private int clearGroupInfo(String group) {
        if (this.provider.deleteHierarchyOfGroup(group) == 0) {
            this.logger.debug(new LogRecord(2100059,
                                            MessageFormat.format(M.getMessage(2100059),
                                                                 new String[] {group})));
            // This step runs only after the hierarchy links are gone. A failure returns 2100212
            // with the links already removed.
            if (this.provider.clearInforelateToGroup(group) == 0) {
                this.logger.debug(new LogRecord(2100211,
                                                MessageFormat.format(M.getMessage(2100211),
                                                                     new String[] {group})));
                // The group record is deleted last. If this fails, 2100053 is returned even though
                // the hierarchy and related data are already cleared.
                if (this.provider.deleteGroup(group) == 0) {
                    this.logger.debug(new LogRecord(2100052,
                                                    MessageFormat.format(M.getMessage(2100052),
                                                                         new String[] {group})));
                } else {
                    this.logger.error(new LogRecord(2100053,
                                                    MessageFormat.format(M.getMessage(2100053),
                                                                         new String[] {group})));
                    return 2100053;
                }

            } else {
                this.logger.error(new LogRecord(2100212,
                                                MessageFormat.format(M.getMessage(2100212),
                                                                     new String[] {group})));
                return 2100212;
            }
        } else {
            this.logger.error(new LogRecord(2100060,
                                            MessageFormat.format(M.getMessage(2100060),
                                                                 new String[] {group})));

            return 2100060;
        }
        return 0;
    }

    /**
     * Removes a parent-to-child group edge unless the provider reports dependencies on it. That
     * check is not switched off by auto-session mode.
     */
    public int deleteInheritanceOfGroup(String parentGroup,
                                        String childGroup) {
        if ((parentGroup == null) || (childGroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // Any element in the dependency collection refuses the call with 2100066. The message
        // names the parent and the collection, but not the child.
        Collection invalidRole = this.provider.getDependencyOfGroupHierarchy(parentGroup,
                childGroup);

        if ((invalidRole != null) && (invalidRole.size() > 0)) {
            this.logger.error(new LogRecord(2100066,
                                            MessageFormat.format(M.getMessage(2100066),
                                                                 new String[] {parentGroup, invalidRole.toString()})));

            return 2100066;
        }

        // A delete that fails returns 2100045. The checks above only read, so a refusal leaves the
        // hierarchy unchanged.
        if (this.provider.deleteInheritanceOfGroup(parentGroup, childGroup) ==
            0) {
            this.logger.debug(new LogRecord(2100044,
                                            MessageFormat.format(M.getMessage(2100044),
                                                                 new String[] {parentGroup, childGroup})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100045,
                                            MessageFormat.format(M.getMessage(2100045),
                                                                 new String[] {parentGroup, childGroup})));

            return 2100045;
        }


    }

    /**
     * Removes a single group from a category. The provider call and both messages get their
     * arguments in the order category, group for the messages.
     */
    public int exceptGroupsFromCategory(String group,
                                        String category) {
        if ((group == null) || (category == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        if (this.provider.exceptGroupFromCategory(group, category) == 0) {
            this.logger.debug(new LogRecord(2100084,
                                            MessageFormat.format(M.getMessage(2100084),
                                                                 new String[] {category, group})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100085,
                                            MessageFormat.format(M.getMessage(2100085),
                                                                 new String[] {category, group})));
            return 2100085;
        }
    }

    /**
     * Adds a role inheritance edge after the provider's role-inheritance SSD check passes. Any
     * conflict returns the same code 2100127 that group inheritance uses.
     */
    public int addInheritance(String parentRole,
                              String childRole) {
        if ((parentRole == null) || (childRole == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolatingByRoleInheritance(parentRole,
                childRole);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100127,
                                            MessageFormat.format(M.getMessage(2100127),
                                                                 new String[] {parentRole, childRole, ssdcheckresult.toString()})));

            return 2100127;
        } else {

            // With no SSD conflict, the delegate adds the edge and its code is returned unchanged.
            return admincommand.addInheritance(parentRole, childRole);
        }

    }

    /**
     * Creates a new child group directly under an existing parent. Unlike addInheritanceOfGroup,
     * no SSD, cycle or single-parent check runs here.
     */
    public int addDescendentOfGroup(String parentGroup,
                                    GroupInfo childGroup) {
        if ((parentGroup == null) || (childGroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // The returned collection must be mutable. For example, with the chain A to B and B given
        // as the parent, it becomes {A, B} and goes to addDescendant with the new group.
        Collection ascendants = this.provider.findAscendentGroups(parentGroup);

        ascendants.add(parentGroup);

        if (this.provider.addDescendant(parentGroup, childGroup, ascendants) ==
            0) {
            this.logger.debug(new LogRecord(2100158,
                                            MessageFormat.format(M.getMessage(2100158),
                                                                 new String[] {parentGroup, childGroup.getGroupID()})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100159,
                                            MessageFormat.format(M.getMessage(2100159),
                                                                 new String[] {parentGroup, childGroup.getGroupID()})));

            return 2100159;
        }
    }

    /**
     * Creates a new parent group above an existing child. This mirrors addDescendentOfGroup, using
     * the child's descendants plus the child itself.
     */
    public int addAscendentOfGroup(GroupInfo parentGroup,
                                   String childGroup) {
        if ((parentGroup == null) || (childGroup == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // For example, if child C has descendant D, the set passed on is {D, C}. This collection
        // must be mutable too.
        Collection descendants = this.provider.findDescendentGroups(childGroup);

        descendants.add(childGroup);

        if (this.provider.addAscendant(parentGroup, childGroup, descendants) ==
            0) {
            this.logger.debug(new LogRecord(2100156,
                                            MessageFormat.format(M.getMessage(2100156),
                                                                 new String[] {parentGroup.getGroupID(), childGroup})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100157,
                                            MessageFormat.format(M.getMessage(2100157),
                                                                 new String[] {parentGroup.getGroupID(), childGroup})));

            return 2100157;
        }
    }


    /**
     * Passed straight to the delegate. No group-aware SSD check is made when a role joins an SSD
     * set here.
     */
    public int addSsdRoleMember(String ssdSet,
                                String role) {
        return admincommand.addSsdRoleMember(ssdSet, role);
    }

    /**
     * Gives a role to a user after a provider SSD check that takes groups into account, then lets
     * the delegate do the assignment. A conflict returns 2100124.
     */
    public int assignUser(String username,
                          String role) {
        if ((username == null) || (role == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolating(username,
                role);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100124,
                                            MessageFormat.format(M.getMessage(2100124),
                                                                 new String[] {ssdcheckresult.toString(), role, username})));

            return 2100124;
        } else {

            return admincommand.assignUser(username, role);
        }

    }


    /**
     * Creates an SSD set only after four checks in order: non-null and non-empty arguments, a
     * unique name under kind "SSD", no inheritance among the chosen roles, and no user already
     * breaking the constraint.
     */
    public int createSsdSet(String name,
                            Collection roles) {
        if ((name == null) || (roles == null) || (roles.size() == 0)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        } else {
        	int checkUniqueness = this.provider.checkUniqueness("SSD", name);
            if(checkUniqueness == 0){
            	// A non-empty result means some of the listed roles are linked by inheritance, and
            	// the set is refused with 2100122.
            	Collection inheritanceRoles = this.provider.containsInheritance(roles);

                if ((inheritanceRoles != null) && (inheritanceRoles.size() != 0)) {
                    this.logger.error(new LogRecord(2100122,
                                                    MessageFormat.format(M.getMessage(2100122),
                                                                         new String[] {inheritanceRoles.toString()})));

                    return 2100122;
                } else {
                    /* A set of roles used to define an SSD set must not be violated by
                       existing relations among users and roles
                     */
                    Collection violatingUser = this.provider.findUserViolatingThisSSDSet(roles);

                    // Any user who would already break the new set causes refusal with 2100101, so
                    // existing assignments are never invalidated by creating a set.
                    if ((violatingUser != null) && (violatingUser.size() != 0)) {
                        this.logger.error(new LogRecord(2100101,
                                MessageFormat.format(M.getMessage(2100101),
                                                     new String[] {roles.toString(), violatingUser.toString()})));

                        return 2100101;
                    } else {
                    	// The result of createSsdSet is not inspected. Once this call returns
                    	// without throwing, success is logged and 0 is returned.
                    	this.provider.createSsdSet(name, roles);
                        this.logger.debug(new LogRecord(2100102,
                                                        MessageFormat.format(M.getMessage(2100102),
                                                                             new String[] {name, roles.toString()})));
                        return 0;
                    }
                }
            }else{
            	// A name already used for an SSD set returns 2010002. The message arguments are
            	// the kind "SSD" and the name.
            	logger.error(new LogRecord(2010002, MessageFormat.format(M.getMessage(2010002), new String[]{"SSD", name})));
            	return 2010002;
            }
        }
    }


    /**
     * Renaming an SSD set, and the member and set deletions below, go to the delegate with no
     * checks added here.
     */
    public int alterSSDSet(String oldname,
                           String newname) {
        return admincommand.alterSSDSet(oldname, newname);
    }

    public int deleteSsdRoleMember(String ssdSet,
                                   String role) {
        return admincommand.deleteSsdRoleMember(ssdSet, role);
    }

    public int deleteSsdSet(String name) {
        return admincommand.deleteSsdSet(name);
    }

    /**
     * Builds a derived group from several groups only if the provider finds no inheritance links
     * among them. Any entry in the returned map refuses the call with 2100130.
     */
    public int createDerivedGroup(String drvGroup,
                                  Collection groups) {
        Map inheritedGroups = this.provider.containsGroupInheritance(
                groups);

        if ((inheritedGroups != null) && (inheritedGroups.size() > 0)) {
            this.logger.error(new LogRecord(2100130,
                                            MessageFormat.format(M.getMessage(2100130),
                                                                 new String[] {inheritedGroups.toString()})));

            return 2100130;
        } else if (this.provider.createDrvGroup(drvGroup, groups) == 0) {
            this.logger.debug(new LogRecord(2100128,
                                            MessageFormat.format(M.getMessage(2100128),
                                                                 new String[] {drvGroup, groups.toString()})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100129,
                                            MessageFormat.format(M.getMessage(2100129),
                                                                 new String[] {drvGroup, groups.toString()})));

            return 2100129;
        }


    }

    /**
     * Breaks up a derived group through the provider with no argument check here. A nonzero
     * provider result returns 2100135.
     */
    public int disjointDerivedGroup(String drvGroup) {
        if (this.provider.disjointDrvGroup(drvGroup) == 0) {
            this.logger.debug(new LogRecord(2100134,
                                            MessageFormat.format(M.getMessage(2100134),
                                                                 new String[] {drvGroup})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100135,
                                            MessageFormat.format(M.getMessage(2100135),
                                                                 new String[] {drvGroup})));

            return 2100135;
        }

    }


    /**
     * Gives a role to a derived group after the provider's derived-group SSD check. A conflict
     * returns 2100133, with the conflicts, the group and the role as message arguments.
     */
    public int assignRoleTodrvGroup(String drvGroup,
                                    String role) {
        if ((drvGroup == null) || (role == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolatingByDrvGroupRole(drvGroup,
                                                                                  role);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100133,
                                            MessageFormat.format(M.getMessage(2100133),
                                                                 new String[] {ssdcheckresult.toString(), drvGroup, role})));

            return 2100133;
        } else {
            return assignroletodrvgroup(drvGroup, role);
        }

    }

    /**
     * Does the assignment without a null check of its own, so it relies on assignRoleTodrvGroup
     * having rejected null arguments already.
     */
    private int assignroletodrvgroup(String drvGroup,
                                     String role) {
        if (this.provider.assignRoleToDrvGroup(drvGroup, role) == 0) {
            this.logger.debug(new LogRecord(2100131,
                                            MessageFormat.format(M.getMessage(2100131),
                                                                 new String[] {drvGroup, role})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100132,
                                            MessageFormat.format(M.getMessage(2100132),
                                                                 new String[] {drvGroup, role})));

            return 2100132;
        }

    }

    /**
     * Removes a role from a derived group. Outside auto-session mode it refuses with 2100138 while
     * sessions use that role through the derived group. No null check is made.
     */
    public int deassignRoleFromDrvGroup(String drvGroup, String role) {
        Collection invalidUSR = null;
        if (!Configure.isAutoSession()) {
            invalidUSR = this.provider.getSessionUsingRoleOfThisDrvGroup(
                    drvGroup, role);
        }

        if ((invalidUSR != null) && (invalidUSR.size() > 0)) {
            this.logger.error(new LogRecord(2100138,
                                            MessageFormat.format(M.getMessage(2100138),
                                                                 new String[] {drvGroup, role, invalidUSR.toString()})));

            return 2100138;
        } else if (this.provider.deassignRoleFromdrvGroup(drvGroup, role) == 0) {
            this.logger.debug(new LogRecord(2100136,
                                            MessageFormat.format(M.getMessage(2100136),
                                                                 new String[] {drvGroup, role})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100137,
                                            MessageFormat.format(M.getMessage(2100137),
                                                                 new String[] {drvGroup, role})));

            return 2100137;
        }

    }


    /**
     * This method and the next four delegate role, user and operation maintenance unchanged and
     * return the delegate's code as is.
     */
    public int addRole(Role role) {
        return admincommand.addRole(role);
    }

    public int alterRole(String oldrole, String newrole) {
        return admincommand.alterRole(oldrole, newrole);
    }

    public int addUser(UserInfo user) {
        return admincommand.addUser(user);
    }

    public int alterUserName(UserInfo old, String newName) {
        return admincommand.alterUserName(old, newName);
    }

    public int alterOperation(String role, String object, String operation,
                              int positiveflag) {
        return admincommand.alterOperation(role, object, operation,
                                           positiveflag);
    }


    /**
     * Routes the removal by where the assignment lives. If hasHisGroupThisRole is true the
     * provider removes it and returns 0 or 2100007. Otherwise the delegate handles it and its code
     * is returned.
     */
    public int deassignUser(String username,
                            String role) {
        if (this.provider.hasHisGroupThisRole(username, role)) {

            if (this.provider.deassignUser(username, role) == 0) {
                this.logger.debug(new LogRecord(2100006,
                                                MessageFormat.format(M.getMessage(2100006),
                                                                     new String[] {username, role})));

                return 0;
            } else {
                this.logger.error(new LogRecord(2100007,
                                                MessageFormat.format(M.getMessage(2100007),
                                                                     new String[] {username, role})));

                return 2100007;
            }

        } else {
            return admincommand.deassignUser(username, role);
        }


    }

    /**
     * Building a bundle is left to the delegate, and so are the roles and the condition form.
     */
    public int composedelegationBundle(String Bundle, Collection roles, Form form) {
        return admincommand.composedelegationBundle(Bundle, roles, form);
    }

    /**
     * Links a bundle to a user after an SSD check for that delegation. A conflict returns 2100330,
     * and otherwise the delegate makes the link.
     */
    public int linkdelegationBundletoUser(String userid, String Bundle) {
        if ((userid == null) || (Bundle == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolatingbydelegation(userid,
                                                                                Bundle);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100330,
                                            MessageFormat.format(M.getMessage(2100330),
                                                                 new String[] {ssdcheckresult.toString(), Bundle, userid})));

            return 2100330;
        } else {

            return admincommand.linkdelegationBundletoUser(userid, Bundle);
        }


    }

    /**
     * Breaks up a bundle through the provider, not the delegate. A null name returns 2010000, and
     * a nonzero provider result returns 2100305.
     */
    public int decomposedelegationBundle(String Bundle) {
        if (Bundle == null) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }
        if (this.provider.decomposeDelegationBundle(Bundle) == 0) {
            this.logger.debug(new LogRecord(2100304,
                                            MessageFormat.format(M.getMessage(2100304),
                                                                 new String[] {Bundle})));

            return 0;
        } else {
            this.logger.error(new LogRecord(2100305,
                                            MessageFormat.format(M.getMessage(2100305),
                                                                 new String[] {Bundle})));

            return 2100305;
        }


    }


    /**
     * Unlinking bundles from a user is delegated with no checks.
     */
    public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
        return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
    }

    /**
     * Links a bundle to a group after the group-delegation SSD check. Unlike the user form, the
     * link is written by the provider, returning 0 or 2100303.
     */
    public int linkdelegationBundletoGroup(String groupid, String Bundle) {
        if ((groupid == null) || (Bundle == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        Collection ssdcheckresult = this.provider.checkSSDViolationgbygroupdelegation(groupid,
                Bundle);

        if ((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
            this.logger.error(new LogRecord(2100331,
                                            MessageFormat.format(M.getMessage(2100331),
                                                                 new String[] {ssdcheckresult.toString(), Bundle, groupid})));

            return 2100331;
        } else {
            if (provider.linkBundletoGroup(groupid, Bundle) == 0) {
                this.logger.debug(new LogRecord(2100302,
                                                MessageFormat.format(M.getMessage(2100302),
                                                                     new String[] {Bundle, groupid})));
                return 0;
            } else {
                this.logger.error(new LogRecord(2100303,
                                                MessageFormat.format(M.getMessage(2100303),
                                                                     new String[] {Bundle, groupid})));
                return 2100303;
            }
        }
    }

    /**
     * Only groupid is null-checked. A null Bundles collection still reaches the provider, and the
     * success message shows "All" in that case.
     */
    public int unlinkdelegationBundlefromGroup(String groupid, Collection Bundles) {
        if ((groupid == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        // The failure message gets only the group id, even when a specific collection of bundles
        // was given.
        if (this.provider.unlinkBundlefromGroup(groupid, Bundles) == 0) {
            this.logger.debug(new LogRecord(2100306,
                                            MessageFormat.format(M.getMessage(2100306),
                                                                 new String[] {groupid, Bundles == null ? "All" :
                                                                 Bundles.toString()})));
            return 0;
        } else {
            this.logger.error(new LogRecord(2100307,
                                            MessageFormat.format(M.getMessage(2100307),
                                                                 new String[] {groupid})));
            return 2100307;
        }
    }


    /**
     * Refuses to delete a role that still has descendants, belongs to an SSD set or belongs to a
     * DSD set, tested in that order. Then it clears the group-related data before the delegate
     * deletes the role itself.
     */
    public int deleteRole(String role) {
        Collection descendents = this.provider.findDescendentsofRole(role);
        if ((descendents != null) && (descendents.size() != 0)) {
            this.logger.error(new LogRecord(2100071,
                                            MessageFormat.format(M.getMessage(2100071),
                                                                 new String[] {role, descendents.toString()})));

            return 2100071;
        } else {
            // Both set lookups run before either result is tested, so a role found in an SSD set
            // reports 2100152 even when DSD sets also hold it.
            Collection ssdsets = this.provider.findSSDSetHavingThisRole(role);
            Collection dsdsets = this.provider.findDSDSetHavingThisRole(role);

            if ((ssdsets != null) && (ssdsets.size() != 0)) {
                this.logger.error(new LogRecord(2100152,
                                                MessageFormat.format(M.getMessage(2100152),
                                                                     new String[] {role, ssdsets.toString()})));

                return 2100152;
            } else if ((dsdsets != null) && (dsdsets.size() != 0)) {
                this.logger.error(new LogRecord(2100153,
                                                MessageFormat.format(M.getMessage(2100153),
                                                                     new String[] {role, dsdsets.toString()})));

                return 2100153;
            } else if (this.provider.clearInforelateToRole(role) == 0) {
                this.logger.debug(new LogRecord(2100213,
                                                MessageFormat.format(M.getMessage(2100213),
                                                                     new String[] {role})));
                return admincommand.deleteRole(role);
            } else {
                this.logger.error(new LogRecord(2100214,
                                                MessageFormat.format(M.getMessage(2100214),
                                                                     new String[] {role})));
                return 2100206;
            }
        }

    }

    /**
     * Clears the user's group-related data first, and only after that succeeds does it let the
     * delegate delete the user. Failure here returns 2100208 and the delegate is not called.
     */
    public int deleteUser(String user) {
        if (this.provider.clearInforelateToUser(user) == 0) {
            return admincommand.deleteUser(user);
        } else {
            this.logger.error(new LogRecord(2100208,
                                            MessageFormat.format(M.getMessage(2100208),
                                                                 new String[] {user})));
            return 2100208;
        }
    }


    /**
     * Grants a permission only on an object the provider says exists. An unknown object returns
     * 2100015, whose message is formatted with no arguments.
     */
    public int grantPermission(String role,
                               String object,
                               String operation,
                               int positiveflag) {
        if ((role == null) || (object == null) || (operation == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        }

        boolean flag = this.provider.isExistingObject(object);
        if (flag) {
            // positiveflag is passed unchanged. A nonzero provider result returns 2100014.
            if (this.provider.grantPermission(role, object, operation,
                                              positiveflag) == 0) {
                this.logger.debug(new LogRecord(2100013,
                                                MessageFormat.format(M.getMessage(2100013),
                                                                     new String[] {role, object, operation})));
                return 0;
            } else {
                this.logger.error(new LogRecord(2100014,
                                                MessageFormat.format(M.getMessage(2100014),
                                                                     new String[] {role, object, operation})));
                return 2100014;
            }
        } else {
            this.logger.error(new LogRecord(2100015,
                                            MessageFormat.format(M.getMessage(2100015),
                                                                 null)));
            return 2100015;
        }
    }

    /**
     * This overload always passes 1 as positiveflag.
     */
    public int grantPermission(String role,
                               String object,
                               String operation) {
        return grantPermission(role, object, operation, 1);
    }


    /**
     * Object registration, lookup, change and deletion all go to the delegate with no checks here.
     */
    public int registObject(ObjectModel om) {
        return admincommand.registObject(om);
    }

    public boolean isExistingObject(String objectId) {
        return admincommand.isExistingObject(objectId);
    }

    public int alterObject(String objID,
                           ObjectModel om) {
        return admincommand.alterObject(objID, om);
    }

    public int deleteObject(String objID) {
        return admincommand.deleteObject(objID);
    }


    public int deleteObject(String objID, boolean relatedInfo) {
        return admincommand.deleteObject(objID, relatedInfo);
    }

    /**
     * Revokes one operation on one object for a role through the provider. Any null argument
     * returns 2010000.
     */
    public int revokePermission(String role,
                                String object,
                                String operation) {
        if ((role == null) || (object == null) || (operation == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        } else {
            if (this.provider.revokePermission(role, object, operation) == 0) {
                this.logger.debug(new LogRecord(2100016,
                                                MessageFormat.format(M.getMessage(2100016),
                                                                     new String[] {role, object, operation})));
                return 0;
            } else {
                this.logger.error(new LogRecord(2100017,
                                                MessageFormat.format(M.getMessage(2100017),
                                                                     new String[] {role, object, operation})));
                return 2100017;
            }
        }
    }

    /**
     * Uses the provider's one-argument revokePermission, keyed by the object alone. Failure
     * returns 2100203.
     */
    public int revokePermissionByObject(String object) {
        if (object == null) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        } else {
            if (this.provider.revokePermission(object) == 0) {
                this.logger.debug(new LogRecord(2100201,
                                                MessageFormat.format(M.getMessage(2100201),
                                                                     new String[] {object})));
                return 0;
            } else {
                this.logger.error(new LogRecord(2100203,
                                                MessageFormat.format(M.getMessage(2100203),
                                                                     new String[] {object})));
                return 2100203;
            }

        }
    }

    /**
     * Uses the provider's two-argument revokePermission, which ignores the operation. Failure
     * returns 2100204.
     */
    public int revokePermissionignoreOperation(String role,
                                               String object) {
        if ((role == null) || (object == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        } else {
            if (this.provider.revokePermission(role, object) == 0) {
                this.logger.debug(new LogRecord(2100202,
                                                MessageFormat.format(M.getMessage(2100202),
                                                                     new String[] {role, object})));
                return 0;
            } else {
                this.logger.error(new LogRecord(2100204,
                                                MessageFormat.format(M.getMessage(2100204),
                                                                     new String[] {role, object})));
                return 2100204;
            }

        }
    }


    /**
     * Adding a role ascendant or descendant is delegated unchanged, with no SSD check here.
     */
    public int addAscendant(Role parentRole,
                            String childRole) {
        return admincommand.addAscendant(parentRole, childRole);
    }


    public int addDescendant(String parentRole,
                             Role childRole) {
        return admincommand.addDescendant(parentRole, childRole);
    }


    /**
     * Removes a role inheritance edge. Outside auto-session mode it refuses with 2100067 while
     * sessions depend on that edge, and otherwise the delegate removes it.
     */
    public int deleteInheritance(String parentRole,
                                 String childRole) {

        if ((parentRole == null) || (childRole == null)) {
            this.logger.error(new LogRecord(2010000,
                                            MessageFormat.format(M.getMessage(2010000), null)));
            return 2010000;
        } else {
            Collection InvalidSessions = null;
            if (!Configure.isAutoSession()) {
                InvalidSessions = this.provider.getDependencyOfRoleHierarchy(
                        parentRole, childRole);
            }

            // In auto-session mode InvalidSessions stays null, so this test fails and the delegate
            // is always called.
            if ((InvalidSessions != null) &&
                (InvalidSessions.size() != 0)) {
                this.logger.error(new LogRecord(2100067,
                                                MessageFormat.format(M.getMessage(2100067),
                                                                     new String[] {parentRole, childRole, InvalidSessions.toString()})));

                return 2100067;
            } else {
                return admincommand.deleteInheritance(parentRole, childRole);
            }

        }
    }

    /**
     * Every DSD operation is passed straight to the delegate, with no group-aware validation
     * added.
     */
    public int addDsdRoleMember(String dsdSet,
                                String role) {
        return admincommand.addDsdRoleMember(dsdSet, role);
    }


    public int createDsdSet(String name,
                            Collection roles) {
        return admincommand.createDsdSet(name, roles);
    }

    public int alterDSDSet(String oldname, String newname) {
        return admincommand.alterDSDSet(oldname, newname);
    }

    public int deleteDsdRoleMember(String dsdSet,
                                   String role) {
        return admincommand.deleteDsdRoleMember(dsdSet, role);
    }

    public int deleteDsdSet(String name) {
        return admincommand.deleteDsdSet(name);
    }

    /**
     * Change records go to the provider, not the delegate. Whatever the provider does is not
     * reported back, because the method returns void.
     */
    public void saveChanges(String uid, long _time, Collection differences) {
        this.provider.saveChanges(uid, _time, differences);
    }

    public int clearAllObject() {
        return this.admincommand.clearAllObject();
    }

    public int registOperation(String operation) {
        return admincommand.registOperation(operation);
    }

    public int deleteOperation(String operation) {
        return admincommand.deleteOperation(operation);
    }

    public LogWrapper getLogger() {
        return this.logger;
    }

    /**
     * Replaces only this object's logger. The delegate keeps the logger it was given at
     * construction, so the two can write to different sinks after this call.
     */
    public void setLogger(LogWrapper wrapper) {
        this.logger = wrapper;
    }

    /**
     * Access logs are written by the delegate.
     */
    public void saveAccessLog(String uid, long time, AccessLog al) {
        this.admincommand.saveAccessLog(uid, time, al);
    }

}
