package com.renmeno.tmaxrbac;

import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;
import org.h2.tools.RunScript;

/**
 * Test support: an in-memory H2 database made from the shipped schema, a pool that hands out a connection to it,
 * and a factory started on it with the shipped rbacconfig.properties changed by the given settings.
 */
public class H2 implements ConnectionPool {
	/**
	 * A classpath resource path, read with getResourceAsStream.
	 */
	public static final String SCHEMA = "/com/renmeno/tmaxrbac/dat/schema.sql";
	private final String url;

	public H2(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
		// without it the schema would be gone once the constructor closes its connection.
		url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			// The same name within one JVM opens the same database, so everything is dropped
			// before the schema runs again.
			c.createStatement().execute("DROP ALL OBJECTS");
			RunScript.execute(c, new InputStreamReader(H2.class.getResourceAsStream(SCHEMA), "UTF-8"));
		} finally {
			c.close();
		}
	}

	public Connection acquire() {
		try {
			// Every acquire opens a new connection to the named database, and release closes it.
			return DriverManager.getConnection(url, "sa", "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void release(Connection conn) {
		try {
			conn.close();
		} catch (Exception e) {
		}
	}

	/** settings: key, value, key, value ... over the shipped rbacconfig.properties */
	public static Properties config(String[] settings) throws Exception {
		Properties p = new Properties();
		p.load(com.renmeno.ansirbac.dat.Configure.class.getResourceAsStream("rbacconfig.properties"));
		// Settings come in key, value pairs applied in order, so a later key overrides an earlier
		// one; an odd length fails on the last key.
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty(settings[i], settings[i + 1]);
		return p;
	}

	/** A factory started on a fresh database (name) with the given settings, its pool registered. */
	public static TmaxRBACInstanceFactory factory(String name, String[] settings) throws Exception {
		H2 pool = new H2(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The changed properties are written out and read back because getFactory takes a stream.
		config(settings).store(out, null);
		TmaxRBACInstanceFactory f = TmaxRBACInstanceFactory.getFactory(LogFactory.getLog("tmaxrbac-test"),
				new ByteArrayInputStream(out.toByteArray()));
		f.registConnectionPool(pool);
		return f;
	}
}
