/*
 * Implements AdminCommand by forwarding most calls to one of two wrapped delegates, hsac or
 * admincommand (the cdac argument), and handling dsdset membership, creation and renaming itself
 * through the RepositoryProvider. deleteRole adds a guard in front of hsac: it asks the provider
 * which ssdsets and dsdsets hold the role and refuses while either answer is non-empty. The checks
 * written here return 0 on success and otherwise the same numeric code they log, with message text
 * built from the Message template for that code. The constructor hands this object's LogWrapper to
 * the admincommand delegate, so that delegate logs to the same sink.
 */
package com.renmeno.ansirbac.impl.dsd;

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

public class HierDSDACImpl implements AdminCommand {
	/**
	 * Holds the cdac argument; it receives alterUserName, bundle compose, decompose and unlink,
	 * dsdset member and set deletion, the operation registry and access-log saving.
	 */
	private AdminCommand admincommand;
	/**
	 * Receives every other forwarded call, including role, user, inheritance, permission, object
	 * and ssdset operations.
	 */
	private AdminCommand hsac;
	private RepositoryProvider provider;
	private LogWrapper logger;
	private Message M;
	
	/**
	 * The constructor is private, so this factory is the only way to build the wrapper.
	 */
	public static AdminCommand getInstance(AdminCommand cdac, AdminCommand hsac, RepositoryProvider provider, LogWrapper logger) {
		return new HierDSDACImpl(cdac, hsac, provider,logger);
	}
	private HierDSDACImpl(AdminCommand cdac, AdminCommand hsac, RepositoryProvider provider, LogWrapper logger) {
		this.provider = provider;
		this.admincommand = cdac;
		this.hsac = hsac;
		this.logger = logger;
		this.M = Message.getInstance();
		// Only admincommand is given the logger here; hsac keeps whatever logger it already has.
		this.admincommand.setLogger(this.logger);
	}
	public int addAscendant(Role parentRole, String childRole) {
		return hsac.addAscendant(parentRole, childRole);
	}

	public int addDescendant(String parentRole, Role childRole) {
		return hsac.addDescendant(parentRole, childRole);
	}
	public int addInheritance(String parentRole, String childRole) {
		return hsac.addInheritance(parentRole, childRole);
	}
	public int deleteInheritance(String parentRole, String childRole) {
		return hsac.deleteInheritance(parentRole, childRole);
	}
	public int addRole(Role role) {
		return hsac.addRole(role);
	}
	public int alterRole(String oldrole, String newrole) {
		return hsac.alterRole(oldrole, newrole);
	}
	public int addUser(UserInfo user) {
		return hsac.addUser(user);
	}
	public int alterUserName(UserInfo old, String newName) {
		return admincommand.alterUserName(old, newName);
	}
	public int alterOperation(String role, String object, String operation, int positiveflag) {
		return hsac.alterOperation(role, object, operation, positiveflag);
	}
	public int assignUser(String username, String role) {
		return hsac.assignUser(username, role);
	}
	public int deassignUser(String username, String role) {
		return hsac.deassignUser(username, role);
	}
	public int composedelegationBundle(String Bundle, Collection roles, Form form) {
		return admincommand.composedelegationBundle(Bundle, roles, form);
	}

	public int linkdelegationBundletoUser(String userid, String Bundle) {
		return hsac.linkdelegationBundletoUser(userid, Bundle);
	}

