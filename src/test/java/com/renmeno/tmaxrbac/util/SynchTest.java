/*
 * Builds an RBAC store in the in-memory H2 database "synch" and assigns role r1 to two users, kept
 * and gone. It then fills SYSKEEPER_IAM_SOURCE with kept and a new user, and runs Synch against
 * the same database. Afterwards new exists with its name taken from u_exp, kept stays, and gone is
 * deleted along with its role assignment.
 */
package com.renmeno.tmaxrbac.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.Role;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.sql.Connection;

import org.junit.Test;

/** One run of Synch (shipped Synch.properties) adds the source's new users and deletes the users gone from it. */
public class SynchTest {
	@Test
	public void runAddsNewUsersAndDeletesGoneOnes() throws Exception {
		TmaxRBACInstanceFactory f = H2.factory("synch", new String[] {"group_reference_level", "normal"});
		GroupAdminCommand ac = f.getGroupAdminCommand();
		GroupReviewFunction rf = f.getGroupReviewFunction();
		assertEquals(0, ac.addRole(new Role("r1", "Reader")));
		assertEquals(0, ac.addUser(new DefaultUserInfo("kept", "Kept One", "uid-k")));
		assertEquals(0, ac.addUser(new DefaultUserInfo("gone", "Gone One", "uid-g")));
		assertEquals(0, ac.assignUser("kept", "r1"));
		assertEquals(0, ac.assignUser("gone", "r1"));
		// The connection goes back to the pool after the insert, so Synch and the later reads do
		// not run short of connections.
		Connection c = f.getConnectionPool().acquire();
		// The source lists kept and new but not gone, and that absence is what makes the run
		// delete gone.
		c.createStatement().execute("insert into SYSKEEPER_IAM_SOURCE (u_name, u_exp, u_uid) values"
				+ " ('kept', 'Kept One', 'uid-k'), ('new', 'New One', 'uid-n')");
		f.getConnectionPool().release(c);
		// Uses the same in-memory database name as the factory, so Synch reads and writes the data
		// set up above.
		System.setProperty("tmaxrbac.jdbc.url", "jdbc:h2:mem:synch;DB_CLOSE_DELAY=-1");
		try {
			new Synch().run();
		} finally {
			// Cleared in finally so later tests in the JVM do not inherit this URL.
			System.clearProperty("tmaxrbac.jdbc.url");
		}
		assertEquals("New One", rf.getUserInfoByID("new").getUsername());
		assertNotNull(rf.getUserInfoByID("kept"));
		assertNull(rf.getUserInfoByID("gone"));
		// Deleting the user also leaves it with no assigned roles.
		assertEquals(0, rf.assignedRoles("gone").size());
	}
}
