/*
 * Hands out at most one shared JDBC connection at a time. The connection and its in-use flag are
 * static and shared by every instance. The URL, user and password come from whichever instance
 * calls acquire while none is open. Callers must return the connection through release before the
 * next acquire gets it.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SingleConnectionPool implements ConnectionPool {
	private String jdbcDriver;
	private String jdbcUrl;
	private String jdbcUserid;
	private String jdbcPasswd;

	private static Connection con = null;
	private static boolean isInUse = false;

	/**
	 * Defaults are read from system properties when the class loads, and the tests copy them into
	 * the instance setters.
	 */
	public static String driver = System.getProperty("tmaxrbac.jdbc.driver", "org.h2.Driver");
	public static String url = System.getProperty("tmaxrbac.jdbc.url", "jdbc:h2:./rbacdb");
	
	public static String userid = System.getProperty("tmaxrbac.jdbc.userid", "sa");
	public static String passwd = System.getProperty("tmaxrbac.jdbc.passwd", "");
	static {
		try {
			Class.forName(driver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void release(Connection conn) {
		// While the connection is out, releasing keeps the passed connection as the shared one.
		// Otherwise the passed connection is closed and close errors are ignored.
		if (isInUse)
			con = conn;
		else
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		isInUse = false;
	}

	public synchronized Connection acquire() {
		if (con == null)
			try {
				con = DriverManager.getConnection(getJdbcUrl(), getJdbcUserid(), getJdbcPasswd());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		Connection conn = null;
		// A second acquire before release returns null, not a new connection.
		if (!isInUse) {
			conn = con;
			isInUse = true;
		}
		return conn;

	}

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
		try {
			Class.forName(jdbcDriver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getJdbcPasswd() {
		return jdbcPasswd;
	}

	public void setJdbcPasswd(String jdbcPasswd) {
		this.jdbcPasswd = jdbcPasswd;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getJdbcUserid() {
		return jdbcUserid;
	}

	public void setJdbcUserid(String jdbcUserid) {
		this.jdbcUserid = jdbcUserid;
	}

}
