package com.renmeno.ansirbac;

import static org.junit.Assert.assertEquals;

import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/** Test support for the ANSI tests: a factory on H2 with a few users, roles and objects. */
abstract class Ansi {
	TmaxRBACInstanceFactory f;
	AdminCommand ac;
	ReviewFunction rf;
	AdvancedReviewFunction arf;
	SupportFunction sf;

	/** a factory at the given settings, with users u1 u2, roles r1 r2, operation read, objects d1 d2 */
	void start(String[] settings) throws Exception {
		// Every start() builds a new factory. Tests that loop call it again for each setting.
		f = H2.factory("ansicore", settings);
		ac = f.getAdminCommand();
		rf = f.getReviewFunction();
		arf = f.getAdvancedReviewFunction();
		sf = f.getSupportFunction();
		// Each setup step must return 0, or the test fails here before its own checks.
		assertEquals(0, ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		assertEquals(0, ac.addUser(new EIMUserInfo("u2", "User Two", "uid2", "secret")));
		assertEquals(0, ac.addRole(new Role("r1", "Reader")));
		assertEquals(0, ac.addRole(new Role("r2", "Writer", "attr")));
		assertEquals(0, ac.registOperation("read"));
		assertEquals(0, ac.registObject(new StringComparableObject("doc", "d1", "report")));
		assertEquals(0, ac.registObject(new StringComparableObject("doc", "d2", "memo")));
	}

	/** roles with the given ids */
	void roles(String[] ids) {
		for (int i = 0; i < ids.length; i++)
			assertEquals(0, ac.addRole(new Role(ids[i], ids[i].toUpperCase())));
	}

	/**
	 * Maps each element to a comparable id. A negative permission gets a trailing "-", so
	 * "d1:write-" is a denied write on d1.
	 */
	static Collection ids(Collection c) {
		// Uses a TreeSet so results compare to set() without regard to order or duplicates.
		Collection r = new TreeSet();
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Permission) {
				Permission p = (Permission) o;
				r.add(p.getObject().getID() + ":" + p.getOperation() + (p.isNegative() ? "-" : ""));
			} else
				r.add(o instanceof Role ? ((Role) o).getRoleId() : o instanceof UserInfo ? ((UserInfo) o).getUserID()
						: o instanceof Session ? ((Session) o).getName()
								: o instanceof ObjectModel ? ((ObjectModel) o).getID() : o.toString());
		}
		return r;
	}

	/**
	 * Set equality holds against any Set, so this compares directly with ids().
	 */
	static Collection set(String[] s) {
		return new TreeSet(Arrays.asList(s));
	}
}
