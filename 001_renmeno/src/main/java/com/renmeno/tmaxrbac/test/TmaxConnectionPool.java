/*
 * Opens a fresh JDBC connection on each acquire and closes it on release, keeping no pool. The
 * driver, URL and credentials come from the tmaxrbac.jdbc.* system properties, each with a
 * default. Credentials given to the two-argument constructor are stored statically, so they
 * override the property values for every instance and for the static getConnection.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TmaxConnectionPool implements ConnectionPool {
    /**
     * These fields are static and shared. Each use of the two-argument constructor overwrites them
     * for all callers.
     */
    private static String userid = null;
    private static String passwd = null;
    
    public TmaxConnectionPool() {
    }
    
    public TmaxConnectionPool(String userid, String passwd) {
        TmaxConnectionPool.userid = userid;
        TmaxConnectionPool.passwd = passwd;
    }
    
    public void release(Connection conn) {
        try {
            conn.close();
        } catch (SQLException sqex) {
            sqex.printStackTrace();
        } finally {
            try {           
                if(conn != null || !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException sqex) {
            }     
        }
    }
     
    public Connection acquire() {
        return getConnection();
    }
        
    /**
     * The overrides apply only when a two-argument constructor has set these fields.
     */
    public static Connection getConnection() {
        try {
            final String dbDrv = System.getProperty("tmaxrbac.jdbc.driver", "org.h2.Driver");
           
            final String dbUrl = System.getProperty("tmaxrbac.jdbc.url", "jdbc:h2:./rbacdb");
        
            String dbUsr = System.getProperty("tmaxrbac.jdbc.userid", "sa");
            String dbPasswd = System.getProperty("tmaxrbac.jdbc.passwd", "");
            
            if(userid != null)
                dbUsr = userid;
                
            if(passwd != null)
                dbPasswd = passwd;
               
            // Loading the driver class lets it register with DriverManager before the connect.
            Class.forName(dbDrv);         
            Connection conn = DriverManager.getConnection(dbUrl, dbUsr, dbPasswd);       
           
            return conn;
        } catch(SQLException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
  
        // Returns null when the driver is missing or the connect fails, so acquire can also return
        // null.
        return null;
    }
}
