/*
 * Runs the group jobs through a GroupFixture made anew for every test method, once at level normal
 * and once at violate, checking return codes and then the review answers after each change. The
 * Parameterized runner passes each row of levels to the constructor; tests read x.level only where
 * the two levels differ.
 */
package com.renmeno.tmaxrbac.group;

import static com.renmeno.tmaxrbac.group.GroupFixture.ids;
import static com.renmeno.tmaxrbac.group.GroupFixture.list;
import static com.renmeno.tmaxrbac.group.GroupFixture.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.difference.GroupDifference;
import com.renmeno.tmaxrbac.difference.UserDifference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/** The group jobs through the factory, at group levels normal and violate. */
@RunWith(Parameterized.class)
public class GroupJobsTest {
	@Parameterized.Parameters(name = "{0}")
	public static Collection levels() {
		// Each row holds the single constructor argument, and the name pattern labels each run
		// with its level.
		return Arrays.asList(new Object[][] {{"normal"}, {"violate"}});
	}

	private final GroupFixture x;

	public GroupJobsTest(String level) throws Exception {
		// JUnit makes a new instance per test method, so each test gets a fresh fixture and
		// database.
		x = new GroupFixture(level);
	}

	@Test
	public void groupsAndCategories() {
		ok(x.ac.addCategory("c"));
		ok(x.ac.bindUpGroupsInCategory(new String[] {"g1"}, "c"));
		assertEquals("[g1]", ids(x.rf.getBindingGroups("c")));
		assertEquals("c", x.rf.getCategory("g1"));
		assertEquals("[g1]", ids(x.rf.getRootGroupWithCategory("c")));
		ok(x.ac.alterGroup("g2", "Team B"));
		assertEquals("Team B", x.rf.getGroupInfoByID("g2").getGroupName());
		ok(x.ac.exceptGroupsFromCategory("g1", "c"));
		assertEquals("[]", ids(x.rf.getBindingGroups("c")));
		ok(x.ac.deleteCategory("c"));
		assertEquals("[]", ids(x.rf.getCategorys()));
		// Deleting g1 also removes its child g2, as both lookups return null afterward.
		ok(x.ac.deleteGroup("g1"));
		assertNull(x.rf.getGroupInfoByID("g2"));
		assertNull(x.rf.getGroupInfoByID("g1"));
	}

	@Test
	public void groupHierarchy() {
		// Gives the chain g0 above g1 above g2 above g3.
		ok(x.ac.addDescendentOfGroup("g2", new DefaultGroupInfo("g3", "Unit")));
		ok(x.ac.addAscendentOfGroup(new DefaultGroupInfo("g0", "Company"), "g1"));
		assertEquals("[g1]", ids(x.rf.getParentGroup("g2")));
		assertEquals("[g3]", ids(x.rf.getChildrenGroup("g2")));
		assertEquals("[g0]", ids(x.rf.getRootGroupWithoutCategory()));
		// u1 sits in g2, so his groups are g2 and its ascendants g1 and g0, not its descendant g3.
		assertEquals("[g0, g1, g2]", ids(x.rf.authorizedGroups("u1")));
		// g3 as parent of g0 would close the chain into a cycle, so 2100074 is expected at both
		// levels.
		assertEquals(2100074, x.ac.addInheritanceOfGroup("g3", "g0"));
		// a second parent: refused by the normal level, a second path under violate's general hierarchy
		boolean general = x.level.equals("violate");
		// Under violate g2 gets parents g1 and g0; once g1-g2 is cut g0 is still above g2, so the
		// roots are [g0] and u1's groups [g0, g2]. Under normal the second parent is refused, so
		// the cut leaves g2 a root and u1 with g2 alone.
		assertEquals(general ? 0 : 2100076, x.ac.addInheritanceOfGroup("g0", "g2"));
		ok(x.ac.deleteInheritanceOfGroup("g1", "g2"));
		assertEquals(general ? "[g0]" : "[g0, g2]", ids(x.rf.getRootGroupWithoutCategory()));
		assertEquals(general ? "[g0, g2]" : "[g2]", ids(x.rf.authorizedGroups("u1")));
	}

