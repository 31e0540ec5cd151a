/*
 * Implements an RBAC repository over JDBC. Each lookup method takes a connection from the shared
 * ConnectionPool, runs one SQL statement looked up by key from the SQLParser, maps the rows into
 * DefaultGroupInfo or DefaultUserInfo objects, and hands the connection back to the pool in a
 * finally block. On the read paths an SQL failure is logged and turns into an empty or partial
 * collection, or null, rather than an exception. makeCopyFromUserGroup snapshots the live user and
 * group tables into copy tables, then walks the legacy group tree and writes groups, categories,
 * inheritance rows and memberships through the "temp" queries; makeCopyFromResource clears the
 * object tables and re-registers the legacy resource tree. A further set of methods writes and
 * reads change records (UserDifference and GroupDifference), gathered into DifferenceRS entries
 * keyed by a uid, and the pool must be set through setConnectionPool before any data method runs.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.Util;
import com.renmeno.tmaxrbac.GeneralDBService;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.dat.SQLParser;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.difference.GroupDifference;
import com.renmeno.tmaxrbac.difference.UserDifference;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;
import com.renmeno.tmaxrbac.legacy.LegacyResourceAdapter;
import com.renmeno.util.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * Holds no per-call state in its fields. Every query method obtains its own connection, so the
 * only state shared between calls is the pool, the parser and the logger.
 */
public class DefaultRBACRepository implements RBACRepository {
    /**
     * Supplies the SQL text for every statement in this class. The parameter binding code below
     * must match the placeholders each looked-up statement declares.
     */
    private SQLParser parser = SQLParser.getInstance(33);

    private Log logger = new SimpleLog(getClass().getName());

    /**
     * Null until setConnectionPool is called. The data methods use the pool they get without a
     * null check.
     */
    private ConnectionPool pool;

    public void setConnectionPool(ConnectionPool pool) {
        this.pool = pool;
    }

    /**
     * Every data method reads the pool through this getter, except saveResource, which passes the
     * field directly.
     */
    public ConnectionPool getConnectionPool() {
        return pool;
    }

