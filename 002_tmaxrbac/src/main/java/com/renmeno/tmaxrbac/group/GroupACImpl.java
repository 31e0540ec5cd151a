/*
 * Group administration over a group repository provider, wrapped around a general AdminCommand
 * that handles roles, users, objects, permissions and delegation bundles. Group and category
 * methods follow one pattern: a null argument is logged and returns 2010000; otherwise the
 * provider is called, a return of 0 is logged at debug level and returned, and any other result is
 * logged at error level and answered with a code specific to that operation. Some role and user
 * commands first check sessions, or clear group-related data through the provider, before passing
 * on to the wrapped command. The constructor hands the logger to the wrapped command, so both log
 * through one wrapper until setLogger replaces only this instance's logger. SSD and DSD set
 * operations are not supported.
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
 * Returns 0 for success and a positive message code for failure; each log record carries that same
 * code, with text formatted from the message for that code.
 */
public class GroupACImpl implements GroupAdminCommand {
	/**
	 * Repository for groups, categories, group hierarchy and group sessions; every call on it
	 * treats 0 as success.
	 */
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	private Message M;
	/**
	 * Receives every role, user, object, permission and delegation operation that this class does
	 * not handle itself.
	 */
	private AdminCommand admincommand;

	/**
	 * Builds a new instance on each call, with no caching, and returns it as the interface type.
	 */
	public static GroupAdminCommand getInstance(AdminCommand hierarchyac, RepositoryProviderGroup provider, LogWrapper logger) {
		return new GroupACImpl(hierarchyac, provider, logger);
	}