	public int decomposedelegationBundle(String Bundle) {
		return admincommand.decomposedelegationBundle(Bundle);
	}
	public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
		return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
	}
	
	/**
	 * Checks whether the role is in an ssdset or dsdset before deleting it.
	 */
	
	public int deleteRole(String role) {
		// Both lookups run before either check; a null or empty collection counts as the role
		// being in no set of that kind.
		Collection ssdsets = provider.findSSDSetHavingThisRole(role);
		Collection dsdsets = provider.findDSDSetHavingThisRole(role);
		
		//If the role is in some ssdset
		if(ssdsets != null && ssdsets.size() != 0) {
			logger.error(new LogRecord(2100152,
					MessageFormat.format(M.getMessage(2100152),
							new String[] {role,ssdsets.toString()})));
			return 2100152;
		}
		//If the role is in some dsdset
		if(dsdsets != null && dsdsets.size() != 0) {
			logger.error(new LogRecord(2100153,
					MessageFormat.format(M.getMessage(2100153),
							new String[] {role,dsdsets.toString()})));
			return 2100153;
		}
		// Reached only when the role is in no ssdset and no dsdset.
		return hsac.deleteRole(role);
	}
	public int deleteUser(String username) {
		return hsac.deleteUser(username);
	}
	public int grantPermission(String role, String object, String operation, int positiveflag) {
		return hsac.grantPermission(role, object, operation, positiveflag);
	}
	public int grantPermission(String role, String object, String operation) {
		return hsac.grantPermission(role, object, operation);
	}
	public int registObject(ObjectModel om) {
		return hsac.registObject(om);
	}
	
	public boolean isExistingObject(String objectId) {
		return hsac.isExistingObject(objectId);
	}
	
	public int alterObject(String objID, ObjectModel om) {
		return hsac.alterObject(objID, om);
	}

	public int deleteObject(String objID) {
		return hsac.deleteObject(objID);
	}
	
	public int deleteObject(String objID, boolean relatedInfo) {
		return hsac.deleteObject(objID,relatedInfo);
	}
	public int revokePermission(String role, String object, String operation) {
		return hsac.revokePermission(role, object, operation);
	}
	public int revokePermissionByObject(String object) {
		return hsac.revokePermissionByObject(object);
	}
	public int revokePermissionignoreOperation(String role, String object) {
		return hsac.revokePermissionignoreOperation(role, object);
	}
	public int addDsdRoleMember(String dsdSet, String role) {
		// A null set name or role gives 2010000, the generic code this class uses for missing
		// arguments.
		if (dsdSet != null && role != null) {
			// Any nonzero provider result counts as failure, and the provider's own code is
			// replaced by 2100112 in the return value.
			if (this.provider.addDSDRoleMember(dsdSet, role) == 0) {
				logger.debug(new LogRecord(2100111,
						MessageFormat.format(this.M.getMessage(2100111),
								new String[] { dsdSet, role })));
				return 0;
			} else {
				logger.error(new LogRecord(2100112,
						MessageFormat.format(this.M.getMessage(2100112),
								new String[] { dsdSet, role })));
				return 2100112;
			}
		} else {
			logger.error(new LogRecord(2010000, MessageFormat.format(this.M.getMessage(2010000), null)));
			return 2010000;
		}
	}
	/**
	 * Fails if the roles have inheritance among them or if some session
	 * already violates the new set; otherwise creates the dsdset.
	 */
	public int createDsdSet(String name, Collection roles) {
		// An empty roles collection is rejected the same way as a null one, with 2010000.
		if (name != null && roles != null && roles.size() != 0) {
			// Runs before the session check, so roles related by inheritance, such as {A, B} where
			// B inherits from A, report 2100123 even if sessions would also conflict.
			Collection inheritanceRoles = this.provider.containsInheritance(roles);
			if (inheritanceRoles != null && inheritanceRoles.size() != 0) {
				logger.error(new LogRecord(2100123,
						MessageFormat.format(this.M.getMessage(2100123),
								new String[] { inheritanceRoles.toString() })));
				return 2100123;
			}
			
			// A non-empty result blocks creation, and the offending sessions are written into the
			// 2100115 message next to the roles.
			Collection violatingSession = provider.findSessionViolatingThisDSDSet(roles);
			
			if(violatingSession != null && violatingSession.size() != 0 ) {
				logger.error(new LogRecord(2100115,
						MessageFormat.format(this.M.getMessage(2100115),
								new String[] {roles.toString(), violatingSession.toString() })));
				return 2100115;
			}
			
			// The set is only created once both the inheritance and the session checks have
			// passed.
			if (this.provider.createDSDSet(name, roles) == 0) {
				logger.debug(new LogRecord(2100113,
						MessageFormat.format(this.M.getMessage(2100113),
								new String[] { name, roles.toString() })));
				return 0;
			} else {
				logger.error(new LogRecord(2100114,
						MessageFormat.format(this.M.getMessage(2100114),
								new String[] { name, roles.toString() })));
				return 2100114;
			}
		} else {
			logger.error(new LogRecord(2010000, MessageFormat.format(this.M.getMessage(2010000), null)));
			return 2010000;
		}
	}
	public int alterDSDSet(String oldname, String newname) {
		if (oldname != null && newname != null) {
			// Any nonzero provider result becomes 2100150, and both outcomes are logged at debug
			// level.
			if (this.provider.alterDSDSet(oldname, newname) == 0) {
				logger.debug(new LogRecord(2100149,
						MessageFormat.format(this.M.getMessage(2100149),
								new String[] { oldname, newname })));
				return 0;
			} else {
				logger.debug(new LogRecord(2100150,
						MessageFormat.format(this.M.getMessage(2100150),
								new String[] { oldname, newname })));
				return 2100150;
			}
		} else {
			logger.error(new LogRecord(2010000, MessageFormat.format(this.M.getMessage(2010000), null)));
			return 2010000;
		}
	}
	public int deleteDsdRoleMember(String dsdSet, String role) {
		// Removing dsdset members and whole sets goes to admincommand with no check in this class.
		return admincommand.deleteDsdRoleMember(dsdSet, role);
	}
	public int deleteDsdSet(String name) {
		return admincommand.deleteDsdSet(name);
	}
	public int addSsdRoleMember(String ssdSet, String role) {
		return hsac.addSsdRoleMember(ssdSet, role);
	}
	public int createSsdSet(String name, Collection roles) {
		return hsac.createSsdSet(name, roles);
	}
	public int alterSSDSet(String oldname, String newname) {
		return hsac.alterSSDSet(oldname, newname);
	}
	public int deleteSsdRoleMember(String ssdSet, String role) {
		return hsac.deleteSsdRoleMember(ssdSet, role);
	}
	public int deleteSsdSet(String name) {
		return hsac.deleteSsdSet(name);
	}
	public int clearAllObject() {
		return hsac.clearAllObject();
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
	 * Changes only the logger used by this class's own checks; the admincommand delegate keeps the
	 * one given in the constructor.
	 */
	public void setLogger(LogWrapper wrapper) {
		this.logger = wrapper;
		}
	public void saveAccessLog(String uid, long time, AccessLog al) {
		// Forwarded with no return value, so a failure inside the delegate is not reported here.
		admincommand.saveAccessLog(uid, time, al);
	}
}
