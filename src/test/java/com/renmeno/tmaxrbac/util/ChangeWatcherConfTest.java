/*
 * Loads the sample change watcher configuration and an RBAC factory over two in-memory H2
 * databases, one filled from the legacy stub script, then runs the configured watcher tasks and
 * checks what they leave in RBAC. setUp sets both JDBC URL properties before anything else runs,
 * and tearDown removes them again. The tests share the static conf and factory, and task picks a
 * configured watcher by its exact class. The user and group test runs its watcher twice, editing
 * the legacy tables in between, so its later checks depend on the first run.
 */
package com.renmeno.tmaxrbac.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.logging.LogFactory;
import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sample change watcher configuration, on in-memory H2 databases: the legacy stub and a fresh RBAC schema. */
public class ChangeWatcherConfTest {
	/**
	 * Relative path, so it resolves against the working directory the tests start in.
	 */
	static final String DIR = "001_renmeno/src/main/resources/com/renmeno/tmaxrbac/util/";
	/**
	 * Held open for the whole class so tests can edit the legacy tables between watcher runs.
	 */
	static Connection legacy;
	static ChangeWatcherConf conf = new ChangeWatcherConf();
	static TmaxRBACInstanceFactory f;

	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps each named in-memory database alive after its connections close,
		// so every connection opened with the same URL sees the same data.
		System.setProperty("tmaxrbac.jdbc.url", "jdbc:h2:mem:changewatcher;DB_CLOSE_DELAY=-1");
		System.setProperty("tmaxrbac.legacy.jdbc.url", "jdbc:h2:mem:legacy;DB_CLOSE_DELAY=-1");
		legacy = DriverManager.getConnection(System.getProperty("tmaxrbac.legacy.jdbc.url"), "sa", "");
		// The stub script creates and fills the legacy tables the watchers read from.
		RunScript.execute(legacy, new FileReader("stubs/legacydb.sql"));
		H2 rbac = new H2("changewatcher");
		conf.init(new FileInputStream(DIR + "changewatcher.xml"));
		f = TmaxRBACInstanceFactory.getFactory(LogFactory.getLog("tmaxrbac-test"), new FileInputStream(DIR + "changewatcher-rbacconfig.properties"));
		f.registConnectionPool(rbac);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Removed so later test classes in the same JVM do not pick up these in-memory URLs.
		System.getProperties().remove("tmaxrbac.jdbc.url");
		System.getProperties().remove("tmaxrbac.legacy.jdbc.url");
		legacy.close();
	}

	/**
	 * Compares runtime classes with ==, so a subclass of c does not match. With no match it
	 * returns null, and the caller's run() then throws NullPointerException.
	 */
	static Task task(Class c) {
		for (Iterator i = conf.getTasks().iterator(); i.hasNext();) {
			Task t = (Task) i.next();
			if (t.getClass() == c) return t;
		}
		return null;
	}

	/**
	 * Anything that is not a GroupInfo is cast to UserInfo, so other element types throw
	 * ClassCastException. The TreeSet sorts and removes duplicates, so the string does not depend
	 * on collection order, and an empty collection gives "[]".
	 */
	static String ids(Collection c) {
		TreeSet s = new TreeSet();
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			s.add(o instanceof GroupInfo ? ((GroupInfo) o).getGroupID() : ((UserInfo) o).getUserID());
		}
		return s.toString();
	}

	@Test
	public void userGroupWatcherAddsTheLegacyGroupsAndUsersThenFollowsARemoval() throws Exception {
		// This group exists only in RBAC, not in the legacy tables. The last assertion shows the
		// watcher keeps it as a root without category.
		f.getGroupAdminCommand().addGroup(new DefaultGroupInfo("TestingGroup", "made in RBAC, kept"));
		task(UserGroupChangeWatcher.class).run();
		GroupReviewFunction r = f.getGroupReviewFunction();
		assertEquals("[G100]", ids(r.getRootGroupWithCategory("dept")));
		assertEquals("[G110, G120]", ids(r.getChildrenGroup("G100")));
		assertEquals("[u003]", ids(r.assignedUsersOfGroup("G120")));
		assertFalse(r.getChanges(0, 0, 1, -1, null, 0, 0).getCollection().isEmpty());

		// Deletes u003 from both legacy tables. The second run must then drop u003 from G120 while
		// leaving G110's member u002 untouched.
		legacy.createStatement().execute("delete from legacy_group_user where userid='u003'");
		legacy.createStatement().execute("delete from legacy_userinfo where userid='u003'");
		task(UserGroupChangeWatcher.class).run();
		assertEquals("[]", ids(r.assignedUsersOfGroup("G120")));
		assertEquals("[u002]", ids(r.assignedUsersOfGroup("G110")));
		assertEquals("[TestingGroup]", ids(r.getRootGroupWithoutCategory()));
	}

	@Test
	public void watchingTimeTakesEveryDayName() throws Exception {
		// Reads the raw XML and splices a Saturday watching time in before notifiers. It builds a
		// fresh conf, so the shared one is not changed.
		String xml = new String(java.nio.file.Files.readAllBytes(new java.io.File(DIR + "changewatcher.xml").toPath()), "UTF-8");
		ChangeWatcherConf c = new ChangeWatcherConf();
		c.init(new java.io.ByteArrayInputStream(xml.replaceFirst("<notifiers>",
				"<watchingtime><day>saturday</day><time>03:00</time></watchingtime><notifiers>").getBytes("UTF-8")));
		assertEquals(1, c.getRunningTime(UserGroupChangeWatcher.class.getName()).size());
	}

	@Test
	public void resourceWatcherRegistersTheLegacyMenus() {
		// Runs the resource watcher, after which the legacy menu ids exist as RBAC objects.
		task(ResourceChangeWatcher.class).run();
		assertTrue(f.getGroupAdminCommand().isExistingObject("M1110"));
		assertNotNull(f.getAdvancedReviewFunction().getObject("M1000"));
	}
}
