/*
 * Rebuilds the SYSKEEPER_RBAC_OH ancestor table from the objects stored in SYSKEEPER_RBAC_OBJ, and
 * can run on its own through main. rebuildObjectHierarchy reads every object, or only those of one
 * class, and deletes each object's existing rows. It then decodes the object and, when it is a
 * HierarchyObjectModel, calls registObjectHierarchy to compare it with every other object of the
 * same class. calculateDepth walks parent chains to measure how far apart two objects are, and
 * each related pair gets one row holding that depth. All of this runs in one transaction on the
 * given connection, which is closed afterwards.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;

import org.apache.commons.logging.impl.SimpleLog;

/**
 * hierarchical object를 rebuild하기 위한 함수
 */
public final class ObjectHierarchyBuilder {
    /**
     * Resolves this class by name once, caches it in objectHierarchyBuilderClass and names the log
     * after it; the same log is passed to every object's decode.
     */
    private static final SimpleLog logger = new SimpleLog((ObjectHierarchyBuilder.objectHierarchyBuilderClass == null ? (ObjectHierarchyBuilder.objectHierarchyBuilderClass = classForName("com.renmeno.tmaxrbac.util.ObjectHierarchyBuilder")) : ObjectHierarchyBuilder.objectHierarchyBuilderClass).getName());
    public static final String AllObjectsSameClass = "select obj_id,obj_exp,obj_class,obj_clsfc from syskeeper_rbac_obj where obj_class = ?";
    public static final String AllObjects = "select obj_id,obj_class,obj_val from syskeeper_rbac_obj";
    public static final String deleteObjectHierachy = "delete from syskeeper_rbac_oh where o_asc=? or o_dsc=?";
    public static final String findObjectwithsameclass = "select obj_id,obj_class,obj_val from syskeeper_rbac_obj where obj_class = ? and obj_id <> ?";
	public static final String registObjectHierarchy = "insert into syskeeper_rbac_oh(o_asc,o_dsc,o_depth) values (?,?,?)";
    public static final String findAscObject = "select b.obj_exp,b.obj_class,b.obj_clsfc,a.o_depth from syskeeper_rbac_oh a, syskeeper_rbac_obj b where a.o_dsc=b.obj_id and a.o_dsc = ? order by a.o_depth asc";

	
	
