/*
 * Implements LegacyInfoAdapter by reading the tables legacy_group, legacy_gh (group relations),
 * legacy_ga (user-to-group assignments) and legacy_user through a TmaxConnectionPool it creates
 * itself. Each query method acquires one connection and runs a single statement. It turns each row
 * into a DefaultGroupInfo or DefaultUserInfo, and in finally it closes the statement and releases
 * the connection. On SQLException a method prints a message and returns null, except the ascendant
 * and child lookups, which return an empty immutable list. The category methods and the
 * GroupStructure getters return fixed empty or null values without touching the database.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class AdapterTest implements LegacyInfoAdapter{
	/**
	 * Shared by all methods; each call borrows and returns its own connection, so no connection is
	 * held between calls.
	 */
	private ConnectionPool pool;
	
	public AdapterTest(){
		pool = new TmaxConnectionPool();
	}	
	
	public Collection getCategorys(){
		// Returns null rather than an empty collection, unlike getRootGroups(String).
		return null;
	}	
	
	public Collection getAscendentGroups(GroupInfo gi){
		// Acquired outside the try, so if acquire throws, the finally block never runs and there
		// is nothing to release.
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = gi.getGroupID();
		// The group's ID is bound to g_dsc, and the g_asc values of the matching rows are matched
		// against legacy_group.g_name. This is one step up: ascendants of ascendants come back
		// only if legacy_gh itself holds rows for them.
		String query = "select g_id,g_name from legacy_group where g_name in (select g_asc from legacy_gh where g_dsc = ?)";
		Collection groups = new ArrayList();
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			while (rs.next()){
				groups.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}	
			return groups;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			// Empty list rather than null, which lets getGroupsIncludeHierarchy addAll the result
			// unchecked; Collections.EMPTY_LIST is immutable, so callers must not add to it.
			return Collections.EMPTY_LIST;
		}		
		finally{
			// Closing the statement also closes its ResultSet under JDBC; a failure while closing
			// is swallowed so the release on the next line still happens.
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}	
	
	public Collection getChildrenGroups(GroupInfo parent){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = parent.getGroupID();		
		// Same shape as getAscendentGroups, but over the g_parent and g_child columns instead of
		// g_asc and g_dsc.
		String query = "select g_id,g_name from legacy_group where g_name in (select g_child from legacy_gh where g_parent = ?)";
		Collection groups = new ArrayList();
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			while (rs.next()){
				groups.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}
			return groups;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return Collections.EMPTY_LIST;
		}
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}	
	
	public Collection getDescendantGroups(GroupInfo gi){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = gi.getGroupID();
		// Mirror of getAscendentGroups: the ID is bound to g_asc and the g_dsc values are matched.
		// Unlike it, a SQL error yields null here.
		String query = "select g_id,g_name from legacy_group where g_name in (select g_dsc from legacy_gh where g_asc = ?)";
		Collection groups = new ArrayList();
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			while (rs.next()){
				groups.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}	
			return groups;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}	
	
	public GroupInfo getParentGroup(GroupInfo child){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = child.getGroupID();
		String query = "select g_id,g_name from legacy_group where g_name in (select g_parent from legacy_gh where g_child = ?)";
		// Stays null when no row matches.
		GroupInfo parent = null;
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			// Each row overwrites the previous one, so when there are several parent rows the last
			// row the database returns wins.
			while (rs.next()){
				parent = new DefaultGroupInfo(rs.getString(1), rs.getString(2));
			}	
			return parent;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}	
	
	public Collection getRootGroups(String category){
		// The category argument is ignored; every call yields the same empty immutable list.
		return Collections.EMPTY_LIST;
	}	
	
	public Collection getRootGroups(){
		Connection conn = pool.acquire();
		Statement stmt = null;
		// A group is returned in two cases. Either its g_id appears as a g_asc that never appears
		// as a g_dsc, or its g_id belongs to no group whose g_name appears in either legacy_gh
		// column. Example: with one row g_asc A, g_dsc B, and a group named C with no rows, C
		// comes back through the second branch. B is kept out of that branch because its name
		// appears as a g_dsc.
		String query = "select g_id,g_name from legacy_group where g_id in(select g_asc from legacy_gh where g_asc not in " +
				" (select g_dsc from legacy_gh)) or g_id not in(select g_id from legacy_group where g_name in(select g_asc from legacy_gh) or" +
				"\tg_name in(select g_dsc from legacy_gh))\t";
		Collection groups = new ArrayList();
		
		try{
			// A plain Statement is enough because the query takes no parameters.
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(query);
			while (rs.next()){
				groups.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}	
			return groups;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(stmt != null) stmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}
	
	
	public Collection getUsers(GroupInfo gi){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = gi.getGroupID();		
		// The group's ID is bound to legacy_ga.g_name, and the u_name values found are matched
		// against legacy_user.u_id. The columns go to DefaultUserInfo in the order u_id, u_name,
		// u_uid.
		String query = "select u_id,u_name,u_uid from legacy_user where u_id in (select u_name from legacy_ga where g_name = ?)";		
		Collection users = new ArrayList();
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			while (rs.next()){
				users.add(new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
			}
			return users;			
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}
	
	public Collection getGroupsIncludeHierarchy(UserInfo ui){
		Collection groups = getGroups(ui);
		Collection allGroups = new ArrayList();
		
		Iterator itr = groups.iterator();
		while (itr.hasNext()){
			GroupInfo gi = (GroupInfo)itr.next();
			// Each direct group is added before its ascendants. The list is an ArrayList, so an
			// ascendant shared by two direct groups appears twice: direct groups X and Y both
			// under Z give X, Z, Y, Z.
			allGroups.add(gi);
			// Adds only what one getAscendentGroups lookup finds; no further recursion happens
			// here.
			allGroups.addAll(getAscendentGroups(gi));			
		}
		return allGroups;
	}
	
	
	public Collection getGroups(UserInfo ui){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		String id = ui.getUserID();
		// Inverse of getUsers(GroupInfo): the user's ID is bound to legacy_ga.u_name, and the
		// g_name values found are matched against legacy_group.g_id.
		String query = "select g_id,g_name from legacy_group where g_id in (select g_name from legacy_ga where u_name = ?)";
		Collection users = new ArrayList();
		
		try{
			psmt = conn.prepareStatement(query);
			psmt.setString(1, id);
			ResultSet rs = psmt.executeQuery();
			while (rs.next()){
				users.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}
			return users;			
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}
	
	public GroupInfo getGroupInfoByName(String name){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;
		// Only g_id is fetched; the returned info reuses the name argument as its name.
		String query = "select g_id from legacy_group where g_name = ?";
		GroupInfo info = null;
		
		try{
			psmt = conn.prepareStatement(query);
			ResultSet rs = null;
			psmt.setString(1,name);
			rs = psmt.executeQuery();
			// Null when no group has this name; if several do, the last row read wins.
			while (rs.next()){
				info = new DefaultGroupInfo(rs.getString(1), name);
			}		
			return info;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}		
	}
	
	public GroupInfo getGroupInfoByID(String groupid){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		// Mirror of getGroupInfoByName: only g_name is fetched and the argument supplies the ID.
		// The result is null if no row matches, and the last row wins on duplicates.
		String query = "select g_name from legacy_group where g_id = ?";
		GroupInfo info = null;
		
		try{
			psmt = conn.prepareStatement(query);
			ResultSet rs = null;
			psmt.setString(1,groupid);
			rs = psmt.executeQuery();
			
			while (rs.next()){
				info = new DefaultGroupInfo(groupid, rs.getString(1));
			}		
			return info;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}	
	}
	
	public UserInfo getUserInfoByName(String name){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		// Null if no user has this name; with duplicate names the last row read wins.
		String query = "select u_id,u_name,u_uid from legacy_user where u_name = ?";
		UserInfo info = null;
		
		try{
			psmt = conn.prepareStatement(query);
			ResultSet rs = null;
			psmt.setString(1,name);
			rs = psmt.executeQuery();
			while (rs.next()){
				info = new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
			}
			return info;			
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}
	}
	
	public UserInfo getUserInfoByUID(String uid){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		// Same as getUserInfoByName but keyed on u_uid.
		String query = "select u_id,u_name,u_uid from legacy_user where u_uid = ?";
		UserInfo info = null;
		
		try{
			psmt = conn.prepareStatement(query);
			ResultSet rs = null;
			psmt.setString(1,uid);
			rs = psmt.executeQuery();
			while (rs.next()){
				info = new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
			}
			return info;			
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}
	}
	
	public UserInfo getUserInfoByID(String id){
		Connection conn = pool.acquire();
		PreparedStatement psmt = null;		
		// Same as getUserInfoByName but keyed on u_id.
		String query = "select u_id,u_name,u_uid from legacy_user where u_id = ?";
		UserInfo info = null;
		
		try{
			psmt = conn.prepareStatement(query);
			ResultSet rs = null;
			psmt.setString(1,id);
			rs = psmt.executeQuery();
			while (rs.next()){
				info = new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
			}
			return info;			
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(psmt != null) psmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}
	}
	
	public Collection getUsers(){
		Connection conn = pool.acquire();
		Statement stmt = null;
		ResultSet rs = null;
		Collection Users = new ArrayList();
		
		try{
			stmt = conn.createStatement();
			// Reads every row of legacy_user with no filter or ordering, so the collection comes
			// in whatever order the database returns.
			rs = stmt.executeQuery("select u_id,u_name,u_uid from legacy_user");
			while (rs.next()){
				UserInfo userinfo = new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
				Users.add(userinfo);	
			}
			return Users;
		}
		catch(SQLException sqex){
			System.out.println("SQL Error");
			return null;
		}		
		finally{
			try{if(stmt != null) stmt.close();}catch(SQLException sqex){}
			if(conn != null) pool.release(conn);
		}
	}
	
// do not implemented.	
	public GroupStructure getGroups(){
		return null;
	}
	
	public GroupStructure getRelations(){
		return null;
	}	
}
