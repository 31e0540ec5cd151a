/*
 * Times repeated calls on the RBAC factory over a one-connection pool. main runs userAccess6 for
 * user_id1 through user_id20 and prints the total milliseconds. userAccess4_loop instead starts
 * threads that each repeat userAccess4 and print the milliseconds of every call. Each userAccess
 * method builds the object and operation for a check, then fetches the group support function from
 * the factory set up in the constructor.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.tmaxrbac.util.SingleConnectionPool;
import com.renmeno.tmaxrbac.DefaultHierarchyObject;
import com.renmeno.tmaxrbac.FileSystemObject;
import com.renmeno.tmaxrbac.StringComparableObject;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.util.DefaultRBACRepository;

import org.apache.commons.logging.impl.SimpleLog;

public class CheckAccessTest {

	void userAccess1() throws Exception {
		String user = "7VFJm2Hd";
		
		DefaultHierarchyObject obj = new DefaultHierarchyObject("타입1","객체15","객체15","객체15");
		String operation = "access";
		tmaxRBACInstanceFactory.getGroupSupportFunction();
	}
	void userAccess2() throws Exception {
		
		String user = "7VFJm2Hd";
		
		FileSystemObject fso = new FileSystemObject("호스트1",true,"/usr/local",'/');

		String operation = "access";
		tmaxRBACInstanceFactory.getGroupSupportFunction();
	}
	
	/**
	 * Written by userAccess4_loop and read by all its threads, so a later call changes the count
	 * and user for threads still running.
	 */
	int loop;
	String user;
	void userAccess4_loop(String _user, int thread , int _loop) throws Exception {
		this.loop = _loop;
		this.user = _user;
		for(int i=0;i<thread;i++) {
			Thread t = new Thread() {
				public void run() {
					try {
						// With loop above zero each thread runs loop times, for example 5 times
						// when loop is 5. With loop at zero or below the second clause stays true
						// and the thread never stops.
						for(int i=0;loop>0&&i<loop||loop<=0;i++) {
							long l = System.currentTimeMillis();
							userAccess4(user);
							System.out.println(System.currentTimeMillis()-l);
						}
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			t.start();
		}
	}
	void userAccess4(String user) throws Exception {
		
		StringComparableObject obj = new StringComparableObject("PROCMS_OBJ_tab__TAB0002","PROCMS_OBJ_tab__TAB0002");
		String operation = "PROCMS_ACCESS";
		tmaxRBACInstanceFactory.getGroupSupportFunction();
	}
	
	void userAccess6(String user) throws Exception {
		DefaultHierarchyObject obj1 = new DefaultHierarchyObject("dho_type1","obj_name3","dho_data1","dho_data1");
		// Each object takes the one before as its parent, giving obj_name3 > obj_name4 >
		// obj_name5, the chain SampleData4Oper registers.
		DefaultHierarchyObject obj2 = new DefaultHierarchyObject("dho_type1","obj_name4","dho_data2","dho_data2",obj1);
		DefaultHierarchyObject obj = new DefaultHierarchyObject("dho_type1","obj_name5","dho_data3","dho_data3",obj2);
		String operation = "x";
		tmaxRBACInstanceFactory.getGroupSupportFunction();
	}
	public static void main(String[] args) {
		int loop =20;
		try {
			CheckAccessTest checkaccesstest = new CheckAccessTest();
			long l = System.currentTimeMillis();
			// Same condition as in the threads: loop 20 gives user_id1 to user_id20.
			for(int i=0;loop>0&&i<loop||loop<=0;i++) {
				checkaccesstest.userAccess6("user_id"+(i+1));
			}
			System.out.println("elapsed time="+(System.currentTimeMillis()-l)+"ms");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		


	}

	static final SimpleLog logger = new SimpleLog(CheckAccessTest.class.getName());
	TmaxRBACInstanceFactory tmaxRBACInstanceFactory;
	public CheckAccessTest() {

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
}
