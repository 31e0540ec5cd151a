package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.Session;
import com.renmeno.tmaxrbac.difference.DifferenceRS;

import java.util.Collection;
import java.util.Map;

/**
 * Repository operations for groups, derived groups, categories, sessions and separation-of-duty
 * sets. Most mutators return an int status and most queries return an untyped Collection. The
 * element types and status meanings are left to each implementation.
 */
public interface RepositoryProviderGroup {
    /**
     * clear infomation relate to user
     *
     * @param userName a string
     * @return int
     */
    public int clearInforelateToUser(String userName);

    /**
     * clear infomation relate to role
     *
     * @param roleID a string
     * @return int
     */
    public int clearInforelateToRole(String roleID);

    /**
     * clear infomation relate to group
     *
     * @param groupID a string
     * @return int
     */
    public int clearInforelateToGroup(String groupID);

    /**
     * leave this category.
     *
     * @param exp expression.
     * @return int
     */
    public int clearInforelateToCategory(String exp);

    /**
     * return user objects which include user name and ID
     *
     * @param session session
     * @return Collection
     */
    public Collection getObjects(Session session);

    /**
     * check uniquness
     *
     * @param dnname a string
     * @param exp    a string
     * @return int
     */
    public int checkUniqueness(String dnname, String exp);

    /**
     * find roleID from db
     *
     * @param rolename a string
     * @return String
     */
    public String findRoleID(String rolename);

    /**
     * find group id
     *
     * @param groupName a string
     * @return String
     */
    public String findGroupID(String groupName);


    /**
     * find nested roles above of hierarchy
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection findDescendentsofRole(String roleID);


    /**
     * find drvgroup
     *
     * @param groupName a string
     * @return String
     */
    public String findDrvGroupID(String groupName);

    /**
     * find categorys
     *
     * @return Collection
     */
    public Collection findAllCategorys();

    /**
     * add new group category
     *
     * @param name a string
     * @return int
     */
    public int addCategory(String name);

    /**
     * Binding up category with created groups.
     *
     * @param targets   ids array
     * @param exp       a string
     * @return int
     */
    public int bindUpGroupsInCategory(String[] targets, String exp);

    /**
     * delete category
     *
     * @param exp string expression
     * @return int
     */
    public int deleteCategory(String exp);

    /**
     * find groups on category.
     *
     * @param exp a string
     * @return Collection
     */
    public Collection findGroupsOfCategory(String exp);

    /**
     * exclude child group id from parent group id from db
     *
     * @param exp         a string
     * @param categoryexp a string
     * @return int
     */
    public int exceptGroupFromCategory(String exp, String categoryexp);

    /**
     * delete relations of category group.
     *
     * @param name a string
     * @return int
     */
    public int deleteRelationOfCategoryGroup(String name);

    /**
     * binding group
     *
     * @return Collection
     */
    public Collection bindingGroups(String name);

    /**
     * add group
     *
     * @param groupInfo group information
     * @return int
     */
    public int addGroup(GroupInfo groupInfo);

    /**
     * alter group
     *
     * @param expValue a string
     * @param string   a string
     * @return int
     */
    public int alterGroup(String expValue, String string);

    /**
     * alter group under group base
     *
     * @param oldGroup a string
     * @param newName  a string
     * @return int
     */
    public int alterDrvGroup(String oldGroup, String newName);


    /**
     * delete all users from group
     *
     * @param expvalue a string
     * @return int
     */
    public int deleteAllUserfromGroup(String expvalue);

    /**
     * This is the role counterpart of deleteAllUserfromGroup, keyed by the same expression value
     * and returning an int status.
     */
    public int deleteAllRolefromGroup(String expvalue);


    /**
     * delete hierarchy of group
     *
     * @param name a string
     * @return int
     */
    public int deleteHierarchyOfGroup(String name);

    /**
     * delete group from db
     *
     * @param name a string
     * @return int
     */
    public abstract int deleteGroup(String name);

