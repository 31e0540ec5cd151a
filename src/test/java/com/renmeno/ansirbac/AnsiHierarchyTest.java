/*
 * Covers role hierarchies and separation-of-duty sets at the hierarchy, ssd and dsd reference
 * levels, each test building its factory through Ansi.start. addInheritance(a, b) makes a hold
 * what b holds, so a user assigned a is authorized for b and for everything below it. An SSD set
 * limits the roles assigned to a user, directly or through inheritance. A DSD set limits the roles
 * active together in one session. Refused calls are asserted as specific nonzero codes.
 */
package com.renmeno.ansirbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.tmaxrbac.StringComparableObject;

import java.util.Arrays;

import org.junit.Test;

/** Role hierarchy (general, limited), static and dynamic separation of duty, through the factory on H2. */
public class AnsiHierarchyTest extends Ansi {

	/**
	 * Asks whether the user may read d1 at the current time, with no map of extra facts.
	 */
	boolean reads(String user) {
		return sf.checkAcces(user, System.currentTimeMillis(), null, "d1", "read");
	}

	@Test
	public void generalHierarchyInheritsAlongEveryPath() throws Exception {
		// With this setting and no session made, u1 still reads d1 below.
		start(new String[] {"ansi_reference_level", "hierarchy", "hierarchy_type", "general", "delegation_form_enable", "false"});
		roles(new String[] {"a", "b", "c", "d"});
		// a inherits b and c, and both inherit d, forming a diamond. Making d inherit a would
		// close a cycle and is refused.
		assertEquals(0, ac.addInheritance("a", "b"));
		assertEquals(0, ac.addInheritance("a", "c"));
		assertEquals(0, ac.addInheritance("b", "d"));
		assertEquals(0, ac.addInheritance("c", "d"));
		assertEquals(2100073, ac.addInheritance("d", "a"));
		ac.grantPermission("d", "d1", "read");
		ac.assignUser("u1", "a");
		// u1, assigned only a, is authorized for all four roles, and d's authorized users include
		// u1 through a.
		assertEquals(set(new String[] {"a", "b", "c", "d"}), ids(rf.authorizedRoles("u1")));
		assertEquals(set(new String[] {"u1"}), ids(rf.authorizedUsers("d")));
		assertEquals(set(new String[] {"b", "c"}), ids(rf.getChildren("a")));
		assertEquals(set(new String[] {"b", "c"}), ids(rf.getParent("d")));
		assertTrue(ids(rf.getRoot()).contains("a") && !ids(rf.getRoot()).contains("d"));
		// The grant on d shows among a's permissions, so rolePermissions includes inherited
		// grants.
		assertEquals(set(new String[] {"d1:read"}), ids(arf.rolePermissions("a")));
		assertTrue(reads("u1"));
		// Cutting b to d leaves the path through c, so u1 still reads. Cutting c to d as well ends
		// the read.
		assertEquals(0, ac.deleteInheritance("b", "d"));
		assertTrue(reads("u1"));
		assertEquals(0, ac.deleteInheritance("c", "d"));
		assertFalse(reads("u1"));
		// top is added above a and leaf below b. u2 on top reaches every role but d, whose links
		// were cut.
		assertEquals(0, ac.addAscendant(new Role("top", "Top"), "a"));
		assertEquals(0, ac.addDescendant("b", new Role("leaf", "Leaf")));
		ac.assignUser("u2", "top");
		assertEquals(set(new String[] {"a", "b", "c", "leaf", "top"}), ids(rf.authorizedRoles("u2")));
	}

	@Test
	public void userAccessGoesThroughAValidSession() throws Exception {
		// Each level gets a new factory with auto_session false, and the level name is the message
		// of each assert.
		String[] levels = {"hierarchy", "ssd_hierarchy", "dsd_hierarchy"};
		for (int i = 0; i < levels.length; i++) {
			start(new String[] {"ansi_reference_level", levels[i], "auto_session", "false"});
			ac.assignUser("u1", "r1");
			ac.grantPermission("r1", "d1", "read");
			sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"}));
			// s1 has no condition: no session of u1 is valid
			Permission p = new Permission("d1", "read");
			assertFalse(levels[i], reads("u1"));
			assertFalse(levels[i], sf.checkAcces("u1", 0, null, new StringComparableObject("doc", "d1", "report"), "read"));
			// The map form returns null, not a map, when no session of the user is valid.
			assertNull(levels[i], sf.checkAcces("u1", 0, null, Arrays.asList(new Permission[] {p}), false));
			assertEquals(0, sf.makeConditionofSession("s1", "(hour,0~23)"));
			assertTrue(levels[i], reads("u1"));
		}
	}

