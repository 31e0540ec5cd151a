/*
 * Tests that, with cache set to EHCACHE, access checks and review answers follow each
 * administrative change. Each test builds a fresh H2-backed factory through start, seeds data,
 * asks once so answers can land in the named Ehcache caches, then changes grants, inheritance,
 * assignments or session roles and asserts the next answer reflects the change. start resets the
 * static manager field of CachePolicy before each factory, so the JVM-wide CacheManager is rebuilt
 * from that test's settings, and cached reads that same manager. The field sf is shared state:
 * ansi sets it, and can and canByPermissions rely on ansi having run on the current factory.
 */
package com.renmeno.tmaxrbac.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Scanner;

import net.sf.ehcache.CacheManager;

import org.junit.Test;

/** cache=EHCACHE: the cached providers answer access checks from Ehcache and drop what each change makes stale. */
public class CacheTest {
	/**
	 * Set by ansi; can and canByPermissions throw a NullPointerException if ansi has not run, and
	 * they use the factory ansi was last given.
	 */
	SupportFunction sf;

	/** a cached factory on a fresh database; the JVM-wide CacheManager is made anew from the settings */
	static TmaxRBACInstanceFactory start(String name, String[] settings) throws Exception {
		// The private static manager of CachePolicy is read and cleared by reflection; the
		// existing manager is shut down first, so the factory made below builds its manager from
		// this test's settings, which the getName assertions check.
		Field m = CachePolicy.class.getDeclaredField("manager");
		m.setAccessible(true);
		if (m.get(null) != null)
			((CacheManager) m.get(null)).shutdown();
		m.set(null, null);
		// Puts cache=EHCACHE in front of the caller's pairs, e.g. {"a","b"} becomes
		// {"cache","EHCACHE","a","b"}; H2.config applies pairs in order, so a caller's own cache
		// pair would override it.
		String[] all = new String[settings.length + 2];
		all[0] = "cache";
		all[1] = "EHCACHE";
		System.arraycopy(settings, 0, all, 2, settings.length);
		return H2.factory(name, all);
	}