    /**
     * find user if userID exist
     *
     * @param name a string
     * @param exp  a string
     * @return int
     */
    public abstract int assignUserToGroup(String name, String exp);

    /**
     * unassign user from group
     *
     * @param name a string
     * @param exp  a string
     * @return int
     */
    public abstract int deassignUserFromGroup(String name, String exp);

    /**
     * check if it's making a cycle.
     *
     * @param exp       a string
     * @param otherexp a string
     * @return boolean
     */
    public boolean isMakingCycle(String exp, String otherexp);

    /**
     * find parents of group
     *
     * @param name a string
     * @return Collection
     */
    public Collection getParents(String name);

    /**
     * add inheritance
     *
     * @param expas a string
     * @param expde a string
     * @return int
     */
    public int addInheritance(String expas, String expde, Collection rolepars, Collection roledesc);

    /**
     * add new parent group
     *
     * @param groupInfo group information
     * @param groupID   string
     * @param roles     Collection
     * @return int
     */
    public int addAscendant(GroupInfo groupInfo, String groupID, Collection roles);

    /**
     * add unit and inheritance
     *
     * @param expParent string
     * @param groupInfo group information
     * @param roles     Collection
     * @return int
     */
    public int addDescendant(String expParent, GroupInfo groupInfo, Collection roles);

    /**
     * assign group to role
     *
     * @param roleID  string
     * @param groupID string
     * @return int
     */
    public int assignRole(String roleID, String groupID);

    /**
     * deassign group from role
     *
     * @param roleID  string
     * @param groupID string
     * @return int
     */
    public int deassignRole(String roleID, String groupID);

    /**
     * delete grouprole hierarchy
     *
     * @param groupID string
     * @param roleID  string
     * @return int
     */
    public int deleteInheritanceOfGroup(String roleID, String groupID);

    /**
     * delete group inheritance
     *
     * @param parent string
     * @param child  string
     * @return int
     */
    public int deleteInheritance(String parent, String child);

    /**
     * getting to know hierarchical state of given groups
     *
     * @param name a string
     * @return Collection
     */
    public Collection findAscendentGroups(String name);

    /**
     * getting to know hierarchical state of given groups above
     *
     * @param name String
     * @return Collection
     */
    public Collection findDescendentGroups(String name);


    /**
     * returns children of given group
     *
     * @param name a string
     * @return Collection
     */
    public Collection getChildrenGroups(String name);


    /**
     * return the befor level of hierarchy
     *
     * @param name a string
     * @return Collection
     */
    public Collection getRoots(String name);

    /**
     * This overload takes no argument, unlike getRoots(String name), which is limited to one
     * group.
     */
    public Collection getRoots();

    /**
     * check group inheritance
     *
     * @param params Collection
     * @return Map
     */
    public Map containsGroupInheritance(Collection params);

    /**
     * create derived group
     * create  only one session object of group type;;.
     *
     * @param name string
     * @param exps Collection
     * @return int
     */
    public int createDrvGroup(String name, Collection exps);

    /**
     * disjoint derived group with base group
     * just mean deallocate group object and getting reference.
     *
     * @param name string
     * @return int
     */
    public int disjointDrvGroup(String name);

    /**
     * unassign base group in derived group
     *
     * @param relate    string
     * @param basegroup string
     * @return int
     */
    public int deassignRoleFromdrvGroup(String relate, String basegroup);

    /**
     * assign group to derived group
     *
     * @param basegroup string
     * @param target    string
     * @return int
     */
    public int assignRoleToDrvGroup(String basegroup, String target);

    /**
     * create session
     *
     * @param name  a string
     * @param user  a string
     * @param roles a string
     * @return int
     */
    public int createSession(String name, String user, Collection roles);

    /**
     * find derived group that assign this role
     * find derived group in this set.
     *
     * @param baserole a string
     * @return Collection
     */
    public Collection findDrvGroupAssignThisRole(String baserole);

