/*
 * Writes, through the factory's group admin command, the users, groups, roles, objects,
 * operations, grants, session and access log that the other test programs read. The int result
 * code of every call is printed in order. The codes are collected without being checked, so a
 * failed call does not stop the ones after it and shows up only in the printed list. Records that
 * a later call names are created first, such as the role, object and operation before
 * grantPermission.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.Role;
import com.renmeno.tmaxrbac.DefaultHierarchyObject;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.group.ViolateGroupACImpl;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 샘플 프로그램들이 읽는 데이터를 factory를 통해 만든다.
 */
public class SampleData4Oper {
	public static void main(String[] args) {
		Log logger = LogFactory.getLog(ViolateGroupACImpl.class);
		TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory.getFactory(logger);
		factory.registConnectionPool(new TmaxConnectionPool());
		GroupAdminCommand admin = factory.getGroupAdminCommand();
		Collection codes = new ArrayList();

		// AdminCommandTester
		String[][] users = {{"UserAlpha", "사용자가", "00000002"}, {"UserBravo", "사용자나", "00000003"},
				{"UserCharlie", "사용자다", "00000004"}, {"UserDelta", "사용자라", "0000005"}, {"UserEcho", "사용자마", "0000006"},
				{"UserFoxtrot", "사용자바", "0000007"}, {"UserGolf", "사용자사", "0000008"}, {"UserHotel", "사용자아", "0000009"},
				{"None", "무소속", "0000010"}};
		// Nine users, each row giving the three DefaultUserInfo arguments in order.
		for (int i = 0; i < users.length; i++)
			codes.add(new Integer(admin.addUser(new DefaultUserInfo(users[i][0], users[i][1], users[i][2]))));

		// AccessTester: Testing reads RBACDoc through TestingGroup
		codes.add(new Integer(admin.addUser(new DefaultUserInfo("Testing", "Testing", "Testing"))));
		codes.add(new Integer(admin.addGroup(new DefaultGroupInfo("TestingGroup", "TestingGroup"))));
		codes.add(new Integer(admin.registOperation("access")));
		codes.add(new Integer(admin.registObject(new StringComparableObject("icon", "RBACDoc", "RBACDoc", "RBACDoc"))));
		codes.add(new Integer(admin.addRole(new Role("RBACDocReader"))));
		codes.add(new Integer(admin.grantPermission("RBACDocReader", "RBACDoc", "access")));
		codes.add(new Integer(admin.assignRoleToGroup("TestingGroup", "RBACDocReader")));

		// AdvancedReviewTest, CheckAccessTest: obj_name3 > obj_name4 > obj_name5, x granted on obj_name5 to the odd users
		DefaultHierarchyObject obj1 = new DefaultHierarchyObject("dho_type1", "obj_name3", "dho_data1", "dho_data1");
		DefaultHierarchyObject obj2 = new DefaultHierarchyObject("dho_type1", "obj_name4", "dho_data2", "dho_data2", obj1);
		// Parents are registered before children, and obj2 is built on obj1, so obj_name5 carries
		// the whole chain.
		codes.add(new Integer(admin.registObject(obj1)));
		codes.add(new Integer(admin.registObject(obj2)));
		codes.add(new Integer(admin.registObject(new DefaultHierarchyObject("dho_type1", "obj_name5", "dho_data3", "dho_data3", obj2))));
		codes.add(new Integer(admin.registOperation("x")));
		codes.add(new Integer(admin.addRole(new Role("dho_role"))));
		codes.add(new Integer(admin.grantPermission("dho_role", "obj_name5", "x")));
		// Adds user_id1 to user_id20, the names AdvancedReviewTest and CheckAccessTest loop over.
		// The test i % 2 == 1 assigns dho_role only to the ten odd ones: 1, 3, and so on up to 19.
		for (int i = 1; i <= 20; i++) {
			codes.add(new Integer(admin.addUser(new DefaultUserInfo("user_id" + i, "user" + i, "uid" + i))));
			if (i % 2 == 1)
				codes.add(new Integer(admin.assignUser("user_id" + i, "dho_role")));
		}

		// ObjectBlobViewer: 객체1 > 객체15
		DefaultHierarchyObject top = new DefaultHierarchyObject("타입1", "객체1", "객체1", "객체1");
		codes.add(new Integer(admin.registObject(top)));
		codes.add(new Integer(admin.registObject(new DefaultHierarchyObject("타입1", "객체15", "객체15", "객체15", top))));

		// FormTester: Kami's session Kami1; ChangeWatcherTest: Kami's access logs
		codes.add(new Integer(admin.addUser(new DefaultUserInfo("Kami", "Kami", "Kami"))));
		codes.add(new Integer(admin.addRole(new Role("KamiRole"))));
		codes.add(new Integer(admin.assignUser("Kami", "KamiRole")));
		// The session needs Kami's user, role and assignment to exist first, and FormTester builds
		// its condition on this session name.
		codes.add(new Integer(factory.getGroupSupportFunction().createSession("Kami1", "Kami", Collections.singleton("KamiRole"))));
		// The AccessLog records Kami's access on RBACDoc and is stored under Kami with the current
		// time, and ChangeWatcherTest reads Kami's logs back.
		AccessLog al = new AccessLog();
		al.save("Kami", "RBACDoc", "access", 0);
		admin.saveAccessLog("Kami", System.currentTimeMillis(), al);

		System.out.println("result codes: " + codes);
	}
}
