package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Permission;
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

public class GeneralDBServiceGroup 
implements RepositoryProviderGroup{
	
	protected Log logger;
	protected ConnectionPool connectionPool;
	protected SQLParser parser;
	protected Message M = Message.getInstance();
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
		this.parser = SQLParser.getInstance(33);//get Instance of SQLParser
	}
	
	private void commit(Connection conn) throws SQLException{
		if(Configure.isCommitEnable())
			conn.commit();
	}
	
	private Savepoint tranjectionbegin(Connection conn) throws SQLException{
		if(!Configure.isAutoCommit()){
			commitstatus = conn.getAutoCommit();
			conn.setAutoCommit(false);
			return conn.setSavepoint();
		}
		return null;
	}
	
	private void tranjectioninit(Connection conn, Savepoint point) throws SQLException{
		if(!Configure.isAutoCommit()){
			conn.rollback(point);
		}
	}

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
		
		return selectRoles(parser.getQuery("findroleswithobject"), new String[]{object});
	}

	/**
	 * parameter로 넘어온 user를 포함하는 group과의 연관성을 소거한다.
	 *
	 * @param user 연관성이 제거될 user의 id
	 * @return updateString의 수행 결과를, Connection을 얻어오지 못한 경우엔 2010004를 반환
	 */
	public int clearInforelateToUser(String user){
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
		
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String query = parser.getQuery("checkuniquenessof" + specification.toLowerCase());
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1,id);
			rs = psmt.executeQuery();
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
		return selectStrings(parser.getQuery("findcategorys"),null);
	}

	/**
	 * parameter로 넘어온 id를 가진 새로운 카테고리를 추가하는 메소드
	 * 
	 * @param category 추가될 카테고리의 id
	 * @return updateString의 수행 결과를, SQLException이 발생한 경우 2500000을 반환
	 */
	public int addCategory(String category){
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
				psmt.close();
			
				psmt = conn.prepareStatement(parser.getQuery("deletecategory"));
				psmt.setString(1,category);
				psmt.executeUpdate();
				this.commit(conn);
				return 0;
			}catch(SQLException sqex0){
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

		return selectGroups(parser.getQuery("bindinggroups"),new String[]{category},false,false);
	}

	/**
	 * 파라미터로 넘어온 group의 카테고리를 찾아서 리턴
	 * 
	 * @param group 대상 group의 id
	 * @return 해당하는 카테고리의 id를, Connection을 얻어오지 못한 경우엔 null을 반환
	 */
	public String getCategory(String group){

		return selectString(parser.getQuery("findcategory"), new String[]{group});
	}

	/**
	 * 새로운 Group을 추가하는 메소드.
	 *
	 * @param group 추가될 Group의 정보
	 * @return 정상적으로 수행된 경우 0을, 에러가 발생한 경우 에러코드를 반환
	 */
	public int addGroup(GroupInfo group){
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

}