    /**
     * find group which assigns this role
     *after find base groups of derived group, find all roles of the base groups.
     *
     * @param basegroup string
     * @return Collection
     */
    public Collection findGroupAssignThisRole(String basegroup);

    /**
     * conside hierarchies
     *
     * @param targetexp  a string
     * @param relatedexp a string
     * @return Collection
     */
    public abstract Collection considerHierarchyToAssign(String targetexp, String relatedexp);

    /**
     * available roles that user can get
     *
     * @param userID a string
     * @return Collection
     */
    public Collection getAvailableRoleOfUser(String userID);

    /**
     * available users that role can get
     *
     * @param roleID string
     * @return Collection
     */
    public Collection getAvailableUserOfRole(String roleID);

    /**
     * find role of user
     *
     * @param userID a string
     * @return Collection
     */
    public Collection findAvailableRoleOfUser(String userID);

    /**
     * find available users of role that this role can get
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection findAvailableUserOfRole(String roleID);

    /**
     * find roles of this role ;
     *
     * @param exp a string
     * @return Collection
     */
    public Collection findThisRolesAtHisAscendents(String exp);

    /**
     * find users who incorporate this group contains this role
     * sessions belong to the user and group must be inclusive.
     *
     * @param groupID a string
     * @param roleID  a string
     * @return Collection
     */
    public Collection getSessionUsingRoleOfThisGroup(String groupID, String roleID);

    /**
     * unassign user to role
     *
     * @param groupID  String
     * @param userName string
     * @return int
     */
    public int deassignUser(String groupID, String userName);

    /**
     * find this role of hierarchy in assigned this group.
     *
     * @param groupID a string
     * @param roleID  a string
     * @return boolean
     */
    public boolean hasHisGroupThisRole(String groupID, String roleID);

    /**
     * find dependecies of group hierarchy
     *
     * @param groupID a string
     * @return Collection
     */
    public Collection getDependencyOfGroupHierarchy(String groupID, String roleID);


    /**
     * find group roles and sessions
     *
     * @param groupID String
     * @param roleID  String
     * @return Collection
     */
    public Collection getGroupRoleOfSessions(String groupID, String roleID);


    /**
     * find dependencies of role hierarchy
     *
     * @param entityID a string
     * @param roleID   String
     * @return Collection
     */
    public Collection getDependencyOfRoleHierarchy(String entityID, String roleID);

    /**
     * get user role in session
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection sessionRoles(String sessionName);

    /**
     * get assigned groups at role
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection assignedGroups(String roleID);


    /**
     * get assigned users at role
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection assignedUsers(String roleID);

    /**
     * get authroized groups at role
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection authroizedGroups(String roleID);

    /**
     * get authorized users at role
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection authorizedUsers(String roleID);

    /**
     * find roles of group with no hierarchy
     *
     * @param groupType a string
     * @return Collection
     */
    public Collection directAssignedRolesOfGroup(String groupType);

    /**
     * find groups of role with no hierarchy
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection directAssignedGroupsOfRole(String roleID);

    /**
     * find role to group of direct route
     *
     * @param groupType a string
     * @return Collection
     */
    public Collection directAuthorizedRolesOfGroup(String groupType);

    /**
     * getting group of role at group base of direct route
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection directAuthorizedGroupsOfRole(String roleID);


    /**
     * find roles of group with hierarchy as inherited roles
     *
     * @param groupType a string
     * @return Collection
     */
    public Collection inheritedAssignedRolesOfGroup(String groupType);

    /**
     * find groups of role with hierarchy as inherited groups
     *
     * @param groupType a string
     * @return Collection
     */
    public Collection inheritedAssignedGroupsOfRole(String groupType);

    /**
     * find roles of group with hierarchy as inherited roles
     *
     * @param group a string
     * @return Collection
     */
    public Collection inheritedAuthorizedRolesOfGroup(String group);

