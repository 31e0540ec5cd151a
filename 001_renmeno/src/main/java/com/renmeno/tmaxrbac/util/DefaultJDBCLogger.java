/*
 * Keeps a capped in-memory list of recent log messages and writes coded log entries into the
 * SYSKEEPER_RBAC_LOG table. The fatal, warn, info and alert methods each update the last-message
 * list and the flattened detail text, then hand a DefaultLogRecord to SimpleLog's matching level
 * method. When that level is enabled, SimpleLog calls the overridden log, which borrows a pooled
 * connection, inserts one row and commits. Until a connection pool is set, only the in-memory
 * state changes, and setLevelName decides which levels reach the database.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;

public class DefaultJDBCLogger extends SimpleLog{
    public static final String SQL_INSERTLOG = "insert into SYSKEEPER_RBAC_LOG(c_code,c_level,c_time,c_msg,c_detail) values(?,?,?,?,?)";
    /**
     * Upper bound on the messages list; setLastMessage drops the oldest entry as soon as a 101st
     * one is added.
     */
    public static final int MAX = 100 ;
    public static final String SHOW = " >>";
    public static final String HIDE = " <<";
    /**
     * Shared by every LogRecord; SimpleDateFormat isn't thread-safe, so getMsg formats while
     * holding a lock on it.
     */
    public static final SimpleDateFormat sf = new SimpleDateFormat("'['yy/MM/dd HH:mm:ss']'");
	private List messages = new ArrayList();

    private String detailMessage;
    private boolean showDetail;
    private ConnectionPool connectionPool;
    
    public DefaultJDBCLogger(String name){
        super(name);
    }

	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}
	public void setConnectionPool(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}
	/**
	 * Matching ignores case; null or any name other than INFO, WARN, FATAL or DEBUG falls back to
	 * INFO. At INFO, SimpleLog skips debug calls, so alert entries are only stored when the level
	 * is DEBUG.
	 */
	public void setLevelName(String levelName)
	{
		if(levelName!=null)
		{
			String _levelName = levelName.toUpperCase();
			if ( _levelName.equals("INFO") ) setLevel(LOG_LEVEL_INFO);
			else if ( _levelName.equals("WARN") ) setLevel(LOG_LEVEL_WARN);
			else if ( _levelName.equals("FATAL") ) setLevel(LOG_LEVEL_FATAL);
			else if ( _levelName.equals("DEBUG") ) setLevel(LOG_LEVEL_DEBUG);
			else setLevel(LOG_LEVEL_INFO);
		}else{
			setLevel(LOG_LEVEL_INFO);
		}
	}
	
	/**
	 * Empty override of SimpleLog's output hook, so nothing is printed to the error stream.
	 */
	protected void write(StringBuffer buffer) {
	}
	public boolean isShowDetail() {
		return showDetail;
	}
	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}
	
    public void _setLastMessage(String lastMessage) {
        setLastMessage(new LogRecord(lastMessage,new Date(),false));
	}

	/**
	 * Clears the detail flag of the current last record before appending, so through this method
	 * only the newest record can carry true. Example: with 100 entries, appending makes 101, which
	 * exceeds MAX and removes the entry at index 0.
	 */
	public void setLastMessage(LogRecord lastMessage) {
		int size = messages.size();
		if(size>0) ((LogRecord)messages.get(size-1)).setDetail(false);
		messages.add(lastMessage);
		if(++size>MAX) messages.remove(0);
	}
	
	public void reset(){
		messages.clear();
	}


    /**
     * Fatal and warn store the error text as the detail message and mark the new record as having
     * detail; info and alert clear both.
     */
    public void fatal(int code,String msg, String err){
        Date d = new Date();
        
        setDetailMessage(err);
        setLastMessage(new LogRecord(msg,d,true));
        super.fatal(new DefaultLogRecord(code,LOG_LEVEL_FATAL,d.getTime(),msg,err));
    }
    public void warn(int code,String msg, String err){
        Date d = new Date();

        setDetailMessage(err);
        setLastMessage(new LogRecord(msg,d,true));
        super.warn(new DefaultLogRecord(code,LOG_LEVEL_WARN,d.getTime(),msg,err));
    }
    public void info(int code,String msg){
        Date d = new Date();

        setLastMessage(new LogRecord(msg,d,false));
        setDetailMessage(null);
        super.info(new DefaultLogRecord(code,LOG_LEVEL_INFO,d.getTime(),msg,null));
    }
    /**
     * Logged at SimpleLog's debug level even though the method is called alert.
     */
    public void alert(int code,String msg){
        Date d = new Date();

        setLastMessage(new LogRecord(msg,d,false));
        setDetailMessage(null);
        super.debug(new DefaultLogRecord(code,LOG_LEVEL_DEBUG,d.getTime(),msg,null));
    }
    /**
     * Only DefaultLogRecord messages are stored; other objects and the Throwable are ignored. Any
     * failure during the insert is printed and swallowed, so this method doesn't throw to the
     * logging caller.
     */
    protected void log(int type, Object message, Throwable t) {
        if(message != null && message instanceof DefaultLogRecord){
            DefaultLogRecord jlr = (DefaultLogRecord)message;
            if(connectionPool!=null){
                PreparedStatement stmt = null;
                Connection con = connectionPool.acquire();
                // With no connection available the entry is dropped.
                if(con==null) return;
                try{
                    stmt = con.prepareStatement(SQL_INSERTLOG);
                    stmt.setInt(1,jlr.getCode());
                    stmt.setInt(2,jlr.getLevel());
                    stmt.setTimestamp(3,new Timestamp(jlr.getTime()));
                    String msg = jlr.getMsg();
                    // Caps the message at 512 characters plus "...", so at most 515 are bound; the
                    // detail gets the same treatment at 1024.
                    if(msg.length()>512) msg = msg.substring(0,512) + "...";
                    stmt.setString(4,msg);
					String detail = jlr.getDetail();
					if(detail !=null )
					{
						if(detail.length()>1024) detail = detail.substring(0,1024) + "...";
					}else
					{
						// A missing detail is stored as an empty string rather than SQL NULL.
						detail="";
					}
                    stmt.setString(5,detail);
                    stmt.executeUpdate();
                    // Committed explicitly, because the pooled connection's auto-commit mode isn't
                    // set here.
                    con.commit();
                }catch(Exception e){
                	e.printStackTrace();
                }finally{
                    if(stmt!=null) try{ stmt.close(); }catch(Exception e){ e.printStackTrace(); }
                    // Runs on success and failure alike; con is non-null here because of the
                    // earlier return.
                    connectionPool.release(con);
                }
            }
        }
    }
   /**
    * Renders the full stack trace into a string and logs it as a warn entry with code 2500000,
    * whose text comes from the Message catalog with e.toString() filled in.
    */
   public void err(Throwable e) {
      StringWriter sw = new StringWriter();
      e.printStackTrace( new PrintWriter( sw ) );

	   warn(2500000,java.text.MessageFormat.format(Message.getInstance().getMessage(2500000), new Object[] {e.toString()}),sw.toString());
   }
   
    /**
     * In-memory entry for the messages list; detail marks whether the current flattened detail
     * message belongs to it.
     */
    public static class LogRecord{
    	private Date time;
    	private String msg;
		private boolean detail;
		public boolean isDetail() {
			return detail;
		}
		public void setDetail(boolean detail) {
			this.detail = detail;
		}
		
		public String getM() {
			return msg;
		}
		public void setM(String msg) {
			this.msg = msg;
		}
		LogRecord(String msg, Date time, boolean detail) {
			this.msg = msg;
			this.time = time;
			this.detail = detail;
		}
		
		/**
		 * Prefixes the text with the time in the form [yy/MM/dd HH:mm:ss].
		 */
		public String getMsg() {
        	synchronized (sf) {
        		return sf.format(time) + msg;
        	}
        }
        public String toString(){
			return msg; 
        }
        /**
         * Two records are equal when their texts match; time and detail flag are ignored.
         */
        public boolean equals(Object o) {
        	if(o!=null && o instanceof LogRecord) {
        		return toString().equals(o.toString());
        	}
        	return false;
        }
		public Date getTime() {
			return time;
		}
		public void setTime(Date time) {
			this.time = time;
		}
        
    }
	public List getMessages() {
		return messages;
	}
	/**
	 * Replaces the list that setLastMessage trims; the cap only removes one entry per append.
	 */
	public void setMessages(List messages) {
		this.messages = messages;
	}
	public String getDetailMessage() {
		return detailMessage;
	}
	/**
	 * Truncates to 400 characters (396 plus "...."), then drops carriage returns and turns each
	 * newline into a backslash followed by n, so the text fits on one line. Example: a, CR, LF, b
	 * becomes a, backslash, n, b; escaping can push the result past 400.
	 */
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
		if(this.detailMessage!=null) {
			if(this.detailMessage.length()>400) this.detailMessage = this.detailMessage.substring(0,396) + "....";
			String tmp = this.detailMessage;
			
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<tmp.length();i++) {
				char c = tmp.charAt(i);
				if(c=='\r') continue; // cariage return remove ...
				else if(c=='\n') sb.append("\\n");
				else sb.append(c);
			}
			
			this.detailMessage = sb.toString();
		}
	}
}