	/** a user gets the roles of his groups and of their ascendants; access follows */
	@Test
	public void rolesThroughGroups() {
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		assertEquals("[r1]", ids(x.rf.allAvailableRoles("u1")));
		assertEquals("[u1]", ids(x.rf.allAvailableUser("r1")));
		assertEquals("[g1, g2]", ids(x.rf.authorizedGroups("u1")));
		assertEquals("[u1]", ids(x.rf.authorizedUsersOfGroup("g1")));
		// u1 was assigned only to g2: g1's authorized users include him through the inheritance,
		// its assigned users do not.
		assertEquals("[]", ids(x.rf.assignedUsersOfGroup("g1")));
		assertTrue(x.can("u1", "read"));
		assertFalse(x.can("u1", "write"));
		assertFalse(x.can("u2", "read"));
		// a new id carries the user's group memberships
		ok(x.ac.alterUserName(new DefaultUserInfo("u9", "User Nine", "uid9"), "u1"));
		assertTrue(x.can("u9", "read"));
		ok(x.ac.deassignUserFromGroup("u9", "g2"));
		assertFalse(x.can("u9", "read"));
	}

	/** a denial (p_flag 0) through one group outweighs a grant through another, with delegation forms or without */
	@Test
	public void denialThroughAnotherGroup() throws Exception {
		// u1 gets read from r1 through g1 and g2, and from r2 through h both write and a read with
		// flag 0; read turning false shows the denial wins.
		ok(x.ac.addGroup(new DefaultGroupInfo("h", "Auditors")));
		ok(x.ac.assignUserToGroup("u1", "h"));
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		ok(x.ac.assignRoleToGroup("h", "r2"));
		ok(x.ac.grantPermission("r2", "doc", "read", 0));
		assertFalse(x.can("u1", "read"));
		assertTrue(x.can("u1", "write"));
		assertEquals("false true", listed());
		// The configuration is reloaded with delegation_form_enable false at this same level, and
		// both checks must give the same answers again.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		H2.config(new String[] {"group_reference_level", x.level, "delegation_form_enable", "false"}).store(out, null);
		Configure.setConfigure(new ByteArrayInputStream(out.toByteArray()));
		assertFalse(x.can("u1", "read"));
		assertEquals("false true", listed());
	}

	/** the permission-list form of checkAcces: u1's answers for doc read and doc write */
	private String listed() {
		// Both permissions go in one call, with false as the last argument, and each answer is
		// read from the map with an equal Permission key; e.g. a denied read and allowed write
		// give "false true".
		Map m = x.sf.checkAcces("u1", System.currentTimeMillis(), null,
				Arrays.asList(new Permission[] {new Permission("doc", "read"), new Permission("doc", "write")}), false);
		return m.get(new Permission("doc", "read")) + " " + m.get(new Permission("doc", "write"));
	}

	@Test
	public void groupReviewAndAdvancedReview() {
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		ok(x.ac.assignRoleToGroup("g2", "r2"));
		assertEquals("[r2]", ids(x.rf.directAssignedRolesOfGroup("g2")));
		assertEquals("[g1]", ids(x.rf.directAssignedGroupsOfRole("r1")));
		// g2 is the child of g1, so its inherited answers add g1's r1 to its own r2.
		assertEquals("[r1, r2]", ids(x.rf.inheritedAssignedRolesOfGroup("g2")));
		assertEquals("[g1, g2]", ids(x.rf.inheritedAssignedGroupsOfRole("r1")));
		assertEquals("[r1, r2]", ids(x.rf.inheritedAuthorizedRolesOfGroup("g2")));
		assertEquals("[doc:write]", ids(x.arf.directGroupPermissions("g2")));
		assertEquals("[doc:read, doc:write]", ids(x.arf.inheritedGroupPermissions("g2")));
		assertEquals("[doc:read, doc:write]", ids(x.arf.userPermissions("u1")));
		// u1's two operations on doc are read and write.
		assertEquals(2, x.arf.userOperationsOnObject("u1", "doc").size());
		ok(x.ac.deassignRoleFromGroup("g2", "r2"));
		assertEquals("[doc:read]", ids(x.arf.userPermissions("u1")));
	}