    /**
     * find groups of role with hierarchy as inherited groups
     *
     * @param role a string
     * @return Collection
     */
    public Collection inheritedAuthorizedGroupsOfRole(String role);

    /**
     * direct group permisssion with direct route
     *
     * @param group a string
     * @return Collection
     */
    public Collection directGroupPermissions(String group);

    /**
     * inherited group permission
     *
     * @param group a string
     * @return Collection
     */
    public Collection inheritedGroupPermissions(String group);

    /**
     * find user permission
     *
     * @param userid a string
     * @return Collection
     */
    public Collection userPermissions(String userid);

    /**
     * kind of user's role
     *
     * @param userName a string
     * @return Collection
     */
    public Collection userOperationsOnObject(String userName, String gatecode);

    /**
     * get default user sessions
     *
     * @param groupExp a string
     * @return Collection
     */
    public Collection defaultUserSessions(String groupExp);

    /**
     * check if there is a cycle.
     *
     * @param relations a string
     * @return Collection
     */
    public Collection containsInheritance(Collection relations);

    /**
     * get derived group
     *
     * @return Collection
     */
    public Collection derivedGroups();


    /**
     * get derived group of user
     *
     * @param userName a string
     * @return Collection
     */
    public Collection derivedGroups(String userName);

    /**
     * get derived group
     *
     * @param derivedGroup a string
     * @return Collection
     */
    public Collection getUsersOfDerivedGroup(String derivedGroup);

    /**
     * get roles of derived group
     *
     * @param drvGroup a string
     * @return Collection
     */
    public Collection assignedRolesOfDerivedGroup(String drvGroup);

    /**
     * get authorized roles of derived group
     *
     * @param drvGroup a string
     * @return Collection
     */
    public Collection authorizedRolesOfDerivedGroup(String drvGroup);

    /**
     * find users violate this ssd set
     *
     * @param roleIds Collection
     * @return Collection
     */
    public Collection findUserViolatingThisSSDSet(Collection roleIds);

    /**
     * find ssd set which has this roles
     *
     * @param roleID a string
     * @return Collection
     */
    public Collection findSSDSetHavingThisRole(String roleID);

    /**
     * create ssd information on database
     *
     * @param ssdName   a string
     * @param members   a vector
     */
    public int createSsdSet(String ssdName, Collection members);

    /**
     * check ssd violate
     *
     * @return Collection
     */
    public Collection checkSSDViolating();


    /**
     * check ssd violating hierarchically.
     *
     * @param member String
     * @param role   String
     * @return Collection
     */
    public Collection checkSSDViolating(String member, String role);

    /**
     * check ssd violating by group role
     *
     * @param target String
     * @param role   String
     * @return Collection
     */
    public Collection checkSSDViolatingByGroupRole(String target, String role);

    /**
     * check ssd violating by group user
     *
     * @param group  String
     * @param userid String
     * @return Collection
     */
    public Collection checkSSDViolatingByGroupUser(String group, String userid);

    /**
     * check ssd violating by role hierarchy
     *
     * @param parent String
     * @param child  String
     * @return Collection
     */
    public Collection checkSSDViolatingByRoleInheritance(String parent, String child);

    /**
     * check ssd violating by group hierarchy
     *
     * @param parent String
     * @param child  String
     * @return Collection
     */
    public Collection checkSSDViolatingByGroupInheritance(String parent, String child);

    /**
     * check ssd violating by derived group role
     *
     * @param drvGroup String
     * @param child    String
     * @return Collection
     */
    public Collection checkSSDViolatingByDrvGroupRole(String drvGroup, String child);

    /**
     * check dsd violating list
     *
     * @return Collection
     */
    public Collection checkDSDViolating();

    /**
     * find dsd set that have this role
     *
     * @param roleID String
     * @return Collection
     */
    public Collection findDSDSetHavingThisRole(String roleID);

