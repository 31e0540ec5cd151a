package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.EIMUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.Util;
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
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements RepositoryProviderGroup {

	/**
	 * Logger
	 */
	protected Log logger;

	/**
	 * Connection Pool
	 */
	protected ConnectionPool connectionPool;

	/**
	 * File for SQL
	 */
	protected SQLParser parser;


    public void saveChanges(String uid, long _time, Collection differences) {
        Connection con = connectionPool.acquire();
        Iterator itr = differences.iterator();
        try {
            PreparedStatement u=con.prepareStatement(
                    parser.getQuery("insertuserdiff"));
            PreparedStatement g=con.prepareStatement(
                    parser.getQuery("insertgroupdiff"));
            Timestamp time = new Timestamp(_time);
            Savepoint point =tranjectionbegin(con);
            try {
                Object o;
                while (itr.hasNext()) {
                    o = itr.next();
                    if(o instanceof UserDifference){
                        System.out.println("\n=========================================== start\n"+
                                "\u2605test:com.renmeno.tmaxrbac.GeneralDBServiceGroup.saveChanges() - call UserDifference \n\n"+
                                "(pk)uid : "+uid+"\n"+
                                "time : "+time+"\n"+
                                "(pk)gd.getMode() : "+((UserDifference)o).getMode()+"\n"+
                                "(pk)gd.getUserUID() : "+((UserDifference)o).getUser().getUserUID()+"\n"+
                                "gd.getUserID() : "+((UserDifference)o).getUser().getUserID()+"\n"+
                                "gd.getUserName() : "+((UserDifference)o).getUser().getUsername()+"\n"+
                                "gd.getGroupID() : "+((UserDifference)o).getGroup().getGroupID()+"\n"+
                                "gd.getGroupName() : "+((UserDifference)o).getGroup().getGroupName()+
                                "\n=========================================== end");
                        UserDifference ud=(UserDifference)o;
                        u.setString(1, uid);
                        u.setTimestamp(2, time);
                        u.setByte(3, (byte)ud.getMode());
                        UserInfo user=ud.getUser();
                        ud.getGroup();
                        u.setString(4, ud.getUser().getUserUID());
                        u.setString(5, ud.getUser().getUserID());
                        u.setString(6, ud.getUser().getUsername());
                        if(user instanceof EIMUserInfo)
                            u.setString(7, ((EIMUserInfo)user).getPassword());
                        else
                            u.setString(7,"");
                        u.setString(8, ud.getGroup().getGroupID());
                        u.setString(9, ud.getGroup().getGroupName());
                        u.setInt(10,0);
                        u.executeUpdate();
                    }else if(o instanceof GroupDifference){
                        System.out.println("\n=========================================== start\n"+
                                "test:com.renmeno.tmaxrbac.GeneralDBServiceGroup.saveChanges() - call GroupDifference \n\n"+
                                "(pk)uid : "+uid+"\n"+
                                "time : "+time+"\n"+
                                "(pk)gd.getMode() : "+((GroupDifference)o).getMode()+"\n"+
                                "(pk)gd.getGroupID() : "+((GroupDifference)o).getGroup().getGroupID()+"\n"+
                                "gd.getGroupName() : "+((GroupDifference)o).getGroup().getGroupName()+"\n"+
                                "gd.getParent() : "+(((GroupDifference)o).getParent()!=null?((GroupDifference)o).getParent().getGroupID():"")+"\n"+
                                "gd.getParentName() : "+(((GroupDifference)o).getParent()!=null?((GroupDifference)o).getParent().getGroupName():"")+"\n"+
                                "gd.getCategory() : "+(((GroupDifference)o).getGroup().getCategory()!=null?((GroupDifference)o).getGroup().getCategory():"")+
                                "\n=========================================== end");
                        GroupDifference gd = (GroupDifference) o;
                        g.setString(1, uid);
                        g.setTimestamp(2, time);
                        g.setByte(3, (byte)gd.getMode());
                        g.setString(4, gd.getGroup().getGroupID());
                        g.setString(5, gd.getGroup().getGroupName());
                        g.setString(6, gd.getParent()!=null?gd.getParent().getGroupID():"");
                        g.setString(7, gd.getParent()!=null?gd.getParent().getGroupName():"");
                        g.setString(8, gd.getGroup().getCategory()!=null?gd.getGroup().getCategory():"");
                        g.setInt(9,0);
                        g.executeUpdate();
                    }
                }
                commit(con);
            } catch (SQLException sqe) {
                tranjectioninit(con,point);
                logger.fatal(new com.renmeno.ansirbac.LogRecord(
                		2500000,
                        Util.toString(sqe)));
            } finally {
                tranjectionend(con,point);
                u.close();
                g.close();
            }

        } catch (SQLException ex) {
            logger.fatal(new com.renmeno.ansirbac.LogRecord(
            		2500000,
            		Util.toString(ex)));
        } finally {
            if (con != null) {
                connectionPool.release(con);
            }
        }
    }

	public DifferenceRS getLatestChanges(final int changeType, final int mode) {

		Connection con = connectionPool.acquire();
		DifferenceRS drs = null;
		try {
			if (changeType == 2 || changeType == 3) {
				PreparedStatement stmt2 = null;
                String query=null;
                if(mode>0){
                    query=MessageFormat.format(parser.getQuery("findgroupdifflatest"),"oper="+mode+" and");
                }else{
                    query=MessageFormat.format(parser.getQuery("findgroupdifflatest"),"");
                }
                stmt2=con.prepareStatement(query);
				try {
					ResultSet rs2 = stmt2.executeQuery();
					while (rs2.next()) {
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
						if (rs2.getInt(3) == 1) {
							DefaultGroupInfo dgi=new DefaultGroupInfo(rs2.getString(4), rs2.getString(5), rs2.getString(8));
                            dgi.setLegacyMaked(0);
							gd.added(dgi, parent);
						}else if (rs2.getInt(3) == 3) {
							gd.renamed(new DefaultGroupInfo(rs2.getString(4),
									rs2.getString(5)), parent);
						}else if (rs2.getInt(3) == 2) {
						    if(rs2.getInt(9)!=1){
                                gd.removed(new DefaultGroupInfo(rs2.getString(4),
                                        rs2.getString(5)), parent);
						    }
		                }
						drs.diffs.add(gd);
					}
					} finally {
						stmt2.close();
				}
			}
			if (changeType == 1 || changeType == 3) {
				PreparedStatement stmt = null;
				String query=null;
				if(mode>0){
				    query=MessageFormat.format(parser.getQuery("finduserdifflatest"),"oper="+mode+" and");
				}else{
                    query=MessageFormat.format(parser.getQuery("finduserdifflatest"),"");
				}
				stmt=con.prepareStatement(query);
				try {
					ResultSet rs = stmt.executeQuery();
					while (rs.next()) {
						if (drs == null) {
							drs = new DifferenceRS(rs.getString(1), rs
									.getTimestamp(2).getTime());
						}

						UserDifference ud = new UserDifference();
                        if (rs.getInt(3) == 1) {
                        	String secret = rs.getString(7);
                            if(secret != null && secret.length() > 0){
                            	EIMUserInfo eui = new EIMUserInfo(rs.getString(4),
                            			rs.getString(5), rs.getString(6), secret);
                            	eui.setLegacyMaked(0);
                                ud.added(eui,
                                        new DefaultGroupInfo(rs.getString(8),
                                                rs.getString(9)));
                            }else{
                            	DefaultUserInfo dui = new DefaultUserInfo(rs.getString(4),
                                        rs.getString(5), rs.getString(6));
                            	dui.setLegacyMaked(0);
                                ud.added(dui,
                                        new DefaultGroupInfo(rs.getString(8),
                                                rs.getString(9)));
                            }
						} else if (rs.getInt(3) == 2) {
							if(rs.getInt(9)!=1){
								ud.removed(new DefaultUserInfo(rs.getString(4),
										rs.getString(5), rs.getString(6)),
										new DefaultGroupInfo(rs.getString(7),
												rs.getString(8)));
							}
						}
						drs.diffs.add(ud);
					}

				} finally {
					stmt.close();
				}
			}
		} catch (SQLException ex) {
			logger.fatal(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(ex)));
		} finally {
			if (con != null) {
				connectionPool.release(con);
			}
		}
		return drs;
	}

	public GroupStructure getGroups() {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("getgroups"));
			rs = psmt.executeQuery();
			GroupStructure gs = new GroupStructure();
			while (rs.next()) {
				GroupInfo parent = new DefaultGroupInfo(rs.getString(1), rs
						.getString(2), rs.getString(5));
				GroupInfo child = new DefaultGroupInfo(rs.getString(3), rs
						.getString(4), rs.getString(5));
				gs.addHierarchy(parent, child);
			}
			return gs;
		} catch (SQLException sqex) {
			logger.error(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					connectionPool.release(conn);
				}
			} catch (SQLException sqex) {
			}
		}
	}

	public GroupStructure getGARelations() {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("getrelations"));
			rs = psmt.executeQuery();
			GroupStructure gs = new GroupStructure();
			while (rs.next()) {
				GroupInfo group = new DefaultGroupInfo(rs.getString(1), rs
						.getString(2));
				UserInfo user = new DefaultUserInfo(rs.getString(3), rs
						.getString(4), rs.getString(5));
				gs.addRelation(group, user);
			}
			return gs;
		} catch (SQLException sqex) {
			logger.error(new com.renmeno.ansirbac.LogRecord(
					2500000, Util
							.toString(sqex)));
			return null;
		} finally {
			try {
				if (psmt != null) {
					psmt.close();
				}
				if (conn != null) {
					connectionPool.release(conn);
				}
			} catch (SQLException sqex) {
			}
		}
	}

	public LimitedCollection getChanges(long from, long to, int changeType, int mode, String searchText, int offSet, int limit) {
		LimitedCollection lc = _getChanges(from, to, changeType, mode, searchText, offSet, limit);
        Collection col = lc.getCollection();
		if (limit > 0 && col!=null && col.size() > limit){
			lc.setCollection(Util.toList(col, limit));
		}
		return lc;
	}

	/*
	 * False for Oracle, whose change rows hold the change columns first;
	 * other products return them as the last columns.
	 */
	private boolean insertAtFront(String product){
		if (product.compareTo("Oracle") == 0){
			return false;
		} else {
			return true;
		}
	}
	private LimitedCollection _getChanges(final long from, final long to, final int changeType, final int mode, final String searchText, int offSet, int limit) {
		Connection con = connectionPool.acquire();
        LimitedCollection collection = null;
		Collection set = new TreeSet();
		int max=0;
		int max2=0;
		try {
			String dbProduct = con.getMetaData().getDatabaseProductName();
			boolean flag = insertAtFront(dbProduct);
			String sql=parser.getQuery("finduserdiff");
			String sql_1=parser.getQuery("countuserdiff");
			String where = buildWhere(from, to, mode, searchText, true);
			sql = MessageFormat.format(sql,where);
			sql_1 =  MessageFormat.format(sql_1,where);
			String sql2=parser.getQuery("findgroupdiff");
			String sql2_1=parser.getQuery("countgroupdiff");
			String where2 = buildWhere(from, to, mode, searchText, false);
			sql2 = MessageFormat.format(sql2,where2);
			sql2_1 = MessageFormat.format(sql2_1,where2);
			if(limit>0){
				try{
					Dialect d = Dialect.getDialect(con);
					if(d.supportsLimitOffset()){
						sql = d.getLimitString(sql,offSet,limit);
						sql2 = d.getLimitString(sql2,offSet,limit);
					}
				}catch(Exception ex1){
                    logger
                            .fatal(new com.renmeno.ansirbac.LogRecord(
                            		2500000,
                                    Util.toString(ex1)));
				}
			}
			PreparedStatement stmt_1 = con.prepareStatement(sql_1);
			PreparedStatement stmt2_1 = con.prepareStatement(sql2_1);
			PreparedStatement stmt = con.prepareStatement(sql);
			PreparedStatement stmt2 = con.prepareStatement(sql2);
			try {
				int idx = 1;
				if (from > 0) {
					stmt.setTimestamp(idx, new Timestamp(from));
					stmt2.setTimestamp(idx, new Timestamp(from));
					stmt_1.setTimestamp(idx, new Timestamp(from));
					stmt2_1.setTimestamp(idx, new Timestamp(from));
					++idx;
				}
				if (to > 0) {
					stmt.setTimestamp(idx, new Timestamp(to));
					stmt2.setTimestamp(idx, new Timestamp(to));
					stmt_1.setTimestamp(idx, new Timestamp(to));
					stmt2_1.setTimestamp(idx, new Timestamp(to));
					++idx;
				}
				if (mode > 0) {
					stmt.setByte(idx, (byte)mode);
					stmt2.setByte(idx, (byte)mode);
					stmt_1.setByte(idx, (byte)mode);
					stmt2_1.setByte(idx, (byte)mode);
					++idx;
				}
				// Search pattern for each LIKE placeholder added by buildWhere
				int idx2=idx;
				String s=searchText+"%";
				if(searchText!=null&&searchText.length()>0){
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					++idx;
					stmt_1.setString(idx, s);
					stmt.setString(idx, s);
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
					++idx2;
					stmt2_1.setString(idx2, s);
					stmt2.setString(idx2, s);
				}
				if (changeType < 0 || changeType == 1 || changeType == 3) {
					ResultSet rs_1 = stmt_1.executeQuery();
					if(rs_1.next()){
						max=rs_1.getInt(1);
					}
					ResultSet rs = stmt.executeQuery();
					ResultSetMetaData rsm=rs.getMetaData();
                    int columncount=rsm.getColumnCount();
					DifferenceRS drs = null;
					int rscnt = 0;
					while (rs.next()) {
						if(rscnt>limit && limit>0){
							break;
						}
						if(!flag){
							String uid = rs.getString(1);
							if (drs == null || !drs.getUID().equals(uid)) {
								drs = new DifferenceRS(uid,
										rs.getTimestamp(2).getTime());
								set.add(drs);
							}
							if (rs.getInt(3) != 0) {
								UserDifference ud = new UserDifference();
								ud
										.save(
												rs.getInt(3),
												new DefaultUserInfo(rs.getString(4),
														rs.getString(5),
														rs.getString(6)),
												new DefaultGroupInfo(rs.getString(7),
														rs.getString(8)));
								drs.diffs.add(ud);
							}
							rscnt++;
						}else{
							String uid = rs.getString(columncount-7);
							if (drs == null || !drs.getUID().equals(uid)) {
								drs = new DifferenceRS(uid,
										rs.getTimestamp(columncount-6).getTime());
								set.add(drs);
							}
							if (rs.getInt(columncount-5) != 0) {
								UserDifference ud = new UserDifference();
								ud
										.save(
												rs.getInt(columncount-5),
												new DefaultUserInfo(rs.getString(columncount-4),
														rs.getString(columncount-3),
														rs.getString(columncount-2)),
												new DefaultGroupInfo(rs.getString(columncount-1),
														rs.getString(columncount)));
								drs.diffs.add(ud);
							}
							rscnt++;
						}
					}
				}
				if (changeType < 0 || changeType == 2 || changeType == 3) {
					ResultSet rs2_1 = stmt2_1.executeQuery();
					if(rs2_1.next()){
						max2 = rs2_1.getInt(1);
					}
					ResultSet rs2 = stmt2.executeQuery();
					ResultSetMetaData rsm=rs2.getMetaData();
                    int columncount=rsm.getColumnCount();
					DifferenceRS drs = null;
					int rscnt = 0;
					while (rs2.next()) {
						if(rscnt > limit && limit>0 ){
							break;
						}
						String uid = rs2.getString(columncount-7);
						if (drs == null || !drs.getUID().equals(uid)) {
							drs = new DifferenceRS(uid, rs2
									.getTimestamp(columncount-6).getTime());
							set.add(drs);
						}
						if (rs2.getInt(columncount-5) != 0) {
							GroupDifference gd = new GroupDifference();
							gd.save(rs2.getInt(columncount-5),
									new DefaultGroupInfo(rs2.getString(columncount-4),
											rs2.getString(columncount-3)),
									new DefaultGroupInfo(rs2.getString(columncount-2), rs2
											.getString(columncount-1)));
							drs.diffs.add(gd);
						}
						rscnt++;
					}
				}
                collection = LimitedCollection.success(set, max+max2);
			} finally {
				stmt_1.close();
				stmt2_1.close();
				stmt.close();
				stmt2.close();
			}
		} catch (SQLException ex) {
			String err = Util.toString(ex);
			logger.fatal(new com.renmeno.ansirbac.LogRecord(
					2500000, err));
            return LimitedCollection.failure(
                    2500000, err);
		} finally {
			if (con != null) {
				connectionPool.release(con);
			}
		}
		return collection;
	}

	private String buildWhere(long from, long to, int mode, String searchText, boolean user){
		StringBuffer sb = new StringBuffer();
		if (from > 0) {
			sb.append(" c_time>=?");
		}
		if (to > 0) {
			if(sb.length()>0) sb.append(" and");
			sb.append(" c_time<=?");
		}
		if (mode > 0) {
			if(sb.length()>0) sb.append(" and");
			sb.append(" oper=?");
		}
		if(searchText!=null && searchText.length()>0){
			if(sb.length()>0) sb.append(" and");
			if(user) sb.append(" (u_name like ? or u_exp like ? or u_uid like ? or g_name like ? or g_exp like ?)");
			else sb.append(" (g_name like ? or g_exp like ? or g_parent like ? or g_parentexp like ?)");
		}
		if(sb.length()>0) sb.insert(0," where");
		return sb.toString();
	}

}