	/** user u1 holding r1, roles r1 r2, objects d1 d2 */
	AdminCommand ansi(TmaxRBACInstanceFactory f) {
		// Every admin call must return 0; u1 is assigned only r1, so r2's grants reach u1 only
		// once an inheritance links r1 to r2.
		AdminCommand ac = f.getAdminCommand();
		sf = f.getSupportFunction();
		ok(ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		ok(ac.addRole(new Role("r1", "Reader")));
		ok(ac.addRole(new Role("r2", "Writer")));
		ok(ac.registObject(new StringComparableObject("doc", "d1", "report")));
		ok(ac.registObject(new StringComparableObject("doc", "d2", "memo")));
		ok(ac.assignUser("u1", "r1"));
		return ac;
	}

	/**
	 * Passes the object id as a plain string, with a null third argument and the current time.
	 */
	boolean can(String object) {
		return sf.checkAcces("u1", System.currentTimeMillis(), null, object, "read");
	}

	/** d1 through userPermissionscontaingindelegation (the userPermissions cache) */
	boolean canByPermissions() {
		// Asks the same question as can("d1") but passes a StringComparableObject, so the other
		// checkAcces overload is used.
		return sf.checkAcces("u1", System.currentTimeMillis(), null, new StringComparableObject("doc", "d1", "report"), "read");
	}

	static boolean cached(String cache, Object key) {
		// isKeyInCache only looks for the key, without reading its value.
		return CachePolicy.createCacheManager().getCache(cache).isKeyInCache(key);
	}

	static void ok(int code) {
		assertEquals(0, code);
	}

	@Test
	public void cachedFactoryFromAFileSeesGrantAndRevoke() throws Exception {
		// The \\A delimiter makes next return the whole stream; the copy written to the temp file
		// is renamed frompath, so the getName assertion proves the manager came from
		// cacheconfigurepath.
		String xml = new Scanner(CachePolicy.class.getResourceAsStream("cachemanager.xml"), "UTF-8").useDelimiter("\\A").next();
		File file = File.createTempFile("cachemanager", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.replace("name=\"tmaxrbac\"", "name=\"frompath\"").getBytes("UTF-8"));
		out.close();
		TmaxRBACInstanceFactory f = start("cache", new String[] {"ansi_reference_level", "hierarchy",
				"delegation_form_enable", "false", "cacheMethodoption", "all", "cacheconfigurepath", file.getPath()});
		assertEquals("frompath", CachePolicy.createCacheManager().getName());
		AdminCommand ac = ansi(f);
		// This false answer is asked before any grant; the true answers after the grants show it
		// was not served again.
		assertFalse(can("d1"));
		ok(ac.grantPermission("r1", "d1", "read"));
		ok(ac.grantPermission("r1", "d2", "read"));
		assertTrue(can("d1"));
		assertTrue(can("d2"));
		assertTrue(canByPermissions());
		assertEquals(1, f.getAdvancedReviewFunction().userOperationsOnObject("u1", "d1").size());
		// the second call answers from these entries
		assertTrue(cached("ucaCache", new AccessResultCachingObject("u1", null, "d1", "read")));
		assertTrue(cached("upCache", "u1"));
		assertTrue(cached("uooCache", "u1"));
		// The revoke must reach all three caches asserted above: the access result, u1's
		// permissions and u1's operations on d1.
		ok(ac.revokePermission("r1", "d1", "read"));
		assertFalse(can("d1"));
		assertFalse(canByPermissions());
		assertTrue(f.getAdvancedReviewFunction().userOperationsOnObject("u1", "d1").isEmpty());
		// The grant on d2 is untouched, so its answer stays true.
		assertTrue(can("d2"));
		// r1 inheriting r2 gives u1 r2's read on d1; deleting the inheritance must take it away at
		// the next check.
		ok(ac.addInheritance("r1", "r2"));
		ok(ac.grantPermission("r2", "d1", "read"));
		assertTrue(can("d1"));
		ok(ac.deleteInheritance("r1", "r2"));
		assertFalse(can("d1"));
		// With r1 deassigned u1 holds no role, so d2 turns false too.
		ok(ac.deassignUser("u1", "r1"));
		assertFalse(can("d2"));
	}

	@Test
	public void groupCacheSeesGrantRevokeAndGroupChanges() throws Exception {
		// With cacheconfigurepath none the manager is named tmaxrbac, the name the bundled file
		// carries, as the file test's replace shows.
		TmaxRBACInstanceFactory f = start("gcache", new String[] {"group_reference_level", "violate",
				"delegation_form_enable", "false", "cacheMethodoption", "all", "cacheconfigurepath", "none"});
		assertEquals("tmaxrbac", CachePolicy.createCacheManager().getName());
		GroupAdminCommand ac = f.getGroupAdminCommand();
		GroupSupportFunction gsf = f.getGroupSupportFunction();
		ok(ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		ok(ac.addRole(new Role("r1", "Reader")));
		ok(ac.registObject(new StringComparableObject("doc", "doc", "doc")));
		ok(ac.addGroup(new DefaultGroupInfo("g1", "Dept")));
		ok(ac.addGroup(new DefaultGroupInfo("g2", "Team")));
		ok(ac.addInheritanceOfGroup("g1", "g2"));
		ok(ac.assignUserToGroup("u1", "g2"));
		ok(ac.assignRoleToGroup("g1", "r1"));
		// One time value is reused for every check in this test.
		long now = System.currentTimeMillis();
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "read"));
		ok(ac.grantPermission("r1", "doc", "read"));
		ok(ac.grantPermission("r1", "doc", "write"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "read"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "write"));
		assertTrue(cached("ucaCache", new AccessResultCachingObject("u1", null, "doc", "read")));
		ok(ac.revokePermission("r1", "doc", "read"));
		// alterOperation on the revoked read is expected to return 2100019, not 0; the write check
		// after it shows the write grant still stands.
		assertEquals(2100019, ac.alterOperation("r1", "doc", "view", 0));
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "read"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "write"));
		// u1 is only in g2 and r1 is on g1, so cutting g1 from g2 drops write; restoring the link
		// and then removing u1 from g2 turn it on and off again.
		ok(ac.deleteInheritanceOfGroup("g1", "g2"));
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "write"));
		ok(ac.addInheritanceOfGroup("g1", "g2"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "write"));
		ok(ac.deassignUserFromGroup("u1", "g2"));
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "write"));
	}

	/** a role activated in a user's session at group level, held directly or through a group, is seen by the next check;
	 *  so is a role dropped from a group's session */
	@Test
	public void groupLevelActivatedRolesAreSeen() throws Exception {
		// auto_session is false here, so u1's assigned r2 gives no look until r2 is activated in
		// s1.
		TmaxRBACInstanceFactory f = start("gsession", new String[] {"group_reference_level", "violate", "auto_session", "false",
				"cacheMethodoption", "all", "cacheconfigurepath", "none"});
		GroupAdminCommand ac = f.getGroupAdminCommand();
		GroupSupportFunction gsf = f.getGroupSupportFunction();
		ok(ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		ok(ac.addRole(new Role("r1", "Teller")));
		ok(ac.addRole(new Role("r2", "Viewer")));
		ok(ac.addRole(new Role("r3", "Lab")));
		ok(ac.registObject(new StringComparableObject("doc", "doc", "doc")));
		ok(ac.grantPermission("r2", "doc", "look", 1));
		ok(ac.grantPermission("r3", "doc", "open", 1));
		ok(ac.addGroup(new DefaultGroupInfo("g1", "Lab")));
		ok(ac.assignUserToGroup("u1", "g1"));
		ok(ac.assignRoleToGroup("g1", "r3"));
		ok(ac.assignUser("u1", "r1"));
		ok(ac.assignUser("u1", "r2"));
		ok(gsf.createSession("s1", "u1", Arrays.asList(new String[] {"r1"})));
		ok(gsf.makeConditionofSession("s1", "(hour,0~23)"));
		long now = System.currentTimeMillis();
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "look"));
		ok(gsf.addActiveRole("s1", "u1", "r2"));
		// r3 comes to u1 only through g1, yet it is activated in u1's own session.
		ok(gsf.addActiveRole("s1", "u1", "r3"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "look"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "open"));
		// a role dropped from the group's session gs, which comes before s1, is seen too
		ok(ac.assignRoleToGroup("g1", "r2"));
		ok(gsf.createGroupSession(RbacConstants.NormalGroup, "gs", "g1", Arrays.asList(new String[] {"r2", "r3"})));
		ok(gsf.makeConditionofSession("gs", "(hour,0~23)"));
		// After r3 leaves s1, open stays true because gs still holds r3; dropping r3 from gs as
		// well makes it false, while look stays true through r2 in s1.
		ok(gsf.dropActiveRole("s1", "u1", "r3"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "open"));
		ok(gsf.dropActiveGroupRole(RbacConstants.NormalGroup, "gs", "g1", "r3"));
		assertFalse(gsf.checkAcces("u1", now, null, "doc", "open"));
		assertTrue(gsf.checkAcces("u1", now, null, "doc", "look"));
	}

	/** a listed method is the only one cached; a session's dropped role and a deleted inheritance are seen by the next check */
	@Test
	public void listedMethodsAndSessionChangesAreSeen() throws Exception {
		// Only userPermissions and userOperationsOnObject are listed; the revoke must still be
		// seen by the next check.
		AdminCommand ac = ansi(start("list", new String[] {"ansi_reference_level", "core", "delegation_form_enable", "false",
				"cacheMethodoption", "userPermissions,userOperationsOnObject"}));
		ok(ac.grantPermission("r1", "d1", "read"));
		assertTrue(can("d1"));
		ok(ac.revokePermission("r1", "d1", "read"));
		assertFalse(can("d1"));

		// A second factory in the same test: start shuts the first manager down, and ansi points
		// sf at this factory.
		ac = ansi(start("session", new String[] {"ansi_reference_level", "core", "auto_session", "false", "cacheMethodoption", "all"}));
		ok(ac.assignUser("u1", "r2"));
		ok(ac.grantPermission("r1", "d1", "read"));
		ok(ac.grantPermission("r2", "d2", "read"));
		ok(sf.createSession("s1", "u1", Arrays.asList(new String[] {"r1", "r2"})));
		ok(sf.makeConditionofSession("s1", "(hour,0~23)"));
		assertTrue(can("d1"));
		assertTrue(can("d2"));
		// Dropping r2 from the active session removes read on d2, while d1 stays through r1.
		ok(sf.dropActiveRole("s1", "u1", "r2"));
		assertFalse(can("d2"));
		assertTrue(can("d1"));

		// with sessions off too, what a deleted inheritance gave leaves the user's cached operations
		TmaxRBACInstanceFactory f = start("inherit", new String[] {"ansi_reference_level", "hierarchy", "auto_session", "false",
				"cacheMethodoption", "all"});
		ac = ansi(f);
		ok(ac.addInheritance("r1", "r2"));
		ok(ac.grantPermission("r2", "d2", "read"));
		// The operations on d2 are asked once before the inheritance is deleted, so the empty
		// answer after the delete shows they were not served again.
		assertEquals(1, f.getAdvancedReviewFunction().userOperationsOnObject("u1", "d2").size());
		ok(ac.deleteInheritance("r1", "r2"));
		assertTrue(f.getAdvancedReviewFunction().userOperationsOnObject("u1", "d2").isEmpty());
	}
}
