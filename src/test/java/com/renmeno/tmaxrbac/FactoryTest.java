/*
 * Checks that TmaxRBACInstanceFactory returns, for each reference level, the implementation
 * classes listed in one table row, and that an unknown level is refused. Each row is a level name
 * followed by the expected classes for the admin command, review, advanced review and support
 * getters, in that order. The loops build a factory per row, collect the four getters' results
 * into got, and compare got[j] with row[j + 1]. The level name is the message of each assert, so a
 * failure names its row.
 */
package com.renmeno.tmaxrbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renmeno.ansirbac.impl.core.CoreACImpl;
import com.renmeno.ansirbac.impl.core.CoreARFImpl;
import com.renmeno.ansirbac.impl.core.CoreRFImpl;
import com.renmeno.ansirbac.impl.core.CoreSFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDACImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDARFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDRFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDSFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDACImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDARFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDRFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDSFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyACImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyARFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyRFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchySFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDACImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDARFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDRFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDSFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDACImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDARFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDRFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDSFImpl;
import com.renmeno.tmaxrbac.group.GroupACImpl;
import com.renmeno.tmaxrbac.group.GroupARFImpl;
import com.renmeno.tmaxrbac.group.GroupRFImpl;
import com.renmeno.tmaxrbac.group.GroupSFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupACImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupARFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupRFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupSFImpl;

import org.junit.Test;

/** The factory hands out the implementation that the configured reference level names. */
public class FactoryTest {

	/**
	 * Column 0 is the ansi_reference_level value, and columns 1 to 4 follow the order of got in
	 * the first test.
	 */
	private static final Object[][] ANSI = {
		{"core", CoreACImpl.class, CoreRFImpl.class, CoreARFImpl.class, CoreSFImpl.class},
		{"hierarchy", HierarchyACImpl.class, HierarchyRFImpl.class, HierarchyARFImpl.class, HierarchySFImpl.class},
		{"ssd_core", CoreSSDACImpl.class, CoreSSDRFImpl.class, CoreSSDARFImpl.class, CoreSSDSFImpl.class},
		{"ssd_hierarchy", HierSSDACImpl.class, HierSSDRFImpl.class, HierSSDARFImpl.class, HierSSDSFImpl.class},
		{"dsd_core", CoreDSDACImpl.class, CoreDSDRFImpl.class, CoreDSDARFImpl.class, CoreDSDSFImpl.class},
		{"dsd_hierarchy", HierDSDACImpl.class, HierDSDRFImpl.class, HierDSDARFImpl.class, HierDSDSFImpl.class},
	};

	/**
	 * Same layout for group_reference_level, checked against the four group getters.
	 */
	private static final Object[][] GROUP = {
		{"normal", GroupACImpl.class, GroupRFImpl.class, GroupARFImpl.class, GroupSFImpl.class},
		{"violate", ViolateGroupACImpl.class, ViolateGroupRFImpl.class, ViolateGroupARFImpl.class, ViolateGroupSFImpl.class},
	};

	@Test
	public void eachAnsiLevelGivesItsImplementation() throws Exception {
		for (int i = 0; i < ANSI.length; i++) {
			// Only the level setting changes between rows. Each factory is built anew on H2 before
			// its getters are called.
			TmaxRBACInstanceFactory f = H2.factory("factory", new String[] {"ansi_reference_level", (String) ANSI[i][0]});
			Object[] got = {f.getAdminCommand(), f.getReviewFunction(), f.getAdvancedReviewFunction(), f.getSupportFunction()};
			for (int j = 0; j < got.length; j++)
				assertEquals((String) ANSI[i][0], ANSI[i][j + 1], got[j].getClass());
		}
	}

	@Test
	public void eachGroupLevelGivesItsImplementation() throws Exception {
		for (int i = 0; i < GROUP.length; i++) {
			TmaxRBACInstanceFactory f = H2.factory("factory", new String[] {"group_reference_level", (String) GROUP[i][0]});
			Object[] got = {f.getGroupAdminCommand(), f.getGroupReviewFunction(), f.getGroupAdvReviewFunction(),
					f.getGroupSupportFunction()};
			for (int j = 0; j < got.length; j++)
				assertEquals((String) GROUP[i][0], GROUP[i][j + 1], got[j].getClass());
		}
	}

	@Test
	public void unknownLevelIsRefused() throws Exception {
		// rbac3 is not a listed level. Building the factory succeeds, but the first getter throws
		// a RuntimeException whose message starts with Invalid Parameter, and reaching fail()
		// means nothing was thrown.
		TmaxRBACInstanceFactory f = H2.factory("factory", new String[] {"ansi_reference_level", "rbac3"});
		try {
			f.getAdminCommand();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid Parameter"));
		}
	}
}
