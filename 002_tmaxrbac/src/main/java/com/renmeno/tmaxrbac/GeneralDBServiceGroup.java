/*
 * Stores and queries group data in a relational database: groups, categories, derived groups,
 * group and role hierarchies, group sessions, SSD and DSD set checks and a log of user and group
 * changes. Most methods take a connection from the shared ConnectionPool, look up their SQL text
 * by key from SQLParser, bind positional parameters and release the connection in a finally block.
 * Writes return an int code: 0 on success, 2500000 after a logged SQLException, 2010004 when no
 * connection is available, and 2010005 when an update or delete touched no row. Reads return
 * collections and fall back to an empty list or null. Multi-statement writes wrap their work in
 * tranjectionbegin, tranjectioninit and tranjectionend. Only when Configure.isAutoCommit() is
 * false do these turn autocommit off, roll back to a savepoint on failure and restore the earlier
 * flag kept in commitstatus.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.EIMUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.GroupSession;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Operation;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.UserSession;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.Violation;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.dat.SQLParser;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.difference.GroupDifference;
import com.renmeno.tmaxrbac.difference.UserDifference;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.util.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.logging.Log;

/**
 * Caches no query results. Its only mutable instance state is commitstatus, which tranjectionbegin
 * writes and tranjectionend reads back, so a begin and its matching end must run on the same
 * instance with no other begin between them.
 */
public class GeneralDBServiceGroup implements RepositoryProviderGroup{
    protected Log            logger;
    /**
     * Source of JDBC connections. acquire may return null, which some methods check and report as
     * 2010004; methods give each connection back through release.
     */
    protected ConnectionPool connectionPool;
    /**
     * Supplies SQL text by key. Parameters are bound by position, so the placeholder count and
     * order of each keyed query must match the setString calls made for it.
     */
    protected SQLParser      parser;
    /**
     * Message catalogue, used here only to fetch the text logged with code 2010004 when the pool
     * yields no connection.
     */
    protected Message		 M = Message.getInstance(); 
    //rollback을 대비해 원래 autocommit의 상태를 담을 변수
	private boolean commitstatus;
    
    /**
     * 주어진 connectionPool에서 DB와의 connection을 얻어와 service를 수행한다.
     * 
     * @param connectionPool
     *        사용할 connectionPool.
     * @param logger
     *        사용할 logger
     */
    public GeneralDBServiceGroup(ConnectionPool connectionPool, Log logger) {
        this.connectionPool = connectionPool;
        this.logger = logger;
        // Query strings are looked up by key from this parser at call time. The exceptions are the
        // fixed fragments built in buildWhere and checkDSDViolating(Collection).
        parser = SQLParser.getInstance(33);
    }
    
    /**
     * tranjection 수행전에 필요한 작업들을 처리해 놓는다.
     * @param con
     * 		database와의 연결 객체
     * @return
     * 		tranjection 수행에 필요한 sql 실패 여부를 위한 객채
     * @throws SQLException 
     */
    private Savepoint tranjectionbegin(Connection con) throws SQLException{
    	Savepoint points = null;
    	
    	// In configured autocommit mode nothing changes and null is returned. Each later statement
    	// then commits on its own, and tranjectioninit and tranjectionend do nothing.
    	if (!Configure.isAutoCommit()){
        	// The current flag is read before it is switched off, so tranjectionend can restore
        	// exactly what the pooled connection had instead of forcing a fixed value.
        	commitstatus = con.getAutoCommit();
        	con.setAutoCommit(false);
        	// The savepoint is taken only after autocommit is off, because JDBC refuses
        	// setSavepoint on an auto-committing connection. Rolling back to it undoes only the
        	// statements run after this call.
        	points = con.setSavepoint();
        	
        }
    	
    	return points;
    }
  
    /**
     * tranjection이 실패했을 경우 commit 전 상태로 rollback 시킨다.
     * @param con
     * 		database와의 연결 객체
     * @param points
     * 		tranjection 수행에 필요한 sql 실패 여부를 위한 객채
     * @throws SQLException
     */
    private void tranjectioninit(Connection con, Savepoint points) throws SQLException{
    	
    	// Runs only in the mode in which tranjectionbegin created a savepoint, so points is
    	// non-null whenever this rollback is reached.
    	if (!Configure.isAutoCommit())con.rollback(points);
    	
    }
    
    /**
     *  조작이 끝나면 원래 autocommit의 상태로 되돌린다.
     * @param con
     * 		database와의 연결 객체
     * @param points
     * 		tranjection 수행에 필요한 sql 실패 여부를 위한 객채
     * @throws SQLException
     */
    private void tranjectionend(Connection con, Savepoint points) throws SQLException{
    	
    	// Restores the flag saved by the latest tranjectionbegin on this instance. Callers run
    	// this in a finally block, so the connection goes back to the pool in its original commit
    	// mode even after a rollback.
    	if (!Configure.isAutoCommit()) con.setAutoCommit(commitstatus);
    	
    }
    
