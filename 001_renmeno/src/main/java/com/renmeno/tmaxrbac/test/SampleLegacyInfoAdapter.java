/*
 * Reads users, groups, categories and the group hierarchy from the legacy_* tables over JDBC and
 * returns them as UserInfo and GroupInfo objects. The constructor opens one connection, and every
 * query method reuses it. Tree walks are built from two single-level queries, getChildrenGroups
 * and getParentGroup, which the recursive helpers call once per group they visit. Every query
 * method catches SQLException, prints it and returns what it has gathered so far: an empty
 * collection, or null for the single-object lookups. Callers therefore cannot tell a database
 * error from an absence of data. getGroups() and getRelations() instead load whole edge sets into
 * a GroupStructure in one query each.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.util.SingleConnectionPool;
import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class SampleLegacyInfoAdapter implements LegacyInfoAdapter {
    /**
     * The one connection that every method uses. It stays null if the constructor could not
     * connect.
     */
    private Connection con ;

    public SampleLegacyInfoAdapter() {
        try { 
            // The URL comes from the tmaxrbac.legacy.jdbc.url system property, with a local H2
            // file database as the default. The credentials are read from the static fields of
            // SingleConnectionPool.
            con = DriverManager.getConnection(System.getProperty("tmaxrbac.legacy.jdbc.url", "jdbc:h2:./legacydb"),
                                              SingleConnectionPool.userid, SingleConnectionPool.passwd);
               
        } catch (Exception e) {
            // A failed connect is only printed, so construction still succeeds and con is left
            // unset.
            e.printStackTrace();
        }                                      
    }
    
    public Collection getCategorys() {
        // A HashSet is used, so a category name that appears in several rows is returned once, in
        // no particular order.
        Collection result = new HashSet();
    
        try {
            PreparedStatement stmt = con.prepareStatement("select c_name from legacy_category");
            ResultSet rs = stmt.executeQuery();
                             
            while(rs.next()) {
                result.add(rs.getString(1));
            } 
                      
            rs.close();
            stmt.close(); 
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return result;
    }
        
        
    
    
    /**
     * Starts from the direct children, and the helper then appends every deeper level to the same
     * list. For example, if A has children B and C and B has child D, the list begins as [B, C], D
     * is appended while B is visited, and the result is [B, C, D].
     */
    public Collection getDescendantGroups(GroupInfo groupInfo) {
        ArrayList list = (ArrayList)getChildrenGroups(groupInfo);
        
        if(list == null) 
            return Collections.EMPTY_LIST;
          
        // The helper iterates a copy because it adds to list while looping; iterating list itself
        // during addAll would throw ConcurrentModificationException.
        _getDescendantGroups(list, (Collection)list.clone());
            
        return list;
    }
    
    /**
     * Adds the children of each group in source to origin, then recurses into those children, so
     * the groups are collected depth-first under each child. Each child list is a fresh
     * collection, so iterating it while origin grows is allowed. The walk assumes the hierarchy
     * has no cycles; a cycle would make it recurse without end.
     */
    void _getDescendantGroups(Collection origin, Collection source) {
        Iterator itr = source.iterator();
       
        while(itr.hasNext()) {
            GroupInfo gi = (GroupInfo)itr.next();
            Collection list = getChildrenGroups(gi);
            
            if(list == null || list.size() <= 0)
                continue;
            
            origin.addAll(list); 
            _getDescendantGroups(origin, list); 
        }   
    }
        
    public GroupInfo getParentGroup(GroupInfo groupInfo) {
        GroupInfo gi = null;
        
        try {
            // Finds the parent through the legacy_grouphier link. Only the first row is used, so a
            // group with several parents yields one of them, and the query does not fix which.
            PreparedStatement stmt = con.prepareStatement("select a.groupid, a.groupname from legacy_groupinfo a,  legacy_grouphier b where a.groupid=b.groupparent and b.groupchild=?");
            stmt.setString(1, groupInfo.getGroupID());
            ResultSet rs = stmt.executeQuery();
            
            if(rs.next()) {
                // Built with the two-argument constructor, so the parent carries no category.
                gi = new DefaultGroupInfo(rs.getString(1), rs.getString(2));
            }
            
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return gi;
    }
    
    /**
     * Lists ancestors from the nearest parent up to the top. For D under B under A, the result is
     * [B, A]. A group with no parent gives an empty list.
     */
    public Collection getAscendentGroups(GroupInfo groupInfo) {
        ArrayList list = new ArrayList();
        GroupInfo gi = getParentGroup(groupInfo);
        
        if(gi == null)
            return list;
        
        _getAscendentGroups(list, gi);
                
        return list;
    }
        
    /**
     * Adds _gi and then climbs one level per call until getParentGroup returns null. The climb
     * ends only if the parent chain is free of cycles.
     */
    void _getAscendentGroups(Collection origin, GroupInfo _gi) {
        if(_gi == null)
            return;
        
        origin.add(_gi);
        GroupInfo gi = getParentGroup(_gi);
        _getAscendentGroups(origin, gi);
    }
    
    public Collection getUsers() {
        Collection list = new ArrayList();
        try {
            // Every user row with no filter. The three columns map to DefaultUserInfo as id, name
            // and uid.
            PreparedStatement stmt = con.prepareStatement("select userid,username,useruid from legacy_userinfo");
            ResultSet rs = stmt.executeQuery();
                             
            while(rs.next()) {
                list.add(new DefaultUserInfo(rs.getString(1),
                                             rs.getString(2), rs.getString(3)));
            }
            
            rs.close();
            stmt.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    }

    public Collection getChildrenGroups(GroupInfo groupInfo) {
        Collection list = new ArrayList();
        
        try {
            // The subquery collects the child ids linked to the given parent, and the outer query
            // turns them into id/name pairs. The query sets no order.
            PreparedStatement stmt = con.prepareStatement("select groupid, groupname from legacy_groupinfo  where groupid  in (select groupchild from legacy_grouphier where groupparent=?)");
            stmt.setString(1, groupInfo.getGroupID());
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
                list.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
            }
            
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    }

  
    /**
     * A root here is a group that is never a child in legacy_grouphier and that legacy_cg maps to
     * the given category. The category name is carried as the third field of each result.
     */
    public Collection getRootGroups(String category) {
        Collection list = new ArrayList();
        
        try{ 
            PreparedStatement stmt = con.prepareStatement(
                                       "select a.groupid, a.groupname, " +
                                       "b.c_name from legacy_groupinfo a , " +
                                       "legacy_cg b where a.groupid  not in " +
                                       "(select groupchild from legacy_grouphier) " +
                                       "and b.g_name=a.groupid " +
                                       "and b.c_name=?"
                                       );
            stmt.setString(1, category);
            
            ResultSet rs = stmt.executeQuery();
                        
            while(rs.next()) {
                list.add(new DefaultGroupInfo(rs.getString(1), 
                                              rs.getString(2),
                                              rs.getString(3)));
            }
        
        
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    }

    /**
     * Adds the rows of two queries to one list, running both on a single Statement. The second
     * adds roots that appear in no legacy_cg row at all, and gives each a blank category column.
     */
    public Collection getRootGroups() {
        Collection list = new ArrayList();
        
        try { 
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(
                                       "select a.groupid, a.groupname, " +
                                       "b.c_name from legacy_groupinfo a , " +
                                       "legacy_cg b where a.groupid  not in " +
                                       "(select groupchild from legacy_grouphier) " +
                                       "and b.g_name=a.groupid " +
                                       "and a.groupid not in " +
                                       "(select g_name from legacy_cg)"
                                       );
            
            
            while(rs.next()) {
                list.add(new DefaultGroupInfo(rs.getString(1), 
                                              rs.getString(2),
                                              rs.getString(3)));
            }
        
            // Executing again on the same Statement closes the first ResultSet, which JDBC
            // requires, so that set must be fully read before this call.
            rs =  stmt.executeQuery(
                                       "select groupid, groupname, '' from legacy_groupinfo " + 
                                       " where groupid  not in " + 
                                       "(select groupchild from legacy_grouphier) " +   
                                       "and groupid not in "    +
                                       "(select g_name from legacy_cg group by g_name)"
                                       );
            
            while(rs.next()) {
                list.add(new DefaultGroupInfo(rs.getString(1), 
                                              rs.getString(2),
                                              rs.getString(3)));
            }
    
        
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    }
  
    public Collection getUsers(GroupInfo groupInfo) {
        Collection list = new ArrayList();
        
        try {
            // Joins users to legacy_group_user, so only direct members of the group are returned;
            // members of subgroups are not.
            PreparedStatement stmt = con.prepareStatement("select a.userid," +
                                     "a.username,a.useruid from legacy_userinfo a," + 
                                     " legacy_group_user b where a.userid=b.userid" +
                                     " and b.groupid=?");
            stmt.setString(1, groupInfo.getGroupID());
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
                list.add(new DefaultUserInfo(rs.getString(1),
                                                 rs.getString(2),
                                                 rs.getString(3)));
            }
        
            rs.close();
            stmt.close();
        
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    
    }
    
    /* ascendents + groups */
    public Collection getGroupsIncludeHierarchy(UserInfo userInfo) {
        // Direct memberships only. The loop below adds each group's ancestors.
        Collection groups = getGroups(userInfo); 
        Collection allGroups = new ArrayList();
        Iterator itr = groups.iterator();
        
        while(itr.hasNext()) {
            GroupInfo gi = (GroupInfo)itr.next();
            allGroups.add(gi);
            // The list is not deduplicated, so an ancestor shared by several of the user's groups
            // is added once for each. For a user in D (under B under A) and in C (under A), the
            // result is [D, B, A, C, A].
            allGroups.addAll(getAscendentGroups(gi));
            
        }
        
        return allGroups;
    }
    
    
    public Collection getGroups(UserInfo userInfo) {
        Collection list = new ArrayList();
        
        try {
            // Direct group memberships from legacy_group_user, each as an id/name pair with no
            // category.
            PreparedStatement stmt = con.prepareStatement("select a.groupid," +
                                                          "a.groupname from " +
                                                          "legacy_groupinfo " + 
                                                          " a, " +
                                                          "legacy_group_user b " +
                                                          "where a.groupid=b.groupid " +
                                                          "and b.userid=?");
            stmt.setString(1, userInfo.getUserID());
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
                list.add(new DefaultGroupInfo(rs.getString(1), 
                                               rs.getString(2)));
            }
            
            rs.close();
            stmt.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }
    
        return list;
    }
    
    public GroupInfo getGroupInfoByName(String name) {
        GroupInfo gi = null;
        
        try {
            PreparedStatement stmt = con.prepareStatement("select " +
                                     "groupid from  legacy_groupinfo where " +
                                     "groupname=?"
                                     );
            
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
        
            if(rs.next()) {
                // The id comes from the row and the name from the argument. If several groups
                // share the name, only the first row returned is used.
                gi = new DefaultGroupInfo(rs.getString(1), name);
            }
            
            rs.close();
            stmt.close();
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return gi;
    }

    public GroupInfo getGroupInfoByID(String id) {
        GroupInfo gi = null;
        
        try {
            PreparedStatement stmt = con.prepareStatement("select " +
                                     "groupname from  legacy_groupinfo where " +
                                     "groupid=?"
                                      );
            
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
        
            if(rs.next()) {
                // The id comes from the argument and only the name is read from the row; an
                // unknown id gives null.
                gi = new DefaultGroupInfo(id, rs.getString(1));
            }
            
            rs.close();
            stmt.close();
        
        
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return gi;
        
    }
    
    
    public UserInfo getUserInfoByName(String name) {
        UserInfo ui = null;
        
        try {
            PreparedStatement stmt = con.prepareStatement("select " +
                                     "userid,useruid from  legacy_userinfo where " +
                                     "username=?"
                                     );
        
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
        
            if(rs.next()) {
                // Rebuilt in the (id, name, uid) argument order, with the name taken from the
                // argument. Only the first match is used.
                ui = new DefaultUserInfo(rs.getString(1), name, rs.getString(2));
            
            }
            
            rs.close();
            stmt.close();
        
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return ui;
    
    }
    
    public UserInfo getUserInfoByUID(String uid) {
        UserInfo ui = null;
        
        try {
            PreparedStatement stmt = con.prepareStatement("select " +
                                     "userid,username from  legacy_userinfo where " +
                                     "useruid=?"
                                     );
        
            stmt.setString(1, uid);
            ResultSet rs = stmt.executeQuery();
        
            if(rs.next()) {
                // The uid is passed through from the argument, and the id and name come from the
                // row.
                ui = new DefaultUserInfo(rs.getString(1), 
                                         rs.getString(2), uid);
            }
            
            rs.close();
            stmt.close();
        
        } catch(SQLException e) {
            e.printStackTrace();
        }
        
        return ui;
                
    }
    
    public UserInfo getUserInfoByID(String id) {
        UserInfo ui = null;
        
        try {
            PreparedStatement stmt = con.prepareStatement("select " +
                                     "useruid,username from  legacy_userinfo where " +
                                     "userid=?"
                                     );
            
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
        
            if(rs.next()) {
                // The select lists useruid before username, so column 2 is the name and column 1
                // is the uid, matching the (id, name, uid) argument order.
                ui = new DefaultUserInfo(id, 
                                         rs.getString(2), 
                                         rs.getString(1));
            }
        
            rs.close();
            stmt.close();
        
        } catch (SQLException e) {
            e.printStackTrace();
        }  
        
        return ui;
                
    }

    public GroupStructure getGroups() {
        try {
            Statement stmt = con.createStatement();
           // Each row is one parent-child link: a is the parent, because of the subquery on
           // legacy_grouphier. The outer join leaves c_name null when the parent has no category
           // row.
           ResultSet rs = stmt.executeQuery("select a.groupid,a.groupname,b.groupid,b.groupname,c.c_name from legacy_groupinfo a inner join legacy_groupinfo b on a.groupid=a.groupid left outer join legacy_cg c on a.groupid = c.g_name where a.groupid in (select groupparent from legacy_grouphier where groupchild = b.groupid) AND (c.g_name is null OR c.g_name = a.groupid)");

            GroupStructure gs = new GroupStructure();
            
            while(rs.next()) {
                // Both ends of the link get the parent's category, column 5, because the query has
                // no category column for the child.
                GroupInfo parent = new DefaultGroupInfo(rs.getString(1), 
                                   rs.getString(2), rs.getString(5));
                GroupInfo child = new DefaultGroupInfo(rs.getString(3), 
                                   rs.getString(4), rs.getString(5));
            
                // Called once per link row, so the structure is assembled edge by edge.
                gs.addHierarchy(parent, child);
            }
        
            return gs;
        
        } catch(SQLException e) {
            e.printStackTrace();
        }
    
        // On error this returns null rather than an empty structure, so callers must check for
        // null.
        return null;
    }

    public GroupStructure getRelations() {
        try { 
            Statement stmt = con.createStatement();
            // The row-value IN keeps only the (group, user) pairs that appear in
            // legacy_group_user, so the result has one row per membership.
            ResultSet rs = stmt.executeQuery("select a.groupid,a.groupname," +
                    "b.userid,b.username,b.useruid from legacy_groupinfo "   +
                    "a,legacy_userinfo b where (a.groupid,b.userid) in "     +
                    "(select groupid,userid from legacy_group_user)");
            
            GroupStructure gs = new GroupStructure();
            
            while(rs.next()) {
                GroupInfo group = new DefaultGroupInfo(rs.getString(1),
                                                        rs.getString(2));
                UserInfo  user  = new DefaultUserInfo(rs.getString(3),
                                        rs.getString(4), rs.getString(5));
      
                // Each membership is added as its own relation. Groups built here carry no
                // category.
                gs.addRelation(group, user);
                
            }
        
            return gs;
        } catch(SQLException e) {
            e.printStackTrace();
        }
    
        return null;
    }
}
