package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.GroupSession;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.UserSession;
import com.renmeno.ansirbac.Util;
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
import java.util.Iterator;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements RepositoryProviderGroup
{
 
    protected Log logger;
    protected ConnectionPool connectionPool;
 
    protected SQLParser parser;
    protected Message    M = Message.getInstance();
 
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
		tempQuery.append("select dsd_name from syskeeper_rbac_dsdset ");
		tempQuery.append("where dsd_name in  ");
        for( int i = 0; i < card; i++ )
        {
            if( i != 0 ) tempQuery.append("AND dsd_name in");
            tempQuery.append("(");
            tempQuery.append(query);
            tempQuery.append(")");
        }
        tempQuery.append(")");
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
        return Collections.EMPTY_LIST;
    }
 
    public Collection findAvailableRoleOfGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofgroup"),new String[] {group,group,group,group});
    }
 
    public Collection findAvailableRoleOfDrvGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofdrvgroup"),
            new String[] {group,group});
    }
    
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
 
    public GroupInfo getGroupInfoByName(String name) {
        Connection conn = connectionPool.acquire();
        try {
            return getGroupInfo(conn,parser.getQuery("findgroupbyname"),name);
        }
        finally {            
            if (conn != null) connectionPool.release(conn);
        }        
    }
 
    public GroupInfo getGroupInfoByID(String id) {
        Connection conn = connectionPool.acquire();
        try {
            return getGroupInfo(conn,parser.getQuery("findgroupbyid"),id);
        }
        finally {
            if (conn != null) connectionPool.release(conn);            
        }        
    }
 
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

	public Collection groupSessionRoles(int classification, String session)
	{
		// 65297 marks a derived group
		if(classification == 65297)
			return selectRoles(parser.getQuery("drvgroupsessionroles"), new String[] {session});
		else
			return selectRoles(parser.getQuery("groupsessionroles"), new String[] {session});
	}
 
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
}
