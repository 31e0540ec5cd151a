/*
 * Drives the factory that Ansi.start builds on H2 at the core level through administration,
 * review, sessions and access checks. Every accepted call is expected to return 0, and refusals
 * are asserted as the specific nonzero codes the factory returns. Each test calls start first, so
 * users u1 and u2, roles r1 and r2, operation read and objects d1 and d2 already exist. ids() and
 * set() turn results into sorted id strings, so collections compare regardless of order. A
 * negative permission shows in ids as a trailing minus, as for a grant made with a trailing 0
 * argument.
 */
package com.renmeno.ansirbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.SingleIPParticle;
import com.renmeno.ansirbac.condition.TimeParticle;
import com.renmeno.tmaxrbac.StringComparableObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Core administration, review, sessions and access checks through the factory on H2. */
public class AnsiCoreTest extends Ansi {

	@Test
	public void coreAdministration() throws Exception {
		start(new String[] {"ansi_reference_level", "core"});
		// u1, r1 and d1 were all added by start, so adding them again gives these nonzero codes
		// instead of 0.
		assertEquals(2100003, ac.addUser(new DefaultUserInfo("u1", "Again", "uid9")));
		assertEquals(2010002, ac.addRole(new Role("r1", "Again")));
		assertEquals(2010002, ac.registObject(new StringComparableObject("doc", "d1", "again")));
		// alterUserName takes the new info and the old id. Here the id stays u1 and only the name
		// changes, which getUserInfoByID then shows.
		assertEquals(0, ac.alterUserName(new DefaultUserInfo("u1", "First User", "uid1"), "u1"));
		assertEquals("First User", rf.getUserInfoByID("u1").getUsername());
		assertEquals("u2", rf.getUserInfoByUID("uid2").getUserID());
		assertEquals(0, ac.alterRole("r1", "Viewer"));
		assertEquals("Viewer", rf.getRolebyId("r1").getRoleName());
		assertEquals(set(new String[] {"read"}), ids(arf.registeredOperations()));
		// The only registered operation is deleted here. Later grants on read, and on write, which
		// was never registered, still return 0.
		assertEquals(0, ac.deleteOperation("read"));
		assertTrue(arf.registeredOperations().isEmpty());

		assertEquals(0, ac.assignUser("u1", "r1"));
		assertEquals(0, ac.assignUser("u1", "r2"));
		assertEquals(0, ac.grantPermission("r1", "d1", "read"));
		assertEquals(0, ac.grantPermission("r1", "d1", "write", 0));
		// An object id that was never registered is refused.
		assertEquals(2100015, ac.grantPermission("r1", "nothing", "read"));
		assertEquals(set(new String[] {"d1:read", "d1:write-"}), ids(arf.rolePermissions("r1")));
		// A trailing 0 turns r1's read on d1 negative, so after write is revoked only d1:read- is
		// left.
		assertEquals(0, ac.alterOperation("r1", "d1", "read", 0));
		assertEquals(0, ac.revokePermission("r1", "d1", "write"));
		assertEquals(set(new String[] {"d1:read-"}), ids(arf.rolePermissions("r1")));
		assertEquals(0, ac.grantPermission("r2", "d1", "read"));
		// The first call drops r1's grants on d1 whatever their operation.
		// revokePermissionByObject then drops r2's read on d1 as well, which is why r2's list ends
		// empty.
		assertEquals(0, ac.revokePermissionignoreOperation("r1", "d1"));
		assertEquals(0, ac.revokePermissionByObject("d1"));
		assertTrue(arf.rolePermissions("r2").isEmpty());
		assertEquals(0, ac.deassignUser("u1", "r2"));
		assertEquals(set(new String[] {"r1"}), ids(rf.assignedRoles("u1")));

		// The result is not checked. With r1 holding a grant on d2, deleteObject(d2, false) is
		// refused, while the one-argument call removes d2.
		ac.grantPermission("r1", "d2", "read");
		assertEquals(2100215, ac.deleteObject("d2", false));
		assertEquals(0, ac.deleteObject("d2"));
		assertFalse(ac.isExistingObject("d2"));
		// Deleting r1 also removes its assignment to u1, so assignedRoles comes back empty.
		assertEquals(0, ac.deleteRole("r1"));
		assertNull(rf.getRolebyId("r1"));
		assertTrue(rf.assignedRoles("u1").isEmpty());
		assertEquals(0, ac.deleteUser("u1"));
		assertNull(rf.getUserInfoByID("u1"));
		// After d2 was deleted, clearAllObject removes d1, leaving no registered object.
		assertEquals(0, ac.clearAllObject());
		assertTrue(arf.registeredObjects().isEmpty());
	}