    /**
     * Runs the ascendant-group query with the group's ID as its only parameter and maps the first
     * two columns of each row to a DefaultGroupInfo. The for(;;) body runs exactly once, because
     * both the success path and the catch end with break; the loop only provides a block to break
     * out of, and the outer finally releases the connection either way. On SQLException, rows
     * added before the failure stay in the returned list.
     */
    public Collection getAscendentGroups(GroupInfo groupInfo) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        Collection set = new ArrayList();
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("findascendentgroupbyid"));
                try {
                    stmt.setString(1, groupInfo.getGroupID());
                    for (rs = stmt.executeQuery(); rs.next(); ) {
                        set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
                    }
                    break;
                } finally {
                    // Under JDBC, closing the statement also closes its current ResultSet, which
                    // is why rs is never closed explicitly.
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return set;
    }

    public Collection getCategorys() {
        return null;
    }

    /**
     * Shares _getChildrenGroups with getChildrenGroupsTemp; only the SQL key differs.
     */
    public Collection getChildrenGroups(GroupInfo groupInfo) {
        return _getChildrenGroups(groupInfo, parser.getQuery("findchildrengroup"));
    }

    /**
     * The sql passed in must take exactly one parameter, the parent group ID, and return at least
     * two columns per row. The same one-shot loop is used, so the result is empty when there are
     * no children and holds only the rows read so far if the query fails.
     */
    private Collection _getChildrenGroups(GroupInfo groupInfo, String sql) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        Collection set = new ArrayList();
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(sql);
                try {
                    stmt.setString(1, groupInfo.getGroupID());
                    for (rs = stmt.executeQuery(); rs.next(); ) {
                        set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return set;
    }

    /**
     * Same one-shot pattern with the descendant query. It yields an empty list when the group has
     * no descendants, or rows read before a failure.
     */
    public Collection getDescendantGroups(GroupInfo groupInfo) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        Collection set = new ArrayList();
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("finddescendentgroupbyid"));
                try {
                    stmt.setString(1, groupInfo.getGroupID());
                    for (rs = stmt.executeQuery(); rs.next(); ) {
                        set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return set;
    }

    /**
     * Returns only the first matching row. The return inside the row loop passes through both
     * finally blocks, so the statement is closed and the connection released before the value
     * reaches the caller. Falls through to null when the query yields no row or throws.
     */
    public GroupInfo getGroupInfoByID(String id) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("findgroupbyid"));
                try {
                    stmt.setString(1, id);
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultGroupInfo(rs.getString(1), rs.getString(2));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * Same shape as getGroupInfoByID, but uses the "findgroupbyexp" query with name as its
     * parameter. Any matching rows after the first are ignored.
     */
    public GroupInfo getGroupInfoByName(String name) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("findgroupbyexp"));
                try {
                    stmt.setString(1, name);
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultGroupInfo(rs.getString(1), rs.getString(2));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * Uses a plain try instead of the one-shot loop; the outcome is the same. The hierarchy query
     * takes the user ID at both positions 1 and 2.
     */
    public Collection getGroupsIncludeHierarchy(UserInfo userInfo) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();

        Collection set = new ArrayList();

        try {
            stmt = con.prepareStatement(parser.getQuery("findallgroupsbyuserid"));
            try {
                stmt.setString(1, userInfo.getUserID());
                // The second binding is needed because the query declares two placeholders for the
                // same user. If it were left unset, executeQuery would raise an SQLException,
                // which would be logged and yield an empty list.
                stmt.setString(2, userInfo.getUserID());
                for (rs = stmt.executeQuery(); rs.next();) {
                    set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }

    /**
     * Binds the user ID once into "findgroupsbyuserid"; compare getGroupsIncludeHierarchy, which
     * binds it twice into a different query.
     */
    public Collection getGroups(UserInfo userInfo) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();

        Collection set = new ArrayList();

        try {
            stmt = con.prepareStatement(parser.getQuery("findgroupsbyuserid"));
            try {
                stmt.setString(1, userInfo.getUserID());
                for (rs = stmt.executeQuery(); rs.next();) {
                    set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2)));
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }

    /**
     * Returns the first row of "findparentbyid", or null both when the group has no parent row and
     * when the query fails. A null result alone cannot tell those two cases apart.
     */
    public GroupInfo getParentGroup(GroupInfo groupInfo) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("findparentbyid"));
                try {
                    stmt.setString(1, groupInfo.getGroupID());
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultGroupInfo(rs.getString(1), rs.getString(2));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * Both overloads and getRootGroupsTemp go through _getRootGroups. This one passes a null
     * category, so no parameter is bound and "findrootcg" must declare no placeholder.
     */
    public Collection getRootGroups() {
        return _getRootGroups(parser.getQuery("findrootcg"), null);
    }

    public Collection getRootGroups(String category) {
        return _getRootGroups(parser.getQuery("findrootgroupwithcategory"), category);
    }

    /**
     * Binds category as parameter 1 only when it is non-null. The SQL passed in must therefore
     * have one placeholder when a category is given and none otherwise: getRootGroups("x") binds
     * "x", while getRootGroups() binds nothing. Each row is read from three columns, unlike the
     * two-column group queries elsewhere, so every SQL sent here must return at least three
     * columns.
     */
    private Collection _getRootGroups(String sql, String category) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();

        Collection set = new ArrayList();

        try {
            stmt = con.prepareStatement(sql);
            try {
                if (category != null) {
                    stmt.setString(1, category);
                }
                for (rs = stmt.executeQuery(); rs.next();) {
                    set.add(new DefaultGroupInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }

    /**
     * Maps the first row's three columns into a DefaultUserInfo and returns it. Returns null when
     * the ID matches nothing or the query fails.
     */
    public UserInfo getUserInfoByID(String id) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("finduserbyid"));
                try {
                    stmt.setString(1, id);
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * Same as getUserInfoByID, but keyed by name through "finduserbyexp"; the first row wins.
     */
    public UserInfo getUserInfoByName(String name) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("finduserbyexp"));
                try {
                    stmt.setString(1, name);
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * A third user lookup, keyed by uid through "finduserbyuid"; only the first row is used and
     * null means no match or an error.
     */
    public UserInfo getUserInfoByUID(String uid) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;

        ConnectionPool pool = getConnectionPool();

        for (con = pool.acquire();;) {
            try {
                stmt = con.prepareStatement(parser.getQuery("finduserbyuid"));
                try {
                    stmt.setString(1, uid);
                    for (rs = stmt.executeQuery(); rs.next();) {
                        return new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3));
                    }
                    break;
                } finally {
                    stmt.close();
                }
            } catch (SQLException ex) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                break;
            } finally {
                if (con != null) {
                    pool.release(con);
                }
            }
        }
        return null;
    }

    /**
     * Shares _getUsers with getUsersTemp; only the query key differs.
     */
    public Collection getUsers(GroupInfo groupInfo) {
        return _getUsers(groupInfo, parser.getQuery("assignedusers"));
    }

    /**
     * The sql must take the group ID as its only parameter and return three columns per user. The
     * connection is acquired before the try, so a failure inside acquire reaches the caller rather
     * than the log.
     */
    private Collection _getUsers(GroupInfo groupInfo, String sql) {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();

        Collection set = new ArrayList();

        try {
            stmt = con.prepareStatement(sql);
            try {
                stmt.setString(1, groupInfo.getGroupID());
                for (rs = stmt.executeQuery(); rs.next();) {
                    set.add(new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }

    /**
     * Reads every row of "getmappedusers" with no parameter. A failure mid-read returns whatever
     * rows were collected before it.
     */
    public Collection getUsers() {
        Connection con = null;
        PreparedStatement stmt;
        ResultSet rs;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();

        Collection set = new ArrayList();

        try {
            stmt = con.prepareStatement(parser.getQuery("getmappedusers"));
            try {
                for (rs = stmt.executeQuery(); rs.next();) {
                    set.add(new DefaultUserInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }

    public void moveTableUserGroup() {
        getConnectionPool();
    }

    /**
     * The object tables are emptied first, and the legacy tree is saved only when that step
     * reports success. A failed delete therefore stops the import instead of mixing new rows with
     * old ones.
     */
    public void makeCopyFromResource(LegacyResourceAdapter legacyResourceAdapter) {
        if(prepareEmptyResource()) {
            saveResource(legacyResourceAdapter);
        }
    }

    /**
     * Owns the single connection for the whole group import. It is acquired once here, passed
     * through every level of the _saveUsersGroups recursion, and released only after the whole
     * tree has been written. An SQLException that escapes the recursion, such as one from the
     * category query, reaches the caller after the connection is released.
     */
    private void saveUsersGroups(LegacyInfoAdapter legacyInfoAdapter, Collection legacyGroups, GroupInfo parent) throws SQLException {
        
        ConnectionPool pool = getConnectionPool();
        Connection con = pool.acquire();
        
        try {
            _saveUsersGroups(con, legacyInfoAdapter, legacyGroups, parent);
        } finally {
            if(con != null) {
                pool.release(con);
            }
        }
    }
    
    /**
     * Writes one level of legacy groups and recurses into each group's children with that group as
     * the parent. For each group, in order: the group row, then its category (inserted once per
     * distinct name) and the category-group link, then inheritance rows when there is a parent,
     * then the group's users, then its children. A null legacyGroups ends the branch. Example: for
     * root A with child B, A is saved with no inheritance rows, and B is saved with parent A, so
     * rows link A to B and to each descendant of B.
     */
    private void _saveUsersGroups(Connection con, LegacyInfoAdapter legacyInfoAdapter, Collection legacyGroups, GroupInfo parent) throws SQLException {
        
        if(legacyGroups != null) {
            PreparedStatement stmt, stmt2, stmt3, cs;
            ResultSet rscs;
            // Reloaded from "findcategorys" on every recursive call. Within one call, names added
            // after an insert stop a second insert of the same category.
            Collection categories = new ArrayList();
            cs = con.prepareStatement(parser.getQuery("findcategorys"));
            
            try {
                for(rscs = cs.executeQuery(); rscs.next();) {
                    categories.add(rscs.getString(1));
                }
            } finally {
                cs.close();
            }
            for (Iterator itr = legacyGroups.iterator(); itr.hasNext();) {
                GroupInfo groupInfo = (GroupInfo) itr.next();
                // If writing the group or its category fails, the error is logged and continue
                // skips the rest of this group. Its inheritance rows, its users and its whole
                // subtree are then not written.
                try {
                    stmt = con.prepareStatement(parser.getQuery("addgrouptemp"));
                    try {
                        stmt.setString(1, groupInfo.getGroupID());
                        stmt.setString(2, groupInfo.getGroupName());
                        stmt.executeUpdate();
                    } finally {
                        stmt.close();
                    }
                    String category = groupInfo.getCategory();
                    // A null or empty category means the group gets no category or category-group
                    // rows.
                    if(category != null && category.length() > 0) {
                        stmt2 = con.prepareStatement(parser.getQuery("addcategorytemp"));
                        stmt3 = con.prepareStatement(parser.getQuery("addcgtemp"));
                        try {
                            // contains on the ArrayList compares with String.equals, so category
                            // names match case-sensitively.
                            if(!categories.contains(category)) {
                                stmt2.setString(1, category);
                                stmt2.executeUpdate();
                                categories.add(category);
                            }
                            stmt3.setString(1, category);
                            stmt3.setString(2, groupInfo.getGroupID());
                            stmt3.executeUpdate();
                        } finally {
                            stmt2.close();
                            stmt3.close();
                        }
                    }
                    
                } catch (SQLException ex1) {
                    logger.fatal(new LogRecord(2500000, Util.toString(ex1)));
                    continue;
                }
                Collection descendents = null;

                // Root groups arrive with a null parent and so get no inheritance rows.
                if (parent != null) {

                    // The adapter's descendant list plus the group itself gives one inheritance
                    // row per member. For group G under P with descendants D1 and D2, three rows
                    // are written: (P, G, P, D1), (P, G, P, D2) and (P, G, P, G). Because the
                    // group is appended to the returned collection, a null result is first
                    // replaced by a fresh list.
                    descendents = legacyInfoAdapter.getDescendantGroups(groupInfo);
                    if(descendents == null) {
                        descendents = new ArrayList();
                    }
                    descendents.add(groupInfo);
                    try {
                        stmt2 = con.prepareStatement(parser.getQuery("addinheritancetemp"));
                        try {
                            // One prepared statement is reused for every member, with all four
                            // parameters rebound on each pass.
                            for (Iterator itr2 = descendents.iterator(); itr2.hasNext();) {
                                GroupInfo gi = (GroupInfo) itr2.next();
                                stmt2.setString(1, parent.getGroupID());
                                stmt2.setString(2, groupInfo.getGroupID());
                                stmt2.setString(3, parent.getGroupID());
                                stmt2.setString(4, gi.getGroupID());
                                stmt2.executeUpdate();
                            }
                        } finally {
                            stmt2.close();
                        }
                    } catch (SQLException ex) {
                        logger.fatal(new LogRecord(2500000, Util.toString(ex)));
                    }
                }

                // Users are written under this group before its children are visited; _saveUsers
                // returns at once on a null list.
                _saveUsers(con, legacyInfoAdapter.getUsers(groupInfo), groupInfo);

                // Recursion depth follows the depth of the legacy tree, and every level runs on
                // the same connection.
                _saveUsersGroups(con, legacyInfoAdapter, legacyInfoAdapter.getChildrenGroups(groupInfo), groupInfo);
            }
        } 
    }

    public void moveTableResource() {
    }

    /**
     * Snapshot first, then import. The legacy roots are saved only when prepareEmptyTable reports
     * success, and they start with a null parent.
     */
    public void makeCopyFromUserGroup(LegacyInfoAdapter legacyInfoAdapter) throws Exception {
        if(prepareEmptyTable()) {
            saveUsersGroups(legacyInfoAdapter, legacyInfoAdapter.getRootGroups(), null );
        }
        
    }
    
    /**
     * Each drop runs in its own try, so one failure does not stop the remaining drops. Only a
     * failure to create or close the Statement reaches the outer catch and gets logged.
     */
    private void _reset(Connection con) {
        
        try {
            Statement stmt = con.createStatement();
            try {
                // Drop leftover copy tables; a missing table is ignored
                String sql = null;
                sql = "drop table SK_RBAC_USER_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex1) {}
                sql = "drop table SK_RBAC_GROUP_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex2) {}
                sql = "drop table SK_RBAC_GA_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex2) {}
                sql = "drop table SK_RBAC_CG_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex2) {}
                sql = "drop table SK_RBAC_CATEGORY_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex2) {}
                sql = "drop table SK_RBAC_GH_COPY";
                try {
                    stmt.executeUpdate(sql);
                } catch (SQLException ex3) {}
            } finally {
                stmt.close();
            }
            
        } catch (Exception ex) {logger.fatal(new LogRecord(2500000, Util.toString(ex)));}
                
    }
    
    /**
     * Clears old copies with _reset, then asks the connection's Dialect for a copyTable statement
     * for each table and runs them in a fixed order over one Statement. Any exception, including
     * one from the dialect lookup, is logged and turns into false; true means all six copies ran.
     * Example: if the fourth copy fails, the first three copy tables exist, the rest do not, and
     * the method returns false.
     */
    private boolean prepareEmptyTable() {
        ConnectionPool pool = getConnectionPool();
        Connection con = pool.acquire();
        try {
            _reset(con);
            Statement stmt = con.createStatement();
            try {
              String sql = null;
              Dialect d = Dialect.getDialect(con);
              sql = d.copyTable("SYSKEEPER_IAM_USER", "SK_RBAC_USER_COPY", true);
              stmt.executeUpdate(sql);
              sql = d.copyTable("SYSKEEPER_RBAC_GA", "SK_RBAC_GA_COPY", true);
              stmt.executeUpdate(sql);
              sql = d.copyTable("SYSKEEPER_RBAC_GROUP", "SK_RBAC_GROUP_COPY", true);
              stmt.executeUpdate(sql);
              sql = d.copyTable("SYSKEEPER_RBAC_CATEGORY", "SK_RBAC_CATEGORY_COPY", true);
              stmt.executeUpdate(sql);
              sql = d.copyTable("SYSKEEPER_RBAC_CG", "SK_RBAC_CG_COPY", true);
              stmt.executeUpdate(sql);
              sql = d.copyTable("SYSKEEPER_RBAC_GH", "SK_RBAC_GH_COPY", true);
              stmt.executeUpdate(sql);
              // The Statement is closed here and again in finally. Calling close on an already
              // closed JDBC Statement has no effect.
              stmt.close();
            } finally {
                stmt.close();
            }
            return true;
        } catch (Exception ex) {logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if(con != null) {
                pool.release(con);
            }
        }
        return false;
    }
    
    /**
     * Removes every row from SYSKEEPER_RBAC_OBJ and then SYSKEEPER_RBAC_OH, and returns true only
     * when both deletes ran. If the second delete fails, the first has already run and the method
     * returns false.
     */
    private boolean prepareEmptyResource() {
        ConnectionPool pool = getConnectionPool();
        Connection con = pool.acquire();
        try {
            Statement stmt = con.createStatement();
            try {
              String sql = null;
              stmt.executeUpdate("delete from SYSKEEPER_RBAC_OBJ");
              stmt.executeUpdate("delete from SYSKEEPER_RBAC_OH");
              stmt.close();
            } finally {
                stmt.close();
            }
            return true;
        } catch (Exception ex) {logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if(con != null) {
                pool.release(con);
            }
        }
        return false;
    }
    
    /**
     * For each user, inserts the user row and then the membership row in the given group. Each
     * user has its own try, so a failure is logged and the loop moves on to the next user. A user
     * listed under several legacy groups is passed to the user insert once per group.
     */
    private void _saveUsers(Connection con, Collection users, GroupInfo groupInfo) {
        if(users == null) {
            return;
        }
        for (Iterator itr2 = users.iterator(); itr2.hasNext();) {
            UserInfo userInfo = (UserInfo) itr2.next();
            try {
                PreparedStatement stmt, stmt2;
                stmt = con.prepareStatement(parser.getQuery("addusertemp"));
                stmt2 = con.prepareStatement(parser.getQuery("addusergrouptemp"));
                try {
                    stmt.setString(1, userInfo.getUserID());
                    stmt.setString(2, userInfo.getUsername());
                    stmt.setString(3, userInfo.getUserUID());
                    stmt.executeUpdate();
                    stmt2.setString(1, groupInfo.getGroupID());
                    stmt2.setString(2, userInfo.getUserID());
                    stmt2.executeUpdate();
                } finally {
                    stmt.close();
                    stmt2.close();
                }
            } catch (SQLException ex1) {
                logger.fatal(new LogRecord(2500000, Util.toString(ex1)));
            }
        }
    }
    
    /**
     * Builds a GeneralDBService over the same pool, parser and logger, then walks the legacy tree
     * starting from its roots.
     */
    private void saveResource(LegacyResourceAdapter legacyResourceAdapter) {
        _saveResource(new GeneralDBService(RbacConstants.Core,
                pool, parser, logger), legacyResourceAdapter, legacyResourceAdapter.getRoots());
    }
    
    /**
     * Walks depth-first in pre-order: each object is registered before its children are fetched,
     * so a parent is saved before anything below it. A null collection ends the branch, and
     * exceptions from registObject are not caught here.
     */
    private void _saveResource(GeneralDBService gds, LegacyResourceAdapter legacyResourceAdapter, Collection objects) {
        if(objects == null) {
            return;
        }
        for (Iterator itr = objects.iterator(); itr.hasNext();) {
            ObjectModel om = (ObjectModel) itr.next();
            gds.registObject(om);
            _saveResource(gds, legacyResourceAdapter, legacyResourceAdapter.getChildren(om));
        }
    }
    
    /**
     * Records a batch of differences under one uid and one timestamp built from _time, in
     * milliseconds since the epoch as java.sql.Timestamp takes them. UserDifference items go
     * through "insertuserdiff" with ten parameters and GroupDifference items through
     * "insertgroupdiff" with nine; any other element type is skipped. Unlike the readers, an
     * SQLException is logged and rethrown wrapped in RuntimeException, and the finally block
     * releases the connection before it propagates.
     */
    public void saveChanges(String uid, long _time, Collection differences) {
        Connection con = null;
        PreparedStatement u, g;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();
        Iterator itr = differences.iterator();
        try {
            u = con.prepareStatement(parser.getQuery("insertuserdiff"));
            g = con.prepareStatement(parser.getQuery("insertgroupdiff"));
            java.sql.Timestamp time = new java.sql.Timestamp(_time);
            try {
                while(itr.hasNext()) {
                    Object o = itr.next();
                    if(o instanceof UserDifference) {
                        UserDifference ud = (UserDifference) o;
                        u.setString(1, uid);
                        u.setTimestamp(2, time);
                        // Casting to byte keeps only the low eight bits, so a mode above 127 is
                        // stored as a negative value.
                        u.setByte(3, (byte) ud.getMode());
                        u.setString(4, ud.getUser().getUserUID());
                        u.setString(5, ud.getUser().getUserID());
                        u.setString(6, ud.getUser().getUsername());
                        u.setString(7, "");
                        u.setString(8, ud.getGroup().getGroupID());
                        u.setString(9, ud.getGroup().getGroupName());
                        u.setInt(10, 0);
                        u.executeUpdate();
                    } else if(o instanceof GroupDifference) {
                        GroupDifference gd = (GroupDifference) o;
                        g.setString(1, uid);
                        g.setTimestamp(2, time);
                        g.setByte(3, (byte) gd.getMode());
                        g.setString(4, gd.getGroup().getGroupID());
                        g.setString(5, gd.getGroup().getGroupName());
                        // A group with no parent gets empty strings for the parent ID and name
                        // rather than SQL NULL. A null category is handled the same way.
                        g.setString(6, gd.getParent() != null ? gd.getParent().getGroupID() : "");
                        g.setString(7, gd.getParent() != null ? gd.getParent().getGroupName() : "");
                        g.setString(8, gd.getGroup().getCategory() != null ? gd.getGroup().getCategory() : "");
                        g.setInt(9, 0);
                        g.executeUpdate();
                    }
                }
            } finally {
                u.close();
                g.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
            throw new RuntimeException(ex);
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
    }

    /**
     * Builds the WHERE clause shared by the data and count queries, adding a condition only for
     * each active filter: from > 0, to > 0, mode > 0, or non-empty searchText. Placeholders appear
     * in the order from, to, mode, then the search terms, and _getChanges binds them in exactly
     * that order. Example: from=1000, mode=2, searchText "ab" and user=true give " where c_time>=?
     * and oper=? and (u_name like ? or u_exp like ? or u_uid like ? or g_name like ? or g_exp like
     * ?)", which has seven placeholders. With no filters the result is an empty string.
     */
    private String buildWhere(long from, long to, int mode, String searchText, boolean user) {
        StringBuffer sb = new StringBuffer();
        if(from > 0) {
            sb.append(" c_time>=?");
        }
        if(to > 0) {
            if(sb.length() > 0) {
                sb.append(" and");
            }
            sb.append(" c_time<=?");
        }
        if(mode > 0) {
            if(sb.length() > 0) {
                sb.append(" and");
            }
            sb.append(" oper=?");
        }
        if(searchText != null && searchText.length() > 0) {
            if(sb.length() > 0) {
                sb.append(" and");
            }
            // The user variant has five LIKE terms and the group variant four, and the binding
            // code in _getChanges supplies exactly these counts.
            if(user) {
                sb.append(" (u_name like ? or u_exp like ? or u_uid like ? or g_name like ? or g_exp like ?)");
            } else {
                sb.append(" (g_name like ? or g_exp like ? or g_parent like ? or g_parentexp like ?)");
            }
        }
        if(sb.length() > 0) {
            sb.insert(0, " where");
        }
        return sb.toString();
    }
    
    /**
     * Replaces the collection with Util.toList(col, limit) when it holds more than limit entries.
     * The total count set by _getChanges is not touched here.
     */
    public LimitedCollection getChanges(long from, long to, int changeType, int mode, String searchText, int offSet, int limit) {
        LimitedCollection lc = _getChanges(from, to, changeType, mode, searchText, offSet, limit);
        Collection col = lc.getCollection();
        if(limit > 0 && col != null && col.size() > limit) {           
            lc.setCollection(Util.toList(col, limit));
        }
          
        return lc;
    }
    
    /**
     * Reads change records in two passes, user then group, each gated by changeType. A negative
     * value runs both, 1 runs the user pass, 2 the group pass and 3 both; any other value runs
     * neither and returns an empty set with a total of 0. For each pass, a count query with the
     * same WHERE clause gives the total and the data query builds DifferenceRS entries. The
     * reported total is the sum of the two counts, not the number of entries returned.
     */
    private LimitedCollection _getChanges(long from, long to, int changeType, int mode, String searchText, int offSet, int limit) {
        Connection con = null;
        PreparedStatement stmt, stmt2;
        ResultSet rs, rs2, rs_1, rs2_1;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();
        UserDifference ud;
        GroupDifference gd;
        Collection set = new TreeSet();
        String sql, sql_1, sql2, sql2_1, where, where2, err;
        int count;
        PreparedStatement stmt_1, stmt2_1;
        
        try {
            sql = parser.getQuery("finduserdiff");
            sql_1 = parser.getQuery("countuserdiff");
            where = buildWhere(from, to, mode, searchText, true);
            // MessageFormat fills the template's {0} slot with the WHERE text, and the count query
            // gets the same clause so its total covers the same filters. MessageFormat treats a
            // single quote in the template as a quoting character, not literal SQL.
            sql = MessageFormat.format(sql, where);
            sql_1 = MessageFormat.format(sql_1, where);
            
            sql2 = parser.getQuery("findgroupdiff");
            sql2_1 = parser.getQuery("countgroupdiff");
            where2 = buildWhere(from, to, mode, searchText, false);
            sql2 = MessageFormat.format(sql2, where2);
            sql2_1 = MessageFormat.format(sql2_1, where2);
            
            // Paging is applied in SQL only when limit > 0 and the dialect supports limit/offset.
            // Otherwise offSet is not applied, and only the row cap in the read loops limits the
            // result. A failure in the dialect lookup is logged and leaves the queries unpaged.
            // The count queries are never paged.
            if(limit > 0) {
            
                try {
                    Dialect d = Dialect.getDialect(con);
                    if(d.supportsLimitOffset()) {
                        sql = d.getLimitString(sql,  offSet, limit);
                        sql2 = d.getLimitString(sql2,  offSet, limit);
                    }

                } catch (Exception ex1) {
                    logger.fatal(new LogRecord(2500000, Util.toString(ex1)));
                }
            }
            
            stmt_1 = con.prepareStatement(sql_1);
            stmt2_1 = con.prepareStatement(sql2_1);
            int max = 0, max2 = 0;
            DifferenceRS drs;
            stmt = con.prepareStatement(sql);
            stmt2 = con.prepareStatement(sql2);

                try {
                    // One parameter index is shared by all four statements for the time and mode
                    // filters. It advances only for filters that buildWhere also emitted, which
                    // keeps each value on its placeholder.
                    int idx = 1;
                    if(from > 0) {
                        stmt.setTimestamp(idx, new Timestamp(from));
                        stmt2.setTimestamp(idx, new Timestamp(from));
                        stmt_1.setTimestamp(idx, new Timestamp(from));
                        stmt2_1.setTimestamp(idx, new Timestamp(from));
                        idx++;
                    }
                    if(to > 0) {
                        stmt.setTimestamp(idx, new Timestamp(to));
                        stmt2.setTimestamp(idx, new Timestamp(to));
                        stmt_1.setTimestamp(idx, new Timestamp(to));
                        stmt2_1.setTimestamp(idx, new Timestamp(to));
                        idx++;
                    }
                    if(mode > 0) {
                        stmt.setByte(idx, (byte) mode);
                        stmt2.setByte(idx, (byte) mode);
                        stmt_1.setByte(idx, (byte) mode);
                        stmt2_1.setByte(idx, (byte) mode);
                        idx++;
                    }
                    // idx2 keeps the starting index for the group search terms, because the user
                    // statements bind five terms and the group statements four from the same
                    // start. Example: with from and mode set, idx is 3, so the user terms go to
                    // 3..7 and the group terms to 3..6.
                    int idx2 = idx;
                    // The search is a prefix match: "ab" becomes "ab%". The concatenation happens
                    // even for null text, but the value is bound only when the text is non-empty.
                    String s = searchText + "%";
                    if(searchText != null && searchText.length() > 0) {
                        stmt_1.setString(idx, s); stmt.setString(idx++, s);
                        stmt_1.setString(idx, s); stmt.setString(idx++, s);
                        stmt_1.setString(idx, s); stmt.setString(idx++, s);
                        stmt_1.setString(idx, s); stmt.setString(idx++, s);
                        // The fifth user term is bound without an increment because idx is not
                        // used afterwards.
                        stmt_1.setString(idx, s); stmt.setString(idx, s);
                        stmt2_1.setString(idx2, s); stmt2.setString(idx2++, s);
                        stmt2_1.setString(idx2, s); stmt2.setString(idx2++, s);
                        stmt2_1.setString(idx2, s); stmt2.setString(idx2++, s);
                        stmt2_1.setString(idx2, s); stmt2.setString(idx2, s);
                    }
                    
                    if(changeType < 0 || changeType == 1 || changeType == 3) {
                            rs_1 = stmt_1.executeQuery();
                            if(rs_1.next()) {
                                max = rs_1.getInt(1);
                            }
                            rs = stmt.executeQuery();
                            drs = null;
                                // Consecutive rows with the same uid in column 1 go into one
                                // DifferenceRS, created with the timestamp of the first such row,
                                // so the query has to return each uid's rows together. A row whose
                                // operation in column 3 is 0 creates or continues an entry without
                                // adding a difference. With a positive limit the loop reads up to
                                // limit + 1 rows: with limit 10, count runs from 0 to 10.
                                for(count = 0; rs.next() && (limit <= 0 || count <= limit); count++) {
                                    String uid = rs.getString(1);
                                    if(drs == null || !drs.getUID().equals(uid)) {
                                        drs = new DifferenceRS(uid, rs.getTimestamp(2).getTime());
                                        // The set is a TreeSet, so DifferenceRS elements must be
                                        // mutually comparable, and the order of the result follows
                                        // that ordering, not the row order.
                                        set.add(drs);
                                    }
                                    if(rs.getInt(3) != 0) {
                                        ud = new UserDifference();
                                        ud.save(rs.getInt(3), new DefaultUserInfo(rs.getString(4), rs.getString(5), rs.getString(6)),
                                                new DefaultGroupInfo(rs.getString(7), rs.getString(8)));
                                        drs.diffs.add(ud);
                                    }
                                }
                    }
                    if(changeType < 0 || changeType == 2 || changeType == 3) {
                            rs2_1 = stmt2_1.executeQuery();
                            if(rs2_1.next()) {
                                max2 = rs2_1.getInt(1);
                            }
                            rs2 = stmt2.executeQuery();
                            // drs is reset so the group pass starts new entries instead of
                            // appending to the last entry of the user pass.
                            drs = null;
                            for(count = 0; rs2.next() && (limit <= 0 || count <= limit); count++) {
                                String uid = rs2.getString(1);
                                if(drs == null || !drs.getUID().equals(uid)) {
                                    drs = new DifferenceRS(uid, rs2.getTimestamp(2).getTime());
                                    set.add(drs);
                                }
                                if(rs2.getInt(3) != 0) {
                                    gd = new GroupDifference();
                                    // Group rows carry one group in columns 4 and 5 and a second
                                    // DefaultGroupInfo from columns 6 and 7.
                                    gd.save(rs2.getInt(3), new DefaultGroupInfo(rs2.getString(4), rs2.getString(5)),
                                            new DefaultGroupInfo(rs2.getString(6), rs2.getString(7)));
                                    drs.diffs.add(gd);
                                }
                            }
                    }
                    // The total is max + max2; a pass that did not run contributes 0.
                    return LimitedCollection.success(set, max + max2);
                } finally {
                    stmt_1.close();
                    stmt2_1.close();
                    stmt.close();
                    stmt2.close();
                }
        } catch (SQLException ex) {
            // Any SQLException, including one raised while preparing, becomes a failure result
            // carrying the same log code and message, instead of propagating.
            err = Util.toString(ex);
            logger.fatal(new LogRecord(2500000, err));
            return LimitedCollection.failure(2500000, err);
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
    }
    
    /**
     * Loads the changes recorded under one uid, group changes first and then user changes. The uid
     * never changes inside the method, so the first row from either query creates a single
     * DifferenceRS with that row's timestamp, and every later row is appended to it. The result is
     * an empty list when nothing matches or the query fails, and a list with one entry otherwise.
     */
    public Collection getChanges(String uid) {
        Connection con = null;
        PreparedStatement stmt, stmt2;
        ResultSet rs, rs2;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();
        UserDifference ud;
        GroupDifference gd;
        Collection set = new ArrayList();
        
        try {    
            stmt = con.prepareStatement(parser.getQuery("finduserdiffbycheck"));
            stmt2 = con.prepareStatement(parser.getQuery("findgroupdiffbycheck"));
            
            try {
                DifferenceRS drs = null;
                    stmt2.setString(1, uid);
                    rs2 = stmt2.executeQuery();
                    
                            while(rs2.next()) {
                                    if(drs == null || !drs.getUID().equals(uid)) {
                                        drs = new DifferenceRS(uid, rs2.getTimestamp(1).getTime());
                                        set.add(drs);
                                    }
                                    gd = new GroupDifference();
                                    // Operation 1 marks an addition and 2 a removal. For any other
                                    // value neither added nor removed is called, yet the
                                    // GroupDifference is still appended.
                                    if(rs2.getInt(2) == 1) {
                                        gd.added(new DefaultGroupInfo(rs2.getString(3), rs2.getString(4)),
                                                new DefaultGroupInfo(rs2.getString(5), rs2.getString(6)));
                                    } else if(rs2.getInt(2) == 2) {
                                        gd.removed(new DefaultGroupInfo(rs2.getString(3), rs2.getString(4)),
                                                new DefaultGroupInfo(rs2.getString(5), rs2.getString(6)));
                                    }
                                    drs.diffs.add(gd);
                            }

                            stmt.setString(1, uid);
                            rs = stmt.executeQuery();

                            while(rs.next()) {
                                if(drs == null || !drs.getUID().equals(uid)) {
                                    drs = new DifferenceRS(uid, rs.getTimestamp(1).getTime());
                                    set.add(drs);
                                }
                                ud = new UserDifference();
                                // The same 1/2 rule applies to user rows, which read the user from
                                // columns 3 to 5 and the group from columns 6 and 7.
                                if(rs.getInt(2) == 1) {
                                    ud.added(new DefaultUserInfo(rs.getString(3), rs.getString(4), rs.getString(5)),
                                            new DefaultGroupInfo(rs.getString(6), rs.getString(7)));
                                } else if(rs.getInt(2) == 2) {
                                    ud.removed(new DefaultUserInfo(rs.getString(3), rs.getString(4), rs.getString(5)),
                                            new DefaultGroupInfo(rs.getString(6), rs.getString(7)));
                                }
                                drs.diffs.add(ud);
                            }

            } finally {
                stmt.close();
                stmt2.close();
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return set;
    }
    
    /**
     * Returns the latest change set as one DifferenceRS, or null when no row matches or on
     * SQLException. changeType 2 reads group changes, 1 reads user changes and 3 reads both, group
     * changes first; any other value, negative ones included, reads nothing and returns null. When
     * mode > 0 the fragment "oper=<mode> and" fills {0} (mode 2 gives "oper=2 and"), so the
     * template's {0} has to sit where an AND-joined condition can begin. The uid and timestamp of
     * the result come from the first row read, whichever query produced it.
     */
    public DifferenceRS getLatestChanges(int changeType, int mode) {
        Connection con = null;
        PreparedStatement stmt, stmt2;
        ResultSet rs, rs2;
        ConnectionPool pool = getConnectionPool();
        con = pool.acquire();
        UserDifference ud;
        GroupDifference gd;
        DifferenceRS drs = null;
        
        try {
            String query = null;
            if(changeType == 2 || changeType == 3) {
                if(mode > 0) {
                    query = MessageFormat.format(parser.getQuery("findgroupdifflatest"),
                            new String[] {"oper=" + mode + " and"});
                } else {
                    query = MessageFormat.format(parser.getQuery("findgroupdifflatest"),
                            new String[] {""});
                }
                stmt2 = con.prepareStatement(query);
                try {
                    rs2 = stmt2.executeQuery();

                    while(rs2.next()) {
                            if(drs == null) {
                                drs = new DifferenceRS(rs2.getString(1), rs2.getTimestamp(2).getTime());
                            }
                            gd = new GroupDifference();
                        DefaultGroupInfo parent = null;
                            // A null parent ID in column 6 gives a null parent rather than a group
                            // with null fields.
                            if(rs2.getString(6) != null) {
                                parent = new DefaultGroupInfo(rs2.getString(6), rs2.getString(7));
                            }
                            // Group operations map 1 to added, 3 to renamed and 2 to removed. Any
                            // other value leaves the difference unset, but it is still appended.
                            if(rs2.getInt(3) == 1) {
                                gd.added(new DefaultGroupInfo(rs2.getString(4), rs2.getString(5)),
                                                parent);
                            } else if(rs2.getInt(3) == 3) {
                                gd.renamed(new DefaultGroupInfo(rs2.getString(4), rs2.getString(5)),
                                                parent);
                            } else if(rs2.getInt(3) == 2) {
                                gd.removed(new DefaultGroupInfo(rs2.getString(4), rs2.getString(5)),
                                                parent);
                            }
                            drs.diffs.add(gd);
                    }
                } finally {
                    stmt2.close();
                }
            }
            if(changeType == 1 || changeType == 3) {
                if(mode > 0) {
                    query = MessageFormat.format(parser.getQuery("finduserdifflatest"),
                                new String[] {"oper=" + mode + " and"});
                } else {
                    query = MessageFormat.format(parser.getQuery("finduserdifflatest"),
                                new String[] {""});  
                }
                stmt = con.prepareStatement(query);
                try {
                    rs = stmt.executeQuery();

                    while(rs.next()) {
                        if(drs == null) {
                            drs = new DifferenceRS(rs.getString(1), rs.getTimestamp(2).getTime());
                        }
                        ud = new UserDifference();
                        // User rows map the user from columns 4 to 6 and the group from columns 8
                        // and 9; column 7 is not read.
                        if(rs.getInt(3) == 1) {
                            ud.added(new DefaultUserInfo(rs.getString(4), rs.getString(5), rs.getString(6)),
                                    new DefaultGroupInfo(rs.getString(8), rs.getString(9)));
                        } else if(rs.getInt(3) == 2) {
                            ud.removed(new DefaultUserInfo(rs.getString(4), rs.getString(5), rs.getString(6)),
                                    new DefaultGroupInfo(rs.getString(8), rs.getString(9)));
                        }
                        drs.diffs.add(ud);
                    }
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLException ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        } finally {
            if (con != null) {
                pool.release(con);
            }
        }
        return drs;
    }
    /**
     * Runs "findrootgrouptemp" with no parameter through _getRootGroups, so each row is read from
     * three columns.
     */
    public Collection getRootGroupsTemp() {
        return _getRootGroups(parser.getQuery("findrootgrouptemp"),null);
    }
    
    /**
     * Runs "findchildrengrouptempbyid" through _getChildrenGroups with the group's ID as the
     * single parameter.
     */
    public Collection getChildrenGroupsTemp(GroupInfo groupInfo) {
        return _getChildrenGroups(groupInfo, parser.getQuery("findchildrengrouptempbyid"));
    }

    /**
     * Runs "finduseringrouptemp" through _getUsers with the group's ID bound once and three
     * columns read per user.
     */
    public Collection getUsersTemp(GroupInfo groupInfo) {
        return _getUsers(groupInfo, parser.getQuery("finduseringrouptemp"));
    }

    public GroupStructure getGroups() {
        return null;
    }
    
    public GroupStructure getRelations() {
        return null;
    }
}