	@Test
	public void groupSessions() {
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		ok(x.ac.assignRoleToGroup("g1", "r2"));
		ok(x.sf.createGroupSession(RbacConstants.NormalGroup, "s1", "g1", list(new String[] {"r1"})));
		// r9 was never added as a role, and the call is expected to return 2200024 rather than 0.
		assertEquals(2200024, x.sf.createGroupSession(RbacConstants.NormalGroup, "s2", "g2", list(new String[] {"r9"})));
		ok(x.sf.addActiveGroupRole(RbacConstants.NormalGroup, "s1", "g1", "r2"));
		assertEquals("[s1[r1, r2]]", ids(x.arf.getGroupSessions(RbacConstants.NormalGroup, "g1")));
		ok(x.sf.dropActiveGroupRole(RbacConstants.NormalGroup, "s1", "g1", "r1"));
		assertEquals("[r2]", ids(x.arf.groupSessionRoles(RbacConstants.NormalGroup, "s1")));
		// s1 still exists with r2, and u1 is in g2 below g1, so one group session is reported for
		// u1.
		assertEquals(1, x.arf.getUserSessionsByGroup("u1").size());
		ok(x.sf.deleteGroupSession(RbacConstants.NormalGroup, "s1"));
		assertEquals("[]", ids(x.arf.getGroupSessions(RbacConstants.NormalGroup, "g1")));
		// a user session: a role held through a group is activated; one in a session that does not exist is refused
		ok(x.sf.createSession("u", "u1", list(new String[] {"r1"})));
		ok(x.sf.addActiveRole("u", "u1", "r2"));
		assertEquals("[r1, r2]", ids(x.arf.sessionRoles("u")));
		// A session name never created is expected to give 2500000.
		assertEquals(2500000, x.sf.addActiveRole("none", "u1", "r2"));
	}

	/** a derived group holds the users who are members of all its groups */
	@Test
	public void derivedGroups() {
		ok(x.ac.addGroup(new DefaultGroupInfo("h", "Project")));
		ok(x.ac.assignUserToGroup("u1", "h"));
		ok(x.ac.assignUserToGroup("u2", "h"));
		// d combines g1 and h: u1 is in h and, through g2, in g1, while u2 is only in h, so u1
		// alone belongs to d.
		ok(x.ac.createDerivedGroup("d", list(new String[] {"g1", "h"})));
		assertEquals("[u1]", ids(x.rf.assignedUsersOfDerviedGroup("d")));
		assertEquals("[d]", ids(x.rf.derivedGroups("u1")));
		assertEquals("[]", ids(x.rf.derivedGroups("u2")));
		ok(x.ac.assignRoleTodrvGroup("d", "r2"));
		assertEquals("[r2]", ids(x.rf.authorizedRolesOfDerivedGroup("d")));
		ok(x.sf.createGroupSession(RbacConstants.DerivedGroup, "ds", "d", list(new String[] {"r2"})));
		assertEquals("[ds[r2]]", ids(x.arf.getGroupSessions(RbacConstants.DerivedGroup, "d")));
		assertEquals(1, x.arf.getUserSessionsByGroup("u1").size());
		// The session and the role are removed before disjointDerivedGroup, after which no derived
		// group is left.
		ok(x.sf.deleteGroupSession(RbacConstants.DerivedGroup, "ds"));
		ok(x.ac.deassignRoleFromDrvGroup("d", "r2"));
		ok(x.ac.disjointDerivedGroup("d"));
		assertEquals("[]", ids(x.rf.derivedGroups()));
	}