	@Test
	public void coreAndAdvancedReview() throws Exception {
		// Unlike the first test, auto_session is set to false here, and session s1 is made below
		// by an explicit createSession.
		start(new String[] {"ansi_reference_level", "core", "auto_session", "false"});
		ac.assignUser("u1", "r1");
		ac.assignUser("u2", "r1");
		ac.assignUser("u1", "r2");
		ac.grantPermission("r1", "d1", "read");
		ac.grantPermission("r2", "d2", "write", 0);
		assertEquals(set(new String[] {"u1", "u2"}), ids(rf.assignedUsers("r1")));
		assertEquals(set(new String[] {"r1", "r2"}), ids(rf.assignedRoles("u1")));
		// u1's permissions join those of r1 and r2, and the denial on d2:write keeps its minus.
		assertEquals(set(new String[] {"d1:read", "d2:write-"}), ids(arf.userPermissions("u1")));
		assertEquals(set(new String[] {"read"}), ids(arf.roleOperationsOnObject("r1", "d1")));
		// userOperationsOnObject returns Operation objects whose isNegative carries the sign of
		// the grant.
		assertTrue(((Operation) arf.userOperationsOnObject("u1", "d2").iterator().next()).isNegative());
		assertEquals(set(new String[] {"r1"}), ids(arf.getRoleswithObject("d1")));
		assertEquals("memo", arf.getObject("d2").getData());
		// u_exp is passed as the first argument and Two as the condition. Only u2, whose name
		// contains Two, is found.
		assertEquals(set(new String[] {"u2"}), ids(rf.searchUser("u_exp", "Two")));
		assertEquals(set(new String[] {"u1", "u2"}), ids(rf.getMappedUsers()));
		// s1 activates r1 alone, so its roles and permissions leave out r2 and d2:write.
		assertEquals(0, sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"})));
		assertEquals(set(new String[] {"r1"}), ids(arf.sessionRoles("s1")));
		assertEquals(set(new String[] {"d1:read"}), ids(arf.sessionPermissions("s1")));
		assertEquals(set(new String[] {"s1"}), ids(arf.userSessions("u1")));
		assertEquals(0, ac.composedelegationBundle("b1", Arrays.asList(new String[] {"r2"}), null));
		assertEquals(0, ac.linkdelegationBundletoUser("u1", "b1"));
		// a new id carries the user's roles, sessions and bundle links
		assertEquals(0, ac.alterUserName(new DefaultUserInfo("u9", "User Nine", "uid9"), "u1"));
		assertEquals(set(new String[] {"r1", "r2"}), ids(rf.assignedRoles("u9")));
		assertEquals(set(new String[] {"s1"}), ids(arf.userSessions("u9")));
		assertEquals(1, rf.userlinkeddelegationBundles("u9").size());
		ac.registObject(new StringComparableObject("doc", "d3", "note"));
		// Of the three objects d1, d2 and d3, this call returns one object, d2, the second in id
		// order. getMax still reports the total of 3.
		LimitedCollection page = arf.registeredObjects(1, 1);
		assertEquals(3, page.getMax());
		assertEquals("d2", ((ObjectModel) page.getCollection().iterator().next()).getID());
		assertEquals(1, page.getCollection().size());
	}

	@Test
	public void sessionsAndAccessChecks() throws Exception {
		start(new String[] {"ansi_reference_level", "core", "auto_session", "false"});
		ObjectModel d1 = new StringComparableObject("doc", "d1", "report");
		ac.assignUser("u1", "r1");
		ac.assignUser("u1", "r2");
		ac.grantPermission("r1", "d1", "read");
		ac.grantPermission("r2", "d2", "write");
		// u2 is not assigned r1, so a session for u2 with r1 is refused. The same session id then
		// works for u1.
		assertEquals(2200006, sf.createSession("s1", "u2", Arrays.asList(new String[] {"r1"})));
		assertEquals(0, sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"})));
		// checkAccess is given this Session object. It is fetched again after addActiveRole,
		// because this copy was fetched while only r1 was active.
		Session s = (Session) arf.userSessions("u1").iterator().next();
		assertTrue(sf.checkAccess(s, d1, "read"));
		assertTrue(sf.checkAccess(s, "d1", "read"));
		// write on d2 comes from r2, which s1 has not activated yet.
		assertFalse(sf.checkAccess(s, "d2", "write"));
		assertEquals(0, sf.addActiveRole("s1", "u1", "r2"));
		s = (Session) arf.userSessions("u1").iterator().next();
		Permission p1 = new Permission(d1, "read"), p2 = new Permission(new StringComparableObject("doc", "d2", "memo"), "write");
		// The map answers each Permission given. Across these tests the flag is true for
		// permissions built from an ObjectModel and false for those built from an id string, as q
		// is.
		Map m = sf.checkAccess(s, Arrays.asList(new Permission[] {p1, p2}), true);
		assertEquals(Boolean.TRUE, m.get(p1));
		assertEquals(Boolean.TRUE, m.get(p2));
		Permission q = new Permission("d2", "write");
		assertEquals(Boolean.TRUE, sf.checkAccess(s, Arrays.asList(new Permission[] {q}), false).get(q));
		// without a condition no session of u1 is valid; with one, the user forms go through it
		assertFalse(sf.checkAcces("u1", System.currentTimeMillis(), null, d1, "read"));
		// The condition covers hours 0 to 23, so it holds whenever the test runs.
		assertEquals(0, sf.makeConditionofSession("s1", "(hour,0~23)"));
		long now = System.currentTimeMillis();
		assertTrue(sf.checkAcces("u1", now, null, d1, "read"));
		assertTrue(sf.checkAcces("u1", now, null, "d2", "write"));
		assertEquals(Boolean.TRUE, sf.checkAcces("u1", now, null, Arrays.asList(new Permission[] {p1}), true).get(p1));
		// Dropping r2 from s1 takes away write on d2 again.
		assertEquals(0, sf.dropActiveRole("s1", "u1", "r2"));
		assertFalse(sf.checkAcces("u1", now, null, "d2", "write"));
		// Deassigning u1 from r1, which s1 has active, is refused with a nonzero code.
		assertEquals(2100008, ac.deassignUser("u1", "r1"));
		// Once s1 is deleted, u1 has no session left, so reading d1 is refused again.
		assertEquals(0, sf.deleteSession("s1"));
		assertTrue(arf.sessionRoles("s1").isEmpty());
		assertFalse(sf.checkAcces("u1", now, null, d1, "read"));
	}

	@Test
	public void userAccessChecksWithoutSessions() throws Exception {
		// No session is made in this test, yet u1 reads d1 through its r1 assignment.
		start(new String[] {"ansi_reference_level", "core", "delegation_form_enable", "false"});
		ObjectModel d1 = new StringComparableObject("doc", "d1", "report");
		ac.assignUser("u1", "r1");
		ac.grantPermission("r1", "d1", "read");
		long now = System.currentTimeMillis();
		assertTrue(sf.checkAcces("u1", now, null, d1, "read"));
		assertTrue(sf.checkAcces("u1", now, null, "d1", "read"));
		// u2 holds no role, so it is refused.
		assertFalse(sf.checkAcces("u2", now, null, "d1", "read"));
		Permission p = new Permission("d1", "read"), o = new Permission(d1, "read");
		assertEquals(Boolean.TRUE, sf.checkAcces("u1", now, null, Arrays.asList(new Permission[] {p}), false).get(p));
		assertEquals(Boolean.TRUE, sf.checkAcces("u1", now, null, Arrays.asList(new Permission[] {o}), true).get(o));
	}

	@Test
	public void negativePermissionOverridesUnderNegativePolicy() throws Exception {
		// Each row holds a negative_policy value and the expected read result when r1 grants read
		// on d1 and r2 denies it. With true the read is refused, and with false it is allowed.
		String[][] policies = {{"true", "false"}, {"false", "true"}};
		for (int i = 0; i < policies.length; i++) {
			// start runs on every pass. Its own asserts that each add returns 0 only hold if the
			// store starts empty, because re-adding u1 would give a nonzero code.
			start(new String[] {"ansi_reference_level", "core", "negative_policy", policies[i][0]});
			ac.assignUser("u1", "r1");
			ac.assignUser("u1", "r2");
			ac.grantPermission("r1", "d1", "read");
			ac.grantPermission("r2", "d1", "read", 0);
			ObjectModel d1 = new StringComparableObject("doc", "d1", "report");
			// The policy value is the assertion message, so a failure names its row.
			assertEquals(policies[i][0], Boolean.valueOf(policies[i][1]),
					Boolean.valueOf(sf.checkAcces("u1", System.currentTimeMillis(), null, d1, "read")));
		}
	}

	@Test
	public void sessionConditionOfTimeAndAddressDecides() throws Exception {
		start(new String[] {"ansi_reference_level", "core", "auto_session", "false"});
		ac.assignUser("u1", "r1");
		ac.grantPermission("r1", "d1", "read");
		sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"}));
		TimeParticle hours = new TimeParticle.HourParticle();
		hours.setCondition(new String[] {"0", "23"});
		SingleIPParticle ip = new SingleIPParticle();
		ip.setCondition(new String[] {"10.0.0.1", "10.0.0.9"});
		hours.and(ip);
		Form form = new Form();
		form.addParticle(hours);
		assertEquals(0, sf.makeConditionofSession("s1", form));
		Map inside = new HashMap(), outside = new HashMap();
		inside.put("singleip", "10.0.0.5");
		outside.put("singleip", "10.0.1.5");
		long now = System.currentTimeMillis();
		assertTrue(sf.checkAcces("u1", now, inside, "d1", "read"));
		assertFalse(sf.checkAcces("u1", now, outside, "d1", "read"));
		// a condition that names no known subject holds for no one
		assertEquals(0, sf.makeConditionofSession("s1", "(hour,0~23)&(room,1~2)"));
		assertFalse(sf.checkAcces("u1", now, inside, "d1", "read"));
	}
}
