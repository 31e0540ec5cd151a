/*
 * Checks the legacy group provider handed out at group_reference_level legacy. The ANSI
 * AdminCommand makes user u1 and role r1 with read on doc, a GeneralDBServiceGroup on the
 * factory's pool adds group unit, and the provider then links unit to u1 and to r1 and answers
 * each lookup from those links. A user session s is made for u1, linked to and unlinked from m1,
 * and the group links are undone, leaving unit with no users.
 */
package com.renmeno.tmaxrbac.group;

import static com.renmeno.tmaxrbac.group.GroupFixture.ids;
import static com.renmeno.tmaxrbac.group.GroupFixture.list;
import static com.renmeno.tmaxrbac.group.GroupFixture.ok;
import static org.junit.Assert.assertEquals;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.Role;
import com.renmeno.tmaxrbac.GeneralDBServiceGroup;
import com.renmeno.tmaxrbac.H2;
import com.renmeno.tmaxrbac.RepositoryProviderLegacy;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

/** Group level legacy: the factory hands on GeneralDBServiceLegacy, whose units are groups. */
public class GroupLegacyTest {

	@Test
	public void legacyProviderJobs() throws Exception {
		TmaxRBACInstanceFactory f = H2.factory("group_legacy", new String[] {"group_reference_level", "legacy"});
		RepositoryProviderLegacy legacy = f.getRepositoryProviderLegacy();
		AdminCommand ac = f.getAdminCommand();
		ok(ac.addUser(new DefaultUserInfo("u1", "User One", "uid1")));
		ok(ac.addRole(new Role("r1", "Reader")));
		ok(ac.registObject(new StringComparableObject("doc", "doc", "doc")));
		ok(ac.grantPermission("r1", "doc", "read", 1));
		// The group is added through a separate GeneralDBServiceGroup on the factory's own pool,
		// so the provider reads it from the same database.
		ok(new GeneralDBServiceGroup(f.getConnectionPool(), LogFactory.getLog("test")).addGroup(new DefaultGroupInfo("unit", "Unit")));
		ok(legacy.assignUser("unit", "u1"));
		ok(legacy.assignRole("unit", "r1"));
		assertEquals("[u1]", ids(legacy.getUsers("unit")));
		assertEquals("[unit]", ids(legacy.getGroups("u1")));
		assertEquals("[r1]", ids(legacy.getRolesOfUser("u1")));
		assertEquals("[r1]", ids(legacy.getAvailableRoleOfUser("u1")));
		assertEquals("[u1]", ids(legacy.getUsersHavingthisRole("r1")));
		assertEquals("[unit]", ids(legacy.getGroupsHavingthisRole("r1")));
		assertEquals("[doc:read]", ids(legacy.getGroupPermissions("unit")));
		assertEquals("[doc:read]", ids(legacy.getGroupPermissions(list(new String[] {"unit"}))));
		assertEquals("[doc:read]", ids(legacy.getUserPermissions("u1")));
		assertEquals(1, legacy.getUserOperationOnObject("u1", "doc").size());
		assertEquals("[u1]", ids(legacy.getMappedUsersID()));
		// r1 is assigned to u1 directly before the session with r1 is created.
		ok(ac.assignUser("u1", "r1"));
		ok(f.getSupportFunction().createSession("s", "u1", list(new String[] {"r1"})));
		assertEquals("[s[r1]]", ids(legacy.getUserSessions("u1")));
		ok(legacy.correspondWithMoleculeToGroupSession("s", "m1"));
		ok(legacy.deleteCorrespondenceWithMoleculeFromGroupSession("s", "m1"));
		// The role link is removed before the user link, and the empty user list shows unit has no
		// member left.
		ok(legacy.deassignRole("unit", "r1"));
		ok(legacy.deassignUser("unit", "u1"));
		assertEquals("[]", ids(legacy.getUsers("unit")));
	}
}
