/*
 * Builds the shared data for the group tests on a fresh H2 database per level and keeps the
 * factory's four group function objects in final fields, so a test calls them all through one
 * instance. Every setup call must return 0, so a failing step stops the test in the constructor.
 * Static helpers turn results into comparable strings: ids flattens any collection to a sorted
 * bracketed list of ids.
 */
package com.renmeno.tmaxrbac.group;

import static org.junit.Assert.assertEquals;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.Role;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupAdvReviewFunction;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Data made through the factory at a group level: users u1 u2, roles r1 (read doc) r2 (write doc),
 * group g1 with its child g2, u1 in g2.
 */
class GroupFixture {
	/**
	 * The group_reference_level value; tests read it where normal and violate answer differently.
	 */
	final String level;
	final TmaxRBACInstanceFactory f;
	final GroupAdminCommand ac;
	final GroupReviewFunction rf;
	final GroupAdvReviewFunction arf;
	final GroupSupportFunction sf;

	GroupFixture(String level) throws Exception {
		this.level = level;
		// Every fixture for a level uses the same in-memory database name; the H2 constructor
		// drops all objects and reruns the schema first, so each fixture starts empty.
		f = H2.factory("group_" + level, new String[] {"group_reference_level", level});
		ac = f.getGroupAdminCommand();
		rf = f.getGroupReviewFunction();
		arf = f.getGroupAdvReviewFunction();
		sf = f.getGroupSupportFunction();
		ok(ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		ok(ac.addUser(new DefaultUserInfo("u2", "User Two", "uid2")));
		ok(ac.addRole(new Role("r1", "Reader")));
		ok(ac.addRole(new Role("r2", "Writer")));
		ok(ac.registObject(new StringComparableObject("doc", "doc", "doc")));
		ok(ac.grantPermission("r1", "doc", "read", 1));
		ok(ac.grantPermission("r2", "doc", "write", 1));
		ok(ac.addGroup(new DefaultGroupInfo("g1", "Dept")));
		ok(ac.addGroup(new DefaultGroupInfo("g2", "Team")));
		// g1 is the parent of g2 and u1 joins only g2, so roles given to g1 reach u1 through the
		// inheritance; u2 belongs to no group.
		ok(ac.addInheritanceOfGroup("g1", "g2"));
		ok(ac.assignUserToGroup("u1", "g2"));
	}

	/**
	 * Every check is on object doc, with a null third argument, at the current time.
	 */
	boolean can(String user, String op) {
		return sf.checkAcces(user, System.currentTimeMillis(), null, "doc", op);
	}

	/** a condition form valid at every hour */
	static com.renmeno.ansirbac.condition.Form always() {
		com.renmeno.ansirbac.condition.TimeParticle hour = new com.renmeno.ansirbac.condition.TimeParticle.HourParticle();
		hour.setCondition(new String[] {"0", "23"});
		com.renmeno.ansirbac.condition.Form form = new com.renmeno.ansirbac.condition.Form();
		form.addParticle(hour);
		return form;
	}

	static void ok(int code) {
		assertEquals(0, code);
	}

	static Collection list(String[] s) {
		// The ArrayList copy can be changed, which the fixed-size list from Arrays.asList cannot.
		return new ArrayList(Arrays.asList(s));
	}

	/** ids of users, groups, roles, objects of permissions or names of sessions, sorted */
	static String ids(Collection c) {
		// The TreeSet sorts the ids and keeps equal ids once, and its toString gives the "[a, b]"
		// form tests compare; a Session s1 with roles r1 and r2 becomes "s1[r1, r2]" by recursion
		// on its roles, and other objects fall back to String.valueOf.
		Collection ids = new java.util.TreeSet();
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof DefaultUserInfo)
				ids.add(((DefaultUserInfo) o).getUserID());
			else if (o instanceof DefaultGroupInfo)
				ids.add(((DefaultGroupInfo) o).getGroupID());
			else if (o instanceof Role)
				ids.add(((Role) o).getRoleId());
			else if (o instanceof com.renmeno.ansirbac.Permission)
				ids.add(((com.renmeno.ansirbac.Permission) o).getObject().getID() + ":" + ((com.renmeno.ansirbac.Permission) o).getOperation());
			else if (o instanceof com.renmeno.ansirbac.Session)
				ids.add(((com.renmeno.ansirbac.Session) o).getName() + ids(((com.renmeno.ansirbac.Session) o).getRoles()));
			else
				ids.add(String.valueOf(o));
		}
		return ids.toString();
	}
}
