/*
 * Registers a TmaxConnectionPool with the factory and prints the collection held by the access-log
 * result that the group review function returns for user Kami, whose log entry SampleData4Oper
 * saves.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.group.ViolateGroupACImpl;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangeWatcherTest {
	public static void main(String[] args) {
		Log logger = LogFactory.getLog(ViolateGroupACImpl.class);
		TmaxConnectionPool pool = new TmaxConnectionPool();
		TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory.getFactory(logger);
		factory.registConnectionPool(pool);
		GroupReviewFunction review = factory.getGroupReviewFunction();
		System.out.println(review.getAccessLogs(-1L, -1L, "Kami", null, null ,-1 , 0, -1).getCollection());
		
	}

}
