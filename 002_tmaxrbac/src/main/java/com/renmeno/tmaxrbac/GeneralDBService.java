/*
 * Stores and queries role-based access control data in a relational database through JDBC: objects
 * with their hierarchy or master links, users, roles and role inheritance, permissions, sessions,
 * SSD and DSD sets, access logs and delegation bundles. Instance methods typically borrow a
 * Connection from the ConnectionPool, fetch SQL text from the SQLParser by a lowercase key, bind
 * string parameters in order, map rows into model objects and release the connection in a finally
 * block; the static helpers work on a connection that the caller owns. Multi-statement writes
 * bracket their work with tranjectionbegin, tranjectioninit and tranjectionend, which share the
 * commitstatus field and must run in that order on one connection. The classfication field chooses
 * between core and hierarchy variants of many queries and of their parameter layouts. Failures are
 * logged and turned into numeric result codes, empty collections or null instead of exceptions.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.EIMUserInfo;
import com.renmeno.ansirbac.HierarchyObjectModel;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogSupporter;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.Operation;
import com.renmeno.ansirbac.Permission;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.ResultHashMap;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SetObjectModel;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.UserSession;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.Violation;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.dat.SQLParser;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.logging.Log;

public class GeneralDBService implements RepositoryProvider{
    
    /**
     * Compared with RbacConstants.Core and RbacConstants.Hierarchy to choose which stored query
     * runs and how many times each argument is bound. For any other value the
     * classification-dependent lookups return an empty list, and classQuery returns null.
     */
    protected int classfication;

    /**
     * Receives LogRecord entries that carry a numeric code and the detail text of caught failures;
     * the no-connection case logs the catalogue message for 2010004.
     */
    protected Log logger;

    /**
     * Source of the connections that instance methods borrow. acquire can return null, which many
     * methods test before use, and each borrowed connection goes back through release, usually in
     * a finally block so that an exception cannot keep it out of the pool.
     */
    protected ConnectionPool connectionPool;
    
    /**
     * Turns lowercase keys such as "findobjid" into SQL text. The placeholder count and order of
     * each stored statement must match what the calling method binds, and some statements also
     * carry a {0} or {1} slot that MessageFormat fills before the statement is prepared.
     */
    protected SQLParser parser;

    /**
     * Message catalogue, used here only to build the text that is logged when the pool hands out
     * no connection.
     */
    protected Message M = Message.getInstance();
    
    /**
     * Auto-commit mode that tranjectionbegin saw before it switched auto-commit off;
     * tranjectionend puts it back. There is one field per instance, so a begin and its end must
     * pair up on the same connection with no other begin in between, or the saved mode is
     * overwritten.
     */
    private boolean commitstatus;
    
    /**
     * Takes the shared parser from SQLParser.getInstance(32); the other constructor accepts a
     * parser from the caller instead.
     */
    public GeneralDBService(int classfication,ConnectionPool connectionPool, Log logger){
    	this.connectionPool = connectionPool;
  	  	this.classfication = classfication;
    	this.logger = logger;
    	parser = SQLParser.getInstance(32);
    }
    
    public GeneralDBService(int classfication,ConnectionPool connectionPool,SQLParser parser, Log logger){
        this.connectionPool = connectionPool;
        this.classfication = classfication;
        this.logger = logger;
        this.parser = parser;
    }
    
    /**
     * When Configure does not report auto-commit, saves the connection's current mode into
     * commitstatus, turns auto-commit off and returns a savepoint for tranjectioninit. Under the
     * auto-commit setting it returns null and leaves the connection untouched. Every caller pairs
     * it with tranjectionend in a finally block, so the connection returns to the pool in its
     * earlier mode.
     */
    private Savepoint tranjectionbegin(Connection conn) throws SQLException {
    	if(!Configure.isAutoCommit()){
	    	commitstatus = conn.getAutoCommit();
	    	conn.setAutoCommit(false);
	   	return conn.setSavepoint();
    	}
    	return null;
    }
    
    /**
     * Rolls back to the savepoint from tranjectionbegin. Under the auto-commit setting the point
     * is null and nothing happens, because the same Configure test is skipped here.
     */
    private void tranjectioninit(Connection conn,Savepoint point) throws SQLException {
    	if(!Configure.isAutoCommit()){
		conn.rollback(point);
    	}
    }
    
    /**
     * Restores the auto-commit mode saved by tranjectionbegin. It does not release the savepoint;
     * it only resets the mode.
     */
    private void tranjectionend(Connection conn,Savepoint point) throws SQLException {
    	if(!Configure.isAutoCommit()){
		conn.setAutoCommit(commitstatus);
    	}
    }
    
    /**
     * Checks whether id already exists for the given kind of entity. It returns 2010006 when the
     * counting query reports a positive value, 0 when it does not, 2010004 without a connection
     * and 2500000 on an SQL error.
     */
    public int checkUniqueness(String specification,String id){
    
        Connection conn = connectionPool.acquire();
        
        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return 2010004;
        }
        
        PreparedStatement psmt = null;
        
        ResultSet rs = null;
        
        // The query key is "checkuniquenessof" followed by the lowercased specification; for
        // example "Role" selects the key "checkuniquenessofrole", so each supported kind needs its
        // own stored statement with one placeholder for the id.
        String query = parser.getQuery(new StringBuffer().append("checkuniquenessof").append(specification.toLowerCase()).toString());

        try {
        	
        	psmt = conn.prepareStatement(query);
            
            psmt.setString(1, id);
            
           	rs = psmt.executeQuery();
            
            // Returns at the first row whose first column is above zero. A query that yields no
            // rows, or only zero counts, falls through to the final return of 0.
            while(rs.next()){
            	if(rs.getInt(1)>0)return 2010006;
            }
            
        } catch (SQLException sqex) {

            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;

        }finally{
        	
        	try{
        	// Closing the statement also closes its result set under JDBC, so the second close has
        	// no further effect.
        	if(psmt != null)psmt.close();
        	if(rs != null)rs.close();
        	}catch(SQLException sqex){}

            if(conn != null)connectionPool.release(conn);

        }
        
        return 0;
    }
    
    /**
     * Returns the first column of the first row from "findobjid", or null when no row matches, no
     * connection is available or the lookup fails; callers cannot tell these cases apart from the
     * return value.
     */
    public String findObjID(final String obj){
        return selectString(parser.getQuery("findobjid"),new String[]{obj});
    }
    
    
    /**
     * Runs caller-supplied SQL through a plain Statement and copies the first row into a LogForm.
     * When no row matches it still returns an empty LogForm. null comes back only when no
     * connection is available or something throws.
     */
    public LogSupporter.LogForm getLog(String sql){

    	Connection conn = connectionPool.acquire();

        if(conn == null){
        	logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return null;
        }
        Statement stmt = null;
        try {
        	stmt = conn.createStatement();
        	ResultSet rs = stmt.executeQuery(sql);
        	String s = null;
        	LogSupporter.LogForm log = new LogSupporter.LogForm();
        	
        	// Only the first row is read, and its columns must come in the order code, level,
        	// time, message, detail.
        	if(rs.next()){
        		log.setCode(rs.getInt(1));
        		log.setLevel(rs.getInt(2));
        		log.setTime(rs.getTimestamp(3));
        		log.setMessage(rs.getString(4));
        		log.setDetail(rs.getString(5));
        		
        	}

        	// Closed on the normal path only; on an exception the statement close in finally also
        	// closes it.
        	rs.close();
        	return log;
        } catch (Exception ex){
        	logger.error(new LogRecord(2500000, Util.toString(ex)));
        	return null;
        } finally{
        	try{
        	if(stmt != null)stmt.close();
        	}catch(SQLException sqex){}

        	if(conn != null) connectionPool.release(conn);
        }
        
    }

     /**
      * Binds code, level, time and msg to the four placeholders of the caller's insert statement,
      * commits explicitly and returns the executeUpdate row count. A missing connection or any
      * exception is logged and reported as 250000.
      */
     public int saveLog(String sql, int code, int level, Timestamp time, String msg){
         Connection conn = connectionPool.acquire();
         if(conn == null){
             logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
             return 250000;
         }
         PreparedStatement stmt = null;
         try {
             stmt = conn.prepareStatement(sql);
             stmt.setInt(1, code);
             stmt.setInt(2, level);
             stmt.setTimestamp(3, time);
             stmt.setString(4, msg);
             int result = stmt.executeUpdate();
             conn.commit();
             return result;
         } catch (Exception ex){
             logger.error(new LogRecord(2500000, Util.toString(ex)));
             return 250000;
         } finally{
             try{
             if(stmt != null)stmt.close();
             }catch(SQLException sqex){}

             if(conn != null) connectionPool.release(conn);
         }         
     }     
    
    /**
     * Inserts the object row and then, for hierarchy or set models, the depth rows that link it to
     * stored objects of the same class, all after one savepoint. A failure in the link step
     * therefore undoes the insert when auto-commit is off. Returns 0 on success, 2010004 without a
     * connection and 2500000 on any exception.
     */
    public int registObject(final ObjectModel om){            

        
    	Connection conn = connectionPool.acquire();
    	
        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return 2010004;
        }
        
        PreparedStatement psmt1 = null;
        
        try {
        	// null under the auto-commit setting; the rollback and restore calls below then do
        	// nothing.
        	Savepoint point = tranjectionbegin(conn);
        	
            try{

            	String registID = om.getID();
            	psmt1 = conn.prepareStatement(parser.getQuery("registobject"));
                psmt1.setString(1,registID);
                psmt1.setString(2,om.getExp());
                // The concrete class name is stored next to the encoded value so that read paths
                // such as getObject and selectObjects can rebuild the model with Class.forName and
                // decode.
                psmt1.setString(3,om.getClass().getName());
                psmt1.setString(4,om.getClassification());
                psmt1.setString(5,om.encode(logger));

                psmt1.executeUpdate();

                // The two instanceof tests are independent, so a model that is both a
                // HierarchyObjectModel and a SetObjectModel gets both link passes under the same
                // id.
                if(om instanceof HierarchyObjectModel){
                    HierarchyObjectModel hom = (HierarchyObjectModel)om;
                    registObjectHierarchy(conn,hom,registID);
                }
                if(om instanceof SetObjectModel){
                    SetObjectModel som = (SetObjectModel)om;
                    registObjectMaster(conn,som,registID);
                }
                
                // Committed before the finally block lets tranjectionend restore the saved
                // auto-commit mode.
                conn.commit();

            }catch(Exception sq){
            	// Rolls back the object row and any link rows written so far; the return below
            	// still passes through tranjectionend in the finally block.
            	tranjectioninit(conn,point);

                logger.error(new LogRecord(2500000, Util.toString(sq)));

                return 2500000;
            }finally{

                tranjectionend(conn,point);
                
            }

        }catch(Exception sqex){

            // Reached when tranjectionbegin or tranjectioninit throws, since errors from the
            // statements themselves are handled by the inner catch.
            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;
        }finally{

            try{
            if(psmt1 != null)psmt1.close();
            }catch(SQLException sqex){}

            if(conn != null){ 
            	connectionPool.release(conn);
            }
        }

        return 0;
    }

    /**
     * Walks from hom1 up the getParent chain, adding one per step, and returns the step count when
     * it meets a model equal to hom2, or -1 when the chain ends. Started with depth -1: hom1 equal
     * to hom2 gives 0, hom2 as direct parent gives 1, as grandparent gives 2.
     */
    private int calculateDepth(int depth,HierarchyObjectModel hom1,HierarchyObjectModel hom2){
        if(hom1 != null)
          if(hom1.equals(hom2)) return depth+1;
          else return calculateDepth(depth + 1,(HierarchyObjectModel)hom1.getParent(),hom2);

        return -1;
    }

    /**
     * Same walk as the hierarchy version, but it follows getMaster links of SetObjectModel; called
     * with -1, a direct master gives 1 and no match gives -1.
     */
    private int calculateDepth(int depth,SetObjectModel som1,SetObjectModel som2){
        if(som1 != null)
          if(som1.equals(som2)) return depth+1;
          else return calculateDepth(depth + 1,som1.getMaster(),som2);
        
        return -1;
    }

    /**
     * Loads the stored objects of hom's class through "findobjectwithsameclass" (class name first,
     * the new id second), rebuilds each one, and measures the distance along parent links in both
     * directions. Each positive distance becomes one "registobjecthierarchy" row ordered as
     * ancestor id, descendant id, depth. Objects that are unrelated, or equal to hom at distance
     * 0, get no row.
     */
    private void registObjectHierarchy(Connection conn,HierarchyObjectModel hom,String id) throws Exception{

        String classname = hom.getClass().getName();
        PreparedStatement psmt = conn.prepareStatement(parser.getQuery("findobjectwithsameclass"));

        psmt.setString(1,classname);
        psmt.setString(2,id);
        
        ResultSet rs = psmt.executeQuery();
 
        PreparedStatement psmt_sub = conn.prepareStatement(parser.getQuery("registobjecthierarchy"));

        while(rs.next()){
            String objID = rs.getString(1);
            
            String className = rs.getString(2);
            
            String value = rs.getString(3);
            
            // Needs the stored class to be loadable and to have a public no-argument constructor;
            // any failure here propagates as Exception and registObject rolls back.
            ObjectModel tempobject = (ObjectModel)Class.forName(className).newInstance();
            
            tempobject.decode(value,logger);
            
            HierarchyObjectModel tempobject_ = (HierarchyObjectModel)tempobject;

            int up = calculateDepth(-1,tempobject_,hom);
            
            int down= calculateDepth(-1,hom,tempobject_);
		
            // up is the distance from the stored object up to hom, so hom is the ancestor and its
            // id goes first. When up is not positive, down is tried with the roles swapped; for
            // example a stored grandparent of hom gives down 2 and the row (objID, id, 2).
            if(up > 0){

                psmt_sub.setString(1,id);
                
                psmt_sub.setString(2,objID);
                
                psmt_sub.setInt(3,up);
                
                psmt_sub.executeUpdate();

            }
            else if(down > 0){

                psmt_sub.setString(1,objID);
                
                psmt_sub.setString(2,id);
                
                psmt_sub.setInt(3,down);
		
                psmt_sub.executeUpdate();
            }

        }

        psmt_sub.close();
        
        rs.close();

        psmt.close();
        
    }

    /**
     * Same pass as registObjectHierarchy for set models, following getMaster instead of getParent
     * and writing into the same "registobjecthierarchy" rows as ancestor id, descendant id, depth.
     */
    private void registObjectMaster(Connection conn,SetObjectModel som,String id) throws Exception{

        String classname = som.getClass().getName();

        PreparedStatement psmt = conn.prepareStatement(parser.getQuery("findobjectwithsameclass"));

        psmt.setString(1,classname);

        psmt.setString(2,id);

        ResultSet rs = psmt.executeQuery();

        PreparedStatement psmt_sub = conn.prepareStatement(parser.getQuery("registobjecthierarchy"));
        
        while(rs.next()){
        	
            String objID = rs.getString(1);
            
            String className = rs.getString(2);
            
            String value = rs.getString(3);
     
            ObjectModel tempobject = (ObjectModel)Class.forName(className).newInstance();
            
            tempobject.decode(value,logger);
            
            SetObjectModel tempobject_ = (SetObjectModel)tempobject;

            int up = calculateDepth(-1,tempobject_,som);

            int down= calculateDepth(-1,som,tempobject_);

            // The master side of a pair goes first in the row, mirroring the parent-first order of
            // the hierarchy pass.
            if(up > 0){

                psmt_sub.setString(1,id);

                psmt_sub.setString(2,objID);

                psmt_sub.setInt(3,up);

                psmt_sub.executeUpdate();

            }
            else if(down > 0){

                psmt_sub.setString(1,objID);

                psmt_sub.setString(2,id);
                
                psmt_sub.setInt(3,down);
		
                psmt_sub.executeUpdate();
            }
        }

        psmt_sub.close();
        
        rs.close();

        psmt.close();
    }

    /**
     * Removes the stored link rows of oid by binding it to both placeholders of
     * "unregistobjecthierarchy". A null oid, which is what findobjid yields when nothing matches,
     * skips the delete entirely.
     */
    private void unregistObjectHierarchy(Connection conn,String oid)throws SQLException{
        
        if(oid != null){
            PreparedStatement psmt_sub = conn.prepareStatement(parser.getQuery("unregistobjecthierarchy"));
        
            psmt_sub.setString(1,oid);
        
            psmt_sub.setString(2,oid);
	
            psmt_sub.executeUpdate();
        
            psmt_sub.close();
        }
    }
    
    
    /**
     * Binds params as strings in order (element i to placeholder i + 1) and returns column 1 of
     * the first row. null stands for no row as well as for any failure. Only the statement is
     * closed; the caller owns the connection and must release it.
     */
    public static String selectString(Connection con,String sql,String[] params,Log logger){

    	
        PreparedStatement stmt = null;
        
        try {

            stmt = con.prepareStatement(sql);
            
            // A null params array binds nothing, which suits statements without placeholders.
            if(params != null){
            	
            	for(int i = 0; i < params.length ; i++)
            		stmt.setString(i + 1 ,params[i]);
            }

            ResultSet rs = stmt.executeQuery();
            
            String s = null;
            
            // Only the first row is read; any further rows are ignored.
            if(rs.next()){
            	
            	s = rs.getString(1);
            }

 
            rs.close();

            stmt.close();
            return s;
            
        } catch (Exception ex){

        	logger.error(new LogRecord(2500000, Util.toString(ex)));
        	if(stmt != null)try{stmt.close();}catch(SQLException sqex){}
            return null;
            
        }
    }
    
      /**
       * Borrows a connection for the static selectString and releases it in finally whatever that
       * call returns.
       */
      protected String selectString(String sql,String[] params){
        
        
        Connection con = connectionPool.acquire();

        if(con == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return null;
        }

        try{
            return selectString(con,sql,params,logger);
        }finally{

            connectionPool.release(con);
        }
    }
    
    /**
     * Maps each row to an ObjectModel by instantiating the class named in column 2 and decoding
     * the value in column 3; column 1 is not read. When the pool gives no connection, the result
     * is the immutable Collections.EMPTY_LIST, so callers must not add to it.
     */
    protected Collection selectObjects(String sql,String[] params){
        
    	Collection set = new ArrayList();
    	
        Connection con = connectionPool.acquire();
        
        if(con == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }
        
        PreparedStatement stmt = null;
        
        try {
            stmt = con.prepareStatement(sql);

            // params is used without a null test; a null array throws inside the try and ends in
            // the logged, empty result.
            for(int i = 0; i < params.length ; i++)
            	stmt.setString(i + 1,params[i]);
           
            ResultSet rs = stmt.executeQuery();

            while(rs.next()){
                
            	
                String className = rs.getString(2);
                
                ObjectModel om = (ObjectModel)Class.forName(className).newInstance();
  
                String s = rs.getString(3);
                
                om.decode(s , logger);
                
                set.add(om);
            }
            
            rs.close();
            
        } catch (Exception ex){

            logger.error(new LogRecord(2500000, Util.toString(ex)));

            // Returns the objects already decoded before the failure rather than an empty list.
            return set;
        } finally{
        	if(stmt != null)try{stmt.close();}catch(SQLException ex){}
        	
        	connectionPool.release(con);
        }
        return set;
    }
    
    /**
     * Pooling wrapper around the static selectStrings. Without a connection it returns the
     * immutable Collections.EMPTY_LIST instead of a new list.
     */
    protected Collection selectStrings(String sql,String[] params){
        
        Connection con = connectionPool.acquire();
        
        if(con == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return Collections.EMPTY_LIST;
        }

        try{

            return selectStrings(con,sql,params,logger);
            
        }finally{

            connectionPool.release(con);
        }
    }

 
    /**
     * Collects column 1 of every row into a new ArrayList, which callers such as deleteInheritance
     * extend in place. A null params array binds nothing. On an exception the values read so far
     * are returned, and the caller keeps ownership of the connection.
     */
    public static Collection selectStrings(Connection con,String sql,String[] params,Log logger){
        
    	Collection set = new ArrayList();
    	
        PreparedStatement stmt = null;
        
        try {

            stmt = con.prepareStatement(sql);
            
            if(params != null){
            	
            	for(int i = 0; i < params.length ; i++)
            		stmt.setString(i + 1,params[i]);
            }
            
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) set.add(rs.getString(1));

            rs.close();
                        
        } catch (Exception ex){

            logger.error(new LogRecord(2500000, Util.toString(ex)));

            return set;
            
        }finally{
        	
        	if(stmt != null)try{stmt.close();}catch(SQLException ex){}
            
        }        
        return set;
    }


    /**
     * Borrows and releases a connection around the static selectOperations.
     */
    protected Collection selectOperations(String sql,String[] params){
    	
        Connection con = connectionPool.acquire();
        
        if(con == null){
        	
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }

        try{

        	return selectOperations(con,sql,params,logger);
            
        }finally{
        	
            connectionPool.release(con);
        }
    }


    /**
     * Maps column 1 to the operation name and column 2 to its flag, where 0 becomes true and any
     * other value false. Rows read before a failure are still returned.
     */
    public static Collection selectOperations(Connection con,String sql,String[] params,Log logger){
    	
    	Collection set = new ArrayList();
    	
        PreparedStatement stmt = null;
        
        try {
        	
            stmt = con.prepareStatement(sql);
            
            if(params != null){
            	for(int i = 0; i < params.length ; i++)
            		stmt.setString(i + 1,params[i]);
            }
            
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()){

                set.add(new Operation(rs.getString(1),(rs.getInt(2) == 0 ? true : false)));
            }

            rs.close();
            
        } catch (Exception ex){

            logger.error(new LogRecord(2500000, Util.toString(ex)));
            
            return set;
            
        }finally{
            if(stmt != null)try{stmt.close();}catch(SQLException ex){}
        }
        
        return set;
    }

    /**
     * Borrows and releases a connection around the static selectUsers, without the legacy column.
     */
    protected Collection selectUsers(String sql,String[] params){
        
    	Connection con = connectionPool.acquire();

        if(con == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }
        
        try{
            return selectUsers(con,sql,params,logger);
            
        }finally{
        	connectionPool.release(con);
        }
    }


    /**
     * Reads three user columns and ignores any fourth.
     */
    public static Collection selectUsers(Connection con,String sql,String[] params,Log logger){
    	return selectUsers(con,sql,params,logger,false);
    }

    /**
     * Builds DefaultUserInfo from columns 1 to 3; with legacyuse set, column 4 is also read as an
     * int and passed to setLegacyMaked, so the query must then return four columns.
     */
    public static Collection selectUsers(Connection con,String sql,String[] params,Log logger,boolean legacyuse){
    	
    	Collection set = new ArrayList();
    	
        PreparedStatement stmt = null;
        
        try {
        	
            stmt = con.prepareStatement(sql);
            
            if(params != null){
            	for(int i = 0; i < params.length ; i++)
            		stmt.setString(i + 1,params[i]);
            }
 
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()){
            	
                DefaultUserInfo user = new DefaultUserInfo(rs.getString(1),rs.getString(2),rs.getString(3));
                if(legacyuse) user.setLegacyMaked(rs.getInt(4));
                set.add(user);
            }
            rs.close();
            
        } catch (Exception ex){

            logger.error(new LogRecord(2500000, Util.toString(ex)));
            return set;
        }finally{
            if(stmt != null)try{stmt.close();}catch(SQLException ex){}
        }
        return set;
    }

    protected Collection selectRoles(String sql,String[] params){
        
    	Connection con = connectionPool.acquire();

        if(con == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }
        
        try{
            return selectRoles(con,sql,params,logger);
        }finally{
        	connectionPool.release(con);
        }
    }

    /**
     * Builds each Role from columns 1 and 2 and sets the attribute from column 3 only when that
     * value is not null, leaving the Role's own default otherwise.
     */
    public static Collection selectRoles(Connection con,String sql,String[] params,Log logger){
    
        
    	Collection set = new ArrayList();
    	
        PreparedStatement stmt = null;
        
        try {
        	
            stmt = con.prepareStatement(sql);
            if(params != null){
            	for(int i = 0; i < params.length ; i++)
            		stmt.setString(i + 1,params[i]);
            }
           
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()){
            	
                Role role = new Role(rs.getString(1),rs.getString(2));
                
                String attribute = rs.getString(3);

                if(attribute != null)role.setAttribute(attribute);

                set.add(role);
            }
            
            rs.close();
            
        } catch (Exception ex){
            
            logger.error(new LogRecord(2500000, Util.toString(ex)));
            
            return set;
            
        }finally{
            if(stmt != null)try{stmt.close();}catch(SQLException ex){}
        }
        
        return set;
    }

    /**
     * These three object-tree lookups each pass one name to selectObjects, so their stored queries
     * must return the class name in column 2 and the encoded value in column 3.
     */
    public Collection getRootObjects(final String className){
        return selectObjects(parser.getQuery("findrootobjects"),new String[]{className});
    }
    
    public Collection getChildrenObject(final String objName){        
        return selectObjects(parser.getQuery("findchildrenobject"),new String[]{objName});
    }
    
    public Collection getParentObject(final String objName){
        return selectObjects(parser.getQuery("findparentobjects"),new String[]{objName});
    }


    /**
     * Unlike finalString, lets SQLExceptions from the statement propagate to the caller; only a
     * missing connection is turned into the return value 2010004.
     */
    protected int updateString(String sql,String[] params) throws SQLException {

        Connection con = connectionPool.acquire();
        
        if(con == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return 2010004;
        }

        try{
            return updateString(con,sql,params,logger);
        }finally{
            connectionPool.release(con);
        }
    }

    /**
     * Converts an SQLException from updateString into a log entry and 2500000, so callers get 0
     * for success. The number of affected rows is not checked, so an update that matches nothing
     * still returns 0.
     */
    protected int finalString(String sql, String[] params){
    	
    	try{
    		return updateString(sql,params);
    	}catch(SQLException sqex){
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return 2500000;
    	}
    }

    /**
     * Same conversion as the instance finalString, but on a connection that the caller owns and
     * releases.
     */
    public static int finalString(Connection con,String sql,String[] params,Log logger){
    	try{
    		return updateString(con,sql,params,logger);
    	}catch(SQLException sqex){
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
    		return 2500000;
    	}
    }

    /**
     * Runs each statement in order on one connection after a savepoint, binding the same params
     * array to every statement. The first statement that fails stops the loop; its work and any
     * earlier work roll back to the savepoint, and 2500000 is returned. Only when all statements
     * succeed is the transaction committed and 0 returned; for example clearInforelateToRole binds
     * the role to all three of its deletes.
     */
    protected int updateString(String[] sql,String[] params){
    	
        Connection conn = connectionPool.acquire();

        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return 2010004;
        }

        PreparedStatement psmt = null;
        
        try {
        		Savepoint point = tranjectionbegin(conn);
			
        		try{
	        		
	        		// Stays true only while every statement reports success.
	        		boolean result = true;
            		
				for(int j = 0; j < sql.length ; j++)
					if(!updateString(sql[j],params,conn)) {
							result=false;
							break;
					}
				
	        		if(result){
	        	 		conn.commit();
	        	 		return 0;
	        	 	}
	        	 	
	        	 	// Reached only when a statement returned false; the method then falls through
	        	 	// to the final 2500000.
	        	 	tranjectioninit(conn,point);
	        	}catch(SQLException sq){
	        		tranjectioninit(conn,point);
	        		logger.error(new LogRecord(2500000, Util.toString(sq)));
        				return 2500000;
        		}finally{
        			tranjectionend(conn,point);
        		}
        }catch(SQLException sqex){
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
        		return 2500000;
        }finally{
        	try{
        		if(psmt != null)psmt.close();
        	}catch(SQLException sqex){}
            
        	if(conn != null){ 
                connectionPool.release(conn);
            }
        }

        // Reached after a statement failed and the savepoint was rolled back.
        return 2500000;
    }

    /**
     * Binds params in order (a null array binds nothing), executes one update and commits at once,
     * returning 0 regardless of how many rows changed. SQLExceptions propagate to the caller.
     */
    public static int updateString(Connection con , String sql,String[] params,Log logger) throws SQLException {
        
        PreparedStatement stmt = null;

        stmt = con.prepareStatement(sql);
        if(params != null){
        	for(int i = 0; i < params.length ; i++)
        		stmt.setString(i + 1, params[i]);
        }
        
        stmt.executeUpdate();
        // This commit ends whatever transaction the connection is in, so calling this helper on a
        // connection inside tranjectionbegin's bracket would also commit the work done before it.
        con.commit();
        if(stmt != null)stmt.close();

        return 0;
    }


    /**
     * After one savepoint: looks up the stored id for objid, deletes that id's link rows, rewrites
     * the object row keyed by objid, and for hierarchy models rebuilds links under the found id.
     * If the rewrite changes no row, the savepoint is rolled back and 2010005 returned; success
     * gives 0, a missing connection 2010004 and any exception 2500000.
     */
    public int alterObject(String objid,final ObjectModel om){
        
        
    	Connection conn = connectionPool.acquire();

        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return 2010004;
        }
        
        PreparedStatement psmt = null;
        
        try{
            Savepoint point = tranjectionbegin(conn);
            try{
            	
	        	// Uses the static lookup on this same connection, so it runs inside the
	        	// transaction rather than on a second pooled connection.
	        	String oid  = selectString(conn,parser.getQuery("findobjid"),new String[]{objid},logger);
	                
	        	unregistObjectHierarchy(conn,oid);
	        	
	        	psmt= conn.prepareStatement(parser.getQuery("alterobject"));
	                
	            psmt.setString(1,om.getID());
	            psmt.setString(2,om.getClass().getName());
	            psmt.setString(3,om.getClassification());
	            psmt.setString(4,om.encode(logger));
	            psmt.setString(5,objid);
	            
	            // No row was keyed by objid: the link deletion above is rolled back, and the
	            // finally block still restores the auto-commit mode.
	            if(psmt.executeUpdate() == 0){
	            	tranjectioninit(conn,point);
	            	return 2010005;
	            }
	            
	            // Links are rebuilt against the stored id oid found at the start, not against
	            // objid.
	            if(om instanceof HierarchyObjectModel){
	                HierarchyObjectModel hom = (HierarchyObjectModel)om;
	                registObjectHierarchy(conn,hom,oid);
	            }
	            conn.commit();
	            
            }catch(Exception sqe){
            	tranjectioninit(conn,point);
                logger.error(new LogRecord(2500000, Util.toString(sqe)));
                return 2500000;
            }finally{
            	tranjectionend(conn,point);
            }

        }catch(Exception sqex){
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return 2500000;
        }finally{
            try{
            if(psmt != null)psmt.close();
            }catch(SQLException sqex){}
            if(conn != null){ 
            	connectionPool.release(conn);
            }
        }
        return 0;        	
    }
 
      public int deleteObject(String objId){
          // Returns 0 even when no row matched, because finalString does not check the row count.
          return finalString(parser.getQuery("deleteobject"),new String[]{objId});
      }

      /**
       * Passes null params, which the static updateString accepts by binding nothing.
       */
      public int deleteObjects(){
          return finalString(parser.getQuery("deleteobjects"),null);
      }

      /**
       * Runs the permission delete and the hierarchy delete as one transaction through
       * updateString(String[], String[]), so each statement receives objid at both placeholders 1
       * and 2.
       */
      public int clearInforelateToObject(String objid){
              
              String[] sqls = new String[2];
              
              String[] params = new String[2];        
              
              sqls[0] = parser.getQuery("revokepermission_1");
              
              sqls[1] = parser.getQuery("deleteobjecthieararchy");
      
              params[0] = objid;
              params[1] = objid;        
              
              return updateString(sqls,params);
      }


      /**
       * Same two-step clearing for all objects; null params binds nothing to either statement.
       */
      public int clearInforelateToObject(){
              
              String[] sqls = new String[2];
              
              String[] params = null;        
              
              sqls[0] = parser.getQuery("revokepermission_all");
              
              sqls[1] = parser.getQuery("deleteobjecthieararchy_all");
              
              return updateString(sqls,params);

      }


      /**
       * Any non-zero result from finalString, whether a missing connection or an SQL error, is
       * reported as 2100022.
       */
      public int addRole(final Role role){
          int code = finalString(parser.getQuery("addrole"),new String[]{role.getRoleId(),role.getRoleName(),role.getAttribute()});
          if(code != 0) return 2100022;
          return 0;
      }

      public String findRoleID(final String role){
          return selectString(parser.getQuery("findroleid"),new String[]{role});
      }

      /**
       * The new name is bound first and the old one second, matching the SET-then-WHERE order of
       * the stored statement.
       */
      public int alterRole(String oldRole,String newRole){
          return finalString(parser.getQuery("alterrole"),new String[]{newRole,oldRole});
      }
      
      /**
       * An EIMUserInfo also stores its password as a fourth value through "addEIMuser"; every
       * other UserInfo uses "adduser" with ID, name and UID only.
       */
      public int addUser(final UserInfo user){    
          if(user instanceof EIMUserInfo){
              EIMUserInfo user_ = (EIMUserInfo)user;
              return finalString(parser.getQuery("addEIMuser"),new String[]{user.getUserID(),user.getUsername(),user.getUserUID(),user_.getPassword()});
          }
          return finalString(parser.getQuery("adduser"),new String[]{user.getUserID(),user.getUsername(),user.getUserUID()});
      }
       
      public int assignUser(String userid,String role){
    
          return finalString(parser.getQuery("assignuser"),new String[]{userid,role});
          
      }

      /**
       * Returns Role objects from "considerhierarchytoassign", bound with user then role.
       */
      public Collection considerHierarchyToAssign(String user, String role){
          return selectRoles(parser.getQuery("considerhierarchytoassign"),new String[]{user,role});
      }


      public int deassignUser(String user,String role){
          return finalString(parser.getQuery("deassignuser"),new String[]{user,role});
      }
      
      /**
       * Returns true only when executeUpdate completes. A failure during execution yields false
       * without a log entry, while a failure in prepare or bind is logged first; in both cases the
       * caller rolls back.
       */
      private boolean updateString(String sql,String[] param,Connection conn){
          try {
              PreparedStatement psmt = conn.prepareStatement(sql);
              if(param != null){
	  		for(int i = 0; i < param.length; i ++)
				psmt.setString(i + 1,param[i]);
              }
              try{       
			psmt.executeUpdate();
			return true;
                }catch(SQLException ex){
                }     
              
          }catch(SQLException sqex){
                  logger.error(new LogRecord(2500000, Util.toString(sqex)));
                  return false;
	  }
          return false;
      }     
      
     /**
      * Deletes the role's rows from three relations in one transaction; each statement takes the
      * role as its single parameter.
      */
     public int clearInforelateToRole(String role){
           
         String[] sqls = new String[3];
    
                 String[] params = new String[1];
        
                 sqls[0] = parser.getQuery("deleterp");
                 
                 sqls[1] = parser.getQuery("deleteua_role");
                 
                 sqls[2] = parser.getQuery("deletesr");
                 
                 params[0] = role;

                 return updateString(sqls,params);
     }


      /**
       * Groups consecutive rows by the session name in column 1 into Session objects, adding
       * Role(column 2, roleCode) for each row. The query must return rows of one session together,
       * since a name that reappears after another session starts a new Session.
       */
      public Collection findSessionHasThisRole(final String roleCode){

        
        Connection conn = connectionPool.acquire();
        
        Collection Sessions = new ArrayList();
        
        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return Collections.EMPTY_LIST;
        }
        
        String query = parser.getQuery("sessionhasthisrole");
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try {

          psmt = conn.prepareStatement(query);
          psmt.setString(1,roleCode);
          rs = psmt.executeQuery();
          String temp = "";
          Session sr = null;
          // Example: session names s1, s1, s2 produce two Sessions, the first holding two roles
          // and the second one.
          while(rs.next()){
        	  
            String session = rs.getString(1);

           
            if(temp.compareTo(session) == 0) sr.addRole(new Role(rs.getString(2),roleCode));
            else{
            	if(sr != null) Sessions.add(sr);
              sr = new Session(session);
              sr.addRole(new Role(rs.getString(2),roleCode));
      	}

        temp = session;
    }

      // The last group is only added here, after the loop ends.
      if(sr != null) Sessions.add(sr);
      return Sessions;

    }catch(SQLException sqex){
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return Collections.EMPTY_LIST;
    }finally{

        try{
        if(psmt != null)psmt.close();
        if(rs != null)rs.close();
        }catch(SQLException sqex){}

        if(conn != null){ 
        	connectionPool.release(conn);
        }
    }
   }

      /**
       * Chooses the core or hierarchy query by classfication, binds user and roleCode in that
       * query's layout, and groups the rows into Sessions exactly as findSessionHasThisRole does.
       * An unknown classfication returns an empty list before any statement is prepared.
       */
      public Collection rolesInSession(String user, String roleCode){

        Connection conn = connectionPool.acquire();
               
        Collection invalidSessionRoles = new ArrayList();
        
        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
        
            return Collections.EMPTY_LIST;
        }

        String query = null;

        switch(classfication){

        case RbacConstants.Core:
            query = parser.getQuery("corerolesinsession");
            break;
        case RbacConstants.Hierarchy:
            query = parser.getQuery("hierarchyrolesinsession");
            break;
        default : return Collections.EMPTY_LIST;
        }

        PreparedStatement psmt = null;

        ResultSet rs = null;
        
        try {
        	psmt = conn.prepareStatement(query);

        	// The hierarchy form takes seven placeholders in the order user, role, role, role,
        	// user, role, user; the core form takes user then role.
        	switch(classfication){

            case RbacConstants.Core:
    
               
                psmt.setString(1,user);
                
                psmt.setString(2,roleCode);
                
                break;
                
            case RbacConstants.Hierarchy:

              
              psmt.setString(1,user);

              psmt.setString(2,roleCode);
              
              psmt.setString(3,roleCode);
            
              psmt.setString(4,roleCode);
            
              
              psmt.setString(5,user);
        
          
              psmt.setString(6,roleCode);
              
              
              psmt.setString(7,user);
              
              
              break;
              
          default : return Collections.EMPTY_LIST;

          }

          rs = psmt.executeQuery();
          String temp = "";
          Session sr = null;

          while(rs.next()){
            String session = rs.getString(1);
           
            if(temp.compareTo(session) == 0) sr.addRole(new Role(rs.getString(2),roleCode));
            else{
                if(sr != null) invalidSessionRoles.add(sr);
              sr = new Session(session);
              sr.addRole(new Role(rs.getString(2),roleCode));
      	}

        temp = session;
    }

      if(sr != null) invalidSessionRoles.add(sr);
      return invalidSessionRoles;

    }catch(SQLException sqex){
    	
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return Collections.EMPTY_LIST;
        
    }finally{
    	
        try{
        if(psmt != null)psmt.close();
        if(rs != null)rs.close();
        }catch(SQLException sqex){}

        if(conn != null){ 
        	
            connectionPool.release(conn);
        }
    }
    
  }
    
  public Collection findUserAssignThisRole(String role){
        return selectStrings(parser.getQuery("finduserassignthisrole"),new String[]{role});
  }
      
  public int deleteRole(final String role){
        return finalString(parser.getQuery("deleterole"),new String[]{role});
  }

  public int deleteUser(final String userid){
      return finalString(parser.getQuery("deleteuser"),new String[]{userid});
  }

  /**
   * Removes the user's assignment rows and session rows in one transaction, binding the user to
   * both statements.
   */
  public int clearInforelateToUser(String user){
         
              String[] sqls = new String[2];
              
              String[] params = new String[1];
    
              sqls[0] = parser.getQuery("deleteua_user");
              
              sqls[1] = parser.getQuery("deletesa");
              
              params[0] = user;
              
              return updateString(sqls,params);        
  }

  /**
   * true when "isexistingobject", bound with the object at both placeholders, returns at least one
   * row. A missing connection or an SQL error also yields false.
   */
  public boolean isExistingObject(final String object){

        Connection conn = connectionPool.acquire();
        
        if(conn == null){

        logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
        return false;
    }

    boolean flag = false;
    PreparedStatement psmt = null;
    ResultSet rs = null;
    try {
        psmt = conn.prepareStatement(parser.getQuery("isexistingobject"));
        psmt.setString(1,object);
        psmt.setString(2,object);
        rs = psmt.executeQuery();
        while(rs.next()) flag = true;

        // Closed again in finally; under JDBC a repeated close has no effect.
        psmt.close();
        rs.close();
        
    }catch(SQLException sqex){
    	
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return false;
    }finally{

      try{
       if(psmt != null)psmt.close();
       if(rs != null)rs.close();
       }catch(SQLException sqex){}

    if(conn != null){
        connectionPool.release(conn);
    }
}

    return flag;
}

      /**
       * Resolves the object's stored id with findobjid on the same connection, then inserts role,
       * id, operation and positiveflag and commits. If no id is found, null is bound for the
       * object column.
       */
      public int grantPermission(final String role, final String object, final String operation,final int positiveflag){


        Connection conn = connectionPool.acquire();

        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return 2010004;
        }

        PreparedStatement psmt = null;
        
        try {
        	String objid = selectString(conn,parser.getQuery("findobjid"),new String[]{object},logger);
            
            psmt = conn.prepareStatement(parser.getQuery("grantpermission"));
            psmt.setString(1,role);
            psmt.setString(2,objid);
            psmt.setString(3,operation);
            psmt.setInt(4, positiveflag);
            
            psmt.executeUpdate();
            conn.commit();

        }catch(SQLException sqex){
        	
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            
            return 2500000;
            
        }finally{
            try{
            if(psmt != null)psmt.close();
            }catch(SQLException sqex){}

            if(conn != null)connectionPool.release(conn);
        }
        
        return 0;
    }

      /**
       * Removes the single grant keyed by role, object and operation.
       */
      public int revokePermission(final String role,final String object,final String operation){
        return finalString(parser.getQuery("revokepermission") , new String[]{role,object,operation});
    }

      /**
       * Removes every grant for the object; the stored statement takes the object at both
       * placeholders.
       */
      public int revokePermission(final String object){
        return finalString(parser.getQuery("revokepermission_1") , new String[]{object,object});
    }


      /**
       * Removes the role's grants on the object, whatever the operation.
       */
      public int revokePermission(final String role,final String object){
        return finalString(parser.getQuery("revokepermission_2") , new String[]{role,object});
    }

      /**
       * Sets the positive flag on the (role, object, operation) row and commits. When no row
       * changes, it returns 2010005 without committing.
       */
      public int alterOperation(final String role, final String object, final String operation, int positiveflag){
        
        Connection conn = connectionPool.acquire();
              
        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
      
      return 2010004;
  }

  PreparedStatement psmt = null;

      try {
        psmt = conn.prepareStatement(parser.getQuery("alteroperation"));
        
        psmt.setInt(1, positiveflag);
        psmt.setString(2,role);
            
        psmt.setString(3,object);
            
        psmt.setString(4,operation);
        
            if(psmt.executeUpdate() == 0) return 2010005;

            conn.commit();

      }catch(SQLException sqex){
    	  
          logger.error(new LogRecord(2500000, Util.toString(sqex)));
          return 2500000;
          
      }finally{
          
          try{
           if(psmt != null)psmt.close();
           }catch(SQLException sqex){}
          
          if(conn != null){ 
              connectionPool.release(conn);
          }
      }
      return 0;
    }

      /**
       * Binds only session then role to "addactiverole".
       */
      public int addActiveRole(final String session, final String user,final String role){
        return finalString(parser.getQuery("addactiverole"),new String[]{session,role});
    }

      /**
       * Hands the borrowed connection to the private getObject, which releases it, so it is not
       * released here.
       */
      public ObjectModel getObject(final String objectID){
          Connection conn = connectionPool.acquire();
          return getObject(objectID, conn);
      }

      /**
       * Reads the class name and encoded value from columns 1 and 2 of the first row and rebuilds
       * the model. It returns null when nothing matches, the connection is missing or anything
       * throws. The connection passed in is released here, so a caller must not release it again.
       */
      private ObjectModel getObject(final String objectID,final Connection conn){
        
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));

              return null;
          }
        
          PreparedStatement psmt = null;

          ResultSet rs = null;

          try{

              String query = parser.getQuery("getobject");
 
              psmt = conn.prepareStatement(query);

              psmt.setString(1,objectID);

              rs = psmt.executeQuery();

              ObjectModel om = null;
              
              if(rs.next()){
                  
                  String className = rs.getString(1);
                  
                  String value = rs.getString(2);
 
                  om = (ObjectModel)Class.forName(className).newInstance();      
                  
                  om.decode(value,logger);
              }
              return om;
              
          }catch(Exception sqex){

              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              
              return null;
              
          }finally{

              try{
                  if(psmt != null)psmt.close();
                  if(rs != null)rs.close();
              }catch(SQLException sqex){}

              if(conn != null)connectionPool.release(conn);
          }
    }
      
      /**
       * With max above zero, counts objects with "getobjectsize" and lets the connection's Dialect
       * rewrite the listing with index and max; the count becomes the total reported. With max at
       * zero or below, every object is listed and the total is the number of rows read.
       */
      public LimitedCollection getAllObjects(int index,int max){

          Connection conn = connectionPool.acquire();

          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
          
              return LimitedCollection.failure(2010004, MessageFormat.format(M.getMessage(2010004),null));
          }

          Statement stmt = null;
        
          ResultSet rs = null;

          int maxrs = 0;
          try {
              stmt = conn.createStatement();

              String query = parser.getQuery("findallobject");

              // Example: index 20, max 10 and 57 stored objects give at most 10 models and a total
              // of 57; max 0 with 57 objects gives 57 models and a total of 57.
              if(max > 0 ){
                  rs = stmt.executeQuery(parser.getQuery("getobjectsize"));
                  rs.next();
                  maxrs = rs.getInt(1);
                  rs.close();
                  // The counting statement is closed here and a new one created below for the
                  // listing.
                  stmt.close();
                  Dialect d = Dialect.getDialect(conn);
                  query = d.getLimitString(query,index,max);
              }

              stmt = conn.createStatement();
              rs = stmt.executeQuery(query);

              ResultSetMetaData rsmd = rs.getMetaData();
              
              int columncount = rsmd.getColumnCount();
              
              Collection result = new ArrayList();

              while(rs.next()){
                  
                  // Class name and value are read from the last two columns, so columns that the
                  // rewritten query places ahead of them do not shift them.
                  String classname = rs.getString(columncount -1);

                  String value = rs.getString(columncount);

                  ObjectModel om = (ObjectModel)Class.forName(classname).newInstance();

                  om.decode(value,logger);
                  
                  result.add(om);
              }
              LimitedCollection lr = LimitedCollection.success(result,maxrs);
              
              // The total from the count query is kept only when max is positive.
              if(max <= 0) lr.setMax(result.size());
              
              return lr;
            
          }catch(Exception sqex){
              
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              
              return LimitedCollection.failure(2500000, sqex.toString());
              
          }finally{
              
              try{
                  if(stmt != null)stmt.close();
                  if(rs != null)rs.close();
              }catch(SQLException sqex){}

              if(conn != null)connectionPool.release(conn);
          }
      }
      
      
      public Collection getRoleswithObject(String object){
    	  return selectRoles(parser.getQuery("findroleswithobject"),new String[]{object});
      }
           
    /**
     * Formats the session's roles into the "getobjects" SQL at {0} with Util.roles2DataForm and
     * runs it as a plain Statement. Each row gives class, value, operation and a flag where 0
     * means true in the Permission. A session without roles returns an empty list before borrowing
     * a connection.
     */
    public Collection getObjects(Session session){
      Collection roleset = session.getRoles();
      if(roleset == null || roleset.isEmpty()) return Collections.EMPTY_LIST;
        
      Connection conn = connectionPool.acquire();
        
      if(conn == null){

          logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
          
          return Collections.EMPTY_LIST;
      }
      
      // The roles are placed into the SQL text itself, not bound as parameters, so the stored
      // statement needs a {0} slot for them.
      String query = MessageFormat.format(parser.getQuery("getobjects"),Util.roles2DataForm(roleset));

      Collection Permissions = new ArrayList();

      Statement stmt = null;

      ResultSet rs = null;

      try{

            stmt = conn.createStatement();
            
            rs = stmt.executeQuery(query);            
            
            while(rs.next()){
            	
            	String className = rs.getString(1);
                
                String value  = rs.getString(2);
                
            	ObjectModel om = (ObjectModel)Class.forName(className).newInstance();

                om.decode(value, logger);

                Permissions.add(new Permission(om,rs.getString(3),(rs.getInt(4) == 0 ? true : false)));
            }
            
        }catch(Exception sqex){

            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            
            return Collections.EMPTY_LIST;
            
        }finally{
            
            try{
                if(stmt != null)stmt.close();
                if(rs != null)rs.close();
            }catch(SQLException sqex){}
            
            if(conn != null)connectionPool.release(conn);
        }            
        return Permissions;
    }

      
      /**
       * Inserts the session row and then one assignment row per active role name, committing once
       * at the end. When auto-commit is off, a failed role insert rolls back the session row too.
       */
      public int createSession(final String session,final String user, final Collection hisActiveRoles){


          Connection conn = connectionPool.acquire();
                
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              
              return 2010004;
          }
        
          PreparedStatement psmt = null;
          PreparedStatement psmt2 = null;
          try {
        	  Savepoint point = tranjectionbegin(conn);
        	  try{
          	    
                  psmt = conn.prepareStatement(parser.getQuery("createsession"));
                  psmt.setString(1,session);
                  psmt.setString(2,user);
                  // Every session created here gets the literal form value "User".
                  psmt.setString(3, "User");
                  psmt.executeUpdate();

                  // Entries of hisActiveRoles are cast to String, so they must be role ids rather
                  // than Role objects.
                  Iterator itr = hisActiveRoles.iterator();
                  while(itr.hasNext()){

                      psmt2 = conn.prepareStatement(parser.getQuery("assigntosession"));
                      psmt2.setString(1,session);
                      psmt2.setString(2,(String)itr.next());
                      psmt2.executeUpdate();
                  }
                  conn.commit();              
              
        	  }catch(SQLException sqe){
            	  tranjectioninit(conn,point);
            	  logger.error(new LogRecord(2500000, Util.toString(sqe)));
                  return 2500000;
              }finally{
        		  tranjectionend(conn,point);
              }

          }catch(SQLException sqex){
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              return 2500000;
          }finally{

              try{
                  if(psmt != null)psmt.close();
                  if(psmt2 != null)psmt2.close();
              }catch(SQLException sqex){}

              if(conn != null)connectionPool.release(conn);
          }
          return 0;
      }

      
      /**
       * Runs three deletes keyed by the session, in the order "deletesession1", "deletesession2",
       * "deletesession3", after one savepoint, and commits only when all three succeed.
       */
      public int deleteSession(String session){


          Connection conn = connectionPool.acquire();
                
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              
              return 2010004;
          }
        
          PreparedStatement psmt = null;
          try {
        	  
        	  Savepoint point = tranjectionbegin(conn);

        	  try{
                  psmt = conn.prepareStatement(parser.getQuery("deletesession1"));
                  psmt.setString(1,session);
                  psmt.executeUpdate();
      
                  psmt = conn.prepareStatement(parser.getQuery("deletesession2"));
                  psmt.setString(1,session);
                  psmt.executeUpdate();
                  
                  psmt = conn.prepareStatement(parser.getQuery("deletesession3"));
                  psmt.setString(1,session);
                  psmt.executeUpdate();
           
                  conn.commit();            
                  		
              }catch(SQLException sq){
            	  tranjectioninit(conn,point);
            	  logger.error(new LogRecord(2500000, Util.toString(sq)));
            	  return 2500000;
              }finally{
        		  tranjectionend(conn,point);
              }
              
          }catch(SQLException sqex){
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              return 2500000;
          }finally{
              
              try{
                  if(psmt != null)psmt.close();
              }catch(SQLException sqex){}

              if(conn != null)connectionPool.release(conn);
          }
          
          return 0;
      }
          
    public int dropActiveRole(final String session, final String user,final String role){
        return finalString(parser.getQuery("dropactiverole"),new String[]{session,role});
    }

      public Collection assignedRoles(final String user){
        return selectRoles(parser.getQuery("assignedroles"),new String[]{user});
    }

        
      public Collection assignedUsers(final String role){
        return selectUsers(parser.getQuery("assignedusers"),new String[]{role});
    }

    /**
     * Lets the connection's Dialect build the final "searchuser" text from type and condition,
     * then runs it with no bound parameters. Rows map to DefaultUserInfo from columns 1 to 3. On
     * an exception the users read so far are returned.
     */
    public Collection searchUser(final String type,final String condition){

          Connection con = connectionPool.acquire();
          Collection set = new ArrayList();
          PreparedStatement stmt=null;
          try {
              
              Dialect d = Dialect.getDialect(con);
              String query = parser.getQuery("searchuser");
              query = d.getSearchString(query,type,condition);
              stmt = con.prepareStatement(query);   
              ResultSet rs = stmt.executeQuery();
              while(rs.next()){
                  set.add(new DefaultUserInfo(rs.getString(1),rs.getString(2),rs.getString(3)));
              }
              rs.close();
              
          } catch (Exception ex){
        	  
              logger.error(new LogRecord(2500000, Util.toString(ex)));
              
              return set;
              
          } finally{
        	  if(stmt != null)try{stmt.close();}catch(SQLException ex){}
        	  if(con != null)connectionPool.release(con);
          }
          
          return set;
  }
      
    /**
     * The stored statement takes the user at two placeholders.
     */
    public Collection authorizedRoles(final String user){
        return selectRoles(parser.getQuery("authorizedroles"),new String[]{user,user});
}

    /**
     * Binds the role twice, then borrows a connection through selectUsers.
     */
    public Collection authorizedUsers(final String role){
        return selectUsers(parser.getQuery("authorizedusers"),new String[]{role,role});
    }
    
    /**
     * Same query on a connection the caller owns; it is not released here.
     */
    protected Collection authorizedUsers(Connection conn,final String role){
        return selectUsers(conn,parser.getQuery("authorizedusers"),new String[]{role,role},logger);
    }
    
    /**
     * Core binds role then object, while the hierarchy form binds role twice before object. Any
     * other classfication returns an empty list.
     */
    public Collection roleOperationsOnObject(final String role,final String object){
  
        switch(classfication){

        case RbacConstants.Core:
                return selectOperations(parser.getQuery("coreroleoperationsonobject"),new String[]{role,object});

        case RbacConstants.Hierarchy:        	
            	return selectOperations(parser.getQuery("hierarchyroleoperationsonobject"),new String[]{role,role,object});
        }

        return Collections.EMPTY_LIST;
}

    /**
     * Returns column 1 of the last row from "findpermissioncontainingthisobject", or 0 when there
     * is no row. A missing connection or an SQL error also returns 2500000.
     */
    public int countusingObject(String obj){

        Connection conn = connectionPool.acquire();
        
        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));

            return 2500000;
    }

      PreparedStatement psmt = null;
      ResultSet rs = null;
      try{
      psmt = conn.prepareStatement(parser.getQuery("findpermissioncontainingthisobject"));
      psmt.setString(1,obj);
      rs = psmt.executeQuery();

      int count = 0;
        while(rs.next()) count = rs.getInt(1);

    return count;
      }catch(SQLException sqex){
          logger.error(new LogRecord(2500000, Util.toString(sqex)));
          return 2500000;
      }finally{
                 
          try{
              if(psmt != null)psmt.close();
          if(rs != null)rs.close();
      }catch(SQLException sqex){}

    if(conn != null){ 
        connectionPool.release(conn);
    }
}
}

  /**
   * Picks the core or hierarchy permissions query, binds the role to both placeholders and maps
   * each row into a Permission from class, value, operation and flag, with 0 meaning true. Any
   * failure discards the partial result and returns an empty list.
   */
  public Collection rolePermissions(final String role){
        
        Connection conn = connectionPool.acquire();
        
        Collection result = new ArrayList();
        
        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return Collections.EMPTY_LIST;
        }

        String query = null;

        if(classfication == RbacConstants.Core){
        	
            query = parser.getQuery("corerolepermissions");
            
        }else if(classfication == RbacConstants.Hierarchy){
            
        	query = parser.getQuery("hierarchyrolepermissions");
            
        }else{
            // An unsupported classfication is logged as a plain string rather than a LogRecord,
            // and the empty result list is returned.
            logger.error(new StringBuffer().append("unsupported classfication:").append(classfication).toString());
            return result;
        }

        PreparedStatement psmt = null;
        
        ResultSet rs = null;

        try{

            psmt = conn.prepareStatement(query);
            psmt.setString(1,role);
            psmt.setString(2,role);

            rs = psmt.executeQuery();  

          while(rs.next()){
        	 
              String className = rs.getString(1);
              
              String value = rs.getString(2);
              
              ObjectModel om =(ObjectModel)Class.forName(className).newInstance();
              
              om.decode(value,logger);
                        	 
              result.add(new Permission(om,rs.getString(3),(rs.getInt(4) == 0 ? true : false)));
          }
          
      }catch(Exception sqex){
          logger.error(new LogRecord(2500000, Util.toString(sqex)));
          return Collections.EMPTY_LIST;
          
      }finally{
		  
          try{
              if(psmt != null)psmt.close();
              if(rs != null)rs.close();
          }catch(SQLException sqex){}

  if(conn != null){ 
      connectionPool.release(conn);
  }
}
return result;
}


      /**
       * Same mapping as rolePermissions, keyed by session: the session is bound to both
       * placeholders of the core or hierarchy statement.
       */
      public Collection sessionPermissions(String session){

          Connection conn = connectionPool.acquire();
          
          Collection result = new ArrayList();
          
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              
              return Collections.EMPTY_LIST;
          }

      String query = null;

      switch(classfication){
          
          case RbacConstants.Core:
              
              query = parser.getQuery("coresessionpermissions");
              break;
              
          case RbacConstants.Hierarchy:

              query = parser.getQuery("hierarchysessionpermissions");
              break;

          default : return Collections.EMPTY_LIST;
      }
      
    PreparedStatement psmt = null;

    ResultSet rs = null;
    
    try{

        psmt = conn.prepareStatement(query);

        psmt.setString(1,session);

        psmt.setString(2,session);

        rs = psmt.executeQuery();
        while(rs.next()){

            String className = rs.getString(1);
                        
            String value = rs.getString(2);

            ObjectModel om = (ObjectModel)Class.forName(className).newInstance();

            om.decode(value,logger);
            
            result.add(new Permission(om,rs.getString(3),(rs.getInt(4) == 0 ? true : false)));
        }
        
    }catch(Exception sqex){
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return Collections.EMPTY_LIST;
    }finally{
        try{
            if(psmt != null)psmt.close();
            if(rs != null)rs.close();
        }catch(SQLException sqex){}

    if(conn != null){
        connectionPool.release(conn);
    }
}
    return result;
}
      
    public Collection sessionRoles(String session){
        return selectRoles(parser.getQuery("sessionroles"),new String[]{session});
}

    
   /**
    * Binds user then object to the core or hierarchy query and maps the rows like
    * selectOperations, with 0 in column 2 meaning true.
    */
   public Collection userOperationsOnObject(final String user, final String object){
      Connection conn = connectionPool.acquire();
      
      Collection result = new ArrayList();
      
      if(conn == null){

          logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
          
          return Collections.EMPTY_LIST;
      }
      
      String query = null;
      
      switch(classfication){

      case RbacConstants.Core:
          query = parser.getQuery("coreuseroperationsonobject");
          break;
          
      case RbacConstants.Hierarchy:
          query = parser.getQuery("hierarchyuseroperationsonobject");
          break;

      default : return Collections.EMPTY_LIST;
      }
      
      PreparedStatement psmt = null;
      
      ResultSet rs = null;
      
      try{

        psmt = conn.prepareStatement(query);
        
        psmt.setString(1,user);

        psmt.setString(2,object);
        
        rs = psmt.executeQuery();
        
        while(rs.next()){
            result.add(new Operation(rs.getString(1),(rs.getInt(2) == 0 ? true : false)));
        }
    
    
    }catch(SQLException sqex){
                            
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        
        return Collections.EMPTY_LIST;
        
    }finally{

        try{
            if(psmt != null)psmt.close();
            if(rs != null)rs.close();
        }catch(SQLException sqex){}
        
        if(conn != null){
            connectionPool.release(conn);
        }
    }

      return result;
}
      
      /**
       * Same permission mapping as rolePermissions for a user bound twice. A failure while
       * building any single Permission discards all the rows read and returns an empty list.
       */
      public Collection userPermissions(String user){

        Connection conn = connectionPool.acquire();
        
        Collection result = new ArrayList();
        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            
            return Collections.EMPTY_LIST;
        }

        String query = null;

        switch(classfication){
            
            case RbacConstants.Core:
                query = parser.getQuery("coreuserpermissions");  
                break;
                
            case RbacConstants.Hierarchy:
                query = parser.getQuery("hierarchyuserpermissions");
                break;

            default : return Collections.EMPTY_LIST;                                    
        }

        PreparedStatement psmt = null;
        
        ResultSet rs = null;
        
        try{

            psmt = conn.prepareStatement(query);

            psmt.setString(1,user);
            
            psmt.setString(2,user);
            
            rs = psmt.executeQuery();

            while(rs.next()){

                try{
                ObjectModel om = (ObjectModel)Class.forName(rs.getString(1)).newInstance();
                om.decode(rs.getString(2),logger);
                result.add(new Permission(om,rs.getString(3),(rs.getInt(4) == 0 ? true : false)));
                }catch(Exception e){
                	logger.error(new LogRecord(2500000, Util.toString(e)));
                    return Collections.EMPTY_LIST;
                }

            }
            
        }catch(SQLException sqex){
            
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
          
      }finally{

              try{
                  if(psmt != null)psmt.close();
              if(rs != null)rs.close();
              }catch(SQLException sqex){}

              if(conn != null){ 
                  connectionPool.release(conn);
              }
      }    
    return result;
    }

      /**
       * Collects every row into one Session named after the user rather than after a session id.
       * On success the list therefore holds exactly one Session, with no roles when no row
       * matches.
       */
      public Collection defaultUserSessions(String user){


          Connection conn = connectionPool.acquire();
    
          Collection Sessions = new ArrayList();
    
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));

              return Collections.EMPTY_LIST;
    }

      String query = null;

  switch(classfication){
      
  case RbacConstants.Core:
      query = parser.getQuery("coredefaultusersessions");
      break;

  case RbacConstants.Hierarchy:
      query = parser.getQuery("hierarchydefaultusersessions");
      break;

  default : return Collections.EMPTY_LIST;
                }
  
        PreparedStatement psmt = null;
        
        ResultSet rs = null;
        
        try{

            psmt = conn.prepareStatement(query);
            
            psmt.setString(1,user);
            
            psmt.setString(2,user);
            
            rs = psmt.executeQuery();
            
            Session session = new Session(user);
            
            while(rs.next()) session.addRole(new Role(rs.getString(1),rs.getString(2)));
            Sessions.add(session);

        }catch(SQLException sqex){
            
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
        }finally{
            
            try{
                if(psmt != null)psmt.close();
                if(rs != null)rs.close();
            }catch(SQLException sqex){}

            if(conn != null){
                connectionPool.release(conn);
            }
        }
    return Sessions;
}

      /**
       * Groups consecutive rows by session name like findSessionHasThisRole, but the first row of
       * each group also supplies the Session's form and priority. The Session is added to the list
       * as soon as it is created, so later rows of the group still reach it through sr.
       */
      public Collection userSessions(String user){


          Connection conn = connectionPool.acquire();
    
          Collection sessions = new ArrayList();
    
          if(conn == null){
              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              return Collections.EMPTY_LIST;
          }

        
          PreparedStatement psmt = null;
          ResultSet rs = null;
          
          try{
        	  
              psmt = conn.prepareStatement(parser.getQuery("usersessions"));
              psmt.setString(1,user);
              rs = psmt.executeQuery();
              Session sr = null;

              while(rs.next()){
            	  
                  String session = rs.getString(1);  // result 1 : session name
            
                  // A row whose session name differs from the previous one starts a new Session
                  // even if that name appeared earlier.
                  if(sr != null && sr.getName().compareTo(session) == 0){
                      sr.addRole(new Role(rs.getString(4),rs.getString(5))); //result 4,5 : role name
              }
              else{
                  sr = new Session(session);
                  sr.setForm(rs.getString(2));           //setting form : result 2 : form
                  sr.setPriority(rs.getInt(3));         //result 3 : session priority        
                  sr.addRole(new Role(rs.getString(4),rs.getString(5)));
                  sessions.add(sr);
              }
          }

        }catch(SQLException sqex){
        	
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;
            
      }finally{
          
          try{
              if(psmt != null)psmt.close();
              if(rs != null)rs.close();
          }catch(SQLException sqex){}

          if(conn != null){
              connectionPool.release(conn);
          }
      }
      return sessions;
    }

      public String findMaster(final String session){
          return selectString(parser.getQuery("findmaster"),new String[]{session});
    }

      /**
       * Both ancestor and descendant lookups return plain id strings from column 1, not Role
       * objects.
       */
      public Collection findAscendents(final String role){
          return selectStrings(parser.getQuery("findascendents"),new String[]{role});
    }

      public Collection findDescendents(final String role){
          return selectStrings(parser.getQuery("finddescendents"),new String[]{role});
    }

    /**
     * Binds parentRole, childRole, childRole and reads column 1 of the last row. It returns false
     * when that value is 0, when there are no rows or when no connection is available, and true
     * for any other value and after an SQL error.
     */
    public boolean isMakingCycle(String parentRole,String childRole){

        Connection conn = connectionPool.acquire();
        
        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return false;
        }

        PreparedStatement psmt = null;
        
        ResultSet rs = null;
        
        try{
            String query = parser.getQuery("ismakingcycle");
            
            psmt = conn.prepareStatement(query);
            psmt.setString(1,parentRole);
            psmt.setString(2,childRole);
            psmt.setString(3,childRole);

            rs = psmt.executeQuery();

            int result = 0;
            while(rs.next()) result = rs.getInt(1);

            if(result == 0) return false;
            
        }catch(SQLException sqex){
			
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            
            return true;
            
        }finally{
            
            try{
                if(psmt != null)psmt.close();
                if(rs != null)rs.close();
            }catch(SQLException sqex){}

            if(conn != null){
                connectionPool.release(conn);
        }
    }
        return true;
}

      /**
       * The empty array binds nothing, so the stored root query takes no placeholders.
       */
      public Collection getRoots(){

          return selectRoles(parser.getQuery("findroot"),new String[]{});
      }

      public Collection getChildren(String parentRole){
          return selectRoles(parser.getQuery("findchildren"),new String[]{parentRole});
    }

      public Collection getParent(String childRole){
          return selectRoles(parser.getQuery("findparent"),new String[]{childRole});
    }

    /**
     * Inserts the new parent role and then its inheritance links to childID after one savepoint,
     * committing both together. The ascendant list passed to addInheritance holds only the new
     * parent id, while each entry of the caller's descendants is paired with it.
     */
    public int addAscendant(Role parent,String childID,Collection descendants){

        Connection conn = connectionPool.acquire();

        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
      
      return 2010004;
  }

      PreparedStatement psmt1 = null;

      PreparedStatement psmt2 = null;

      try{
	  	Savepoint point = tranjectionbegin(conn);
      	  try{
	        
		String parentID = parent.getRoleId();

		psmt1 = conn.prepareStatement(parser.getQuery("addrole"));
	            
		psmt1.setString(1,parentID);
        
		psmt1.setString(2,parent.getRoleName());
        
		psmt1.setString(3,parent.getAttribute());
        
		psmt1.executeUpdate();
		
		// A fresh list with the new parent as the only ascendant, since a role just inserted has
		// no stored ascendants.
		Collection ascendants = new ArrayList();
        
		ascendants.add(parentID);
        
		addInheritance(conn,parentID,childID,ascendants,descendants);
		conn.commit();
		
      	  }catch(SQLException sq){
      		tranjectioninit(conn,point);
      		logger.error(new LogRecord(2500000, Util.toString(sq)));
      		return 2500000;
      	  }finally{

      		  tranjectionend(conn,point);
      	  }

      }catch(SQLException sqex){
          logger.error(new LogRecord(2500000, Util.toString(sqex)));
          return 2500000;
          
      }finally{		  
	
          try{
            if(psmt2 != null)psmt2.close();
	    }catch(SQLException sqex){}
	  
	    if(conn != null){ 
        	connectionPool.release(conn);
    	  }
  	}
  	return 0;
    	
    }

    /**
     * Mirror of addAscendant: inserts the new child role and links it under parentID, pairing the
     * caller's ascendants with the single new child id.
     */
    public int addDescendant(String parentID,Role child,Collection ascendants){

        Connection conn = connectionPool.acquire();

        if(conn == null){
            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
      return 2010004;
  }

      PreparedStatement psmt1 = null;
      PreparedStatement psmt2 = null;

      try{
      	Savepoint point = tranjectionbegin(conn);
      	try{
      		String childID = child.getRoleId();

      		psmt1 = conn.prepareStatement(parser.getQuery("addrole"));
	        
      		psmt1.setString(1,childID);
      		
      		psmt1.setString(2,child.getRoleName());
      		    
      		psmt1.setString(3,child.getAttribute());
      		
      		// A failed insert of the role row rolls back and returns 2100022 without a log entry,
      		// unlike the later failures, which log and return 2500000.
      		try{
      			psmt1.executeUpdate();
            }catch(SQLException ex){
            	tranjectioninit(conn,point);
            	return 2100022;
            }
      		
      		Collection descendants = new ArrayList();
      		descendants.add(childID);
      		addInheritance(conn,parentID,childID,ascendants,descendants);        	
      		conn.commit();
      		
      	}catch(SQLException sq){
            
      		tranjectioninit(conn,point);
      		logger.error(new LogRecord(2500000, Util.toString(sq)));
      		return 2500000;
      	}finally{
      		
      		tranjectionend(conn,point);
      	}
      	  
      }catch(SQLException sqex){
      	
          logger.error(new LogRecord(2500000, Util.toString(sqex)));
          return 2500000;
          
      }finally{
    	  
          try{
            if(psmt2 != null)psmt2.close();
          }catch(SQLException sqex){}

    	if(conn != null){ 
    		connectionPool.release(conn);
    	}
      }
      return 0;
}


      /**
       * Inserts the direct parent-child row, then updates the transitive rows for every pairing of
       * ascendants with descendants. In the general hierarchy each pair gets a path number from
       * "infotocalculatepathnumber1"; otherwise each pair is inserted through
       * "addinheritance_limitedlevel". SQLExceptions propagate to the calling method, which owns
       * the savepoint and the connection.
       */
      private void addInheritance(Connection conn,String parent,String child,Collection ascendants,Collection descendants) throws SQLException{
          PreparedStatement psmt = null;
	  
          psmt = conn.prepareStatement(parser.getQuery("addparentchildrelation"));
	  
          psmt.setString(1,parent);
	  
          psmt.setString(2,child);
	  
          psmt.executeUpdate();
          
          // Configure decides which hierarchy form is kept; both branches write every ascendant
          // and descendant pair.
          if(Configure.isGeneralHierarchy()){
              
              PreparedStatement psmt2 = null;

              psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumber1"));
              Iterator itr = ascendants.iterator();

              while(itr.hasNext()){
        	      
            	  String ascendant = (String)itr.next();

        	        Iterator itr2 = descendants.iterator();
            	  
                  while(itr2.hasNext()){

            	      String descendant = (String)itr2.next();
            	      
            	      // The six placeholders receive ascendant, parent, child, descendant,
            	      // ascendant, descendant in that order.
            	      psmt2.setString(1,ascendant);
                    
            	      psmt2.setString(2,parent);
            	      
            	      psmt2.setString(3,child);

                    psmt2.setString(4,descendant);

                    psmt2.setString(5,ascendant);

                    psmt2.setString(6,descendant);
                    
                    ResultSet rs = psmt2.executeQuery();

                    int path_number = 1;

                    int old = 0;
                    
                    while(rs.next()){
                        String asc = rs.getString(1);
                        
                        String dsc = rs.getString(2);
                        
                        // The row for the pair itself gives its stored count old; every other
                        // row's count is multiplied into path_number, which starts at 1.
                        if(asc.compareTo(ascendant) ==0 && dsc.compareTo(descendant) == 0) old = rs.getInt(3);
                        else path_number *=rs.getInt(3);
                    }

                    // Example: other rows with counts 2 and 3 and a stored count of 4 give 1 * 2 *
                    // 3 + 4 = 10, written by update; with no stored row the result is 6, written
                    // by insert.
                    path_number += old;                    
	 					
                    // A stored count of 0 is treated the same as no row and leads to an insert.
                    if(old == 0){

                        psmt = conn.prepareStatement(parser.getQuery("addinheritance_generallevel1"));
	 
                        psmt.setString(1,ascendant);
	    			  
                        psmt.setString(2,descendant);
	    			
                        psmt.setInt(3,path_number);
	  			
                        psmt.executeUpdate();
		
                    }else{
			            psmt = conn.prepareStatement(parser.getQuery("addinheritance_generallevel2"));
	  			
	 			     psmt.setInt(1,path_number);
	    			  
	 			     psmt.setString(2,ascendant);
	    			  
	 			     psmt.setString(3,descendant);
	    		 
	 			     psmt.executeUpdate();
	 		     }
	    	}
	 	}
	 }else{

           // The limited form stores only ascendant and descendant, with no path count.
           psmt = conn.prepareStatement(parser.getQuery("addinheritance_limitedlevel"));

           Iterator itr = ascendants.iterator();
	   
           while(itr.hasNext()){
               String ascendent = (String)itr.next();
               Iterator itr2 = descendants.iterator();
               while(itr2.hasNext()){
                   String descendent = (String)itr2.next();
                   psmt.setString(1,ascendent);
                   psmt.setString(2,descendent);
                   psmt.executeUpdate();
               }
	    }
	}
}
      
    /**
     * Runs the private addInheritance on one pooled connection after a savepoint and commits; a
     * failure rolls back and returns 2500000.
     */
    public int addInheritance(String parent,String child,Collection ascendants,Collection descendants){

	Connection conn = connectionPool.acquire();
	if(conn == null){
	    logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
	    return 2010004;
	}
	try{

		Savepoint point = tranjectionbegin(conn);
	    try{
	    	addInheritance(conn,parent,child,ascendants,descendants);
		conn.commit();
	    }catch(SQLException sqe){
	    	tranjectioninit(conn,point);
	        logger.error(new LogRecord(2500000, Util.toString(sqe)));
		return 2500000;
	    }finally{
	    	tranjectionend(conn,point);
	    }	    
	}catch(SQLException sqex){
	    logger.error(new LogRecord(2500000, Util.toString(sqex)));
	    return 2500000;
	}finally{
	    if(conn != null) connectionPool.release(conn);
	}
	return 0;
    }

      /**
       * Binds parentRole twice and childRole three times, then groups consecutive rows by the user
       * in column 1 into UserSession objects holding the session names from column 2. Rows of one
       * user must arrive together for a single UserSession per user.
       */
      public Collection checkSessionToDeleteInheritance(String parentRole,String childRole){

          Connection conn = connectionPool.acquire();
          
          Collection invalidUserSessions = new ArrayList();
          
          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              
              return Collections.EMPTY_LIST;
          }

          PreparedStatement psmt = null;
          ResultSet rs = null;
          try{
        	  
              String query = parser.getQuery("checksessiontodeleteinheritance");
              psmt = conn.prepareStatement(query);
              psmt.setString(1,parentRole);
              psmt.setString(2,parentRole);
              psmt.setString(3,childRole);
              psmt.setString(4,childRole);
              psmt.setString(5,childRole);

              rs = psmt.executeQuery();
         
              String temp = "";
              UserSession us = null;
              while(rs.next()){

                  String user = rs.getString(1);
                  
                  if(temp.compareTo(user) ==0) us.addSession(rs.getString(2));
                  else{

                      if(us != null) invalidUserSessions.add(us);
                      us = new UserSession(user);
                      us.addSession(rs.getString(2));                      
                  }
                  
                  temp = user;
              }

              if(us != null) invalidUserSessions.add(us);
                 
          }catch(SQLException sqex){
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              return Collections.EMPTY_LIST;
          }finally{
              
              try{
                  if(psmt != null)psmt.close();
                  if(rs != null)rs.close();
              }catch(SQLException sqex){}
              
    if(conn != null){ 
    	connectionPool.release(conn);
    }
}
  return invalidUserSessions;
}

    /**
     * Deletes the direct parent-child row and then, in the general hierarchy, lowers the path
     * count of every pairing between parentRole with its ascendants and childRole with its
     * descendants; in the limited form it runs one delete. Everything after the savepoint commits
     * together or is rolled back to the savepoint.
     */
    public int deleteInheritance(String parentRole,String childRole){

        Connection conn = connectionPool.acquire();

          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              
              return 2010004;
          }

          PreparedStatement psmt = null;

          try{
              Savepoint point = tranjectionbegin(conn);
              try{
                  psmt = conn.prepareStatement(parser.getQuery("deleteparentchildrelation"));
        
                  psmt.setString(1,parentRole);
                  psmt.setString(2,childRole);       	  
                  psmt.executeUpdate();
                  if(Configure.isGeneralHierarchy()){
                
                      PreparedStatement psmt2 = null;
                
                      // Both lists are read on this connection, inside the transaction, and come
                      // back as ArrayLists, so the two roles can be added to them below.
                      Collection ascendants = selectStrings(conn,parser.getQuery("findascendents"),new String[]{parentRole},logger);

                      Collection descendants = selectStrings(conn,parser.getQuery("finddescendents"),new String[]{childRole},logger);
            
                      // The roles at both ends of the removed edge join the lists so that their
                      // own pair and their pairs with the other side are recomputed too.
                      ascendants.add(parentRole);
                      descendants.add(childRole);


                      psmt2 = conn.prepareStatement(parser.getQuery("infotocalculatepathnumber2"));
                      Iterator itr = ascendants.iterator();

                      while(itr.hasNext()){
                          
                          String ascendant = (String)itr.next();

                          Iterator itr2 = descendants.iterator();
                    	  
                    	  while(itr2.hasNext()){

                    	      String descendant = (String)itr2.next();

                    	      psmt2.setString(1,ascendant);
                    	      
                    	      psmt2.setString(2,parentRole);
                              
                    	      psmt2.setString(3,childRole);

                              psmt2.setString(4,descendant);

                              psmt2.setString(5,ascendant);

                              psmt2.setString(6,descendant);
                              
                              ResultSet rs = psmt2.executeQuery();

                              int path_number = 1;

                              int old = 0;
                
                              // For the removed pair itself, every row's count goes into old and
                              // path_number stays 1, so a stored count of 1 becomes 0. When only
                              // one end is a role of the removed edge, path_number takes the last
                              // other row's count. When neither end is, it is the product of all
                              // other counts, as in addInheritance.
                              if(ascendant.compareTo(parentRole) ==0){
                                  if(descendant.compareTo(childRole) !=0){
                                      while(rs.next()){
                                          if(rs.getString(1).compareTo(ascendant) ==0 && rs.getString(2).compareTo(descendant) ==0) old = rs.getInt(3);
                                          else{
                                              path_number = rs.getInt(3);                   
                                          }
                                      }
                                  }
                                  else
                                      while(rs.next()) old = rs.getInt(3); 
                              }
                              else if(descendant.compareTo(childRole) ==0) {
                    		
                                  while(rs.next()){
                                      if(rs.getString(1).compareTo(ascendant) ==0 && rs.getString(2).compareTo(descendant) ==0) old = rs.getInt(3);
                                      else{
                                          path_number = rs.getInt(3);
                                      }
                                  }
                              }
                              else {
                        	
                                  while(rs.next()){
                                      if(rs.getString(1).compareTo(ascendant) ==0&& rs.getString(2).compareTo(descendant) ==0 ) old = rs.getInt(3);
                                      else{
                                          path_number *= rs.getInt(3);
                                      }
                                  }
                              }

                              // Example: stored count 6 with other rows 2 and 3 gives 6 - 6 = 0;
                              // stored count 3 with a single other row of 2 gives 1.
                              path_number = old - path_number;
            			
                              psmt = conn.prepareStatement(parser.getQuery("updateinheritance"));
		            
                              psmt.setInt(1,path_number);
                              
                              psmt.setString(2,ascendant);
                              
                              psmt.setString(3,descendant);
		                    
                              psmt.executeUpdate();
		          
                              // Runs with no bound values after each pair's update, within the
                              // same transaction.
                              psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_generallevel"));
                    	 
                              psmt.executeUpdate();
		
                          }
                      }
                  }else{
                      // The limited form binds parentRole twice and then childRole twice.
                      psmt = conn.prepareStatement(parser.getQuery("deleteinheritance_limitedlevel"));
            
                      psmt.setString(1,parentRole);

                      psmt.setString(2,parentRole);

                      psmt.setString(3,childRole);

                      psmt.setString(4,childRole);
        
                      psmt.executeUpdate();
            
                  }
                  
                  conn.commit();
                    
              }catch(SQLException sqe){
            		
                  tranjectioninit(conn,point);
                  logger.error(new LogRecord(2500000, Util.toString(sqe)));
                  return 2500000;
            		
              }finally{
                  tranjectionend(conn,point);
              }

          }catch(SQLException sqex){
            	
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              return 2500000;
            	
          }finally{
            	
              try{
                  if(psmt != null)psmt.close();
              }catch(SQLException sqex){}

              if(conn != null){ 
                  connectionPool.release(conn);
              }
          }

          return 0;
}
      
    public int clearPAInformation(final String role){
        return finalString(parser.getQuery("clearpainformation"),new String[]{role});
    }

      /**
       * Runs "clearrolehierarchy1" and "clearrolehierarchy2", each with the role bound twice,
       * after one savepoint, and commits only when both succeed.
       */
      public int clearRoleHierarchy(String role){
	  
          Connection conn = connectionPool.acquire();

          PreparedStatement stmt = null;

          try{
        	  
              Savepoint point = tranjectionbegin(conn);
              
              try{
            	  
                  stmt = conn.prepareStatement(parser.getQuery("clearrolehierarchy1"));
                  
                  stmt.setString(1,role);
                 
                  stmt.setString(2,role);
      
                  stmt.executeUpdate();

                  stmt = conn.prepareStatement(parser.getQuery("clearrolehierarchy2"));
                  
                  stmt.setString(1,role);
            
                  stmt.setString(2,role);
              
                  stmt.executeUpdate();
              
                  conn.commit();

              }catch(SQLException sqe){

      		tranjectioninit(conn,point);
      		logger.error(new LogRecord(2500000, Util.toString(sqe)));
      		return 2500000;
      	
              }finally{

                  tranjectionend(conn,point);
              }
          }catch(SQLException sqex){
              logger.error(new LogRecord(2500000, Util.toString(sqex)));
              return 2500000;
          }finally{
              try{
                  if(stmt != null)stmt.close();
              }catch(SQLException sqex){}

              if(conn != null){ 
                  connectionPool.release(conn);
              }
          }
          return 0;
    }    

      /**
       * Stores the set's cardinality row and then one member row per role name, committing once.
       * It brackets its work neither with tranjectionbegin nor with a rollback of its own.
       */
      public int createSSDSet(String name,Collection roles,int cardinality){

        // The cardinality must lie between 2 and the number of roles; for 3 roles only 2 or 3
        // pass, and anything else returns 2500000 before a connection is borrowed.
        if(cardinality < 2 || cardinality > roles.size()) return 2500000;

        Connection conn = connectionPool.acquire();

        if(conn == null){

            logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
            return 2010004;
      }
      
  PreparedStatement psmt1 = null;
  PreparedStatement psmt2 = null;

  try{
      psmt1 = conn.prepareStatement(parser.getQuery("insertssdcard"));
        
      psmt1.setString(1,name);
      
      psmt1.setInt(2,cardinality);
      
      psmt1.executeUpdate();
      
      psmt2 = conn.prepareStatement(parser.getQuery("insertssdset"));

      psmt2.setString(1,name);

      Iterator itr = roles.iterator();
            
      while(itr.hasNext()){
          
          psmt2.setString(2,(String)itr.next());
          psmt2.executeUpdate();
      }
      
      conn.commit();
      
  }catch(SQLException sqex){
	  
      logger.error(new LogRecord(2500000, Util.toString(sqex)));
      return 2500000;
      
  }finally{
	  
      try{
          if(psmt1 != null)psmt1.close();
          if(psmt2 != null)psmt2.close();
      }catch(SQLException sqex){}

      if(conn != null){ 
          connectionPool.release(conn);
      }
  }

  return 0;

}


      /**
       * Core binds the user once; the hierarchy form binds it twice. Any other classfication
       * returns an empty list.
       */
      public Collection findAvailableRoleOfUser(String user){

          switch(classfication){

          case RbacConstants.Core:
              return selectStrings(parser.getQuery("corefindavailableroleofuser"),new String[]{user});

          case RbacConstants.Hierarchy:
              return selectStrings(parser.getQuery("hierarchyfindavailableroleofuser"),new String[]{user,user});

          }

          return Collections.EMPTY_LIST;
      }
      

      /**
       * Groups consecutive rows by column 1 into Violation objects, each holding the users built
       * from columns 2 to 4. Rows of one group must arrive together to stay in one Violation.
       */
      public Collection checkSSDViolating(){

          Connection conn = connectionPool.acquire();

          Collection violateSSD = new ArrayList();

          if(conn == null){

              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              return Collections.EMPTY_LIST;
          }
          
          String query = null;

          switch(classfication){

          case RbacConstants.Core:
              query = parser.getQuery("coressdviolater");
              break;

          case RbacConstants.Hierarchy:
              query = parser.getQuery("hierarchyssdviolater");
              break;
              
          default : return Collections.EMPTY_LIST;
          }
      
      Statement stmt = null;

      ResultSet rs = null;
      
      try{

        stmt = conn.createStatement();
        rs = stmt.executeQuery(query);
        String temp = "";

        Violation su = null ; 

        while(rs.next()){
            
            String session = rs.getString(1);
            if(temp.compareTo(session) == 0){
              su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
            }
            else{
                if(su != null) violateSSD.add(su);
              su = new Violation(session);
              su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
          }
          temp = session;
      }
        
      if(su!=null) violateSSD.add(su);
    
   }
    catch(SQLException sqex){
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return Collections.EMPTY_LIST;
        
    }finally{

        try{
        if(stmt != null)stmt.close();
        if(rs != null)rs.close();
        }catch(SQLException sqex){}

    if(conn != null){
    	connectionPool.release(conn);
    }
}
    return violateSSD;
}
      
      
    /**
     * Core binds user then role; the hierarchy form binds role, role, user. Any other
     * classfication returns an empty list.
     */
    public Collection checkSSDViolating(String user,String role){
    switch(classfication){

      case RbacConstants.Core:
          return selectStrings(parser.getQuery("corecheckssdviolating"),new String[]{user,role});

      case RbacConstants.Hierarchy:
          return selectStrings(parser.getQuery("hierarchycheckssdviolating"),new String[]{role,role,user});

      }
      return Collections.EMPTY_LIST;
}

      /**
       * Intersects per-role subqueries: for n role ids the chosen query is written n times as
       * "(q)and u_name in(q)...", and that chain fills {0} of "getusersin". Core then binds role i
       * at placeholder i + 1, while hierarchy binds it at 2i + 1 and 2i + 2; for example roles r1
       * and r2 bind r1, r1, r2, r2 to placeholders 1 to 4.
       */
      public Collection getUserViolatingThisSSDSet(Collection SSDrolesID){

          Connection conn = connectionPool.acquire();
          
          Collection result = new ArrayList();
          
          if(conn == null){
              logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
              return Collections.EMPTY_LIST;
    }
      
      String query = null;
      switch(classfication){

      case RbacConstants.Core:
          query = parser.getQuery("assigneduserids");
          break;

      case RbacConstants.Hierarchy:
          query = parser.getQuery("authorizeduserids");
          break;

      default : return Collections.EMPTY_LIST;
          
    }

    // The number of copies equals the number of roles, so the placeholder count grows with the
    // collection.
    int card = SSDrolesID.size();
    StringBuffer tempQuery = new StringBuffer() ;
    for(int i = 0 ; i < card ; i++){
        if(i!=0) tempQuery.append("and u_name in");
        tempQuery.append("(");
        tempQuery.append(query);
        tempQuery.append(")");
    }

    PreparedStatement psmt = null;
    ResultSet rs = null;
    try{

        psmt = conn.prepareStatement(MessageFormat.format(parser.getQuery("getusersin"),tempQuery.toString()));
        int i = 0 ;
        Iterator itr = SSDrolesID.iterator();
        while(itr.hasNext()){
            
            String role = (String)itr.next();
		  
            switch(classfication){
		  		  
            case RbacConstants.Core:
            		
                psmt.setString(i+1,role);
               
                break;
                
            case RbacConstants.Hierarchy:
            		  
                psmt.setString(2*(i+1) - 1,role);
                
                psmt.setString(2*(i+1),role);
                
                break;

            default : return Collections.EMPTY_LIST;
                
            }
            i++;
    	}
        
    rs = psmt.executeQuery();
    
    while(rs.next()) result.add(rs.getString(1));

    }catch(SQLException sqex){
        logger.error(new LogRecord(2500000, Util.toString(sqex)));
        return Collections.EMPTY_LIST;
        
    }finally{
    	
        try{
            if(psmt != null)psmt.close();
            if(rs != null)rs.close();
            }catch(SQLException sqex){}

    if(conn != null){
    	connectionPool.release(conn);
    }
}
  return result;
}
      