	/**
	 * The wrapped command must be non-null, because the constructor calls setLogger on it.
	 */
	protected GroupACImpl(AdminCommand admincommand, RepositoryProviderGroup provider, LogWrapper logger) {
		this.admincommand = admincommand;
		this.provider = provider;
		this.logger = logger;
		M = Message.getInstance();
		// Runs after the fields are set, so the wrapped command gets the same logger this instance
		// uses.
		this.admincommand.setLogger(this.logger);
	}
	/**
	 * Null gives 2010000, a provider result of 0 gives 0, and any other provider result gives
	 * 2100081.
	 */
	public int addCategory(String category) {
		if(category == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(provider.addCategory(category) == 0) {
			logger.debug(new LogRecord(2100080, MessageFormat.format(M.getMessage(2100080),new String[] {category})));
			return 0;
		}
		logger.error(new LogRecord(2100081, MessageFormat.format(M.getMessage(2100081),new String[] {category})));
		return 2100081;
	}
	/**
	 * An empty array is rejected with 2010000, just as a null one is.
	 */
	public int bindUpGroupsInCategory(String[] groups, String category) {
		if(groups == null || groups.length == 0 ||category == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		// The text is used only in log messages; for groups {"g1","g2"} it becomes "(g1,g2)". The
		// provider gets the array itself.
		StringBuffer sb = new StringBuffer();
		sb.append("(" + groups[0]);
		for(int i = 1; i < groups.length; i++)
			sb.append("," + groups[i]);
		sb.append(")");
		String groupset = sb.toString();
		if(provider.bindUpGroupsInCategory(groups,category) == 0) {
			logger.debug(new LogRecord(2100082, MessageFormat.format(M.getMessage(2100082),new String[] {category,groupset})));
			return 0;
		}
		logger.error(new LogRecord(2100083, MessageFormat.format(M.getMessage(2100083),new String[] {category,groupset})));
		return 2100083;
	}
	/**
	 * Null arguments are logged here at debug level; the provider is asked to remove the single
	 * group from the category.
	 */
	public int exceptGroupsFromCategory(String group, String category) {
		if(group == null || category == null) {
			logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(provider.exceptGroupFromCategory(group,category) == 0) {
			logger.debug(new LogRecord(2100084, MessageFormat.format(M.getMessage(2100084),new String[] {category,group})));
			return 0;
		}
		logger.error(new LogRecord(2100085, MessageFormat.format(M.getMessage(2100085),new String[] {category,group})));
		return 2100085;
	}
	
	/**
	 * Uses relatedInfo = true, so the category is deleted without first checking whether it still
	 * holds groups.
	 */
	public int deleteCategory(String category) {
		return deleteCategory(category, true); 
	}
	
	/**
	 * With relatedInfo true the provider deletes at once. With false the method refuses with
	 * 2100216 and lists the groups while the category still has any.
	 */
	public int deleteCategory(String category, boolean relatedInfo) {
		if(category == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(relatedInfo){
			if(provider.deleteCategory(category) == 0) {
				logger.debug(new LogRecord(2100086, MessageFormat.format(M.getMessage(2100086),new String[] {category})));
				return 0;
			}	
			logger.error(new LogRecord(2100087, MessageFormat.format(M.getMessage(2100087),new String[] {category})));
			return 2100087;
		}else{
			// the category must not contain any group.
			Collection groups = provider.findGroupsOfCategory(category);
			// A null result and an empty result both count as "no groups", so deletion goes ahead.
			if(groups != null && groups.size() != 0){
				logger.error(new LogRecord(2100216, MessageFormat.format(M.getMessage(2100216),new String[] {category, groups.toString()})));
				return 2100216;
			}else{
				if(provider.deleteCategory(category) == 0) {
					logger.debug(new LogRecord(2100086, MessageFormat.format(M.getMessage(2100086),new String[] {category})));
					return 0;
				}
				logger.error(new LogRecord(2100087, MessageFormat.format(M.getMessage(2100087),new String[] {category})));
				return 2100087;
			}
		}
	}
	
/**
 * Checks uniqueness before inserting. A non-zero uniqueness result returns 2010002 and
 * provider.addGroup is never called.
 */
public int addGroup(GroupInfo group) {
	if(group == null) {
		logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	// The kind "Group" and the group ID are also the two arguments of the 2010002 message.
	int checkUniqueness = provider.checkUniqueness("Group", group.getGroupID());
	if(checkUniqueness == 0) {
		if(provider.addGroup(group) == 0) {
				logger.debug(new LogRecord(2100040, MessageFormat.format(M.getMessage(2100040),new String[] {group.getGroupID()})));
				return 0;
		}
		logger.error(new LogRecord(2100041, MessageFormat.format(M.getMessage(2100041),new String[] {group.getGroupID()})));
		return 2100041;
	}
	logger.error(new LogRecord(2010002, MessageFormat.format(M.getMessage(2010002), new String[]{"Group",group.getGroupID()})));
	return 2010002;
}
public int alterGroup(String oldgroup, String newgroup) {
	if(oldgroup == null || newgroup == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;	
	}
	if(provider.alterGroup(oldgroup, newgroup) == 0) {
			logger.debug(new LogRecord(2100141, MessageFormat.format(M.getMessage(2100141),new String[] {oldgroup,newgroup})));
			return 0;
	}
	logger.error(new LogRecord(2100142, MessageFormat.format(M.getMessage(2100142),new String[] {oldgroup,newgroup})));
	return 2100142;
}
public int alterDrvGroup(String oldgroup, String newgroup) {
	if(oldgroup == null || newgroup == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;	
	}
	if(provider.alterDrvGroup(oldgroup, newgroup) == 0) {
		logger.debug(new LogRecord(2100143, MessageFormat.format(M.getMessage(2100143),new String[] {oldgroup,newgroup})));
		return 0;
	}
	logger.error(new LogRecord(2100144, MessageFormat.format(M.getMessage(2100144),new String[] {oldgroup,newgroup})));
	return 2100144;
}

/**
 * Runs three checks in order: the child already has a parent (2100076), the link would make a
 * cycle (2100074), then the insert itself (2100043).
 */
public int addInheritanceOfGroup(String parentGroup, String childGroup) {	
		if(parentGroup == null || childGroup == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;	
		}
		// a group may have only one parent.
		Collection parent = provider.getParents(childGroup);
		if(parent != null && parent.size()>0) {
			Iterator itr = parent.iterator();
			// Only the first parent found is named. The cast means getParents yields GroupInfo
			// objects.
			logger.error(new LogRecord(2100076, MessageFormat.format(M.getMessage(2100076),new String[] {childGroup,((GroupInfo)itr.next()).getGroupID()})));
			return 2100076;
		}
		if(provider.isMakingCycle(parentGroup,childGroup)) {
			logger.error(new LogRecord(2100074, MessageFormat.format(M.getMessage(2100074),new String[] {parentGroup,childGroup})));
			return 2100074;		
		}
		// Both lookups must return non-null, mutable collections, because add is called on them.
		// For example, with parent B under A and child C above D, the provider gets ascendents
		// {A,B} and descendents {D,C}.
		Collection ascendents = provider.findAscendentGroups(parentGroup);
		ascendents.add(parentGroup);
		Collection descendents = provider.findDescendentGroups(childGroup);
		descendents.add(childGroup);
		if(provider.addInheritance(parentGroup,childGroup,ascendents,descendents) == 0) {
				logger.debug(new LogRecord(2100042, MessageFormat.format(M.getMessage(2100042),new String[] {parentGroup,childGroup})));
				return 0;
		}
		logger.error(new LogRecord(2100043, MessageFormat.format(M.getMessage(2100043),new String[] {parentGroup,childGroup})));
		return 2100043;	
}

/**
 * Adds a new child group under an existing parent. Unlike addInheritanceOfGroup, it runs no
 * single-parent or cycle check. The provider gets the parent's ancestors plus the parent itself.
 */
public int addDescendentOfGroup(String parentGroup, GroupInfo childGroup) {
	if(parentGroup == null || childGroup == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection ascendents = provider.findAscendentGroups(parentGroup);
	ascendents.add(parentGroup);
	if(provider.addDescendant(parentGroup,childGroup,ascendents) == 0) {
			logger.debug(new LogRecord(2100158, MessageFormat.format(M.getMessage(2100158),new String[] {parentGroup,childGroup.getGroupID()})));
			return 0;
	}
	logger.error(new LogRecord(2100159, MessageFormat.format(M.getMessage(2100159),new String[] {parentGroup,childGroup.getGroupID()})));
	return 2100159;	
}

/**
 * Mirror of addDescendentOfGroup: a new parent group is put above an existing child, and the
 * provider gets the child's descendants plus the child itself.
 */
public int addAscendentOfGroup(GroupInfo parentGroup, String childGroup) {
	if(parentGroup == null || childGroup == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection descendents = provider.findDescendentGroups(childGroup);
	descendents.add(childGroup);
	if(provider.addAscendant(parentGroup,childGroup,descendents) == 0) {
			logger.debug(new LogRecord(2100156, MessageFormat.format(M.getMessage(2100156),new String[] {parentGroup.getGroupID(),childGroup})));
			return 0;
	}
	logger.error(new LogRecord(2100157, MessageFormat.format(M.getMessage(2100157),new String[] {parentGroup.getGroupID(),childGroup})));
	return 2100157;	
}

/**
 * Null role or group gives 2010000; the provider result then decides between 0 and 2100062.
 */
public int assignRoleToGroup(String group, String role) {
		if(role == null || group == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;	
		}
		if(provider.assignRole(group, role) == 0) {
				logger.debug(new LogRecord(2100061, MessageFormat.format(M.getMessage(2100061),new String[] {group,role})));
				return 0;
		}
		logger.error(new LogRecord(2100062, MessageFormat.format(M.getMessage(2100062),new String[] {group,role})));
		return 2100062;
}

/**
 * Null arguments are logged at debug level. The messages take the group first and the user second.
 */
public int assignUserToGroup(String user, String group) {
	if(user == null || group == null) {
		logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	if(provider.assignUserToGroup(user,group) == 0) {
			logger.debug(new LogRecord(2100046, MessageFormat.format(M.getMessage(2100046),new String[] {group,user})));
			return 0;
	}
	logger.error(new LogRecord(2100047, MessageFormat.format(M.getMessage(2100047),new String[] {group,user})));
	return 2100047;
}

/**
 * Before removing the role, looks for sessions that use it through this group. A non-empty result
 * blocks the change with 2100065.
 */
public int deassignRoleFromGroup(String group, String role) {
	if(role == null || group == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	// check that no session is using that role.
	Collection ascRole = provider.findThisRolesAtHisAscendents(group);
	// The session check is skipped when the collection returned for the group's ascendents
	// contains the role. That collection must be non-null.
	if(!ascRole.contains(role)){
		Collection invalidSession = null;
		// In auto-session mode no sessions are looked up, so invalidSession stays null and the
		// deassignment always goes ahead.
		if(!Configure.isAutoSession())
			invalidSession = provider.getSessionUsingRoleOfThisGroup(group, role);
		if(invalidSession != null && invalidSession.size() > 0){
			logger.error(new LogRecord(2100065, MessageFormat.format(M.getMessage(2100065),new String[] {group, role, invalidSession.toString()})));
			return 2100065;
		}
	}
	if(provider.deassignRole(group,role) == 0) {
			logger.debug(new LogRecord(2100063, MessageFormat.format(M.getMessage(2100063),new String[] {group, role})));
			return 0;
	}
	logger.error(new LogRecord(2100064, MessageFormat.format(M.getMessage(2100064),new String[] {group, role})));
	return 2100064;
}

/**
 * Outside auto-session mode, any sessions that use roles from this group for this user block the
 * removal with 2100068. A provider failure falls through to 2100049.
 */
public int deassignUserFromGroup(String user, String group) {
	if(user == null || group == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection invalidSessions = null;
	if(!Configure.isAutoSession())
		invalidSessions = provider.getGroupRoleOfSessions(group,user);
	if(invalidSessions == null || invalidSessions.size() == 0){
		if(provider.deassignUserFromGroup(user,group) == 0) {
		logger.debug(new LogRecord(2100048, MessageFormat.format(M.getMessage(2100048), new String[] {group, user})));
		return 0;
		}
	}else{
		logger.error(new LogRecord(2100068, MessageFormat.format(M.getMessage(2100068),new String[] {group, user, invalidSessions.toString()})));
		return 2100068;
	}
	logger.error(new LogRecord(2100049, MessageFormat.format(M.getMessage(2100049), new String[] {group, user})));
	return 2100049;
}

/**
 * Uses relatedInfo = true, so descendant groups are removed along with the group.
 */
public int deleteGroup(String group) {
	return deleteGroup(group, true);
}
/**
 * With descendants and relatedInfo true, each descendant is cleared and then the group itself.
 * Clearing goes on after a failure, and the first non-zero code is returned. With relatedInfo
 * false, a group that has descendants is refused with 2100055.
 */
public int deleteGroup(String group, boolean relatedInfo) {
	if(group == null) {
		logger.debug(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection descendants = provider.findDescendentGroups(group);
	
	if(descendants != null && descendants.size() != 0) {
		if(relatedInfo){
			int result = 0;
			Iterator itr = descendants.iterator();
			while(itr.hasNext()) {
				// Descendants are cast to String, so findDescendentGroups yields group IDs.
				// Example: if B fails with 2100060 and C and the group succeed, the result is
				// 2100060, yet C and the group are still cleared.
				int r = clearGroupInfo(((String)itr.next()));
				if(result == 0) result = r;
			}
			// The group itself is cleared last, after all its descendants.
			int r = clearGroupInfo(group);
			if(result == 0) result = r;
			return result;
		}else{
			logger.error(new LogRecord(2100055, MessageFormat.format(M.getMessage(2100055),new String[] {group, descendants.toString()})));
			return 2100055;
		}
	}else
		return clearGroupInfo(group);
}
/**
 * Removes hierarchy links, then related information, then the group record, stopping at the first
 * failure with that step's code. Steps already done are not undone.
 */
private int clearGroupInfo(String group) {
	if(provider.deleteHierarchyOfGroup(group) == 0)
		logger.debug(new LogRecord(2100059, MessageFormat.format(M.getMessage(2100059),new String[] {group})));	
	else{
		logger.error(new LogRecord(2100060, MessageFormat.format(M.getMessage(2100060), new String[] {group})));;
		return 2100060;
	}
	if(provider.clearInforelateToGroup(group) == 0)
		logger.debug(new LogRecord(2100211, MessageFormat.format(M.getMessage(2100211),new String[] {group})));
	else{
		logger.error(new LogRecord(2100212, MessageFormat.format(M.getMessage(2100212), new String[] {group})));
		return 2100212;
	}		
	if(provider.deleteGroup(group) == 0) {
		logger.debug(new LogRecord(2100052, MessageFormat.format(M.getMessage(2100052),new String[] {group})));	
		return 0;
	}	
	logger.error(new LogRecord(2100053, MessageFormat.format(M.getMessage(2100053), new String[] {group})));;
	return 2100053;
}

/**
 * A non-empty dependency collection from the provider blocks removal of the link with 2100066. The
 * message names the parent and the dependencies but not the child.
 */
public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
	if(parentGroup == null || childGroup == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection invalidRole = provider.getDependencyOfGroupHierarchy(parentGroup, childGroup);
	// A null result and an empty result both allow the link to be deleted. A provider failure then
	// falls through to 2100045.
	if(invalidRole == null || invalidRole.size() <= 0 ){
		if(provider.deleteInheritanceOfGroup(parentGroup,childGroup) == 0) {
			logger.debug(new LogRecord(2100044, MessageFormat.format(M.getMessage(2100044),new String[] {parentGroup,childGroup})));
			return 0;
		}
	}else{
		logger.error(new LogRecord(2100066, MessageFormat.format(M.getMessage(2100066), new String[] {parentGroup,invalidRole.toString()})));
		return 2100066;
	}
	logger.error(new LogRecord(2100045, MessageFormat.format(M.getMessage(2100045),new String[] {parentGroup,childGroup})));
	return 2100045;
}

/**
 * No null check is made here. A non-empty map from containsGroupInheritance means some given
 * groups are related by inheritance, and creation is refused with 2100130.
 */
public int createDerivedGroup(String drvGroup, Collection groups) {
	// if one of groups has inherited relationship to another, reject creating.
	Map inheritedGroups = provider.containsGroupInheritance(groups);
	if(inheritedGroups != null && inheritedGroups.size() > 0) {
		logger.error(new LogRecord(2100130, MessageFormat.format(M.getMessage(2100130),new String[] {inheritedGroups.toString()})));
		return 2100130;
	}	
	if(provider.createDrvGroup(drvGroup, groups) == 0) {
		logger.debug(new LogRecord(2100128, MessageFormat.format(M.getMessage(2100128),new String[] {drvGroup, groups.toString()})));
		return 0;
	}
	logger.error(new LogRecord(2100129, MessageFormat.format(M.getMessage(2100129),new String[] {drvGroup, groups.toString()})));
	return 2100129;
}

/**
 * Goes straight to the provider with no argument check; a non-zero result becomes 2100135.
 */
public int disjointDerivedGroup(String drvGroup) {
	if(provider.disjointDrvGroup(drvGroup) == 0) {
		logger.debug(new LogRecord(2100134, MessageFormat.format(M.getMessage(2100134),new String[] {drvGroup})));
		return 0;
	}
	logger.error(new LogRecord(2100135, MessageFormat.format(M.getMessage(2100135),new String[] {drvGroup})));
	return 2100135;
}

/**
 * Goes straight to the provider with no argument check; a non-zero result becomes 2100132.
 */
public int assignRoleTodrvGroup(String drvGroup, String role) {
	if(provider.assignRoleToDrvGroup(drvGroup, role) == 0) {
		logger.debug(new LogRecord(2100131, MessageFormat.format(M.getMessage(2100131),new String[] {drvGroup, role})));
		return 0;
	}
	logger.error(new LogRecord(2100132, MessageFormat.format(M.getMessage(2100132),new String[] {drvGroup, role})));
	return 2100132;
}

/**
 * Outside auto-session mode, sessions that use this role through the derived group block removal
 * with 2100138. A provider failure falls through to 2100137.
 */
public int deassignRoleFromDrvGroup(String drvGroup, String role) {
	Collection invalidUSR = null;
	if(!Configure.isAutoSession())
		invalidUSR = provider.getSessionUsingRoleOfThisDrvGroup(drvGroup, role);
	if(invalidUSR == null || invalidUSR.size() <= 0 ){
		if(provider.deassignRoleFromdrvGroup(drvGroup, role) == 0) {
			logger.debug(new LogRecord(2100136, MessageFormat.format(M.getMessage(2100136),new String[] {drvGroup, role})));
			return 0;
		}
	}else{
		logger.error(new LogRecord(2100138, MessageFormat.format(M.getMessage(2100138),new String[] {drvGroup, role, invalidUSR.toString()})));
		return 2100138;
	}
	logger.error(new LogRecord(2100137, MessageFormat.format(M.getMessage(2100137),new String[] {drvGroup, role})));
	return 2100137;
}
/**
 * Role hierarchy additions pass unchanged to the wrapped command, which does its own checks and
 * logging.
 */
public int addAscendant(Role parentRole, String childRole) {
	return admincommand.addAscendant(parentRole, childRole);
}
public int addDescendant(String parentRole, Role childRole) {
	return admincommand.addDescendant(parentRole, childRole);
}
public int addInheritance(String parentRole, String childRole) {
	return admincommand.addInheritance(parentRole, childRole);
}
/**
 * Adds a session dependency check in front of the wrapped command's deleteInheritance. The check
 * is skipped in auto-session mode; a non-empty result returns 2100067 without delegating.
 */
public int deleteInheritance(String parentRole, String childRole) {
	if(parentRole == null || childRole == null) {
		logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
		return 2010000;	
	}
	Collection InvalidSessions = null;
	if(!Configure.isAutoSession())
		InvalidSessions = provider.getDependencyOfRoleHierarchy(parentRole, childRole);
	if(InvalidSessions == null || InvalidSessions.size() == 0 ){
		return admincommand.deleteInheritance(parentRole, childRole);
	}else{
		logger.error(new LogRecord(2100067, MessageFormat.format(M.getMessage(2100067),new String[] {parentRole, childRole, InvalidSessions.toString()})));
		return 2100067;
	}
}
/**
 * Object registration and lookup pass unchanged to the wrapped command.
 */
public int registObject(ObjectModel om) {
	return admincommand.registObject(om);
}
/**
  * Check this object is exist.
  * @param objectId
  * @return Result of check
  */
public boolean isExistingObject(String objectId) {
	return admincommand.isExistingObject(objectId);
}
/**
  * Alter the object id and object description.
  * @param objID Object id to alter
  * @param om Object model having other informations except object id.
  * @return Result of operation.
  */
public int alterObject(String objID, ObjectModel om) {
	return admincommand.alterObject(objID, om);
}
public int addRole(Role role) {
	return admincommand.addRole(role);
}
/**
  * Rename a role.
  * @param oldrole Name of the role to alter
  * @param newrole New name of the role
  * @return Result of operation.
  */
public int alterRole(String oldrole, String newrole) {
	return admincommand.alterRole(oldrole, newrole);
}
public int addUser(UserInfo user) {
	return admincommand.addUser(user);
}
public int alterUserName(UserInfo old, String newName) {
	return admincommand.alterUserName(old, newName);
}
public int alterOperation(String role, String object, String operation, int positiveflag) {
	return admincommand.alterOperation(role, object, operation, positiveflag);
}
public int deleteObject(String objID) {
	return admincommand.deleteObject(objID);
}
public int deleteObject(String objID, boolean relatedInfo) {
	return admincommand.deleteObject(objID, relatedInfo);
}
public int assignUser(String user, String role) {
	return admincommand.assignUser(user, role);
}
/**
 * When the provider reports that one of the user's groups has this role, the provider deassigns it
 * here (2100006 logged, or 2100007 returned). Otherwise the wrapped command handles it.
 */
public int deassignUser(String username, String role) {
	if(provider.hasHisGroupThisRole(username, role)){
		if(provider.deassignUser(username, role) == 0) {
			logger.debug(new LogRecord(2100006, MessageFormat.format(M.getMessage(2100006), new String[] {username, role})));
			return 0;
		}
		logger.error(new LogRecord(2100007, MessageFormat.format(M.getMessage(2100007), new String[] {username, role})));
		return 2100007;
	}
	else 
		return admincommand.deassignUser(username, role);	
}
/**
  * Remove the specified role.
  * @param role Role to delete
  * @return Result of operation.
  */
public int deleteRole(String role) {
	// the role must have no descendants and belong to no SSD/DSD set.
	Collection descendents = provider.findDescendentsofRole(role);
	// Checks in order: descendants of the role (2100071), then SSD sets (2100152), then DSD sets
	// (2100153). Only after all three pass are group-related data cleared and the wrapped command
	// called.
	if(descendents != null && descendents.size() != 0) {
		logger.error(new LogRecord(2100071, MessageFormat.format(M.getMessage(2100071),new String[] {role, descendents.toString()})));
		return 2100071;
	}
	// Both set lookups run before either is checked, so a role in both kinds of set is reported
	// only for SSD.
	Collection ssdsets = provider.findSSDSetHavingThisRole(role);
	Collection dsdsets = provider.findDSDSetHavingThisRole(role);
	
	if(ssdsets != null && ssdsets.size() != 0) {
		logger.error(new LogRecord(2100152, MessageFormat.format(M.getMessage(2100152),new String[] {role, ssdsets.toString()})));
		return 2100152;
	}
	
	if(dsdsets != null && dsdsets.size() != 0) {
		logger.error(new LogRecord(2100153, MessageFormat.format(M.getMessage(2100153),new String[] {role, dsdsets.toString()})));
		return 2100153;
	}
	
	// The group-related data is cleared before delegating, so if the wrapped command then fails,
	// that data is already gone.
	if(provider.clearInforelateToRole(role) == 0)
		logger.debug(new LogRecord(2100213, MessageFormat.format(M.getMessage(2100213),new String[] {role})));
	else{
		logger.error(new LogRecord(2100214, MessageFormat.format(M.getMessage(2100214), new String[] {role})));
		return 2100206;
	}
	return admincommand.deleteRole(role);
}
/**
 * Group relations of the user are cleared first; the wrapped command deletes the user only if that
 * succeeds, otherwise 2100208 is returned.
 */
public int deleteUser(String user) {
	if(provider.clearInforelateToUser(user) != 0) {
		logger.error(new LogRecord(2100208, MessageFormat.format(M.getMessage(2100208), new String[] {user})));
		return 2100208;
	}		
	return admincommand.deleteUser(user);
}
/**
 * Permission changes pass unchanged to the wrapped command.
 */
public int grantPermission(String role, String object, String operation, int positiveflag) {
	return admincommand.grantPermission(role, object, operation, positiveflag);
}
public int grantPermission(String role, String object, String operation) {
	return admincommand.grantPermission(role, object, operation);
}
public int revokePermission(String role, String object, String operation) {
	return admincommand.revokePermission(role, object, operation);
}
public int revokePermissionByObject(String object) {
	return admincommand.revokePermissionByObject(object);
}
public int revokePermissionignoreOperation(String role, String object) {
	return admincommand.revokePermissionignoreOperation(role, object);	
}
/**
 * Every SSD and DSD operation below throws UnsupportedOperationException, so such sets cannot be
 * managed through this class.
 */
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
public int addDsdRoleMember (String dsdSet, String role) {
	throw new UnsupportedOperationException();
}
public int deleteDsdRoleMember (String dsdSet, String role) {
	throw new UnsupportedOperationException();
}
public int deleteDsdSet(String name) {
	throw new UnsupportedOperationException();
}
/**
 * Change records go to the provider, not to the wrapped command.
 */
public void saveChanges(String uid, long _time, Collection differences) {
	provider.saveChanges(uid, _time, differences);
}

	/**
	 * Clearing objects and registering or deleting operations pass unchanged to the wrapped
	 * command.
	 */
	public int clearAllObject()
	{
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
	 * Replaces only this instance's logger. The wrapped command keeps the logger it was given in
	 * the constructor.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}
	/**
	 * Access logs are saved through the wrapped command, unlike saveChanges, which goes to the
	 * provider.
	 */
	public void saveAccessLog(String uid, long time, AccessLog al) {
		admincommand.saveAccessLog(uid, time, al);
	}
	/**
	 * Composing bundles, and linking or unlinking them for users, is delegated. Decomposing and
	 * group links are handled here through the provider.
	 */
	public int composedelegationBundle(String Bundle, Collection roles, Form form) {
		return admincommand.composedelegationBundle(Bundle, roles, form);
	}
	public int linkdelegationBundletoUser(String userid, String Bundle) {
		return admincommand.linkdelegationBundletoUser(userid, Bundle);
	}
	/**
	 * Only a null bundle is rejected. The provider result decides between 0 and 2100305.
	 */
	public int decomposedelegationBundle(String Bundle) {
		if(Bundle == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(provider.decomposeDelegationBundle(Bundle) == 0) {
			logger.debug(new LogRecord(2100304, MessageFormat.format(M.getMessage(2100304),new String[] {Bundle})));
			return 0;
		}
		logger.error(new LogRecord(2100305, MessageFormat.format(M.getMessage(2100305),new String[] {Bundle})));
		return 2100305;
	}
	public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
		return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
	}
	/**
	 * Both IDs must be non-null. The success message takes the bundle first and the group second.
	 */
	public int linkdelegationBundletoGroup(String groupid, String Bundle) {
		if(groupid == null || Bundle == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(provider.linkBundletoGroup(groupid, Bundle) == 0) {
			logger.debug(new LogRecord(2100302, MessageFormat.format(M.getMessage(2100302),new String[] {Bundle, groupid})));
			return 0;
		}
		logger.error(new LogRecord(2100303, MessageFormat.format(M.getMessage(2100303),new String[] {Bundle, groupid})));
		return 2100303;
	}
	/**
	 * Only groupid is checked, so Bundles may be null and is passed to the provider as given. On
	 * failure the message names only the group.
	 */
	public int unlinkdelegationBundlefromGroup(String groupid, Collection Bundles) {
		if(groupid == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000),null)));
			return 2010000;
		}
		if(provider.unlinkBundlefromGroup(groupid, Bundles) == 0) {
			// A null Bundles is shown as "All" in the success message.
			logger.debug(new LogRecord(2100306, MessageFormat.format(M.getMessage(2100306),new String[] {groupid, Bundles == null ? "All" : Bundles.toString()})));
			return 0;
		}
		logger.error(new LogRecord(2100307, MessageFormat.format(M.getMessage(2100307),new String[] {groupid})));
		return 2100307;
	}
}
