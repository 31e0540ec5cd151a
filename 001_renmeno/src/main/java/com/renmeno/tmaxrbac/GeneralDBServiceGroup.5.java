package com.renmeno.tmaxrbac;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Operation;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.ResultHashMap;
import com.renmeno.ansirbac.Role;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements RepositoryProviderGroup {

    protected Log logger;
    protected ConnectionPool connectionPool;
    protected SQLParser parser;
    protected Message M = Message.getInstance();
    private boolean commitstatus;

        protected int updateString(String[] sql, String[] params) {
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
				return 0;
			}
				
    		    
    		} catch(SQLException sq) { 
		    
    		    tranjectionend(conn, point);
	    	    logger.error(new LogRecord(2500000, Util.toString(sq)));
	    	    return 2500000;
				
	    	} finally {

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
    
    private boolean updateString(String sql, String[] param, Connection conn) {
	
	try {

	    PreparedStatement psmt = conn.prepareStatement(sql);
	    
	    /* setting parameter */
	    for(int i = 0; i < param.length; i++)
		psmt.setString(i + 1, param[i]);

	    try {
		psmt.executeUpdate();
		return true;
	    } catch(SQLException ex) {}


	} catch(SQLException sqex) {
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	}

	return false;
    }
    
    public Collection inheritedAssignedRolesOfGroup(String group)
	{
		return selectRoles( parser.getQuery("inheritedassignedrolesofgroup"),
							new String[]{group, group} );
	}

	public Collection inheritedAssignedGroupsOfRole(String role)
	{
		return selectGroups( parser.getQuery("inheritedassignedgroupsofrole"),
							new String[]{role, role}, true, false);
	}
	
	public Collection inheritedAuthorizedRolesOfGroup(String group)
	{
		return selectRoles( parser.getQuery("inheritedauthorizedrolesofgroup"),
							new String[]{group, group, group, group} );
	}

	public Collection inheritedAuthorizedGroupsOfRole(String role)
	{
		return selectGroups( parser.getQuery("inheritedauthorizedgroupsofrole"),
							new String[]{role, role, role, role}, true, false);
	}
	
	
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
	 
        
}
