/*
 * Applies group-aware administration to a role-based access control store, layered over a
 * role-level command object. Group operations follow one pattern. They check the arguments for
 * null, run precondition queries against the repository provider (separation-of-duty conflicts,
 * existing parents, cycles, live sessions, descendants), make the change through the provider,
 * then log a numbered message. Role, user, object, permission and DSD operations are mostly
 * forwarded to the wrapped command object, and some first add a group-related check or clear group
 * links. The methods that do their own work return 0 on success and a nonzero message code
 * otherwise. Instances come from getInstance, whose construction shares this object's logger with
 * the wrapped command.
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
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry point for administrative commands once groups are in play; it holds no state of its own
 * beyond the four collaborators below.
 */
public class ViolateGroupACImpl implements GroupAdminCommand{
	/**
	 * Store for groups, categories, hierarchies and assignments; every group change and every
	 * precondition query goes through it.
	 */
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	/**
	 * Message catalogue; M.getMessage(code) supplies the pattern that MessageFormat fills with
	 * each entry's arguments, and the same code is the LogRecord id.
	 */
	private Message M;
	/**
	 * Role-level command object that receives the forwarded role, user, object, permission and
	 * SSD/DSD calls and supplies their return codes unchanged.
	 */
	private AdminCommand admincommand;
    
    /**
     * Builds a fresh instance on every call; nothing is cached or shared between instances.
     */
    public static ViolateGroupACImpl getInstance(AdminCommand admincommand,
			RepositoryProviderGroup provider, LogWrapper logger) {
		return new ViolateGroupACImpl(admincommand, provider, logger);
	}
    
    /**
     * Private so instances are made only through getInstance.
     */
    private ViolateGroupACImpl(AdminCommand admincommand,
			RepositoryProviderGroup provider, LogWrapper logger){
    	this.admincommand=admincommand;
    	this.provider=provider;
    	this.logger=logger;
    	M=Message.getInstance();
    	// Gives the wrapped command the same logger, so entries from forwarded calls land in the
    	// same sink as this class's entries.
    	admincommand.setLogger(logger);
    }
	/**
	 * A null category returns 2010000 without touching the provider; a provider result of 0
	 * returns 0, and any other provider result is reported as 2100081 rather than passed through.
	 */
	public int addCategory(String category) {
		if(category==null){
	    	// The shared 2010000 message is formatted with no arguments, since it carries no
	    	// names.
	    	logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
	    	return 2010000;
		}
		if(provider.addCategory(category)==0){
			logger.debug(new LogRecord(2100080,MessageFormat.format(M.getMessage(2100080), new String[]{category})));
			return 0;
		}
		logger.error(new LogRecord(2100081,MessageFormat.format(M.getMessage(2100081), new String[]{category})));
		return 2100081;
	}

	/**
	 * A null group returns 2010000; otherwise the group ID must pass the provider's uniqueness
	 * check before the insert.
	 */
	public int addGroup(GroupInfo group) {
    	if(group==null){
	    	logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
	    	return 2010000;
	    }
    	// Uniqueness is checked under the kind "Group"; any nonzero answer refuses the insert with
    	// 2010002, whose message is given the kind and the ID.
    	int checkUniqueness=provider.checkUniqueness("Group", group.getGroupID());
	    if(checkUniqueness==0){
	    	if(provider.addGroup(group)==0){
	    		logger.debug(new LogRecord(2100040,MessageFormat.format(M.getMessage(2100040), new String[]{group.getGroupID()})));
    			return 0;
	    	}else{
	    		logger.error(new LogRecord(2100041,MessageFormat.format(M.getMessage(2100041), new String[]{group.getGroupID()})));
	    		return 2100041;
	    	}
	    }else{
	    	logger.error(new LogRecord(2010002,MessageFormat.format(M.getMessage(2010002), new String[]{"Group", group.getGroupID()})));
			return 2010002;
	    }
	}