    /**
     * Borrows a connection only for GeneralDBService.selectString and returns null without
     * querying when the pool yields none. The finally block releases the connection even if the
     * delegate throws.
     */
    protected String selectString(String sql, String[] params) {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return null;
        }
        try {
            return GeneralDBService.selectString(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * user와 관련된 id로 구성된 정보를 제거한다.
     * 
     * @param user
     *        정보를 제거할 user.
     * @return 수행결과
     */
    public int clearInforelateToUser(String user) {
        // Acquires a connection only to check that the pool can supply one, and returns 2010004
        // when it cannot.
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        // The probe connection goes straight back to the pool. updateString acquires its own, so
        // availability can still change between the two calls.
        connectionPool.release(con);

        // A single delete bound to the user name, passed through the array form of updateString so
        // it gets the same savepoint handling as the multi-statement clears.
        String[] sqls = { parser.getQuery("deletega_user") };
        String[] params = { user };
       
        return updateString(sqls, params);
    }

    /**
     * role과 관련된 id로 구성된 정보를 제거한다.
     * 
     * @param role
     *        정보를 제거할 role
     * @return 수행결과
     */
    public int clearInforelateToRole(String role) {

        // All four deletes receive the same one-element params array, so each keyed query must
        // have exactly one placeholder, the role. updateString stops at the first failing delete
        // and, with autocommit off, rolls back the earlier ones to its savepoint.
        String[] sqls = { parser.getQuery("deletegr_role"),
                parser.getQuery("deletedrvgr"),
                parser.getQuery("deletegsr"),
                parser.getQuery("deletedgsr") };
        String[] params = { role };
      
        return updateString(sqls, params);
    }

    /**
     * 세션의 role들에 부여된 permission들을 가져온다.
     * 
     * @param session
     *        activerole 정보를 가진 세션
     * @return permission들
     */
    public Collection getObjects(Session session) {
        Collection roleset = session.getRoles();
        // A null or empty active role set skips the database and returns the shared immutable
        // empty list.
        if (roleset == null || roleset.isEmpty()) return Collections.EMPTY_LIST;
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        // Util.roles2DataForm renders the role set as text, which goes into the {0} slot of the
        // keyed query. The query then runs as a plain Statement with no bound parameters.
        String query = MessageFormat.format(parser.getQuery("getobjects"),
                Util.roles2DataForm(roleset));
        Collection Permissions = new ArrayList();

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            String className;
            String value;
            while (rs.next()) {
                className = rs.getString(1);
                value = rs.getString(2);
                // Column 1 names an ObjectModel class, built reflectively through its no-argument
                // constructor; column 2 is passed to decode to restore its state. A class that
                // cannot be loaded or built throws, which ends the whole read.
                ObjectModel om = (ObjectModel) Class.forName(className)
                        .newInstance();
                om.decode(value, logger);
                // Column 3 is passed through as a string, and column 4 becomes a boolean that is
                // true only when the stored number is 0.
                Permissions.add(new Permission(om, rs.getString(3),
                        (rs.getInt(4) == 0)));
            }
        } catch (Exception sqex) {
            // Any exception, reflective or SQL, is logged and discards the permissions gathered so
            // far; the caller gets an empty list.
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return Permissions;
    }

    /**
     * Returns 0 when the count query finds no existing row for id, and 2500000 when any row count
     * is positive. A SQLException also yields 2500000.
     */
    public int checkUniqueness(String specification, String id) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        int i = 0;
        String query = "";
        // The query key is built from the specification in lower case, so a specification of
        // "Group" looks up "checkuniquenessofgroup".
        query = parser.getQuery("checkuniquenessof"
                + specification.toLowerCase());
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, id);
            rs = psmt.executeQuery();
            while (rs.next()) {
                // Returns at the first positive count, and the finally block still releases the
                // connection. Rows holding zero are skipped, and an empty result falls through to
                // 0.
                i = rs.getInt(1);
                if (i > 0) return 2500000;
            }
            return 0;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Looks up the id for a role name. When several rows match, the loop keeps the last one; no
     * row and a SQL error both give null.
     */
    public String findRoleID(String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        String id = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("findroleid"));
            psmt.setString(1, role);
            rs = psmt.executeQuery();
            while (rs.next()) {
                id = rs.getString(1);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return null;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return id;
    }

    /**
     * Returns the strings GeneralDBService.selectStrings collects for the role's descendant query,
     * on a connection released in finally.
     */
    public Collection findDescendentsofRole(String role) {
		Connection conn = (Connection) connectionPool.acquire();

		String sql = parser.getQuery("findDescendentsOfRole");
		String[] params = { role };
		try {
			return GeneralDBService.selectStrings(conn, sql, params, logger);
		} finally {
			if (conn != null)
				connectionPool.release(conn);
		}
	}


    /**
     * Single-value lookup of a group id by name through GeneralDBService.selectString, with the
     * connection released in finally.
     */
    public String findGroupID(String group) {
        Connection conn = (Connection) connectionPool.acquire();

        try {

            return GeneralDBService.selectString(conn, parser
                .getQuery("findgroupid"), new String[] { group }, logger);
        } finally {
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Same last-row-wins lookup as findRoleID, but for derived groups. It checks the pool result
     * and returns null when no connection is available.
     */
    public String findDrvGroupID(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return null;
        }
        PreparedStatement psmt = null;
        ResultSet rs = null;
        String id = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("finddrvgroupid"));
            psmt.setString(1, group);
            rs = psmt.executeQuery();
            while (rs.next()) {
                id = rs.getString(1);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return null;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return id;
    }

    public Collection findAllCategorys() {

        // Passes null params, so the keyed category query must have no placeholders.
        return selectStrings(parser.getQuery("findcategorys"), null);

    }

    /**
     * Inserts one category through the single-statement updateString. A SQLException thrown there
     * is logged here and turned into 2500000; otherwise that overload's own code is returned,
     * including 2010004 when no connection is available.
     */
    public int addCategory(String category) {

        try {
            return updateString(parser.getQuery("addcategory"),
                    new String[] { category });
        }
        catch (SQLException sqe) {
            logger.error(new LogRecord(2500000, Util.toString(sqe)));
            return 2500000;
        }
    }

    /**
     * Links each group in the array to one category. A single prepared statement is reused for
     * every row, and one commit follows the loop.
     */
    public int bindUpGroupsInCategory(String[] groups, String category) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("bindupgroupsincategory"));
            String group;
            for (int i = 0; i < groups.length; ++i) {
                group = groups[i];
                // Category binds to the first placeholder and group to the second, the reverse of
                // the argument order.
                psmt.setString(1, category);
                psmt.setString(2, group);

                psmt.executeUpdate();
            }
            // The commit follows the whole loop. Unlike deleteCategory, this method takes no
            // savepoint.
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes a category's group links and then the category row as one unit. Both deletes run
     * after tranjectionbegin, and a failure in either rolls back to the savepoint before 2500000
     * is returned.
     */
    public int deleteCategory(String category) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("deleterelationofcategorygroup"));
	            psmt.setString(1, category);
	            psmt.executeUpdate();
	            // The relation rows are deleted before the category row itself; the second delete
	            // binds the same category to its single placeholder.
	            psmt = conn
	                .prepareStatement(parser.getQuery("deletecategory"));
	            psmt.setString(1, category);
	            psmt.executeUpdate();
	            // The commit covers both deletes. tranjectionend in the finally block then
	            // restores the saved autocommit flag, whether the block succeeded or not.
	            conn.commit();
        	} catch (SQLException sqex) {
        		tranjectioninit(conn, points);
        		logger.error(new LogRecord(2500000, Util.toString(sqex)));
    			return 2500000;
        	} finally{
        		tranjectionend(conn, points);
        	}
        } catch (SQLException sqex) {
            // Reached when tranjectionbegin, the rollback or the autocommit restore throws. The
            // outer finally still releases the connection.
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    public Collection findGroupsOfCategory(String category) {

        // Strings collected by GeneralDBService.selectStrings for the groups linked to the
        // category.
        return selectStrings(parser.getQuery("findgroupsofcategory"),
                new String[] { category });

    }

    /**
     * Deletes all group links of a category. It commits and returns 0 only when at least one row
     * went; otherwise it returns 2010005 without committing.
     */
    public int deleteRelationOfCategoryGroup(String category) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("deleterelationofcategorygroup"));
            psmt.setString(1, category);

            int i = psmt.executeUpdate();
            
            if (i > 0) {
                conn.commit();
                return 0;
            }
            return 2010005;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Removes one group from one category. The update count is not checked, so the result is 0
     * even when no row matched.
     */
    public int exceptGroupFromCategory(String group, String category) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("exceptgroupfromcategory"));
            // Category binds to the first placeholder and group to the second.
            psmt.setString(1, category);
            psmt.setString(2, group);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;

    }

    /**
     * Reads with category=false, so each row supplies only id and name.
     */
    public Collection bindingGroups(String category) {

        return selectGroups(parser.getQuery("bindinggroups"),
                new String[] { category }, false);

    }

    /**
     * Single-value lookup of the category linked to a group. Returns null when the pool has no
     * connection.
     */
    public String getCategory(String group) {

        return selectString(parser.getQuery("findcategory"),
                new String[] { group });
    }

    /**
     * Inserts one group row, id first and name second, and commits. Unlike addAscendant and
     * addDescendant, it links the group into no hierarchy.
     */
    public int addGroup(GroupInfo group) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("addgroup"));
            psmt.setString(1, group.getGroupID());
            psmt.setString(2, group.getGroupName());

            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Renames through the keyed update: the new value binds first and the old key second. When
     * zero rows are updated it returns 2010005 before any commit.
     */
    public int alterGroup(String oldgroup, String newgroup) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("altergroup"));

            psmt.setString(1, newgroup);
            psmt.setString(2, oldgroup);

            int i = psmt.executeUpdate();
            if (i == 0) {

                return 2010005;
            }
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Same rename pattern as alterGroup, applied to derived groups through the alterdrvgroup
     * query.
     */
    public int alterDrvGroup(String oldgroup, String newgroup) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("alterdrvgroup"));

            psmt.setString(1, newgroup);
            psmt.setString(2, oldgroup);

            int i = psmt.executeUpdate();
            if (i == 0) return 2010005;
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes every user link of one group and commits. It returns 0 even when the group had no
     * users.
     */
    public int deleteAllUserfromGroup(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("deletealluserfromgroup"));
            psmt.setString(1, group);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;

    }

    /**
     * Same as deleteAllUserfromGroup, applied to the group's role links.
     */
    public int deleteAllRolefromGroup(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("deleteallrolefromgroup"));
            psmt.setString(1, group);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Runs two hierarchy deletes for one group inside one savepoint, so with autocommit off both
     * take effect or neither does.
     */
    public int deleteHierarchyOfGroup(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
        	Savepoint points = tranjectionbegin(conn);
        	try{
        	
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletehierarchyofgroup1"));
	            // Each of the two statements binds the group to both of its placeholders.
	            psmt.setString(1, group);
	            psmt.setString(2, group);
	            psmt.executeUpdate();
	
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletehierarchyofgroup2"));
	            psmt.setString(1, group);
	            psmt.setString(2, group);
	            psmt.executeUpdate();
	            conn.commit();
            } catch (SQLException sqe) {
            	tranjectioninit(conn, points);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            } finally{
            	tranjectionend(conn, points);
            }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Deletes one group row. It commits and returns 0 only when a row went; otherwise it returns
     * 2010005.
     */
    public int deleteGroup(String group) {

        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("deletegroup"));
            psmt.setString(1, group);

            int i = psmt.executeUpdate();
            if (i > 0) {
                conn.commit();
                return 0;
            }
            return 2010005;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    public int clearInforelateToGroup(String group) {

        // Five deletes, each taking the group as its only parameter, run in this order through
        // updateString. The first failure stops the rest and, with autocommit off, rolls back the
        // earlier ones to the savepoint.
        String[] sqls = { parser.getQuery("deletecg_group"),
                parser.getQuery("deletega_group"),
                parser.getQuery("deletegr_group"),
                parser.getQuery("deletedrvgroup_group"),
                parser.getQuery("deletegsa_group") };
        String[] params = { group };
        
        return updateString(sqls, params);
    }

    public int clearInforelateToCategory(String category) {

        // A single delete bound to the category, run through the same all-or-nothing path.
        String[] sqls = { parser.getQuery("deletecg_category") };
        String[] params = { category };
        
        return updateString(sqls, params);
    }

    /**
     * Adds one user–group link and commits. The update count is not checked.
     */
    public int assignUserToGroup(String user, String group) {

        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("assignusertogroup"));
            // Group binds first and user second, the reverse of the argument order.
            psmt.setString(1, group);
            psmt.setString(2, user);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes one user–group link, again binding group before user. It returns 2010005 without
     * committing when no row matched.
     */
    public int deassignUserFromGroup(String user, String group) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("deassignuserfromgroup"));
            psmt.setString(1, group);
            psmt.setString(2, user);
            int i = psmt.executeUpdate();
            if (i > 0) {
                conn.commit();
                return 0;
            } else return 2010005;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Asks the database whether linking parentGroup above childGroup would form a loop. The keyed
     * query gets the parent once and the child twice.
     */
    public boolean isMakingCycle(String parentGroup, String childGroup) {
        Connection conn = (Connection) connectionPool.acquire();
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
            // Keeps the number from the last row; zero or an empty result means no cycle.
            while (rs.next()) {
                result = rs.getInt(1);
            }
            if (result == 0) return false;
            return true;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            // A SQL error answers true, so a caller that refuses cyclic links also refuses when
            // the check itself fails.
            return true;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}

            if (conn != null) connectionPool.release(conn);
        }
    }

    public Collection getParents(String childGroup) {

        // category=true, so each parent row must supply id, name and category.
        return selectGroups(parser.getQuery("findparentgroup"),
                new String[] { childGroup }, true);
    }

    /**
     * Writes one parent–child link and then updates the set of ascendant–descendant pairs. It uses
     * the caller's connection and does not commit, so the caller owns the transaction. As
     * addAscendant and addDescendant build them, ascendants includes the parent itself and
     * descendants the child itself.
     */
    private void addInheritance(Connection conn, String parentGroup,
            String childGroup, Collection ascendants, Collection descendants)
            throws SQLException {
        // A null or empty name on either side returns without writing anything. The caller then
        // still commits and reports success.
        if (parentGroup == null || parentGroup.length() == 0
                || childGroup == null || childGroup.length() == 0) return;
        PreparedStatement psmt = null;
        // The direct parent–child row is written first, in both hierarchy modes.
        psmt = conn.prepareStatement(parser.getQuery("addparentchildrelationofgroup"));
        psmt.setString(1, parentGroup);
        psmt.setString(2, childGroup);
        psmt.executeUpdate();
        psmt.close();

        // General mode keeps a path count for each ascendant–descendant pair; limited mode only
        // records that the pair exists.
        if (Configure.isGeneralHierarchy()) {
            PreparedStatement psmt2 = null;
            // For each pair (a, d) the query receives a, parent, child, d, a, d. Its rows are read
            // as (ascendant, descendant, count).
            psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumberofgroup1"));
            Iterator itr = ascendants.iterator();
            while (itr.hasNext()) {
                String ascendant = (String) itr.next();
                Iterator /* String */itr2 = descendants.iterator();
                while (itr2.hasNext()) {
                    String descendant = (String) itr2.next();
                    psmt2.setString(1, ascendant);
                    psmt2.setString(2, parentGroup);
                    psmt2.setString(3, childGroup);
                    psmt2.setString(4, descendant);
                    psmt2.setString(5, ascendant);
                    psmt2.setString(6, descendant);
                    ResultSet rs = psmt2.executeQuery();
                    // path_number collects the product of the counts on every row except the (a,
                    // d) row. old keeps that row's stored count, or 0 when none is returned.
                    int path_number = 1;
                    int old = 0;
                    while (rs.next()) {
                        String asc = rs.getString(1);
                        String dsc = rs.getString(2);
                        // A row naming exactly the pair being updated holds its current count, not
                        // a factor of the new paths, so it is set aside.
                        if (asc.compareTo(ascendant) == 0
                                && dsc.compareTo(descendant) == 0) {
                            old = rs.getInt(3);
                            continue;
                        }
                        path_number *= rs.getInt(3);
                    }
                    rs.close();
                    // The new paths through the link are added to the old count. Example: counts 2
                    // for (a, parent) and 3 for (child, d), with an existing 5 for (a, d), give
                    // 2*3 = 6, then 6 + 5 = 11. With no rows at all the product stays 1.
                    path_number += old;

                    if (old == 0) {// path_number 가 기존에 없었음.
                        // With no stored count, (a, d) is inserted with the computed count as its
                        // first value.
                        psmt = conn
                                .prepareStatement(parser
                                        .getQuery("addinheritanceofgroup_generallevel1"));
                        psmt.setString(1, ascendant);
                        psmt.setString(2, descendant);
                        psmt.setInt(3, path_number);

                        psmt.executeUpdate();
                        psmt.close();
                    } else {
                        // An existing pair has its count overwritten with old plus the new
                        // product.
                        psmt = conn
                                .prepareStatement(parser
                                        .getQuery("addinheritanceofgroup_generallevel2"));
                        psmt.setInt(1, path_number);
                        psmt.setString(2, ascendant);
                        psmt.setString(3, descendant);

                        psmt.executeUpdate();
                        psmt.close();
                    }
                }
            }
            psmt2.close();
        } else {

            // Limited mode inserts every ascendant–descendant pair with one reused statement. Two
            // ascendants and three descendants give six inserts.
            psmt = conn.prepareStatement(parser
                    .getQuery("addinheritanceofgroup_limitedlevel"));

            Iterator itr = ascendants.iterator();
            while (itr.hasNext()) {

                String ascendent = (String) itr.next();
                Iterator itr2 = descendants.iterator();
                while (itr2.hasNext()) {

                    String descendent = (String) itr2.next();
                    psmt.setString(1, ascendent);
                    psmt.setString(2, descendent);

                    psmt.executeUpdate();
                }
            }
            psmt.close();
        }
    }

    /**
     * Public entry point. It takes a connection, wraps the private addInheritance in a savepoint
     * and commits; the ascendant and descendant collections are used exactly as given.
     */
    public int addInheritance(String parentGroup, String childGroup,
            Collection ascendants, Collection descendants) {

        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
	    }
	    try {
	    	//tranjection 관련
	    	Savepoint points = tranjectionbegin(conn);
	    	try{
	    		// A failure anywhere in the link or pair writes rolls back to the savepoint taken
	    		// just above.
	    		addInheritance(conn, parentGroup, childGroup, ascendants, descendants);
	    		conn.commit();
	    	} catch (SQLException sq){
	    		tranjectioninit(conn, points);
		    	logger.error(new LogRecord(2500000, Util.toString(sq)));
		        return 2500000;
	    	}finally{
				tranjectionend(conn, points);
	    	}
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
        	if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Creates a new group and places it directly above childGroup, all in one savepoint. The new
     * group's id is the only ascendant, since the group is inserted in this same call.
     */
    public int addAscendant(GroupInfo parentGroup, String childGroup,
            Collection descendants) {

        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;

        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
        		String parentID = parentGroup.getGroupID();
	
	            // Uses the same addgroup insert as addGroup, binding id first and name second.
	            psmt1 = conn.prepareStatement(parser.getQuery("addgroup"));
	            psmt1.setString(1, parentID);
	            psmt1.setString(2, parentGroup.getGroupName());

                psmt1.executeUpdate();
                Collection ascendants = new ArrayList();
                ascendants.add(parentID);

                // descendants come from the caller, and each is paired with the new parent id.
                addInheritance(conn, parentID, childGroup, ascendants,
                        descendants);
                conn.commit();
        	} catch (SQLException sq){
        		tranjectioninit(conn, points);
            	logger.error(new LogRecord(2500000, Util.toString(sq)));
		        return 2500000;
        	}finally{
        		tranjectionend(conn, points);
        	}
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Mirror of addAscendant. It inserts childGroup as a new group, hangs it directly under
     * parentGroup, and pairs the caller's ascendants with the new child as the only descendant.
     */
    public int addDescendant(String parentGroup, GroupInfo childGroup,
            Collection ascendants) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;

        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            String childID = childGroup.getGroupID();
	
	            psmt1 = conn.prepareStatement(parser.getQuery("addgroup"));
	            psmt1.setString(1, childID);
	            psmt1.setString(2, childGroup.getGroupName());
	
	            psmt1.executeUpdate();
	
	            // A group inserted in this call has no descendants yet, so the list holds only its
	            // own id.
	            Collection descendants = new ArrayList();
	            descendants.add(childID);
	
	            addInheritance(conn, parentGroup, childID, ascendants,
	                    descendants);
	
	            conn.commit();
        	} catch (SQLException sq){
        		tranjectioninit(conn, points);
		    	logger.error(new LogRecord(2500000, Util.toString(sq)));
		        return 2500000;
        	}finally{
				tranjectionend(conn, points);
        	}
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes the direct parentRole–childRole link through the non-group keyed queries, then
     * adjusts the pair rows. All of this runs inside one savepoint.
     */
    public int deleteInheritance(String parentRole, String childRole) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("deleteparentchildrelation"));
	            psmt.setString(1, parentRole);
	            psmt.setString(2, childRole);
	            psmt.executeUpdate(); // inheritance.
	
	            // General mode subtracts, from each affected pair's count, the paths that ran
	            // through the removed link.
	            if (Configure.isGeneralHierarchy()) {
	                PreparedStatement psmt2 = null;
	                // Both lists are read on the transaction's own connection, inside the
	                // savepoint.
	                Collection ascendants = GeneralDBService.selectStrings(conn,
	                        parser.getQuery("findascendents"),
	                        new String[] { parentRole }, logger);
	
	                Collection descendants = GeneralDBService.selectStrings(conn,
	                        parser.getQuery("finddescendents"),
	                        new String[] { childRole }, logger);
	
	                // The endpoints themselves are appended, so the pair loop also visits (parent,
	                // child), (parent, d) and (a, child).
	                ascendants.add(parentRole);
	                descendants.add(childRole);
	
	                // Each pair query gets a, parent, child, d, a, d, the same binding order as in
	                // addInheritance.
	                psmt2 = conn
	                        .prepareStatement(parser
	                                .getQuery("infotocalculatepathnumber2"));
	                Iterator itr = ascendants.iterator();
	                while (itr.hasNext()) {
	                    String ascendant = (String) itr.next();
	                    Iterator /* String */itr2 = descendants.iterator();
	                    while (itr2.hasNext()) {
	                        String descendant = (String) itr2.next();
	                        psmt2.setString(1, ascendant);
	                        psmt2.setString(2, parentRole);
	                        psmt2.setString(3, childRole);
	                        psmt2.setString(4, descendant);
	                        psmt2.setString(5, ascendant);
	                        psmt2.setString(6, descendant);
	
	                        ResultSet rs = psmt2.executeQuery();
	                        int path_number = 1;
	                        int old = 0;
	                        if (ascendant.compareTo(parentRole) == 0) {// ascendant
	                            // 가
	                            // parentRole인
	                            // 경우
	                            if (descendant.compareTo(childRole) != 0) {
	                                // descendant가 childRole이 아닌경우
	                                while (rs.next()) {
	                                    // Pair (parentRole, d): the row naming the pair is its
	                                    // stored count, and the count on any other row is taken as
	                                    // the number of lost paths. It is assigned, not
	                                    // multiplied.
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number = rs.getInt(3);
	                                }
	                            } else {
	                                // descendant가 childRole인 경우 하나의 결과만 얻어짐.
	                                while (rs.next()) {
	                                    // Pair (parentRole, childRole): only the stored count is
	                                    // read and path_number stays 1, so exactly one path is
	                                    // removed. Example: a stored 1 becomes 0.
	                                    old = rs.getInt(3);
	                                }
	                            }
	                        } else {
	                            if (descendant.compareTo(childRole) == 0) {// descendant가
	                                // childRole인
	                                // 경우
	                                while (rs.next()) {
	                                    // Pair (a, childRole) where a is above the parent: handled
	                                    // like the (parentRole, d) case, with the one other row
	                                    // giving the lost count.
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number = rs.getInt(3);
	                                }
	                            } else {
	                                // 이경우에는 결과값 이 두개가 나온다.
	                                while (rs.next()) {
	                                    // A pair touching neither endpoint: the counts of the two
	                                    // other rows multiply. Example: counts 2 and 3 with a
	                                    // stored 11 give 11 - 6 = 5, which undoes the 6 paths
	                                    // addInheritance added.
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number *= rs.getInt(3);
	                                }
	                            }
	                        }
	
	                        // The stored count minus the paths that used the link becomes the
	                        // pair's new count.
	                        path_number = old - path_number;
	                        psmt = conn
	                                .prepareStatement(parser
	                                        .getQuery("updateinheritance"));
	                        psmt.setInt(1, path_number);
	                        psmt.setString(2, ascendant);
	                        psmt.setString(3, descendant);
	                        psmt.executeUpdate();
	
	                        // A statement with no bound parameters runs after every pair update.
	                        psmt = conn
	                                .prepareStatement(parser
	                                        .getQuery("deleteinheritance_generallevel"));
	                        psmt.executeUpdate();
	
	                    }
	                }
	            } else {
	                // Limited mode issues one delete that binds the parent twice and then the
	                // child twice.
	                psmt = conn.prepareStatement(parser
	                        .getQuery("deleteinheritance_limitedlevel"));
	                psmt.setString(1, parentRole);
	                psmt.setString(2, parentRole);
	                psmt.setString(3, childRole);
	                psmt.setString(4, childRole);
	                psmt.executeUpdate();
	            }
	            conn.commit();
	        } catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
       
		} catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Group counterpart of deleteInheritance. It uses the same case analysis and arithmetic on the
     * group keyed queries, and closes each statement before the next one replaces it.
     */
    public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        PreparedStatement psmt = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("deleteparentchildrelationofgroup"));
	            psmt.setString(1, parentGroup);
	            psmt.setString(2, childGroup);
	            psmt.executeUpdate();// inheritance삭제
	
	            if (Configure.isGeneralHierarchy()) {
	                PreparedStatement psmt2 = null;
	
	                Collection ascendants = GeneralDBService.selectStrings(conn,
	                        parser.getQuery("findascendentgroups"),
	                        new String[] { parentGroup }, logger);
	
	                Collection descendants = GeneralDBService.selectStrings(conn,
	                        parser.getQuery("finddescendentgroups"),
	                        new String[] { childGroup }, logger);
	
	                // The endpoints are appended as in deleteInheritance, so pairs that touch the
	                // parent or child directly are visited too.
	                ascendants.add(parentGroup);
	                descendants.add(childGroup);
	
	                psmt2 = conn
	                        .prepareStatement(parser
	                                .getQuery("infotocalculatepathnumberofgroup2"));
	                Iterator itr = ascendants.iterator();
	                while (itr.hasNext()) {
	                    String ascendant = (String) itr.next();
	                    Iterator /* String */itr2 = descendants.iterator();
	                    while (itr2.hasNext()) {
	                        String descendant = (String) itr2.next();
	                        psmt2.setString(1, ascendant);
	                        psmt2.setString(2, parentGroup);
	                        psmt2.setString(3, childGroup);
	                        psmt2.setString(4, descendant);
	                        psmt2.setString(5, ascendant);
	                        psmt2.setString(6, descendant);
	
	                        ResultSet rs = psmt2.executeQuery();
	                        int path_number = 1;
	                        int old = 0;
	                        if (ascendant.compareTo(parentGroup) == 0) {// ascendant
	                            // 가
	                            // parentGroup인
	                            // 경우
	                            if (descendant.compareTo(childGroup) != 0) {
	                                // descendant가 childGroup이 아닌경우
	                                while (rs.next()) {
	                                    // Pair (parentGroup, d): the single other row's count is
	                                    // assigned as the number of lost paths.
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number = rs.getInt(3);
	                                }
	                            } else {
	                                // descendant가 childGroup인 경우 하나의 결과만 얻어짐.
	                                while (rs.next()) {
	                                    // Pair (parentGroup, childGroup): the new count is the
	                                    // stored count minus 1, for the direct link.
	                                    old = rs.getInt(3);
	                                }
	                            }
	                        } else {
	                            if (descendant.compareTo(childGroup) == 0) {// descendant가
	                                // childGroup인
	                                // 경우
	                                while (rs.next()) {
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number = rs.getInt(3);
	                                }
	                            } else {
	                                // 이경우에는 결과값 이 두개가 나온다.
	                                while (rs.next()) {
	                                    // The counts of the two other rows multiply for a pair
	                                    // that touches neither endpoint.
	                                    if (rs.getString(1).compareTo(ascendant) == 0
	                                            && rs
	                                                    .getString(2)
	                                                    .compareTo(descendant) == 0)
	                                        old = rs.getInt(3);
	                                    else path_number *= rs.getInt(3);
	                                }
	                            }
	                        }
	
	                        // New count = stored count - lost paths. Example: a stored 7 with
	                        // other counts 1 and 3 gives 7 - 3 = 4.
	                        path_number = old - path_number;
	                        // Closes the statement from the relation delete or the previous pair
	                        // before it is replaced.
	                        psmt.close();
	                        psmt = conn
	                                .prepareStatement(parser
	                                        .getQuery("updateinheritanceofgroup"));
	                        psmt.setInt(1, path_number);
	                        psmt.setString(2, ascendant);
	                        psmt.setString(3, descendant);
	                        psmt.executeUpdate();
	
	                        psmt.close();
	                        psmt = conn
	                                .prepareStatement(parser
	                                        .getQuery("deleteinheritanceofgroup_generallevel"));
	                        // Runs after each pair update with no parameters bound.
	                        psmt.executeUpdate();
	                    }
	                }
	                psmt2.close();
	            } else {
	                // Limited mode runs one delete binding parent, parent, child, child.
	                psmt = conn.prepareStatement(parser
	                        .getQuery("deleteinheritanceofgroup_limitedlevel"));
	                psmt.setString(1, parentGroup);
	                psmt.setString(2, parentGroup);
	                psmt.setString(3, childGroup);
	                psmt.setString(4, childGroup);
	                psmt.executeUpdate();
	            }
	            conn.commit();
	
	        } catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }

        } catch (SQLException sqex) {
			logger.error(new LogRecord(2500000, Util
					.toString(sqex)));
			return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * 주어진 category에 속하면서 hierarchy 극단에 존재하는 노드들을 반환한다.
     * 
     * @param category
     *        검사할 category.
     * @return 조건에 맞는 노드들.
     */
    public Collection getRoots(String category) {

        // category=true, so each root row supplies id, name and category.
        return selectGroups(parser.getQuery("findrootgroup"),
                new String[] { category }, true);
    }

    /**
     * The empty params array binds nothing, and category=false reads only id and name.
     */
    public Collection getRoots() {

        return selectGroups(parser.getQuery("findrootwithoutcategory"),
                new String[] {}, false);

    }

    /**
     * 주어진 그룹의 직속 하부 그룹들을 가져온다.
     * 
     * @param parentGroup
     *        자식들을 구할 부모 그룹.
     * @return 자식 그룹들의 정보.
     */
    public Collection getChildrenGroups(String parentGroup) {
        // Direct children are read together with their category column.
        return selectGroups(parser.getQuery("findchildrengroup"),
                new String[] { parentGroup }, true);
    }

    /**
     * Strings from findascendentgroups, the same keyed query deleteInheritanceOfGroup uses for its
     * ancestor list.
     */
    public Collection findAscendentGroups(String group) {
        return selectStrings(parser.getQuery("findascendentgroups"),
                new String[] { group });
    }

    /**
     * Strings from finddescendentgroups, the query deleteInheritanceOfGroup uses for its
     * descendant list.
     */
    public Collection findDescendentGroups(String group) {
        return selectStrings(parser.getQuery("finddescendentgroups"),
                new String[] { group });
    }

    /**
     * Groups the user is directly assigned to, read with id, name and category.
     */
    public Collection assignedGroups(String user) {
       
        return selectGroups(parser.getQuery("assignedgroups"),
                new String[] { user }, true);

    }

    /**
     * Users linked to the group, built by GeneralDBService.selectUsers.
     */
    public Collection assignedUsers(String group) {
      
        return selectUsers(parser.getQuery("assignedusers"),
                new String[] { group });
    }

    /**
     * The keyed query takes the user at both placeholders; groups come back with category.
     */
    public Collection authroizedGroups(String user) {

        return selectGroups(parser.getQuery("authroizedgroups"),
                new String[] { user, user }, true);
    }

    /**
     * The group fills both placeholders of the authorized-users query.
     */
    public Collection authorizedUsers(String group) {

        return selectUsers(parser.getQuery("authorizedusersofgroup"),
                new String[] { group, group });
    }

    /**
     * Links a group to a role, group bound first, and commits. The result does not depend on the
     * update count.
     */
    public int assignRole(String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("assignrole"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();

            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes one group–role link. It returns 2010005 without committing when nothing matched.
     */
    public int deassignRole(String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("deassignrole"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            int i = psmt.executeUpdate();
            if (i > 0) {

                conn.commit();
                return 0;
            } else return 2010005;

        } catch (SQLException sqex) {

            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) {
                    psmt.close();

                }
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Fills the map from the first row only, so it holds at most one entry, column 1 mapped to
     * column 2, even when the query returns several rows. An empty result gives an empty map.
     */
    public Map containsGroupInheritance(Collection groups) {

        Connection conn = (Connection) connectionPool.acquire();
        Statement stmt = null;
        ResultSet rs = null;
        Map invalidGroups = new HashMap();
        try {
            String groupSet = Util.roles2DataForm(groups);
            // The group collection is rendered by Util.roles2DataForm into {0} of the query text,
            // so a plain Statement runs it.
            String query = MessageFormat.format(parser
                .getQuery("containsgroupinheritance"), groupSet);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                invalidGroups.put(rs.getString(1), rs.getString(2));
            }
            return invalidGroups;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            // A failure returns a fresh empty map, not the partly filled one.
            return new HashMap();
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException sqex) {}

            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Creates a derived group and its member list in one savepoint: one insert binding the name
     * twice, then one row for each entry of groups, in iteration order.
     */
    public int createDrvGroup(String drvGroup, Collection groups) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;

        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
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
	            conn.commit();
        	} catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Tears down a derived group in three ordered deletes inside one savepoint: its role links,
     * then its member links, then the derived group row.
     */
    public int disjointDrvGroup(String drvGroup) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt1 = conn.prepareStatement(parser
	                .getQuery("deletedrvgroupallrole"));
	            psmt1.setString(1, drvGroup);
	            psmt1.executeUpdate();
	
	            psmt2 = conn
	                .prepareStatement(parser.getQuery("disjointdrvgroup"));
	            psmt2.setString(1, drvGroup);
	            psmt2.executeUpdate();
	
	            psmt3 = conn.prepareStatement(parser.getQuery("deletedrvgroup"));
	            psmt3.setString(1, drvGroup);
	            psmt3.executeUpdate();
	
	            conn.commit();
        	}catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();
                if (psmt2 != null) psmt2.close();
                if (psmt3 != null) psmt3.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Links a role to a derived group, group bound first, and commits.
     */
    public int assignRoleToDrvGroup(String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("assignroletodrvgroup"));
            psmt.setString(1, group);
            psmt.setString(2, role);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes one derived-group role link. It returns 2010005 without committing when no row
     * matched.
     */
    public int deassignRoleFromdrvGroup(String drvGroup, String role) {
		Connection conn = (Connection) connectionPool.acquire();
		PreparedStatement psmt1 = null;
		try {
			psmt1 = conn.prepareStatement(parser
					.getQuery("deletedrvgrouprole"));
			psmt1.setString(1, drvGroup);
			psmt1.setString(2, role);
			int i = psmt1.executeUpdate();
			if (i > 0) {
				conn.commit();
				return 0;
			} else
				return 2010005;
		} catch (SQLException sqex) {
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt1 != null)
					psmt1.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				connectionPool.release(conn);
    	}
    }

    /**
     * Creates a user session row and one row for each active role, all in one savepoint.
     */
    public int createSession(String session, String instance,
            Collection hisActiveRoles) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser.getQuery("createsession1"));
	
	            psmt.setString(1, session);
	            psmt.setString(2, instance);
	            // Sessions created here always carry the literal "User" in their third column.
	            psmt.setString(3, "User");
	            psmt.executeUpdate();
	
	            psmt2 = conn.prepareStatement(parser.getQuery("createsession2"));
	
	            Iterator i = hisActiveRoles.iterator();
	            String hisRole;
	            while (i.hasNext()) {
	                hisRole = (String) i.next();
	                
	         
	                // Roles are inserted in iteration order, one row each; a role listed twice is
	                // inserted twice.
	                psmt2.setString(1, session);
	                psmt2.setString(2, hisRole);
	                psmt2.executeUpdate();
	            }
	            conn.commit();
            }catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
                
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Binds group then role and builds Role objects through GeneralDBService.selectRoles.
     */
    public Collection considerHierarchyToAssign(String group, String role) {

        return selectRoles(parser.getQuery("considerhierarchytoassign"),
                new String[] { group, role });

    }

    /**
     * Strings for the groups directly holding the role.
     */
    public Collection findGroupAssignThisRole(String role) {

        return selectStrings(parser.getQuery("findgroupassignthisrole"),
                new String[] { role });
    }

    /**
     * Strings for the derived groups holding the role.
     */
    public Collection findDrvGroupAssignThisRole(String role) {

        return selectStrings(parser.getQuery("finddrvgroupassignthisrole"),
                new String[] { role });
    }

    /**
     * The availability query takes the role at all eight placeholders. This variant builds user
     * objects; findAvailableUserOfRole runs the same query for plain strings.
     */
    public Collection getAvailableUserOfRole(String role) {

        return selectUsers(parser.getQuery("findavailableuserofrole"),
                new String[] { role, role, role, role, role, role, role, role });
    }

    /**
     * Role objects from the eight-placeholder availability query, with the user at every slot.
     */
    public Collection getAvailableRoleOfUser(String user) {

        return selectRoles(parser.getQuery("findavailableroleofuser"),
                new String[] { user, user, user, user, user, user, user, user });
    }

    /**
     * Same query as getAvailableUserOfRole, collected as strings.
     */
    public Collection findAvailableUserOfRole(String role) {

        return selectStrings(parser.getQuery("findavailableuserofrole"),
                new String[] { role, role, role, role, role, role, role, role });
    }

    /**
     * String form of getAvailableRoleOfUser, over the same query and bindings.
     */
    public Collection findAvailableRoleOfUser(String user) {

        return selectStrings(parser.getQuery("findavailableroleofuser"),
                new String[] { user, user, user, user, user, user, user, user });
    }

    /**
     * The group fills both placeholders.
     */
    public Collection findThisRolesAtHisAscendents(String group) {

        return selectStrings(parser.getQuery("findthisrolesathisascendents"),
                new String[] { group, group });
    }

    /**
     * Removes one user–role assignment. The commit runs before the count is checked, so 2010005
     * comes back after committing an update that changed nothing.
     */
    public int deassignUser(String user, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;

        try {
            psmt = conn.prepareStatement(parser.getQuery("deassignuser"));
            psmt.setString(1, user);
            psmt.setString(2, role);
            boolean rs = psmt.executeUpdate() > 0;
            conn.commit();
            if (rs) return 0;
            else return 2010005;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Binds the user four times and the role fifth. The last row's count decides; no rows and a
     * SQL error both give false.
     */
    public boolean hasHisGroupThisRole(String user, String role) {
        Connection conn = (Connection) connectionPool.acquire();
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
            while (rs.next())
                count = rs.getInt(1);

            if (count == 0) return false;
            else return true;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return false;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Gathers the sessions affected by a group–role pair from three sources: user sessions, group
     * sessions and derived-group sessions. makeUSRList groups each result per user.
     */
    public Collection getSessionUsingRoleOfThisGroup(String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        try {

            String Query = parser
                    .getQuery("findsessionusingroleofthisgroup");
            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1, group);
            psmt1.setString(2, group);
            psmt1.setString(3, role);
            psmt1.setString(4, role);
            rs1 = psmt1.executeQuery();
            Collection invalidUSR = makeUSRList(rs1);

            Query = parser
                    .getQuery("findgroupsessionusingroleofthisgroup");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, group);
            psmt2.setString(2, group);
            psmt2.setString(3, role);
            psmt2.setString(4, role);
            rs2 = psmt2.executeQuery();
            Collection invalidGSR = makeUSRList(rs2);

            Query = parser
                    .getQuery("finddrvgroupsessionusingroleofthisgroup");
            psmt3 = conn.prepareStatement(Query);
            // The derived-group query binds group, group, group, role, group, group, role, group
            // across its eight placeholders.
            psmt3.setString(1, group);

            psmt3.setString(2, group);
            psmt3.setString(3, group);
            psmt3.setString(4, role);
            psmt3.setString(5, group);

            psmt3.setString(6, group);
            psmt3.setString(7, role);
            psmt3.setString(8, group);
            rs3 = psmt3.executeQuery();
            Collection invalidDGSR = makeUSRList(rs3);
            // The lists are joined with addAll, not merged, so a user found by more than one query
            // appears in several UserSession entries.
            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);

            return invalidUSR;

        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();
                if (psmt2 != null) psmt2.close();
                if (psmt3 != null) psmt3.close();

                if (rs1 != null) rs1.close();
                if (rs2 != null) rs2.close();
                if (rs3 != null) rs3.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Same three-source collection as getSessionUsingRoleOfThisGroup, for a group link. Each query
     * binds the child twice and the parent four times.
     */
    public Collection getDependencyOfGroupHierarchy(String parentGroup,
            String childGroup) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;

        try {
            String Query = parser
                    .getQuery("finddependencyofgrouphierarchy");
            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1, childGroup);
            psmt1.setString(2, childGroup);
            psmt1.setString(3, parentGroup);
            psmt1.setString(4, parentGroup);
            psmt1.setString(5, parentGroup);
            psmt1.setString(6, parentGroup);
            rs1 = psmt1.executeQuery();
            Collection invalidUSR = makeUSRList(rs1);
            Query = parser
                    .getQuery("findgroupdependencyofgrouphierarchy");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, childGroup);
            psmt2.setString(2, childGroup);
            psmt2.setString(3, parentGroup);
            psmt2.setString(4, parentGroup);
            psmt2.setString(5, parentGroup);
            psmt2.setString(6, parentGroup);
            rs2 = psmt2.executeQuery();
            Collection invalidGSR = makeUSRList(rs2);

            Query = parser
                    .getQuery("finddrvgroupdependencyofgrouphierarchy");
            psmt3 = conn.prepareStatement(Query);
            psmt3.setString(1, childGroup);
            psmt3.setString(2, childGroup);
            psmt3.setString(3, parentGroup);
            psmt3.setString(4, parentGroup);
            psmt3.setString(5, parentGroup);
            psmt3.setString(6, parentGroup);
            rs3 = psmt3.executeQuery();
            Collection invalidDGSR = makeUSRList(rs3);

            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);

            return invalidUSR;

        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();

                if (psmt2 != null) psmt2.close();

                if (psmt3 != null) psmt3.close();

                if (rs1 != null) rs1.close();
                if (rs2 != null) rs2.close();
                if (rs3 != null) rs3.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }

    }

    /**
     * Role-hierarchy version. Each of the three queries binds child, child, parent, parent, and
     * the results are joined in the order user, group, derived group.
     */
    public Collection getDependencyOfRoleHierarchy(String parentRole,
            String childRole) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        PreparedStatement psmt3 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;

        try {
            String Query = parser
                    .getQuery("finddependencyofrolehierarchy");
            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1, childRole);
            psmt1.setString(2, childRole);
            psmt1.setString(3, parentRole);
            psmt1.setString(4, parentRole);
            rs1 = psmt1.executeQuery();
            Collection invalidUSR = makeUSRList(rs1);
            Query = parser
                    .getQuery("findgroupdependencyofrolehierarchy");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, childRole);
            psmt2.setString(2, childRole);
            psmt2.setString(3, parentRole);
            psmt2.setString(4, parentRole);
            rs2 = psmt2.executeQuery();
            Collection invalidGSR = makeUSRList(rs2);

            Query = parser
                    .getQuery("finddrvgroupdependencyofrolehierarchy");
            psmt3 = conn.prepareStatement(Query);
            psmt3.setString(1, childRole);
            psmt3.setString(2, childRole);
            psmt3.setString(3, parentRole);
            psmt3.setString(4, parentRole);
            rs3 = psmt3.executeQuery();
            Collection invalidDGSR = makeUSRList(rs3);

            invalidUSR.addAll(invalidGSR);
            invalidUSR.addAll(invalidDGSR);

            return invalidUSR;

        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();

                if (psmt2 != null) psmt2.close();

                if (psmt3 != null) psmt3.close();

                if (rs1 != null) rs1.close();
                if (rs2 != null) rs2.close();
                if (rs3 != null) rs3.close();
            } catch (SQLException sqex) {}

            if (conn != null) connectionPool.release(conn);
        }

    }

    /**
     * Roles assigned straight to the group, one placeholder.
     */
    public Collection directAssignedRolesOfGroup(String group) {

        return selectRoles(parser.getQuery("directassignedrolesofgroup"),
                new String[] { group });
    }

    /**
     * Groups assigned straight to the role, read with category.
     */
    public Collection directAssignedGroupsOfRole(String role) {

        return selectGroups(parser.getQuery("directassignedgroupsOfrole"),
                new String[] { role }, true);
    }

    /**
     * The group fills both placeholders of the authorized-roles query.
     */
    public Collection directAuthorizedRolesOfGroup(String group) {

        return selectRoles(parser.getQuery("directauthorizedrolesofgroup"),
                new String[] { group, group });
    }

    /**
     * The single argument fills both placeholders; the groups come back with category.
     */
    public Collection directAuthorizedGroupsOfRole(String group) {

        return selectGroups(parser.getQuery("directauthorizedgroupsofrole"),
                new String[] { group, group }, true);
    }

    /**
     * Wrapper around GeneralDBService.selectUsers. A missing connection logs 2010004 and yields
     * the immutable empty list.
     */
    protected Collection selectUsers(String sql, String[] params) {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        try {
            return GeneralDBService.selectUsers(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * Instance wrapper that supplies a pooled connection and this class's logger to the static
     * selectGroups.
     */
    protected Collection selectGroups(String sql, String[] params,
            boolean category) {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        try {
            return selectGroups(con, sql, params, logger, category);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * Binds params in order from position 1, skipping binding when params is null, and maps each
     * row to a DefaultGroupInfo; with category true a third column is read. Errors are logged and
     * the groups read before the failure are still returned, so the result is never null. The
     * connection belongs to the caller and is not released here.
     */
    public static Collection selectGroups(Connection con, String sql,
            String[] params, Log logger, boolean category) {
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

    /**
     * Borrows a connection for GeneralDBService.selectStrings and returns the immutable empty list
     * when none is available.
     */
    protected Collection selectStrings(String sql, String[] params) {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        try {
            return GeneralDBService.selectStrings(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * Same wrapper pattern for GeneralDBService.selectRoles.
     */
    protected Collection selectRoles(String sql, String[] params) {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        try {
        	return GeneralDBService.selectRoles(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * Single-statement write through GeneralDBService.updateString. Unlike in the array form, a
     * SQLException from the delegate reaches the caller.
     */
    protected int updateString(String sql, String[] params) throws SQLException {
        Connection con = (Connection) connectionPool.acquire();
        if (con == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }
        try {
            return GeneralDBService.updateString(con, sql, params, logger);
        } finally {
            connectionPool.release(con);
        }
    }

    /**
     * Runs several statements as one unit, binding the same params to each. Every step goes
     * through the private updateString, which reports failure as false instead of throwing.
     */
    protected int updateString(String[] sql, String[] params) {
        Connection conn = (Connection) connectionPool.acquire();
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return 2010004;
        }

        PreparedStatement psmt = null;
        try {
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            boolean result = true;
	
		        // Stops at the first statement that fails. Example: of three statements, if the
		        // second fails, the third never runs, the first is rolled back to the savepoint
		        // when autocommit is off, and 2500000 is returned.
		        for(int i = 0; i<sql.length; i++){
		            result = updateString(sql[i], params, conn);
		            if(!result)break;
		        }
		        
		        // The commit runs only when every statement succeeded.
		        if (result){
		        	conn.commit();
		        	return 0;
		        }
		        
		        tranjectioninit(conn, points);
		        
				return 2500000; // sql이 하나라도 실패하면 다 실패.
        	} catch (SQLException sq){
        		// A SQLException here can come only from commit or the rollback. The autocommit
        		// flag is restored and 2500000 is returned.
        		tranjectionend(conn, points);
				logger.error(new LogRecord(2500000, Util.toString(sq)));
		        return 2500000;	
        	} finally {
    			// Restores the flag saved by tranjectionbegin on each path out of the inner block,
    			// the same work tranjectionend does.
    			if (!Configure.isAutoCommit()) conn.setAutoCommit(commitstatus);
        	}
        } catch (SQLException sqex) {
			logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
        } finally {

            try {
                if (psmt != null) {
                    psmt.close();

                }
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }
    
    /**
     * Prepares and binds one statement. A failed execute returns false without logging; a failed
     * prepare or bind is logged first. Binding every entry of param requires the statement to have
     * at least that many placeholders.
     */
    private boolean updateString(String sql, String[] param, Connection conn){
    	PreparedStatement psmt;
    	try {
			psmt = conn.prepareStatement(sql);
	        for (int i = 0; i < param.length; i++) {
	        	
	            psmt.setString(i + 1, param[i]);
	        }
	        
	        try{
		        psmt.executeUpdate();
	        } catch (SQLException ex){
	    		return false;
	        }
	    
			return true;
		} catch (SQLException sqex) {

			logger.error(new LogRecord(2500000, Util
					.toString(sqex)));
			return false;
		}

	}

    /**
     * The group fills both placeholders.
     */
    public Collection inheritedAssignedRolesOfGroup(String group) {

        return selectRoles(parser.getQuery("inheritedassignedrolesofgroup"),
                new String[] { group, group });
    }

    /**
     * The role fills both placeholders; groups come back with category.
     */
    public Collection inheritedAssignedGroupsOfRole(String role) {

        return selectGroups(parser.getQuery("inheritedassignedgroupsofrole"),
                new String[] { role, role }, true);
    }

    /**
     * The group fills all four placeholders.
     */
    public Collection inheritedAuthorizedRolesOfGroup(String group) {

        return selectRoles(parser.getQuery("inheritedauthorizedrolesofgroup"),
                new String[] { group, group, group, group });
    }

    /**
     * The role fills all four placeholders; groups come back with category.
     */
    public Collection inheritedAuthorizedGroupsOfRole(String role) {

        return selectGroups(parser.getQuery("inheritedauthorizedgroupsofrole"),
                new String[] { role, role, role, role }, true);
    }

    /**
     * Lists the operations a user may apply to an object. Object binds first and user second, and
     * column 2 equal to 0 gives true.
     */
    public Collection userOperationsOnObject(String user, String object) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();
        String query = parser.getQuery("useroperationsonobject");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, object);
            psmt.setString(2, user);
            rs = psmt.executeQuery();
            while (rs.next()) {
                result.add(new Operation(rs.getString(1), (rs.getInt(2) == 0)));
            }
            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Builds a user's permissions the way getObjects does, creating column 1 reflectively and
     * decoding column 2. One bad row empties the whole result.
     */
    public Collection userPermissions(String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();
        String query = parser.getQuery("userpermissions");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, user);
            rs = psmt.executeQuery();

            String className;
            String value;
            while (rs.next()) {
                className = rs.getString(1);
                value = rs.getString(2);
                try {
                    ObjectModel om = (ObjectModel) Class.forName(className)
                            .newInstance();
                    om.decode(value, logger);
                    result.add(new Permission(om, rs.getString(3),
                            (rs.getInt(4) == 0)));
                } catch (Exception e) {
                    logger.error(new LogRecord(2500000, Util.toString(e)));
                    return Collections.EMPTY_LIST;
                }
            }
            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Returns a one-element list holding a new Session named after the user, with one Role per row
     * from columns 1 and 2. With no rows the list still holds that session, with no roles.
     */
    public Collection defaultUserSessions(String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Sessions = null;
        String query = parser.getQuery("defaultusersessions");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, user);
            rs = psmt.executeQuery();
            Session session = new Session(user);

            while (rs.next()) {
                session.addRole(new Role(rs.getString(1), rs.getString(2)));
            }
            // Closed here and again in finally; under JDBC, closing an already closed statement or
            // result set has no effect.
            psmt.close();
            rs.close();

            Sessions = new ArrayList();
            Sessions.add(session);

            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * The group's own permissions, with the group bound to both placeholders. Rows are built as in
     * userPermissions, and one failing row discards the list.
     */
    public Collection directGroupPermissions(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Permissions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            String query = parser.getQuery("directgrouppermissions");
            psmt = conn.prepareStatement(query);
            psmt.setString(1, group);
            psmt.setString(2, group);
            rs = psmt.executeQuery();

            String className;
            String value;
            while (rs.next()) {
                className = rs.getString(1);
                value = rs.getString(2);
                try {
                    ObjectModel om = (ObjectModel) Class.forName(className)
                            .newInstance();
                    om.decode(value, logger);
                    Permissions.add(new Permission(om, rs.getString(3),
                            (rs.getInt(4) == 0)));
                } catch (Exception e) {
                    logger.error(new LogRecord(2500000, Util.toString(e)));
                    return Collections.EMPTY_LIST;
                }
            }
            return Permissions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }

    }

    /**
     * Inherited permissions, with the group at all four placeholders. Row handling matches
     * directGroupPermissions.
     */
    public Collection inheritedGroupPermissions(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Permissions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            String query = parser.getQuery("inheritedgrouppermissions");
            psmt = conn.prepareStatement(query);
            psmt.setString(1, group);
            psmt.setString(2, group);
            psmt.setString(3, group);
            psmt.setString(4, group);
            rs = psmt.executeQuery();

            String className = "";
            String value = "";
            while (rs.next()) {
                className = rs.getString(1);
                value = rs.getString(2);
                try {
                    ObjectModel om = (ObjectModel) Class.forName(className)
                            .newInstance();
                    om.decode(value, logger);
                    Permissions.add(new Permission(om, rs.getString(3),
                            (rs.getInt(4) == 0)));
                } catch (Exception e) {
                    logger.error(new LogRecord(2500000, Util.toString(e)));
                    return Collections.EMPTY_LIST;
                }
            }

            return Permissions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}

            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Groups rows into Session objects by column 1 and adds a Role from columns 2 and 3 for each
     * row. The rows of one session must be adjacent to form a single Session.
     */
    public Collection getGroupRoleOfSessions(String group, String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection invalidSessionRoles = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            String query = parser.getQuery("findgrouproleofsessions");
            psmt = conn.prepareStatement(query);
            // The eleven placeholders take user, user, group, user, group, user, user, group,
            // user, group, user, in that order.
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

            String temp = "";
            String session = "";
            Session sr = null;
            while (rs.next()) {
                session = rs.getString(1);
                // A row for the same session as the previous one adds its role to it. Otherwise
                // the finished session is stored and a new one begins; the last one is stored
                // after the loop. Example: rows s1, s1, s2 give two sessions, with two roles and
                // one role.
                if (temp.compareTo(session) == 0) {
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                } else {
                    if (sr != null) invalidSessionRoles.add(sr);

                    sr = new Session(session);
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                }
                temp = session;
            }
            if (sr != null) invalidSessionRoles.add(sr);
            return invalidSessionRoles;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }

    }

    /**
     * Renders the role collection into {0} of the query text and returns a Role built from columns
     * 1 and 2 of each row.
     */
    public Collection containsInheritance(Collection roles) {
        Connection conn = (Connection) connectionPool.acquire();
        String roleset = Util.roles2DataForm(roles);
        Collection result = new ArrayList();
        String query = MessageFormat.format(parser
                .getQuery("containsinheritancegroup"), roleset);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);

            while (rs.next()) {
                result.add(new Role(rs.getString(1), rs.getString(2)));
            }
            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * null params, so nothing is bound; rows supply id and name only.
     */
    public Collection derivedGroups() {

        return selectGroups(parser.getQuery("findalldrvgroups"), null, false);

    }

    /**
     * The user fills the single placeholder; rows supply id and name only.
     */
    public Collection derivedGroups(String user) {

        return selectGroups(parser.getQuery("finddrvgroups"),
                new String[] { user }, false);
    }

    /**
     * Collects column 1 of each row as a user string.
     */
    public Collection getUsersOfDerivedGroup(String drvGroup) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection users = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("getusersofderivedgroup"));
            psmt.setString(1, drvGroup);
            rs = psmt.executeQuery();

            while (rs.next()) {
                users.add(rs.getString(1));
            }
            return users;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Roles assigned to the derived group, one placeholder.
     */
    public Collection assignedRolesOfDerivedGroup(String drvGroup) {

        return selectRoles(parser.getQuery("assignedrolesofderivedgroup"),
                new String[] { drvGroup });
    }

    /**
     * The derived group fills both placeholders.
     */
    public Collection authorizedRolesOfDerivedGroup(String drvGroup) {

        return selectRoles(parser.getQuery("authorizedrolesofderivedgroup"),
                new String[] { drvGroup, drvGroup });
    }

    /**
     * Strings from GeneralDBService.selectStrings for the role. The connection goes back to the
     * pool in finally.
     */
    public Collection findSSDSetHavingThisRole(String role) {
        Connection conn = (Connection) connectionPool.acquire();
        String sql = parser.getQuery("findssdsethavingthisrole");
        String[] params = { role };
        try {
            return GeneralDBService.selectStrings(conn, sql, params, logger);
        } finally {
            connectionPool.release(conn);
        }
    }

    /**
     * Builds a chain of copies of the availability subquery, one per role, binds each role to
     * eight placeholders, and returns the user names from column 1. Example: two roles give
     * "(q)AND u_name in(q)" inside the getusersin query and bind the roles to positions 1–8 and
     * 9–16.
     */
    public Collection findUserViolatingThisSSDSet(Collection SSDroles) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();

        String query = parser.getQuery("findavailableuserofrole2");

        int card = SSDroles.size();

        StringBuffer tempQuery = new StringBuffer();

        for (int i = 0; i < card; i++) {
            // Copies after the first are prefixed with "AND u_name in"; the first has no prefix.
            // An empty role collection leaves the text empty.
            if (i != 0) tempQuery.append("AND u_name in");
            tempQuery.append("(").append(query).append(")");
        }

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(MessageFormat.format(parser.getQuery("getusersin"), tempQuery.toString()));
            String role;
            int i = 0;
            Iterator itr = SSDroles.iterator();
            while (itr.hasNext()) {
                role = (String) itr.next();
                
                // Role number i fills positions 8i+1 to 8i+8; the offsets 7 down to 0 from 8(i+1)
                // list those eight slots. The subquery must therefore have exactly eight
                // placeholders.
                psmt.setString(8 * (i + 1) - 7, role);
                psmt.setString(8 * (i + 1) - 6, role);
                psmt.setString(8 * (i + 1) - 5, role);
                psmt.setString(8 * (i + 1) - 4, role);

                psmt.setString(8 * (i + 1) - 3, role);
                psmt.setString(8 * (i + 1) - 2, role);
                psmt.setString(8 * (i + 1) - 1, role);
                psmt.setString(8 * (i + 1) - 0, role);

                i++;
            }
            rs = psmt.executeQuery();

            while (rs.next()) {

                result.add(rs.getString(1));
            }
            return result;
        } catch (SQLException sqex) {

            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Creates an SSD set whose id is its name, then one member row per role, all in one savepoint.
     */
    public int createSsdSet(String name, Collection role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            String ssdid = name;
	
	            psmt1 = conn.prepareStatement(parser.getQuery("createssdset"));
	            psmt1.setString(1, ssdid);
	            psmt1.setString(2, name);
	            psmt1.executeUpdate();
	
	            psmt2 = conn.prepareStatement(parser.getQuery("addssdmember"));
	            Iterator itr = role.iterator();
	
	            while (itr.hasNext()) {
	                psmt2.setString(1, ssdid);
	                psmt2.setString(2, (String) itr.next());
	                psmt2.executeUpdate();
	            }
	            conn.commit();
        	} catch (SQLException sq){
        		tranjectioninit(conn, points);
        		logger.error(new LogRecord(2500000, Util.toString(sq)));
			    return 2500000;
        	}finally{
				tranjectionend(conn, points);
        	}
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();

                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Scans the violation query and returns one Violation for each run of consecutive rows that
     * share the set name in column 1. Each Violation carries users built from columns 2 to 4.
     */
    public Collection checkSSDViolating() {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateSSD = new ArrayList();

        String query = parser.getQuery("ssdviolater");

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);

            String temp = "";
            String ssdname = "";
            Violation su = null;

            while (rs.next()) {
                ssdname = rs.getString(1);
                // temp holds the previous row's set name. A change stores the finished Violation
                // and starts a new one. Example: rows A, A, B give Violation A with two users and
                // B with one.
                if (temp.compareTo(ssdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                } else {

                    if (su != null) violateSSD.add(su);
                    su = new Violation(ssdname);
                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                }
                temp = ssdname;
            }
            if (su != null) violateSSD.add(su);
            return violateSSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Returns the column 1 strings for conflicts raised by giving role to user. Role binds twice,
     * then user.
     */
    public Collection checkSSDViolating(String user, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();

        String query = parser.getQuery("checkssdviolating");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, role);
            psmt.setString(2, role);
            psmt.setString(3, user);

            rs = psmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }

            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Same grouping as checkSSDViolating(), for a group–role link. Role binds twice, then group
     * twice.
     */
    public Collection checkSSDViolatingByGroupRole(String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateSSD = new ArrayList();

        String query = parser.getQuery("checkssdviolatingbygrouprole");

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {

            psmt = conn.prepareStatement(query);
            psmt.setString(1, role);
            psmt.setString(2, role);
            psmt.setString(3, group);
            psmt.setString(4, group);
            rs = psmt.executeQuery();

            String temp = "";
            String ssdname = "";
            Violation su = null;

            while (rs.next()) {
                ssdname = rs.getString(1);
                if (temp.compareTo(ssdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                } else {

                    if (su != null) violateSSD.add(su);
                    su = new Violation(ssdname);
                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                }
                temp = ssdname;
            }
            if (su != null) violateSSD.add(su);
            return violateSSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * The group fills the first eight placeholders and the user the ninth; column 1 of each row is
     * returned.
     */
    public Collection checkSSDViolatingByGroupUser(String group, String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();

        String query = parser.getQuery("checkssdviolatingbygroupuser");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, group);
            psmt.setString(2, group);
            psmt.setString(3, group);
            psmt.setString(4, group);
            psmt.setString(5, group);
            psmt.setString(6, group);
            psmt.setString(7, group);
            psmt.setString(8, group);
            psmt.setString(9, user);

            rs = psmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }

            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Parent binds twice and child eight times. Rows are grouped into Violations by set name as in
     * checkSSDViolating().
     */
    public Collection checkSSDViolatingByRoleInheritance(String parentRole,
            String childRole) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateSSD = new ArrayList();

        String query = parser.getQuery("checkssdviolatingbyroleinheritance");

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {

            psmt = conn.prepareStatement(query);
            psmt.setString(1, parentRole);
            psmt.setString(2, parentRole);
            psmt.setString(3, childRole);
            psmt.setString(4, childRole);
            psmt.setString(5, childRole);
            psmt.setString(6, childRole);
            psmt.setString(7, childRole);
            psmt.setString(8, childRole);
            psmt.setString(9, childRole);
            psmt.setString(10, childRole);
            rs = psmt.executeQuery();

            String temp = "";
            String ssdname = "";
            Violation su = null;

            while (rs.next()) {
                ssdname = rs.getString(1);
                if (temp.compareTo(ssdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                } else {

                    if (su != null) violateSSD.add(su);
                    su = new Violation(ssdname);
                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                }
                temp = ssdname;
            }
            if (su != null) violateSSD.add(su);
            return violateSSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Parent binds eight times and child twice, with the same Violation grouping.
     */
    public Collection checkSSDViolatingByGroupInheritance(String parentGroup,
            String childGroup) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateSSD = new ArrayList();

        String query = parser
                .getQuery("checkssdviolatingbygroupinheritance");

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, parentGroup);
            psmt.setString(2, parentGroup);
            psmt.setString(3, parentGroup);
            psmt.setString(4, parentGroup);
            psmt.setString(5, parentGroup);
            psmt.setString(6, parentGroup);
            psmt.setString(7, parentGroup);
            psmt.setString(8, parentGroup);
            psmt.setString(9, childGroup);
            psmt.setString(10, childGroup);
            rs = psmt.executeQuery();

            String temp = "";
            String ssdname = "";
            Violation su = null;

            while (rs.next()) {
                ssdname = rs.getString(1);
                if (temp.compareTo(ssdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                } else {

                    if (su != null) violateSSD.add(su);
                    su = new Violation(ssdname);
                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                }
                temp = ssdname;
            }
            if (su != null) violateSSD.add(su);
            return violateSSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Role twice, then the derived group; rows are grouped into Violations the same way.
     */
    public Collection checkSSDViolatingByDrvGroupRole(String drvGroup,
            String role) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateSSD = new ArrayList();

        String query = parser
                .getQuery("checkssdviolatingbydrvgrouprole");

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(query);
            psmt.setString(1, role);

            psmt.setString(2, role);
            psmt.setString(3, drvGroup);
            rs = psmt.executeQuery();

            String temp = "";
            String ssdname = "";
            Violation su = null;

            while (rs.next()) {
                ssdname = rs.getString(1);
                if (temp.compareTo(ssdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                } else {

                    if (su != null) violateSSD.add(su);
                    su = new Violation(ssdname);
                    su.addUser(new DefaultUserInfo(rs.getString(2), rs
                            .getString(3), rs.getString(4)));
                }
                temp = ssdname;
            }
            if (su != null) violateSSD.add(su);
            return violateSSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    public Collection sessionRoles(String session) {

        // Strings for the roles of one session.
        return selectStrings(parser.getQuery("sessionroles"),
                new String[] { session });
    }

    /**
     * DSD counterpart of findSSDSetHavingThisRole.
     */
    public Collection findDSDSetHavingThisRole(String role) {
        Connection conn = (Connection) connectionPool.acquire();
        String sql = parser.getQuery("finddsdsethavingthisrole");
        String[] params = { role };
        try {
            return GeneralDBService.selectStrings(conn, sql, params, logger);
        } finally {
            connectionPool.release(conn);
        }
    }

    /**
     * Runs three violation queries, over user, group and derived-group sessions, on one Statement,
     * and groups each into Violations by set name. The grouping restarts for each query, so one
     * set can appear up to three times.
     */
    public Collection checkDSDViolating() {
        Connection conn = (Connection) connectionPool.acquire();
        Collection violateDSD = new ArrayList();
        String query1 = parser.getQuery("dsdviolaterofus");
        String query2 = parser.getQuery("dsdviolaterofgs");
        String query3 = parser.getQuery("dsdviolaterofdgs");
        Statement stmt = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        try {

            stmt = conn.createStatement();
            rs1 = stmt.executeQuery(query1);

            String temp = "";
            String dsdname = "";
            Violation su = null;

            while (rs1.next()) {
                dsdname = rs1.getString(1);
                if (temp.compareTo(dsdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs1.getString(2), rs1
                            .getString(3), rs1.getString(4)));
                } else {

                    if (su != null) violateDSD.add(su);
                    su = new Violation(dsdname);
                    su.addUser(new DefaultUserInfo(rs1.getString(2), rs1
                            .getString(3), rs1.getString(4)));

                }
                temp = dsdname;
            }
            if (su != null) violateDSD.add(su);
            // checkofgroupsession
            rs2 = stmt.executeQuery(query2);

            // Reset before the second scan. Under JDBC, running a new query on the same Statement
            // closes the previous ResultSet, which is why each result is read fully before the
            // next query runs.
            temp = "";
            dsdname = "";
            su = null;

            while (rs2.next()) {
                dsdname = rs2.getString(1);
                if (temp.compareTo(dsdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs2.getString(2), rs2
                            .getString(3), rs2.getString(4)));
                } else {

                    if (su != null) violateDSD.add(su);
                    su = new Violation(dsdname);
                    su.addUser(new DefaultUserInfo(rs2.getString(2), rs2
                            .getString(3), rs2.getString(4)));

                }
                temp = dsdname;
            }
            if (su != null) violateDSD.add(su);

            // checkofdrvgroupsession

            rs3 = stmt.executeQuery(query3);

            temp = "";
            dsdname = "";
            su = null;

            while (rs3.next()) {
                dsdname = rs3.getString(1);
                if (temp.compareTo(dsdname) == 0) {

                    su.addUser(new DefaultUserInfo(rs3.getString(2), rs3
                            .getString(3), rs3.getString(4)));
                } else {

                    if (su != null) violateDSD.add(su);
                    su = new Violation(dsdname);
                    su.addUser(new DefaultUserInfo(rs3.getString(2), rs3
                            .getString(3), rs3.getString(4)));

                }
                temp = dsdname;
            }
            if (su != null) violateDSD.add(su);

            return violateDSD;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (stmt != null) stmt.close();

                if (rs1 != null) rs1.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }

    }

    /**
     * Builds the query in code: an outer select of dsd_exp over the sets whose names pass one copy
     * of the role subquery per role, joined with AND. Each copy takes the role twice.
     */
    public Collection checkDSDViolating(Collection roles) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection result = new ArrayList();

        String query = parser.getQuery("dsdsethavingthisrolebasedhierarchy");

        int card = roles.size();

        StringBuffer tempQuery = new StringBuffer();

        // This outer text is fixed here and not looked up through the parser.
        tempQuery.append("select dsd_exp from syskeeper_rbac_dsdcard where dsd_name in( select dsd_name from syskeeper_rbac_dsdset where dsd_name in  ");
        for (int i = 0; i < card; i++) {
            if (i != 0) tempQuery.append("AND dsd_name in");
            tempQuery.append("(").append(query).append(")");
        }
        tempQuery.append(")");

        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(tempQuery.toString());

            Iterator itr = roles.iterator();
            int i = 0;

            while (itr.hasNext()) {
                String role = (String) itr.next();

                // Role i fills positions 2i+1 and 2i+2. Example: roles r1, r2 bind r1 at 1 and 2
                // and r2 at 3 and 4.
                psmt.setString(2 * (i + 1) - 1, role);
                psmt.setString(2 * (i + 1), role);
                i++;
            }
            rs = psmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
            return result;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();

                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * The group fills all four placeholders.
     */
    public Collection findAvailableRoleOfGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofgroup"),
                new String[] { group, group, group, group });
    }

    /**
     * The derived group fills both placeholders.
     */
    public Collection findAvailableRoleOfDrvGroup(String group) {
        return selectStrings(parser.getQuery("findavailableroleofdrvgroup"),
                new String[] { group, group });
    }

    /**
     * Creates a group session row from session and group, then one active-role row per role, in
     * one savepoint.
     */
    public int createGroupSession(String session, String group,
            Collection activeRoles) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("creategroupsession1"));
	            psmt.setString(1, session);
	            psmt.setString(2, group);
	            psmt.executeUpdate();
	            psmt2 = conn.prepareStatement(parser
	                    .getQuery("creategroupsession2"));
	            Iterator itr = activeRoles.iterator();
	            while (itr.hasNext()) {
	                String activerole = (String) itr.next();
	                psmt2.setString(1, session);
	                psmt2.setString(2, activerole);
	                psmt2.executeUpdate();
	            }
	            conn.commit();
        	} catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Derived-group version of createGroupSession, with the same two-step insert in one savepoint.
     */
    public int createDrvGroupSession(String session, String group,
            Collection activeRoles) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        PreparedStatement psmt2 = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("createdrvgroupsession1"));
	            psmt.setString(1, session);
	            psmt.setString(2, group);
	            psmt.executeUpdate();
	            psmt2 = conn.prepareStatement(parser
	                .getQuery("createdrvgroupsession2"));
	            Iterator itr = activeRoles.iterator();
	            while (itr.hasNext()) {
	                String activerole = (String) itr.next();
	                psmt2.setString(1, session);
	                psmt2.setString(2, activerole);
	                psmt2.executeUpdate();
	            }
	            conn.commit();
        	} catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (psmt2 != null) psmt2.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Deletes a group session with two keyed statements inside one savepoint; each is bound only
     * to the session.
     */
    public int deleteGroupSession(String session) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletegroupsession1"));
	            psmt.setString(1, session);
	            psmt.executeUpdate();
	
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletegroupsession2"));
	            psmt.setString(1, session);
	            psmt.executeUpdate();
	            conn.commit();
        	} catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
            
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Same two-step delete, for derived-group sessions.
     */
    public int deleteDrvGroupSession(String session) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
        	//tranjection 관련 
        	Savepoint points = tranjectionbegin(conn);
        	try{
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletegroupdrvsession1"));
	            psmt.setString(1, session);
	            psmt.executeUpdate();
	
	            psmt = conn.prepareStatement(parser
	                .getQuery("deletegroupdrvsession2"));
	            psmt.setString(1, session);
	            psmt.executeUpdate();
	            conn.commit();
        	} catch (SQLException sqe) {
		        tranjectioninit(conn, points);
		        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		        return 2500000;
	        } finally{
				tranjectionend(conn, points);
	        }
            
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Binds session first and role second, then commits.
     */
    public int addActiveGroupRole(String session, String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("addactivegrouprole"));
            psmt.setString(1, session);
            psmt.setString(2, role);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Same insert pattern as addActiveGroupRole, on the derived-group query.
     */
    public int addActiveDrvGroupRole(String session, String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("addactivedrvgrouprole"));
            psmt.setString(1, session);

            psmt.setString(2, role);
            psmt.executeUpdate();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Removes one active role by session and role and commits. The result is 0 whether or not a
     * row matched.
     */
    public int dropActiveGroupRole(String session, String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("dropactivegrouprole"));
            psmt.setString(1, session);
            psmt.setString(2, role);
            psmt.executeUpdate();
            psmt.close();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Same as dropActiveGroupRole, on the derived-group query.
     */
    public int dropActiveDrvGroupRole(String session, String group, String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("dropactivedrvgrouprole"));
            psmt.setString(1, session);
            psmt.setString(2, role);
            psmt.executeUpdate();
            psmt.close();
            conn.commit();
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Groups rows into GroupSession objects by the group name in column 1 and adds the session
     * names from column 2. The rows of one group must be adjacent; the user binds twice.
     */
    public Collection userSessionsByGroup(String user) {
        Connection conn = (Connection) connectionPool.acquire();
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
            String group = "";
            GroupSession gs = null;
            while (rs.next()) {
                group = rs.getString(1);
                if (temp.compareTo(group) == 0) {
                    gs.addSession(rs.getString(2));
                } else {
                    if (gs != null) Sessions.add(gs);

                    gs = new GroupSession(group);
                    gs.addSession(rs.getString(2));
                }
                temp = group;
            }
            if (gs != null) Sessions.add(gs);
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Derived-group counterpart, binding the user once, with the same grouping.
     */
    public Collection userSessionsBydrvGroup(String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("usersessionbydrvgroup"));
            psmt.setString(1, user);

            rs = psmt.executeQuery();

            String temp = "";
            String group = "";
            GroupSession gs = null;
            while (rs.next()) {
                group = rs.getString(1);
                if (temp.compareTo(group) == 0) {
                    gs.addSession(rs.getString(2));
                } else {
                    if (gs != null) Sessions.add(gs);

                    gs = new GroupSession(group);
                    gs.addSession(rs.getString(2));
                }
                temp = group;
            }
            if (gs != null) Sessions.add(gs);

            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Groups rows by session, comparing each name with the current Session's own name. The form in
     * column 4 is taken from each session's first row only.
     */
    public Collection groupSessions(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("groupsessions"));
            psmt.setString(1, group);
            rs = psmt.executeQuery();
            String session = "";
            Session sr = null;
            while (rs.next()) {
                session = rs.getString(1);
                if ((sr != null) && (sr.getName().compareTo(session) == 0)) {
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                } else {
                    sr = new Session(session);
                    sr.setForm(rs.getString(4));
                    Sessions.add(sr);
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                }
            }
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Same grouping as groupSessions, without reading a form.
     */
    public Collection drvgroupSessions(String group) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection Sessions = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser
                .getQuery("drvgroupsessions"));
            psmt.setString(1, group);
            rs = psmt.executeQuery();
            String session = "";
            Session sr = null;
            while (rs.next()) {
                session = rs.getString(1);
                if ((sr != null) && (sr.getName().compareTo(session) == 0)) {
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                } else {
                    sr = new Session(session);
                    Sessions.add(sr);
                    sr.addRole(new Role(rs.getString(2), rs.getString(3)));
                }
            }
            return Sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * For a derived group and role, collects derived-group sessions first and user sessions
     * second. makeUSRList groups each per user, and the two lists are joined.
     */
    public Collection getSessionUsingRoleOfThisDrvGroup(String drvGroup,
            String role) {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt1 = null;
        PreparedStatement psmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {

            String Query = parser
                    .getQuery("finddrvgroupsessionusingroleofthisdrvgroup");

            psmt1 = conn.prepareStatement(Query);
            psmt1.setString(1, drvGroup);
            psmt1.setString(2, role);
            psmt1.setString(3, role);

            rs1 = psmt1.executeQuery();
            Collection invalidGSR = makeUSRList(rs1);

            Query = parser
                    .getQuery("findsessionusingroleofthisdrvgroup");
            psmt2 = conn.prepareStatement(Query);
            psmt2.setString(1, drvGroup);
            psmt2.setString(2, drvGroup);
            psmt2.setString(3, role);
            psmt2.setString(4, drvGroup);
            psmt2.setString(5, role);
            rs2 = psmt2.executeQuery();
            Collection invalidUSR = makeUSRList(rs2);

            invalidGSR.addAll(invalidUSR);
            return invalidGSR;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt1 != null) psmt1.close();

                if (psmt2 != null) psmt2.close();

                if (rs1 != null) rs1.close();

                if (rs2 != null) rs2.close();

            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Builds a user's sessions: column 1 is the session name, column 2 the form, columns 4 and 5 a
     * role. Consecutive rows with the same name extend one Session; the user fills all four
     * placeholders.
     */
    public Collection userSessions(String user) {
        Connection conn = (Connection) connectionPool.acquire();
        Collection sessions = new ArrayList();
        // Unlike most readers here, this one checks the pool result and returns an empty list when
        // no connection was available.
        if (conn == null) {
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004), null)));
            return Collections.EMPTY_LIST;
        }
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("usersessions"));
            psmt.setString(1, user);
            psmt.setString(2, user);
            psmt.setString(3, user);
            psmt.setString(4, user);
            rs = psmt.executeQuery();
            String session;
            String form;
            Session sr = null;
            while (rs.next()) {

                session = rs.getString(1);
                form = rs.getString(2);

                if (sr == null || sr.getName().compareTo(session) != 0) {

                    sr = new Session(session);
                    sr.setForm(form);
                    sr.addRole(new Role(rs.getString(4), rs.getString(5)));
                    sessions.add(sr);
                } else {
                    sr.addRole(new Role(rs.getString(4), rs.getString(5)));
                }
            }
            return sessions;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        } finally {
            try {
                if (psmt != null) psmt.close();
                if (rs != null) rs.close();
            } catch (SQLException sqex) {}
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Looks up a group by name; getGroupInfo returns null when no row matches.
     */
    public GroupInfo getGroupInfoByName(String name) {
        Connection conn = (Connection) connectionPool.acquire();
        try {
            return getGroupInfo(conn, parser.getQuery("findgroupbyname"), name);
        } finally {
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Looks up a group by id on the same path as getGroupInfoByName.
     */
    public GroupInfo getGroupInfoByID(String id) {
        Connection conn = (Connection) connectionPool.acquire();
        try {
            return getGroupInfo(conn, parser.getQuery("findgroupbyid"), id);
        } finally {
            if (conn != null) connectionPool.release(conn);
        }
    }

    /**
     * Reads only the first row, as id and name; no row or an error gives null. The connection
     * belongs to the caller and is not released here.
     */
    protected GroupInfo getGroupInfo(Connection conn, String sql, String data) {
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {
            psmt = conn.prepareStatement(sql);
            psmt.setString(1, data);
            rs = psmt.executeQuery();

            if (!rs.next()) return null;

            return new DefaultGroupInfo(rs.getString(1), rs.getString(2));
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return null;
        } finally {
            try {
                if (psmt != null) psmt.close();
            } catch (SQLException sqex) {}
        }
    }

    /**
     * Any classification other than 65297 uses the plain group-session query.
     */
    public Collection groupSessionRoles(int classification, String session) {
        // 65297: derived group 세션
        if (classification == 65297) {
            return selectRoles(parser.getQuery("drvgroupsessionroles"),
                    new String[] { session });
        } else return selectRoles(parser.getQuery("groupsessionroles"),
                new String[] { session });
    }

    /**
     * Turns (user, session) rows into UserSession objects, starting a new one whenever the user
     * differs from the previous row's. Rows must be ordered by user: A, A, B gives two entries,
     * but A, B, A gives three, with A twice.
     */
    private Collection makeUSRList(ResultSet rs) throws SQLException {
        Collection invalidUSR = new ArrayList();
        UserSession usr = null;
        String user;
        String session;
        while (rs.next()) {
            user = rs.getString(1);
            session = rs.getString(2);
            if (usr != null && usr.getUser().equals(user)) {
                usr.addSession(session);
            } else {
                usr = new UserSession(user);
                usr.addSession(session);
                invalidUSR.add(usr);
            }
        }
        return invalidUSR;
    }


    /**
     * Records a batch of differences under one uid and one timestamp. UserDifference and
     * GroupDifference objects go to their own insert statements; any other object is skipped.
     * Failures are logged as fatal, and nothing is returned to the caller.
     */
    public void saveChanges(String uid, long _time, Collection differences) {
        Connection con = (Connection) connectionPool.acquire();
        Iterator itr = differences.iterator();

		try {
			PreparedStatement u = con.prepareStatement(parser
					.getQuery("insertuserdiff"));
			PreparedStatement g = con.prepareStatement(parser
					.getQuery("insertgroupdiff"));
			// Every row in the batch shares this timestamp, built from the caller's milliseconds.
			Timestamp time = new Timestamp(_time);
			Savepoint points = tranjectionbegin(con);
			try {
				while (itr.hasNext()) {

					Object o = itr.next();
					if (o instanceof UserDifference) {
						UserDifference ud = (UserDifference) o;
						u.setString(1, uid);
						u.setTimestamp(2, time);
						// The mode is narrowed to a byte, so only its low eight bits are stored.
						u.setByte(3, (byte) ud.getMode());

						UserInfo user = ud.getUser();
						u.setString(4, ud.getUser().getUserUID());
						u.setString(5, ud.getUser().getUserID());
						u.setString(6, ud.getUser().getUsername());
						// Only an EIMUserInfo supplies a value for column 7; other users store an
						// empty string.
						if (user instanceof EIMUserInfo) {
							u.setString(7, ((EIMUserInfo) user).getPassword());
						} else {
							u.setString(7, "");
						}
						u.setString(8, ud.getGroup().getGroupID());
						u.setString(9, ud.getGroup().getGroupName());
						u.executeUpdate();
					} else if (o instanceof GroupDifference) {
						GroupDifference gd = (GroupDifference) o;
						g.setString(1, uid);
						g.setTimestamp(2, time);
						g.setByte(3, (byte) gd.getMode());
						g.setString(4, gd.getGroup().getGroupID());
						g.setString(5, gd.getGroup().getGroupName());
						// A missing parent or category is stored as an empty string, not as null.
						g.setString(6, gd.getParent() != null ? gd.getParent()
								.getGroupID() : "");
						g.setString(7, gd.getParent() != null ? gd.getParent()
								.getGroupName() : "");
						g.setString(8, gd.getGroup().getCategory() != null ? gd
								.getGroup().getCategory() : "");
						g.executeUpdate();
					}
				}
				// Commits only when the connection is not auto-committing; in autocommit mode each
				// insert has already committed.
				if (!con.getAutoCommit()) con.commit();
			} catch (SQLException sqe) {
				// With autocommit configured off, the inserts made since the savepoint are undone.
				// The error is logged and the caller gets no signal.
				tranjectioninit(con, points);
				logger.fatal(new LogRecord(2500000, Util
						.toString(sqe)));
			} finally {
				tranjectionend(con, points);

				u.close();
				g.close();
			}
		} catch (SQLException ex) {
			logger.fatal(new LogRecord(2500000, Util
					.toString(ex)));
		} finally {
			if (con != null)
				connectionPool.release(con);
		}
	}

    /**
     * Reads the most recent change batch: changeType 2 or 3 reads group differences, 1 or 3 reads
     * user differences, and a mode above 0 filters by operation. Returns null when no query yields
     * a row, or on error.
     */
    public DifferenceRS getLatestChanges(int changeType, int mode) {
        Connection con = (Connection) connectionPool.acquire();
        DifferenceRS drs = null;
        try {
            if (changeType == 2 || changeType == 3) {
                String query = null;
                // The mode is written into the query text, so mode 2 inserts "oper=2 and" while 0
                // inserts an empty string.
                if (mode > 0) query = MessageFormat.format(parser
                        .getQuery("findgroupdifflatest"),
                        new String[] { "oper=" + mode + " and" });
                else query = MessageFormat.format(parser
                            .getQuery("findgroupdifflatest"),
                            new String[] { "" });

                PreparedStatement stmt2 = con.prepareStatement(query);
				try {
					ResultSet rs2 = stmt2.executeQuery();
					while (rs2.next()) {
						// The batch uid and time come from the first row read. Later rows are
						// appended without checking their uid.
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
						// Operation 1 adds the group, with its category from column 8; 3 renames
						// and 2 removes. Any other value leaves the difference without an
						// operation, and it is still appended.
						if (rs2.getInt(3) == 1)
							gd.added(new DefaultGroupInfo(rs2.getString(4), rs2
									.getString(5), rs2.getString(8)), parent);
						else if (rs2.getInt(3) == 3)
							gd.renamed(new DefaultGroupInfo(rs2.getString(4),
									rs2.getString(5)), parent);
						else if (rs2.getInt(3) == 2)
							gd.removed(new DefaultGroupInfo(rs2.getString(4),
									rs2.getString(5)), parent);

						drs.diffs.add(gd);
					}
				} finally {
					stmt2.close();
				}
			}

            if (changeType == 1 || changeType == 3) {
                String query = null;
                if (mode > 0) query = MessageFormat.format(parser
                        .getQuery("finduserdifflatest"),
                        new String[] { "oper=" + mode + " and" });
                else

                    query = MessageFormat.format(parser.getQuery("finduserdifflatest"),
                                                 new String[] { "" });

				PreparedStatement stmt = con.prepareStatement(query);
				try {
					ResultSet rs = stmt.executeQuery();
					while (rs.next()) {
						if (drs == null) {
							drs = new DifferenceRS(rs.getString(1), rs
									.getTimestamp(2).getTime());
						}
						UserDifference ud = new UserDifference();
						// An added user with a non-empty column 7 is rebuilt as EIMUserInfo
						// carrying that value; otherwise it becomes a DefaultUserInfo.
						if (rs.getInt(3) == 1) {
							String secret = rs.getString(7);
							if (secret != null && secret.length() > 0)
								ud.added(new EIMUserInfo(rs.getString(4), rs
										.getString(5), rs.getString(6), secret),
										new DefaultGroupInfo(rs.getString(8), rs
												.getString(9)));
							else
								ud.added(new DefaultUserInfo(
										rs.getString(4), rs.getString(5), rs
												.getString(6)),
										new DefaultGroupInfo(rs.getString(8), rs
												.getString(9)));
						} else if (rs.getInt(3) == 2)
							ud.removed(new DefaultUserInfo(rs.getString(4), rs
									.getString(5), rs.getString(6)),
									new DefaultGroupInfo(rs.getString(8), rs
											.getString(9)));

						// For an operation value other than 1 or 2, the UserDifference is appended
						// with no operation set.
						drs.diffs.add(ud);
					}
				} finally {
					stmt.close();
				}
			}

        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) connectionPool.release(con);
        }
        return drs;
    }

    /**
     * Builds the whole group tree. Each row gives a parent (columns 1, 2) and a child (columns 3,
     * 4) that share the category in column 5. Returns null on error and an empty structure when
     * there are no rows.
     */
    public GroupStructure getGroups() {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        GroupStructure gs = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("getgroups"));
            rs = psmt.executeQuery();
            gs = new GroupStructure();
            while (rs.next()) {
                GroupInfo parent = new DefaultGroupInfo(rs.getString(1), rs
                        .getString(2), rs.getString(5));
                GroupInfo child = new DefaultGroupInfo(rs.getString(3), rs
                        .getString(4), rs.getString(5));
				gs.addHierarchy(parent, child);
			}
		} catch (SQLException sqex) {
			logger.error(new LogRecord(2500000, Util
					.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					connectionPool.release(conn);
			} catch (SQLException sqex) {
			}
    	}
        return gs;
    }

    /**
     * Builds group-to-user relations: the group from columns 1 and 2, the user from columns 3 to
     * 5. Returns null on error.
     */
    public GroupStructure getGARelations() {
        Connection conn = (Connection) connectionPool.acquire();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        GroupStructure gs = null;
        try {
            psmt = conn.prepareStatement(parser.getQuery("getrelations"));
            rs = psmt.executeQuery();
            gs = new GroupStructure();
            while (rs.next()) {
                GroupInfo group = new DefaultGroupInfo(rs.getString(1), rs
                        .getString(2));
                UserInfo user = new DefaultUserInfo(rs.getString(3), rs
                        .getString(4), rs.getString(5));
                gs.addRelation(group, user);
			}
		} catch (SQLException sqex) {
			logger.error(new LogRecord(2500000, Util
					.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (conn != null)
					connectionPool.release(conn);
			} catch (SQLException sqex) {
			}
    	}
        return gs;
    }

    /**
     * Wraps _getChanges and trims its collection to limit when it holds more, because the reads
     * below can admit more than limit entries.
     */
    public LimitedCollection getChanges(long from, long to, int changeType,
            int mode, String searchText, int offSet, int limit) {
        LimitedCollection lc = _getChanges(from, to, changeType, mode,
                searchText, offSet, limit);
        Collection col = lc.getCollection();
        if (limit > 0 && col != null && col.size() > limit) {
            lc.setCollection(Util.toList(col, limit));
        }
        return lc;
    }

    /**
     * Returns false only when the database product name exactly matches the fixed string.
     * _getChanges uses the result to decide how user result columns are located.
     */
    private boolean insertAtFront(String product){
    	if (product.compareTo("Oracle") == 0) return false;
    	
    	return true;
    }
    
    /**
     * Reads the change log for a time window, with optional operation and prefix filters. User and
     * group differences are merged into DifferenceRS entries by uid, and separate count queries
     * supply the total.
     */
    private LimitedCollection _getChanges(long from, long to, int changeType,
            int mode, String searchText, int offSet, int limit) {
        Connection con = (Connection) connectionPool.acquire();
        // A TreeSet keeps the DifferenceRS entries in their natural order and merges any two that
        // compare as equal.
        Collection set = new TreeSet();
        LimitedCollection collection = null;
        try {
        	String dbProduct = con.getMetaData().getDatabaseProductName();
        	boolean flag = insertAtFront(dbProduct);
            String sql = parser.getQuery("finduserdiff");
            String sql_1 = parser.getQuery("countuserdiff");
			// The same WHERE text goes into a row query and its count query, so their placeholders
			// line up.
			String where = buildWhere(from, to, mode, searchText, true);
            sql = MessageFormat.format(sql, where);
            sql_1 = MessageFormat.format(sql_1, where);

            String sql2 = parser.getQuery("findgroupdiff");
            String sql2_1 = parser.getQuery("countgroupdiff");
			String where2 = buildWhere(from, to, mode, searchText, false);
            sql2 = MessageFormat.format(sql2, where2);
            sql2_1 = MessageFormat.format(sql2_1, where2);

            // With a positive limit, the dialect rewrites only the two row queries; the count
            // queries stay unlimited so they cover all matching rows. An exception is logged, and
            // the queries then run as they stand.
            if (limit > 0) {
                try {
                    Dialect d = Dialect.getDialect(con);
                    if (d.supportsLimitOffset()) {
                        sql = d.getLimitString(sql, offSet, limit);
                        sql2 = d.getLimitString(sql2, offSet, limit);
                    }
                } catch (Exception ex1) {
                    logger.fatal(new LogRecord(2500000,
                            Util.toString(ex1)));
				}
			}

			PreparedStatement stmt_1 = con.prepareStatement(sql_1);
			PreparedStatement stmt2_1 = con.prepareStatement(sql2_1);

			int max = 0;
			int max2 = 0;

            PreparedStatement stmt = con.prepareStatement(sql);
            PreparedStatement stmt2 = con.prepareStatement(sql2);
            try {
				int idx = 1;
				// Placeholders are bound in the order buildWhere emits them: from, to, mode, then
				// the search terms. idx tracks the next position.
				if (from > 0) {
					stmt.setTimestamp(idx, new Timestamp(from));
					stmt2.setTimestamp(idx, new Timestamp(from));
					stmt_1.setTimestamp(idx, new Timestamp(from));
					stmt2_1.setTimestamp(idx, new Timestamp(from));
					idx++;
                }
                if (to > 0) {
                    stmt.setTimestamp(idx, new Timestamp(to));
                    stmt2.setTimestamp(idx, new Timestamp(to));
					stmt_1.setTimestamp(idx, new Timestamp(to));
					stmt2_1.setTimestamp(idx, new Timestamp(to));
					idx++;
				}
                if (mode > 0) {
                    stmt.setByte(idx, (byte) mode);
                    stmt2.setByte(idx, (byte) mode);
					stmt_1.setByte(idx, (byte) mode);
					stmt2_1.setByte(idx, (byte) mode);
					idx++;
                }

				int idx2 = idx;
                // The search text becomes a prefix pattern, and it is bound only when non-empty.
                String s = searchText + "%";
                if (searchText != null && searchText.length() > 0) {
					// User statements get the pattern five times and group statements four,
					// matching the two branches of buildWhere. Example: with from, to and mode all
					// set, idx starts at 4, the user terms take positions 4 to 8 and the group
					// terms 4 to 7.
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					idx++;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					idx++;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					idx++;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					idx++;
					stmt_1.setString(idx, s);
                    stmt.setString(idx, s);

					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					idx2++;
					stmt2_1.setString(idx2, s);
                    stmt2.setString(idx2, s);
					idx2++;
					stmt2_1.setString(idx2, s);
                    stmt2.setString(idx2, s);
                    idx2++;
                    stmt2_1.setString(idx2, s);
                    stmt2.setString(idx2, s);
                }

				// A negative changeType reads both kinds, as 3 does; 1 reads only users.
				if (changeType < 0 || changeType == 1
						|| changeType == 3) {

					ResultSet rs_1 = stmt_1.executeQuery();
					if (rs_1.next())
						max = rs_1.getInt(1);

					ResultSet rs = stmt.executeQuery();
                    ResultSetMetaData rsm = rs.getMetaData();
                    int columncount = rsm.getColumnCount();
                    DifferenceRS drs = null;
                    int count = 0;
                    // Reads while count is at most limit, so one query can read up to limit + 1
                    // rows; getChanges trims the merged result afterwards.
                    while (rs.next() && (limit <= 0 || count <= limit)) {
                        // With flag false the eight fields come from columns 1 to 8. With flag
                        // true they are the last eight columns, counted back from the column
                        // count. Example: 10 columns put the uid at 3 and the group name at 10.
                        if(!flag){
                            String uid = rs.getString(1);
                            // A new DifferenceRS starts whenever the uid differs from the previous
                            // row's. A row with operation 0 only opens an entry.
                            if (drs == null || !drs.getUID().equals(uid)) {
                                drs = new DifferenceRS(uid, rs.getTimestamp(2)
                                        .getTime());
                                set.add(drs);
							}
							if (rs.getInt(3) != 0) {
								UserDifference ud = new UserDifference();
								ud.save(rs.getInt(3), new DefaultUserInfo(rs
										.getString(4), rs.getString(5), rs
										.getString(6)),
										new DefaultGroupInfo(rs.getString(7), rs
												.getString(8)));
								drs.diffs.add(ud);
							}
							count++;
                        }else{
                            String uid = rs.getString(columncount-7);
                            if (drs == null || !drs.getUID().equals(uid)) {
                                drs = new DifferenceRS(uid, rs.getTimestamp(columncount-6)
                                        .getTime());
                                set.add(drs);
                            }
                            if (rs.getInt(columncount-5) != 0) {
                                UserDifference ud = new UserDifference();
                                ud.save(rs.getInt(columncount-5), new DefaultUserInfo(rs
										.getString(columncount-4), rs.getString(columncount-3), rs
										.getString(columncount-2)),
										new DefaultGroupInfo(rs.getString(columncount-1), rs.getString(columncount)));
								drs.diffs.add(ud);
							}
							count++;
                        }
                    }
                }
                if (changeType < 0 || changeType == 2
                        || changeType == 3) {

					ResultSet rs2_1 = stmt2_1.executeQuery();
					if (rs2_1.next())
						max2 = rs2_1.getInt(1);

					ResultSet rs2 = stmt2.executeQuery();
					ResultSetMetaData rsm2 = rs2.getMetaData();
					int columncount2 = rsm2.getColumnCount();

					DifferenceRS drs = null;
					int count = 0;
					while (rs2.next() && (limit <= 0 || count <= limit)) {
						// Group rows are always read as the last seven columns. Example: 9 columns
						// put the uid at 3, the time at 4 and the operation at 5.
						String uid = rs2.getString(columncount2-6);
						if (drs == null || !drs.getUID().equals(uid)) {
							drs = new DifferenceRS(uid, rs2
									.getTimestamp(columncount2-5).getTime());
							set.add(drs);
						}

						if (rs2.getInt(columncount2-4) != 0) {
							GroupDifference gd = new GroupDifference();
							gd.save(rs2.getInt(columncount2-4),
									new DefaultGroupInfo(rs2.getString(columncount2-3), rs2
											.getString(columncount2-2)),
									new DefaultGroupInfo(rs2.getString(columncount2-1), rs2
											.getString(columncount2)));
							drs.diffs.add(gd);
						}
						count++;
					}
				}

				// The total is the sum of the two count queries; a kind that was not requested
				// adds 0.
				collection = LimitedCollection.success(set, max + max2);
            } finally {
                stmt_1.close();
                stmt2_1.close();
				stmt.close();
                stmt2.close();
            }
        } catch (SQLException ex) {
            String err = Util.toString(ex);
            logger.fatal(new LogRecord(2500000, err));
            return LimitedCollection.failure(2500000, err);
        } finally {
            if (con != null) connectionPool.release(con);
        }
        return collection;
    }

    /**
     * Builds the shared WHERE clause. Each condition adds placeholders (one each for from, to and
     * mode, and five or four for the search, by kind), joined with and. Example: from set, to
     * unset, mode 2 and search "ab" for users give " where c_time>=? and oper=? and (u_name like ?
     * …)" with seven placeholders.
     */
    private String buildWhere(long from, long to, int mode, String searchText,
            boolean user) {
        StringBuffer sb = new StringBuffer();
        if (from > 0) sb.append(" c_time>=?");

        if (to > 0) {
            if (sb.length() > 0) sb.append(" and");
			sb.append(" c_time<=?");
        }
        if (mode > 0) {
            if (sb.length() > 0) sb.append(" and");
            sb.append(" oper=?");
        }
        if (searchText != null && searchText.length() > 0) {
            if (sb.length() > 0) sb.append(" and");
            if (user)
                sb
                        .append(" (u_name like ? or u_exp like ? or u_uid like ? or g_name like ? or g_exp like ?)");
            else
                sb
                        .append(" (g_name like ? or g_exp like ? or g_parent like ? or g_parentexp like ?)");
        }

        // The keyword is added only when conditions exist, so with no filters the result is an
        // empty string and the query runs unfiltered.
        if (sb.length() > 0) sb.insert(0, " where");

        return sb.toString();
    }

}