	/**
	 * Counts steps up hom1's parent chain until a parent implies hom2 and returns that count, or
	 * -1 if the chain ends first. Example: if hom1's parent doesn't imply hom2 but its grandparent
	 * does, the result is 2; the walk starts at the parent, so an object is never its own
	 * ancestor.
	 */
	private static int calculateDepth(int depth, HierarchyObjectModel hom1, HierarchyObjectModel hom2){
        HierarchyObjectModel hom_parent = (HierarchyObjectModel) hom1.getParent();
        if(hom_parent!=null){
    		if(hom_parent.implies(hom2)) return depth + 1;
    	    else return calculateDepth(depth + 1,hom_parent ,hom2);
        }
	    return -1;
	}
	/**
	 * Compares hom, stored under id, with each other object of its runtime class and inserts one
	 * row for each related pair, returning how many rows were inserted; unrelated objects get no
	 * row.
	 */
	private static int registObjectHierarchy(Connection conn,HierarchyObjectModel hom,String id)throws Exception{
		ObjectModel tempobject;
		String objID;
		String className;
		// Filtering uses hom's runtime class name, so only rows whose obj_class equals that name
		// are compared.
		String classname = hom.getClass().getName();
        
        PreparedStatement psmt=conn.prepareStatement(findObjectwithsameclass);
        psmt.setString(1,classname);
        psmt.setString(2, id);
		ResultSet rs = psmt.executeQuery();
		
		PreparedStatement psmt_sub=conn.prepareStatement(registObjectHierarchy);
		int count = 0;
        while(rs.next()){
        	objID = rs.getString(1);
        	className = rs.getString(2);
			String value = rs.getString(3);
            
			// Each candidate is instantiated from its stored class name and decoded from obj_val
			// before it is compared.
			tempobject = (ObjectModel)Class.forName(className).newInstance();
			tempobject.decode(value,logger);

				HierarchyObjectModel tempobject_ = (HierarchyObjectModel)tempobject;
				int up = calculateDepth(0,tempobject_,hom); // 대소관계만을 고려한다.
				int down = calculateDepth(0,hom,tempobject_);
				
				// If the other object lies below hom, hom is stored as ascendant and the other as
				// descendant; otherwise, if hom lies below the other, the roles swap. When both
				// depths are positive the upward case wins.
				if(up > 0) {
					psmt_sub.setString(1,id);
					psmt_sub.setString(2,objID);
					psmt_sub.setInt(3,up);
					psmt_sub.executeUpdate();
					count++;					
				} else if(down > 0) {
					psmt_sub.setString(1,objID);
					psmt_sub.setString(2,id);
					psmt_sub.setInt(3,down);
					psmt_sub.executeUpdate();
					count++;
				}
        }
        psmt_sub.close();
        rs.close();
        psmt.close();
		return count;
	}
	/**
	 * 데이터베이스내에 등록되어있는 hierarchy 리소스의 hierarchy table을 rebuild한다.
	 * @param conn 커넥션(autoCommit은 보존한다.)
	 * @param className object type
	 */
	public static void rebuildObjectHierarchy(Connection conn,String className){
        try{
        	boolean autoCommit = conn.getAutoCommit();
        	conn.setAutoCommit(false);
        	Savepoint savepoint = conn.setSavepoint();
        	try{
				ObjectModel om;
				PreparedStatement pstmt2 = null;
		    	if(className !=null){
		    		pstmt2=conn.prepareStatement("select obj_id,obj_class,obj_val from syskeeper_rbac_obj where obj_class = ?");
		    		pstmt2.setString(1,className);
		    	}else{
		    		pstmt2=conn.prepareStatement(AllObjects);
		    	}
    			ResultSet rs = pstmt2.executeQuery();
        		while(rs.next()){
					String objID = rs.getString(1);
					String className2 = rs.getString(2);
					String value = rs.getString(3);
					// Removes every row in which this object is ascendant or descendant before it
					// is re-registered, so each pair ends with the single row written by whichever
					// of its two objects is processed last.
					PreparedStatement pstmt = conn.prepareStatement(deleteObjectHierachy);
			        pstmt.setString(1,objID);
			        pstmt.setString(2,objID);
			        pstmt.executeUpdate();
			        pstmt.close();

	        		// A failure while decoding or registering one object is printed and the loop
	        		// moves on; that object's old rows have already been deleted.
	        		try{
	        			om = (ObjectModel)Class.forName(className2).newInstance();
		    			om.decode(value,logger);
		    			if(om instanceof HierarchyObjectModel) {
		    				HierarchyObjectModel hom = (HierarchyObjectModel)om;
		    				int count = registObjectHierarchy(conn,hom,objID);
		    				// Prints the id and class of each processed hierarchy object and the
		    				// number of rows it inserted.
		    				System.out.println("'" + objID + "'(" + om.getClass().getName() + "),count=" + count);
		    			}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
        		}
        		rs.close();
        		pstmt2.close();
        		conn.commit();
        	}catch(SQLException sqex){
        		sqex.printStackTrace();
        		// An SQL failure in the loop undoes everything since the savepoint instead of
        		// committing.
        		conn.rollback(savepoint);
        	}finally{
            	conn.setAutoCommit(autoCommit);    		
        	}
		}catch(SQLException sqex){ // SQL에러로그만 남기고 넘어간다.
		    // SQL failures around the transaction setup, rollback or auto-commit restore are
		    // logged with code 2500000 and not rethrown.
		    logger.error(new LogRecord(2500000, Util.toString(sqex)));
		} finally{
                try{
                    // The connection is closed in every case, so callers can't reuse it after this
                    // call.
                    if(conn!=null) conn.close();
                }catch(SQLException sqex2){
                }
        }
	}
	

	
	static void usage(){
        System.out.println("java -classpath commons-logging-1.1.jar;[jdbcdriver] -jar ohbuilder1.0.jar jdbc_driver jdbc_url jdbc_userid jdbc_passwd [object_type]");
        System.out.println("object_type: com.renmeno.tmaxrbac.DefaultHierarchyObject or com.renmeno.tmaxrbac.FileSystemObject or com.renmeno.tmaxrbac.HttpURLObject or nothing(means all hierarch object)");
	}
	
	/**
	 * Connection settings come from the tmaxrbac.jdbc.* system properties and default to an H2
	 * database; four or more arguments replace all four, and a fifth picks the object class to
	 * rebuild.
	 */
	public static void main(String[] args){
        String jdbcDriver = System.getProperty("tmaxrbac.jdbc.driver", "org.h2.Driver");
        String jdbcUrl = System.getProperty("tmaxrbac.jdbc.url", "jdbc:h2:./rbacdb");
        String jdbcUserid = System.getProperty("tmaxrbac.jdbc.userid", "sa");
        String jdbcPasswd = System.getProperty("tmaxrbac.jdbc.passwd", "");
        String objectType = null;
        
        if(args.length >= 4){
        	jdbcDriver = args[0];
        	jdbcUrl = args[1];
        	jdbcUserid = args[2];
        	jdbcPasswd = args[3];
        }
        if(args.length > 4){
        	objectType = args[4];
        }
        try{
			Class.forName(jdbcDriver);
			rebuildObjectHierarchy(DriverManager.getConnection(jdbcUrl, jdbcUserid, jdbcPasswd),objectType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    /**
     * This field has no initializer, so the value stored while logger is being initialized is
     * kept.
     */
    static Class objectHierarchyBuilderClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the method can be
     * called from a field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
