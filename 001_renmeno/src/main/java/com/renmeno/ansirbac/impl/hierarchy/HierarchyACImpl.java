/*
 * Wraps a core AdminCommand and adds role-hierarchy handling. Hierarchy edits and the
 * hierarchy-aware checks for deassigning users and deleting roles run here against the
 * RepositoryProvider, while other administrative calls go straight to the wrapped command. Each
 * hierarchy method first rejects null arguments by logging and returning code 2010000. It then
 * gathers the transitive ascendant or descendant set from the provider, adds the endpoint role
 * itself, and hands everything to one provider write. A zero from the provider is logged at debug
 * level and returned as 0; any other result is logged as an error and mapped to a method-specific
 * code, which the caller gets instead of an exception.
 */
package com.renmeno.ansirbac.impl.hierarchy;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

public class HierarchyACImpl implements AdminCommand {
	/**
	 * Core command that receives every call not overridden with hierarchy logic; the constructor
	 * makes it log through this wrapper's logger.
	 */
	private AdminCommand admincommand;
	/**
	 * Repository used directly for hierarchy lookups and writes, bypassing the core command.
	 */
	private RepositoryProvider provider;
	private LogWrapper logger;
	/**
	 * Message catalogue that turns the numeric codes into text templates for MessageFormat.
	 */
	private Message M;
	/**
	 * The constructor is private, so wrappers are made only through this factory.
	 */
	public static AdminCommand getInstance(AdminCommand coreAdmCommand, RepositoryProvider provider, LogWrapper logger) {
		return new HierarchyACImpl(coreAdmCommand, provider, logger);

	}

	private HierarchyACImpl(
		AdminCommand coreAdmCommand,
		RepositoryProvider provider,
		LogWrapper logger) {
		this.provider = provider;
		admincommand = coreAdmCommand;
		this.logger = logger;
		M = Message.getInstance();
		// Makes the core command log through the same LogWrapper as this wrapper; a later
		// setLogger on the wrapper does not repeat this.
		admincommand.setLogger(this.logger);
	}

