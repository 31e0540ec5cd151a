/*
 * Presents the T_ZZ_MENU table as a tree of hierarchy objects, all tagged with the "menu" subtype.
 * The connection is opened lazily: each lookup first checks isConnectionAlive and calls init when
 * the connection is missing or closed. If reconnecting fails, the lookup returns an empty list,
 * null or 0 instead of querying. getRoots and getChildren read one level of the tree through
 * UP_MENU_CODE. getObject fetches a single row and then links its chain of ancestors with repeated
 * _getParent queries. Each statement is closed in a finally block, and closing it also closes its
 * ResultSet.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.util.SingleConnectionPool;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.tmaxrbac.DefaultHierarchyObject;
import com.renmeno.tmaxrbac.legacy.LegacyResourceAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SampleLegacyResourceAdapter implements LegacyResourceAdapter {
    int count;    
    /**
     * The subtype given to every object this class builds.
     */
    public final static String SUB_TYPE = "menu";
    private Connection con;
    
    /**
     * Opens a new connection and reports success; on failure the connection field keeps its
     * earlier value. The URL comes from the tmaxrbac.legacy.jdbc.url property, defaulting to a
     * local H2 file, and the credentials from SingleConnectionPool.
     */
    private boolean init() 
    {
        try {  
            con = DriverManager.getConnection(System.getProperty("tmaxrbac.legacy.jdbc.url", "jdbc:h2:./legacydb"),
                                              SingleConnectionPool.userid,
                                              SingleConnectionPool.passwd); 
               
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * A null or closed connection counts as dead, and so does one whose isClosed check throws; any
     * of these triggers a reconnect.
     */
    private boolean isConnectionAlive() {
        if(con == null)
            return false;
            
        try {
            return !con.isClosed();
        } catch (SQLException ex) {
            return false;
        }    
    }
               
    public Collection getChildren(ObjectModel parent) {
        Collection set = new ArrayList();
        
        // Thanks to short-circuiting, init runs only when the connection is not alive, and the
        // method gives up only when reconnecting also fails.
        if(!isConnectionAlive() && !init())
            return Collections.EMPTY_LIST;
                    
        PreparedStatement stmt = null;
        
        try {
            // Ordered by MENU_CODE, so siblings always come back in code order.
            stmt = con.prepareStatement("select MENU_NAME,MENU_CODE from T_ZZ_MENU where UP_MENU_CODE=?" +
                                     " order by MENU_CODE");
            stmt.setString(1, parent.getID());
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
                // MENU_CODE serves as both the id and the fourth field. parent must be a
                // DefaultHierarchyObject; any other ObjectModel makes this cast throw
                // ClassCastException, which the SQLException handler does not catch.
                set.add(new DefaultHierarchyObject(SUB_TYPE, rs.getString(2),
                                                   rs.getString(1),rs.getString(2),
                                                   (DefaultHierarchyObject)parent));     
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(stmt != null)
                    stmt.close();
            }catch(SQLException ex) {}
        }
    
        return set;
    }
    
    public Collection getRoots() {
        Collection set = new ArrayList();
        
        if(!isConnectionAlive() && !init())
            return Collections.EMPTY_LIST;
                                    
        PreparedStatement stmt = null;
        
        try {
            // The roots are the rows whose parent code equals the fixed literal in this query.
            // They are built without a parent link.
            stmt = con.prepareStatement("select MENU_NAME,MENU_CODE from " +
                                        "T_ZZ_MENU where UP_MENU_CODE='00000'" +
                                        " order by MENU_CODE");
            
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
                set.add(new DefaultHierarchyObject(SUB_TYPE, rs.getString(2), 
                                                   rs.getString(1), rs.getString(1)));     
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(stmt != null)
                    stmt.close();
            }catch(SQLException ex) {}
        }
    
        return set;
    }
    
    /**
     * Returns null when no row has this code. Otherwise the object comes back with its whole
     * parent chain already attached.
     */
    public ObjectModel getObject(String oid) {
        ObjectModel om = _getObject(oid);
        
        if(om == null)
            return null;
            
        return _buildParent(om);
    }
    
    /**
     * Each step looks up the parent of the current node, sets it as that node's parent, and
     * repeats from the parent. For X under Y under Z, this sets X's parent to Y and Y's parent to
     * Z, and stops once the parent lookup finds no row. The chain must be free of cycles for the
     * recursion to end.
     */
    private ObjectModel _buildParent(ObjectModel om) {
        ObjectModel parent = _getParent(om.getID());
        
        if(parent != null) {
            ((DefaultHierarchyObject)om).setParent(parent);
            _buildParent(parent);
        }
        
        return om;
    }
    
    private ObjectModel _getObject(String oid) {
        if(!isConnectionAlive() && !init())
            return null;
            
        PreparedStatement stmt = null;             
        
        try {
            // Looks up by exact MENU_CODE; only the first row is used.
            stmt = con.prepareStatement("select MENU_NAME,MENU_CODE from " + 
                                        "T_ZZ_MENU where MENU_CODE=?");
            
            stmt.setString(1, oid);
            ResultSet rs = stmt.executeQuery();
         
            if(rs.next()) {
                ObjectModel object = new DefaultHierarchyObject(SUB_TYPE,
                                                                rs.getString(2),
                                                                rs.getString(1),
                                                                rs.getString(2));
                
                return object;
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(stmt != null)
                    stmt.close();
            }catch(SQLException ex) {}
        }
    
        return null;
    }                      
       
    public ObjectModel _getParent(String oid) {
        if(!isConnectionAlive() && !init())
            return null;
            
        PreparedStatement stmt = null;             
        
        try {
            // The inner select reads the row's UP_MENU_CODE, and the outer select fetches the row
            // with that code. The result is null when either row is missing.
            stmt = con.prepareStatement("select MENU_NAME,MENU_CODE from " + 
                                        "T_ZZ_MENU where MENU_CODE=(select UP_MENU_CODE"
                                        + " from T_ZZ_MENU where MENU_CODE=?)");
            
            stmt.setString(1, oid);
            ResultSet rs = stmt.executeQuery();
         
            if(rs.next()) {
                ObjectModel object = new DefaultHierarchyObject(SUB_TYPE,
                                                                rs.getString(2),
                                                                rs.getString(1),
                                                                rs.getString(2));    
                return object;
            }   
                             
        } catch(SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(stmt != null)
                    stmt.close();
            }catch(SQLException ex) {}
        }
    
        return null;
    }           
            
    public int getObjectsLength() {
        if(!isConnectionAlive() && !init())
            return 0;
            
        PreparedStatement stmt = null;    
            
        try { 
            // Counts every row in the table, not just one subtree.
            stmt = con.prepareStatement("select count(*) from T_ZZ_MENU");
            ResultSet rs = stmt.executeQuery();
            
            if(rs.next())
                return rs.getInt(1);
            
        } catch(SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(stmt != null)
                    stmt.close();
            }catch(SQLException ex) {}
        }
    
        // 0 is returned for a failed connection, a query error or an empty table alike.
        return 0;
    }
}
