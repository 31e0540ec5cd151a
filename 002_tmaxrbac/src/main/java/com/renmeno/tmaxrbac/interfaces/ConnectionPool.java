/*
 * Declares a two-call contract for handing out and taking back JDBC connections.
 */
package com.renmeno.tmaxrbac.interfaces;

import java.sql.Connection;

/**
 * Database Connection Pool
 */
public interface ConnectionPool {
	public Connection acquire();
	public void release(Connection conn);
}