	/**
	 * Puts parentRole above the existing role childID and everything below it. For a child X with
	 * descendants Y and Z, the provider receives {Y, Z, X}, the whole subtree rooted at X.
	 */
	public int addAscendant(Role parentRole, String childID) {
		if (parentRole == null || childID==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		// The returned collection is changed in place by the next line, so the provider must
		// return a mutable collection.
		Collection descendants = provider.findDescendents(childID);
		descendants.add(childID);
		// Only a provider result of exactly 0 counts as success; every other value becomes
		// 2100021.
		if(provider.addAscendant(parentRole, childID, descendants)==0){
			logger.debug(new LogRecord(2100020, MessageFormat.format(M.getMessage(2100020), new String[]{parentRole.getRoleId(), childID})));
			return 0;
		} else {
			logger.error(new LogRecord(2100021, MessageFormat.format(M.getMessage(2100021), new String[]{parentRole.getRoleId(), childID})));
			return 2100021;
		}
	}

	/**
	 * Mirror of addAscendant. For a parent P with ascendants Q and R, the provider receives {Q, R,
	 * P}, the whole chain above and including P.
	 */
	public int addDescendant(String parentID, Role childRole) {
		if (parentID==null || childRole==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection ascendants = provider.findAscendents(parentID);
		ascendants.add(parentID);
		// Only a provider result of exactly 0 counts as success; every other value becomes
		// 2100024.
		if(provider.addDescendant(parentID, childRole,ascendants)==0){
			logger.debug(new LogRecord(2100023, MessageFormat.format(M.getMessage(2100023), new String[]{parentID, childRole.getRoleId()})));
			return 0;
		} else {
			logger.error(new LogRecord(2100024, MessageFormat.format(M.getMessage(2100024), new String[]{parentID, childRole.getRoleId()})));
			return 2100024;
		}
	}

	/**
	 * Links two existing roles. Checks run in this order: null arguments, then the cycle test,
	 * then the single-parent rule, and only then the provider write.
	 */
	public int addInheritance(String parentID, String childID) {
		if (parentID == null || childID == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		// Stops before any set is built if the provider reports that the new edge closes a cycle,
		// such as making a role's own descendant its parent.
		if(provider.isMakingCycle(parentID, childID)){
			logger.error(new LogRecord(2100073, MessageFormat.format(M.getMessage(2100073), new String[]{parentID, childID})));
			return 2100073;
		}

		// Both sets include their endpoint: for parent P with ascendant A and child C with
		// descendant D, the provider gets {A, P} and {D, C}.
		Collection ascendents = provider.findAscendents(parentID);
		ascendents.add(parentID);
		Collection descendents = provider.findDescendents(childID);
		descendents.add(childID);
		Collection parent = provider.getParent(childID);

		// without general hierarchy a role may have only one parent
		if (!Configure.isGeneralHierarchy() && parent != null && parent.size() >0) {
			// The message names the child and its first existing parent; the elements of the
			// parent collection must be Role objects, or the cast fails.
			logger.error(new LogRecord(2100075, MessageFormat.format(M.getMessage(2100075),
					new String[] { childID, ((Role) parent.iterator().next()).toString()})));
			return 2100075;
		}

		// Both transitive sets are passed so the provider can record the new edge for every
		// affected pair in one call.
		if(provider.addInheritance(parentID, childID,ascendents,descendents)==0) {
			logger.debug(new LogRecord(2100026, MessageFormat.format(M.getMessage(2100026), new String[]{parentID, childID})));
			return 0;
		}else {
			logger.error(new LogRecord(2100028, MessageFormat.format(M.getMessage(2100028), new String[]{parentID, childID})));
			return 2100028;
		}
	}

	/**
	 * Removes the edge between two roles unless sessions block it.
	 */
	public int deleteInheritance(String parentRole,String childRole) {
		if(parentRole == null || childRole == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection InvalidSessions = null;
		// With automatic sessions the check is skipped and InvalidSessions stays null, which lets
		// the deletion go ahead.
		if (!Configure.isAutoSession()) {
			InvalidSessions = provider.checkSessionToDeleteInheritance(parentRole, childRole);
		}
		// Any session the provider reports for the pair blocks the deletion, and the sessions are
		// listed in the message.
		if (InvalidSessions != null && InvalidSessions.size() != 0) {
			logger.error(new LogRecord(2100067, MessageFormat.format(M.getMessage(2100067), new String[]{parentRole, childRole, InvalidSessions.toString()})));
			return 2100067;
		} else {
			if(provider.deleteInheritance(parentRole, childRole)==0){
				logger.debug(new LogRecord(2100029, MessageFormat.format(M.getMessage(2100029), new String[]{parentRole, childRole})));
				return 0;
			} else {
				logger.error(new LogRecord(2100030, MessageFormat.format(M.getMessage(2100030), new String[]{parentRole, childRole})));
				return 2100030;
			}
		}
	}

	/**
	 * The role, user and bundle operations below need no hierarchy logic and are forwarded
	 * unchanged.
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
	public int assignUser(String username, String role) {
		return admincommand.assignUser(username, role);
	}

	/**
	 * Overrides the core deassign to check sessions first; with manual sessions, any session the
	 * provider returns for this user and role blocks the removal.
	 */
	public int deassignUser(String username, String role) {
		if (username == null || role==null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection sessions = null;
		if (!Configure.isAutoSession()) {
			sessions = provider.rolesInSession(username, role);
		}
		if (sessions != null && sessions.size() != 0) {
			// Builds a brace-delimited list for the message, such as "{S1,S2}". The first element
			// is appended before the loop so no leading comma appears, and the size check above
			// ensures next() succeeds. The elements must be Session objects.
			StringBuffer log = new StringBuffer();
			Iterator itr = sessions.iterator();
			log.append("{"+(Session)itr.next());
			for (;itr.hasNext();) {
				log.append(","+(Session)itr.next());
			}
			log.append("}");
			String sessions_=log.toString();
			logger.error(new LogRecord(2100032, MessageFormat.format(M.getMessage(2100032), new String[]{username, sessions_, role})));
			return 2100032;
		} else {
			// The provider removes the assignment directly; the core command's deassignUser is not
			// called.
			if(provider.deassignUser(username, role)==0){
				logger.debug(new LogRecord(2100006, MessageFormat.format(M.getMessage(2100006), new String[]{username, role})));
				return 0;
			} else {
				logger.error(new LogRecord(2100007, MessageFormat.format(M.getMessage(2100007), new String[]{username, role})));
				return 2100007;
			}
		}
	}

	public int composedelegationBundle(String Bundle, Collection roles, Form form) {
		return admincommand.composedelegationBundle(Bundle, roles, form);
	}
	public int linkdelegationBundletoUser(String userid, String Bundle) {
		return admincommand.linkdelegationBundletoUser(userid, Bundle);
	}
	public int decomposedelegationBundle(String Bundle) {
		return admincommand.decomposedelegationBundle(Bundle);
	}
	public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
		return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
	}


	//Hierarchical
	public int deleteRole(String role){
		// A role with any descendants cannot be deleted. For a leaf role, its hierarchy links are
		// cleared first, and the core command deletes the role only if that succeeds.
		if (role == null) {
			logger.error(new LogRecord(2010000, MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		} else {
			Collection descendents = provider.findDescendents(role);
			// A null result from findDescendents is treated the same as an empty one.
			if (descendents != null && descendents.size() != 0) {
				logger.error(new LogRecord(2100071, MessageFormat.format(M.getMessage(2100071), new String[]{role, descendents.toString()})));
				return 2100071;
			} else {
				// If clearing fails, the core delete is never attempted and 2100151 is returned.
				if(provider.clearRoleHierarchy(role)==0){
					logger.debug(new LogRecord(2100154, MessageFormat.format(M.getMessage(2100154), new String[]{role})));
					// From here the core command's code is returned, so a failure there comes back
					// after the hierarchy has already been cleared.
					return admincommand.deleteRole(role);
				} else {
					logger.error(new LogRecord(2100151, MessageFormat.format(M.getMessage(2100151), new String[]{role})));
					return 2100151;
				}
			}
		}
	}

	/**
	 * Object, permission and operation administration does not involve the hierarchy and is
	 * forwarded as is.
	 */
	public int registObject(ObjectModel om) {
		return admincommand.registObject(om);
	}
	public boolean isExistingObject(String objectId) {
		return admincommand.isExistingObject(objectId);
	}
	public int alterObject(String objID, ObjectModel om) {
		return admincommand.alterObject(objID, om);
	}
	public int deleteUser(String username) {
		return admincommand.deleteUser(username);
	}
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
	public int alterOperation(String role,String object, String operation, int positiveflag) {
		return admincommand.alterOperation(role,object, operation, positiveflag);
	}
	public int deleteObject(String objID) {
		return admincommand.deleteObject(objID);
	}
	public int deleteObject(String objID, boolean relatedInfo) {
		return admincommand.deleteObject(objID, relatedInfo);
	}

	/**
	 * Each Ssd and Dsd set method here throws UnsupportedOperationException instead of forwarding
	 * to the core command.
	 */
	public int createSsdSet(String ssdsetName, Collection roleset)
	{
		throw new UnsupportedOperationException();
	}
	public int alterSSDSet(String ssdsetName, String new_ssdsetName)
	{
		throw new UnsupportedOperationException();
	}
	public int deleteSsdSet(String ssdsetName)
	{
		throw new UnsupportedOperationException();
	}
	public int addSsdRoleMember(String ssdsetName, String roleId)
	{
		throw new UnsupportedOperationException();
	}
	public int deleteSsdRoleMember(String ssdsetName, String roleId)
	{
		throw new UnsupportedOperationException();
	}
	public int createDsdSet(String dsdsetName, Collection roleset)
	{
		throw new UnsupportedOperationException();
	}
	public int alterDSDSet(String dsdsetName, String new_dsdsetName)
	{
		throw new UnsupportedOperationException();
	}
	public int addDsdRoleMember(String dsdsetName, String roleId)
	{
		throw new UnsupportedOperationException();
	}
	public int deleteDsdRoleMember(String dsdsetName, String roleId)
	{
		throw new UnsupportedOperationException();
	}
	public int deleteDsdSet(String dsdsetName)
	{
		throw new UnsupportedOperationException();
	}

	public int clearAllObject()
	{
		return admincommand.clearAllObject();
	}
	public int registOperation(String op_name)
	{
		return admincommand.registOperation(op_name);
	}
	public int deleteOperation(String operationName)
	{
		return admincommand.deleteOperation(operationName);
	}

	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this wrapper's logger; the core command keeps the one set in the constructor.
	 */
	public void setLogger(LogWrapper logger) {
		this.logger = logger;
	}

	public void saveAccessLog(String uid, long time, AccessLog al) {
		admincommand.saveAccessLog(uid,time,al);
	}
}
