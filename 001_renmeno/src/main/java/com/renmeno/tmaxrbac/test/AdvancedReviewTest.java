/*
 * Connects the RBAC factory to a one-connection JDBC pool set from the pool's system-property
 * defaults. It then prints, for user_id1 through user_id20, each user's permissions and afterwards
 * each user's operations on obj_name5, both from the group advanced review function.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.util.SingleConnectionPool;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.util.DefaultRBACRepository;

import java.util.Collection;

import org.apache.commons.logging.impl.SimpleLog;

public class AdvancedReviewTest {
	
	static final SimpleLog logger = new SimpleLog(CheckAccessTest.class.getName());
	TmaxRBACInstanceFactory tmaxRBACInstanceFactory;
	public AdvancedReviewTest() {

	    
		// The settings come from the pool's static fields, so the tmaxrbac.jdbc.* system
		// properties must be set before that class loads to change the database.
		SingleConnectionPool pool = new SingleConnectionPool();
		pool.setJdbcDriver(SingleConnectionPool.driver);
		pool.setJdbcUrl(SingleConnectionPool.url);
		pool.setJdbcUserid(SingleConnectionPool.userid);
		pool.setJdbcPasswd(SingleConnectionPool.passwd);
		tmaxRBACInstanceFactory = TmaxRBACInstanceFactory.getFactory(logger);
		tmaxRBACInstanceFactory.registConnectionPool(pool);
		DefaultRBACRepository drr = new DefaultRBACRepository();
		drr.setConnectionPool(pool);
	}
	void userPermissions1() {
		// The try encloses the whole loop, so the first failing user stops the remaining ones.
		try {
			for(int i =0;i<20; i++) {
				Collection set = tmaxRBACInstanceFactory.getGroupAdvReviewFunction().userPermissions("user_id"+(i+1));
				System.out.println("user_id"+(i+1)+"="+set.toString());
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
			
	}
	void userOperationsOnObject1() {
		try {
			for(int i =0;i<20; i++) {
				Collection set = tmaxRBACInstanceFactory.getGroupAdvReviewFunction().userOperationsOnObject("user_id"+(i+1),"obj_name5");
				System.out.println("user_id"+(i+1)+"="+set.toString());
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
			
	}
	
	public static void main(String[] args) {
		AdvancedReviewTest art = new AdvancedReviewTest();
		art.userPermissions1();
		art.userOperationsOnObject1();
	}
}
