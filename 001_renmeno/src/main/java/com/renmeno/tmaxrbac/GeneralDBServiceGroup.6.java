package com.renmeno.tmaxrbac;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.Violation;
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
import java.util.Iterator;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements RepositoryProviderGroup {
     /* Root Class Info *********************************************************************/
    protected Log logger;
	protected ConnectionPool connectionPool;
	protected SQLParser parser;

    /** 계층정보 업데이트 관련*/
    public Collection containsInheritance(Collection roles) {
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
    	return selectGroups(parser.getQuery("findalldrvgroups"), null, false, false);
    }

	public Collection derivedGroups(String user) {
		return selectGroups(parser.getQuery("finddrvgroups"), new String[] {user}, false, false);
    }

	public Collection getUsersOfDerivedGroup(String drvGroup) {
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
		return selectRoles(parser.getQuery("assignedrolesofderivedgroup"), new String[] {drvGroup});
    }

	public Collection authorizedRolesOfDerivedGroup(String drvGroup) {
	    return selectRoles(parser.getQuery("authorizedrolesofderivedgroup"), new String[] {drvGroup, drvGroup});
    }

		/* SSD 관련 funciton **********************************************************************/
	public Collection findSSDSetHavingThisRole(String role) {
		Connection conn = connectionPool.acquire();
		String sql = parser.getQuery("findssdsethavingthisrole");
		String[] params = new String[] {role};
		try {
			return GeneralDBService.selectStrings(conn, sql, params, logger);
		} finally {
			connectionPool.release(conn);
		}
	}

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

	public Collection checkSSDViolatingbydelegation(String user, String bundle) {
		return selectStrings(
			parser.getQuery("checkssdviolatingbydelegation"),
			new String[] {bundle, bundle, user});
	}

	public Collection checkSSDViolationgbygroupdelegation (String group, String roles) {

		return selectStrings(
				parser.getQuery("checkssdviolatingbydelegationgroup"),
				new String[] {roles, roles, group, group});
	}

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
		return selectStrings(parser.getQuery("sessionroles"), new String[] {session});
	}

	/* DSD related function */
	public Collection findDSDSetHavingThisRole(String role) {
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
}
