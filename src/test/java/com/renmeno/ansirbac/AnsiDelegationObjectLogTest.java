/*
 * Exercises user delegation bundles, the object models that decide whether a granted object covers
 * a requested one, and the log stores, each test starting from Ansi.start. A bundle groups roles
 * with a Form condition, and a user linked to it reads what those roles grant until the link is
 * removed. The object tests register one model, grant read on it to r1 and ask about a second
 * model. The log tests write records through LogSupporter, a JDBC logger and saveAccessLog, then
 * read them back by code, time range and user.
 */
package com.renmeno.ansirbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.TimeParticle;
import com.renmeno.tmaxrbac.DefaultHierarchyObject;
import com.renmeno.tmaxrbac.DefaultSetObject;
import com.renmeno.tmaxrbac.FileSystemObject;
import com.renmeno.tmaxrbac.HttpURLObject;
import com.renmeno.tmaxrbac.RegExpObjectModel;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.util.DefaultJDBCLogger;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Delegation bundles of users, object models as permission objects, and the logs, through the factory on H2. */
public class AnsiDelegationObjectLogTest extends Ansi {

	/**
	 * Builds a Form with one hour particle from the given bounds. hours("0", "23") holds at any
	 * hour, while the bundle made with hours("24", "25") is the one clearinvalidBundle removes
	 * below.
	 */
	static Form hours(String from, String to) {
		TimeParticle p = new TimeParticle.HourParticle();
		p.setCondition(new String[] {from, to});
		Form form = new Form();
		form.addParticle(p);
		return form;
	}

	/**
	 * Asks whether the user may read d1 at the current time, with no map of extra facts.
	 */
	boolean reads(String user) {
		return sf.checkAcces(user, System.currentTimeMillis(), null, "d1", "read");
	}

	@Test
	public void userDelegationBundles() throws Exception {
		start(new String[] {"ansi_reference_level", "ssd_core"});
		ac.grantPermission("r1", "d1", "read");
		// r1 grants read on d1, so linking b1 gives u2 that read, and unlinking takes it away.
		assertEquals(0, ac.composedelegationBundle("b1", Arrays.asList(new String[] {"r1"}), hours("0", "23")));
		assertEquals(0, ac.composedelegationBundle("late", Arrays.asList(new String[] {"r2"}), hours("24", "25")));
		assertEquals(set(new String[] {"r1"}), ids(rf.getBundle("b1").getRoles()));
		assertFalse(reads("u2"));
		assertEquals(0, ac.linkdelegationBundletoUser("u2", "b1"));
		assertTrue(reads("u2"));
		assertTrue(sf.checkAcces("u2", System.currentTimeMillis(), null, new StringComparableObject("doc", "d1", "report"), "read"));
		assertEquals(set(new String[] {"u2"}), ids(rf.bundlelinkeduser("b1")));
		assertEquals(1, rf.userlinkeddelegationBundles("u2").size());
		assertEquals(0, ac.unlinkdelegationBundlefromUser("u2", Collections.singletonList("b1")));
		assertFalse(reads("u2"));
		// a bundle whose roles would complete an SSD set of the user is not linked
		ac.createSsdSet("ssd1", Arrays.asList(new String[] {"r1", "r2"}));
		ac.assignUser("u1", "r2");
		assertEquals(2100330, ac.linkdelegationBundletoUser("u1", "b1"));
		// At the current time the late bundle's condition fails and it is removed, leaving b1
		// alone.
		assertEquals(0, sf.clearinvalidBundle(System.currentTimeMillis(), null));
		assertEquals(1, rf.delegationBundles().size());
		assertNull(rf.getBundle("late"));
		// Decomposing b1 leaves no bundle.
		assertEquals(0, ac.decomposedelegationBundle("b1"));
		assertTrue(rf.delegationBundles().isEmpty());
	}

	/** registers om, grants read on it to r1 (held by u1), and tells whether u1 may read req */
	boolean covers(ObjectModel om, ObjectModel req) {
		// An id is registered only when absent, because registering an existing id returns a
		// nonzero code and the assert would fail.
		if (!ac.isExistingObject(om.getID()))
			assertEquals(0, ac.registObject(om));
		ac.grantPermission("r1", om.getID(), "read");
		return sf.checkAcces("u1", System.currentTimeMillis(), null, req, "read");
	}