	/** a bundle linked to a group gives its roles to the members of the group and of its descendants */
	@Test
	public void bundlesOfGroups() {
		// Bundle b holds r2 under the every-hour form; linked to g1 it reaches u1 in g2, and
		// write, which u1 has no other way to get, comes and goes with the link.
		ok(x.ac.composedelegationBundle("b", list(new String[] {"r2"}), GroupFixture.always()));
		ok(x.ac.linkdelegationBundletoGroup("g1", "b"));
		assertEquals("b", ((Bundle) x.rf.grouplinkeddelegationBundles("g1").iterator().next()).getId());
		assertEquals("[u1]", ids(x.rf.bundlelinkeduser("b")));
		assertTrue(x.can("u1", "write"));
		ok(x.ac.unlinkdelegationBundlefromGroup("g1", list(new String[] {"b"})));
		assertFalse(x.can("u1", "write"));
	}

	@Test
	public void changeHistory() {
		// c1 is saved at time 1000 with one user difference (u1 added to g2) and one group
		// difference (g2 added under g1).
		UserDifference ud = new UserDifference();
		ud.added(new DefaultUserInfo("u1", "User One", "uid1"), new DefaultGroupInfo("g2", "Team"));
		GroupDifference gd = new GroupDifference();
		gd.added(new DefaultGroupInfo("g2", "Team", ""), new DefaultGroupInfo("g1", "Dept"));
		x.ac.saveChanges("c1", 1000L, Arrays.asList(new Object[] {ud, gd}));
		ud = new UserDifference();
		ud.removed(new DefaultUserInfo("u2", "User Two", "uid2"), new DefaultGroupInfo("g2", "Team"));
		x.ac.saveChanges("c2", 2000L, Arrays.asList(new Object[] {ud}));
		// With 3 as the third argument getMax reports 3 while both saved changes are returned.
		LimitedCollection all = x.rf.getChanges(0, 0, 3, 0, null, 0, 0);
		assertEquals(3, all.getMax());
		assertEquals(2, all.getCollection().size());
		// c1 holds its user row and its group row
		assertEquals(2, ((DifferenceRS) all.getCollection().iterator().next()).diffs.size());
		// Passing "User T" returns c2, the only change naming User Two.
		assertEquals("c2", ((DifferenceRS) x.rf.getChanges(0, 0, 1, 0, "User T", 0, 0).getCollection().iterator().next()).getUID());
		assertEquals(1, x.rf.getChanges(0, 0, 1, 0, null, 0, 1).getCollection().size());
		DifferenceRS latest = x.rf.getLatestChanges(1, 0);
		assertEquals("c2", latest.getUID());
		assertEquals(1, latest.diffs.size());
		assertEquals("[g2]", ids(x.rf.getGroups().getChild(new DefaultGroupInfo("g1", "Dept"))));
		assertEquals("[u1]", ids(x.rf.getRelations().getUser(new DefaultGroupInfo("g2", "Team"))));
		// the latest change (user rows only, then group rows only) holds its own rows alone
		assertEquals(1, x.rf.getLatestChanges(3, 0).diffs.size());
		// c3 saves the same group difference again at time 2000, the time of c2, and c4 adds g3
		// under g2 at 3000; the latest change keeps one row each time.
		x.ac.saveChanges("c3", 2000L, Arrays.asList(new Object[] {gd}));
		assertEquals(3, x.rf.getChanges(0, 0, 3, 0, null, 0, 0).getCollection().size());
		gd = new GroupDifference();
		gd.added(new DefaultGroupInfo("g3", "Unit", ""), new DefaultGroupInfo("g2", "Team"));
		x.ac.saveChanges("c4", 3000L, Arrays.asList(new Object[] {gd}));
		assertEquals(1, x.rf.getLatestChanges(3, 0).diffs.size());
	}
}