    /**
     * check against dsd constraints
     *
     * @return Collection
     */
    public Collection checkDSDViolating(Collection members);

    /**
     * find role of group
     *
     * @param groupName a string
     * @return Collection
     */
    public Collection findAvailableRoleOfGroup(String groupName);


    /**
     * add group session
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roles       a string
     * @return int
     */
    public int createGroupSession(String sessionName, String groupName, Collection roles);

    /**
     * delete group session object
     *
     * @param name a string
     * @return int
     */
    public int deleteGroupSession(String name);

    /**
     * add role in session object
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roleName    a string
     * @return int
     */
    public int addActiveGroupRole(String sessionName, String groupName, String roleName);

    /**
     * unassign group role into session
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roleName    a string
     * @return int
     */
    public int dropActiveGroupRole(String sessionName, String groupName, String roleName);

    /**
     * getting user sessions
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection userSessions(String sessionName);

    /**
     * getting user sessions with dependencies
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection userSessionsByGroup(String sessionName);

    /**
     * getting user sessions with dependencies
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection userSessionsBydrvGroup(String sessionName);

    /**
     * getting user sessions with dependencies
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection groupSessions(String sessionName);

    /**
     * getting user sessions with dependencies
     *
     * @param sessionName a string
     * @return Collection
     */
    public Collection drvgroupSessions(String sessionName);

    /**
     * find role from derived group base
     *
     * @param drvGroupName a string
     * @return Collection
     */
    public Collection findAvailableRoleOfDrvGroup(String drvGroupName);

    /**
     * create derived group session
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roles       vector
     * @return int
     */
    public int createDrvGroupSession(String sessionName, String groupName, Collection roles);

    /**
     * delete derived group session
     *
     * @param sessionName String
     * @return int
     */
    public int deleteDrvGroupSession(String sessionName);

    /**
     * add active role from group base
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roleName    a string
     * @return int
     */
    public int addActiveDrvGroupRole(String sessionName, String groupName, String roleName);

    /**
     * drop active derived group  role
     *
     * @param sessionName a string
     * @param groupName   a string
     * @param roleName    a string
     * @return int
     */
    public int dropActiveDrvGroupRole(String sessionName, String groupName, String roleName);

    /**
     * getting user, session of roles using drvgroup.
     *
     * @param groupName DrvGroup name or exp or roleExp.
     * @param roleName  a string
     * @return Collection
     */
    public Collection getSessionUsingRoleOfThisDrvGroup(String groupName, String roleName);

    /**
     * Getting group information by expression.
     *
     * @param exp        a string
     * @return GroupInfo definend as GroupInfo interface class.
     */
    public GroupInfo getGroupInfoByName(String exp);

    /**
     * Getting group information by group id.
     *
     * @param groupid    a string
     * @return GroupInfo definend as GroupInfo interface class.
     */
    public GroupInfo getGroupInfoByID(String groupid);

    /**
     * Returns the category for the given group as a String.
     */
    public String getCategory(String group);

    /**
     * Records a batch of changes under a command and the number rn. getChanges later queries them
     * by a long range.
     */
    public void saveChanges(String cmd, long rn, Collection changes);

    /**
     * Returns a page of recorded changes between from and to, starting at offset with at most
     * pageSize entries. The group, classType and status arguments filter the result.
     */
    public LimitedCollection getChanges(long from, long to, int offset, int pageSize, String group, int classType, int status);

    /**
     * Returns the recentCount latest changes as a DifferenceRS, starting from index.
     */
    public DifferenceRS getLatestChanges(int recentCount, int index);

    /**
     * Returns the session roles for a group expression. The int vt is passed through to the
     * implementation.
     */
    public Collection groupSessionRoles(int vt, String exp);

    /**
     * Returns the group structure as a GroupStructure. getGARelations returns the same type.
     */
    public GroupStructure getGroups();

    public GroupStructure getGARelations();
}
