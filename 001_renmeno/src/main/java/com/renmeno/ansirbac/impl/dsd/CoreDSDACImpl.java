/*
 * Adds DSD set administration on top of another AdminCommand. The DSD set methods check their
 * arguments, call the RepositoryProvider directly, and log a debug or error record built from a
 * numbered Message template. deleteRole first asks the provider whether the role still belongs to
 * a DSD set. The remaining administrative calls go straight to the wrapped command, and the
 * inheritance methods throw instead. The DSD methods return 0 on success and otherwise the same
 * number used for their error log record, so a caller's return code can be matched to the logged
 * message.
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

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class CoreDSDACImpl implements AdminCommand {

	/**
	 * The wrapped command receives every call this class does not handle itself. It is given this
	 * object's logger at construction.
	 */
	private AdminCommand admincommand;
	/**
	 * Serves the DSD set changes and the DSD membership lookup in deleteRole. The wrapped command
	 * is not consulted for these.
	 */
	private RepositoryProvider provider;
	private LogWrapper logger;
	/**
	 * Each numeric log code is looked up here for its template, which MessageFormat then fills
	 * with the call's arguments.
	 */
	private Message M;
	
	public static AdminCommand getInstance(AdminCommand csac, RepositoryProvider provider, LogWrapper logger){
		return new CoreDSDACImpl(csac, provider, logger);
	}
	
	private CoreDSDACImpl(AdminCommand csac, RepositoryProvider provider, LogWrapper logger){
		this.provider = provider;
		this.admincommand = csac;
		this.logger = logger;		
		M= Message.getInstance();
		// Hands the same logger down so both layers write to one place. A later setLogger on this
		// object does not reach the wrapped command.
		admincommand.setLogger(this.logger);
	}
		
	/**
	 * Adds a role to a DSD set through the provider. A null argument yields 2010000 without
	 * touching the repository. Any non-zero provider result becomes 2100112, so the provider's own
	 * failure value is not passed back to the caller.
	 */
	public int addDsdRoleMember(String dsdSet, String role) {
		if (dsdSet!=null && role !=null){
			if(provider.addDSDRoleMember(dsdSet, role)==0){
				// Success is logged only at debug level, with the set and role filled into the
				// template.
				logger.debug(new LogRecord(2100111,
						MessageFormat.format(M.getMessage(2100111),
								new String[] { dsdSet,  role})));
				return 0;
			}else{	
				logger.error(new LogRecord(2100112,
						MessageFormat.format(M.getMessage(2100112),
								new String[] { dsdSet, role})));	
				return 2100112; 	
			}		
		}else{
			// 2010000 is the shared missing-argument code across these methods; its template takes
			// no arguments.
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}
	
	/**
	 * Creates a DSD set after three checks, in this order. The arguments must be present and roles
	 * non-empty (else 2010000). The name must be unused for the "DSD" kind (else 2010002). No
	 * existing session may already violate the new set (else 2100115). Only then is createDSDSet
	 * called, and a non-zero result from it becomes 2100114.
	 */
	public int createDsdSet(String name, Collection roles) {
		if (name!=null && roles !=null && roles.size()!=0){			
			// Any non-zero value counts as the name being taken; the value itself is dropped in
			// favour of 2010002.
			int checkUniqueness = provider.checkUniqueness("DSD", name);
			if (checkUniqueness==0){	
				Collection violatingSession = provider.findSessionViolatingThisDSDSet(roles);				
				/**
				 * refuse the new set if an existing session already holds roles that would violate it
				 */
				if (violatingSession!=null && violatingSession.size()!=0){
					// The log shows the requested roles and the offending sessions through their
					// toString forms.
					logger.error(new LogRecord(2100115,
							MessageFormat.format(M.getMessage(2100115),
									new String[] { roles.toString(), violatingSession.toString()})));	
					return 2100115;
				}
				// No write to the repository is attempted until both checks above have passed, so
				// a refused request leaves nothing behind.
				if(provider.createDSDSet(name, roles)==0){
					logger.debug(new LogRecord(2100113,
							MessageFormat.format(M.getMessage(2100113),
									new String[] { name, roles.toString()})));
					return 0;
				}else{	
					logger.error(new LogRecord(2100114,
							MessageFormat.format(M.getMessage(2100114),
									new String[] { name, roles.toString()})));							
					return 2100114; 	
				}	
			}else{
				logger.error(new LogRecord(2010002,
						MessageFormat.format(M.getMessage(2010002),
								new String[] { "DSD", name})));
				return 2010002;
			}
		}else{
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}
	
	/**
	 * Renames a DSD set. The provider result is kept only to test it against 0, and any failure
	 * maps to 2100150.
	 */
	public int alterDSDSet(String oldname, String newname) {
		if (oldname!=null && newname !=null){
			int result = provider.alterDSDSet(oldname, newname);
			if(result==0){
				logger.debug(new LogRecord(2100149,
						MessageFormat.format(M.getMessage(2100149),
								new String[] { oldname, newname})));	
				return 0;
			}else{
				logger.error(new LogRecord(2100150,
						MessageFormat.format(M.getMessage(2100150),
								new String[] { oldname, newname})));	
				return 2100150;
			}	
		}else{
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * Same shape as addDsdRoleMember, but removes the role from the set. A failure maps to
	 * 2100117.
	 */
	public int deleteDsdRoleMember(String dsdSet, String role) {
		if (dsdSet!=null && role !=null){
			if(provider.deleteDSDRoleMember(dsdSet, role)==0){
				logger.debug(new LogRecord(2100116,
						MessageFormat.format(M.getMessage(2100116),
								new String[] { dsdSet,  role})));
				return 0;
			}else{	
				logger.error(new LogRecord(2100117,
						MessageFormat.format(M.getMessage(2100117),
								new String[] { dsdSet, role})));
				return 2100117; 	
			}		
		}else{
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * Only the name is checked here. A non-zero provider result becomes 2100119, and success is
	 * logged at debug level.
	 */
	public int deleteDsdSet(String name) {
		if (name ==null){
			logger.error(new LogRecord(2010000,
					MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}else{
			if(provider.deleteDSDSet(name)==0){
				logger.debug(new LogRecord(2100118,
						MessageFormat.format(M.getMessage(2100118),
								new String[] { name})));				
				return 0;
			}else{	
				logger.error(new LogRecord(2100119,
						MessageFormat.format(M.getMessage(2100119),
								new String[] { name})));
				return 2100119; 	
			}		
		}
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addSsdRoleMember(java.lang.String, java.lang.String)
	 */
	public int addSsdRoleMember(String ssdSet, String role) {
		// This and the following SSD, role, user, permission, object, operation and delegation
		// methods add no DSD logic. They return whatever the wrapped command returns.
		return admincommand.addSsdRoleMember(ssdSet, role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#assignUser(java.lang.String, java.lang.String)
	 */
	public int assignUser(String userid, String role) {
		return admincommand.assignUser(userid, role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#createSsdSet(java.lang.String, java.util.Collection)
	 */
	public int createSsdSet(String name, Collection roles) {
		return admincommand.createSsdSet(name, roles);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#alterSSDSet(java.lang.String, java.lang.String)
	 */
	public int alterSSDSet(String oldname, String newname) {
		return admincommand.alterSSDSet(oldname, newname);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteSsdRoleMember(java.lang.String, java.lang.String)
	 */
	public int deleteSsdRoleMember(String ssdSet, String role) {
		return admincommand.deleteSsdRoleMember(ssdSet, role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteSsdSet(java.lang.String)
	 */
	public int deleteSsdSet(String name) {
		return admincommand.deleteSsdSet(name);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addRole(com.renmeno.ansirbac.Role)
	 */
	public int addRole(Role role) {
		return admincommand.addRole(role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#alterRole(java.lang.String, java.lang.String)
	 */
	public int alterRole(String oldrole, String newrole) {
		return admincommand.alterRole(oldrole, newrole);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addUser(com.renmeno.ansirbac.UserInfo)
	 */
	public int addUser(UserInfo user) {
		return admincommand.addUser(user);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#alterUserName(com.renmeno.ansirbac.UserInfo, java.lang.String)
	 */
	public int alterUserName(UserInfo old, String newName) {
		return admincommand.alterUserName(old, newName);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#alterOperation(java.lang.String, java.lang.String, java.lang.String, int)
	 */
	public int alterOperation(String role, String object, String operation,
			int positiveflag) {
		return admincommand.alterOperation(role, object, operation, positiveflag);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deassignUser(java.lang.String, java.lang.String)
	 */
	public int deassignUser(String username, String role) {
		return admincommand.deassignUser(username, role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#composedelegationBundle(java.lang.String, java.util.Collection, com.renmeno.ansirbac.condition.Form)
	 */
	public int composedelegationBundle(String Bundle, Collection roles,
			Form form) {
		return admincommand.composedelegationBundle(Bundle, roles, form);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#linkdelegationBundletoUser(java.lang.String, java.lang.String)
	 */
	public int linkdelegationBundletoUser(String userid, String Bundle) {
		return admincommand.linkdelegationBundletoUser(userid, Bundle);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#decomposedelegationBundle(java.lang.String)
	 */
	public int decomposedelegationBundle(String Bundle) {
		return admincommand.decomposedelegationBundle(Bundle);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#unlinkdelegationBundlefromUser(java.lang.String, java.util.Collection)
	 */
	public int unlinkdelegationBundlefromUser(String userid, Collection Bundles) {
		return admincommand.unlinkdelegationBundlefromUser(userid, Bundles);
	}

	
	/**
	 * refuses to delete a role that is still a member of a DSD set
	 * @see com.renmeno.ansirbac.AdminCommand#deleteRole(java.lang.String)
	 */
	public int deleteRole(String role) {
		// The lookup runs before any deletion. A role still listed in a DSD set is refused with
		// 2100153 and the wrapped command is never called, so its memberships must first be
		// removed with deleteDsdRoleMember.
		Collection dsdsets = provider.findDSDSetHavingThisRole(role);
		if (dsdsets!=null && dsdsets.size()!=0){
			logger.error(new LogRecord(2100153,
					MessageFormat.format(M.getMessage(2100153),
							new String[] { role, dsdsets.toString()})));
			return 2100153;
		}
		// Once no DSD set holds the role, the deletion and any further checks are left to the
		// wrapped command.
		return admincommand.deleteRole(role);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteUser(java.lang.String)
	 */
	public int deleteUser(String username) {
		return admincommand.deleteUser(username);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#grantPermission(java.lang.String, java.lang.String, java.lang.String, int)
	 */
	public int grantPermission(String role, String object, String operation,
			int positiveflag) {
		return admincommand.grantPermission(role, object, operation, positiveflag);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#grantPermission(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int grantPermission(String role, String object, String operation) {
		return admincommand.grantPermission(role, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#registObject(com.renmeno.ansirbac.ObjectModel)
	 */
	public int registObject(ObjectModel om) {
		return admincommand.registObject(om);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#isExistingObject(java.lang.String)
	 */
	public boolean isExistingObject(String objectId) {
		return admincommand.isExistingObject(objectId);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#alterObject(java.lang.String, com.renmeno.ansirbac.ObjectModel)
	 */
	public int alterObject(String objID, ObjectModel om) {
		return admincommand.alterObject(objID, om);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteObject(java.lang.String)
	 */
	public int deleteObject(String objID) {
		return admincommand.deleteObject(objID);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteObject(java.lang.String, boolean)
	 */
	public int deleteObject(String objID, boolean relatedInfo){
		return admincommand.deleteObject(objID,relatedInfo);
	}
	/**
	 * @see com.renmeno.ansirbac.AdminCommand#revokePermission(java.lang.String, java.lang.String, java.lang.String)
	 */
	public int revokePermission(String role, String object, String operation) {
		return admincommand.revokePermission(role, object, operation);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#revokePermissionByObject(java.lang.String)
	 */
	public int revokePermissionByObject(String object) {
		return admincommand.revokePermissionByObject(object);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#revokePermissionignoreOperation(java.lang.String, java.lang.String)
	 */
	public int revokePermissionignoreOperation(String role, String object) {
		return admincommand.revokePermissionignoreOperation(role, object);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addInheritance(java.lang.String, java.lang.String)
	 */
	public int addInheritance(String parentRole, String childRole) {
		// Role hierarchy changes are not offered through this wrapper. This method and the next
		// three throw UnsupportedOperationException instead of returning a code, so callers cannot
		// rely on an int result here.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteInheritance(java.lang.String, java.lang.String)
	 */
	public int deleteInheritance(String parentRole, String childRole) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addAscendant(com.renmeno.ansirbac.Role, java.lang.String)
	 */
	public int addAscendant(Role parentRole, String childRole) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#addDescendant(java.lang.String, com.renmeno.ansirbac.Role)
	 */
	public int addDescendant(String parentRole, Role childRole) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#clearAllObject()
	 */
	public int clearAllObject() {
		return admincommand.clearAllObject();
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#registOperation(java.lang.String)
	 */
	public int registOperation(String operation) {
		return admincommand.registOperation(operation);
	}

	/**
	 * @see com.renmeno.ansirbac.AdminCommand#deleteOperation(java.lang.String)
	 */
	public int deleteOperation(String operation) {
		return admincommand.deleteOperation(operation);
	}

	/**
	 * Returns this wrapper's logger. After setLogger, this may differ from the one held by the
	 * wrapped command.
	 */
	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * @param logger The logger to set.
	 */
	public void setLogger(LogWrapper logger) {
		// Replaces only this wrapper's logger; the wrapped command keeps the one passed at
		// construction.
		this.logger = logger;
	}
	public void saveAccessLog(String uid, long from, AccessLog acclog){
		// Passed straight through, with no log record written at this layer.
		admincommand.saveAccessLog(uid, from, acclog);
	}

}
