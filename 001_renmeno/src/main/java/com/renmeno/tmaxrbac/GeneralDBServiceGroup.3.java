package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.LogRecord;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements
        RepositoryProviderGroup {

    protected Log logger;
    protected ConnectionPool connectionPool;
    protected SQLParser parser;
    protected Message M = Message.getInstance();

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
                            path_number = old - path_number;
                            psmt = conn.prepareStatement(parser.getQuery("updateinheritanceofgroup"));
                            psmt.setInt(1, path_number);
                            psmt.setString(2, ascendant);
                            psmt.setString(3, descendant);
                            psmt.executeUpdate();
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
        return selectGroups(parser.getQuery("findrootgroup"), new String[]{category}, true, true);
    }

    public Collection getRoots() {
        return selectGroups(parser.getQuery("findrootwithoutcategory"), new String[]{}, false, true);
    }

    public Collection getChildrenGroups(String parentGroup) {
        return selectGroups(parser.getQuery("findchildrengroup"), new String[]{parentGroup}, true, true);
    }

    public Collection findAscendentGroups(String group) {
        return selectStrings(parser.getQuery("findascendentgroups"), new String[]{group});
    }

    public Collection findDescendentGroups(String group) {
        return selectStrings(parser.getQuery("finddescendentgroups"), new String[]{group});
    }

    public Collection assignedGroups(String user) {
        return selectGroups(parser.getQuery("assignedgroups"), new String[]{user}, true, false);
    }

    public Collection assignedUsers(String group) {
        return selectUsers(parser.getQuery("assignedusers"), new String[]{group}, true);
    }

    public Collection authroizedGroups(String user) {
        return selectGroups(parser.getQuery("authroizedgroups"), new String[]{user, user}, true, false);
    }

    public Collection authorizedUsers(String group) {
        return selectUsers(parser.getQuery("authorizedusersofgroup"), new String[]{group, group}, false);
    }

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
            for (int i = 0; i < paramCount && groupValues.length > 0; i++) {
                stmt.setString(i + 1, (String) groupValues[i % groupValues.length]);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                invalidGroups.put(rs.getString(1), rs.getString(2));
            }
            return invalidGroups;
        } catch (SQLException sqex) {
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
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
        return selectRoles(parser.getQuery("considerhierarchytoassign"), new String[]{group, role});
    }

    public Collection findGroupAssignThisRole(String role) {
        return selectStrings(parser.getQuery("findgroupassignthisrole"), new String[]{role});
    }

    public Collection findDrvGroupAssignThisRole(String role) {
        return selectStrings(parser.getQuery("finddrvgroupassignthisrole"), new String[]{role});
    }

    public Collection getAvailableUserOfRole(String role) {
        return selectUsers(parser.getQuery("findavailableuserofrole"), new String[]{role, role, role, role, role, role}, false);
    }

    public Collection getAvailableRoleOfUser(String user) {
        return selectRoles(parser.getQuery("findavailableroleofuser"), new String[]{user, user, user, user, user, user});
    }

    public Collection findAvailableUserOfRole(String role) {
        return selectStrings(parser.getQuery("findavailableuserofrole"), new String[]{role, role, role, role, role, role, role, role});
    }

    public Collection findAvailableRoleOfUser(String user) {
        return selectStrings(parser.getQuery("findavailableroleofuser"), new String[]{user, user, user, user, user, user});
    }

    public Collection findThisRolesAtHisAscendents(String group) {
        return selectStrings(parser.getQuery("findthisrolesathisascendents"), new String[]{group, group});
    }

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

}
