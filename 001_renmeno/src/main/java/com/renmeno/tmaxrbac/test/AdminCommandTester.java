/*
 * Command-line check of user deletion through the group admin command. It registers a new
 * TmaxConnectionPool with the factory, fetches the command and the other factory products, then
 * deletes UserBravo. It prints Success when the returned code is 0 and Fail for any other value.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminCommandTester {
	public AdminCommandTester() {
	}
	
	public static void main(String[] args){
		Log logger = LogFactory.getLog(com.renmeno.tmaxrbac.group.ViolateGroupACImpl.class);
		
		TmaxConnectionPool pool = new TmaxConnectionPool();
		// Factory setup sits outside the try, so an exception here ends main instead of being
		// printed by the handler below.
		TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory.getFactory(logger);		
		factory.registConnectionPool(pool);	
		

		new DefaultUserInfo("UserAlpha", "사용자가", "00000002");		
		new DefaultUserInfo("UserBravo", "사용자나", "00000003");
		new DefaultUserInfo("UserCharlie", "사용자다", "00000004");
		new DefaultUserInfo("UserDelta", "사용자라", "0000005");
		new DefaultUserInfo("UserEcho", "사용자마", "0000006");
		new DefaultUserInfo("UserFoxtrot", "사용자바", "0000007");
		new DefaultUserInfo("UserGolf", "사용자사", "0000008");
		new DefaultUserInfo("UserHotel", "사용자아", "0000009");
		new DefaultUserInfo("None", "무소속", "0000010");
		
		try {
			GroupAdminCommand admincommand = factory.getGroupAdminCommand();
			factory.getGroupReviewFunction();
			factory.getGroupAdvReviewFunction();
			factory.getGroupSupportFunction();
			
			// deleteUser is inherited from AdminCommand; GroupAdminCommand itself does not declare
			// it.
			int result = admincommand.deleteUser("UserBravo");
			
			if (result == 0)
				System.out.println("Success");	
			else
				System.out.println("Fail");
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
