/*
 * Value object for one log entry: code, level, epoch-millisecond time, message and detail, plus
 * helpers that format it for display. DefaultJDBCLogger builds these and reads their fields when
 * it inserts log rows.
 */
package com.renmeno.tmaxrbac.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultLogRecord {
    private int code;
    private int level;
    private String levelName;
    private long time;
    private String msg;
    private String detail;
    /**
     * Shared formatter; getDateTime locks on it because SimpleDateFormat isn't thread-safe.
     */
    public static final SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    public DefaultLogRecord(int code,int level,long time,String msg,String detail){
        this(code,level,time,msg,detail,null);
    }
    public DefaultLogRecord(int code,int level,long time,String msg,String detail,String levelName){
        this.code = code;
        this.level = level;
        this.time = time;
        this.msg = msg;
        this.detail = detail;
        this.levelName = levelName;
    }
    /**
     * Concatenates time and code with no separator, e.g. time 1000 and code 42 give "100042()".
     */
    public String getUid(){
        return "" + time + code + "()";
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public long getTime() {
        return time;
    }
    public String getDateTime(){
        synchronized (sf) {
            return sf.format(new Date(time));
        }
    }
    public void setTime(long time) {
        this.time = time;
    }
    public String getLevelName() {
        // The five-argument constructor leaves levelName null, so those records report
        // "(unknown)".
        if(levelName == null  )return "(unknown)";
        return levelName;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    /**
     * True only when the detail contains a newline after its first character; a detail with no
     * newline, or with only a leading one, counts as single-line.
     */
    public boolean isHasDetail(){
        if(detail!=null){
            int idx = detail.indexOf('\n');
            if(idx>0 && idx<detail.length()) return true;
        }
        return false;
    }
    /**
     * Formats as [yy-MM-dd HH:mm:ss][code]msg and appends ":detail" when a detail is present.
     */
    public String toString(){
        if(detail!=null){
            return "[" + getDateTime() + "][" + code + "]" + msg + ":" + detail;
        }else{
            return "[" + getDateTime() + "][" + code + "]" + msg;
        }
    }
}
