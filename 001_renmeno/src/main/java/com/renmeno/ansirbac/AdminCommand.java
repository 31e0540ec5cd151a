/*
 * Declares the administrative operations of the RBAC invoker: adding, renaming and deleting users,
 * roles, objects and operations, assigning users to roles, bundling roles for delegation, granting
 * and revoking permissions, building role inheritance, and maintaining SSD and DSD role sets. Most
 * methods return an int status code whose values are decided by the implementing class. The
 * interface also exposes the LogWrapper used for logging and a hook for saving access logs.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.condition.Form;

import java.util.Collection;

/**
 * <p>
 * <code>AdminCommand</code>
 * </p>
 * RBACInvoker의 Function interface 중 delegation에 대한 interface를 정의한다.
 * Administration관련 명령을 정의하였다.
 */
public interface AdminCommand
{
	int addUser(UserInfo info);
	int deleteUser(String userID);
	int alterUserName(UserInfo newUserInfo, String oldUserID);
	
	int addRole(Role role);
	int deleteRole(String roleName);
	int alterRole(String roleName, String newRoleName);

	int assignUser(String roleName, String userID);
	int deassignUser(String roleName, String userID);
	
	/**
	 * Roles is a raw Collection, so the compiler does not check the element type of the bundled
	 * roles; the Form comes from the condition package.
	 */
	int composedelegationBundle(String bundleName, Collection Roles, Form form);
	int linkdelegationBundletoUser(String bundleName, String userID);
	int decomposedelegationBundle(String bundleName);
	/**
	 * Unlinking takes a collection of user IDs, while linking takes one user ID per call.
	 */
	int unlinkdelegationBundlefromUser(String bundleName, Collection UserIDs);

	/**
	 * The four-argument form adds an int forward value; the three-argument overload leaves that
	 * value to the implementation.
	 */
	int grantPermission(String roleName, String objName, String permissionSet, int forward);
	int grantPermission(String roleName, String objName, String permissionSet);
	int revokePermission(String roleName, String objName, String permissionSet);
	int revokePermissionByObject(String objName);
	int revokePermissionignoreOperation(String roleName, String objName);
	int alterOperation(String roleName, String objName, String newPermssionSet, int forward);

	int registObject(ObjectModel object);
	int registOperation(String strOperMember);
	int deleteOperation(String strOperMember);
	int alterObject(String strPermissionObjectData, ObjectModel object);
	int deleteObject(String strPermissionObjectData);
	/**
	 * The boolean override selects a second deletion behaviour; how the one-argument overload
	 * relates to it is up to the implementation.
	 */
	int deleteObject(String strPermissionObjectData,boolean override);
	boolean isExistingObject(String strPermissionObjectData);
	int clearAllObject();

	int addInheritance(String roleName, String permittedRoleName);
	int deleteInheritance(String roleName, String permittedRoleName);
	int addAscendant(Role role, String permittedRoleName);
	int addDescendant(String ascendantRoleName, Role permittedRole);

	int createSsdSet(String ssdSetName, Collection strRoleMemberSet);
	int alterSSDSet(String ssdSetName, String newSsdSetName);
	int deleteSsdSet(String ssdSetName);
	int addSsdRoleMember(String ssdSetName, String strRoleMember);
	int deleteSsdRoleMember(String ssdSetName, String strRoleMember);
	
	int createDsdSet(String dsdSetName, Collection strRoleMemberSet);
	int alterDSDSet(String dsdSetName, String newDsdSetName);
	int addDsdRoleMember(String dsdSetName, String strRoleMember);
	int deleteDsdRoleMember(String dsdSetName, String strRoleMember);
	int deleteDsdSet(String dsdSetName);
	
	/**
	 * Returns a LogWrapper, whose level and last record describe only the most recent log call.
	 */
	LogWrapper getLogger();
	void setLogger(LogWrapper log);
	void saveAccessLog(String object, long delay, AccessLog accessLog);
}