public Collection findSSDSetHavingThisRole(String role){
    return selectStrings(parser.getQuery("findssdsethavingthisrole"),new String[]{role});
}

      /**
       * Uses name as the set id, inserts the set row and one member row per role id, and commits
       * once. It repeats the savepoint steps of tranjectionbegin inline but keeps the earlier
       * auto-commit mode in a local variable rather than the shared field.
       */
      public int createSSDSet(String name,Collection rolesID){

          Connection conn = connectionPool.acquire();

          PreparedStatement psmt1 = null;
      
          PreparedStatement psmt2 = null;
      
          Savepoint savepoint = null;

          boolean commitstatus = false;
      
          try{

              // The same Configure test guards the savepoint, the rollback and the restore, so
              // under the auto-commit setting savepoint stays null and none of them run.
              if(!Configure.isAutoCommit()){
                  commitstatus = conn.getAutoCommit();
                  conn.setAutoCommit(false);
                  savepoint = conn.setSavepoint();
              }
      
              try{
          String ssdid = name;

          psmt1 = conn.prepareStatement(parser.getQuery("createssdset"));
            
          psmt1.setString(1,ssdid);
          
          psmt1.setString(2,name);
          
          psmt1.executeUpdate();

          psmt2 = conn.prepareStatement(parser.getQuery("addssdmember"));
          Iterator itr = rolesID.iterator();
          while(itr.hasNext()){
              psmt2.setString(1,ssdid);
              psmt2.setString(2,(String)itr.next());
              psmt2.executeUpdate();
      }
      
      conn.commit();

  }catch(SQLException sq){
      
      if(!Configure.isAutoCommit()) conn.rollback(savepoint);
      
      logger.error(new LogRecord(2500000, Util.toString(sq)));
      
      return 2500000;
      
  }finally{
      
      if(!Configure.isAutoCommit()) conn.setAutoCommit(commitstatus);
  }

  }catch(SQLException sqex){

      logger.error(new LogRecord(2500000, Util.toString(sqex)));

      return 2500000;

  }finally{

      try{
      if(psmt1 != null) psmt1.close();
          
      if(psmt2 != null) psmt2.close();

      }catch(SQLException sqex){}

  if(conn != null){
      connectionPool.release(conn);
  }
}

  return 0;
}
  
      /**
       * The new name is bound first and the old one second.
       */
      public int alterSSDSet(String oldssd,String newssd){
          return finalString(parser.getQuery("alterssdset"),new String[]{newssd,oldssd});
      }


      /**
       * Returns column 1 of the last matching row, or null when none matches. SQLExceptions
       * propagate, and the caller owns the connection.
       */
      private String findSSDID(Connection conn,String ssd) throws SQLException{

        PreparedStatement psmt = null;
	   ResultSet rs = null;
	   String id = null;
        
	   psmt = conn.prepareStatement(parser.getQuery("findssdid"));
        
	   psmt.setString(1,ssd);
	   
	   rs = psmt.executeQuery();
    
		while(rs.next())id = rs.getString(1);
        
	   	rs.close();
	   
	   	psmt.close();

        	return id;
    } 


      
     /**
      * Returns the first matching row through the pooled selectString instead of the last one.
      */
     public String findSSDID(String ssd){
      return selectString(parser.getQuery("findssdid"),new String[]{ssd});
  }

      public Collection getRoleMembersOfSSDSet(String name){
          return selectRoles(parser.getQuery("getrolemembersofssdset"),new String[]{name});
}
      
      /**
       * Resolves the set id on a borrowed connection that is released before the insert, which
       * then runs through finalString on a new connection. The role argument is used as the role
       * id without a lookup. A missing set id returns 2500000.
       */
      public int addSSDRoleMember(String ssdname,String role){

        Connection conn = connectionPool.acquire();

          String roleid = null,ssdid = null;

          try{
              roleid = role;
              ssdid = findSSDID(conn, ssdname);
          }catch(SQLException ex){
              logger.error(new LogRecord(2500000, Util.toString(ex)));
          }finally{
              if(conn != null) connectionPool.release(conn);
          }
        
          if(ssdid == null || roleid == null) return 2500000;
        
	    return finalString(parser.getQuery("addssdmember"),new String[]{ssdid,roleid});
	    
      }

	    /**
	     * Deletes the set's member rows and then the set row, committing both together. When no
	     * member row is deleted, it returns 2010005 and leaves the set in place. When the set row
	     * is not found, it rolls back the member deletes and returns 2010005.
	     */
	    public int deleteSSDSet(String name){
          
        Connection conn = connectionPool.acquire();
        PreparedStatement psmt1 = null;

        PreparedStatement psmt2 = null;

        try {

      	  psmt1 = conn.prepareStatement(parser.getQuery("clearssdmember"));

      	  psmt1.setString(1,name);
      	  
      	  if(psmt1.executeUpdate() <= 0) return 2010005;
                          
      	  psmt2 = conn.prepareStatement(parser.getQuery("deletessdset"));
      	  psmt2.setString(1,name);
            
      	  if(psmt2.executeUpdate() == 0){
      		  conn.rollback();
      		  return 2010005;
      	  }
      	  
      	  conn.commit();
      	  
        } catch(SQLException sqex){

            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;

        }finally{
            try{
            if(psmt1 != null)psmt1.close();
            if(psmt2 != null)psmt2.close();
            }catch(SQLException sqex){}

        if(conn != null){
            connectionPool.release(conn);
        }
}

    return 0;

}
      
    public int deleteSSDRoleMember(String ssdSet,String role){
        return finalString(parser.getQuery("deletessdmember"),new String[]{ssdSet, role});
    }

      public Collection getSSDSets(){
        return selectStrings(parser.getQuery("getssdsets"),new String[]{});
    }

      
      /**
       * Places the formatted role list into "containsinheritance" at {0} and maps the rows to Role
       * objects from columns 1 and 2.
       */
      public Collection containsInheritance(Collection rolesID){
        
        Connection conn = connectionPool.acquire();
        String roleset = Util.roles2DataForm(rolesID);
        Collection result = new ArrayList();



        Statement stmt = null;
        
        ResultSet rs = null;
        
        try {
        
            stmt = conn.createStatement();
            
            rs = stmt.executeQuery(MessageFormat.format(parser.getQuery("containsinheritance"),roleset));
            
            while(rs.next()){
                result.add(new Role(rs.getString(1),rs.getString(2)));
            }
            
        }catch(SQLException sqex){
            
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            
             return Collections.EMPTY_LIST;
             
        }finally{

            try{
            if(stmt != null)stmt.close();
            if(rs != null)rs.close();
            }catch(SQLException sqex){}

    if(conn != null){ 
    	connectionPool.release(conn);
    }
}

   return result;
}

     /**
      * Binds condition first, then sessionId, to "updateform".
      */
     public int makeCondition(String sessionId,String condition){
         return finalString(parser.getQuery("updateform"),new String[]{condition,sessionId});
     }  

     /**
      * Same grouping of consecutive rows into Violation objects as checkSSDViolating, using the
      * single "dsdviolater" query with no parameters.
      */
     public Collection checkDSDViolating(){

        Connection conn = connectionPool.acquire();

        Collection violateSSD = new ArrayList();
        String query = parser.getQuery("dsdviolater");
        
        Statement stmt = null;
  
        ResultSet rs = null;
        
        try{
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            String temp = "";
            
            Violation su = null ;
            
            while(rs.next()){
                
                String session = rs.getString(1);
                if(temp.compareTo(session)==0){
                    su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
                }
                else{
                    if(su!=null) violateSSD.add(su);
                    su = new Violation(session);
                    su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
                }
                temp = session;
            }
            if(su!=null) violateSSD.add(su); 
        }catch(SQLException sqex){
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;            
        }finally{

            try{
            if(stmt != null) stmt.close();
            if(rs != null) rs.close();
            }catch(SQLException sqex){}

    if(conn != null){ 
    	connectionPool.release(conn);
    }
}
      return violateSSD;
    }


      /**
       * Builds the per-role chain like getUserViolatingThisSSDSet, joined by "and dsd_name in",
       * then adds one more closing parenthesis. The chain fills {0} and the formatted role list
       * fills {1} of "getdsdexpin", so that statement must supply the matching opening
       * parenthesis. Core binds each role once and hierarchy twice, with the same index rule.
       */
      public Collection checkDSDViolating(Collection roles){

          Connection conn = connectionPool.acquire();

          Collection result = new ArrayList();

          String query = null;

          switch(classfication){

          case RbacConstants.Core:
              
              query = parser.getQuery("dsdsethavingthisrolebasedcore");
              
              break;

          case RbacConstants.Hierarchy:
              
              query = parser.getQuery("dsdsethavingthisrolebasedhierarchy");
              
              break;
              
          default :  return Collections.EMPTY_LIST;
          }
          
          int card = roles.size();
          
          StringBuffer tempQuery = new StringBuffer();

          for(int i = 0 ; i < card ; i++){
	  
              if(i!=0) tempQuery.append("and dsd_name in");
              
    	  tempQuery.append("(");
    	  tempQuery.append(query);
    	  tempQuery.append(")");
          }
          // This extra parenthesis follows the whole chain and is not part of any single copy.
          tempQuery.append(")");

          PreparedStatement psmt = null;
          ResultSet rs = null;
          try{
              
              psmt = conn.prepareStatement(MessageFormat.format(parser.getQuery("getdsdexpin"),new Object[]{tempQuery.toString(),Util.roles2DataForm(roles)}));

              Iterator itr = roles.iterator();
              
              int i = 0;

              while(itr.hasNext()){
            	  
              	String role = (String)itr.next();
            	  
                  switch(classfication){
            	  
                  case RbacConstants.Core:
            		  
                      psmt.setString(i + 1,role);
                      break;
            	  
                  case RbacConstants.Hierarchy:
            		  
                      psmt.setString(2 * (i + 1) - 1 , role);
                      
                      psmt.setString(2 * (i + 1),role);
                      break;
                      
                  }

                  i++;
              }
        
      rs = psmt.executeQuery();

      while(rs.next()) result.add(rs.getString(1));
      
  }catch(SQLException sqex){
      
      logger.error(new LogRecord(2500000, Util.toString(sqex)));
      return Collections.EMPTY_LIST;
      
  }finally{
      
      try{
          if(psmt != null)psmt.close();
          if(rs != null)rs.close();
      }catch(SQLException sqex){}
      
      if(conn != null)connectionPool.release(conn);
  }
  
return result;
}

      public Collection checkSSDViolatingByRoleInheritance(String parentRole,String childRole){
          
          Connection conn = connectionPool.acquire();
          Collection violateSSD = new ArrayList();
          String query = parser.getQuery("checkssdviolatingbyroleinheritance");
          PreparedStatement psmt = null;
          ResultSet rs = null;
          
          try{

              psmt = conn.prepareStatement(query);
              psmt.setString(1,parentRole);
              psmt.setString(2,parentRole);
              psmt.setString(3,childRole);
              psmt.setString(4,childRole);
              rs = psmt.executeQuery();
              String temp = "";
              Violation su = null ;
              while(rs.next()){
                  
                  String session = rs.getString(1);
                  if(temp.compareTo(session)==0){
                      su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
                  }
                  else{
                      if(su!=null) violateSSD.add(su);
                      su = new Violation(session);
                      su.addUser(new DefaultUserInfo(rs.getString(2),rs.getString(3),rs.getString(4)));
                  }
                  temp = session;
              }
              if(su!=null) violateSSD.add(su); 
              
          }catch(SQLException sqex){
          	
              logger.error(new LogRecord(2500000, Util.toString(sqex)));

              return Collections.EMPTY_LIST;
          }finally{
              try{
              if(psmt != null) psmt.close();
          if(rs != null) rs.close();
          }catch(SQLException sqex){}

      if(conn != null){ 
          connectionPool.release(conn);
      }
  }
          return violateSSD;
          
}
          
          
    /**
     * Uses the core query whatever the classfication, binding the role once.
     */
    public Collection findDSDSetHavingThisRole(String role){
    	
        return selectStrings(parser.getQuery("dsdsethavingthisrolebasedcore"),new String[]{role});
    
    }

    /**
     * Same intersection building as getUserViolatingThisSSDSet, joined with "and ses_name in" and
     * formatted into "getsesnamein", returning the session names from column 1.
     */
    public Collection findSessionViolatingThisDSDSet(Collection DSDrolesID){
        
        Connection conn = connectionPool.acquire();

        Collection result = new ArrayList();

        String query = null;

        switch(classfication){

        case RbacConstants.Core:
            query = parser.getQuery("findsessionhavingthisrolebasedcore");
            break;

        case RbacConstants.Hierarchy:
            query = parser.getQuery("findsessionhavingthisrolebasedhierarchy");
            break;

        default :  return Collections.EMPTY_LIST;
            
        }
	
        int card = DSDrolesID.size();
        
        StringBuffer tempQuery = new StringBuffer();
        
        for(int i = 0 ; i < card ; i++){

            if(i!=0) tempQuery.append("and ses_name in");
            
            tempQuery.append("(");
                    
            tempQuery.append(query);
                    
            tempQuery.append(")");
        }

        PreparedStatement psmt = null;

        ResultSet rs = null;
        
        try{
            psmt = conn.prepareStatement(MessageFormat.format(parser.getQuery("getsesnamein"),tempQuery.toString()));
            int i = 0 ;
            Iterator itr = DSDrolesID.iterator();
            while(itr.hasNext()){
            
                String role = (String)itr.next();
                
                switch(classfication){

                case RbacConstants.Core:

                    psmt.setString(i + 1 , role);
                    
                    break;
                    
                case RbacConstants.Hierarchy:
                    
                    psmt.setString(2 * (i + 1) - 1 , role);

                    psmt.setString(2 * (i + 1),role);
                    
                    break;
                }
                i++;
            }
            rs = psmt.executeQuery();
            
            while(rs.next()) result.add(rs.getString(1));
            
        }catch(SQLException sqex){
        	
            logger.error(new LogRecord(2500000, Util.toString(sqex)));
            return Collections.EMPTY_LIST;

        }finally{
        	
            try{
                if(psmt != null) psmt.close();
                if(rs != null) rs.close();
            }catch(SQLException sqex){}

            if(conn != null) connectionPool.release(conn);
        }
        
        return result;
    }
  
    /**
     * Mirror of the second createSSDSet for DSD sets: name serves as the id, members are added one
     * per role id, and the inline savepoint steps keep the earlier auto-commit mode in a local
     * variable.
     */
    public int createDSDSet(String name,Collection roleID){
                
        Connection conn = connectionPool.acquire();
        
        PreparedStatement psmt1 = null;
        
        PreparedStatement psmt2 = null;
        
        Savepoint savepoint = null;
        
        boolean commitstatus = false;
        
        try{
            
            if(!Configure.isAutoCommit()){
                commitstatus = conn.getAutoCommit();
                conn.setAutoCommit(false);
                savepoint= conn.setSavepoint();
            }
            
            try{
                String dsdid = name;
            
                psmt1 = conn.prepareStatement(parser.getQuery("createdsdset"));
            
                psmt1.setString(1,dsdid);
            
                psmt1.setString(2,name);
            
                psmt1.executeUpdate();

                psmt2 = conn.prepareStatement(parser.getQuery("adddsdmember"));
                
                Iterator itr = roleID.iterator();
                
                while(itr.hasNext()){
                   
                    psmt2.setString(1,dsdid);
                    
                    psmt2.setString(2,(String)itr.next());

                    psmt2.executeUpdate();
                }
                conn.commit();
            
            }catch(SQLException sq){
                
                if(!Configure.isAutoCommit()) conn.rollback(savepoint);
                
                logger.error(new LogRecord(2500000, Util.toString(sq)));
                
                return 2500000;

            }finally{

                if(!Configure.isAutoCommit()) conn.setAutoCommit(commitstatus);
        }
        
        }catch(SQLException sqex){
        	
            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;
            
        }finally{
            
            try{
                if(psmt1 != null) psmt1.close();
                if(psmt2 != null) psmt2.close();	
            }catch(SQLException sqex){}

            if(conn != null) connectionPool.release(conn);
        }

        return 0;
    }
  
    /**
     * Binds the new name, then the old one; no changed row returns 2010005 without a commit.
     */
    public int alterDSDSet(String oldDSD , String newDSD){

        Connection conn = connectionPool.acquire();
        
        PreparedStatement psmt = null;
        
        try{
        
            psmt = conn.prepareStatement(parser.getQuery("alterdsdset"));
        
            psmt.setString(1,newDSD);
        
            psmt.setString(2,oldDSD);

            if(psmt.executeUpdate() == 0) return 2010005;
            
            conn.commit();
            
        }catch(SQLException sqex){
        	
            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;
        }finally{

            try{
                if(psmt != null) psmt.close();
            }catch(SQLException sqex){}
        
            if(conn != null) connectionPool.release(conn);
        }
        return 0;
    }

    /**
     * Returns column 1 of the last row matching the set name, or null. SQLExceptions propagate,
     * and the caller owns the connection.
     */
    private String findDSDID(Connection conn,String DSD) throws SQLException{
        
        PreparedStatement psmt = null;
        ResultSet rs = null;
        String id = null;
        
        psmt = conn.prepareStatement(parser.getQuery("finddsdid"));
        
        psmt.setString(1,DSD);
        
        rs = psmt.executeQuery();
        
        while(rs.next()) id = rs.getString(1);
        
        rs.close();

        psmt.close();

        return id;
    } 
    
    /**
     * Returns the first matching row through the pooled selectString.
     */
    public String findDSDID(String DSD){
        return selectString(parser.getQuery("finddsdid"),new String[]{DSD});
    }

      public Collection getRoleMembersOfDSDSet(String DSDset){
        return selectRoles(parser.getQuery("getrolemembersofdsdset"),new String[]{DSDset});
    }

      /**
       * Resolves the set id on this same connection, then inserts the member row and commits. When
       * the name has no id, null is bound for the set column.
       */
      public int addDSDRoleMember(String DSDset,String role){

          Connection conn = connectionPool.acquire();
          PreparedStatement psmt = null;
        
          try{
        
              String roleID = role;
            
              String DSDID = findDSDID(conn,DSDset);

              psmt = conn.prepareStatement(parser.getQuery("adddsdmember"));
            
              psmt.setString(1,DSDID);
              
              psmt.setString(2,roleID);
            
              psmt.executeUpdate();

              conn.commit();
        
          }catch(SQLException sqex){
        	  
            logger.error(new LogRecord(2500000, Util.toString(sqex)));

            return 2500000;

            
          }finally{
        	  
            try{
                if(psmt != null) psmt.close();
            }catch(SQLException sqex){}

        if(conn != null) connectionPool.release(conn);
    }

    return 0;

}
      
    public Collection getDSDSets(){
        return selectStrings(parser.getQuery("getdsdsets"),new String[]{});
}

      /**
       * Same order as deleteSSDSet: deletes the members first and returns 2010005 when none were
       * deleted, then deletes the set and rolls back if it is missing.
       */
      public int deleteDSDSet(String DSDset){

          Connection conn = connectionPool.acquire();

          PreparedStatement psmt1 = null;

          PreparedStatement psmt2 = null;

          try{
              psmt1 = conn.prepareStatement(parser.getQuery("cleardsdmember"));
        
              psmt1.setString(1,DSDset);
        
              if(psmt1.executeUpdate() <=0) return 2010005;

              psmt2 = conn.prepareStatement(parser.getQuery("deletedsdset"));

              psmt2.setString(1,DSDset);

              if(psmt2.executeUpdate() == 0){

                  conn.rollback();

                  return 2010005;
              }

              conn.commit();
        
          }catch(SQLException sqex){
              
              logger.error(new LogRecord(2500000, Util.toString(sqex)));

              return 2500000;
              
          }finally{
              
              try{
                  if(psmt1 != null) psmt1.close();
                  if(psmt2 != null) psmt2.close();
              }catch(SQLException sqex){}
            
        if(conn != null) connectionPool.release(conn);
    }

    return 0;
}
  
    /**
     * Commits and returns 0 only when a member row was deleted; no deleted row returns 2010005.
     */
    public int deleteDSDRoleMember(String DSDset,String role){

        Connection conn = connectionPool.acquire();
        PreparedStatement psmt = null;

        try{
        
            psmt = conn.prepareStatement(parser.getQuery("deletedsdmember"));
        
            psmt.setString(1,DSDset);
        
            psmt.setString(2,role);

            if(psmt.executeUpdate() > 0){
            
	            conn.commit();
            
	            return 0;
        	}

        }catch(SQLException sqex){
        	
        	logger.error(new LogRecord(2500000, Util.toString(sqex)));

        	return 2500000;
        	
        }finally{
        	
        	try{
        		if(psmt != null) psmt.close();
        	}catch(SQLException sqex){}
        	
        	if(conn != null) connectionPool.release(conn);
        }

        return 2010005;
    }

    /**
     * Both user listings bind nothing and read three columns per user.
     */
    public Collection getUsers(){
    
        return selectUsers(parser.getQuery("getusers"),new String[]{});

    }
    
    public Collection getMappedUsers(){
    	
        return selectUsers( parser.getQuery("getmappedusers"),new String[]{});

    }
    
    /**
     * Each of the three user lookups borrows a connection, hands it to getUserInfo with its own
     * stored query and releases it in finally.
     */
    public UserInfo getUserInfoByName(String username){
	
    	Connection conn = connectionPool.acquire();
	
    	try {

    		return getUserInfo(conn,parser.getQuery("finduserbyname"),username);
	
    	}finally{
    		if(conn != null) connectionPool.release(conn);
    	}        
    }
    
    public UserInfo getUserInfoByUID(String uid){
	
    	Connection conn = connectionPool.acquire();

    	try {
	    	return getUserInfo(conn,parser.getQuery("finduserbyuid"),uid);    
    	}finally{
    		if(conn != null) connectionPool.release(conn);
    	}
    	
    }
    
    public UserInfo getUserInfoByID(String id){
	
    	Connection conn = connectionPool.acquire();
	
    	try {
	    	return getUserInfo(conn,parser.getQuery("finduserbyid"),id);
    	}finally{
    		if(conn != null) connectionPool.release(conn);
	    }     
    }
    
	/**
	 * Inserts one access record with uid, the time from _time in epoch milliseconds, and the user,
	 * object, operation and result of the AccessLog, then commits. Failures are logged at fatal
	 * level and swallowed, and nothing is returned to the caller.
	 */
	public void saveAccessLog(String uid,long _time, AccessLog al) {
		
		Connection con = connectionPool.acquire();
		
		try {
			PreparedStatement u = con.prepareStatement(parser.getQuery("insertaccesslog"));
			
			
			java.sql.Timestamp time = new java.sql.Timestamp(_time);
			
			Savepoint point = tranjectionbegin(con);

			try{
				u.setString(1,uid);
				u.setTimestamp(2, time);
				u.setString(3, al.getUserid());
				u.setString(4, al.getObject());
				u.setString(5, al.getOperation());	
				u.setInt(6, al.getResult());
				
				u.executeUpdate();
				con.commit();
				
			}catch(SQLException sqe){
				tranjectioninit(con,point);
				logger.fatal(new LogRecord(2500000, Util.toString(sqe)));
			}finally{
				tranjectionend(con,point);
				u.close();
			}			
		}catch (SQLException ex){
			logger.fatal(new LogRecord(2500000, Util.toString(ex)));
		}finally {
			if (con != null) connectionPool.release(con);
		}
	}

	/**
	 * Counts access records that match the filters. It returns the count, or 2500000 after an SQL
	 * error.
	 */
	public int getAccessLogsSize(long from, long to, String userid, String objectid, String operation, int result){
		Connection con = connectionPool.acquire();
		try {
			String sql_1 = parser.getQuery("countaccesslog");

			// buildWhere emits one placeholder per active filter in the same order and under the
			// same tests as the binding below, which keeps the indexes aligned. For example from
			// 0, to set, userid "u", others empty and result -1 give " where c_time<=? and (u_name
			// = ?)", with to at index 1 and "u" at index 2.
			String where = buildWhere(from,to,userid,objectid,operation,result);
			sql_1 = MessageFormat.format(sql_1,where);

			PreparedStatement stmt_1 = con.prepareStatement(sql_1);
			int max = 0;
			try {
			
				int idx = 1;

				if(from > 0) {
					stmt_1.setTimestamp(idx, new Timestamp(from));
					idx++;
				}
				if(to > 0){
					stmt_1.setTimestamp(idx, new Timestamp(to));
					idx++;
				}
				if(userid != null && userid.length() > 0){
					stmt_1.setString(idx, userid);
					idx++;
				}
				if(objectid != null && objectid.length() > 0){
					stmt_1.setString(idx, objectid);
					idx++;
				}
				if(operation != null && operation.length() > 0){
					stmt_1.setString(idx, operation);
					idx++;
				}
				if(result != -1){
					stmt_1.setInt(idx, result);
					idx++;
				}

				int idx2 = idx;

				ResultSet rs_1 = stmt_1.executeQuery();
				if (rs_1.next())
					max = rs_1.getInt(1);
				return max;
				
			} finally {
				stmt_1.close();
			}

		} catch (SQLException ex){
			String err = Util.toString(ex);			
			logger.fatal(new LogRecord(2500000, err));
			return 2500000;
		} finally {
			if (con != null) connectionPool.release(con);
		}
	}

	/**
	 * Counts the matching access records for the total, then lists them, limited by the Dialect
	 * when limit is above zero and the dialect supports it. Consecutive rows with the same uid are
	 * grouped into one DifferenceRS holding an AccessLog per row. Groups land in a TreeSet, so
	 * their order and duplicate handling come from how DifferenceRS compares.
	 */
	public LimitedCollection getAccessLogs(long from, long to, String userid, String objectid, String operation, int result, int offSet, int limit) {
		Connection con = connectionPool.acquire();
		Collection set = new TreeSet();
		try {
			
			String dbProduct = con.getMetaData().getDatabaseProductName();
			// For the one product name insertAtFront checks, the six columns are read from the
			// front; for any other product they are read from the end.
			boolean flag = insertAtFront(dbProduct);
			
			String sql = parser.getQuery("findaccesslog");
			String sql_1 = parser.getQuery("countaccesslog");

			String where = buildWhere(from,to,userid,objectid,operation,result);

			sql = MessageFormat.format(sql, where);
			sql_1 = MessageFormat.format(sql_1,where);
			
			// A failure while applying the limit is logged, and the unlimited query is kept.
			if(limit > 0){
				try {
					Dialect d = Dialect.getDialect(con);
					if (d.supportsLimitOffset())
						sql = d.getLimitString(sql, offSet, limit);
				} catch (Exception ex1){
					logger.fatal(new LogRecord(2500000, Util.toString(ex1)));
				}
			}
			
			PreparedStatement stmt_1 = con.prepareStatement(sql_1);
			int max = 0;
			int max2 = 0;

			PreparedStatement stmt = con.prepareStatement(sql);
			try {

				// The listing and the count share the same WHERE text, so each filter value is
				// bound to both statements at the same index.
				int idx = 1;

				if(from > 0) {
					stmt.setTimestamp(idx, new Timestamp(from));
					stmt_1.setTimestamp(idx, new Timestamp(from));
					idx++;
				}
				if(to > 0){
					stmt.setTimestamp(idx, new Timestamp(to));
					stmt_1.setTimestamp(idx, new Timestamp(to));
					idx++;
				}
				if(userid != null && userid.length() > 0){
					stmt.setString(idx, userid);
					stmt_1.setString(idx, userid);
					idx++;
				}
				if(objectid != null && objectid.length() > 0){
					stmt.setString(idx, objectid);
					stmt_1.setString(idx, objectid);
					idx++;
				}
				if(operation != null && operation.length() > 0){
					stmt.setString(idx, operation);
					stmt_1.setString(idx, operation);
					idx++;
				}
				if(result != -1){
					stmt.setInt(idx, result);
					stmt_1.setInt(idx, result);
					idx++;
				}

				int idx2 = idx;
				
				// The count runs first and becomes the total reported with the page.
				ResultSet rs_1 = stmt_1.executeQuery();
				if (rs_1.next())
					max = rs_1.getInt(1);

				ResultSet rs = stmt.executeQuery();
				ResultSetMetaData rsm = rs.getMetaData();
				int columncount = rsm.getColumnCount();
				DifferenceRS drs = null;
				// Each row starts a new group only when its uid differs from the current group's
				// uid; otherwise it is added to that group.
				for (int count = 0; rs.next() && (limit <= 0 || count <= limit); ) {
					if(!flag){
						String uid = rs.getString(1);
						if (drs == null || !drs.getUID().equals(uid)) {
							drs = new DifferenceRS(uid, rs.getTimestamp(2).getTime());
							set.add(drs);
						}
						AccessLog al = new AccessLog();
						al.save(rs.getString(3), rs.getString(4), rs.getString(5), rs.getInt(6));
						drs.diffs.add(al);
						count++;
					}
					else{
						// Columns are counted back from the last one, so extra leading columns in
						// the rewritten query do not shift these reads.
						String uid = rs.getString(columncount-5);
						if (drs == null || !drs.getUID().equals(uid)) {
							drs = new DifferenceRS(uid, rs.getTimestamp(columncount-4).getTime());
							set.add(drs);
						}
						AccessLog al = new AccessLog();
						al.save(rs.getString(columncount-3), rs.getString(columncount-2), rs.getString(columncount-1), rs.getInt(columncount));
						drs.diffs.add(al);
						count++;		
					}					
				}
				return LimitedCollection.success(set, max + max2);				
			} finally {
				stmt_1.close();
				stmt.close();
			}
		} catch (SQLException ex){
			String err = Util.toString(ex);
			logger.fatal(new LogRecord(2500000, err));
			return LimitedCollection.failure(2500000, err);
		}finally {
			if (con != null) connectionPool.release(con);
		}
	}
	
	/**
	 * Appends one condition per active filter, in the fixed order from, to, userid, objectid,
	 * operation, result, joined by " and". A time of zero or below, a null or empty string, and a
	 * result of -1 add nothing. With no filter it returns an empty string, so the {0} slot is left
	 * blank.
	 */
	private String buildWhere(long from, long to, String userid, String objectid, String operation, int result){

		StringBuffer sb = new StringBuffer();
		if (from > 0) sb.append(" c_time>=?");
		if (to > 0){
			if(sb.length() > 0) sb.append(" and");
			sb.append(" c_time<=?");
		}
		if (userid != null && userid.length() > 0){
			if(sb.length() > 0) sb.append(" and");
			sb.append(" (u_name = ?)");
		}
		if (objectid != null && objectid.length() > 0){
			if(sb.length() > 0) sb.append(" and");
			sb.append(" (obj_id = ?)");
		}
		if(operation != null && operation.length() > 0){
			if(sb.length() > 0) sb.append(" and");
			sb.append(" (operation = ?)");
		}
		if(result != -1){
			if(sb.length() > 0) sb.append(" and");
			sb.append(" (result = ?)");
		}
		// Example: from and result set gives " where c_time>=? and (result = ?)".
		if (sb.length() > 0) {
			sb.insert(0, " where");
		}
		
		return sb.toString();
	}	

	/**
	 * Returns false only when the product name equals the one literal it checks; every other name
	 * gives true.
	 */
	private boolean insertAtFront(String product){
		
		if(product.compareTo("Oracle") == 0){
			return false;
		}
		
		return true;	
	}
	
	public int registOperation(String operation){
		
		return finalString(parser.getQuery("addOperation"),new String[]{operation});
	}
	
	public int deleteOperation(String operation){
		
		return finalString(parser.getQuery("deleteOpertaion"),new String[]{operation});
		
	}
	
	/**
	 * null params is accepted because the static selectStrings skips binding for a null array.
	 */
	public Collection getOperations(){
		
		return selectStrings(parser.getQuery("getoperations"),null);
	}
	
	/**
	 * Returns a DefaultUserInfo from columns 1 to 3 of the first row, or null when no row matches
	 * or an SQL error occurs. The caller owns the connection; only the statement is closed here.
	 */
	protected UserInfo getUserInfo(Connection conn,String sql,String data){
	
    	PreparedStatement psmt = null;
            	
    	ResultSet rs = null;

    	try {

    		psmt = conn.prepareStatement(sql);
	    	psmt.setString(1,data);
    		rs = psmt.executeQuery();
    		
	    	if(rs.next())
		    	return new DefaultUserInfo(rs.getString(1),rs.getString(2),rs.getString(3));

    		return null;
    	}catch(SQLException sqex){
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return null;
    	}finally{
    		
    		try{
    			// Closing the statement also closes its result set under JDBC.
    			if(psmt != null)psmt.close();
    		}catch(SQLException sqex){}
    	}
	}
	

	/**
	 * Runs the six "alteruser" statements in one transaction, binding ID, name, UID and
	 * uidForRemove to each in that order.
	 */
	public int alterUser(UserInfo user, String uidForRemove){
		String[] sqls = new String[]{parser.getQuery("alteruser"),parser.getQuery("alteruser2"),parser.getQuery("alteruser3"),parser.getQuery("alteruser4"),parser.getQuery("alteruser5"),parser.getQuery("alteruser6")};
		return updateString(sqls,new String[]{user.getUserID(),user.getUsername(),user.getUserUID(),uidForRemove});
	}

	/**
	 * Returns the first Role found for the id, or null when none is found.
	 */
	public Role getRolebyId(String roleId){
		Iterator roles = selectRoles(parser.getQuery("getrolebyid"),new String[]{roleId}).iterator();
		return roles.hasNext() ? (Role)roles.next() : null;
	}

	/**
	 * Inserts the bundle row and one row per role id after one savepoint, and commits only when
	 * all inserts succeed.
	 */
	public int composeDelegationBundle(String bundleId, Collection roles, Form condition){
		Connection conn = connectionPool.acquire();
		if(conn == null){
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
			return 2010004;
		}
		PreparedStatement psmt1 = null;
		PreparedStatement psmt2 = null;
		try{
			Savepoint point = tranjectionbegin(conn);
			try{
				psmt1 = conn.prepareStatement(parser.getQuery("composedelegationbundle"));
				psmt1.setString(1,bundleId);
				// A null condition stores null; otherwise the Form's string form is stored.
				psmt1.setString(2,condition == null ? null : condition.getString());
				psmt1.executeUpdate();
				psmt2 = conn.prepareStatement(parser.getQuery("assignroletobundle"));
				Iterator itr = roles.iterator();
				while(itr.hasNext()){
					psmt2.setString(1,bundleId);
					psmt2.setString(2,(String)itr.next());
					psmt2.executeUpdate();
				}
				conn.commit();
			}catch(SQLException sq){
				tranjectioninit(conn,point);
				logger.error(new LogRecord(2500000, Util.toString(sq)));
				return 2500000;
			}finally{
				tranjectionend(conn,point);
			}
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return 2500000;
		}finally{
			try{
				if(psmt1 != null)psmt1.close();
				if(psmt2 != null)psmt2.close();
			}catch(SQLException sqex){}
			connectionPool.release(conn);
		}
		return 0;
	}

	/**
	 * Returns the first Bundle found for the id, or null.
	 */
	public Bundle getBundle(String bundleId){
		Iterator bundles = selectBundles(parser.getQuery("getbundle"),new String[]{bundleId}).iterator();
		return bundles.hasNext() ? (Bundle)bundles.next() : null;
	}

	public int linkBundletoUser(String userId, String bundleId){
		return finalString(parser.getQuery("linkbundletouser"),new String[]{userId,bundleId});
	}

	/**
	 * A null collection unlinks all of the user's bundles through "unlinkbundlefromuser1".
	 * Otherwise the ids are written into the SQL as a quoted list that fills {0} of
	 * "unlinkbundlefromuser2", and only the user is bound.
	 */
	public int unlinkBundlefromUser(String userId, Collection bundles){
		if(bundles == null)
			return finalString(parser.getQuery("unlinkbundlefromuser1"),new String[]{userId});
		// The list starts with an empty string literal so it stays valid for an empty collection.
		// Single quotes in ids are doubled; for example a and b'c give "('','a','b''c')".
		StringBuffer sb = new StringBuffer("(''");
		Iterator itr = bundles.iterator();
		while(itr.hasNext())
			sb.append(",'").append(String.valueOf(itr.next()).replace("'","''")).append('\'');
		sb.append(')');
		return finalString(inQuery(parser.getQuery("unlinkbundlefromuser2"),sb.toString()),new String[]{userId});
	}

	/**
	 * Removes the bundle through three statements in one transaction, each bound with the bundle
	 * id.
	 */
	public int decomposeDelegationBundle(String bundleId){
		String[] sqls = new String[]{parser.getQuery("decomposedelegationbundle1"),parser.getQuery("decomposedelegationbundle2"),parser.getQuery("decomposedelegationbundle3")};
		return updateString(sqls,new String[]{bundleId});
	}

	/**
	 * Lists all bundles with null params, which selectBundles skips binding for.
	 */
	public Collection delegationBundles(){
		return selectBundles(parser.getQuery("delegationbundles"),null);
	}

	/**
	 * Formats condition into {0} of each of "clearsuchbundle1" to "clearsuchbundle3" and runs the
	 * three as one transaction with nothing bound. condition must therefore be SQL list text such
	 * as "('a','b')"; null becomes "('')".
	 */
	public int clearsuchBundle(String condition){
		String[] sqls = new String[3];
		for(int i = 0; i < sqls.length; i++)
			sqls[i] = inQuery(parser.getQuery("clearsuchbundle" + (i + 1)),condition);
		return updateString(sqls,null);
	}

	public Collection userlinkeddelegationBundles(String userId){
		return selectBundles(parser.getQuery("userlinkeddelegationbundles"),new String[]{userId});
	}

	public Collection bundlelinkedusers(String bundleId){
		return selectStrings(parser.getQuery("bundlelinkedusers"),new String[]{bundleId});
	}

	/**
	 * Uses the classification-specific query and binds the user twice.
	 */
	public Collection userPermissionscontaingindelegation(String userId){
		return selectPermissions(classQuery("userpermissionscontainingdelegation"),new String[]{userId,userId});
	}

	/**
	 * enableBundles is SQL list text placed at {0}, for example "('a','b')"; the user is bound
	 * twice.
	 */
	public Collection userPermissions(String userId, String enableBundles){
		return selectPermissions(inQuery(classQuery("userpermissionsbyusingenabledelegation"),enableBundles),new String[]{userId,userId});
	}

	/**
	 * true when the classification-specific count for user, object and operation is above zero.
	 */
	public boolean checkAccess(String userId, String object, String operation){
		return selectCount(classQuery("checkaccess"),new String[]{userId,object,operation}) > 0;
	}

	/**
	 * Bundle ids go into the text at {0}; the user is bound twice, then object and operation.
	 */
	public boolean checkAccess(String userId, String object, String operation, String enableBundles){
		return selectCount(inQuery(classQuery("checkaccessbyuserusingenabledelegation"),enableBundles),new String[]{userId,userId,object,operation}) > 0;
	}

	/**
	 * Appends the pairwise condition to the base query, so the result Map covers only the listed
	 * permissions; null comes back on failure.
	 */
	public Map checkAccess(String userId, Collection permissions){
		return selectAccess(classQuery("checkaccess2") + " and " + makingPairwiseQuery(permissions),new String[]{userId});
	}

	public Map checkAccess(String userId, Collection permissions, String enableBundles){
		return selectAccess(inQuery(classQuery("checkaccessbyusingenabledelegation"),enableBundles) + " and " + makingPairwiseQuery(permissions),new String[]{userId,userId});
	}

	/**
	 * The session's roles go into the text at {0}, and no parameter is bound.
	 */
	public Map checkAccess(Session session, Collection permissions){
		return selectAccess(inQuery(classQuery("checkaccessbysession2"),Util.roles2DataForm(session.getRoles())) + " and " + makingPairwiseQuery(permissions),null);
	}

	public boolean checkAccess(Session session, String object, String operation){
		// The session's roles go into the text; object and operation are bound.
		return selectCount(inQuery(classQuery("checkaccessbysession"),Util.roles2DataForm(session.getRoles())),new String[]{object,operation}) > 0;
	}

	public Collection checkSSDViolatingbydelegation(String userId, String bundleId){
		return selectStrings(classQuery("checkssdviolatingbydelegation"),new String[]{userId,bundleId});
	}

	/* the core or hierarchy statement of a key, by classfication */
	private String classQuery(String key){
		// Example: key "checkaccess" becomes "corecheckaccess" under Core and
		// "hierarchycheckaccess" under Hierarchy.
		switch(classfication){
		case RbacConstants.Core: return parser.getQuery("core" + key);
		case RbacConstants.Hierarchy: return parser.getQuery("hierarchy" + key);
		}
		return null;
	}

	/* puts an id list "('a','b')" at {0}; no ids give "('')" */
	private static String inQuery(String sql, String ids){
		// ids is passed as a MessageFormat argument, so its quotes are inserted literally; only
		// sql is parsed as a pattern, where a single quote starts a quoted section.
		return MessageFormat.format(sql,new String[]{ids == null ? "('')" : ids});
	}

	/* the condition "(1 = 0 or (obj_id = 'o' and operation = 'p') ...)" matching the given permissions */
	public static String makingPairwiseQuery(Collection permissions){
		// Starting with "1 = 0" keeps the text valid for an empty collection, which then matches
		// nothing. For example one permission on object o'1 with operation read gives "(1 = 0 or
		// (obj_id = 'o''1' and operation = 'read'))".
		StringBuffer sb = new StringBuffer("(1 = 0");
		Iterator itr = permissions.iterator();
		while(itr.hasNext()){
			Permission perm = (Permission)itr.next();
			// A permission holding a plain object string uses it directly; otherwise the model's
			// ID is used.
			String object = perm.isStrObject() ? perm.getStrObject() : perm.getObject().getID();
			sb.append(" or (obj_id = '").append(object.replace("'","''"));
			sb.append("' and operation = '").append(perm.getOperation().replace("'","''")).append("')");
		}
		return sb.append(')').toString();
	}

	/**
	 * Parses the first column of the first row as an int; no row or a failed query counts as 0,
	 * and text that is not a number throws NumberFormatException to the caller.
	 */
	protected int selectCount(String sql,String[] params){
		String count = selectString(sql,params);
		return count == null ? 0 : Integer.parseInt(count);
	}

	/* rows (obj_class, obj_val, operation, flag) as Permissions */
	protected Collection selectPermissions(String sql,String[] params){
		Connection conn = connectionPool.acquire();
		if(conn == null){
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
			return Collections.EMPTY_LIST;
		}
		Collection result = new ArrayList();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(sql);
			// params is used without a null test; a null array throws inside the try and ends in
			// the logged, empty list.
			for(int i = 0; i < params.length; i++)
				psmt.setString(i + 1,params[i]);
			ResultSet rs = psmt.executeQuery();
			while(rs.next()){
				ObjectModel om = (ObjectModel)Class.forName(rs.getString(1)).newInstance();
				om.decode(rs.getString(2),logger);
				result.add(new Permission(om,rs.getString(3),(rs.getInt(4) == 0 ? true : false)));
			}
			rs.close();
		}catch(Exception ex){
			logger.error(new LogRecord(2500000, Util.toString(ex)));
			return Collections.EMPTY_LIST;
		}finally{
			if(psmt != null)try{psmt.close();}catch(SQLException ex){}
			connectionPool.release(conn);
		}
		return result;
	}

	/* rows (object, operation) as granted Permissions; any other Permission reads as not granted */
	protected Map selectAccess(String sql,String[] params){
		// Returns null when no connection is available or an SQL error occurs, unlike the
		// collection helpers, which return empty lists.
		Connection conn = connectionPool.acquire();
		if(conn == null){
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
			return null;
		}
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(sql);
			if(params != null){
				for(int i = 0; i < params.length; i++)
					psmt.setString(i + 1,params[i]);
			}
			ResultSet rs = psmt.executeQuery();
			// Each returned row is stored as a Permission built from object and operation strings,
			// mapped to true.
			Map result = new ResultHashMap();
			while(rs.next())
				result.put(new Permission(rs.getString(1),rs.getString(2)),new Boolean(true));
			rs.close();
			return result;
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return null;
		}finally{
			if(psmt != null)try{psmt.close();}catch(SQLException ex){}
			connectionPool.release(conn);
		}
	}

	/* rows (bundle id, form, role id) ordered by bundle id as Bundles */
	protected Collection selectBundles(String sql,String[] params){
		// Groups consecutive rows that share a bundle id into one Bundle and adds each row's role
		// id to it. The form is read from the first row of a group only when Configure enables
		// delegation forms. Rows of one bundle must arrive together, as the existing note on
		// ordering requires.
		Connection conn = connectionPool.acquire();
		if(conn == null){
			logger.error(new LogRecord(2010004, MessageFormat.format(M.getMessage(2010004),null)));
			return Collections.EMPTY_LIST;
		}
		Collection bundles = new ArrayList();
		PreparedStatement psmt = null;
		try{
			psmt = conn.prepareStatement(sql);
			if(params != null){
				for(int i = 0; i < params.length; i++)
					psmt.setString(i + 1,params[i]);
			}
			ResultSet rs = psmt.executeQuery();
			Bundle bundle = null;
			while(rs.next()){
				String id = rs.getString(1);
				// A bundle id that reappears after another id starts a new Bundle rather than
				// extending the earlier one.
				if(bundle == null || !bundle.getId().equals(id)){
					bundle = new Bundle();
					bundle.setId(id);
					if(Configure.isDelegationFormEnable())
						bundle.setForm(rs.getString(2));
					bundles.add(bundle);
				}
				bundle.getRoles().add(rs.getString(3));
			}
			rs.close();
		}catch(SQLException sqex){
			logger.error(new LogRecord(2500000, Util.toString(sqex)));
			return Collections.EMPTY_LIST;
		}finally{
			if(psmt != null)try{psmt.close();}catch(SQLException ex){}
			connectionPool.release(conn);
		}
		return bundles;
	}
}
