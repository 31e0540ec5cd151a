package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Operation;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.dat.SQLParser;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * Repository calls for users, groups, roles and permissions. Every method takes its own pooled
 * connection and gives it back before returning. A missing connection is logged as 2010004 and
 * gives an empty collection, or that code for updates.
 */
public class GeneralDBServiceLegacy implements RepositoryProviderLegacy
{
	private Log logger;
	private ConnectionPool connectionPool;
	private SQLParser parser;
	private Message M = Message.getInstance();

	public GeneralDBServiceLegacy(ConnectionPool connectionPool, Log logger)
	{
		this.connectionPool = connectionPool;
		this.logger = logger;
		// The parser is fetched once, and every query below is looked up by key from it.
		parser = SQLParser.getInstance(33);
	}

	/**
	 * Shared by the user lookups. The connection is released in finally, even when the delegate
	 * throws.
	 */
	protected Collection selectUsers(String sql, String[] params)
	{
		Connection con = connectionPool.acquire();
		if(con == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		try
		{
			return GeneralDBService.selectUsers(con, sql, params, logger);
		}
		finally
		{
			connectionPool.release(con);
		}
	}

	/**
	 * Same contract as selectUsers, but each row is mapped to a plain String.
	 */
	protected Collection selectStrings(String sql, String[] params)
	{
		Connection con = connectionPool.acquire();
		if(con == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}
		try
		{
			return GeneralDBService.selectStrings(con, sql, params, logger);
		}
		finally
		{
			connectionPool.release(con);
		}
	}

	protected Collection selectRoles(String sql, String[] params)
	{
		Connection con = connectionPool.acquire();
		if(con == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}
		try
		{
			return GeneralDBService.selectRoles(con, sql, params, logger);
		}
		finally
		{
			connectionPool.release(con);
		}
	}
	
	/**
	 * The false flag is passed through to selectGroups unchanged.
	 */
	protected Collection selectGroups(String sql, String[] params)
	{
		Connection con = connectionPool.acquire();
		if(con == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}
		try
		{
			return (GeneralDBServiceGroup.selectGroups(con, sql, params, logger, false));
		}
		finally
		{
			connectionPool.release(con);
		}
	}

	/**
	 * Returns 2010004 when no connection is available; otherwise returns the delegate's result. An
	 * SQLException still reaches the caller, after the connection has been released.
	 */
	protected int updateString(String sql, String[] params) throws SQLException
	{
		Connection con = connectionPool.acquire();
		if(con == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return 2010004;
		}
		try
		{
			return GeneralDBService.updateString(con, sql, params, logger);
		}
		finally
		{
			connectionPool.release(con);
		}
	}

	/**
	 * Update wrappers like this turn any SQLException into the return code 2500000, so callers see
	 * pool errors, SQL errors and the delegate's result all as one int.
	 */
	public int assignUser(String userid, String role)
	{
		try
		{
			return updateString(parser.getQuery("assignuser"), new String[] {userid, role});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

	public int deassignUser(String userid, String role)
	{
		try
		{
			// Two parameters are bound in this order: userid, then role.
			return updateString(parser.getQuery("dessignuser"), new String[] {userid, role});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}
	
   /**
    * Returns all Permissions(with denied info) of the given roles.
    *
    * @param	roles              - collection of Role objects.
    * @return                    - collection of Permission objects(including has_denied information).
    */
    public Collection getPermissionfromRoles(Collection roles)
    {
		Connection conn = connectionPool.acquire();
		Collection Permissions = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		Statement stmt = null;
		ResultSet rs = null;
		// the role ids are inserted into the query as one list
		String query = MessageFormat.format(parser.getQuery("getpermissionfromroles"), new Object[] { Util.roles2DataForm(roles)});

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				String className = rs.getString(1);
				String value = rs.getString(2);
				try
				{
					// Column 1 names a class that must implement ObjectModel and have a
					// no-argument constructor. Column 2 holds the encoded value that decode reads.
					ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
					om.decode(value, logger);
					// A value of 0 in column 4 sets the Permission flag to true; any other value
					// sets it to false.
					Permissions.add(new Permission(om, rs.getString(3), (rs.getInt(4) == 0)? true: false));
				}
				catch (Exception e)
				{
					// A single row that fails to load throws away the whole result, so the caller
					// never gets a partial list.
					logger.error(new LogRecord(2500000, Util.toString(e)));
					return Collections.EMPTY_LIST;
				}
			}
			return Permissions;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}
		finally
		{
			try
			{
				// Errors while closing are ignored so that the connection is still released.
				if (stmt != null) stmt.close();
			}
			catch (SQLException sqex)
			{
			}
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }


   /**
    * Returns the collection of all operations(including has_denied properties) applied to the specified object by the given roles.
    *
    * @param	roles              - complete set of roles.
    * @param	object             - the operation is requested on this object.
    * @return                    - collection of Operation objects.
    */
    public Collection getOperationOnRolesObject(Collection roles, String object)
    {
		Connection conn = connectionPool.acquire();
		Collection operations = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		Statement stmt = null;
		ResultSet rs = null;
		// {0} is the quoted object, {1} the list of role ids
		String query = MessageFormat.format(parser.getQuery("getoperationonrolesobject"),
											new Object[] { new StringBuffer().append("'").append(String.valueOf(object).replace("'", "''")).append("'").toString(),
											Util.roles2DataForm(roles)
											});
		
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				// A value of 0 in column 2 sets the Operation flag to true.
				operations.add( new Operation(rs.getString(1), (rs.getInt(2) == 0)? true: false));
			}
			return operations;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			}
			catch (SQLException sqex)
			{
			}
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

	
	public int correspondWithMoleculeToGroupSession(String session, String moleculeid)
	{
		try
		{
			// The bind order is moleculeid, then session, which is the reverse of the argument
			// order. It has to match the placeholders in the query.
			return updateString(parser.getQuery("correspondwithmoleculetogroupsession"), new String[] {moleculeid, session});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

	public int deleteCorrespondenceWithMoleculeFromGroupSession(String session, String moleculeid)
	{
		try
		{
			return updateString(parser.getQuery("deletecorrespondencewithmoleculefromgroupsession"), new String[] {moleculeid, session});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

	public int assignRole(String group, String role)
	{
		try
		{
			return updateString(parser.getQuery("assignrole"), new String[] {group, role});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

	public Collection getRolesOfGroups(Collection groups)
	{
		// The group ids are inserted into the text by the same list formatter used for roles, so
		// the parameter array is empty.
		return selectRoles(MessageFormat.format(parser.getQuery("getrolesofgroups"), new Object[] { Util.roles2DataForm(groups)}), new String[] { });
	}

	public Collection getAuthRolesOfGroups(Collection groups)
	{
		return selectRoles(MessageFormat.format(parser.getQuery("getauthrolesofgroups"), new Object[] { Util.roles2DataForm(groups)}), new String[] { });
	}

	public Collection getRolesOfUser(String userid)
	{
		// The same userid fills both placeholders of the query.
		return selectRoles(parser.getQuery("assignedrole"), new String[] {userid, userid});
	}

	public int deassignRole(String group, String role)
	{
		try
		{
			return updateString(parser.getQuery("deassignrole"), new String[] {group, role});
		}
		catch (SQLException sqe)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqe)));
			return 2500000;
		}
	}

   /**
    * Returns the collection of all Permission objects of a group.
    *
    * @param	group - group whose permissions are requested.
    * @return       - collection of Permission objects of a group.
    */
    public Collection getGroupPermissions(String group)
    {
		Connection conn = connectionPool.acquire();
		Collection Permissions = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
		{
			String query = parser.getQuery("grouppermissions");
			
			psmt = conn.prepareStatement(query);
			// The group is bound to both placeholders.
			psmt.setString(1,  group);
			psmt.setString(2, group);
			rs = psmt.executeQuery();
			while (rs.next())
			{
				String className = rs.getString(1);
				String value = rs.getString(2);
				try
				{
					ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
					om.decode(value, logger);
					Permissions.add(new Permission(om, rs.getString(3), (rs.getInt(4) == 0)? true: false));
				}
				catch (Exception e)
				{
					logger.error(new LogRecord(2500000, Util.toString(e)));
					return Collections.EMPTY_LIST;
				}
			}
			return Permissions;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}
		finally
		{
			try
			{
				// The statement is closed before its result set. Either close failing skips the
				// rest, but the connection is still released.
				if (psmt != null) psmt.close();
				if (rs != null) rs.close();
			}
			catch (SQLException sqex)
			{
			}
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

   /**
    * Returns the collection of Group objects which have specified role directly.
    *
    * @param	role - role
    * @return       - collection of Group objects which have specified role directly.
    */
    public Collection getGroupsHavingthisRole(String role)
    {
		Connection conn = connectionPool.acquire();
		Collection groups = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
		{
			
			psmt = conn.prepareStatement(parser.getQuery("groupshavingthisrole"));
			psmt.setString(1, role);
			psmt.setString(2, role);
			rs = psmt.executeQuery();
			while (rs.next())
			{
				// Column 1 and column 2 become the two DefaultGroupInfo fields.
				groups.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
			}
			return groups;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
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
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

   /**
    * Returns the list of users having specified role directly.
    *
    * @param	role - role.
    * @return       - collection of User objects having specified role directly.
    */
    public Collection getUsersHavingthisRole(String role)
    {
		// The role fills both placeholders.
		return selectUsers(parser.getQuery("usershavingthisrole"), new String[] {role,  role});
    }
    
   /**
    * Returns all the permissions (collection of Permission objects) of the groups.
    *
    * @param	groups - groups to check.
    * @return       - collection of Permission objects of the groups.
    */
    public Collection getGroupPermissions(Collection groups)
    {
		Connection conn = connectionPool.acquire();
		Collection Permissions = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			// make a list of quoted group ids: ('group1','group2', ....)
			StringBuffer sb = new StringBuffer();
			Iterator itr = groups.iterator();
			sb.append(new StringBuffer().append("('").append(String.valueOf((String)itr.next()).replace("'", "''")).append("'").toString());
			while(itr.hasNext())
			{
				sb.append(new StringBuffer().append(",'").append(String.valueOf((String)itr.next()).replace("'", "''")).append("'").toString());
			}
			sb.append(")");

			// The query receives the whole parenthesised list as its only argument, {0}.
			String query = MessageFormat.format(parser.getQuery("getgrouppermissions"), new Object[] { sb.toString()});
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				String className = rs.getString(1);
				String value = rs.getString(2);
				try
				{
					ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
					om.decode(value, logger);
					Permissions.add(new Permission(om, rs.getString(3), (rs.getInt(4) == 0)? true: false));
				}
				catch (Exception e)
				{
					logger.error(new LogRecord(2500000, Util.toString(e)));
					return Collections.EMPTY_LIST;
				}
			}
			return Permissions;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
				if (rs != null) rs.close();
			}
			catch (SQLException sqex)
			{
			}
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

   /**
    * Returns the collection of mapped users. User ID only.
    *
    * @return       - Collection of user ID only.
    */
    public Collection getMappedUsersID()
    {
		return selectUsers(parser.getQuery("getmappedusers"), new String[] {});
    }

   /**
    * Returns the Collection of ascendent groups to the specified group.
    *
    * @param	group - group.
    *
    * @return       - collection of all the ascendent groups to the group. Its return type is String of group name.
    */
    public Collection findAscendentGroups(String group)
    {
		return selectStrings(parser.getQuery("findascendentgroups"), new String[] {group});
    }

   /**
    * Returns the Collection of descendent groups to the specified group.
    *
    * @param	group - group.
    *
    * @return       - collection of all the descendent groups to the group. Its return type is String of group name.
    */
    public Collection findDescendentGroups(String group)
    {
		return selectStrings(parser.getQuery("finddescendentgroups"), new String[] {group});
    }

    
   /**
    * Returns the groups which are parents of the user.
    *
    * @param   user  - user
    * @return  Collection - collection of GroupInfo objects.
    */
    public Collection getGroups(String user)
    {
		return selectGroups(parser.getQuery("assignedgroups"), new String[] {user});
    }

   /**
    * Returns all users which are children of the parent group.
    *
    * @param	group - parent group
    * @return       Collection - collection of UserInfo objects.
    */
    public Collection getUsers(String group)
    {
		return selectUsers(parser.getQuery("assignedusers"), new String[] {group});
    }

   /**
    * Returns only the children group objects of the parent group.
    *
    * @param	parentGroup - parent group
    *
    * @return       Collection - collection of GroupInfo objects.
    */
    public Collection getChildrenGroups(String parentGroup)
    {
		return selectGroups(parser.getQuery("findchildrengroup"), new String[] {parentGroup});
    }
    
   /**
    * Returns the collection of operations which the user can apply to the object.
    *
    * @param	user - user.
    * @param	object - object.
    * @return       collection of Operation objects.
    */
    public Collection getUserOperationOnObject(String user, String object)
    {
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}
		String query = parser.getQuery("useroperationsonobject");

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
		{
			psmt = conn.prepareStatement(query);
			// The object is bound first and the user second, following the placeholders of the
			// query.
			psmt.setString(1, object);
			psmt.setString(2, user);
			rs = psmt.executeQuery();
			while(rs.next())
			{
				result.add(new Operation(rs.getString(1), (rs.getInt(2) == 0)? true: false));
			}
			return result;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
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
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

   /**
    * Returns the collection of permissions of the user.
    *
    * @param	user - user.
    * @return       collection of Permission objects.
    */
    public Collection getUserPermissions(String user)
    {
		Connection conn = connectionPool.acquire();
		Collection result = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}
		String query = parser.getQuery("userpermissions");

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
		{
			psmt = conn.prepareStatement(query);
			// The same user fills all six placeholders; the count must stay in step with the
			// query.
			psmt.setString(1, user);
			psmt.setString(2, user);
			psmt.setString(3, user);
			psmt.setString(4, user);
			psmt.setString(5, user);
			psmt.setString(6, user);
			rs = psmt.executeQuery();
			while(rs.next())
			{
				String className = rs.getString(1);
				String value = rs.getString(2);
				try
				{
					ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
					om.decode(value, logger);
					result.add(new Permission(om, rs.getString(3), (rs.getInt(4) == 0)? true: false));
				}
				catch (Exception e)
				{
					logger.error(new LogRecord(2500000, Util.toString(e)));
					return Collections.EMPTY_LIST;
				}
			}
			return result;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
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
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }

   /**
    * Returns the sessions of the user, each with its activated roles.
    *
    * @param	user - user
    * @return       collection of Session objects.
    */
    public Collection getUserSessions(String user)
    {
		Connection conn = connectionPool.acquire();
		Collection sessions = new ArrayList();
		if(conn == null)
		{
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
			return Collections.EMPTY_LIST;
		}

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try
		{
			
			// The user fills three placeholders.
			psmt = conn.prepareStatement(parser.getQuery("usersessions"));
			psmt.setString(1, user);
			psmt.setString(2, user);
			psmt.setString(3, user);
			rs = psmt.executeQuery();
			// sr is the session currently being filled. Rows have to arrive ordered by session
			// name; otherwise one session appears as several Session objects.
			Session sr = null;
			while (rs.next())
			{
				String session = rs.getString(1);
				// consecutive rows of the same session add roles to it
				if(sr != null && (sr.getName()).compareTo(session) == 0) sr.addRole(new Role(rs.getString(4), rs.getString(5)));
				else
				{
					sr = new Session(session);
					sessions.add(sr);
					// Only columns 1, 4 and 5 are read; column 4 is the first Role argument and
					// column 5 the second.
					sr.addRole(new Role(rs.getString(4), rs.getString(5)));
				}
			}
			return sessions;
		}
		catch (SQLException sqex)
		{
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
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
			if(conn != null)
			{
				connectionPool.release(conn);
			}
		}
    }
    
    
   /**
    * Returns all the groups to which the user is assigned with authorize permission.
    *
    * @param	user - user.
    * @return       collection of GroupInfo objects.
    */
    public Collection getAuthroizedGroups(String user)
    {
		// This shares its query with findAuthroizedGroups. Here rows become group objects, there
		// they become names.
		return selectGroups(parser.getQuery("authroizedgroups"), new String[] {user, user});
    }
    
   /**
    * Returns all the groups to which the user is assigned(AUTHORIZED) as a String of group names.
    *
    * @param	user - user.
    * @return       Collection of group names( java.lang.String objects.)
    */
    public Collection findAuthroizedGroups(String user)
    {
		return selectStrings(parser.getQuery("authroizedgroups"), new String[] {user, user});
    }
  

   /**
    * Returns the authorized users of the specified group.
    *
    * @param	group - group
    * @return       collection of UserInfo objects.
    */
    public Collection getAuthorizedUsers(String group)
    {
		return selectUsers(parser.getQuery("authorizedusersofgroup"), new String[] {group, group});
    }


   /**
    * Returns all roles that the user can possess.
    *
    * @param	user - user
    * @return       All possible roles the user can possess.
    */
    public Collection getAvailableRoleOfUser(String user)
    {
		// The user fills six placeholders.
		return selectRoles(parser.getQuery("findavailableroleofuser"), new String[] {user, user, user, user, user, user});
    }


   /**
    * Returns the users that can possess the specified role.
    *
    * @param	role - role
    * @return       User objects
    */
    public Collection getAvailableUserOfRole(String role)
    {
		// The role fills six placeholders.
		return selectUsers(parser.getQuery("findavailableuserofrole"), new String[] {role, role, role, role, role, role});
    }
  }
