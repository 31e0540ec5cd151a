package com.renmeno.tmaxrbac.group;

import static com.renmeno.tmaxrbac.group.GroupFixture.list;
import static com.renmeno.tmaxrbac.group.GroupFixture.ok;
import static org.junit.Assert.assertEquals;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.Role;

import org.junit.Test;

/** Group level violate: SSD refuses group assignments, group inheritance and bundle links; DSD in sessions. */
public class GroupSoDTest {

	/** SSD set {r1, r2}; u1 gets r1 through g1, the parent of his group g2 */
	private GroupFixture ssd() throws Exception {
		GroupFixture x = new GroupFixture("violate");
		ok(x.ac.createSsdSet("ssd", list(new String[] {"r1", "r2"})));
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		return x;
	}

	@Test
	public void ssdRefusesGroupAssignmentsAndInheritance() throws Exception {
		GroupFixture x = ssd();
		// g2 inherits r1 from its parent g1, so giving g2 the role r2 would put the whole SSD set
		// on its members.
		assertEquals(2100125, x.ac.assignRoleToGroup("g2", "r2"));
		// u1 already holds r1 through g2's parent, so r2 given to him directly is refused too,
		// with a code of its own.
		assertEquals(2100124, x.ac.assignUser("u1", "r2"));
		ok(x.ac.assignUser("u2", "r2"));
		// u2 holds r2 directly, so joining g1, which carries r1, is refused.
		assertEquals(2100126, x.ac.assignUserToGroup("u2", "g1"));
		ok(x.ac.addGroup(new DefaultGroupInfo("g3", "Writers")));
		ok(x.ac.assignRoleToGroup("g3", "r2"));
		// g3 carries r2 and g2 gets r1 from g1, so linking the two by inheritance is refused.
		assertEquals(2100127, x.ac.addInheritanceOfGroup("g3", "g2"));
		// a set made without a cardinality refuses only all of its roles: u1 may hold r1 and r3
		ok(x.ac.addRole(new Role("r3", "Auditor")));
		ok(x.ac.createSsdSet("ssd3", list(new String[] {"r1", "r2", "r3"})));
		ok(x.ac.assignUser("u1", "r3"));
		// After all these steps no SSD set is reported as violated.
		assertEquals(0, x.rf.getElementofSSDViolating().size());
	}

	@Test
	public void ssdRefusesBundleLinks() throws Exception {
		GroupFixture x = ssd();
		ok(x.ac.composedelegationBundle("b", list(new String[] {"r2"}), GroupFixture.always()));
		// The bundle carries r2, so linking it to u1 or to g2 would join it with r1; u2 and the
		// new g3 hold no r1 and are accepted.
		assertEquals(2100330, x.ac.linkdelegationBundletoUser("u1", "b"));
		assertEquals(2100331, x.ac.linkdelegationBundletoGroup("g2", "b"));
		ok(x.ac.linkdelegationBundletoUser("u2", "b"));
		ok(x.ac.addGroup(new DefaultGroupInfo("g3", "Writers")));
		ok(x.ac.linkdelegationBundletoGroup("g3", "b"));
	}

	/** DSD set {r1, r3}: one session may not hold both; a group session that holds both is reported */
	@Test
	public void dsdInSessions() throws Exception {
		GroupFixture x = new GroupFixture("violate");
		ok(x.ac.addRole(new Role("r3", "Auditor")));
		ok(x.ac.createDsdSet("dsd", list(new String[] {"r1", "r3"})));
		ok(x.ac.assignRoleToGroup("g1", "r1"));
		ok(x.ac.assignRoleToGroup("g1", "r3"));
		// Both roles in one user session are refused at creation, and r3 added to a session that
		// has r1 is refused as well.
		assertEquals(2100120, x.sf.createSession("s", "u1", list(new String[] {"r1", "r3"})));
		ok(x.sf.createSession("s", "u1", list(new String[] {"r1"})));
		assertEquals(2100121, x.sf.addActiveRole("s", "u1", "r3"));
		// A group session holding both roles is accepted here and only shows up in the report
		// below.
		ok(x.sf.createGroupSession(65296, "gs", "g1", list(new String[] {"r1", "r3"})));
		assertEquals(1, x.rf.getElementofDSDViolating().size());
	}
}
