package com.renmeno.tmaxrbac;
import com.renmeno.ansirbac.GroupInfo;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;

public class GeneralDBServiceGroup implements RepositoryProviderGroup{

	protected Log logger;
	protected ConnectionPool connectionPool;
	protected SQLParser parser;
	protected Message M= Message.getInstance();
	/*Group Administrative Database*/

	public int deleteHierarchyOfGroup(String group) {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;

		try {
			Savepoint point=tranjectionbegin(conn);
			try {
				psmt = conn.prepareStatement(parser.getQuery("deletehierarchyofgroup1"));
				psmt.setString(1, group);
				psmt.setString(2, group);
				psmt.executeUpdate();

				psmt = conn.prepareStatement(parser.getQuery("deletehierarchyofgroup2"));
				psmt.setString(1, group);
				psmt.setString(2, group);
				psmt.executeUpdate();
				commit(conn);
				return 0;
			} catch (SQLException sqe) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,
						Util.toString(sqe)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}

	public int deleteGroup(String group) {
		Connection conn = connectionPool.acquire(); 
		PreparedStatement psmt = null;

		try {
			psmt = conn.prepareStatement(parser.getQuery("deletegroup"));
			psmt.setString(1, group);
			if ( psmt.executeUpdate() > 0) {
				commit(conn);
			} else {
				return 2010005;
			}
			return 0;
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}
	
	//Associated with Group
	   public int clearInforelateToGroup(String group){
		   String[] sqls = { parser.getQuery("deletecg_group"),//cg 
				             parser.getQuery("deletega_group"),//ga 
				             parser.getQuery("deletegr_group"),//gr 
				             parser.getQuery("deletedrvgroup_group"),//grv
				             parser.getQuery("deletegsr_group"),//gsr	
				             parser.getQuery("deletegsa_group"),//gsa 
				             parser.getQuery("unlinkbundle1") };//bun 
	        String[] params = { group }; 
	        return updateString(sqls, params);
	  }
	    //Delete related information to Category
	  public int clearInforelateToCategory(String category){
		 String[] sqls = { parser.getQuery("deletecg_category") };//cg
		 String[] params = { category };
		 return updateString(sqls, params);
	  }

	public int assignUserToGroup(String user, String group) {

		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;

		try {
			psmt = conn.prepareStatement(parser.getQuery("assignusertogroup"));
			psmt.setString(1, group);
			psmt.setString(2, user);
			psmt.executeUpdate();
			commit(conn);
			return 0;
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}

	public int deassignUserFromGroup(String user, String group) {
		Connection conn = connectionPool.acquire();
		PreparedStatement psmt = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("deassignuserfromgroup"));
			psmt.setString(1, group);
			psmt.setString(2, user);

			if (psmt.executeUpdate() > 0) {
				commit(conn);
				return 0;
			} else {
				return 2010005;
			}
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return 2500000;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
	}
	
	/*group hierarchy database*/
	public boolean isMakingCycle(String parentGroup, String childGroup) {

		Connection conn = connectionPool.acquire();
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
			while(rs.next()){
				result = rs.getInt(1);
			}
			if( result == 0 )
				return false;
		} catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,
					Util.toString(sqex)));
			return true;
		} finally {
			try {
				if (psmt != null)
					psmt.close();
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return true;
	}

	public Collection getParents(String childGroup) {
		return selectGroups(parser.getQuery("findparentgroup"),
				new String[] { childGroup }, true,false);
	}

	private void addInheritance(Connection conn, String parentGroup, String childGroup,
			Collection ascendants, Collection descendants) throws SQLException{
		
		if (parentGroup == null || parentGroup.length() == 0 || childGroup == null || childGroup.length() == 0)
			return;
		
		PreparedStatement psmt = null;
		PreparedStatement psmt2 = null;
		ResultSet rs = null;
		try {
			psmt = conn.prepareStatement(parser.getQuery("addparentchildrelationofgroup"));
			psmt.setString(1, parentGroup);
			psmt.setString(2, childGroup);
			psmt.executeUpdate();
			
			if(Configure.isGeneralHierarchy()) {
				psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumberofgroup1"));
				for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
					String ascendant = (String) itr.next();
					for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
						String descendant = null;
						descendant = (String) itr2.next();
						psmt2.setString(1, ascendant);
						
						//find the connection related to pre-existent number of path 
						psmt2.setString(2, parentGroup);
						psmt2.setString(3, childGroup);
						psmt2.setString(4, descendant);
						psmt2.setString(5, ascendant);
						psmt2.setString(6, descendant);
						rs = psmt2.executeQuery();
						
						int path_number = 1;
						int old = 0;
						while( rs.next() ){
							String asc = rs.getString(1);
							String dsc = rs.getString(2);
							
							if ( asc.compareTo(ascendant) == 0 && dsc.compareTo(descendant) == 0 ){
								//Already pre-existance path_number
								old = rs.getInt(3);
							} else{
								
								path_number *= rs.getInt(3);
							}
						}
						path_number += old;
						//if already exist inheritance then - update old inheritance
						if ( old == 0 ){
							psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_generallevel1"));
							psmt.setString(1, ascendant);
							psmt.setString(2, descendant);
							psmt.setInt(3, path_number );
							psmt.executeUpdate();
						} else {
							psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_generallevel2"));
							psmt.setInt(1, path_number );
							psmt.setString(2, ascendant);
							psmt.setString(3, descendant);
							psmt.executeUpdate();
						}
						
						
					}
				}
			} else {
				psmt = conn.prepareStatement(parser.getQuery("addinheritanceofgroup_limitedlevel"));
				for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
					String ascendent = (String) itr.next();
					for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
						String descendent = null;
						descendent = (String) itr2.next();
						psmt.setString(1, ascendent);
						psmt.setString(2, descendent);
						psmt.executeUpdate();
					}
				}
			}
		}finally {
			try {
				if (psmt != null)
					psmt.close();
				if (psmt2 != null)
					psmt2.close();
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
		}
	}
	
	public int addInheritance(String parentGroup, String childGroup, Collection ascendants, Collection descendants) {
		
		//use transaction
		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				addInheritance(conn, parentGroup, childGroup, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
				
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			if(conn!=null)
				connectionPool.release(conn);
	    
		} 
		return 0;	
		
	}
	
	public int addAscendant(GroupInfo parentGroup, String childGroup, Collection descendants) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt2 = null;

		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				String parentID = parentGroup.getGroupID();
				psmt2 = conn.prepareStatement(parser.getQuery("addgroup"));
				psmt2.setString(1, parentID);
				psmt2.setString(2, parentGroup.getGroupName());
				psmt2.setInt(3, 1);
				psmt2.executeUpdate();
				
				Collection ascendants = new ArrayList();
				ascendants.add(parentID);
				addInheritance(conn, parentID, childGroup, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt2 != null)
					psmt2.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}
	
	public int addDescendant(String parentGroup, GroupInfo childGroup, Collection ascendants) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt2 = null;
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				String childID = childGroup.getGroupID();
				psmt2 = conn.prepareStatement(parser.getQuery("addgroup"));
				psmt2.setString(1, childID);
				psmt2.setString(2, childGroup.getGroupName());
				psmt2.setInt(3, 1);
				psmt2.executeUpdate();
				
				Collection descendants = new ArrayList();
				descendants.add(childID);
				addInheritance(conn, parentGroup, childID, ascendants, descendants);
				commit(conn);
			}catch (SQLException sq) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sq)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt2 != null)
					psmt2.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}
	
	public int deleteInheritance(String parentRole, String childRole) {

		Connection conn = connectionPool.acquire();
		if ( conn == null ){
			this.logger.error(new LogRecord(2010004,
					MessageFormat.format(M.getMessage(2010004), (Object[])null)));
			return 2010004;
		}
		PreparedStatement psmt = null;
		PreparedStatement psmt2 = null;
		ResultSet rs = null;
		try{
			Savepoint point=tranjectionbegin(conn);
			try{
				psmt = conn.prepareStatement(parser.getQuery("deleteparentchildrelation"));
				psmt.setString(1, parentRole);
				psmt.setString(2, childRole);
				psmt.executeUpdate();
				
				if( Configure.isGeneralHierarchy() ){
					
					Collection ascendants = GeneralDBService.selectStrings(conn,
							parser.getQuery("findascendents"), new String[] { parentRole }, this.logger);
					Collection descendants = GeneralDBService.selectStrings(conn,
							parser.getQuery("finddescendents"), new String[] { childRole }, this.logger);
					
					ascendants.add( parentRole );
					descendants.add( childRole );
					
					psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumber2"));
					for (Iterator itr = ascendants.iterator(); itr.hasNext();) {
						String ascendant = (String) itr.next();
						for (Iterator itr2 = descendants.iterator(); itr2.hasNext();) {
							String descendant = (String) itr2.next();
							psmt2.setString(1, ascendant);
							psmt2.setString(2, parentRole);
							psmt2.setString(3, childRole);
							psmt2.setString(4, descendant);
							psmt2.setString(5, ascendant);
							psmt2.setString(6, descendant);
							rs = psmt2.executeQuery();
							
							int path_number = 1;
							int old = 0;
							
							if( ascendant.compareTo(parentRole) == 0  ) {
								if( descendant.compareTo(childRole) != 0 ) {
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number = rs.getInt(3);
										}
									}
								} else {
									while( rs.next() ){
										old = rs.getInt(3);
									}	
								}
							} else {
								if( descendant.compareTo(childRole) == 0 ){
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number = rs.getInt(3);
										}
									}
								} else {
									while( rs.next() ){
										if( rs.getString(1).compareTo(ascendant) == 0 && rs.getString(2).compareTo(descendant) == 0 ){
											old = rs.getInt(3);
										} else {
											path_number *= rs.getInt(3);
										}
									}
								}
							}
							
							path_number = old - path_number;
							
							
							
							psmt = conn.prepareStatement(parser.getQuery("updateinheritance"));
							psmt.setInt(1, path_number);
							psmt.setString(2, ascendant);
							psmt.setString(3, descendant);
							psmt.executeUpdate();
							
							psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_generallevel"));
							psmt.executeUpdate();
							
						}
					}
				} else {
					psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_limitedlevel"));
					psmt.setString(1, parentRole);
					psmt.setString(2, parentRole);
					psmt.setString(3, childRole);
					psmt.setString(4, childRole);
					psmt.executeUpdate();
				}
				
				commit(conn);
			}catch (SQLException sqe) {
				tranjectioninit(conn,point);
				this.logger.error(new LogRecord(2500000,Util.toString(sqe)));
				return 2500000;
			} finally {
				tranjectionend(conn,point);
			}
		}catch (SQLException sqex) {
			this.logger.error(new LogRecord(2500000,Util.toString(sqex)));
			return 2500000;

		} finally {
			try {
				if (psmt != null){
					psmt.close();
				}
				if (psmt2 != null){
					psmt2.close();
				}
				if (rs != null)
					rs.close();
			} catch (SQLException sqex) {
			}
			if (conn != null)
				this.connectionPool.release(conn);
		}
		return 0;
	}
	
}
