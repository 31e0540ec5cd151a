/*
 * Process-wide singleton that forwards LogRecord objects to a commons-logging Log and remembers
 * the last record and its severity. Each level method logs first, then overwrites the record and
 * level, so getLevel and transferLog describe only the latest call. setLogger must be called
 * before any level method, since they use logger directly.
 */
package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;

public class LogWrapper {
	/**
	 * Created eagerly and returned to every getInstance caller, so the logger, last record and
	 * level are shared by all users.
	 */
	private static LogWrapper single = new LogWrapper();

	private Log logger;
	private LogRecord forward;
	private int level;

	/**
	 * Severity codes 1 to 5 are stored in level; it stays 0 until something is logged.
	 */
	public static final int debug=1;
	public static final int info=2;
	public static final int warn=3;
	public static final int error=4;
	public static final int fatal=5;
	
	public static LogWrapper getInstance(){
		return single;
	}
    public void setLogger(Log logger){
    	this.logger=logger;
    }
    
    public Log getLogger(){
    	return logger;
    }
    
    public void debug(LogRecord record){
    	this.logger.debug(record);
        this.forward = record;
        this.level = debug;
    }
    
    public void info(LogRecord record){
        this.logger.info(record);
        this.forward = record;
        this.level = info;
    }
    
    public void warn(LogRecord record){
        this.logger.warn(record);
        this.forward = record;
        this.level = warn;
    }
    
    public void error(LogRecord record){
        this.logger.error(record); 
        this.forward = record;
        this.level = error;
    }
    
    public void fatal(LogRecord record){
    	this.logger.fatal(record);
        this.forward = record;
        this.level = fatal;
    }
    
    public int getLevel(){
    	return level;
    }
    
    /**
     * Returns the toString of the latest record; before any level method runs, forward is null and
     * this throws NullPointerException.
     */
    public String transferLog(){
    	return forward.toString();
    }	
	


}