	@Test
	public void limitedHierarchyRefusesSecondParent() throws Exception {
		// Under the limited type b already has a as parent, so adding c as a second parent of b is
		// refused.
		start(new String[] {"ansi_reference_level", "hierarchy", "hierarchy_type", "limited"});
		roles(new String[] {"a", "b", "c", "d"});
		assertEquals(0, ac.addInheritance("a", "b"));
		assertEquals(0, ac.addInheritance("b", "d"));
		assertEquals(2100075, ac.addInheritance("c", "b"));
		ac.assignUser("u1", "a");
		assertEquals(set(new String[] {"a", "b", "d"}), ids(rf.authorizedRoles("u1")));
		// Removing a to b drops both b and d from u1's authorized roles.
		assertEquals(0, ac.deleteInheritance("a", "b"));
		assertEquals(set(new String[] {"a"}), ids(rf.authorizedRoles("u1")));
	}

	@Test
	public void staticSeparationOfDuty() throws Exception {
		start(new String[] {"ansi_reference_level", "ssd_core"});
		roles(new String[] {"r3"});
		// Creating ssd1 again, even with other roles, is refused. u1 then gets r1 but is refused
		// r2.
		assertEquals(0, ac.createSsdSet("ssd1", Arrays.asList(new String[] {"r1", "r2"})));
		assertEquals(2010002, ac.createSsdSet("ssd1", Arrays.asList(new String[] {"r1", "r3"})));
		assertEquals(0, ac.assignUser("u1", "r1"));
		assertEquals(2100100, ac.assignUser("u1", "r2"));
		assertEquals(0, ac.assignUser("u2", "r1"));
		assertEquals(0, ac.assignUser("u2", "r3"));
		// u2 already holds r1 and r3, so a new set of those two is refused.
		assertEquals(2100101, ac.createSsdSet("ssd2", Arrays.asList(new String[] {"r1", "r3"})));
		// This renames ssd1 to sod, which the next lookups use.
		assertEquals(0, ac.alterSSDSet("ssd1", "sod"));
		assertEquals(set(new String[] {"sod"}), ids(rf.ssdRoleSets()));
		assertTrue(rf.getElementofSSDViolating().isEmpty());
		assertEquals(0, ac.addSsdRoleMember("sod", "r3"));
		// a set made without a cardinality refuses only all of its roles: u2 holds two of three, u1 may take a second
		assertTrue(rf.getElementofSSDViolating().isEmpty());
		assertEquals(0, ac.assignUser("u1", "r3"));
		// Removing r2 leaves r1 and r3 with cardinality 2. u1 and u2 both hold both roles now, so
		// both show as violating.
		assertEquals(0, ac.deleteSsdRoleMember("sod", "r2"));
		Violation v = (Violation) rf.getElementofSSDViolating().iterator().next();
		assertEquals("sod", v.getName());
		assertEquals(set(new String[] {"u1", "u2"}), ids(v.getUsers()));
		assertEquals(set(new String[] {"r1", "r3"}), ids(rf.ssdRoleSetRoles("sod")));
		assertEquals(2, rf.ssdRoleSetCardinality("sod"));
		assertEquals(0, ac.deleteSsdSet("sod"));
		assertTrue(rf.ssdRoleSets().isEmpty());
	}

