package com.renmeno.tmaxrbac;

import java.util.Collection;

/**
 * Unit-based repository operations, which the comments call "unit" while the names say group.
 * Mutators return an int status and queries return an untyped Collection.
 */
public interface RepositoryProviderLegacy {
    /**
     * assign role to unit
     *
     * @param unitid a string
     * @param roleid a string
     * @return int
     */
    public int assignRole(String unitid, String roleid);

    /**
     * assign user to unit base
     *
     * @param unitid a string
     * @param userid a string
     * @return int
     */
    public int assignUser(String unitid, String userid);

    /**
     * session correspond with unitmolecule
     *
     * @param mline a string
     * @return int
     */
    public int correspondWithMoleculeToGroupSession(String sessionID, String mline);

    /**
     * deassign role from unit
     *
     * @param unitid String
     * @param roleid String
     * @return int
     */
    public int deassignRole(String unitid, String roleid);

    /**
     * deassign user from unit
     *
     * @param unitID String
     * @param userID String
     * @return int
     */
    public int deassignUser(String unitID, String userID);

    /**
     * delete correspondence with unitmolecule
     *
     * @param mqname a string
     * @return int
     */
    public int deleteCorrespondenceWithMoleculeFromGroupSession(String mqname, String unitmolecule);

    /**
     * get roles using unitname array
     *
     * @param ids a string
     * @return Collection
     */
    public Collection getAuthRolesOfGroups(Collection ids);

    /**
     * getting unit's authorization
     *
     * @param ids a string
     * @return Collection
     */
    public Collection getGroupPermissions(Collection ids);

    /**
     * getting unit's permission
     *
     * @param id a string
     * @return Collection
     */
    public Collection getGroupPermissions(String id);

    /**
     * find groups roleid
     *
     * @param roleid a string
     * @return Collection
     */
    public Collection getGroupsHavingthisRole(String roleid);

    /**
     * getting user id that is mapped by unit
     *
     * @return Collection
     */
    public Collection getMappedUsersID();

    /**
     * get operations that can execute with rolename and gate
     *
     * @param roleID       a string
     * @param resourceName resource name
     * @return Collection
     */
    public Collection getOperationOnRolesObject(Collection roleID, String resourceName);

    /**
     * get operations using roleid array
     *
     * @param ids a string
     * @return Collection
     */
    public Collection getPermissionfromRoles(Collection ids);

    /**
     * find roles using group id
     *
     * @param ids a string
     * @return Collection
     */
    public Collection getRolesOfGroups(Collection ids);

    /**
     * get role list getting in user object
     *
     * @param userName user name
     * @return Collection
     */
    public Collection getRolesOfUser(String userName);

    /**
     * find user having role
     *
     * @param roleid roleid
     * @return Collection
     */
    public Collection getUsersHavingthisRole(String roleid);

    /**
     * find users at ascendents
     *
     * @param name a string
     * @return Collection
     */
    public Collection findAscendentGroups(String name);

    /**
     * find users hierarchical ID
     *
     * @param hid a string
     * @return Collection
     */
    public Collection findDescendentGroups(String hid);

    /**
     * find parents of unit that is below hierarchy of unit at ascendent heightly
     *
     * @param hid a string
     * @return Collection
     */
    public Collection getGroups(String hid);

    /**
     * help session
     *
     * @param unitID a string
     * @return Collection
     */
    public Collection getUsers(String unitID);

    /**
     * return children of given unit
     *
     * @param id a string
     * @return Collection
     */
    public Collection getChildrenGroups(String id);

    /**
     * find operations on gate
     *
     * @param userName a string
     * @param uid      a string
     * @return Collection
     */
    public Collection getUserOperationOnObject(String userName, String uid);

    /**
     * get operations
     *
     * @param id a string
     * @return Collection
     */
    public Collection getUserPermissions(String id);

    /**
     * get user mappings
     *
     * @param userName user name
     * @return Collection
     */
    public Collection getUserSessions(String userName);

    /**
     * find authorized unitnames
     *
     * @param rolename a string
     * @return Collection
     */
    public Collection getAuthroizedGroups(String rolename);

    /**
     * find authorized unit of roles(parents)
     *
     * @param rolename Role Name
     * @return Collection
     */
    public Collection findAuthroizedGroups(String rolename);

    /**
     * find authorized users of roles(parents)
     *
     * @param rolename a string
     * @return Collection
     */
    public Collection getAuthorizedUsers(String rolename);

    /**
     * find role of user
     *
     * @param hid String
     * @return Collection
     */
    public Collection getAvailableRoleOfUser(String hid);

    /**
     * find users of role
     *
     * @param hid String
     * @return Collection
     */
    public Collection getAvailableUserOfRole(String hid);
}
