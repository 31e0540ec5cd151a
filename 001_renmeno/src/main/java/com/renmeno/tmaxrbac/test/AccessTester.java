/*
 * Command-line check of how group membership affects an access decision. It gets the factory with
 * a logger, registers a new TmaxConnectionPool, and asks checkAcces whether user Testing may
 * perform access on RBACDoc. It asks once before assigning the user to TestingGroup, twice after
 * assigning, and twice after removing the assignment. Results go to standard output, and any
 * exception is printed as a stack trace instead of ending main with an error.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.DefaultSetObject;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccessTester {
	public AccessTester() {
	}

	public static void main(String[] args) {
		Log logger = LogFactory
				.getLog(com.renmeno.tmaxrbac.group.ViolateGroupACImpl.class);
		TmaxConnectionPool pool = new TmaxConnectionPool();
		try {
			TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory
					.getFactory(logger);
			// The pool is registered before any command or function object is fetched from the
			// factory below.
			factory.registConnectionPool(pool);
			GroupAdminCommand admincommand = factory.getGroupAdminCommand();
			factory.getGroupReviewFunction();
			factory.getGroupAdvReviewFunction();
			GroupSupportFunction supportFunc = factory
					.getGroupSupportFunction();

			new StringComparableObject(
					"url", "first", "first.jsp", "first.jsp");
			new StringComparableObject(
					"url", "second", "second.jsp", "second.jsp");
			new StringComparableObject(
					"icon", "RBACSource", "RBACSource", "RBACSource");
			new DefaultSetObject("url", "ddd1",
					"ddd1", "ddd1");
			Map responders = new Hashtable();
			responders.put("singleip", "10.10.6.164");
			new StringComparableObject(
					"icon", "RBACTest1", "RBACTest1", "RBACTest1");
			new DefaultGroupInfo("TestingGroup", "TestingGroup");
			UserInfo info1 = new DefaultUserInfo("Testing",
					"Testing", "Testing");

			// Baseline result, taken before the membership change on the next line.
			System.out.println(supportFunc.checkAcces(info1.getUserID(),0, null,
					"RBACDoc", "access"));
			admincommand.assignUserToGroup("Testing", "TestingGroup");
			System.out.println(supportFunc.checkAcces(info1.getUserID(),0, null,
					"RBACDoc", "access"));
			// Same call repeated with identical arguments, so each membership state prints two
			// lines that can be compared.
			System.out.println(supportFunc.checkAcces(info1.getUserID(),0, null,
					"RBACDoc", "access"));
			// Undoes the assignment made above, so the last two lines can be set against the
			// baseline.
			admincommand.deassignUserFromGroup("Testing", "TestingGroup"); 
			System.out.println(supportFunc.checkAcces(info1.getUserID(),0, null,
					"RBACDoc", "access"));
			System.out.println(supportFunc.checkAcces(info1.getUserID(),0, null,
					"RBACDoc", "access"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
