/*
 * Implements the database side of a group-based access-control repository: categories, groups and
 * their hierarchy, derived groups, role assignment, sessions, delegation bundles, SSD and DSD
 * checks, permission lookups and a change history, each run as SQL text fetched by key from
 * parser. Nearly every public method borrows its own connection from connectionPool, runs one or
 * more statements, maps rows into domain objects or an int status, and returns the connection in a
 * finally block. Int results use 0 for success, 2010004 when no connection could be acquired,
 * 2010005 when an update touched no row, and 2500000 for SQL failures, which are also logged.
 * Multi-statement changes follow the order tranjectionbegin, then commit or tranjectioninit, then
 * tranjectionend, and those helpers share the commitstatus field, while commit only commits when
 * Configure enables it. Many readers group consecutive result rows by a key column, so they rely
 * on each query returning rows ordered by that key.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.dat.SQLParser;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.EIMUserInfo;
import com.renmeno.ansirbac.GroupSession;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.Operation;
import com.renmeno.ansirbac.ResultHashMap;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.UserSession;
import com.renmeno.ansirbac.Violation;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.difference.GroupDifference;
import com.renmeno.tmaxrbac.difference.UserDifference;
import com.renmeno.util.dialect.Dialect;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class GeneralDBServiceGroup 
implements RepositoryProviderGroup{
	
	/**
	 * Receives every error as a LogRecord carrying a numeric code plus message text; saveChanges,
	 * getLatestChanges and _getChanges log at fatal level, everything else at error level.
	 */
	protected Log logger;
	/**
	 * Source of a connection for each public call; each method that acquires one hands it back
	 * with release in a finally block, and where a null from acquire is checked it is reported as
	 * 2010004.
	 */
	protected ConnectionPool connectionPool;
	/**
	 * Supplies SQL text by key for every statement here; the only SQL written in this class is the
	 * list, pairwise and nested-subquery fragments a few methods append or format into those
	 * templates.
	 */
	protected SQLParser parser;
	/**
	 * Message catalogue used only to build the text logged alongside code 2010004 when the pool
	 * yields no connection.
	 */
	protected Message M = Message.getInstance();
	/**
	 * Auto-commit mode the connection had before tranjectionbegin switched it off, put back by
	 * tranjectionend and by the batch updateString. One field serves every call on this object, so
	 * it always holds the value recorded by the most recent tranjectionbegin.
	 */
	private boolean commitstatus;

	/**
	 * GeneralDBServiceGroup의 Constructor
	 *
	 * @param connectionPool ConnectionPool 인스턴스
	 * @param logger 로그를 남기기 위한 로거
	 */
	public GeneralDBServiceGroup(ConnectionPool connectionPool, Log logger){
		this.connectionPool = connectionPool;
		this.logger = logger;
		// The parser comes from a shared instance obtained with a fixed argument; every query key
		// used in the methods below is resolved through it at call time, not cached here.
		this.parser = SQLParser.getInstance(33);//get Instance of SQLParser
	}
	
	/**
	 * Commits only when configuration enables commits; otherwise the work stays pending on the
	 * connection. Methods that check a row count call this only on the branch where something
	 * changed.
	 */
	private void commit(Connection conn) throws SQLException{
		if(Configure.isCommitEnable())
			conn.commit();
	}
	
	/**
	 * Opens a rollback point only when configuration does not ask for auto-commit: records the
	 * current auto-commit flag in commitstatus, disables auto-commit and returns a new savepoint.
	 * Under configured auto-commit it returns null and changes nothing, so callers pass the result
	 * unchanged to tranjectioninit and tranjectionend, which repeat the same check before using
	 * it.
	 */
	private Savepoint tranjectionbegin(Connection conn) throws SQLException{
		if(!Configure.isAutoCommit()){
			commitstatus = conn.getAutoCommit();
			conn.setAutoCommit(false);
			return conn.setSavepoint();
		}
		return null;
	}
	
	/**
	 * Rolls back to the savepoint from tranjectionbegin, undoing every statement the caller ran
	 * after it; skipped under configured auto-commit, where point is null and there is nothing to
	 * roll back to.
	 */
	private void tranjectioninit(Connection conn, Savepoint point) throws SQLException{
		if(!Configure.isAutoCommit()){
			conn.rollback(point);
		}
	}

	/**
	 * Restores the auto-commit mode saved in commitstatus; point is accepted only to pair with
	 * tranjectionbegin and is not read. Callers run this in a finally block so the pooled
	 * connection returns in its earlier mode whether the work committed or rolled back.
	 */
	private void tranjectionend(Connection conn, Savepoint point) throws SQLException{
		if(!Configure.isAutoCommit()){
			conn.setAutoCommit(commitstatus);
		}
	}

	/**
	 * 파라미터로 넘어온 쿼리를 수행하여, 파라미터 값으로 넘겨쥐진 String을 반환하는 메소드
	 * 
	 * @param sql 수행할 쿼리
	 * @param params SQL의 IN파라미터으로 넘어 온 String의 배열
	 * @return 쿼리의 수행 결과를 반환
	 */
	protected String selectString(String sql, String[] params){
		// Wraps GeneralDBService.selectString with pool handling: returns null after logging
		// 2010004 when no connection is available, otherwise whatever the shared helper returns
		// for the query and parameters.
		Connection con;
		if((con = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return null;
		}
		try{
			return GeneralDBService.selectString(con, sql, params, logger);
		}finally{
			// The connection goes back to the pool even when the helper throws, since the release
			// sits in finally.
			connectionPool.release(con);
		}
	}

	/**
	 * parameter로 넘어온 objectid에 해당하는 object가 존재하는 지 판별하는 메소드
	 *
	 * @param object 존재여부를 판별할 objectid
	 * @return 존재하는 경우 true, 존재하지 않는 경우 false를 반환
	 */
	public boolean isExistingObject(String object){
		// The query binds the same object id to two placeholders. Any returned row sets the flag;
		// no rows or an SQLException both give false, so a failed lookup cannot be told apart from
		// a missing object.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return false;
		}
		boolean flag = false;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("isexistingobject"));
			psmt.setString(1,object);
			psmt.setString(2,object);
			rs = psmt.executeQuery();
			while(rs.next())
				flag = true;
			// These closes run again in the finally block; a second close on an already closed
			// JDBC statement or result set has no effect.
			psmt.close();
			rs.close();
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return false;
		}finally{
			try{
				if(psmt != null) psmt.close();
				if(rs != null) rs.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return flag;
	}

	/**
	 * parameter로 넘어온 objectid에 해당하는 object에 대하여 해당 role에 지정된 operation을 수행할 수 있는 권한이 등록하는 메소드
	 *
	 * @param role 허가될 role의 id
	 * @param object 허가할 object의 id
	 * @param operation object가 수행할 operation특성
	 * @param positiveflag positive permission인지 negative permission인 지 나타내는 flag
	 * @return 정상적인 수행의 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int grantPermission(String role, String object, String operation, int positiveflag){
		// Resolves the stored object id with findobjid on the same connection, then inserts role,
		// that id, operation and positiveflag in that parameter order and commits. The looked-up
		// id is bound as it comes back, with no separate check for an unknown object.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			// The lookup shares this connection, so it sees the same session state as the insert
			// that follows.
			String objid = GeneralDBService.selectString(conn, parser.getQuery("findobjid"), new String[]{object},logger);
			psmt = conn.prepareStatement(parser.getQuery("grantpermission"));
			psmt.setString(1,role);
			psmt.setString(2,objid);
			psmt.setString(3,operation);
			psmt.setInt(4,positiveflag);
			psmt.executeUpdate();
			this.commit(conn);
			return 0;
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 role에 objectid에 해당하는 object에 대하여 지정한 operation을 수행한 권한을 소거하는 메소드
	 *
	 * @param role 소거할 role의 id
	 * @param object 소거할 object의 id
	 * @param operation 소거할 operation
	 * @return Connection을 얻어오지 못한 경우 2010004를, 그 외에는 쿼리 수행 결과 코드를 반환
	 */
	public int revokePermission(String role, String object, String operation){
		// Delegates to GeneralDBService.finalString and returns its int unchanged; release happens
		// here in finally, so finalString only uses the borrowed connection and does not own it.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		try{
			return GeneralDBService.finalString(conn,parser.getQuery("revokepermission"), new String[]{role,object,operation},logger);
		}
		finally{
			if(conn!=null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 object를 대상으로, object가 대상이 되는 모든 권한을 삭제하는 메소드
	 *
	 * @param object 권한이 소거될 object의 id
	 * @return Connection을 얻어오지 못한 경우 2010004를, 그 외에는 쿼리 수행 결과 코드를 반환
	 */
	public int revokePermission(String object) {
		
		// Removes every permission that targets the object; the id is passed twice because
		// revokepermission_1 carries two placeholders for it.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		try{	
			return GeneralDBService.finalString(conn,parser.getQuery("revokepermission_1"), new String[]{object,object},logger);
		}
		finally{
			if(conn!=null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 role을 대상으로, role와 연관된 objectid에 해당하는 권한만 삭제하는 메소드
	 *
	 * @param role role의 id
	 * @param object 소거될 object의 id
	 * @return Connection을 얻어오지 못한 경우 2010004를, 그 외에는 쿼리 수행 결과 코드를 반환
	 */
	public int revokePermission(String role, String object) {
		// Binds role then object for revokepermission_2, limiting the removal to that role's
		// permissions on the object.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		try{	
			return GeneralDBService.finalString(conn,parser.getQuery("revokepermission_2"), new String[]{role,object},logger);
		}
		finally{
			if(conn!=null) connectionPool.release(conn);
		}
	}

	/**
	 * 파라미터로 넘어온 object 를 사용하는 (permission 할당된) 모든 role의 id를 리턴
	 * 
	 * @param object 대상 object의 id
	 * @return 해당하는 role들의 id들을 반환
	 */
	public Collection getRoleswithObject(String object) {
		
		// Returns role objects built by GeneralDBService.selectRoles; an empty pool yields the
		// immutable empty list from selectRoles rather than an error code.
		return selectRoles(parser.getQuery("findroleswithobject"), new String[]{object});
	}

	/**
	 * parameter로 넘어온 user를 포함하는 group과의 연관성을 소거한다.
	 *
	 * @param user 연관성이 제거될 user의 id
	 * @return updateString의 수행 결과를, Connection을 얻어오지 못한 경우엔 2010004를 반환
	 */
	public int clearInforelateToUser(String user){
		// This connection is released at once and only serves to return 2010004 early when the
		// pool is empty; the delete itself runs through the batch updateString on a second
		// connection inside its own savepoint.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		connectionPool.release(conn);
		String[] sqls = new String[1];
		sqls[0] = parser.getQuery("deletega_user");
		String[] params = new String[1];
		params[0] = user;
		return updateString(sqls, params);
	}

	/**
	 * parameter로 넘어온 role과 관련된 정보를 삭제하는 메소드
	 *
	 * @param role 삭제될 role의 id
	 * @return updateString의 수행 결과를 반환
	 */
	public int clearInforelateToRole(String role) {
		// Runs four deletes in this order through the batch updateString, each binding only the
		// role; the first failing statement stops the batch, rolls back to the savepoint and
		// yields 2500000.
		String[] sqls = new String[4];
		sqls[0] = parser.getQuery("deletegr_role");
		sqls[1] = parser.getQuery("deletedrvgr");
		sqls[2] = parser.getQuery("deletegsr");
		sqls[3] = parser.getQuery("deletedgsr");
		
		String[] params = new String[1];
		params[0] = role;
		return updateString(sqls, params);
	}

	/**
	 * parameter로 넘어온 session의 roleset에 속하는 role들과 연관된 permission의 전체 집합을 리턴하는 메소드
	 *
	 * @param session 대상이 되는 roleset을 가진 session
	 * @return 권한의 전체 집합
	 */
	public Collection getObjects(Session session){
		// A session with a null or empty role set returns the immutable empty list before any
		// connection is taken.
		Collection roleset = session.getRoles();
		if(roleset==null||roleset.isEmpty()) return Collections.EMPTY_LIST;
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return Collections.EMPTY_LIST;
		}
	    // The three configured object collections and the session roles are formatted by Util into
	    // the four MessageFormat slots of getobjects, so the query runs as plain text through a
	    // Statement with no bound parameters.
	    Collection hierarchyImpl = Configure.getHierarchyObject();
	    Collection setImpl = Configure.getSetObject();
	    Collection totalImpl = Configure.getTotalObject();
	    String query = MessageFormat.format(parser.getQuery("getobjects"),
	    		Util.collectionToDataForm(hierarchyImpl),
								Util.collectionToDataForm(setImpl),
								Util.collectionToDataForm(totalImpl),
								Util.roles2DataForm(roleset));
		Collection Permissions = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()){
				String className = rs.getString(1);
				String value = rs.getString(2);
				// Column 1 names an ObjectModel class and column 2 its encoded value; the class
				// needs a public no-argument constructor for newInstance. Column 3 is the
				// operation, and column 4 becomes a boolean that is true only when the stored
				// value is 0.
				ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
				om.decode(value,logger);
				Permissions.add(new Permission(om,rs.getString(3),rs.getInt(4)==0));
			}
			return Permissions;
		}catch(Exception sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}finally{
			try{
				if(stmt != null) stmt.close();
				if(rs != null) rs.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
	}


	/**
	 * parameter로 넘어온 id의 유일성을 확보하기 위해 검색을 하는 메소드
	 *
	 * @param specification id를 설정할 리소스의 구체적 타입
	 * @param id 유일성을 확보할 대상 id
	 * @return 유일한 경우엔 0을, 대상id가 이미 존재하거나 에러가 발생할 경우 2500000을 반환
	 */
	public int checkUniqueness(String specification, String id){
		
		// The query key is built from the specification, so "User" selects checkuniquenessofuser;
		// specification must be non-null and must match a configured key, or the lookup fails.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String query = parser.getQuery("checkuniquenessof" + specification.toLowerCase());
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1,id);
			rs = psmt.executeQuery();
			// Any row whose first column exceeds 0 means the id is already taken and returns
			// 2500000; no rows or only zero counts return 0. An SQLException also returns 2500000,
			// the same value as a duplicate.
			while(rs.next())
				if(rs.getInt(1)>0)return 2500000;
			return 0;
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
				if(rs != null) rs.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 role이름의 Role id를 검색하는 메소드
	 *
	 * @param role role의 이름
	 * @return 검색된 role의 id를 반환
	 */
	public String findRoleID(String role){
		// When several rows match, the loop keeps the id from the last row; no match gives null,
		// and an SQLException gives null as well.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String id = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("findroleid"));
			psmt.setString(1,role);
			rs = psmt.executeQuery();
			while(rs.next())
				id = rs.getString(1);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return null;
		}finally{
			try{
				if(psmt != null) psmt.close();
				if(rs != null) rs.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return id;
	}

	/**
	 * 파라미터로 넘어온 role의 Descendents member들을 리턴하는 메소드
	 * 
	 * @param role 대상 role의 id
	 * @return 해당하는 모든 Descendents들의 id들을 반환
	 */

	public Collection findDescendentsofRole(String role) {
		// Uses the shared helper directly with the borrowed connection; the result is whatever
		// GeneralDBService.selectStrings returns for findDescendentsOfRole with the role as its
		// only parameter.
		Connection conn = connectionPool.acquire();
		String sql = parser.getQuery("findDescendentsOfRole");
		String[] params = new String[] {role};
		try {
			return GeneralDBService.selectStrings(conn, sql, params, logger);
		}finally{
			if(conn!=null) connectionPool.release(conn);
		}
	}
	/**
	 * parameter로 넘어온 group이름의 Group id를 검색하는 메소드
	 *
	 * @param group group의 이름
	 * @return 검색된 group의 id를 반환
	 */
	public String findGroupID(String group){
		// Returns whatever GeneralDBService.selectString yields for findgroupid, with the group
		// name as the single parameter.
		Connection conn = connectionPool.acquire();
		try {
			return GeneralDBService.selectString(conn,parser.getQuery("findgroupid"), new String[]{group},logger);
		}finally{
			if(conn!=null)connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 group이름의 DRV_Group id를 검색하는 메소드
	 *
	 * @param group group의 이름
	 * @return 검색된 group의 id를 반환
	 */
	public String findDrvGroupID(String group){
		// Same lookup shape as findRoleID: the last matching row wins, and a missing group, an
		// empty pool or an SQLException each give null.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return null;
		}
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String id = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("finddrvgroupid"));
			psmt.setString(1,group);
			rs = psmt.executeQuery();
			while(rs.next())
				id = rs.getString(1);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return null;
		}finally{
			try{		
				if(psmt != null) psmt.close();
				if(rs != null) rs.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return id;
	}

	/**
	 * 존재하는 모든 Category의 id를 리턴하는 메소드
	 *
	 * @return 모든 Category의 id를 java.util.Collection형태로 반환
	 */
	public Collection findAllCategorys(){
		// Passes null params through selectStrings to the shared helper, so findcategorys must
		// take no placeholders.
		return selectStrings(parser.getQuery("findcategorys"),null);
	}

	/**
	 * parameter로 넘어온 id를 가진 새로운 카테고리를 추가하는 메소드
	 * 
	 * @param category 추가될 카테고리의 id
	 * @return updateString의 수행 결과를, SQLException이 발생한 경우 2500000을 반환
	 */
	public int addCategory(String category){
		// The single-statement updateString declares SQLException, so the failure is caught here,
		// logged and mapped to 2500000; 2010004 from an empty pool passes through unchanged.
		try{
			return updateString(parser.getQuery("addcategory"), new String[]{category});
		}catch(SQLException sqe){
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

	/**
	 * parameter로 넘어온 group들을 parameter로 넘어온 category에 귀속시키는 메소드.
	 *
	 * @param groups 지정할 group들의 id가 들어있는 배열
	 * @param category group을 귀속시킬 category의 id
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int bindUpGroupsInCategory(String[] groups, String category){
		// Reuses one prepared statement for every group, rebinding category then group on each
		// pass, and commits once after the loop. An empty array commits with nothing executed and
		// returns 0; a failure on any group returns 2500000, and no savepoint is taken here,
		// unlike deleteCategory.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("bindupgroupsincategory"));
			for(int i=0;i<groups.length;i++){
				String group = groups[i];
				psmt.setString(1,category);
				psmt.setString(2,group);
				psmt.executeUpdate();
			}
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
		
	}

	/**
	 * parameter로 넘어온 id를 가진 카테고리를 삭제하는 메소드
	 *
	 * @param category 카테고리의 id
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int deleteCategory(String category){
		// Deletes the category's group links before the category row, both inside one savepoint,
		// so with auto-commit disabled in configuration a failure in either step rolls back both.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			Savepoint point = this.tranjectionbegin(conn);
			try{
				//Category와 관련된 연결을 삭제하기 위한 절차	
				psmt = conn.prepareStatement(parser.getQuery("deleterelationofcategorygroup"));
				psmt.setString(1,category);
				psmt.executeUpdate();
				// The first statement is closed before psmt is reassigned, because the outer
				// finally can only close the statement psmt refers to last.
				psmt.close();
			
				psmt = conn.prepareStatement(parser.getQuery("deletecategory"));
				psmt.setString(1,category);
				psmt.executeUpdate();
				this.commit(conn);
				return 0;
			}catch(SQLException sqex0){
				// Rollback comes before logging; tranjectionend in the inner finally then restores
				// auto-commit before the outer finally releases the connection.
				this.tranjectioninit(conn, point);
				logger.error(new LogRecord(2500000,Util.toString(sqex0)));
				return 2500000;
			}
			finally{
				this.tranjectionend(conn, point);
			}
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 category id에 속하는 group들의 id를 얻기 위한 메소드. 
	 * 내부적으로 selectStrings(findgroupsofcategory,params) 호출
	 * 
	 * @param category category id
	 * @return 파라미터 category에 속하는 group들의 id가 담겨있는 java.util.Collection을 반환
	 */
	public Collection findGroupsOfCategory(String category){

		return selectStrings(parser.getQuery("findgroupsofcategory"), new String[]{category});
	}

	/**
	 * parameter로 넘어온 category에 속하는 group들을 category에서 제거하는 메소드
	 * 
	 * @param category 제거의 key가 될 category
	 * @return 정상적으로 수행된 경우 0을, 제거된 항목이 없는 경우 2010005를, 에러가 발생한 경우 에러코드를 반환
	 */
	public int deleteRelationOfCategoryGroup(String category){
		// Commits only when at least one link was removed; a category with no links returns
		// 2010005 without calling commit.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("deleterelationofcategorygroup"));
			psmt.setString(1,category);
			if(psmt.executeUpdate() > 0){
				this.commit(conn);
				return 0;
			}
			else
				return 2010005;
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
	}

	/**
	 * parameter로 넘어온 category에서 group을 제거하는 메소드
	 *
	 * @param group 제거될 group의 id
	 * @param category group을 제거할 category의 id
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int exceptGroupFromCategory(String group,String category){
		// Binds category first and group second; the row count is not checked, so removing a group
		// that was never linked still returns 0 after commit.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("exceptgroupfromcategory"));
			psmt.setString(1,category);
			psmt.setString(2,group);
			psmt.executeUpdate();
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}

	/**
	 * parameter로 넘어온 category에 매칭되는 group의 리스트를 리턴하는 메소드. 
	 * 
	 * @param category 대상 category의 id
	 * @return 파라미터 category에 연결된 group들이 담겨있는 java.util.Collection을 반환
	 */
	public Collection bindingGroups(String category){

		// Passes category=false and legacy=false, so each DefaultGroupInfo is built from columns 1
		// and 2 only and no legacy flag is read.
		return selectGroups(parser.getQuery("bindinggroups"),new String[]{category},false,false);
	}

	/**
	 * 파라미터로 넘어온 group의 카테고리를 찾아서 리턴
	 * 
	 * @param group 대상 group의 id
	 * @return 해당하는 카테고리의 id를, Connection을 얻어오지 못한 경우엔 null을 반환
	 */
	public String getCategory(String group){

		// Returns null when the pool is empty as well as when selectString finds nothing, so
		// callers cannot tell the two apart.
		return selectString(parser.getQuery("findcategory"), new String[]{group});
	}

	/**
	 * 새로운 Group을 추가하는 메소드.
	 *
	 * @param group 추가될 Group의 정보
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int addGroup(GroupInfo group){
		// Parameter 3 takes the legacy flag from isLegacyMaked when the group is a
		// DefaultGroupInfo; any other GroupInfo implementation is stored with 1, the value
		// addAscendant and addDescendant also write.
		Connection conn;
		if((conn = connectionPool.acquire()) == null){
			logger.error(
					new LogRecord(
							2010004, 
							MessageFormat.format(M.getMessage(2010004), (Object[])null)
					)
			);
			return 2010004;
		}
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("addgroup"));
			psmt.setString(1,group.getGroupID());
			psmt.setString(2,group.getGroupName());
			if(group instanceof DefaultGroupInfo)
				psmt.setInt(3,((DefaultGroupInfo)group).isLegacyMaked());
			else
				psmt.setInt(3,1);
			psmt.executeUpdate();
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}
	
	/**
	 * parameter로 넘어온 group의 이름을 newgroup이 가리키는 이름으로 바꾸는 메소드
	 *
	 * @param oldgroup 변경될 group의 이름
	 * @param newgroup oldgroup을 변경할 이름
	 * @return 변경된 경우 0을, 해당하는 group이 존재하지 않을 경우 2010005를 반환
	 */
	public int alterGroup(String oldgroup, String newgroup){
		// Binds the new name to the first placeholder and the old name to the second. Zero updated
		// rows returns 2010005 and skips commit; otherwise commit runs and 0 is returned.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("altergroup"));
			psmt.setString(1, newgroup);
			psmt.setString(2, oldgroup);
			if(psmt.executeUpdate() == 0) return 2010005;
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}

	/**
	 * parameter로 넘어온 drv_group의 이름을 newgroup이 가리키는 이름으로 바꾸는 메소드
	 *
	 * @param oldgroup 변경될 drv_group의 이름
	 * @param newgroup oldgroup을 변경할 이름
	 * @return 변경된 경우 0을, 해당하는 group이 존재하지 않을 경우 2010005를 반환
	 */
	public int alterDrvGroup(String oldgroup, String newgroup){
		// Same rename logic as alterGroup, applied through alterdrvgroup: new name first, old name
		// second, 2010005 when nothing matched.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("alterdrvgroup"));
			psmt.setString(1, newgroup);
			psmt.setString(2, oldgroup);
			if(psmt.executeUpdate() == 0) return 2010005;
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}

	/**
	 * parameter로 넘어온 group에 해당하는 user들과의 매칭 정보를 삭제하는 메소드
	 *
	 * @param group 삭제하고자 하는 group의 id
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 2500000을 반환
	 */
	public int deleteAllUserfromGroup(String group){
		// The row count is ignored, so a group with no users still returns 0 after commit.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("deletealluserfromgroup"));
			psmt.setString(1, group);
			psmt.executeUpdate();
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}

	
	/**
	 * parameter로 넘어온 group에 해당하는 role들과의 매칭 정보를 삭제하는 메소드
	 *
	 * @param group 삭제하고자 하는 group의 id
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 2500000을 반환
	 */
	public int deleteAllRolefromGroup(String group){
		// Like deleteAllUserfromGroup: the row count is ignored and 0 is returned after commit
		// even when no role was linked.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(parser.getQuery("deleteallrolefromgroup"));
			psmt.setString(1, group);
			psmt.executeUpdate();
			this.commit(conn);
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt != null) psmt.close();
			}catch(SQLException sqex){}
			if(conn != null) connectionPool.release(conn);
		}
		return 0;
	}

	/*Group Administrative Database*/

	public int deleteHierarchyOfGroup(String group) {
		// Runs two deletes inside one savepoint, the group filling both placeholders of each
		// query; the second runs only if the first succeeds.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;

		try {
			Savepoint point=tranjectionbegin(conn);
			try {
				psmt = conn.prepareStatement(parser.getQuery("deletehierarchyofgroup1"));
				psmt.setString(1, group);
				psmt.setString(2, group);
				psmt.executeUpdate();

				psmt = conn.prepareStatement(parser.getQuery("deletehierarchyofgroup2"));
				psmt.setString(1, group);
				psmt.setString(2, group);
				psmt.executeUpdate();
				// Both deletes commit together; if the second throws, tranjectioninit also rolls
				// back the first when auto-commit is off in configuration.
				commit(conn);
				return 0;
			} catch (SQLException sqe) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,
						Util.toString(sqe)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}

	/**
	 * Runs only the deletegroup query; clearInforelateToGroup and deleteHierarchyOfGroup run their
	 * own deletes separately. Zero deleted rows return 2010005 without committing.
	 */
	public int deleteGroup(String group) {
		Connection conn = connectionPool.acquire(); 
		PreparedStatement psmt = null;

		try {
			psmt = conn.prepareStatement(parser.getQuery("deletegroup"));
			psmt.setString(1, group);
			if ( psmt.executeUpdate() > 0) {
				commit(conn);
			} else {
				return 2010005;
			}
			return 0;
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}
	
	//Associated with Group
	   public int clearInforelateToGroup(String group){
		   // The seven statements each bind only the group id and run in this order through the
		   // batch updateString under one savepoint; the last entry reuses unlinkbundle1, the
		   // query unlinkBundlefromGroup runs for a null bundle collection.
		   String[] sqls = { parser.getQuery("deletecg_group"),//cg 
				             parser.getQuery("deletega_group"),//ga 
				             parser.getQuery("deletegr_group"),//gr 
				             parser.getQuery("deletedrvgroup_group"),//grv
				             parser.getQuery("deletegsr_group"),//gsr	
				             parser.getQuery("deletegsa_group"),//gsa 
				             parser.getQuery("unlinkbundle1") };//bun 
	        String[] params = { group }; 
	        return updateString(sqls, params);
	  }
	    //Delete related information to Category
	  public int clearInforelateToCategory(String category){
		 // A one-element batch still gets the savepoint, rollback and auto-commit restore of the
		 // batch updateString, unlike a direct single-statement call.
		 String[] sqls = { parser.getQuery("deletecg_category") };//cg
		 String[] params = { category };
		 return updateString(sqls, params);
	  }

	/**
	 * Binds group before user, the reverse of the argument order; no existence check is made
	 * first, so a repeated assignment succeeds or fails as the database decides, surfacing as
	 * 2500000 on failure.
	 */
	public int assignUserToGroup(String user, String group) {

		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;

		try {
			psmt = conn.prepareStatement(parser.getQuery("assignusertogroup"));
			psmt.setString(1, group);
			psmt.setString(2, user);
			psmt.executeUpdate();
			commit(conn);
			return 0;
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}

	/**
	 * Same group-then-user binding as assignUserToGroup; zero removed rows returns 2010005 and
	 * skips commit.
	 */
	public int deassignUserFromGroup(String user, String group) {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("deassignuserfromgroup"));
			psmt.setString(1, group);
			psmt.setString(2, user);

			if (psmt.executeUpdate() > 0) {
				commit(conn);
				return 0;
			} else {
				return 2010005;
			}
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}
	
	/*group hierarchy database*/
	public boolean isMakingCycle(String parentGroup, String childGroup) {

		// Binds parent once and child twice; the first column of the last row is read as a count,
		// and 0 is the only value that reports no cycle.
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			String query = parser.getQuery("ismakingcycle");

			psmt = conn.prepareStatement(query);
			psmt.setString(1, parentGroup);
			psmt.setString(2, childGroup);
			psmt.setString(3, childGroup);
			rs = psmt.executeQuery();
			
			int result = 0;
			while(rs.next()){
				result = rs.getInt(1);
			}
			if( result == 0 )
				return false;
		} catch (SQLException sqex) {
			// An SQLException returns true, so a failed check is reported the same way as a cycle.
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return true;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		// Reached only when the count was non-zero, meaning the link would close a cycle.
		return true;
	}

	public Collection getParents(String childGroup) {
		// category=true and legacy=false, so each parent is built from columns 1 to 3 without a
		// legacy flag.
		return selectGroups(parser.getQuery("findparentgroup"),
				new String[] { childGroup }, true,false);
	}

	/**
	 * Records the direct edge, then updates stored rows for every ascendant × descendant pair. A
	 * null or empty parent or child returns before any statement runs, so callers see success with
	 * nothing written. SQLExceptions propagate so the public callers can roll back to their
	 * savepoint.
	 */
	private void addInheritance(Connection conn, String parentGroup, String childGroup,
			Collection ascendants, Collection descendants) throws SQLException{
		
		if (parentGroup == null || parentGroup.length() == 0 || childGroup == null || childGroup.length() == 0)
			return;
		
		PreparedStatement psmt = null;
		PreparedStatement psmt2 = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("addparentchildrelationofgroup"));
			psmt.setString(1, parentGroup);
			psmt.setString(2, childGroup);
			psmt.executeUpdate();
			
			// General hierarchies keep a count for each pair and must recompute it; limited
			// hierarchies just insert each pair.
			if(Configure.isGeneralHierarchy()) {
				psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumberofgroup1"));
				for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
					String ascendant = (String) itr.next();
					for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
						String descendant = null;
						descendant = (String) itr2.next();
						// Parameters bind ascendant, parent, child, descendant, then the pair
						// again, so one query can return both the pair's existing row and the rows
						// whose counts feed the product.
						psmt2.setString(1, ascendant);
						
						//find the connection related to pre-existent number of path 
						psmt2.setString(2, parentGroup);
						psmt2.setString(3, childGroup);
						psmt2.setString(4, descendant);
						psmt2.setString(5, ascendant);
						psmt2.setString(6, descendant);
						rs = psmt2.executeQuery();
						
						// path_number starts at 1 so it can collect a product, while old stays 0
						// unless the pair already has a row.
						int path_number = 1;
						int old = 0;
						while( rs.next() ){
							String asc = rs.getString(1);
							String dsc = rs.getString(2);
							
							// A row equal to the pair supplies its existing count in old; every
							// other row's column 3 multiplies into path_number. Example: rows
							// (A,D,1), (A,P,2), (C,D,3) for pair (A,D) give old 1 and path_number
							// 2 × 3 = 6.
							if ( asc.compareTo(ascendant) == 0 && dsc.compareTo(descendant) == 0 ){
								//Already pre-existance path_number
								old = rs.getInt(3);
							} else{
								
								path_number *= rs.getInt(3);
							}
						}
						// The new count adds the existing one: 6 + 1 = 7 in the example, written
						// by the update query because old is not 0; with no existing row the bare
						// product 6 is inserted instead.
						path_number += old;
						// Closing here releases the edge insert on the first pass, or the previous
						// pass's insert or update, before psmt is reassigned.
						psmt.close();
						//if already exist inheritance then - update old inheritance
						if ( old == 0 ){
							// old == 0 means no row for the pair exists yet, so it is inserted
							// with the computed count; otherwise the existing row is updated.
							psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_generallevel1"));
							psmt.setString(1, ascendant);
							psmt.setString(2, descendant);
							psmt.setInt(3, path_number );
							psmt.executeUpdate();
						} else {
							psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_generallevel2"));
							psmt.setInt(1, path_number );
							psmt.setString(2, ascendant);
							psmt.setString(3, descendant);
							psmt.executeUpdate();
						}
						
						
					}
				}
			} else {
				// Each pair is inserted once with no count; one statement is prepared and rebound
				// per pair.
				psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_limitedlevel"));
				for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
					String ascendent = (String) itr.next();
					for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
						String descendent = null;
						descendent = (String) itr2.next();
						psmt.setString(1, ascendent);
						psmt.setString(2, descendent);
						psmt.executeUpdate();
					}
				}
			}
		}finally {
			try {
				if (psmt != null)
					psmt.close();
				if (psmt2 != null)
					psmt2.close();
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
		}
	}
	
	/**
	 * Wraps the private helper in a savepoint: commit on success, rollback and 2500000 on failure.
	 * The helper pairs exactly the caller's ascendants and descendants, so those collections
	 * decide which pair rows are written.
	 */
	public int addInheritance(String parentGroup, String childGroup, Collection ascendants, Collection descendants) {
		
		//use transaction
		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				addInheritance(conn, parentGroup, childGroup, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
				
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			if(conn!=null)
				connectionPool.release(conn);
	    
		} 
		return 0;	
		
	}
	
	/**
	 * Creates the parent group, with 1 as its third parameter, and links it in one transaction, so
	 * a failed link also removes the new group when auto-commit is off in configuration. The
	 * ascendant list holds only the new parent; descendants come from the caller.
	 */
	public int addAscendant(GroupInfo parentGroup, String childGroup, Collection descendants) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt2 = null;

		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				String parentID = parentGroup.getGroupID();
				psmt2 = conn.prepareStatement(parser.getQuery("addgroup"));
				psmt2.setString(1, parentID);
				psmt2.setString(2, parentGroup.getGroupName());
				psmt2.setInt(3, 1);
				psmt2.executeUpdate();
				
				Collection ascendants = new ArrayList();
				ascendants.add(parentID);
				// The new parent is paired only with what the caller lists in descendants, each
				// pair counted or inserted by the private addInheritance.
				addInheritance(conn, parentID, childGroup, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt2 != null)
					psmt2.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}
	
	/**
	 * Mirror of addAscendant: inserts the child group with third parameter 1, then links it with
	 * descendants holding only the new child and ascendants taken from the caller, all under one
	 * savepoint.
	 */
	public int addDescendant(String parentGroup, GroupInfo childGroup, Collection ascendants) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt2 = null;
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				String childID = childGroup.getGroupID();
				psmt2 = conn.prepareStatement(parser.getQuery("addgroup"));
				psmt2.setString(1, childID);
				psmt2.setString(2, childGroup.getGroupName());
				psmt2.setInt(3, 1);
				psmt2.executeUpdate();
				
				Collection descendants = new ArrayList();
				descendants.add(childID);
				addInheritance(conn, parentGroup, childID, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt2 != null)
					psmt2.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}
	
	/**
	 * Removes a direct parent-child relation through the role-named queries and, for general
	 * hierarchies, lowers the stored count of every affected pair, all under one savepoint so a
	 * failure leaves no partial change when auto-commit is off.
	 */
	public int deleteInheritance(String parentRole, String childRole) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt = null;
		PreparedStatement psmt2 = null;
		ResultSet rs = null;
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				psmt = conn.prepareStatement(parser.getQuery("deleteparentchildrelation"));
				psmt.setString(1, parentRole);
				psmt.setString(2, childRole);
				psmt.executeUpdate();
				
				if( Configure.isGeneralHierarchy() ){
					
					Collection ascendants = GeneralDBService.selectStrings(conn,
							parser.getQuery("findascendents"), new String[] { parentRole }, this.logger);
					Collection descendants = GeneralDBService.selectStrings(conn,
							parser.getQuery("finddescendents"), new String[] { childRole }, this.logger);
					
					// The endpoints join their own lists so their pairs are recalculated too; the
					// collections from selectStrings must accept add for this to work.
					ascendants.add( parentRole );
					descendants.add( childRole );
					
					// One query statement is prepared once and rebound for every pair; only its
					// result set changes per pass.
					psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumber2"));
					for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
						String ascendant = (String) itr.next();
						for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
							String descendant = (String) itr2.next();
							psmt2.setString(1, ascendant);
							psmt2.setString(2, parentRole);
							psmt2.setString(3, childRole);
							psmt2.setString(4, descendant);
							psmt2.setString(5, ascendant);
							psmt2.setString(6, descendant);
							rs = psmt2.executeQuery();
							
							int path_number = 1;
							int old = 0;
							
							// Which rows count depends on the pair: for (parent, other) or (other,
							// child) the last non-matching row's count replaces path_number; for
							// (parent, child) every row counts as the existing value; for two
							// outer members the non-matching counts multiply.
							if( ascendant.compareTo(parentRole) == 0  ) {
								if( descendant.compareTo(childRole) != 0 ) {
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number = rs.getInt(3);
										}
									}
								} else {
									while( rs.next() ){
										old = rs.getInt(3);
									}	
								}
							} else {
								if( descendant.compareTo(childRole) == 0 ){
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number = rs.getInt(3);
										}
									}
								} else {
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number *= rs.getInt(3);
										}
									}
								}
							}
							
							// The stored count drops by the paths that ran through the removed
							// edge. Example: old 6 with non-matching counts 2 and 3 gives 6 - 6 =
							// 0; for the (parent, child) pair with old 3 it gives 3 - 1 = 2.
							path_number = old - path_number;
							
							
							
							// The statement from the previous step is closed before psmt is
							// reassigned to the update.
							psmt.close();
							psmt = conn.prepareStatement(parser.getQuery("updateinheritance"));
							psmt.setInt(1, path_number);
							psmt.setString(2, ascendant);
							psmt.setString(3, descendant);
							psmt.executeUpdate();
							
							psmt.close();
							// The cleanup statement takes no parameters and runs after every
							// single update, not once after the loop.
							psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_generallevel"));
							psmt.executeUpdate();
							
						}
					}
				} else {
					// Limited hierarchies need no count arithmetic: one delete binds parent twice
					// and child twice.
					psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_limitedlevel"));
					psmt.setString(1, parentRole);
					psmt.setString(2, parentRole);
					psmt.setString(3, childRole);
					psmt.setString(4, childRole);
					psmt.executeUpdate();
				}
				
				commit(conn);
			}catch (SQLException sqe) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sqe)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt != null){
					psmt.close();
				}
				if (psmt2 != null){
					psmt2.close();
				}
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}

    /**
     * Group version of deleteInheritance, with the same steps, savepoint handling and counting
     * rules but the group-specific query keys.
     */
    public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
        Connection conn = connectionPool.acquire();
        if (conn == null) { // can't acquire connection from pool
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        ResultSet rs = null;
        try {
            Savepoint point = tranjectionbegin(conn);
            try {
                psmt = conn.prepareStatement(parser.getQuery("deleteparentchildrelationofgroup"));
                psmt.setString(1, parentGroup);
                psmt.setString(2, childGroup);
                psmt.executeUpdate();
                if (Configure.isGeneralHierarchy()) { // consider general hierarchy of groups
                    Collection ascendants = GeneralDBService.selectStrings(conn, parser.getQuery("findascendentgroups"),
                            new String[]{parentGroup}, logger);
                    Collection descendants = GeneralDBService.selectStrings(conn, parser.getQuery("finddescendentgroups"),
                            new String[]{childGroup}, logger);
                    // As in deleteInheritance, the endpoints join their own lists, so (parent,
                    // child) is among the recalculated pairs.
                    ascendants.add(parentGroup);
                    descendants.add(childGroup);
                    psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumberofgroup2"));
                    Iterator itr = ascendants.iterator();
                    while (itr.hasNext()) {
                        String ascendant = (String) itr.next();
                        Iterator itr2 = descendants.iterator();
                        while (itr2.hasNext()) {
                            String descendant = (String) itr2.next();
                            psmt2.setString(1, ascendant);
                            psmt2.setString(2, parentGroup);
                            psmt2.setString(3, childGroup);
                            psmt2.setString(4, descendant);
                            psmt2.setString(5, ascendant);
                            psmt2.setString(6, descendant);
                            rs = psmt2.executeQuery();
                            int path_number = 1;
                            int old = 0;
                            if (ascendant.compareTo(parentGroup) == 0) {
                                if (descendant.compareTo(childGroup) != 0) {
                                    while (rs.next()) {
                                        if (rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0) {
                                            old = rs.getInt(3);
                                        } else {
                                            path_number = rs.getInt(3);
                                        }
                                    }
                                } else {
                                    while (rs.next()) {
                                        old = rs.getInt(3);
                                    }
                                }
                            } else if (descendant.compareTo(childGroup) == 0) {
                                while (rs.next()) {
                                    if (rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0) {
                                        old = rs.getInt(3);
                                    } else {
                                        path_number = rs.getInt(3);
                                    }
                                }
                            } else {
                                while (rs.next()) {
                                    if (rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0) {
                                        old = rs.getInt(3);
                                    } else {
                                        path_number = path_number * rs.getInt(3);
                                    }
                                }
                            }
                            // Example for the (parent, child) pair: its rows set old to 1 while
                            // path_number stays 1, so the stored count becomes 0.
                            path_number = old - path_number;
                            psmt.close();
                            psmt = conn.prepareStatement(parser.getQuery("updateinheritanceofgroup"));
                            psmt.setInt(1, path_number);
                            psmt.setString(2, ascendant);
                            psmt.setString(3, descendant);
                            psmt.executeUpdate();
                            psmt.close();
                            // The parameterless cleanup runs after every pair's update, exactly as
                            // in the role version.
                            psmt = conn.prepareStatement(parser.getQuery("deleteinheritanceofgroup_generallevel"));
                            psmt.executeUpdate();
                        }
                    }
                } else {//only consider limited hierarchy of groups
                    psmt = conn.prepareStatement(parser.getQuery("deleteinheritanceofgroup_limitedlevel"));
                    psmt.setString(1, parentGroup);
                    psmt.setString(2, parentGroup);
                    psmt.setString(3, childGroup);
                    psmt.setString(4, childGroup);
                    psmt.executeUpdate();
                }
                commit(conn);
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    public Collection getRoots(String category) {
        // category and legacy flags both true, so each row must supply id, name, a third
        // constructor value and the legacy flag in column 4.
        return selectGroups(parser.getQuery("findrootgroup"), new String[]{category}, true, true);
    }

    public Collection getRoots() {
        // An empty params array binds nothing; with category false and legacy true, the legacy
        // flag is read from column 3.
        return selectGroups(parser.getQuery("findrootwithoutcategory"), new String[]{}, false, true);
    }

    public Collection getChildrenGroups(String parentGroup) {
        // Same column layout as getRoots with a category: four columns per row including the
        // legacy flag.
        return selectGroups(parser.getQuery("findchildrengroup"), new String[]{parentGroup}, true, true);
    }

    public Collection findAscendentGroups(String group) {
        // Returns plain ids from findascendentgroups, the same query deleteInheritanceOfGroup uses
        // to widen its pair set.
        return selectStrings(parser.getQuery("findascendentgroups"), new String[]{group});
    }

    public Collection findDescendentGroups(String group) {
        // Returns plain ids from finddescendentgroups, the query deleteInheritanceOfGroup uses for
        // the child side.
        return selectStrings(parser.getQuery("finddescendentgroups"), new String[]{group});
    }

    public Collection assignedGroups(String user) {
        // category=true, legacy=false: each assigned group carries three columns and no legacy
        // flag.
        return selectGroups(parser.getQuery("assignedgroups"), new String[]{user}, true, false);
    }

    public Collection assignedUsers(String group) {
        // Passes true as the legacy argument to GeneralDBService.selectUsers; authorizedUsers
        // passes false with the same helper.
        return selectUsers(parser.getQuery("assignedusers"), new String[]{group}, true);
    }

    public Collection authroizedGroups(String user) {
        // The user id fills both placeholders of authroizedgroups, the key spelled as written.
        return selectGroups(parser.getQuery("authroizedgroups"), new String[]{user, user}, true, false);
    }

    public Collection authorizedUsers(String group) {
        // The group fills both placeholders; users are built with the legacy argument false.
        return selectUsers(parser.getQuery("authorizedusersofgroup"), new String[]{group, group}, false);
    }

    /**
     * Binds group then role and returns 0 after commit without checking the row count.
     */
    public int assignRole(String group, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("assignrole"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            psmt.executeUpdate();
            commit(conn);
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    /**
     * Zero removed rows returns 2010005 and skips commit; any removal commits and returns 0.
     */
    public int deassignRole(String group, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("deassignrole"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            if (psmt.executeUpdate() > 0) {
                commit(conn);
                return 0;
            } else {
                return 2010005;
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * The placeholder list from placeholders is formatted into the template, then every '?' in the
     * final text is counted and bound round-robin over the groups: two groups and four
     * placeholders bind g1, g2, g1, g2.
     */
    public Map containsGroupInheritance(Collection groups) {
        final Connection conn = connectionPool.acquire();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final Map invalidGroups = new HashMap();
        try {
            final Object[] groupValues = groups.toArray();
            String groupSet = placeholders(groupValues.length);
            final String query = MessageFormat.format(parser.getQuery("containsgroupinheritance"), new Object[]{groupSet});
            stmt = conn.prepareStatement(query);
            int paramCount = 0;
            for (int i = 0; i < query.length(); i++) {
                if (query.charAt(i) == '?') {
                    paramCount++;
                }
            }
            // The groupValues.length test keeps the modulo from dividing by zero; with an empty
            // collection nothing is bound.
            for (int i = 0; i < paramCount && groupValues.length > 0; i++) {
                stmt.setString(i + 1, (String) groupValues[i % groupValues.length]);
            }
            rs = stmt.executeQuery();
            // Only the first row is read, so the map holds at most one entry, column 1 mapped to
            // column 2.
            if (rs.next()) {
                invalidGroups.put(rs.getString(1), rs.getString(2));
            }
            return invalidGroups;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            // Failures return a new empty HashMap, not null, so callers can always iterate the
            // result.
            return new HashMap();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * Builds count comma-separated markers: 3 gives "?,?,?" and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Inserts the derived group with its name in both placeholders, then one row per source group,
     * all under one savepoint; an empty groups collection creates the group with no rows linked to
     * it.
     */
    public int createDrvGroup(String drvGroup, Collection groups) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        try {
            Savepoint point = tranjectionbegin(conn);
            try {
                psmt1 = conn.prepareStatement(parser.getQuery("createdrvgroup1"));
                psmt1.setString(1, drvGroup);
                psmt1.setString(2, drvGroup);
                psmt1.executeUpdate();
                psmt2 = conn.prepareStatement(parser.getQuery("createdrvgroup2"));
                Iterator itr = groups.iterator();
                while (itr.hasNext()) {
                    String group = (String) itr.next();
                    psmt2.setString(1, drvGroup);
                    psmt2.setString(2, group);
                    psmt2.executeUpdate();
                }
                commit(conn);
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    /**
     * Three deletes in the order deletedrvgroupallrole, disjointdrvgroup, deletedrvgroup, each
     * binding the derived group once; a failure in any step rolls back the earlier ones when
     * auto-commit is off in configuration.
     */
    public int disjointDrvGroup(String drvGroup) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        try {
            Savepoint point = tranjectionbegin(conn);
            try {
                psmt1 = conn.prepareStatement(parser.getQuery("deletedrvgroupallrole"));
                psmt1.setString(1, drvGroup);
                psmt1.executeUpdate();
                psmt2 = conn.prepareStatement(parser.getQuery("disjointdrvgroup"));
                psmt2.setString(1, drvGroup);
                psmt2.executeUpdate();
                psmt3 = conn.prepareStatement(parser.getQuery("deletedrvgroup"));
                psmt3.setString(1, drvGroup);
                psmt3.executeUpdate();

                commit(conn);
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    /**
     * Binds group then role and returns 0 after commit without checking the row count, like
     * assignRole.
     */
    public int assignRoleToDrvGroup(String group, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("assignroletodrvgroup"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            psmt.executeUpdate();
            commit(conn);
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    /**
     * Binds derived group then role; zero removed rows returns 2010005 without committing.
     */
    public int deassignRoleFromdrvGroup(String drvGroup, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        try {
            psmt1 = conn.prepareStatement(parser.getQuery("deletedrvgrouprole"));
            psmt1.setString(1, drvGroup);
            psmt1.setString(2, role);
            if (psmt1.executeUpdate() > 0) {
                commit(conn);
                return 0;
            } else {
                return 2010005;
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * Writes the session row with the fixed type text "User", then one row per role in
     * hisActiveRoles, all under one savepoint; createGroupSession and createDrvGroupSession write
     * "Group" and "DerivedGroup" in the same slot.
     */
    public int createSession(String session, String instance,
            Collection hisActiveRoles) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        try {
            Savepoint point = tranjectionbegin(conn);
            try {
                psmt = conn.prepareStatement(parser.getQuery("createsession1"));
                psmt.setString(1, session);
                psmt.setString(2, instance);
                psmt.setString(3, "User");
                psmt.executeUpdate();
                psmt2 = conn.prepareStatement(parser.getQuery("createsession2"));
                Iterator i = hisActiveRoles.iterator();
                while (i.hasNext()) {
                    String hisRole = (String) i.next();
                    psmt2.setString(1, session);
                    psmt2.setString(2, hisRole);
                    psmt2.executeUpdate();
                }
                commit(conn);
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
        return 0;
    }

    public Collection considerHierarchyToAssign(String group, String role) {
        // Binds group then role and returns role objects; the assignment itself is not performed
        // here.
        return selectRoles(parser.getQuery("considerhierarchytoassign"), new String[]{group, role});
    }

    public Collection findGroupAssignThisRole(String role) {
        // Returns plain ids; the role fills the single placeholder.
        return selectStrings(parser.getQuery("findgroupassignthisrole"), new String[]{role});
    }

    public Collection findDrvGroupAssignThisRole(String role) {
        // Derived-group counterpart of findGroupAssignThisRole, also returning plain ids.
        return selectStrings(parser.getQuery("finddrvgroupassignthisrole"), new String[]{role});
    }

    public Collection getAvailableUserOfRole(String role) {
        // The role fills six placeholders; findAvailableUserOfRole runs the same query but returns
        // plain ids instead of user objects.
        return selectUsers(parser.getQuery("findavailableuserofrole"), new String[]{role, role, role, role, role, role}, false);
    }

    public Collection getAvailableRoleOfUser(String user) {
        // The user fills six placeholders; findAvailableRoleOfUser runs the same query and returns
        // plain ids instead of Role objects.
        return selectRoles(parser.getQuery("findavailableroleofuser"), new String[]{user, user, user, user, user, user});
    }

    public Collection findAvailableUserOfRole(String role) {
        // Same query and six bindings as getAvailableUserOfRole, read through selectStrings.
        return selectStrings(parser.getQuery("findavailableuserofrole"), new String[]{role, role, role, role, role, role});
    }

    public Collection findAvailableRoleOfUser(String user) {
        // Same query and six bindings as getAvailableRoleOfUser, read through selectStrings.
        return selectStrings(parser.getQuery("findavailableroleofuser"), new String[]{user, user, user, user, user, user});
    }

    public Collection findThisRolesAtHisAscendents(String group) {
        // The group fills both placeholders of the query.
        return selectStrings(parser.getQuery("findthisrolesathisascendents"), new String[]{group, group});
    }

    /**
     * Commits before the row count is acted on, so a miss still commits; zero removed rows then
     * return 2010005.
     */
    public int deassignUser(String user, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("deassignuser"));
            psmt.setString(1, user);
            psmt.setString(2, role);
            final boolean rs = (psmt.executeUpdate() > 0);
            commit(conn);
            if (rs) {
                return 0;
            } else {
                return 2010005;
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * User fills placeholders 1 to 4 and role fills 5; the first column of the last row is a
     * count, so true means it was non-zero, while an SQLException gives false.
     */
    public boolean hasHisGroupThisRole(String user, String role) {
        final Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            String Query = parser.getQuery("hashisgroupthisrole");
            psmt = conn.prepareStatement(Query);
            psmt.setString(1, user);
            psmt.setString(2, user);
            psmt.setString(3, user);
            psmt.setString(4, user);
            psmt.setString(5, role);
            rs = psmt.executeQuery();
            int count = 0;
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if (count == 0) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return false;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * Runs three queries on one connection and concatenates their makeUSRList results in the order
     * findsession, findgroupsession, finddrvgroupsession; each list is grouped separately, so one
     * user can appear once per list.
     */
    public Collection getSessionUsingRoleOfThisGroup(String group, String role) {
        final Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        try {
            String Query = parser.getQuery("findsessionusingroleofthisgroup");
            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1, group);
            psmt1.setString(2, group);
            psmt1.setString(3, role);
            psmt1.setString(4, role);
            rs1 = psmt1.executeQuery();
            Collection invalidUSR = this.makeUSRList(rs1);
            Query = parser.getQuery("findgroupsessionusingroleofthisgroup");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, group);
            psmt2.setString(2, group);
            psmt2.setString(3, role);
            psmt2.setString(4, role);
            rs2 = psmt2.executeQuery();
            Collection invalidGSR = this.makeUSRList(rs2);
            Query = parser.getQuery("finddrvgroupsessionusingroleofthisgroup");
            psmt3 = conn.prepareStatement(Query);
            // The derived-group query interleaves its arguments: group at 1 to 3, role at 4, group
            // at 5 and 6, role at 7, group at 8.
            psmt3.setString(1, group);
            psmt3.setString(2, group);
            psmt3.setString(3, group);
            psmt3.setString(4, role);
            psmt3.setString(5, group);
            psmt3.setString(6, group);
            psmt3.setString(7, role);
            psmt3.setString(8, group);
            rs3 = psmt3.executeQuery();
            Collection invalidDGSR = this.makeUSRList(rs3);
            // addAll works because makeUSRList returns an ArrayList; the user-session entries stay
            // first.
            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);
            return invalidUSR;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
                if (rs3 != null) {
                    rs3.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * Collects the user, group and derived group dependencies found by the three
     * group hierarchy dependency queries.
     *
     * @param parentGroup
     * @param childGroup
     */
    @Override
    public Collection getDependencyOfGroupHierarchy(String parentGroup, String childGroup) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        try {
            String Query = parser.getQuery("finddependencyofgrouphierarchy");

            psmt1 = conn.prepareStatement(Query);
            // Each of the three dependency queries binds the child twice and then the parent four
            // times.
            psmt1.setString(1, childGroup);
            psmt1.setString(2, childGroup);
            psmt1.setString(3, parentGroup);
            psmt1.setString(4, parentGroup);
            psmt1.setString(5, parentGroup);
            psmt1.setString(6, parentGroup);
            rs1 = psmt1.executeQuery();

            Collection invalidUSR = makeUSRList(rs1);

            Query = parser.getQuery("findgroupdependencyofgrouphierarchy");

            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, childGroup);
            psmt2.setString(2, childGroup);
            psmt2.setString(3, parentGroup);
            psmt2.setString(4, parentGroup);
            psmt2.setString(5, parentGroup);
            psmt2.setString(6, parentGroup);
            rs2 = psmt2.executeQuery();

            Collection invalidGSR = makeUSRList(rs2);

            Query = parser.getQuery("finddrvgroupdependencyofgrouphierarchy");

            psmt3 = conn.prepareStatement(Query);
            psmt3.setString(1, childGroup);
            psmt3.setString(2, childGroup);
            psmt3.setString(3, parentGroup);
            psmt3.setString(4, parentGroup);
            psmt3.setString(5, parentGroup);
            psmt3.setString(6, parentGroup);
            rs3 = psmt3.executeQuery();

            Collection invalidDGSR = makeUSRList(rs3);

            // Group and derived-group results are appended after the user results; each list was
            // grouped independently by makeUSRList.
            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);

            return invalidUSR;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
                if (rs3 != null) {
                    rs3.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * Collects the user, group and derived group dependencies found by the three
     * role hierarchy dependency queries.
     *
     * @param parentRole
     * @param childRole
     */
    @Override
    public Collection getDependencyOfRoleHierarchy(String parentRole, String childRole) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;

        try {
            String Query = parser.getQuery("finddependencyofrolehierarchy");

            psmt1 = conn.prepareStatement(Query);
            // Each role dependency query takes the child twice and then the parent twice.
            psmt1.setString(1, childRole);
            psmt1.setString(2, childRole);
            psmt1.setString(3, parentRole);
            psmt1.setString(4, parentRole);
            rs1 = psmt1.executeQuery();

            Collection invalidUSR = makeUSRList(rs1);

            Query = parser.getQuery("findgroupdependencyofrolehierarchy");

            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, childRole);
            psmt2.setString(2, childRole);
            psmt2.setString(3, parentRole);
            psmt2.setString(4, parentRole);
            rs2 = psmt2.executeQuery();

            Collection invalidGSR = makeUSRList(rs2);

            Query = parser.getQuery("finddrvgroupdependencyofrolehierarchy");

            psmt3 = conn.prepareStatement(Query);

            psmt3.setString(1, childRole);
            psmt3.setString(2, childRole);
            psmt3.setString(3, parentRole);
            psmt3.setString(4, parentRole);
            rs3 = psmt3.executeQuery();

            Collection invalidDGSR = makeUSRList(rs3);

            // The three lists are joined in the order user, group, derived group, as in the
            // group-hierarchy version.
            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);

            return invalidUSR;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) {
                    psmt1.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
                if (rs3 != null) {
                    rs3.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public Collection directAssignedRolesOfGroup(String group) {
        // Returns role objects for directassignedrolesofgroup with the group as the only
        // parameter.
        return selectRoles(parser.getQuery("directassignedrolesofgroup"), new String[] { group });
    }

    @Override
    public Collection directAssignedGroupsOfRole(String role) {
        // category=true and legacy=false, so each group carries three columns.
        return selectGroups(parser.getQuery("directassignedgroupsOfrole"),
                new String[] { role }, true, false);
    }

    @Override
    public Collection directAuthorizedRolesOfGroup(String group) {
        // The group fills both placeholders of directauthorizedrolesofgroup.
        return selectRoles(parser.getQuery("directauthorizedrolesofgroup"),
                new String[] {group, group});
    }

    @Override
    public Collection directAuthorizedGroupsOfRole(String group) {
        // The argument fills both placeholders; groups carry three columns and no legacy flag.
        return selectGroups(parser.getQuery("directauthorizedgroupsofrole"),
                new String[] {group, group}, true, false);
    }

    @Override
    public int linkBundletoGroup(String groupid, String bundle) {
        Connection conn = connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        try {
            return GeneralDBService.finalString(conn, parser.getQuery("linkbundletogroup"),
                    new String[] { groupid, bundle }, logger);
        } finally {
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public int unlinkBundlefromGroup(String groupid, Collection bundles) {
        Connection conn = connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        try {
            if (bundles == null) {
                // 다지운다.
                return GeneralDBService.finalString(conn, parser.getQuery("unlinkbundle1"),
                        new String[] { groupid }, logger);
            } else {
                // 특정 bundle만 unlink한다.
                StringBuffer sb = new StringBuffer();
                // Builds a quoted list such as ('b1','o''k') from ids b1 and o'k; an empty
                // collection gives (), and a null id ends up as the text null inside quotes.
                sb.append("(");
                for (Iterator itr = bundles.iterator(); itr.hasNext();) {
                    String id = (String) itr.next();
                    sb.append("'");
                    // quotes are doubled so an id cannot end the SQL literal
                    sb.append(id == null ? null : id.replace("'", "''"));
                    sb.append("'");
                    if (itr.hasNext()) {
                        sb.append(",");
                    }
                }
                sb.append(")");
                // The list goes into unlinkbundle2 as text, while the group id is still bound
                // through finalString.
                String query = MessageFormat.format(parser.getQuery("unlinkbundle2"),
                        new String[] { sb.toString() });
                return GeneralDBService.finalString(conn, query,
                        new String[] { groupid }, logger);
            }
        } finally {
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public int decomposeDelegationBundle(String bundle) {
        Connection conn = connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        PreparedStatement psmt4 = null;
        Savepoint point = null;

        try {
            point = tranjectionbegin(conn);

            try {
                // step1: deassign roles from bundle
                psmt = conn.prepareStatement(parser.getQuery("deassignrolefrombundle"));
                psmt.setString(1, bundle);
                psmt.executeUpdate();

                // step2: unlink bundle
                psmt2 = conn.prepareStatement(parser.getQuery("unlinkbundle3"));
                psmt2.setString(1, bundle);
                psmt2.executeUpdate();

                // step3: unlink bundle
                psmt3 = conn.prepareStatement(parser.getQuery("unlinkbundle4"));
                psmt3.setString(1, bundle);
                psmt3.executeUpdate();

                // step4: delete bundle
                psmt4 = conn.prepareStatement(parser.getQuery("deletebundle"));
                psmt4.setString(1, bundle);
                psmt4.executeUpdate();

                // 예외없이 성공했으면, commit한다.
                commit(conn);
                return 0;
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
                if (psmt4 != null) {
                    psmt4.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public Collection delegationBundles() {
        // Rows must arrive grouped by bundle id: a row whose id matches the previous row adds its
        // column-3 role to the current Bundle, any other id starts a new one. Ungrouped ids
        // produce several Bundle objects with the same id.
        Connection conn = connectionPool.acquire();
        Collection bundles = new ArrayList();

        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        String query = parser.getQuery("allbundles");
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            psmt = conn.prepareStatement(query);
            rs = psmt.executeQuery();
            bundles = new ArrayList();
            Bundle bundle = null;
            String temp = "";

            while (rs.next()) {
                String id = rs.getString(1);
                // temp holds the previous row's id and is compared to detect a new bundle.
                if (temp.compareTo(id) == 0) {
                    bundle.getRoles().add(rs.getString(3));
                } else {
                    bundle = new Bundle();
                    bundle.setId(id);

                    // The form column is read only when delegation forms are enabled in
                    // configuration; otherwise the Bundle keeps whatever form its constructor
                    // sets.
                    if (Configure.isDelegationFormEnable()) {
                        bundle.setForm(rs.getString(2));
                    }

                    Collection roles = new ArrayList();
                    roles.add(rs.getString(3));
                    bundle.setRoles(roles);
                    temp = id;
                    bundles.add(bundle);
                }
            }

            return bundles;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public int clearsuchBundle(String condition) {
        Connection conn = connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        PreparedStatement psmt4 = null;
        Savepoint point = null;

        try {
            point = tranjectionbegin(conn);

            try {
                // step1
                psmt = conn.prepareStatement(
                        MessageFormat.format(parser.getQuery("clearsuchbundle1"), new String[] { condition }));
                psmt.executeUpdate();

                // step2
                psmt2 = conn.prepareStatement(
                        MessageFormat.format(parser.getQuery("clearsuchbundle2"), new String[] { condition }));
                psmt2.executeUpdate();

                // step3
                psmt3 = conn.prepareStatement(
                        MessageFormat.format(parser.getQuery("clearsuchbundle3"), new String[] { condition }));
                psmt3.executeUpdate();

                // step4
                psmt4 = conn.prepareStatement(
                        MessageFormat.format(parser.getQuery("clearsuchbundle4"), new String[] { condition }));
                psmt4.executeUpdate();

                // 예외없이 성공했으면, commit한다.
                commit(conn);
                return 0;
            } catch (SQLException sqe) {
                tranjectioninit(conn, point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally {
                tranjectionend(conn, point);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (psmt2 != null) {
                    psmt2.close();
                }
                if (psmt3 != null) {
                    psmt3.close();
                }
                if (psmt4 != null) {
                    psmt4.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public Collection userlinkeddelegationBundles(String userid) {
        Connection conn = connectionPool.acquire();
        Collection bundles = new ArrayList();

        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        String query = parser.getQuery("userlinkedbundle");
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, userid);
            psmt.setString(2, userid);
            psmt.setString(3, userid);

            rs = psmt.executeQuery();
            bundles = new ArrayList();
            Bundle bundle = null;
            String temp = "";

            while (rs.next()) {
                String id = rs.getString(1);
                if (temp.compareTo(id) == 0) {
                    bundle.getRoles().add(rs.getString(3));
                } else {
                    bundle = new Bundle();
                    bundle.setId(id);

                    if (Configure.isDelegationFormEnable()) {
                        bundle.setForm(rs.getString(2));
                    }

                    Collection roles = new ArrayList();
                    roles.add(rs.getString(3));
                    bundle.setRoles(roles);
                    temp = id;
                    bundles.add(bundle);
                }
            }

            return bundles;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    @Override
    public Collection bundlelinkedusers(String bundleid) {
        // The bundle id fills three placeholders; ids come back as plain strings.
        return selectStrings(parser.getQuery("bundlelinkedusers"),
                new String[] {bundleid, bundleid, bundleid});
    }

    @Override
    public Collection grouplinkeddelegationBundles(String groupid) {
        // The group id fills the single placeholder; rows are grouped into Bundles as in
        // delegationBundles.
        Connection conn = connectionPool.acquire();
        Collection bundles = new ArrayList();

        if (conn == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        String query = parser.getQuery("grouplinkedbundle");
        PreparedStatement psmt = null;
        ResultSet rs = null;

        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, groupid);

            rs = psmt.executeQuery();
            bundles = new ArrayList();
            Bundle bundle = null;
            String temp = "";

            while (rs.next()) {
                String id = rs.getString(1);
                if (temp.compareTo(id) == 0) {
                    bundle.getRoles().add(rs.getString(3));
                } else {
                    bundle = new Bundle();
                    bundle.setId(id);

                    if (Configure.isDelegationFormEnable()) {
                        bundle.setForm(rs.getString(2));
                    }

                    Collection roles = new ArrayList();
                    roles.add(rs.getString(3));
                    bundle.setRoles(roles);
                    temp = id;
                    bundles.add(bundle);
                }
            }

            return bundles;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException sqex) {
            }
            if (conn != null) {
                connectionPool.release(conn);
            }
        }
    }

    /**
     * @param sql
     * @param params
     */
    protected Collection selectUsers(String sql, String[] params, boolean legacyuse) {
        // Wraps GeneralDBService.selectUsers, forwarding legacyuse; an empty pool gives the
        // immutable empty list after logging 2010004.
        Connection con = connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        try {
            return GeneralDBService.selectUsers(con, sql, params, logger, legacyuse);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * @param sql
     * @param params
     */
    public static Collection selectGroups(Connection con, String sql,
            String[] params, Log logger, boolean category) {
        // Column 3 is read only when category is true; an exception stops reading and returns the
        // groups gathered so far, after logging.
        Collection set = new ArrayList();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    stmt.setString(i + 1, params[i]);
                }
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {

                if (category)//CATEGORY가 필요한 경우.
                    set.add(new DefaultGroupInfo(rs.getString(1),
                            rs.getString(2), rs.getString(3)));
                else set.add(new DefaultGroupInfo(rs.getString(1), rs
                        .getString(2)));
            }
            // The result set is closed only on the normal path; closing the statement in finally
            // also closes its open result set under JDBC.
            rs.close();

        } catch (Exception ex) {
            logger.error(new LogRecord(2500000, Util
                    .toString(ex)));
        } finally {
            if (stmt != null) try {
                stmt.close();
            } catch (SQLException ex1) {};
        }
        return set;

    }

    protected Collection selectGroups(String sql, String[] params, boolean category,
            boolean legacyuse) {
        // Calls the six-argument static form, passing legacyuse on as synchuse.
        Connection con = connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        try {
            return selectGroups(con, sql, params, logger, category, legacyuse);
        } finally {
            connectionPool.release(con);
        }
    }

    public static Collection selectGroups(Connection con, String sql, String[] params,
            Log logger, boolean category, boolean synchuse) {
        // With category the legacy flag is read from column 4, otherwise from column 3;
        // setLegacyMaked runs only when synchuse is true. Example: category=false, synchuse=true
        // reads id, name and flag from columns 1 to 3.
        Collection set = new ArrayList();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(sql);

            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    stmt.setString(i + 1, params[i]);
                }
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                DefaultGroupInfo dgi = null;
                if (category) {
                    dgi = new DefaultGroupInfo(rs.getString(1), rs.getString(2), rs.getString(3));

                    if (synchuse) {
                        dgi.setLegacyMaked(rs.getInt(4));
                    }
                } else {
                    dgi = new DefaultGroupInfo(rs.getString(1), rs.getString(2));

                    if (synchuse) {
                        dgi.setLegacyMaked(rs.getInt(3));
                    }
                }

                set.add(dgi);
            }
        } catch (Exception ex) {
            // Errors are logged and the partial collection is returned, never the immutable empty
            // list.
            logger.error(new LogRecord(2500000, Util.toString(ex)));

        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex1) {
            }
        }

        return set;
    }

    protected Collection selectStrings(String sql, String[] params) {
        // Wraps GeneralDBService.selectStrings; an empty pool gives the immutable empty list, so
        // callers must not add to the result in that case.
        Connection con = connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        try {
            return GeneralDBService.selectStrings(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    protected Collection selectRoles(String sql, String[] params) {
        // Wraps GeneralDBService.selectRoles with the same empty-pool handling as selectStrings.
        Connection con = connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }

        try {
            return GeneralDBService.selectRoles(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    protected int updateString(String sql, String[] params) throws SQLException {
        // Single-statement update without a savepoint; GeneralDBService.updateString's result and
        // exceptions pass through to the caller.
        Connection con = connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004,
                    MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        try {
            return GeneralDBService.updateString(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

        protected int updateString(String[] sql, String[] params) {
    	// Runs each statement through the private updateString with the same params under one
    	// savepoint: all succeed and commit, or the first false rolls back and returns 2500000
    	// without running the rest. Each statement must take exactly params.length placeholders.
    	Connection conn = connectionPool.acquire();
    	
    	if( conn == null )
	{
			logger.error( new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return 2010004;
	}

    	PreparedStatement psmt = null;
		try {
		    /* Setting the start point save */
		    Savepoint point = tranjectionbegin(conn);
    		try {

			boolean result = true;
    		    
			for(int i = 0; i < sql.length; i++) {
					if(!updateString(sql[i], params, conn)) {
					    result = false;
					    break;
				}
			}
    		    
			if(result) {
				commit(conn);
				return 0;
			} else {
				tranjectioninit(conn, point);
				return 2500000;
			}
				
    		    
    		} catch(SQLException sq) { 
		    
    		    tranjectionend(conn, point);
	    	    logger.error(new LogRecord(2500000, Util.toString(sq)));
	    	    return 2500000;
				
	    	} finally {

			// Restores the auto-commit mode saved by tranjectionbegin, the same step
			// tranjectionend performs elsewhere.
			if(!Configure.isAutoCommit())
			    conn.setAutoCommit(commitstatus);
	    	}
	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    	return 2500000;
			
	    } finally {

	    	try {
	    		if(psmt != null)	psmt.close();
	    	} catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
		}
    }
    
    /**
     * Returns true only when executeUpdate completes; an exception from executeUpdate yields false
     * without a log entry, while one from preparing or binding is logged first. param must be
     * non-null, and the statement is closed on every path.
     */
    private boolean updateString(String sql, String[] param, Connection conn) {
	
	try {

	    PreparedStatement psmt = conn.prepareStatement(sql);
	    try {
	    
	    /* setting parameter */
	    for(int i = 0; i < param.length; i++)
		psmt.setString(i + 1, param[i]);

	    // A failing executeUpdate is caught here and falls through to the final return false.
	    try {
		psmt.executeUpdate();
		return true;
	    } catch(SQLException ex) {}
	    } finally {
		try { psmt.close(); } catch(SQLException ex) {}
	    }


	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	}

	return false;
    }
    
    public Collection inheritedAssignedRolesOfGroup(String group)
	{
		// The group fills both placeholders of inheritedassignedrolesofgroup.
		return selectRoles( parser.getQuery("inheritedassignedrolesofgroup"),
							new String[]{group, group} );
	}

	public Collection inheritedAssignedGroupsOfRole(String role)
	{
		// The role fills both placeholders; groups carry three columns.
		return selectGroups( parser.getQuery("inheritedassignedgroupsofrole"),
							new String[]{role, role}, true, false);
	}
	
	public Collection inheritedAuthorizedRolesOfGroup(String group)
	{
		// The group fills all four placeholders.
		return selectRoles( parser.getQuery("inheritedauthorizedrolesofgroup"),
							new String[]{group, group, group, group} );
	}

	public Collection inheritedAuthorizedGroupsOfRole(String role)
	{
		// The role fills all four placeholders; groups carry three columns and no legacy flag.
		return selectGroups( parser.getQuery("inheritedauthorizedgroupsofrole"),
							new String[]{role, role, role, role}, true, false);
	}
	
	
	/**
	 * Binds object then user; each row becomes an Operation named by column 1 whose flag is true
	 * when column 2 is 0.
	 */
	public Collection userOperationsOnObject(String user, String object)
    {
	
		
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		String query = parser.getQuery("useroperationsonobject");

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
	        {
			psmt = conn.prepareStatement(query);
			psmt.setString(1, object);
			psmt.setString(2, user);

			rs = psmt.executeQuery();
			while( rs.next() )
			{
				result.add(new Operation(rs.getString(1), rs.getInt(2) == 0));
	        }
	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
			} catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
	    }		
		
	return result;
    }
    
/**
 * The user fills six placeholders; rows are decoded as in getObjects, and the first row whose
 * class cannot be loaded or decoded aborts the whole call with an empty list.
 */
public Collection userPermissions(String user)
    {
	
		
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		String query = parser.getQuery("userpermissions");
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
	        {
			psmt = conn.prepareStatement(query);
			psmt.setString(1, user);
			psmt.setString(2, user);
			psmt.setString(3, user);
			psmt.setString(4, user);
			psmt.setString(5, user);
			psmt.setString(6, user);

			rs = psmt.executeQuery();
			while( rs.next() )
			{
			    /* making ObjectModel */
			    String className = rs.getString(1);
			    String value = rs.getString(2);
			    try {
				ObjectModel om = (ObjectModel)(Class.forName(className)).newInstance();
				om.decode(value, logger);
				result.add(new Permission(om,rs.getString(3), rs.getInt(4) == 0));
				
			    } catch (Exception e) {
				logger.error(new LogRecord(2500000, Util.toString(e)));
				return Collections.EMPTY_LIST;			    
			    }

		}
	    } catch(SQLException sqex) {
		logger.error(new LogRecord(2500000, Util.toString(sqex)));
		return Collections.EMPTY_LIST;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
		    } catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
	    }		
		
	return result;
    }
    
    /**
     * Same decoding as userPermissions but for userpermissionscontainingdelegation, which binds
     * the user once.
     */
    public Collection userPermissionscontaingindelegation(String user)
    {
		
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		String query = parser.getQuery("userpermissionscontainingdelegation");
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
	        {
			psmt = conn.prepareStatement(query);
			psmt.setString(1, user);

			rs = psmt.executeQuery();
			while( rs.next() )
			{
			    /* making ObjectModel */
			    String className = rs.getString(1);
			    String value = rs.getString(2);
			    try {
				ObjectModel om = (ObjectModel)(Class.forName(className)).newInstance();
				om.decode(value, logger);
				result.add(new Permission(om, rs.getString(3), rs.getInt(4) == 0));
				
			    } catch (Exception e) {
				logger.error(new LogRecord(2500000, Util.toString(e)));
				return Collections.EMPTY_LIST;			    
			    }

		}
	    } catch(SQLException sqex) {
		logger.error(new LogRecord(2500000, Util.toString(sqex)));
		return Collections.EMPTY_LIST;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
		    } catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
	    }		
		
	return result;
    }
    
    public Collection userPermissions(String user, String enableBundles)
    {
		
		
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		if( conn == null )
		{
			logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							null)));		    
			return Collections.EMPTY_LIST;
		}
		String query;
		// A null bundle list is replaced by a fixed parenthesised literal so the template slot is
		// always filled; otherwise enableBundles is inserted verbatim into the SQL text.
		if( enableBundles == null ) {
		    query = MessageFormat.format(parser.getQuery("userpermissionsbyusingenabledelegation"), new String[]{"(\'\')"});
		} else {
		    query = MessageFormat.format(parser.getQuery("userpermissionsbyusingenabledelegation"), new String[]{enableBundles});
		}
		

		PreparedStatement psmt = null;
		ResultSet rs = null;
		
		try
		{
		    psmt = conn.prepareStatement(query);
		    // After formatting, the user fills six placeholders, and rows are decoded into
		    // Permissions as in userPermissions.
		    psmt.setString(1, user);
		    psmt.setString(2, user);
		    psmt.setString(3, user);
		    psmt.setString(4, user);
		    psmt.setString(5, user);
		    psmt.setString(6, user);
		    
		    rs = psmt.executeQuery();
		    
		    while(rs.next()) {
			
			
			try {
			    ObjectModel om = (ObjectModel)(Class.forName(rs.getString(1))).newInstance();
			    om.decode(rs.getString(2), logger);
			    result.add(new Permission(om,rs.getString(3), rs.getInt(4) == 0));
			    
			} catch (Exception e) {
			    logger.error(new LogRecord(2500000, Util.toString(e)));
			    return Collections.EMPTY_LIST;			    
			}
			
		    }

		} catch(SQLException sqex) {
		    logger.error(new LogRecord(2500000, Util.toString(sqex)));
		    return Collections.EMPTY_LIST;
		} finally {
		    try{
			if(psmt != null) psmt.close();
			if(rs != null) rs.close();
		    } catch(SQLException sqex) {}
    	    
		    if( conn != null ) connectionPool.release(conn);
		}		
		
		return result;
    }
    
    /**
     * Returns exactly one Session named after the user whenever the query runs, holding a Role per
     * row from columns 1 and 2; a user with no rows gets a session with no roles, while an
     * SQLException gives the empty list.
     */
    public Collection defaultUserSessions(String user)
    {
	
	Connection conn = connectionPool.acquire();

	Collection Sessions = null;
	
	String query = parser.getQuery("defaultusersessions");
	PreparedStatement psmt = null;
	ResultSet rs = null;
	
	try { 
	    psmt = conn.prepareStatement(query);
	    psmt.setString(1, user);
	    rs = psmt.executeQuery();

	    Session session = new Session(user);
		    
	    while( rs.next() )
		session.addRole(new Role(rs.getString(1),rs.getString(2)));
		    
	    psmt.close(); rs.close();
	    Sessions = new ArrayList(); Sessions.add(session);
	    
	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    return Collections.EMPTY_LIST;
	} finally {
	    try{
		if(psmt != null) psmt.close();
		if(rs != null) rs.close();
	    } catch(SQLException sqex) {}
    	
	    if( conn != null ) connectionPool.release(conn);
	}		
	return Sessions;
	
    }
    
    /**
     * Rows must be grouped by session id in column 1; consecutive rows with the same id add
     * Role(column 2, roleCode) to one Session, and the last Session is added after the loop.
     */
    public Collection findSessionHasThisRole(String roleCode)
    {
	
	
	Connection conn = connectionPool.acquire();

	Collection Sessions = new ArrayList();
	if( conn == null )
		{
			logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							null)));		    
			return Collections.EMPTY_LIST;
		}
	String query = parser.getQuery("sessionhasthisrole");
	PreparedStatement psmt = null;
	ResultSet rs = null;
	
	try { 
    	    psmt = conn.prepareStatement(query);
    	    psmt.setString(1, roleCode);
    	    rs = psmt.executeQuery();

    	    /* initialized */
	    String temp = "";
	    Session sr = null;
    		    
    	    while(rs.next()) {
		
		String session = rs.getString(1);
		
		if(temp.compareTo(session) == 0) {
		    sr.addRole(new Role(rs.getString(2), roleCode));
		} else {
		    if(sr != null)	Sessions.add(sr); 
		    sr = new Session(session); 
		    sr.addRole(new Role(rs.getString(2), roleCode));
		}
		
		/* save last session id */
		temp = session;
	    }
		    
	    /* add last session role */
	    if(sr != null)	Sessions.add(sr); 
	    
	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    return Collections.EMPTY_LIST;
	} finally {
	    try{
		if(psmt != null) psmt.close();
		if(rs != null) rs.close();
	    } catch(SQLException sqex) {}
    	
	    if( conn != null ) connectionPool.release(conn);
	}		

	return Sessions;
    }
    
    
    /**
     * Binds user, object and operation; the first column of the last row is read as a count and
     * any positive value grants access. No rows, a zero, an empty pool or an SQLException all
     * return false.
     */
    public boolean checkAccess(String user, String object, String operation)
    {
	
		Connection conn = connectionPool.acquire();
		if( conn == null )
		{
			logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							null)));		    
			return false;
		}
		
		String query = parser.getQuery("checkaccess");
		PreparedStatement psmt = null;
		ResultSet rs = null;
		
		try
		{

			psmt = conn.prepareStatement(query);
			psmt.setString(1, user);
			psmt.setString(2, object);
			psmt.setString(3, operation);

			rs = psmt.executeQuery();
			int result = 0;
			while( rs.next() )
			{
				result = rs.getInt(1);
			}
			return (result > 0 ? true : false);

	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return false;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
			} catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
	    }		

	}
    
/**
 * enableBundles, or the fixed literal when null, is formatted into the template first; parameters
 * then bind object, operation and the user six times.
 */
public boolean checkAccess(String user, String object, String operation, String enableBundles)
    {
	
		Connection conn = connectionPool.acquire();
		if( conn == null )
		{
			logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							null)));		    
			return false;
		}
		
		String query;
		if( enableBundles == null ) {
		    query = MessageFormat.format(parser.getQuery("checkaccessbyuserusingenabledelegation"), new String[]{"(\'\')"});
		} else {
		    query = MessageFormat.format(parser.getQuery("checkaccessbyuserusingenabledelegation"), new String[]{enableBundles});
		}
		
		PreparedStatement psmt = null;
		ResultSet rs = null;
		
		try
		{

		    psmt = conn.prepareStatement(query);
			
			psmt.setString(1, object);
			psmt.setString(2, operation);
			psmt.setString(3, user);
			psmt.setString(4, user);
			psmt.setString(5, user);
			psmt.setString(6, user);
			psmt.setString(7, user);
			psmt.setString(8, user);			

			rs = psmt.executeQuery();
			int result = 0;
			while( rs.next() )
			{
				result = rs.getInt(1);
			}
			return (result > 0 ? true : false);

	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return false;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
			} catch(SQLException sqex) {}
	    	
	    	if( conn != null ) connectionPool.release(conn);
	    }		

	}
    
    
    /**
     * Appends " and " plus the fragment from GeneralDBService.makingPairwiseQuery to checkaccess2,
     * then binds only the user at index 1. Each row becomes Permission(object, operation) mapped
     * to TRUE; pairs with no row get no entry here. Null, not an empty map, signals an empty pool
     * or SQL failure.
     */
    public Map checkAccess(String user, Collection permissions) {
	
		Connection conn = connectionPool.acquire();
		if( conn == null )
		{
			logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							null)));		    
			return null;
		}
		
		// get Query
		StringBuffer query_ = new StringBuffer(); query_.append(parser.getQuery("checkaccess2"));
		PreparedStatement psmt = null;
		ResultSet rs = null;
		

		try {

		    // 복수 파라미터 처리 조건
		    // permission( [?,?,?] X [?,?,?] ) and user role  and permission ilke any permission pairwise
		    query_.append(" and ");
		    String query = query_.append(GeneralDBService.makingPairwiseQuery(permissions)).toString();

		    // query excute and making result
		    psmt = conn.prepareStatement(query);
		    psmt.setString(1, user);

		    rs = psmt.executeQuery();
    		    
		    Map result = new ResultHashMap();
		    while( rs.next() )
		    {
			String obj = rs.getString(1); 
			String operation = rs.getString(2);
			Permission permission = new Permission(obj, operation);
			result.put(permission, new Boolean(true));
			
		    }
		    
		    return result;
	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    return null;
	} finally {
	    try{
		if(psmt != null) psmt.close();
		if(rs != null) rs.close();
	    } catch(SQLException sqex) {}
	    
	    if( conn != null ) connectionPool.release(conn);
	}		
}

    /**
     * Like the two-argument map version, but the template first receives enableBundles or the
     * fixed literal, and the user fills six placeholders.
     */
    public Map checkAccess(String user, Collection permissions, String enableBundles)
    {
	
	Connection conn = connectionPool.acquire();
	if( conn == null )
	{
	    logger.error( new LogRecord(2010004, 
					MessageFormat.format(M.getMessage(2010004), 
							     null)));		    
	    return null;
	}
	StringBuffer query_ = new StringBuffer();
	if( enableBundles == null ) {
	    query_.append(MessageFormat.format(parser.getQuery("checkaccessbyusingenabledelegation"), 
					      new String[]{"(\'\')"}));
	} else {
	    query_.append(MessageFormat.format(parser.getQuery("checkaccessbyusingenabledelegation"), 
					      new String[]{enableBundles}));
	}
	
	PreparedStatement psmt = null;
	ResultSet rs = null;
	
	try {
		    query_.append(" and "); 
		    String query = query_.append(GeneralDBService.makingPairwiseQuery(permissions)).toString();
		    
		    /* query excute and making result */
		    psmt = conn.prepareStatement(query);

		    psmt.setString(1, user);		    
		    psmt.setString(2, user);		    
		    psmt.setString(3, user);
		    psmt.setString(4, user);
		    psmt.setString(5, user);
		    psmt.setString(6, user);		    
    		    
		    rs = psmt.executeQuery();
    		    
		    Map result = new ResultHashMap();
		    while( rs.next() )
		    {
			String obj = rs.getString(1); 
			String operation = rs.getString(2);
			Permission permission = new Permission(obj, operation);
			result.put(permission, new Boolean(true));
			
		    }
    		    
		    return result;
		
	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    return null;
	} finally {
	    try{
		if(psmt != null) psmt.close();
		if(rs != null) rs.close();
	    } catch(SQLException sqex) {}
	    
	    if( conn != null ) connectionPool.release(conn);
	}		
    }
    
	/**
	 * The group fills both placeholders; rows are decoded into Permissions as in getObjects, and
	 * one bad row returns the empty list.
	 */
	public Collection directGroupPermissions(String group)
	{
		Connection conn = connectionPool.acquire();
		Collection Permissions = new ArrayList();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try 
		{
			String query =  parser.getQuery("directgrouppermissions");
			psmt = conn.prepareStatement(query);
			psmt.setString(1, group);
			psmt.setString(2, group);
			
			rs = psmt.executeQuery();
			while( rs.next() )
			{
			    /* making ObjectModel */
			    String className = rs.getString(1);
			    String value = rs.getString(2);
			    try {
				ObjectModel om = (ObjectModel)(Class.forName(className)).newInstance();
				om.decode(value, logger);
				Permissions.add(new Permission(om,rs.getString(3), rs.getInt(4) == 0));
				
			    } catch (Exception e) {
				logger.error(new LogRecord(2500000, Util.toString(e)));
				return Collections.EMPTY_LIST;			    
			    }

			}

	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
			} catch(SQLException sqex) {}
		
	    	if( conn != null ) connectionPool.release(conn);
	    }		
	    return Permissions;
	}

	/**
	 * The group fills all four placeholders; decoding and failure handling match
	 * directGroupPermissions.
	 */
	public Collection inheritedGroupPermissions(String group)
	{
		Connection conn = connectionPool.acquire();
		Collection Permissions = new ArrayList();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try 
		{
			String	query =  parser.getQuery("inheritedgrouppermissions");
			psmt = conn.prepareStatement(query);
			psmt.setString(1, group);
			psmt.setString(2, group);
			psmt.setString(3, group);
			psmt.setString(4, group);
			
			rs = psmt.executeQuery();
			while( rs.next() )
			{
			    /* making ObjectModel */
			    String className = rs.getString(1);
			    String value = rs.getString(2);
			    try {
				ObjectModel om = (ObjectModel)(Class.forName(className)).newInstance();
				om.decode(value, logger);
				Permissions.add(new Permission(om,rs.getString(3), rs.getInt(4) == 0));
				
			    } catch (Exception e) {
				logger.error(new LogRecord(2500000, Util.toString(e)));
				return Collections.EMPTY_LIST;			    
			    }
			}
	    } catch(SQLException sqex) {
	    	logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
	    } finally {
	    	try{
	    		if(psmt != null) psmt.close();
	    		if(rs != null) rs.close();
			} catch(SQLException sqex) {}
			
	    	if( conn != null ) connectionPool.release(conn);
		}
	    return Permissions;
	}


	/**
	 * The eleven placeholders follow the pattern user, user, group, user, group, user, user,
	 * group, user, group, user. Rows grouped by session id in column 1 become Sessions holding
	 * Role(column 2, column 3).
	 */
	public Collection getGroupRoleOfSessions(String group, String user)
	{
	    
	    Connection conn = connectionPool.acquire();
	    Collection invalidSessionRoles = new ArrayList();
	    PreparedStatement psmt = null;
	    ResultSet rs = null;
	    

	    try {
		String	query =  parser.getQuery("findgrouproleofsessions");
		psmt = conn.prepareStatement(query);
		psmt.setString(1, user);  
		psmt.setString(2, user);  
		psmt.setString(3, group);  
		psmt.setString(4, user);
		psmt.setString(5, group);    
		psmt.setString(6, user);
		psmt.setString(7, user);
		psmt.setString(8, group);
		psmt.setString(9, user);
		psmt.setString(10, group);
		psmt.setString(11, user);
		
		rs = psmt.executeQuery();

		/* initialized */
		String temp = "";
		Session sr = null;
	    
		while(rs.next()) {
		    
		    String session = rs.getString(1);
		    
		    if(temp.compareTo(session) == 0) {
			sr.addRole(new Role(rs.getString(2), rs.getString(3)));
		    } else {
			if(sr != null)	invalidSessionRoles.add(sr); 
			sr = new Session(session); 
			sr.addRole(new Role(rs.getString(2), rs.getString(3)));
		    }
		    
		    /* save last session id */
		    temp = session;
		}
		
		/* add last session role */
		if(sr != null)	invalidSessionRoles.add(sr); 
		
		return invalidSessionRoles;

	    } catch(SQLException sqex) {
		logger.error(new LogRecord(2500000, Util.toString(sqex)));
		return Collections.EMPTY_LIST;
	    } finally {
		try{
		    if(psmt != null) psmt.close();
		    if(rs != null) rs.close();
		} catch(SQLException sqex) {}
    	    
		if( conn != null ) connectionPool.release(conn);
	    }		
	}

     /* Root Class Info *********************************************************************/

    /** 계층정보 업데이트 관련*/
    public Collection containsInheritance(Collection roles) {
		// The role set is formatted by Util.roles2DataForm into the template text and run through
		// a plain Statement; each row yields Role(column 1, column 2).
		Connection conn = connectionPool.acquire();
		String roleset = Util.roles2DataForm(roles);
		Collection result = new ArrayList();
		String query = MessageFormat.format(parser.getQuery("containsinheritancegroup"), roleset);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while(rs.next()) {
				result.add(new Role(rs.getString(1), rs.getString(2)));
			}
			return result;
		} catch(SQLException sqex) {
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		} finally {
			try {
				if(stmt != null) stmt.close();
				if(rs != null) rs.close();
			} catch(SQLException sqex) {
			}
			if(conn != null) connectionPool.release(conn);
		}
    }

    public Collection derivedGroups() {
    	// Passes null params, so findalldrvgroups takes no placeholders; groups use columns 1 and
    	// 2 only.
    	return selectGroups(parser.getQuery("findalldrvgroups"), null, false, false);
    }

	public Collection derivedGroups(String user) {
		// The user fills the single placeholder; groups use columns 1 and 2.
		return selectGroups(parser.getQuery("finddrvgroups"), new String[] {user}, false, false);
    }

	public Collection getUsersOfDerivedGroup(String drvGroup) {
    	// Returns plain user ids from column 1; an SQLException gives the immutable empty list.
    	Connection conn = connectionPool.acquire();
    	Collection users = new ArrayList();
    	PreparedStatement psmt = null;
    	ResultSet rs = null;
    	try {
    		psmt = conn.prepareStatement(parser.getQuery("getusersofderivedgroup"));
    		psmt.setString(1, drvGroup);
    		rs = psmt.executeQuery();
    		while(rs.next()) users.add(rs.getString(1));
    		return users;
    	} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally { 
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
    }

	public Collection assignedRolesOfDerivedGroup(String drvGroup) {
		// The derived group fills the single placeholder.
		return selectRoles(parser.getQuery("assignedrolesofderivedgroup"), new String[] {drvGroup});
    }

	public Collection authorizedRolesOfDerivedGroup(String drvGroup) {
	    // The derived group fills both placeholders.
	    return selectRoles(parser.getQuery("authorizedrolesofderivedgroup"), new String[] {drvGroup, drvGroup});
    }

		/* SSD 관련 funciton **********************************************************************/
	public Collection findSSDSetHavingThisRole(String role) {
		// Uses the shared helper with the borrowed connection and the role as the only parameter.
		Connection conn = connectionPool.acquire();
		String sql = parser.getQuery("findssdsethavingthisrole");
		String[] params = new String[] {role};
		try {
			return GeneralDBService.selectStrings(conn, sql, params, logger);
		} finally {
			connectionPool.release(conn);
		}
	}

	/**
	 * Builds one copy of findavailableuserofrole2 per role, joined by "AND u_name in", and formats
	 * the chain into getusersin. Three roles give (q)AND u_name in(q)AND u_name in(q).
	 */
	public Collection findUserViolatingThisSSDSet(Collection SSDroles) {
		Connection conn = connectionPool.acquire();
        Collection result = new ArrayList();
		String query = parser.getQuery("findavailableuserofrole2");
		int i = 0; Iterator itr;

		int card = SSDroles.size();
		StringBuffer tempQuery = new StringBuffer();

		for (int j = 0; j < card; j++) {
			if (j != 0) tempQuery.append("AND u_name in");

			tempQuery.append("(");
			tempQuery.append(query);
			tempQuery.append(")");
		}

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(MessageFormat.format(parser.getQuery("getusersin"), tempQuery.toString()));

			i = 0;
			for (itr = SSDroles.iterator(); itr.hasNext();) {
				String role = (String)itr.next();

				// Each copy has six placeholders, so role i, counted from 0, fills 6i+1 through
				// 6i+6; the second role binds 7 to 12.
				psmt.setString(6*(i+1)-5, role);
				psmt.setString(6*(i+1)-4, role);
				psmt.setString(6*(i+1)-3, role);
				psmt.setString(6*(i+1)-2, role);
				psmt.setString(6*(i+1)-1, role);
				psmt.setString(6*(i+1), role);

				i++;
			}
			rs = psmt.executeQuery();
			while (rs.next()) result.add(rs.getString(1));

			return result;
		}catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/* SSD DML List */
    public int createSsdSet(String name, Collection role) {
    	// The set id is the name itself, bound to both columns of createssdset; each role becomes
    	// a member row, all under one savepoint.
    	Connection conn = connectionPool.acquire();
    	PreparedStatement psmt1 = null, psmt2 = null;
    	Savepoint point;
    	try {
    		point = this.tranjectionbegin(conn);

    		try {
    			String ssdid = name; Iterator itr;
    			psmt1 = conn.prepareStatement(parser.getQuery("createssdset"));
				psmt1.setString(1, ssdid); psmt1.setString(2, name);
				psmt1.executeUpdate();

				psmt2 = conn.prepareStatement(parser.getQuery("addssdmember"));
				for(itr = role.iterator(); itr.hasNext();) {
					psmt2.setString(1, ssdid); psmt2.setString(2, (String)itr.next());
					psmt2.executeUpdate();
				}

			    this.commit(conn);

				return 0;
    		} catch(SQLException sq) {
    			this.tranjectioninit(conn, point);
    			logger.error(new LogRecord(2500000, Util.toString(sq)));
    			return 2500000;
    		} finally {
    			this.tranjectionend(conn, point);
    		}
    	} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return 2500000;
    	} finally { 
    		try {
    			if(psmt1 != null) psmt1.close();
    			if(psmt2 != null) psmt2.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}

    }

	/**
	 * Runs ssdviolater as plain text; consecutive rows with the same column-1 value become one
	 * Violation, each row adding a DefaultUserInfo from columns 2 to 4.
	 */
	public Collection checkSSDViolating() {
		Connection conn = connectionPool.acquire();
            Collection violateSSD = new ArrayList();
            String query = parser.getQuery("ssdviolater");
            Statement stmt = null;
            ResultSet rs = null;
            try {
            	stmt = conn.createStatement();
            	rs = stmt.executeQuery(query);
            	String temp = "";
            	Violation su = null;

            	String session;
            	while (rs.next()) {
            		session = rs.getString(1);

            		if (temp.compareTo(session) == 0) {
            			su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
            		} else {
            			if (su != null) {
            				violateSSD.add(su);
            			}

            			su = new Violation(session);
            			su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
            		}

            		temp = session;
            	}

            	if (su != null) {
            		violateSSD.add(su);
            	}

            	return violateSSD;
            } catch(SQLException sqex) {
            	logger.error(new LogRecord(2500000, Util.toString(sqex)));
            	return Collections.EMPTY_LIST;
            } finally {
            	try {
            		if(stmt != null) stmt.close();
            		if(rs != null) rs.close();
            	} catch(SQLException sqex) {
            	}
            	if(conn != null) connectionPool.release(conn);
            }
	}

	/**
	 * Binds role twice and then user; returns the column-1 values as plain strings.
	 */
	public Collection checkSSDViolating(String user, String role) {
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		String query = parser.getQuery("checkssdviolating");
			PreparedStatement psmt = null;
			ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(query);
			psmt.setString(1, role); psmt.setString(2, role);
			psmt.setString(3, user);

			rs = psmt.executeQuery();
			while(rs.next()) result.add(rs.getString(1));
			return result;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/**
	 * Binds bundle, bundle, user and returns plain strings.
	 */
	public Collection checkSSDViolatingbydelegation(String user, String bundle) {
		return selectStrings(
			parser.getQuery("checkssdviolatingbydelegation"),
			new String[] {bundle, bundle, user});
	}

	/**
	 * roles is a single string bound twice, followed by the group twice.
	 */
	public Collection checkSSDViolationgbygroupdelegation (String group, String roles) {

		return selectStrings(
				parser.getQuery("checkssdviolatingbydelegationgroup"),
				new String[] {roles, roles, group, group});
	}

	/**
	 * Binds role, role, group, group, then groups rows into Violations as checkSSDViolating does.
	 */
	public Collection checkSSDViolatingByGroupRole(String group, String role) {
		Connection conn = connectionPool.acquire();
		Collection violateSSD = new ArrayList();
		String query = parser.getQuery("checkssdviolatingbygrouprole");
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(query);

			psmt.setString(1, role); psmt.setString(2, role);
			psmt.setString(3, group); psmt.setString(4, group);
			rs = psmt.executeQuery();
			String temp = "";
			Violation su = null;

			String session;
			while (rs.next()) {
				session =  rs.getString(1);

				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				} else {
					if (su != null) {
						violateSSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateSSD.add(su);
			}

			return violateSSD;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/**
	 * The group fills placeholders 1 to 8 and the user fills 9.
	 */
	public Collection checkSSDViolatingByGroupUser(String group, String user) {
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		String query = parser.getQuery("checkssdviolatingbygroupuser");
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(query);
			psmt.setString(1, group); psmt.setString(2, group);
			psmt.setString(3, group); psmt.setString(4, group);
			psmt.setString(5, group); psmt.setString(6, group);
			psmt.setString(7, group); psmt.setString(8, group);
			psmt.setString(9, user);
			rs = psmt.executeQuery();
			while(rs.next()) result.add(rs.getString(1));
			return result;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/**
	 * Parent role fills placeholders 1 and 2 and child role fills 3 to 8; rows are grouped into
	 * Violations as in checkSSDViolating.
	 */
	public Collection checkSSDViolatingByRoleInheritance (String parentRole, String childRole) {
		Connection conn = connectionPool.acquire();
		Collection violateSSD = new ArrayList();
		String query = parser.getQuery("checkssdviolatingbyroleinheritance");
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(query);

			psmt.setString(1, parentRole); psmt.setString(2, parentRole);
			psmt.setString(3, childRole); psmt.setString(4, childRole);
			psmt.setString(5, childRole); psmt.setString(6, childRole);
			psmt.setString(7, childRole); psmt.setString(8, childRole);
			rs = psmt.executeQuery();
			String temp = "";
			Violation su = null;

			String session;
			while (rs.next()) {
				session =  rs.getString(1);

				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				} else {
					if (su != null) {
						violateSSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateSSD.add(su);
			}

			return violateSSD;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/* SSD violation check*/
	public Collection checkSSDViolatingByGroupInheritance (String parentGroup, String childGroup) {
		// Parent group fills placeholders 1 to 8 and child group fills 9 and 10; grouping matches
		// checkSSDViolating.
		Connection conn = connectionPool.acquire();
		Collection violateSSD = new ArrayList();
		String query = parser.getQuery("checkssdviolatingbygroupinheritance");
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(query);

			psmt.setString(1, parentGroup); psmt.setString(2, parentGroup);
			psmt.setString(3, parentGroup); psmt.setString(4, parentGroup);
			psmt.setString(5, parentGroup); psmt.setString(6, parentGroup);
			psmt.setString(7, parentGroup); psmt.setString(8, parentGroup);
			psmt.setString(9, childGroup); psmt.setString(10, childGroup);

			rs = psmt.executeQuery();
			String temp = "";
			Violation su = null;

			String session;
			while (rs.next()) {
				session =  rs.getString(1);

				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				} else {
					if (su != null) {
						violateSSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateSSD.add(su);
			}

			return violateSSD;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally { 
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	/**
	 * Binds role, role, derived group, then groups rows into Violations by column 1.
	 */
	public Collection checkSSDViolatingByDrvGroupRole(String drvGroup, String role) {
		Connection conn = connectionPool.acquire();
        Collection violateSSD = new ArrayList();
		String query = parser.getQuery("checkssdviolatingbydrvgrouprole");
		PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
        	psmt = conn.prepareStatement(query);
        	
        	psmt.setString(1, role); psmt.setString(2, role); 
        	psmt.setString(3, drvGroup);
        	rs = psmt.executeQuery();
        	String temp = "";
        	Violation su = null;
        	
        	String session;
        	while (rs.next()) {
        		session =  rs.getString(1);
        		
        		if (temp.compareTo(session) == 0) {
        			su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
        		} else {
        			if (su != null) {
        				violateSSD.add(su);
        			}
        			
        			su = new Violation(session);
        			su.addUser(new DefaultUserInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
        		}
        		
                temp = session;
        	}
        	
        	if (su != null) {
        		violateSSD.add(su);
        	}
        	
            return violateSSD;
        } catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(psmt != null) psmt.close();
    			if(rs != null) rs.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

	public Collection sessionRoles(String session) {
		// Returns the session's roles as plain strings.
		return selectStrings(parser.getQuery("sessionroles"), new String[] {session});
	}

	/* DSD related function */
	public Collection findDSDSetHavingThisRole(String role) {
		// Uses the shared helper with the borrowed connection and the role as the only parameter.
		Connection conn = connectionPool.acquire();
		String sql = parser.getQuery("finddsdsethavingthisrole");
		String[] params = new String[] {role};
		try {
			return GeneralDBService.selectStrings(conn, sql, params, logger);
		} finally {
			connectionPool.release(conn);
		}
	}

	/* DSD functions */

	public Collection checkDSDViolating() {
		// Runs three queries in turn on one Statement. Each result set is read to the end before
		// the next executeQuery, because JDBC closes a statement's open result set when it
		// executes again. Grouping restarts per query, so one session can yield a Violation from
		// each of the three.
		Connection conn = connectionPool.acquire();
		Collection violateDSD = new ArrayList();
		String query1 = parser.getQuery("dsdviolaterofus");
		String query2 = parser.getQuery("dsdviolaterofgs");
		String query3 = parser.getQuery("dsdviolaterofdgs");
		Statement stmt = null;
		ResultSet rs1 = null, rs2 = null, rs3 = null;

		try {
			stmt = conn.createStatement();

			rs1 = stmt.executeQuery(query1);
			String temp = "";
			Violation su = null;

			String session;
			while (rs1.next()) {
				session =  rs1.getString(1);

				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs1.getString(2), rs1.getString(3), rs1.getString(4)));
				} else {
					if (su != null) {
						violateDSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs1.getString(2), rs1.getString(3), rs1.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateDSD.add(su);
			}

			rs2 = stmt.executeQuery(query2);

			// Reset so the first row of the second query always starts a fresh Violation.
			temp = "";
			su = null;

			while (rs2.next()) {
				session =  rs2.getString(1);
				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs2.getString(2), rs2.getString(3), rs2.getString(4)));
				} else {
					if (su != null) {
						violateDSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs2.getString(2), rs2.getString(3), rs2.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateDSD.add(su);
			}

			rs3 = stmt.executeQuery(query3);
			temp = "";
			su = null;

			while (rs3.next()) {
				session =  rs3.getString(1);

				if (temp.compareTo(session) == 0) {
					su.addUser(new DefaultUserInfo(rs3.getString(2), rs3.getString(3), rs3.getString(4)));
				} else {
					if (su != null) {
						violateDSD.add(su);
					}

					su = new Violation(session);
					su.addUser(new DefaultUserInfo(rs3.getString(2), rs3.getString(3), rs3.getString(4)));
				}

				temp = session;
			}

			if (su != null) {
				violateDSD.add(su);
			}

			return violateDSD;
		} catch(SQLException sqex) {
    		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return Collections.EMPTY_LIST;
    	} finally {
    		try {
    			if(stmt != null) stmt.close();
    			if(rs1 != null) rs1.close();
    			if(rs2 != null) rs2.close();
    			if(rs3 != null) rs3.close();
    		} catch(SQLException sqex) {
    		}
    		if(conn != null) connectionPool.release(conn);
    	}
	}

    /**
     * Builds one copy of dsdsethavingthisrolebasedhierarchy per role, combines them with union
     * all, and keeps the dsd names produced more than once across the copies.
     */
    public Collection checkDSDViolating(Collection roles) 
    {
        Connection conn = connectionPool.acquire();
        Collection result = new ArrayList();
        String query = parser.getQuery("dsdsethavingthisrolebasedhierarchy");
        /*
         * One nested subquery per role, joined with AND; each subquery
         * binds its role twice.
         */
        int card = roles.size();
        StringBuffer tempQuery = new StringBuffer();
        tempQuery.append("select dsd_exp from syskeeper_rbac_dsdcard ");
		tempQuery.append("where dsd_name in( ");
		tempQuery.append("select dsd_name from ( ");
        for( int i = 0; i < card; i++ )
        {
            if( i != 0 ) tempQuery.append(" union all ");
            tempQuery.append("(");
            tempQuery.append(query);
            tempQuery.append(")");
        }
        // Example for roles r1 and r2: the text ends with ((q) union all (q)) d group by dsd_name
        // having count(*) > 1).
        tempQuery.append(") d group by dsd_name having count(*) > 1)");
		PreparedStatement psmt = null;
        ResultSet rs = null;
        try 
        {
            psmt = conn.prepareStatement(tempQuery.toString());
			Iterator itr = roles.iterator();
			int i = 0;
			while( itr.hasNext() )
			{
				String role = (String)itr.next();
				// Each copy takes the role twice: r1 binds 1 and 2, r2 binds 3 and 4.
				psmt.setString(2*(i+1)-1,role);
				psmt.setString(2*(i+1),role);
				i++;
			}
            rs = psmt.executeQuery();
            while (rs.next()) result.add(rs.getString(1));
            return result;
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } 
        finally 
        {
            try 
            {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
        // Reached only after an SQLException; success returns inside the try.
        return Collections.EMPTY_LIST;
    }
 
    /**
     * The group fills all four placeholders; results are plain role ids.
     */
    public Collection findAvailableRoleOfGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofgroup"),new String[] {group,group,group,group});
    }
 
    /**
     * The group fills both placeholders; results are plain role ids.
     */
    public Collection findAvailableRoleOfDrvGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofdrvgroup"),
            new String[] {group,group});
    }
    
    /**
     * Inserts the session with the type text "Group", then one row per active role, all under one
     * savepoint; an empty role collection stores the session alone.
     */
    public int createGroupSession(String session,String group, Collection activeRoles) 
    {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt  = null;
        PreparedStatement psmt2  = null;
        Savepoint point = null;
        try 
        {
            point = tranjectionbegin(conn);
            try 
            {
                psmt = conn.prepareStatement(parser.getQuery("creategroupsession1"));
                psmt.setString(1,session);
                psmt.setString(2,group);
                psmt.setString(3,"Group");
                psmt.executeUpdate();
                psmt2 = conn.prepareStatement(parser.getQuery("creategroupsession2"));
        
                Iterator itr = activeRoles.iterator();
                while (itr.hasNext()) 
                {
                    String activerole = (String)itr.next();
                    psmt2.setString(1,session);
                    psmt2.setString(2,activerole);
                    psmt2.executeUpdate();
                }
                commit(conn);
                return 0;
            } 
            catch (SQLException sqe) 
            {
                tranjectioninit( conn, point);
                logger.error(new LogRecord(2500000,Util.toString(sqe)));
                return 2500000;
            }
            finally 
            {
                tranjectionend(conn,point);
            }
        }
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } 
        finally
        {
            try 
            {
                if (psmt != null)  psmt.close();
                if (psmt2 != null) psmt2.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Same shape as createGroupSession with the type text "DerivedGroup" and the derived-group
     * query keys.
     */
    public int createDrvGroupSession(String session,String group, Collection activeRoles) 
    {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt  = null;
        PreparedStatement psmt2  = null;
        Savepoint point = null;
        try 
        {
            point = tranjectionbegin(conn);
            try 
            {
                psmt = conn.prepareStatement(parser.getQuery("createdrvgroupsession1"));
                psmt.setString(1,session);
                psmt.setString(2,group);
                psmt.setString(3,"DerivedGroup");
                psmt.executeUpdate();

                psmt2 = conn.prepareStatement(parser.getQuery("createdrvgroupsession2"));

                Iterator itr = activeRoles.iterator();
                while (itr.hasNext()) 
                {
                    String activerole = (String)itr.next();
                    psmt2.setString(1,session);
                    psmt2.setString(2,activerole);
                    psmt2.executeUpdate();
                }
                commit(conn);
                return 0;
            } 
            catch (SQLException sqe) 
            {
                tranjectioninit( conn, point);
                logger.error(new LogRecord(2500000,Util.toString(sqe)));
                return 2500000;
            }
            finally 
            {
                tranjectionend(conn,point);
            }
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        }
        finally {
            try {
                if (psmt != null) psmt.close();
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Two deletes keyed by the session run under one savepoint; both commit together or roll back
     * together when auto-commit is off.
     */
    public int deleteGroupSession(String session) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        Savepoint point = null;
        try 
        {
            point = tranjectionbegin(conn);
            try 
            {
                psmt = conn.prepareStatement(parser.getQuery("deletegroupsession1"));
                psmt.setString(1,session);
                psmt.executeUpdate();

                psmt = conn.prepareStatement(parser.getQuery("deletegroupsession2"));
                psmt.setString(1,session);
                psmt.executeUpdate();
                commit(conn);
                return 0;
            } 
            catch (SQLException sqe) 
            {
                tranjectioninit( conn, point);
                logger.error(new LogRecord(2500000,Util.toString(sqe)));
                return 2500000;
            }
            finally 
            {
                tranjectionend(conn,point);
            }
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } 
        finally 
        {
            try 
            {
                if (psmt != null) psmt.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Derived-group counterpart of deleteGroupSession, using the deletegroupdrvsession keys.
     */
    public int deleteDrvGroupSession(String session) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        Savepoint point = null;
        try 
        {
            point = tranjectionbegin(conn);
            try {
                psmt = conn.prepareStatement(parser
                        .getQuery("deletegroupdrvsession1"));
                psmt.setString(1,session);
                psmt.executeUpdate();
    
                psmt = conn.prepareStatement(parser
                        .getQuery("deletegroupdrvsession2"));
                psmt.setString(1,session);
                psmt.executeUpdate();
                commit(conn);
                return 0;
            } 
            catch (SQLException sqe) 
            {
                tranjectioninit( conn, point);
                logger.error(new LogRecord(2500000,Util.toString(sqe)));
                return 2500000;
            }
            finally 
            {
                tranjectionend(conn,point);
            }
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } 
        finally 
        {
            try 
            {
                if (psmt != null) psmt.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Binds session then role and returns 0 after commit, without checking the row count.
     */
    public int addActiveGroupRole(String session, String group, String role) 
    {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try 
        {
            psmt = conn.prepareStatement(parser.getQuery("addactivegrouprole"));
            psmt.setString(1,session);
            psmt.setString(2,role);
            psmt.executeUpdate();
            commit(conn);
            return 0;
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } 
        finally 
        {
            try 
            {
                if (psmt != null) psmt.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Same as addActiveGroupRole with the derived-group query.
     */
    public int addActiveDrvGroupRole(String session, String group, String role) 
    {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                    .getQuery("addactivedrvgrouprole"));
            psmt.setString(1,session);
            psmt.setString(2,role);
            psmt.executeUpdate();
            commit(conn);
            return 0;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Closed right after the update; the second close in finally has no effect.
     */
    public int dropActiveGroupRole(String session, String group, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("dropactivegrouprole"));
            psmt.setString(1, session);
            psmt.setString(2, role);
            psmt.executeUpdate();
            psmt.close();
            commit(conn);
            return 0;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Same as dropActiveGroupRole with the derived-group query.
     */
    public int dropActiveDrvGroupRole(String session, String group, String role) {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("dropactivedrvgrouprole"));
            psmt.setString(1, session);
            psmt.setString(2, role);
            psmt.executeUpdate();
            psmt.close();
            commit(conn);
            return 0;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Rows must be grouped by group id in column 1; each group becomes a GroupSession collecting
     * session ids from column 2. The user fills two placeholders; after an SQLException control
     * passes the finally and returns the empty list.
     */
    public Collection userSessionsByGroup(String user) {
        Connection conn = connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                    .getQuery("usersessionbygroup"));
            psmt.setString(1, user);
            psmt.setString(2, user);
            rs = psmt.executeQuery();
            String temp = "";
            GroupSession gs = null;
            while (rs.next()) {
                String group = rs.getString(1);
                if (temp.compareTo(group) == 0) {
                    gs.addSession(rs.getString(2));
                } else {
                    if (gs!=null)
                        Sessions.add(gs);
                    gs = new GroupSession(group);
                    gs.addSession(rs.getString(2));
                }
                temp = group;
            }
            if (gs!=null)
                Sessions.add(gs);
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {
            }
            if (conn != null) connectionPool.release(conn);
        }
        return Collections.EMPTY_LIST;
    }
 
    /**
     * Same grouping as userSessionsByGroup, with the user bound once.
     */
    public Collection userSessionsBydrvGroup(String user) {
        Connection conn = connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                    .getQuery("usersessionbydrvgroup"));
            psmt.setString(1, user);
            rs = psmt.executeQuery();
            String temp = "";
            GroupSession gs = null;
            while (rs.next()) {
                String group = rs.getString(1);
                if (temp.compareTo(group) == 0) {
                    gs.addSession(rs.getString(2));
                } else {
                    if (gs != null)
                        Sessions.add(gs);
                    gs = new GroupSession(group);
                    gs.addSession(rs.getString(2));
                }
                temp = group;
            }
            if (gs != null)
                Sessions.add(gs);
            return Sessions;            
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } finally {
            try {
                if (psmt != null)
                    psmt.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException sqex) {
            }
            if (conn != null)
                connectionPool.release(conn);
        }
        return Collections.EMPTY_LIST;                
    }
 
    /**
     * Starts a new Session whenever column 1 differs from the current session's name, taking its
     * form from column 4 of that first row; later rows of the same session only add Role(column 2,
     * column 3).
     */
    public Collection groupSessions(String group) {
        Connection conn = connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn
                    .prepareStatement(parser.getQuery("groupsessions"));
            psmt.setString(1, group);
            rs = psmt.executeQuery();
            Session sr = null;
            while (rs.next()) {
                String session = rs.getString(1);
                if (sr==null||sr.getName().compareTo(session)!=0) {
                    sr= new Session(session);
                    sr.setForm(rs.getString(4));
                    Sessions.add(sr);
                    sr.addRole(new Role(rs.getString(2),rs.getString(3)));
                }
                else
                {
                    sr.addRole(new Role(rs.getString(2),rs.getString(3)));
                    continue;
                }
            }
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } finally {
            try {
                if (psmt != null)
                    psmt.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException sqex) {
            }
            if (conn != null)
                connectionPool.release(conn);
        }
        return Collections.EMPTY_LIST;                        
    }
 
    /**
     * Same grouping as groupSessions, but no form is read.
     */
    public Collection drvgroupSessions(String group) {
        Connection conn = connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                    .getQuery("drvgroupsessions"));
            psmt.setString(1, group);
            rs = psmt.executeQuery();
            Session sr = null;
            while (rs.next()) {
                String session = rs.getString(1);                
                if (sr==null||sr.getName().compareTo(session)!=0) {
                    sr= new Session(session);
                    Sessions.add(sr);
                    sr.addRole(new Role(rs.getString(2),rs.getString(3)));
                }
                else
                {
                    sr.addRole(new Role(rs.getString(2),rs.getString(3)));
                    continue;
                }
            }
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } finally {
            try {
                if (psmt != null)
                    psmt.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException sqex) {
            }
            if (conn != null)
                connectionPool.release(conn);
        }
        return Collections.EMPTY_LIST;                        
    }
 
    /**
     * Returns derived-group sessions first and user sessions after them; binding orders are
     * drvGroup, role, role and drvGroup, drvGroup, role, drvGroup, role.
     */
    public Collection getSessionUsingRoleOfThisDrvGroup(String drvGroup,String role) 
    {
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        
        try 
        {
            String Query = parser.getQuery("finddrvgroupsessionusingroleofthisdrvgroup");
            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1,drvGroup);
            psmt1.setString(2,role);
            psmt1.setString(3,role);
            rs1 = psmt1.executeQuery();
            Collection invalidGSR = makeUSRList(rs1);

            Query = parser.getQuery("findsessionusingroleofthisdrvgroup");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1,drvGroup);
            psmt2.setString(2,drvGroup);
            psmt2.setString(3,role);
            psmt2.setString(4,drvGroup);
            psmt2.setString(5,role);
            rs2 = psmt2.executeQuery();
            Collection invalidUSR = makeUSRList(rs2);

            invalidGSR.addAll(invalidUSR);
            return invalidGSR;
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } 
        finally 
        {
            try 
            {
                if (psmt1 != null) psmt1.close();
                if (psmt2 != null) psmt2.close();
                if (rs1 != null) rs1.close();
                if (rs2 != null) rs2.close();
            } 
            catch (SQLException sqex) 
            {
            }
            if (conn != null) connectionPool.release(conn);
        }
        return Collections.EMPTY_LIST;                        
    }

    /**
     * The user fills three placeholders. Rows are grouped by session id in column 1; the form
     * comes from column 2 of each session's first row and roles from columns 4 and 5.
     */
    public Collection userSessions(String user) {
        Connection conn = connectionPool.acquire();
        Collection  sessions = new ArrayList();
        if (conn==null)
        {
            logger.error(new LogRecord(2010004,MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("usersessions"));
        
            psmt.setString(1,user);
            psmt.setString(2,user);
            psmt.setString(3,user);
            rs = psmt.executeQuery();
        
            Session sr = null;
            while (rs.next()) {
                String session = rs.getString(1);
                String form = rs.getString(2);
                if (sr==null || sr.getName().compareTo(session)!=0)
                {
                    sr = new Session(session);
                    sr.setForm(form);
                    sr.addRole(new Role(rs.getString(4),rs.getString(5)));
                    sessions.add(sr);
                    continue;                     
                }
                else
                {
                    sr.addRole(new Role(rs.getString(4),rs.getString(5)));
                }
            }
            return sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {
            }
            if (conn != null) connectionPool.release(conn);
        }
    }
 
    /**
     * Returns null when no group matches the name or the query fails.
     */
    public GroupInfo getGroupInfoByName(String name) {
        Connection conn = connectionPool.acquire();
        try {
            return getGroupInfo(conn,parser.getQuery("findgroupbyname"),name);
        }
        finally {            
            if (conn != null) connectionPool.release(conn);
        }        
    }
 
    /**
     * Returns null when no group has the id or the query fails.
     */
    public GroupInfo getGroupInfoByID(String id) {
        Connection conn = connectionPool.acquire();
        try {
            return getGroupInfo(conn,parser.getQuery("findgroupbyid"),id);
        }
        finally {
            if (conn != null) connectionPool.release(conn);            
        }        
    }
 
    /**
     * Reads only the first row and builds the group from columns 1 and 2; returns null both for no
     * row and for an SQLException.
     */
    protected GroupInfo getGroupInfo(Connection conn,String sql,String data){
        PreparedStatement psmt =null;
        ResultSet rs = null;        
        try 
        {
            psmt = conn.prepareStatement(sql);
            psmt.setString(1,data);
            rs = psmt.executeQuery();
            if (!rs.next()) return null;
            return new DefaultGroupInfo(rs.getString(1),rs.getString(2));
        } 
        catch (SQLException sqex) 
        {
            logger.error(new LogRecord(2500000,Util.toString(sqex)));
        } 
        finally 
        {
            try 
            {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();        
            } 
            catch (SQLException sqex) 
            {
            }
        }
        return null;
    }

	/**
	 * Any classification other than the derived-group constant falls to the groupsessionroles
	 * query.
	 */
	public Collection groupSessionRoles(int classification, String session)
	{
		// 65297 marks a derived group
		if(classification == RbacConstants.DerivedGroup)
			return selectRoles(parser.getQuery("drvgroupsessionroles"), new String[] {session});
		else
			return selectRoles(parser.getQuery("groupsessionroles"), new String[] {session});
	}
 
	/**
	 * Groups consecutive rows by the user in column 1 into UserSession objects holding column-2
	 * session ids. Rows (u1,s1), (u1,s2), (u2,s3) give two entries; (u1,s1), (u2,s2), (u1,s3) give
	 * three. Returns an ArrayList, which callers extend with addAll.
	 */
	private Collection makeUSRList(ResultSet rs) throws SQLException
	{
		Collection invalidUSR = new ArrayList();
		UserSession usr = null;
		while (rs.next()) 
		{
			String user     = rs.getString(1);
			String session  = rs.getString(2);
			if (usr==null || !usr.getUser().equals(user))
			{
				usr = new UserSession(user);
				invalidUSR.add(usr);
				usr.addSession(session);
				continue;
			}
			usr.addSession(session);
    	}
        return invalidUSR;
	}

    /**
     * Writes each UserDifference to insertuserdiff and each GroupDifference to insertgroupdiff
     * under one uid and timestamp, inside one savepoint; other element types are skipped. Failures
     * are logged at fatal level and nothing is returned.
     */
    public void saveChanges(String uid, long _time, Collection differences) {
        Connection con = connectionPool.acquire();
        Iterator itr = differences.iterator();
        try {
            PreparedStatement u=con.prepareStatement(
                    parser.getQuery("insertuserdiff"));
            PreparedStatement g=con.prepareStatement(
                    parser.getQuery("insertgroupdiff"));
            // _time is milliseconds since the epoch, turned into one Timestamp shared by every row
            // of this batch.
            Timestamp time = new Timestamp(_time);
            Savepoint point =tranjectionbegin(con);
            try {
                Object o;
                while (itr.hasNext()) {
                    o = itr.next();
                    if(o instanceof UserDifference){
                        System.out.println("\n=========================================== start\n"+
                                "\u2605test:com.renmeno.tmaxrbac.GeneralDBServiceGroup.saveChanges() - call UserDifference \n\n"+
                                "(pk)uid : "+uid+"\n"+
                                "time : "+time+"\n"+
                                "(pk)gd.getMode() : "+((UserDifference)o).getMode()+"\n"+
                                "(pk)gd.getUserUID() : "+((UserDifference)o).getUser().getUserUID()+"\n"+
                                "gd.getUserID() : "+((UserDifference)o).getUser().getUserID()+"\n"+
                                "gd.getUserName() : "+((UserDifference)o).getUser().getUsername()+"\n"+
                                "gd.getGroupID() : "+((UserDifference)o).getGroup().getGroupID()+"\n"+
                                "gd.getGroupName() : "+((UserDifference)o).getGroup().getGroupName()+
                                "\n=========================================== end");
                        UserDifference ud=(UserDifference)o;
                        u.setString(1, uid);
                        u.setTimestamp(2, time);
                        // The mode is narrowed to a byte, so values outside -128 to 127 wrap.
                        u.setByte(3, (byte)ud.getMode());
                        UserInfo user=ud.getUser();
                        ud.getGroup();
                        u.setString(4, ud.getUser().getUserUID());
                        u.setString(5, ud.getUser().getUserID());
                        u.setString(6, ud.getUser().getUsername());
                        // Column 7 takes the password from an EIMUserInfo, and an empty string for
                        // any other UserInfo.
                        if(user instanceof EIMUserInfo)
                            u.setString(7, ((EIMUserInfo)user).getPassword());
                        else
                            u.setString(7,"");
                        u.setString(8, ud.getGroup().getGroupID());
                        u.setString(9, ud.getGroup().getGroupName());
                        // The final user column is always written as 0.
                        u.setInt(10,0);
                        u.executeUpdate();
                    }else if(o instanceof GroupDifference){
                        System.out.println("\n=========================================== start\n"+
                                "test:com.renmeno.tmaxrbac.GeneralDBServiceGroup.saveChanges() - call GroupDifference \n\n"+
                                "(pk)uid : "+uid+"\n"+
                                "time : "+time+"\n"+
                                "(pk)gd.getMode() : "+((GroupDifference)o).getMode()+"\n"+
                                "(pk)gd.getGroupID() : "+((GroupDifference)o).getGroup().getGroupID()+"\n"+
                                "gd.getGroupName() : "+((GroupDifference)o).getGroup().getGroupName()+"\n"+
                                "gd.getParent() : "+(((GroupDifference)o).getParent()!=null?((GroupDifference)o).getParent().getGroupID():"")+"\n"+
                                "gd.getParentName() : "+(((GroupDifference)o).getParent()!=null?((GroupDifference)o).getParent().getGroupName():"")+"\n"+
                                "gd.getCategory() : "+(((GroupDifference)o).getGroup().getCategory()!=null?((GroupDifference)o).getGroup().getCategory():"")+
                                "\n=========================================== end");
                        GroupDifference gd = (GroupDifference) o;
                        g.setString(1, uid);
                        g.setTimestamp(2, time);
                        g.setByte(3, (byte)gd.getMode());
                        g.setString(4, gd.getGroup().getGroupID());
                        g.setString(5, gd.getGroup().getGroupName());
                        // A null parent or category is written as an empty string rather than SQL
                        // NULL.
                        g.setString(6, gd.getParent()!=null?gd.getParent().getGroupID():"");
                        g.setString(7, gd.getParent()!=null?gd.getParent().getGroupName():"");
                        g.setString(8, gd.getGroup().getCategory()!=null?gd.getGroup().getCategory():"");
                        // The final group column is always written as 0.
                        g.setInt(9,0);
                        g.executeUpdate();
                    }
                }
                commit(con);
            } catch (SQLException sqe) {
                tranjectioninit(con,point);
                logger.fatal(new com.renmeno.ansirbac.LogRecord(
                		2500000,
                        Util.toString(sqe)));
            } finally {
                tranjectionend(con,point);
                u.close();
                g.close();
            }

        } catch (SQLException ex) {
            logger.fatal(new com.renmeno.ansirbac.LogRecord(
            		2500000,
            		Util.toString(ex)));
        } finally {
            if (con != null) {
                connectionPool.release(con);
            }
        }
    }

	/**
	 * changeType 2 or 3 reads group differences and 1 or 3 reads user differences, all into one
	 * DifferenceRS created from the uid and timestamp of the first row seen. Returns null when no
	 * row is found or a query fails.
	 */
	public DifferenceRS getLatestChanges(final int changeType, final int mode) {

		Connection con = connectionPool.acquire();
		DifferenceRS drs = null;
		try {
			if (changeType == 2 || changeType == 3) {
				PreparedStatement stmt2 = null;
                String query=null;
                // A positive mode goes into the query text as "oper=<mode> and"; otherwise the
                // slot is filled with nothing. Example: mode 2 inserts "oper=2 and".
                if(mode>0){
                    query=MessageFormat.format(parser.getQuery("findgroupdifflatest"),"oper="+mode+" and");
                }else{
                    query=MessageFormat.format(parser.getQuery("findgroupdifflatest"),"");
                }
                stmt2=con.prepareStatement(query);
				try {
					ResultSet rs2 = stmt2.executeQuery();
					while (rs2.next()) {
						if (drs == null) {
							drs = new DifferenceRS(rs2.getString(1), rs2
									.getTimestamp(2).getTime());
						}
						GroupDifference gd = new GroupDifference();
						DefaultGroupInfo parent = null;
						if (rs2.getString(6) != null) {
							parent = new DefaultGroupInfo(rs2.getString(6),
									rs2.getString(7));
						}
						// Column 3 selects the change: 1 adds a group built from columns 4, 5 and
						// 8 with legacy flag 0, 3 renames, 2 removes unless column 9 equals 1. The
						// GroupDifference is added to diffs in every case, including when no
						// branch set it.
						if (rs2.getInt(3) == 1) {
							DefaultGroupInfo dgi=new DefaultGroupInfo(rs2.getString(4), rs2.getString(5), rs2.getString(8));
                            dgi.setLegacyMaked(0);
							gd.added(dgi, parent);
						}else if (rs2.getInt(3) == 3) {
							gd.renamed(new DefaultGroupInfo(rs2.getString(4),
									rs2.getString(5)), parent);
						}else if (rs2.getInt(3) == 2) {
						    if(rs2.getInt(9)!=1){
                                gd.removed(new DefaultGroupInfo(rs2.getString(4),
                                        rs2.getString(5)), parent);
						    }
		                }
						drs.diffs.add(gd);
					}
					} finally {
						stmt2.close();
				}
			}
			if (changeType == 1 || changeType == 3) {
				PreparedStatement stmt = null;
				String query=null;
				if(mode>0){
				    query=MessageFormat.format(parser.getQuery("finduserdifflatest"),"oper="+mode+" and");
				}else{
                    query=MessageFormat.format(parser.getQuery("finduserdifflatest"),"");
				}
				stmt=con.prepareStatement(query);
				try {
					ResultSet rs = stmt.executeQuery();
					while (rs.next()) {
						if (drs == null) {
							drs = new DifferenceRS(rs.getString(1), rs
									.getTimestamp(2).getTime());
						}

						UserDifference ud = new UserDifference();
                        // For an added user a non-empty column 7 produces an EIMUserInfo carrying
                        // it, otherwise a DefaultUserInfo; both get legacy flag 0 and the group
                        // from columns 8 and 9.
                        if (rs.getInt(3) == 1) {
                        	String secret = rs.getString(7);
                            if(secret != null && secret.length() > 0){
                            	EIMUserInfo eui = new EIMUserInfo(rs.getString(4),
                            			rs.getString(5), rs.getString(6), secret);
                            	eui.setLegacyMaked(0);
                                ud.added(eui,
                                        new DefaultGroupInfo(rs.getString(8),
                                                rs.getString(9)));
                            }else{
                            	DefaultUserInfo dui = new DefaultUserInfo(rs.getString(4),
                                        rs.getString(5), rs.getString(6));
                            	dui.setLegacyMaked(0);
                                ud.added(dui,
                                        new DefaultGroupInfo(rs.getString(8),
                                                rs.getString(9)));
                            }
						} else if (rs.getInt(3) == 2) {
							// A removal is skipped when column 10 equals 1, but the UserDifference
							// is still added to diffs.
							if(rs.getInt(10)!=1){
								ud.removed(new DefaultUserInfo(rs.getString(4),
										rs.getString(5), rs.getString(6)),
										new DefaultGroupInfo(rs.getString(8),
												rs.getString(9)));
							}
						}
						drs.diffs.add(ud);
					}

				} finally {
					stmt.close();
				}
			}
		} catch (SQLException ex) {
			logger.fatal(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(ex)));
		} finally {
			if (con != null) {
				connectionPool.release(con);
			}
		}
		return drs;
	}

	/**
	 * Each row yields a parent from columns 1 and 2 and a child from columns 3 and 4, both given
	 * column 5 as their third value, and records the pair in a new GroupStructure; null on
	 * SQLException.
	 */
	public GroupStructure getGroups() {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("getgroups"));
			rs = psmt.executeQuery();
			GroupStructure gs = new GroupStructure();
			while (rs.next()) {
				GroupInfo parent = new DefaultGroupInfo(rs.getString(1), rs
						.getString(2), rs.getString(5));
				GroupInfo child = new DefaultGroupInfo(rs.getString(3), rs
						.getString(4), rs.getString(5));
				gs.addHierarchy(parent, child);
			}
			return gs;
		} catch (SQLException sqex) {
			logger.error(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					connectionPool.release(conn);
				}
			} catch (SQLException sqex) {
			}
		}
	}

	/**
	 * Each row pairs a group from columns 1 and 2 with a user from columns 3 to 5 in a new
	 * GroupStructure; null on SQLException.
	 */
	public GroupStructure getGARelations() {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("getrelations"));
			rs = psmt.executeQuery();
			GroupStructure gs = new GroupStructure();
			while (rs.next()) {
				GroupInfo group = new DefaultGroupInfo(rs.getString(1), rs
						.getString(2));
				UserInfo user = new DefaultUserInfo(rs.getString(3), rs
						.getString(4), rs.getString(5));
				gs.addRelation(group, user);
			}
			return gs;
		} catch (SQLException sqex) {
			logger.error(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					connectionPool.release(conn);
				}
			} catch (SQLException sqex) {
			}
		}
	}

	/**
	 * Delegates to _getChanges, then cuts the collection to limit entries with Util.toList when it
	 * holds more; a limit of 0 or less keeps everything. The total stored by _getChanges is left
	 * unchanged.
	 */
	public LimitedCollection getChanges(long from, long to, int changeType, int mode, String searchText, int offSet, int limit) {
		LimitedCollection lc = _getChanges(from, to, changeType, mode, searchText, offSet, limit);
        Collection col = lc.getCollection();
		if (limit > 0 && col!=null && col.size() > limit){
			lc.setCollection(Util.toList(col, limit));
		}
		return lc;
	}

	/*
	 * False for Oracle, whose change rows hold the change columns first;
	 * other products return them as the last columns.
	 */
	private boolean insertAtFront(String product){
		// Exact, case-sensitive match on the driver's product name: "Oracle" returns false, any
		// other spelling returns true.
		if (product.compareTo("Oracle") == 0){
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Runs a count query and a data query for user differences and another pair for group
	 * differences, all sharing one WHERE layout, and merges rows into a TreeSet of DifferenceRS.
	 * The result carries that set and the sum of both counts.
	 */
	private LimitedCollection _getChanges(final long from, final long to, final int changeType, final int mode, final String searchText, int offSet, int limit) {
		Connection con = connectionPool.acquire();
        LimitedCollection collection = null;
		Collection set = new TreeSet();
		int max=0;
		int max2=0;
		try {
			String dbProduct = con.getMetaData().getDatabaseProductName();
			boolean flag = insertAtFront(dbProduct);
			String sql=parser.getQuery("finduserdiff");
			String sql_1=parser.getQuery("countuserdiff");
			// buildWhere runs twice because the two tables search different columns; the time and
			// mode conditions come out identical.
			String where = buildWhere(from, to, mode, searchText, true);
			sql = MessageFormat.format(sql,where);
			sql_1 =  MessageFormat.format(sql_1,where);
			String sql2=parser.getQuery("findgroupdiff");
			String sql2_1=parser.getQuery("countgroupdiff");
			String where2 = buildWhere(from, to, mode, searchText, false);
			sql2 = MessageFormat.format(sql2,where2);
			sql2_1 = MessageFormat.format(sql2_1,where2);
			// Only the data queries are paged through the dialect; the count queries stay unpaged,
			// so max and max2 count every match. If the dialect lookup fails the error is logged
			// and the queries run unpaged.
			if(limit>0){
				try{
					Dialect d = Dialect.getDialect(con);
					if(d.supportsLimitOffset()){
						sql = d.getLimitString(sql,offSet,limit);
						sql2 = d.getLimitString(sql2,offSet,limit);
					}
				}catch(Exception ex1){
                    logger
                            .fatal(new com.renmeno.ansirbac.LogRecord(
                            		2500000,
                                    Util.toString(ex1)));
				}
			}
			PreparedStatement stmt_1 = con.prepareStatement(sql_1);
			PreparedStatement stmt2_1 = con.prepareStatement(sql2_1);
			PreparedStatement stmt = con.prepareStatement(sql);
			PreparedStatement stmt2 = con.prepareStatement(sql2);
			try {
				// Indexes follow buildWhere's order: from, to, mode, then search terms, each
				// present only when its condition was added. Example: from set, to 0, mode 2 binds
				// from at 1 and mode at 2, and search terms start at 3.
				int idx = 1;
				if (from > 0) {
					stmt.setTimestamp(idx, new Timestamp(from));
					stmt2.setTimestamp(idx, new Timestamp(from));
					stmt_1.setTimestamp(idx, new Timestamp(from));
					stmt2_1.setTimestamp(idx, new Timestamp(from));
					++idx;
				}
				if (to > 0) {
					stmt.setTimestamp(idx, new Timestamp(to));
					stmt2.setTimestamp(idx, new Timestamp(to));
					stmt_1.setTimestamp(idx, new Timestamp(to));
					stmt2_1.setTimestamp(idx, new Timestamp(to));
					++idx;
				}
				if (mode > 0) {
					stmt.setByte(idx, (byte)mode);
					stmt2.setByte(idx, (byte)mode);
					stmt_1.setByte(idx, (byte)mode);
					stmt2_1.setByte(idx, (byte)mode);
					++idx;
				}
				// Search pattern for each LIKE placeholder added by buildWhere
				int idx2=idx;
				// Search is a prefix match: "ab" becomes "ab%", bound five times for the user
				// queries and four times for the group queries, matching their LIKE lists.
				String s=searchText+"%";
				if(searchText!=null&&searchText.length()>0){
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
				}
				// A negative changeType reads both kinds, as does 3.
				if (changeType < 0 || changeType == 1 || changeType == 3) {
					ResultSet rs_1 = stmt_1.executeQuery();
					if(rs_1.next()){
						max=rs_1.getInt(1);
					}
					ResultSet rs = stmt.executeQuery();
					ResultSetMetaData rsm=rs.getMetaData();
                    int columncount=rsm.getColumnCount();
					DifferenceRS drs = null;
					int rscnt = 0;
					while (rs.next()) {
						// rscnt counts rows from 0 and the break comes only when it exceeds limit,
						// so up to limit + 1 rows are read before getChanges trims.
						if(rscnt>limit && limit>0){
							break;
						}
						// When flag is false the change columns are read from the start of the
						// row; otherwise they are the last eight columns. Example: ten columns put
						// uid at 3, time at 4, mode at 5, the user at 6 to 8 and the group at 9
						// and 10.
						if(!flag){
							String uid = rs.getString(1);
							// A new DifferenceRS starts when the uid differs from the previous
							// row's, so rows of one batch must be adjacent.
							if (drs == null || !drs.getUID().equals(uid)) {
								drs = new DifferenceRS(uid,
										rs.getTimestamp(2).getTime());
								set.add(drs);
							}
							// A mode of 0 adds only the batch header, without a difference entry.
							if (rs.getInt(3) != 0) {
								UserDifference ud = new UserDifference();
								ud
										.save(
												rs.getInt(3),
												new DefaultUserInfo(rs.getString(4),
														rs.getString(5),
														rs.getString(6)),
												new DefaultGroupInfo(rs.getString(7),
														rs.getString(8)));
								drs.diffs.add(ud);
							}
							rscnt++;
						}else{
							String uid = rs.getString(columncount-7);
							if (drs == null || !drs.getUID().equals(uid)) {
								drs = new DifferenceRS(uid,
										rs.getTimestamp(columncount-6).getTime());
								set.add(drs);
							}
							if (rs.getInt(columncount-5) != 0) {
								UserDifference ud = new UserDifference();
								ud
										.save(
												rs.getInt(columncount-5),
												new DefaultUserInfo(rs.getString(columncount-4),
														rs.getString(columncount-3),
														rs.getString(columncount-2)),
												new DefaultGroupInfo(rs.getString(columncount-1),
														rs.getString(columncount)));
								drs.diffs.add(ud);
							}
							rscnt++;
						}
					}
				}
				if (changeType < 0 || changeType == 2 || changeType == 3) {
					ResultSet rs2_1 = stmt2_1.executeQuery();
					if(rs2_1.next()){
						max2 = rs2_1.getInt(1);
					}
					ResultSet rs2 = stmt2.executeQuery();
					ResultSetMetaData rsm=rs2.getMetaData();
                    int columncount=rsm.getColumnCount();
					DifferenceRS drs = null;
					int rscnt = 0;
					while (rs2.next()) {
						if(rscnt > limit && limit>0 ){
							break;
						}
						// Group rows always use the trailing columns, whatever the database
						// product.
						String uid = rs2.getString(columncount-7);
						if (drs == null || !drs.getUID().equals(uid)) {
							drs = new DifferenceRS(uid, rs2
									.getTimestamp(columncount-6).getTime());
							// If an equal DifferenceRS is already in the set from the user pass,
							// tailSet(drs).first() fetches that entry so group differences join
							// it.
							if (!set.add(drs))
								drs = (DifferenceRS) ((TreeSet) set).tailSet(drs).first();
						}
						if (rs2.getInt(columncount-5) != 0) {
							GroupDifference gd = new GroupDifference();
							gd.save(rs2.getInt(columncount-5),
									new DefaultGroupInfo(rs2.getString(columncount-4),
											rs2.getString(columncount-3)),
									new DefaultGroupInfo(rs2.getString(columncount-2), rs2
											.getString(columncount-1)));
							drs.diffs.add(gd);
						}
						rscnt++;
					}
				}
                // Success carries max + max2, the unpaged totals.
                collection = LimitedCollection.success(set, max+max2);
			} finally {
				stmt_1.close();
				stmt2_1.close();
				stmt.close();
				stmt2.close();
			}
		} catch (SQLException ex) {
			String err = Util.toString(ex);
			logger.fatal(new com.renmeno.ansirbac.LogRecord(
					2500000, err));
            // Failures return a failure result with code 2500000 and the error text instead of
            // throwing.
            return LimitedCollection.failure(
                    2500000, err);
		} finally {
			if (con != null) {
				connectionPool.release(con);
			}
		}
		return collection;
	}

	/**
	 * Builds the WHERE clause in a fixed order joined by and: from, to, mode, then the LIKE group.
	 * Example: from > 0, mode 2, no search gives " where c_time>=? and oper=?"; all zero and no
	 * search gives an empty string.
	 */
	private String buildWhere(long from, long to, int mode, String searchText, boolean user){
		StringBuffer sb = new StringBuffer();
		if (from > 0) {
			sb.append(" c_time>=?");
		}
		if (to > 0) {
			if(sb.length()>0) sb.append(" and");
			sb.append(" c_time<=?");
		}
		if (mode > 0) {
			if(sb.length()>0) sb.append(" and");
			sb.append(" oper=?");
		}
		if(searchText!=null && searchText.length()>0){
			if(sb.length()>0) sb.append(" and");
			// The user table searches five columns and the group table four, which is why
			// _getChanges binds the pattern five and four times.
			if(user) sb.append(" (u_name like ? or u_exp like ? or u_uid like ? or g_name like ? or g_exp like ?)");
			else sb.append(" (g_name like ? or g_exp like ? or g_parent like ? or g_parentexp like ?)");
		}
		if(sb.length()>0) sb.insert(0," where");
		return sb.toString();
	}
}
