/*
 * Constructs the core and hierarchy GeneralDBService and a GeneralDBServiceGroup on one
 * TmaxConnectionPool and logger. The instances are not kept, so anything this does happens inside
 * their constructors.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.tmaxrbac.GeneralDBService;
import com.renmeno.tmaxrbac.GeneralDBServiceGroup;
import com.renmeno.tmaxrbac.group.GroupACImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RbacTester {
	public static void main(String[] args) {
		Log logger = LogFactory.getLog(GroupACImpl.class);
        TmaxConnectionPool pool = new TmaxConnectionPool();
        new GeneralDBService(RbacConstants.Core, pool, logger);
        new GeneralDBService(RbacConstants.Hierarchy, pool, logger);
        new GeneralDBServiceGroup(pool, logger);
	}
	
}