	@Test
	public void staticSeparationOfDutyThroughInheritance() throws Exception {
		start(new String[] {"ansi_reference_level", "ssd_hierarchy"});
		roles(new String[] {"boss", "top", "r3"});
		ac.createSsdSet("ssd1", Arrays.asList(new String[] {"r1", "r2"}));
		ac.assignUser("u1", "r1");
		ac.assignUser("u1", "boss");
		// u1 holds r1 and boss, so making boss inherit r2 would give u1 both roles of ssd1 and is
		// refused. top is held by no one and may inherit r2, but then u1 is refused top.
		assertEquals(2100127, ac.addInheritance("boss", "r2"));
		assertEquals(0, ac.addInheritance("top", "r2"));
		assertEquals(2100100, ac.assignUser("u1", "top"));
		// a set made without a cardinality refuses only all of its roles: u1 holds r1 and, through boss, r3
		assertEquals(0, ac.addInheritance("boss", "r3"));
		assertEquals(0, ac.createSsdSet("ssd2", Arrays.asList(new String[] {"r1", "r2", "r3"})));
		assertTrue(rf.getElementofSSDViolating().isEmpty());
		// u2 with boss, and so r3 through inheritance, may add r2. r1 would complete all three
		// roles of ssd2 and is refused.
		assertEquals(0, ac.assignUser("u2", "boss"));
		assertEquals(0, ac.assignUser("u2", "r2"));
		assertEquals(2100100, ac.assignUser("u2", "r1"));
	}

	@Test
	public void dynamicSeparationOfDuty() throws Exception {
		start(new String[] {"ansi_reference_level", "dsd_core", "auto_session", "false"});
		ac.assignUser("u1", "r1");
		ac.assignUser("u1", "r2");
		assertEquals(0, ac.createDsdSet("dsd1", Arrays.asList(new String[] {"r1", "r2"})));
		// Assigning both r1 and r2 was allowed, but a session activating both is refused, as is
		// adding r2 to s1 later.
		assertEquals(2100120, sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1", "r2"})));
		assertEquals(0, sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"})));
		assertEquals(2100121, sf.addActiveRole("s1", "u1", "r2"));
		assertEquals(set(new String[] {"dsd1"}), ids(rf.dsdRoleSets()));
		assertEquals(set(new String[] {"r1", "r2"}), ids(rf.dsdRoleSetRoles("dsd1")));
		assertTrue(rf.getElementofDSDViolating().isEmpty());
		// A DSD set with a single role is refused.
		assertEquals(2100115, ac.createDsdSet("dsd2", Arrays.asList(new String[] {"r1"})));
		assertEquals(0, ac.alterDSDSet("dsd1", "sod"));
		// After the rename and the removal of r2, sod holds only r1, and it is then the set
		// reported as violating.
		assertEquals(0, ac.deleteDsdRoleMember("sod", "r2"));
		assertEquals(set(new String[] {"r1"}), ids(rf.dsdRoleSetRoles("sod")));
		assertEquals("sod", ((Violation) rf.getElementofDSDViolating().iterator().next()).getName());
		assertEquals(0, ac.deleteDsdSet("sod"));
		assertTrue(rf.dsdRoleSets().isEmpty());
		// With the set deleted, r2 can now be activated beside r1.
		assertEquals(0, sf.addActiveRole("s1", "u1", "r2"));
	}

	@Test
	public void dynamicSeparationOfDutyThroughInheritance() throws Exception {
		start(new String[] {"ansi_reference_level", "dsd_hierarchy", "auto_session", "false"});
		roles(new String[] {"boss"});
		ac.addInheritance("boss", "r2");
		ac.assignUser("u1", "r1");
		ac.assignUser("u1", "boss");
		ac.createDsdSet("dsd1", Arrays.asList(new String[] {"r1", "r2"}));
		// Renaming a DSD set that does not exist is refused.
		assertEquals(2100150, ac.alterDSDSet("none", "other"));
		assertEquals(0, sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"})));
		// boss brings r2 through inheritance, so activating boss beside r1 is refused.
		assertEquals(2100121, sf.addActiveRole("s1", "u1", "boss"));
		// r2 active through boss: the inheritance and the assignment it rests on stay
		assertEquals(0, sf.createSession("s2", "u1", Arrays.asList(new String[] {"r2"})));
		assertEquals(2100067, ac.deleteInheritance("boss", "r2"));
		assertEquals(2100032, ac.deassignUser("u1", "boss"));
		// Deleting s2 first is what lets the inheritance be removed on the next line.
		assertEquals(0, sf.deleteSession("s2"));
		assertEquals(0, ac.deleteInheritance("boss", "r2"));
	}
}