	/**
	 * Both names are required; the rename itself is left to provider.alterGroup, and its failure
	 * is reported as 2100142.
	 */
	public int alterGroup(String oldgroup, String newgroup) {
		if(oldgroup!=null && newgroup!=null){
			if(provider.alterGroup(oldgroup, newgroup)==0){
				logger.debug(new LogRecord(2100141,MessageFormat.format(M.getMessage(2100141), new String[]{oldgroup,newgroup})));
				return 0;
			}
			logger.error(new LogRecord(2100142,MessageFormat.format(M.getMessage(2100142), new String[]{oldgroup,newgroup})));
			return 2100142;
		}else{
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * Same shape as alterGroup but for derived groups, with its own codes 2100143 and 2100144.
	 */
	public int AlterDrvGroup(String oldgroup, String newgroup) {
		if(oldgroup!=null && newgroup!=null){
			if(provider.alterDrvGroup(oldgroup, newgroup)==0){
				logger.debug(new LogRecord(2100143,MessageFormat.format(M.getMessage(2100143), new String[]{oldgroup,newgroup})));
				return 0;
			}
			logger.error(new LogRecord(2100144,MessageFormat.format(M.getMessage(2100144), new String[]{oldgroup,newgroup})));
			return 2100144;
		}else{
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
	}

	/**
	 * A non-empty collection from the group-inheritance SSD check blocks the link, and its
	 * contents are printed in the message; a null or empty result passes control to the private
	 * step below.
	 */
	public int addInheritanceOfGroup(String parentGroup, String childGroup) {
		if(parentGroup!=null && childGroup!=null){
			Collection ssdcheckresult=provider.checkSSDViolatingByGroupInheritance(parentGroup,childGroup);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				// Code 2100127 is shared with role inheritance in addInheritance, so the code
				// alone does not tell group and role cases apart.
				logger.error(new LogRecord(2100127,MessageFormat.format(M.getMessage(2100127), new String[]{parentGroup,childGroup,ssdcheckresult.toString()})));
				return 2100127;
			}else{
				logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
				return addinheritanceofgroup(parentGroup, childGroup);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}
	
	/**
	 * Runs three checks in order: the child must have no parent yet, the link must not close a
	 * cycle, and then the ancestor and descendant sets are gathered for the provider. Example:
	 * with A above B, linking B over C passes ascendents {A, B} and descendents {C plus any groups
	 * under C}.
	 */
	private int addinheritanceofgroup(String parentGroup, String childGroup){
		Collection parent=provider.getParents(childGroup);
		// Any existing parent refuses the link, so this path keeps each group to at most one
		// parent.
		if(parent!=null && parent.size()>0){
			// Elements from getParents are cast to GroupInfo; a collection holding other types
			// would throw ClassCastException here.
			logger.error(new LogRecord(2100076,MessageFormat.format(M.getMessage(2100076), new String[]{childGroup,((GroupInfo)parent.iterator().next()).getGroupName()})));
			return 2100076;
		}
		if(provider.isMakingCycle(parentGroup, childGroup)){
			logger.error(new LogRecord(2100074,MessageFormat.format(M.getMessage(2100074), new String[]{parentGroup,childGroup})));
			return 2100074;
		}
		// findAscendentGroups must return a non-null, modifiable collection, because the parent is
		// added to it directly.
		Collection ascendents=provider.findAscendentGroups(parentGroup);
	    ascendents.add(parentGroup);
	    // The child and its whole subtree are passed along so the provider can update every
	    // affected pair in one call.
	    Collection descendents=provider.findDescendentGroups(childGroup);
	    descendents.add(childGroup);
	    if(provider.addInheritance(parentGroup, childGroup,ascendents,descendents)==0){
            logger.debug(new LogRecord(2100042,MessageFormat.format(M.getMessage(2100042), new String[]{parentGroup, childGroup})));
    		return 0;
		}else{
			logger.error(new LogRecord(2100043,MessageFormat.format(M.getMessage(2100043), new String[]{parentGroup, childGroup})));
			return 2100043;
		}
	}

	/**
	 * The group-role SSD check must come back null or empty before the role is given to the group.
	 */
	public int assignRoleToGroup(String group, String role) {
		if(group!=null && role!=null){
			Collection ssdcheckresult=provider.checkSSDViolatingByGroupRole(group, role);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				// The conflicting entries come first in the message arguments, then role, then
				// group.
				logger.error(new LogRecord(2100125,MessageFormat.format(M.getMessage(2100125), new String[]{ssdcheckresult.toString(),role,group})));
				return 2100125;
			}else{
				logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
				return assignroletogroup(group, role);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}
	
	/**
	 * Does the actual assignment once the SSD check has passed; any nonzero provider result
	 * becomes 2100062.
	 */
	private int assignroletogroup(String group, String role){
	    if(provider.assignRole(group, role)==0){
            logger.debug(new LogRecord(2100061,MessageFormat.format(M.getMessage(2100061), new String[]{group, role})));
    		return 0;
		}else{
			logger.error(new LogRecord(2100062,MessageFormat.format(M.getMessage(2100062), new String[]{group, role})));
			return 2100062;
		}
	}

	/**
	 * Parameters come as user then group, but the SSD check takes group first; keep that order
	 * when editing.
	 */
	public int assignUserToGroup(String user, String group) {
		if(group!=null && user!=null){
			Collection ssdcheckresult=provider.checkSSDViolatingByGroupUser(group, user);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				// 2100126 names the user, the group and the conflicting entries.
				logger.error(new LogRecord(2100126,MessageFormat.format(M.getMessage(2100126), new String[]{user,group,ssdcheckresult.toString()})));
				return 2100126;
			}else{
				logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
				return assignusertogroup(user, group);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}
	
	/**
	 * Performs the membership insert after the SSD check; failure is reported as 2100047.
	 */
	private int assignusertogroup(String user, String group){
		if(provider.assignUserToGroup(user, group)==0){
            // The message arguments are group then user, the reverse of the parameter order.
            logger.debug(new LogRecord(2100046,MessageFormat.format(M.getMessage(2100046), new String[]{group, user})));
            return 0;
		}else{
			logger.error(new LogRecord(2100047,MessageFormat.format(M.getMessage(2100047), new String[]{group, user})));
			return 2100047;
		}
	}

	/**
	 * A null or empty array or a null category returns 2010000 before anything is built or stored.
	 */
	public int bindUpGroupsInCategory(String[] groups, String category) {
		if(groups==null || groups.length==0 || category==null){
			logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		// Builds a parenthesised list used only in the log messages. Example: groups {"a","b","c"}
		// gives "(a,b,c)"; a null entry appears as the text "null".
		StringBuffer sb=new StringBuffer();
		sb.append(new StringBuffer().append("(").append(groups[0]).toString());
		for(int i=1;i<groups.length;i++){
			sb.append(new StringBuffer().append(",").append(groups[i]).toString());
		}
		sb.append(")");
		String groupset=sb.toString();
		// The raw array, not the formatted string, goes to the provider.
		if(provider.bindUpGroupsInCategory(groups, category)==0){
			logger.debug(new LogRecord(2100082,MessageFormat.format(M.getMessage(2100082), new String[]{category, groupset})));
			return 0;
		}else{
			logger.error(new LogRecord(2100083,MessageFormat.format(M.getMessage(2100083), new String[]{category, groupset})));
			return 2100083;
		}
	}

	/**
	 * Removes a role from a group, but may first refuse if live sessions depend on it.
	 */
	public int deassignRoleFromGroup(String group, String role) {
		if(role!=null && group!=null){
			// ascRole must be non-null, since contains is called on it without a check.
			Collection ascRole=provider.findThisRolesAtHisAscendents(group);
			Collection invalidUSR=null;
			// Sessions are looked up only when the role is absent from that collection and auto
			// session is off. In every other case invalidUSR stays null and the removal goes
			// ahead.
			if(!ascRole.contains(role) && Configure.isAutoSession()!=true){
				invalidUSR=provider.getSessionUsingRoleOfThisGroup(group, role);
			}
			// Any session found blocks the change with 2100065, and the sessions are listed in the
			// message.
			if(invalidUSR!=null && invalidUSR.size()>0){
				logger.error(new LogRecord(2100065,MessageFormat.format(M.getMessage(2100065), new String[]{group,role,invalidUSR.toString()})));
				return 2100065;
			}else{
				if(provider.deassignRole(group, role)==0){
					logger.debug(new LogRecord(2100063,MessageFormat.format(M.getMessage(2100063), new String[]{group, role})));
					return 0;
				}
				logger.error(new LogRecord(2100064,MessageFormat.format(M.getMessage(2100064), new String[]{group, role})));
				return 2100064;
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	/**
	 * With auto session off, sessions that use the group's roles for this user are looked up
	 * first. A null or empty result lets the removal proceed, and a non-empty one returns 2100068.
	 */
	public int deassignUserFromGroup(String user, String group) {
		if(user!=null && group!=null){
			Collection invalidSessions=null;
			if(Configure.isAutoSession()!=true){
				invalidSessions=provider.getGroupRoleOfSessions(group,user);
			}
			if(invalidSessions==null || invalidSessions.size()==0){
				if(provider.deassignUserFromGroup(user, group)==0){
					logger.debug(new LogRecord(2100048,MessageFormat.format(M.getMessage(2100048), new String[]{group, user})));
					return 0;
				}
				logger.error(new LogRecord(2100049,MessageFormat.format(M.getMessage(2100049), new String[]{group, user})));
				return 2100049;
			}else{
				logger.error(new LogRecord(2100068,MessageFormat.format(M.getMessage(2100068), new String[]{group, user,invalidSessions.toString()})));
				return 2100068;
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	/**
	 * The one-argument form deletes with relatedInfo set to true.
	 */
	public int deleteCategory(String category) {
		return deleteCategory(category, true);
	}

	/**
	 * With relatedInfo true the provider deletes the category unconditionally. With false the
	 * category must hold no groups, or the call returns 2100216 and lists them.
	 */
	public int deleteCategory(String category, boolean relatedInfo) {
		if(category==null){
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		if(relatedInfo){
			if(provider.deleteCategory(category)==0){
				logger.debug(new LogRecord(2100086,MessageFormat.format(M.getMessage(2100086), new String[]{category})));
				return 0;
			}
			logger.error(new LogRecord(2100087,MessageFormat.format(M.getMessage(2100087), new String[]{category})));
			return 2100087;
		}else{
			Collection groups=provider.findGroupsOfCategory(category);
			if(groups==null || groups.size()==0){
				if(provider.deleteCategory(category)==0){
					logger.debug(new LogRecord(2100086,MessageFormat.format(M.getMessage(2100086), new String[]{category})));
					return 0;
				}
				logger.error(new LogRecord(2100087,MessageFormat.format(M.getMessage(2100087), new String[]{category})));
				return 2100087;
			}else{
				logger.error(new LogRecord(2100216,MessageFormat.format(M.getMessage(2100216), new String[]{category,groups.toString()})));
				return 2100216;
			}
		}
	}

	/**
	 * The one-argument form deletes with relatedInfo set to true, which also removes descendants.
	 */
	public int deleteGroup(String group) {
		return deleteGroup(group, true);
	}

	/**
	 * Without descendants only the group itself is cleared. With descendants and relatedInfo
	 * false, the call returns 2100055 and changes nothing.
	 */
	public int deleteGroup(String group, boolean relatedInfo) {
		if(group==null){
			logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection descendants=provider.findDescendentGroups(group);
		if(descendants!=null && descendants.size()!=0){
			if(relatedInfo){
				// Each descendant is cleared before the group itself. The loop keeps going after a
				// failure, and result holds the first nonzero code. Example: codes 0, 2100212,
				// 2100053, then 0 for the group give 2100212.
				int result=0;
				Iterator itr=descendants.iterator();
				while(itr.hasNext()){
					// Elements of findDescendentGroups are cast to String, unlike getParents
					// above, whose elements are GroupInfo.
					int code=clearGroupInfo((String)itr.next());
					if(result==0) result=code;
				}
				int code=clearGroupInfo(group);
				if(result==0) result=code;
				return result;
			}else{
				logger.error(new LogRecord(2100055,MessageFormat.format(M.getMessage(2100055),
						new String[]{group, descendants.toString()})));
				return 2100055;
			}
		}
		return clearGroupInfo(group);
	}
	
	/**
	 * Runs three steps in order: hierarchy links, related information, then the group record. The
	 * first failing step returns its own code (2100060, 2100212 or 2100053), and nothing here
	 * reverts the steps already done.
	 */
	private int clearGroupInfo(String group){
		if(provider.deleteHierarchyOfGroup(group)==0){
			logger.debug(new LogRecord(2100059,MessageFormat.format(M.getMessage(2100059), new String[]{group})));
			if(provider.clearInforelateToGroup(group)==0){
				logger.debug(new LogRecord(2100211 ,MessageFormat.format(M.getMessage(2100211), new String[]{group})));
				if(provider.deleteGroup(group)==0){
		      		logger.debug(new LogRecord(2100052,MessageFormat.format(M.getMessage(2100052), new String[]{group})));
		      		return 0;
		      	}
		      	logger.error(new LogRecord(2100053,MessageFormat.format(M.getMessage(2100053), new String[]{group})));
		      	return 2100053;
			}else{
				logger.error(new LogRecord(2100212,MessageFormat.format(M.getMessage(2100212), new String[]{group})));
				return 2100212;
			}
		}else{
			logger.error(new LogRecord(2100060,MessageFormat.format(M.getMessage(2100060), new String[]{group})));
			return 2100060;
		}
	}

	/**
	 * The hierarchy dependency check runs whatever the auto session setting, unlike the role-level
	 * deleteInheritance below.
	 */
	public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
		if(parentGroup!=null && childGroup!=null){
			Collection invalidRole=provider.getDependencyOfGroupHierarchy(parentGroup, childGroup);
			// A non-empty result returns 2100066; its message gives the parent and the dependent
			// entries but not the child.
			if(invalidRole!=null && invalidRole.size()>0){
				logger.error(new LogRecord(2100066,MessageFormat.format(M.getMessage(2100066), new String[]{parentGroup,invalidRole.toString()})));
				return 2100066;
			}else{
				if(provider.deleteInheritanceOfGroup(parentGroup, childGroup)==0){
					logger.debug(new LogRecord(2100044,MessageFormat.format(M.getMessage(2100044), new String[]{parentGroup,childGroup})));
					return 0;
				}
				logger.error(new LogRecord(2100045,MessageFormat.format(M.getMessage(2100045), new String[]{parentGroup,childGroup})));
				return 2100045;
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	/**
	 * Both arguments are required; a provider result of 0 returns 0, and anything else returns
	 * 2100085.
	 */
	public int exceptGroupsFromCategory(String group, String category) {
		if(group==null || category==null){
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		if(provider.exceptGroupFromCategory(group, category)==0){
			logger.debug(new LogRecord(2100084,MessageFormat.format(M.getMessage(2100084), new String[]{category, group})));
			return 0;
		}
		logger.error(new LogRecord(2100085,MessageFormat.format(M.getMessage(2100085), new String[]{category, group})));
		return 2100085;
	}

	/**
	 * Adds the role-inheritance SSD check in front of the wrapped command. Once the check passes,
	 * the wrapped command's code is returned unchanged.
	 */
	public int addInheritance(String parentRole, String childRole) {
		if(parentRole!=null && childRole!=null){
			Collection ssdcheckresult=provider.checkSSDViolatingByRoleInheritance(parentRole, childRole);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				logger.error(new LogRecord(2100127,MessageFormat.format(M.getMessage(2100127), new String[]{parentRole,childRole,ssdcheckresult.toString()})));
				return 2100127;
			}else{
				return admincommand.addInheritance(parentRole, childRole);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	/**
	 * The parent's ancestors plus the parent itself go to the provider with the new child record.
	 * findAscendentGroups must again return a modifiable collection.
	 */
	public int addDescendentOfGroup(String parentGroup, GroupInfo childGroup) {
		if(parentGroup==null || childGroup==null){
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection ascendants=provider.findAscendentGroups(parentGroup);
		ascendants.add(parentGroup);
		if(provider.addDescendant(parentGroup,childGroup,ascendants)==0){
			logger.debug(new LogRecord(2100158,MessageFormat.format(M.getMessage(2100158), new String[]{parentGroup, childGroup.getGroupID()})));
			return 0;
		}
		logger.error(new LogRecord(2100159,MessageFormat.format(M.getMessage(2100159), new String[]{parentGroup, childGroup.getGroupID()})));
		return 2100159;
	}

	/**
	 * Mirror of addDescendentOfGroup: the child's descendants plus the child itself go along with
	 * the new parent record.
	 */
	public int addAscendentOfGroup(GroupInfo parentGroup, String childGroup) {
		if(parentGroup==null || childGroup==null){
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		Collection descendants=provider.findDescendentGroups(childGroup);
		descendants.add(childGroup);
		if(provider.addAscendant(parentGroup,childGroup,descendants)==0){
			logger.debug(new LogRecord(2100156,MessageFormat.format(M.getMessage(2100156), new String[]{parentGroup.getGroupID(), childGroup})));
			return 0;
		}
		logger.error(new LogRecord(2100157,MessageFormat.format(M.getMessage(2100157), new String[]{parentGroup.getGroupID(), childGroup})));
		return 2100157;
	}

	/**
	 * Forwarded unchanged; no group-level SSD check is added here.
	 */
	public int addSsdRoleMember(String ssdSet, String role) {
		return admincommand.addSsdRoleMember(ssdSet, role);
	}

	/**
	 * Checks the user-role SSD conflict against the provider's group-aware data before forwarding
	 * the assignment.
	 */
	public int assignUser(String username, String role) {
		if(username!=null && role!=null){
			Collection ssdcheckresult=provider.checkSSDViolating(username, role);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				logger.error(new LogRecord(2100124,MessageFormat.format(M.getMessage(2100124), new String[]{ssdcheckresult.toString(),role,username})));
				return 2100124;
			}else{
				logger.debug(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
				return admincommand.assignUser(username, role);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	/**
	 * Checks run in a fixed order, each returning its own code: arguments, name uniqueness under
	 * "SSD", inheritance among the roles, then existing users who would violate the set.
	 */
	public int createSsdSet(String name, Collection roles) {
		if(name==null || roles==null || roles.size()==0){
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
			return 2010000;
		}
		int checkUniqueness=provider.checkUniqueness("SSD", name);
		if(checkUniqueness!=0){
			logger.error(new LogRecord(2010002,MessageFormat.format(M.getMessage(2010002), new String[]{"SSD", name})));
			return 2010002;
		}
		// Any inheritance relation among the listed roles refuses the set with 2100122, and the
		// related roles are listed in the message.
		Collection inheritanceRoles=provider.containsInheritance(roles);
		if(inheritanceRoles!=null && inheritanceRoles.size()!=0){
			logger.error(new LogRecord(2100122,MessageFormat.format(M.getMessage(2100122), new String[]{inheritanceRoles.toString()})));
			return 2100122;
		}
		// Users who already hold a conflicting combination block the set with 2100101.
		Collection violatingUser=provider.findUserViolatingThisSSDSet(roles);
		if(violatingUser!=null && violatingUser.size()!=0){
			logger.error(new LogRecord(2100101,MessageFormat.format(M.getMessage(2100101), new String[]{roles.toString(),violatingUser.toString()})));
			return 2100101;
		}
		// Once every check has passed, the method returns 0.
		provider.createSsdSet(name,roles);
		logger.debug(new LogRecord(2100102,MessageFormat.format(M.getMessage(2100102), new String[]{name,roles.toString()})));
		return 0;
	}

	public int alterSSDSet(String oldname, String newname) {
		return admincommand.alterSSDSet(oldname, newname);
	}

	public int deleteSsdRoleMember(String ssdSet, String role) {
		return admincommand.deleteSsdRoleMember(ssdSet, role);
	}

	public int deleteSsdSet(String name) {
		return admincommand.deleteSsdSet(name);
	}

	/**
	 * A non-empty map from containsGroupInheritance refuses the derived group with 2100130 and
	 * prints the map.
	 */
	public int createDerivedGroup(String drvGroup, Collection groups) {
		Map inheritedGroups=provider.containsGroupInheritance(groups);
		if(inheritedGroups!=null && inheritedGroups.size()>0){
			logger.error(new LogRecord(2100130,MessageFormat.format(M.getMessage(2100130), new String[]{inheritedGroups.toString()})));
			return 2100130;
		}
		if(provider.createDrvGroup(drvGroup, groups)==0){
			logger.debug(new LogRecord(2100128,MessageFormat.format(M.getMessage(2100128), new String[]{drvGroup, groups.toString()})));
			return 0;
		}else{
			logger.error(new LogRecord(2100129,MessageFormat.format(M.getMessage(2100129), new String[]{drvGroup, groups.toString()})));
			return 2100129;
		}
	}

	/**
	 * Dissolution is left wholly to the provider, with 0 or 2100135 as the outcome.
	 */
	public int disjointDerivedGroup(String drvGroup) {
		if(provider.disjointDrvGroup(drvGroup)==0){
			logger.debug(new LogRecord(2100134,MessageFormat.format(M.getMessage(2100134), new String[]{drvGroup})));
			return 0;
		}
		logger.error(new LogRecord(2100135,MessageFormat.format(M.getMessage(2100135), new String[]{drvGroup})));
		return 2100135;
	}

	/**
	 * The derived-group SSD check must be null or empty before the role is assigned; its message
	 * lists the conflicts, then the derived group, then the role.
	 */
	public int assignRoleTodrvGroup(String drvGroup, String role) {
		if(drvGroup!=null && role!=null){
			Collection ssdcheckresult=provider.checkSSDViolatingByDrvGroupRole(drvGroup, role);
			if(ssdcheckresult!=null && ssdcheckresult.size()!=0){
				logger.error(new LogRecord(2100133,MessageFormat.format(M.getMessage(2100133), new String[]{ssdcheckresult.toString(),drvGroup,role})));
				return 2100133;
			}else{
				return assignroletodrvgroup(drvGroup, role);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}
	
	/**
	 * Performs the assignment after the SSD check; failure is reported as 2100132.
	 */
	private int assignroletodrvgroup(String drvGroup, String role){
		if(provider.assignRoleToDrvGroup(drvGroup, role)==0){
			logger.debug(new LogRecord(2100131,MessageFormat.format(M.getMessage(2100131), new String[]{drvGroup, role})));
			return 0;
		}else{
			logger.error(new LogRecord(2100132,MessageFormat.format(M.getMessage(2100132), new String[]{drvGroup, role})));
			return 2100132;
		}
	}

	/**
	 * With auto session off, sessions using this role through the derived group block removal with
	 * 2100138. With it on, no lookup is made.
	 */
	public int deassignRoleFromDrvGroup(String drvGroup, String role) {
		Collection invalidUSR=null;
		if(Configure.isAutoSession()!=true){
			invalidUSR=provider.getSessionUsingRoleOfThisDrvGroup(drvGroup, role);
		}
		if(invalidUSR!=null && invalidUSR.size()>0){
			logger.error(new LogRecord(2100138,MessageFormat.format(M.getMessage(2100138), new String[]{drvGroup,role,invalidUSR.toString()})));
			return 2100138;
		}else{
			if(provider.deassignRoleFromdrvGroup(drvGroup, role)==0){
				logger.debug(new LogRecord(2100136,MessageFormat.format(M.getMessage(2100136), new String[]{drvGroup, role})));
				return 0;
			}
			logger.error(new LogRecord(2100137,MessageFormat.format(M.getMessage(2100137), new String[]{drvGroup, role})));
			return 2100137;
		}
	}

	/**
	 * Role, user, operation and permission calls from here to saveChanges pass straight through,
	 * except deassignUser, deleteRole, deleteUser and deleteInheritance.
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

	public int alterOperation(String role, String object, String operation,
			int positiveflag) {
		return admincommand.alterOperation(role, object, operation, positiveflag);
	}

	/**
	 * When the provider reports that one of the user's groups has this role, the provider removes
	 * it and reports 2100006 or 2100007. Otherwise the wrapped command handles the removal.
	 */
	public int deassignUser(String username, String role) {
		if(provider.hasHisGroupThisRole(username, role)){
			if(provider.deassignUser(username, role)==0){
				logger.debug(new LogRecord(2100006,MessageFormat.format(M.getMessage(2100006), new String[]{username, role})));
				return 0;
			}
			logger.error(new LogRecord(2100007,MessageFormat.format(M.getMessage(2100007), new String[]{username, role})));
			return 2100007;
		}else
			return admincommand.deassignUser(username, role);
	}

	/**
	 * Refuses while the role has descendants, then while any SSD set and then any DSD set contains
	 * it. Both set lookups run before either result is tested.
	 */
	public int deleteRole(String role) {
		Collection descendents=provider.findDescendentsofRole(role);
		if(descendents!=null && descendents.size()!=0){
			logger.error(new LogRecord(2100071,MessageFormat.format(M.getMessage(2100071), new String[]{role,descendents.toString()})));
			return 2100071;
		}
		Collection ssdsets=provider.findSSDSetHavingThisRole(role);
		Collection dsdsets=provider.findDSDSetHavingThisRole(role);
		if(ssdsets!=null && ssdsets.size()!=0){
			logger.error(new LogRecord(2100152,MessageFormat.format(M.getMessage(2100152), new String[]{role,ssdsets.toString()})));
			return 2100152;
		}
		if(dsdsets!=null && dsdsets.size()!=0){
			logger.error(new LogRecord(2100153,MessageFormat.format(M.getMessage(2100153), new String[]{role,dsdsets.toString()})));
			return 2100153;
		}
		// Group-related data for the role is cleared first; the wrapped command deletes the role
		// only after that succeeds.
		if(provider.clearInforelateToRole(role)==0){
			logger.debug(new LogRecord(2100213,MessageFormat.format(M.getMessage(2100213), new String[]{role})));
			return admincommand.deleteRole(role);
		}else{
			logger .error(new LogRecord(2100214,MessageFormat.format(M.getMessage(2100214), new String[]{role})));
			return 2100206;
		}
	}

	/**
	 * Clears the user's group-related data before forwarding the delete; if clearing fails, the
	 * user is left in place.
	 */
	public int deleteUser(String user) {
		if(provider.clearInforelateToUser(user)==0){
			return admincommand.deleteUser(user);
		}else{
			logger .error(new LogRecord(2100208,MessageFormat.format(M.getMessage(2100208), new String[]{user})));
			return 2100208;
		}
	}

	public int grantPermission(String role, String object, String operation,
			int positiveflag) {
		return admincommand.grantPermission(role, object, operation, positiveflag);
	}

	public int grantPermission(String role, String object, String operation) {
		return admincommand.grantPermission(role, object, operation);
	}

	public int registObject(ObjectModel om) {
		return admincommand.registObject(om);
	}

	public boolean isExistingObject(String objectId) {
		return admincommand.isExistingObject(objectId);
	}

	public int alterObject(String objID, ObjectModel om) {
		return admincommand.alterObject(objID, om);
	}

	public int deleteObject(String objID) {
		return admincommand.deleteObject(objID);
	}

	public int deleteObject(String objID, boolean relatedInfo) {
		return admincommand.deleteObject(objID, relatedInfo);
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

	public int addAscendant(Role parentRole, String childRole) {
		return admincommand.addAscendant(parentRole, childRole);
	}

	public int addDescendant(String parentRole, Role childRole) {
		return admincommand.addDescendant(parentRole, childRole);
	}

	/**
	 * With auto session off, sessions that depend on the hierarchy link block removal with
	 * 2100067. With it on, the link is forwarded for removal without a lookup.
	 */
	public int deleteInheritance(String parentRole, String childRole) {
		if(parentRole!=null && childRole!=null){
			Collection InvalidSessions=null;
			if(Configure.isAutoSession()!=true){
				InvalidSessions=provider.getDependencyOfRoleHierarchy(parentRole, childRole);
			}
			if(InvalidSessions!=null && InvalidSessions.size()!=0){
				logger.error(new LogRecord(2100067,MessageFormat.format(M.getMessage(2100067), new String[]{parentRole,childRole,InvalidSessions.toString()})));
				return 2100067;
			}else{
				return admincommand.deleteInheritance(parentRole, childRole);
			}
		}
		logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000), null)));
		return 2010000;
	}

	public int addDsdRoleMember(String dsdSet, String role) {
		return admincommand.addDsdRoleMember(dsdSet, role);
	}

	public int createDsdSet(String name, Collection roles) {
		return admincommand.createDsdSet(name, roles);
	}

	public int alterDSDSet(String oldname, String newname) {
		return admincommand.alterDSDSet(oldname, newname);
	}

	public int deleteDsdRoleMember(String dsdSet, String role) {
		return admincommand.deleteDsdRoleMember(dsdSet, role);
	}

	public int deleteDsdSet(String name) {
		return admincommand.deleteDsdSet(name);
	}

	/**
	 * Goes to the provider rather than the wrapped command, so change records are stored in the
	 * group repository.
	 */
	public void saveChanges(String uid, long _time, Collection differences) {
		provider.saveChanges(uid, _time, differences);
	}
	
	public int clearAllObject(){
		return admincommand.clearAllObject();
	}
	
	public int registOperation(String operation){
		return admincommand.registOperation(operation);
	}
	
	public int deleteOperation(String operation){
		return admincommand.deleteOperation(operation);
	}
	
	public LogWrapper getLogger() {
		return logger;
	}
	
	/**
	 * Replaces only this object's logger; the wrapped command keeps the one given at construction.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}
	
	/**
	 * Forwarded to the wrapped command unchanged.
	 */
	public void saveAccessLog(String uid, long time, AccessLog al){
		admincommand.saveAccessLog(uid, time, al);
	}
}
