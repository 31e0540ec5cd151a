package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class TmaxConnectionPool implements ConnectionPool {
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
        
    public static Connection getConnection() {
        try {
            final String dbDrv = "oracle.jdbc.driver.OracleDriver";
           
            final String dbUrl = "jdbc:oracle:thin:@203.0.113.10:1521:orcl2";
        
            String dbUsr = null;
            String dbPasswd = "db_password";
            
            if(userid != null)
                dbUsr = userid;
                
            if(passwd != null)
                dbPasswd = passwd;
               
            Class.forName(dbDrv);         
            Connection conn = DriverManager.getConnection(dbUrl, dbUsr, dbPasswd);       
           
            return conn;
        } catch(SQLException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
  
        return null;
    }
}
