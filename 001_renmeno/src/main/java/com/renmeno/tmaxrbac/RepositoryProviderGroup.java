/*
 * Declares one provider contract covering permissions, groups and their inheritance, derived
 * groups, categories and delegation bundles, sessions, SSD and DSD checks, access checks and
 * change history. Apart from saveChanges, which returns void, the calls that add, assign, revoke,
 * clear or delete return an int result, while queries return collections, maps, strings, GroupInfo
 * or GroupStructure. Methods are keyed by plain String identifiers, with GroupInfo used where a
 * whole group record is supplied.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.Session;
import com.renmeno.tmaxrbac.difference.DifferenceRS;

import java.util.Collection;
import java.util.Map;

public interface RepositoryProviderGroup {
    /**
     * 이 <code>Provider</code>가 관리하는 퍼미션 객체에 주어진 객체 ID를 가진 객체가 존재하는지의 여부를 반환한다.
     *
     * @param id 확인할 객체 ID
     * @return boolean  ID를 가진 객체가 존재할 경우 또는 주어진 객체 ID가 null일 경우  <code>true</code>,그렇지 않다면 <code>false</code>
     */
    public boolean isExistingObject (String id);

    /**
     * Takes the permission id as an int, while the three-argument revokePermission takes it as a
     * String, so callers convert between the two forms.
     */
    public int grantPermission (
        String role,
        String object,
        String operation,
        int permid);

    /**
     * The three revokePermission overloads narrow the target from role alone, to role and object,
     * to role, object and permission id.
     */
    public int revokePermission (String role, String object, String permid);

    public int revokePermission (String role);

    public int revokePermission (String role, String object);

    /**
     * Each clear call is keyed by a single identifier of a different kind: user, role, group or
     * category.
     */
    public int clearInforelateToUser (String userid); 

    public int clearInforelateToRole (String roleid);

    public int clearInforelateToGroup (String groupid);

    public int clearInforelateToCategory (String category);

    /**
     * Takes a whole Session object rather than a session id string, unlike the session-based
     * queries further down.
     */
    public Collection getObjects (Session session);

    /**
     * 이름과 id에 대한 유일성을 검사한다. id가 매개변수로 전달되었을 때는 id에 대한 유일성을 확인하는 것이며,
     * id가 넘어오지 않았을 때는 이름이 매개변수 name의 이름과 같은 것이 있는 지를 검사한다.
     *
     * @param name 유일성을 검사하고자 하는 이름
     * @param id 유일성을 검사하고자 하는 id
     * @return int 성공하면 0이 반환되며, 이름 또는 id가 중복되었던 경우 
     * <code>INVALID_USER_NAME_DUPLICATED</code> 또는 
     * <code>INVALID_USER_ID_DUPLICATED</code>가 반환된다.
     */
    public int checkUniqueness (String name, String id);

    /**
     * The name lookups return the matching id as a String, with separate methods for roles, groups
     * and derived groups.
     */
    public String findRoleID (String name);

    public String findGroupID (String name);

    public Collection findDescendentsofRole (String groupid);

    public String findDrvGroupID (String name);

    public Collection findAllCategorys ();

    public int addCategory (String category);

    /**
     * Binds several groups in one call by taking an array of group ids for a single category.
     */
    public int bindUpGroupsInCategory (String[] gid, String category);

    public int deleteCategory (String category);

    public Collection findGroupsOfCategory (String category);

    public int exceptGroupFromCategory (String category, String gid);

    public int deleteRelationOfCategoryGroup (String category);

    public Collection bindingGroups (String category);

    /**
     * Creation takes a full GroupInfo, while alterGroup and alterDrvGroup change only the name for
     * an existing id.
     */
    public int addGroup (GroupInfo ginfo);

    public int alterGroup (String id, String groupname);

    public int alterDrvGroup (String id, String groupname);

    /**
     * These removal calls each take only the group id and return an int result.
     */
    public int deleteAllUserfromGroup (String groupId);

    public int deleteAllRolefromGroup (String groupId);

    public int deleteHierarchyOfGroup (String groupId);

    public int deleteGroup (String groupId);

    public int assignUserToGroup (String userId, String groupId);

    public int deassignUserFromGroup (String userId, String groupId);

    /**
     * Returns a boolean for a group and a proposed ascendent without changing anything, unlike
     * addInheritance, which takes the same pair plus role and user collections.
     */
    public boolean isMakingCycle (
        String group,
        String ascendent);

    public Collection getParents (String group);

    public int addInheritance (
        String group,
        String ascendent,
        Collection role,
        Collection user);

    /**
     * addAscendant supplies the new group as GroupInfo on the ascendent side, and addDescendant
     * supplies it on the descendent side; both also take a role collection.
     */
    public int addAscendant (GroupInfo ascendent, String descendent, Collection role);

    public int addDescendant (String ascedent, GroupInfo descendent, Collection role);

    public int assignRole (String groupId, String roleId);

    public int deassignRole (String groupId, String roleId);

    /**
     * Two delete calls share the same group and parent id parameters.
     */
    public int deleteInheritanceOfGroup (String groupId, String parentId);

    public int deleteInheritance (String groupId, String parentId);

    public Collection findAscendentGroups (String groupId);

    public Collection findDescendentGroups (String groupId);

    public Collection getChildrenGroups (String groupId);

    /**
     * Two getRoots overloads exist: one scoped to a given group and one without arguments.
     */
    public Collection getRoots (String group);

    public Collection getRoots ();    

    /**
     * Takes a collection of group ids and returns a Map, while containsInheritance takes the same
     * kind of argument and returns a Collection.
     */
    public Map containsGroupInheritance (Collection gid);

    /**
     * Derived groups are created from an id and a role collection, and roles are then added or
     * removed one at a time by id.
     */
    public int createDrvGroup (String dgid, Collection roles);

    public int disjointDrvGroup (String groupId);

    public int deassignRoleFromdrvGroup (String dgid, String roleId);

    public int assignRoleToDrvGroup (String dgid, String roleId);

    /**
     * A user session is created from a user id, a session id and the collection of roles to
     * attach, returning an int result.
     */
    public int createSession (
        String uid,
        String sessionId,
        Collection roles);

    public Collection findDrvGroupAssignThisRole (String roleId);

    public Collection findGroupAssignThisRole (String roleId);    

    public Collection considerHierarchyToAssign (String groupId, String roleId);

    public Collection getAvailableRoleOfUser (String userId);

    public Collection getAvailableUserOfRole (String roleId);
    
    public Collection findAvailableRoleOfUser (String userId);    
    
    public Collection findAvailableUserOfRole (String userId);

    public Collection findThisRolesAtHisAscendents (String roleId);

    public Collection getSessionUsingRoleOfThisGroup (
        String groupId,
        String roleId);

    /**
     * Takes a user id and a group id, the same parameters as deassignUserFromGroup.
     */
    public int deassignUser (String userId, String groupId);

    public boolean hasHisGroupThisRole (String groupId, String roleName);

    public Collection getDependencyOfGroupHierarchy (
        String groupId,
        String roleId);
    
    public Collection getGroupRoleOfSessions (String groupId, String roleId);

    public Collection getDependencyOfRoleHierarchy (
        String groupId,
        String roleId);

    public Collection sessionRoles (String sessionId);

    public Collection assignedGroups (String roleId);

    public Collection assignedUsers (String roleId);

    public Collection authroizedGroups (String roleId);

    public Collection authorizedUsers (String roleId);

    /**
     * The direct and inherited queries come in pairs, one from a group to its roles and one from a
     * role to its groups.
     */
    public Collection directAssignedRolesOfGroup (String groupId);    
    
    public Collection directAssignedGroupsOfRole (String roleId);       

    public Collection directAuthorizedRolesOfGroup (String groupId);

    public Collection directAuthorizedGroupsOfRole (String roleId);     
    
    public Collection inheritedAssignedRolesOfGroup (String groupId);
    
    public Collection inheritedAssignedGroupsOfRole (String roleId);   

    public Collection inheritedAuthorizedRolesOfGroup (String groupId);
    
    public Collection inheritedAuthorizedGroupsOfRole (String roleId);        

    /**
     * Bundles are linked to a group one category at a time, but unlinkBundlefromGroup takes a
     * collection of categories.
     */
    public int linkBundletoGroup (String gid, String category);

    public int decomposeDelegationBundle (String category);

    public int unlinkBundlefromGroup (String gid, Collection category);

    public Collection userlinkeddelegationBundles (String userId);

    public Collection bundlelinkedusers (String category);

    public Collection grouplinkeddelegationBundles (String gid);

    public Collection delegationBundles ();

    public int clearsuchBundle (String bundleId);

    public Collection directGroupPermissions (String gid);

    public Collection inheritedGroupPermissions (String gid);

    public Collection userPermissions (String userId);

    public Collection userPermissionscontaingindelegation (String userId);

    /**
     * This overload narrows the user's permissions to a single session id.
     */
    public Collection userPermissions (String userId, String sessionId);

    public Collection userOperationsOnObject (String userId, String role);

    public Collection defaultUserSessions (String userId);

    /**
     * The two checkAccess overloads that return boolean check one operation on one object, the
     * four-argument form adding a perm string.
     */
    public boolean checkAccess (
        String sessionId,
        String operation,
        String object);

    public boolean checkAccess (
        String sessionId,
        String operation,
        String object,
        String perm);

    /**
     * The two checkAccess overloads that return Map take a collection of operations, and one of
     * them also takes a single object id.
     */
    public Map checkAccess (String sessionId, Collection ops);

    public Map checkAccess (String sessionId, Collection ops, String objectId);

    public Collection containsInheritance (Collection gid);

    public Collection derivedGroups ();

    public Collection derivedGroups (String groupId);

    public Collection getUsersOfDerivedGroup (String dgid);

    public Collection assignedRolesOfDerivedGroup (String dgid);

    public Collection authorizedRolesOfDerivedGroup (String dgid);
    
    /**
     * The SSD checks return a Collection; the no-argument form and the overloads taking a set id,
     * bundle, group, user or inheritance pair each check a different source of role assignment.
     */
    public Collection findUserViolatingThisSSDSet (Collection users);
 
    public Collection findSSDSetHavingThisRole (String roleId);    

    public int createSsdSet (String ssdname, Collection roles);

    public Collection checkSSDViolating ();

    public Collection checkSSDViolating (String setid, String role);

    public Collection checkSSDViolatingbydelegation (
        String bundleId,
        String role);

    public Collection checkSSDViolationgbygroupdelegation (
        String groupId,
        String role);

    public Collection checkSSDViolatingByGroupRole (
        String groupId,
        String role);

    public Collection checkSSDViolatingByGroupUser (
        String groupId,
        String userId); 

    public Collection checkSSDViolatingByRoleInheritance (
        String ascendent,
        String descendent);

    public Collection checkSSDViolatingByGroupInheritance (
        String descendentGroup,
        String ascendentGroup);

    public Collection checkSSDViolatingByDrvGroupRole (
        String groupId,
        String roleId);

    /**
     * The DSD checks come as a no-argument form and a form taking a collection of role ids.
     */
    public Collection checkDSDViolating ();

    public Collection findDSDSetHavingThisRole (String roleId);
    
    public Collection checkDSDViolating (Collection roleId);
    
    public Collection findAvailableRoleOfGroup (String groupId);    

    /**
     * A group session is created with a group id, a session id and a collection, is deleted by
     * session id alone, and has roles added or dropped by group, session and role id.
     */
    public int createGroupSession (String groupId, String sessionId, Collection ar);

    public int deleteGroupSession (String sessionId);

    public int addActiveGroupRole (String groupId, String sessionId, String roleId);

    public int dropActiveGroupRole (String groupId, String sessionId, String roleId);

    public Collection userSessions (String userId);

    public Collection userSessionsByGroup (String groupId);

    public Collection userSessionsBydrvGroup (String drvGroupId);

    public Collection groupSessions (String groupId);

    public Collection drvgroupSessions (String drvGroupId);

    public Collection findAvailableRoleOfDrvGroup (String drvgroupId);

    /**
     * Derived group sessions follow the same create, delete, add and drop pattern as group
     * sessions, keyed by the derived group id.
     */
    public int createDrvGroupSession (String drvgroupId, String sessionId, 
        Collection ar);

    public int deleteDrvGroupSession (String sessionId);

    public int addActiveDrvGroupRole (
        String drvGroupId,
        String sessionId,
        String roleId);

    public int dropActiveDrvGroupRole (
        String drvGroupId,
        String sessionId,
        String roleId);

    public Collection getSessionUsingRoleOfThisDrvGroup (
        String drvGroupId,
        String roleId);
   
    /**
     * A GroupInfo can be looked up either by group name or by group id.
     */
    public GroupInfo getGroupInfoByName (String name);

    public GroupInfo getGroupInfoByID (String groupId);
    
    /**
     * Returns the category as a String for a given session id.
     */
    public String getCategory(String sessionId);
    
    /**
     * 제공자에 대한 변경 사항을 기록한다.
     *
     * @param category 설정에 관한 구분 타입
     * @param time task에 대한 변경이 이루어진 시간
     * @param changes 변경 내용
     */
    public void saveChanges (String category, long time, Collection changes);
    
    /**
     * 제공자에 대한 변경 내용을 반환한다.
     *
     * @param startTime 검색을 시작할 시간
     * @param endTime 검색을 종료할 시간
     * @param start 검색 시작 위치
     * @param count 검색 개수
     * @param category 설정에 관한 구분 타입
     * @param eventType 변경에 대한 이벤트 타입
     * @param changeType 변경 사항
     * @return 변경 내용
     */
    public LimitedCollection getChanges (
        long startTime,
        long endTime,
        int start,
        int count,
        String category,
        int eventType,
        int changeType);
    /**
     * Pages through results with only start and count, without the time window, category and type
     * filters that getChanges takes.
     */
    public DifferenceRS getLatestChanges(int start, int count);
    
    /**
     * Takes the category as an int, whereas the other category parameters in this interface are
     * Strings.
     */
    public Collection groupSessionRoles (int category, String sessionId);  
    
    /**
     * Returns the <code>GroupStructure</code> that contains all of existing groups 
     * and their inheritances.
     *  
     * @return GroupStructure
     */
    public GroupStructure getGroups ();
    
    /**
     * Returns the <code>GroupStructure</code> that contains all of existing 
     * relations of group and role.
     *  
     * @return GroupStructure
     */    
    public GroupStructure getGARelations ();
}
