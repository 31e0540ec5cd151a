/*
 * Declares repository operations for RBAC change history and for staging user, group and resource
 * data from legacy sources; it extends LegacyInfoAdapter. The SK_RBAC_*_COPY constants and the
 * SYSKEEPER_* constants list table names side by side. makeCopyFrom* and moveTable* come in pairs,
 * one pair for user-group data and one for resources. The *Temp methods return root groups, the
 * children of a GroupInfo, and the users of a group.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;
import com.renmeno.tmaxrbac.legacy.LegacyResourceAdapter;

import java.util.Collection;

public interface RBACRepository extends LegacyInfoAdapter {
	public static final int SELECT_USERCHANGE = 1;
	public static final int SELECT_GROUPCHANGE = 2;
	public static final int SELECT_USERGROUPCHANGE = 3;
    public static final int SELECT_RESOURCECHANGE = 4;
	public static final String SK_RBAC_USER_COPY = "SK_RBAC_USER_COPY";
	public static final String SK_RBAC_GROUP_COPY = "SK_RBAC_GROUP_COPY";
	public static final String SK_RBAC_GA_COPY = "SK_RBAC_GA_COPY";
	public static final String SK_RBAC_CG_COPY = "SK_RBAC_CG_COPY";
	public static final String SK_RBAC_CATEGORY_COPY = "SK_RBAC_CATEGORY_COPY";
	public static final String SK_RBAC_GH_COPY = "SK_RBAC_GH_COPY";
    
    /**
     * Despite the constant's name, this holds SYSKEEPER_IAM_USER, so any code using it addresses
     * that table.
     */
    public static final String SYSKEEPER_RBAC_USER = "SYSKEEPER_IAM_USER";
    public static final String SYSKEEPER_RBAC_GROUP = "SYSKEEPER_RBAC_GROUP";
    public static final String SYSKEEPER_RBAC_GA = "SYSKEEPER_RBAC_GA";
    public static final String SYSKEEPER_RBAC_CG = "SYSKEEPER_RBAC_CG";
    public static final String SYSKEEPER_RBAC_CATEGORY = "SYSKEEPER_RBAC_CATEGORY";
    public static final String SYSKEEPER_RBAC_GH = "SYSKEEPER_RBAC_GH";
    public static final String SYSKEEPER_RBAC_OBJ = "SYSKEEPER_RBAC_OBJ";
    public static final String SYSKEEPER_RBAC_OH = "SYSKEEPER_RBAC_OH";

    ConnectionPool getConnectionPool();
    /**
     * diffs is a raw Collection, so its element type is fixed only by implementations.
     */
    public void saveChanges(String u, long sequenceID, Collection diffs) throws Exception;
    public Collection getChanges(String p_username);
    public DifferenceRS getLatestChanges(int startIdx, int counts);
    /**
     * Queries change history between two times, with paging by start index and maximum result
     * count, and returns a LimitedCollection.
     */
    public LimitedCollection getChanges(long p_fromTime, long p_toTime, int p_startIdx,
            int p_maxResults, String p_searchKey, int p_gubun, int p_sort);
    public void makeCopyFromUserGroup(LegacyInfoAdapter legacyInfo) throws Exception;
	public void moveTableUserGroup() throws Exception;
    public void makeCopyFromResource(LegacyResourceAdapter legacyInfo) throws Exception;
	public void moveTableResource() throws Exception;
	public Collection getRootGroupsTemp();
	public Collection getChildrenGroupsTemp(GroupInfo parent);
	public Collection getUsersTemp(GroupInfo p_group);
}
