package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnectionPool implements ConnectionPool {
	private String jdbcDriver;
	private String jdbcUrl;
	private String jdbcUserid;
	private String jdbcPasswd;

	private static Connection con = null;
	private static boolean isInUse = false;

	public static String driver = "oracle.jdbc.driver.OracleDriver";
	public static String url = "jdbc:oracle:thin:@10.10.74.201:1521:orcl2";
	
	public static String userid = "kami_rbac";
	public static String passwd = "<password>";
	static {
		try {
			Class.forName(driver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void release(Connection conn) {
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
