/*
 * Declares, with no implementation, the operations a provider must supply for roles, users,
 * objects, operations, permissions, sessions, delegation bundles, role hierarchy, SSD and DSD role
 * sets, and logs. Most changes return an int status, and lookups return raw Collection, Map,
 * single model objects or LimitedCollection pages. The interface holds no state and fixes no call
 * order, so any consistency between related calls, such as deleteRole and clearInforelateToRole,
 * rests with implementations and their callers.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.delegation.Bundle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public interface RepositoryProvider {
	/**
	 * Returns an int rather than a boolean, so each implementation decides what its values mean;
	 * both arguments are Strings, so passing them in the wrong order still compiles.
	 */
	public int checkUniqueness(String roleId, String roleName);

	public int addRole(Role role);

	public int alterRole(String oldRole, String newRole);

	public int addUser(UserInfo user);

	public int alterUser(UserInfo user, String uidForRemove);

	public String findRoleID(String roleName);

	public Role getRolebyId(String roleId);

	public int assignUser(String userId, String roleId);

	/**
	 * The return type is a raw Collection, so the compiler does not check its elements and callers
	 * must cast each one to what the implementation stores.
	 */
	public Collection considerHierarchyToAssign(String userID, String roleId);

	public int deassignUser(String userId, String roleId);

	/**
	 * Takes the member roles as a raw Collection and a condition Form, while
	 * decomposeDelegationBundle needs only the bundle id.
	 */
	public int composeDelegationBundle(String bundleId, Collection roles,
			Form condition);

	public int linkBundletoUser(String bundleId, String userId);

	public int decomposeDelegationBundle(String bundleId);

	public int unlinkBundlefromUser(String userId, Collection bundles);

	public Collection userlinkeddelegationBundles(String userId);

	public Collection bundlelinkedusers(String bundleId);

	public Collection delegationBundles();

	public Bundle getBundle(String bundleId);

	public int clearsuchBundle(String bundleId);

	public Collection rolesInSession(String sessionId, String userId);

	public Collection findSessionHasThisRole(String roleId);

	public int deleteRole(String roleId);

	public int clearInforelateToRole(String roleId);

	public int deleteUser(String userId);

	public int clearInforelateToUser(String userId);

	public boolean isExistingObject(String objectId);

	/**
	 * Arguments run operation, object, role, option, while the three-argument revokePermission
	 * takes the role first; all are Strings, so a wrong order compiles silently.
	 */
	public int grantPermission(String op, String ob, String roleID, int option);

	public int revokePermission(String roleID, String operationId,
			String objectId);

	/**
	 * The three revokePermission overloads differ only in how many String arguments they take:
	 * one, two or three.
	 */
	public int revokePermission(String permissionId);

	public int revokePermission(String operationId, String objectId);

	/**
	 * Takes the same trailing int option as grantPermission.
	 */
	public int alterOperation(String oldop, String newop, String roleId,
			int option);

	public int addActiveRole(String sessionId, String userName, String roleId);

	public int registOperation(String op);

	public int deleteOperation(String op);

	public Collection getOperations();

	public int registObject(ObjectModel ob);

	public Collection getRootObjects(String objectId);

	public Collection getChildrenObject(String parentObjId);

	public Collection getParentObject(String childObjectId);

	public int alterObject(String oldObjectId, ObjectModel ob);

	public int deleteObject(String obj);

	public int deleteObjects();

	public int clearInforelateToObject(String obj);

	/**
	 * This no-argument overload sits beside the single-object form above it and pairs with
	 * deleteObjects.
	 */
	public int clearInforelateToObject();

	public String findObjID(String objName);

	public ObjectModel getObject(String roleId);

	public Collection getObjects(Session session);

	public Collection getRoleswithObject(String roleId);

	public int createSession(String userId, String sessionId,
			Collection activationRoles);

	public int deleteSession(String sessionId);

	public String findMaster(String sessionId);

	public int dropActiveRole(String sessionId, String userId, String roleId);

	public Collection searchUser(String userId, String type);

	public Collection assignedRoles(String userId);

	public Collection assignedUsers(String roleId);

	public Collection authorizedRoles(String userId);

	public Collection authorizedUsers(String roleId);

	public Collection roleOperationsOnObject(String roleId, String objectId);

	public Collection rolePermissions(String roleId);

	public Collection sessionPermissions(String sessionId);

	public Collection userSessions(String userId);

	public Collection defaultUserSessions(String userId);

	public Collection sessionRoles(String sessionId);

	public Collection userOperationsOnObject(String userId, String objectId);

	public Collection userPermissions(String userId);

	public Collection userPermissionscontaingindelegation(String userId);

	public Collection userPermissions(String userId, String resourceId);

	/**
	 * The six checkAccess overloads split two ways: boolean ones answer a single target and
	 * resource, Map ones answer a Collection of permissions, and either kind takes a session id
	 * String or a Session object; some add a full_userId String.
	 */
	public boolean checkAccess(String sessionId, String targetId,
			String resourceId);

	public boolean checkAccess(String sessionId, String targetId,
			String resourceId, String full_userId);

	public Map checkAccess(String sessionId, Collection permissions);

	public Map checkAccess(String sessionId, Collection permissions,
			String full_userId);

	public Map checkAccess(Session session, Collection permissions);

	public boolean checkAccess(Session session, String targetId,
			String resourceId);

	public int countusingObject(String objId);

	public Collection findUserAssignThisRole(String roleId);

	public Collection findAscendents(String roleId);

	public Collection findDescendents(String roleId);

	/**
	 * Takes the descendant first, as addInheritance does, while checkSessionToDeleteInheritance
	 * and deleteInheritance take the ascendant first.
	 */
	public boolean isMakingCycle(String descendantId, String ascendantId);

	public Collection getParent(String roleId);

	public Collection getChildren(String roleId);

	public Collection getRoots();

	public int addInheritance(String descendantId, String ascendantId,
			Collection sdMember, Collection saMember); // sdmember :
	// subscribedDelegatedRole,
	// saMember :
	// superiorAdminRole

	public int addAscendant(Role ascendantId, String descendantId,
			Collection sasdRole);

	/**
	 * This is the reverse of addAscendant: here the ascendant comes as an id and the descendant as
	 * a full Role.
	 */
	public int addDescendant(String ascendantId, Role descendant,
			Collection sadRole);

	public Collection checkSessionToDeleteInheritance(String ascendantId,
			String descendantId);

	public int deleteInheritance(String ascendantId, String descendantId);

	public int clearPAInformation(String roleId);

	public int clearRoleHierarchy(String roleId);

	public Collection findAvailableRoleOfUser(String userId);

	/**
	 * Pages by offset and size, as getAccessLogs does.
	 */
	public LimitedCollection getAllObjects(int offset, int size);

	public Collection containsInheritance(Collection roles);

	public int makeCondition(String sessionId, String condition);

	/**
	 * The no-argument form is a global check, and the two-String overload narrows it to one user
	 * and role.
	 */
	public Collection checkSSDViolating();

	public Collection checkSSDViolating(String userId, String roleId);

	public Collection checkSSDViolatingbydelegation(String userId,
			String roleId);

	public Collection checkSSDViolatingByRoleInheritance(String userId,
			String roleId);

	public Collection findSSDSetHavingThisRole(String roleId);

	public Collection getUserViolatingThisSSDSet(Collection roleIds);

	public int createSSDSet(String ssdSetId, Collection roleSetMembers);

	public int alterSSDSet(String oldSsdSetId, String newSsdSetId);

	public String findSSDID(String roleSetName);

	public Collection getRoleMembersOfSSDSet(String ssdSetId);

	public int addSSDRoleMember(String ssdSetId, String roleId);

	public Collection getSSDSets();

	public int deleteSSDSet(String ssdSetId);

	public int deleteSSDRoleMember(String ssdSetId, String roleId);

	public Collection checkDSDViolating(Collection sessionIds);

	public Collection checkDSDViolating();

	public Collection findSessionViolatingThisDSDSet(Collection roleIds);

	public Collection findDSDSetHavingThisRole(String roleId);

	/**
	 * Mirrors createSSDSet, taking a set id and a raw Collection of members.
	 */
	public int createDSDSet(String dsdSetId, Collection roleSetMembers);

	public int alterDSDSet(String oldDsdSetId, String newDsdSetId);

	public String findDSDID(String roleSetName);

	public Collection getRoleMembersOfDSDSet(String dsdSetId);

	public int addDSDRoleMember(String dsdSetId, String roleId);

	public Collection getDSDSets();

	public int deleteDSDSet(String dsdSetId);

	public int deleteDSDRoleMember(String dsdSetId, String roleId);

	public Collection getUsers();

	public Collection getMappedUsers();

	public UserInfo getUserInfoByName(String name);

	public UserInfo getUserInfoByUID(String uid);

	public UserInfo getUserInfoByID(String id);

	public LogSupporter.LogForm getLog(String val);

	public int saveLog(String target, int len, int code, Timestamp timestamp, String detail);

	/**
	 * Returns void, unlike most changes here, so callers get no status back.
	 */
	public void saveAccessLog(String type, long time, AccessLog log);

	public LimitedCollection getAccessLogs(long start, long end, String userId,
			String sessionId, String operation, int type, int offset, int size);

	/**
	 * Takes the same filters as getAccessLogs but without offset and size, so the two can be
	 * paired to size and fetch pages.
	 */
	public int getAccessLogsSize(long start, long end, String userId,
			String sessionId, String operation, int type);

}