	@Test
	public void objectModelsGrantWhatTheyImply() throws Exception {
		// In each pair below, the first model is granted and the assertion says whether that grant
		// covers the second, requested model.
		start(new String[] {"ansi_reference_level", "core", "delegation_form_enable", "false"});
		ac.assignUser("u1", "r1");
		// The directory /home/a covers a file under it but not one under /home/b.
		FileSystemObject dir = new FileSystemObject("host", "home", false, "/home/a", '/');
		assertTrue(covers(dir, new FileSystemObject("host", "f1", true, "/home/a/x.txt", '/')));
		assertFalse(covers(dir, new FileSystemObject("host", "f2", true, "/home/b/x.txt", '/')));
		HttpURLObject site = new HttpURLObject("admin", "GET", "http://h.com/admin/*");
		assertTrue(covers(site, new HttpURLObject("u", "GET", "http://h.com/admin/users")));
		assertFalse(covers(site, new HttpURLObject("p", "GET", "http://h.com/public")));
		assertTrue(covers(new HttpURLObject("any", "*", "http://h.com/any/*"), new HttpURLObject("a", "POST", "http://h.com/any/x")));
		assertFalse(covers(new HttpURLObject("shop", "GET", "http://h.com/shop"), new HttpURLObject("s", "GET", "http://h.com/shopping")));
		// The third argument is a pattern matched against the request's data: /admin/x matches
		// /adm.* and /pub/x does not.
		RegExpObjectModel re = new RegExpObjectModel("page", "re", "/adm.*");
		assertTrue(covers(re, new StringComparableObject("page", "q1", "/admin/x")));
		assertFalse(covers(re, new StringComparableObject("page", "q2", "/pub/x")));
		// The set grant covers t1, whose fourth argument is team, and not t2, whose fourth
		// argument is other.
		DefaultSetObject team = new DefaultSetObject("set", "team", "team", "team");
		assertTrue(covers(team, new DefaultSetObject("set", "t1", "t1", "team")));
		assertFalse(covers(team, new DefaultSetObject("set", "t2", "t2", "other")));
		// String objects compare by data, not id: s2 with text is covered, s3 with other is not.
		StringComparableObject s = new StringComparableObject("doc", "s", "text");
		assertTrue(covers(s, new StringComparableObject("doc", "s2", "text")));
		assertFalse(covers(s, new StringComparableObject("doc", "s3", "other")));
		// leaf is built with top as its parent. A grant on top covers an equal top but not leaf.
		DefaultHierarchyObject top = new DefaultHierarchyObject("tree", "top", "top", "top");
		DefaultHierarchyObject leaf = new DefaultHierarchyObject("tree", "leaf", "leaf", "leaf", top);
		assertEquals(0, ac.registObject(leaf));
		assertTrue(covers(top, new DefaultHierarchyObject("tree", "top", "top", "top")));
		assertFalse(covers(top, leaf));
		// The child, parent and root lookups all follow the parent link given when leaf was built.
		assertEquals(set(new String[] {"leaf"}), ids(arf.getChildrenObject("top")));
		assertEquals(set(new String[] {"top"}), ids(arf.getParentObject("leaf")));
		assertEquals(set(new String[] {"top"}), ids(arf.getRootObjects(DefaultHierarchyObject.class.getName())));
	}

	@Test
	public void logsAndAccessLogs() throws Exception {
		start(new String[] {"ansi_reference_level", "core"});
		LogSupporter ls = f.getLogSupporter();
		// saveLog returns 1 here, for a record with code 7 timed 1000 ms after the epoch.
		assertEquals(1, ls.saveLog(7, 3, new Timestamp(1000L), "saved"));
		// A LogCondition set with only a code selects records by that code, and getLog returns a
		// single record whose message is checked.
		LogSupporter.LogCondition c = new LogSupporter.LogCondition();
		c.setCode(7);
		assertEquals("saved", ls.getLog(new LogSupporter.LogCondition[] {c}, 0, 0).getMessage());
		// The logger writes through the factory's own pool, so its info record with code 8 is
		// found by the same getLog.
		DefaultJDBCLogger jl = new DefaultJDBCLogger("jdbc");
		jl.setConnectionPool(f.getConnectionPool());
		jl.setLevelName("INFO");
		jl.info(8, "written");
		c.setCode(8);
		assertEquals("written", ls.getLog(new LogSupporter.LogCondition[] {c}, 0, 0).getMessage());
		ls.saveLog(9, 3, new Timestamp(5000L), "later");
		LogSupporter.LogCondition t = new LogSupporter.LogCondition();
		// The range 4000 to 6000 ms holds only the record saved at 5000.
		t.setTime(new Timestamp(4000L), new Timestamp(6000L));
		assertEquals("later", ls.getLog(new LogSupporter.LogCondition[] {t}, 0, 0).getMessage());

		// c0 and c1 are by u1 and c2 by u2, with results 0, 1, 0 from i % 2 and times 1000, 2000,
		// 3000.
		for (int i = 0; i < 3; i++) {
			AccessLog al = new AccessLog();
			al.save(i < 2 ? "u1" : "u2", "d1", "read", i % 2);
			ac.saveAccessLog("c" + i, 1000L * (i + 1), al);
		}
		// With zeros, nulls and -1 all 3 records count. Naming u1, d1 and read counts c0 and c1.
		assertEquals(3, rf.getAccessLogsSize(0, 0, null, null, null, -1));
		assertEquals(2, rf.getAccessLogsSize(0, 0, "u1", "d1", "read", -1));
		// The last two arguments give one row, c1, the second record, whose result is 1. getMax
		// still counts all 3.
		LimitedCollection page = rf.getAccessLogs(0, 0, null, null, null, -1, 1, 1);
		assertEquals(3, page.getMax());
		DifferenceRS drs = (DifferenceRS) page.getCollection().iterator().next();
		assertEquals("c1", drs.getUID());
		assertEquals(1, ((AccessLog) drs.diffs.get(0)).getResult());
		// records saved at the same time are all kept
		AccessLog al = new AccessLog();
		al.save("u2", "d2", "read", 1);
		ac.saveAccessLog("c3", 3000L, al);
		// A time of 3000 now matches both c2 and c3.
		assertEquals(2, rf.getAccessLogs(3000L, 0, null, null, null, -1, 0, 0).getCollection().size());
	}
}
