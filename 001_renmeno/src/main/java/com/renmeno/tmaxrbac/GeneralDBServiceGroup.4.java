package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;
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

public class GeneralDBServiceGroup implements RepositoryProviderGroup {

    protected Log logger;

    protected ConnectionPool connectionPool;

    protected SQLParser parser;

    protected Message M = Message.getInstance();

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
        return selectRoles(parser.getQuery("directassignedrolesofgroup"), new String[] { group });
    }

    @Override
    public Collection directAssignedGroupsOfRole(String role) {
        return selectGroups(parser.getQuery("directassignedgroupsOfrole"),
                new String[] { role }, true, false);
    }

    @Override
    public Collection directAuthorizedRolesOfGroup(String group) {
        return selectRoles(parser.getQuery("directauthorizedrolesofgroup"),
                new String[] {group, group});
    }

    @Override
    public Collection directAuthorizedGroupsOfRole(String group) {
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
                String query = MessageFormat.format(parser.getQuery("unlinkbundle2"),
                        new String[] { sb.toString() });
                return GeneralDBService.finalString(conn, parser.getQuery(query),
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
        return selectStrings(parser.getQuery("bundlelinkedusers"),
                new String[] {bundleid, bundleid, bundleid});
    }

    @Override
    public Collection grouplinkeddelegationBundles(String groupid) {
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
    protected Collection selectGroups(String sql, String[] params, boolean category,
            boolean legacyuse) {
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

}
