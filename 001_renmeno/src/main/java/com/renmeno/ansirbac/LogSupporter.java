/*
 * Reads and writes rows of the syskeeper_rbac_log table through a RepositoryProvider, which runs
 * the SQL text built here. getLog turns each LogCondition into a WHERE fragment and returns what
 * the provider yields as a LogForm, and saveLog hands a parameterized insert plus four values to
 * the provider. LogCondition holds one search criterion and LogForm mirrors the five selected
 * columns.
 */
package com.renmeno.ansirbac;

import java.sql.Timestamp;

public class LogSupporter {
	
	public static final int code = 1;
	public static final int level = 2;
	public static final int time = 3;
	
	private RepositoryProvider provider;
	
	/**
	 * Builds a new instance on every call, each one only wrapping the given provider.
	 */
	public static LogSupporter getInstance(RepositoryProvider provider){
		return new LogSupporter(provider);
	}
	
	private LogSupporter(RepositoryProvider provider){
		this.provider = provider;
	}
	
	public LogForm getLog(LogCondition[] condition, int indexbegin, int indexend){
		StringBuffer sb = new StringBuffer();
		sb.append("select c_code,c_level,c_time,c_msg,c_detail from syskeeper_rbac_log");
		boolean first = true;
		// Conditions with an empty query are skipped; the first non-empty one opens with where and
		// later ones join with AND, so conditions with code 5 and level 2 give where c_code = '5'
		// AND c_level = '2'.
		for(int i=0;i<condition.length;i++){
			String query = condition[i].getQuery();
			if(query.length() == 0){
				continue;
			}
			sb.append(first ? " where " : " AND ");
			first = false;
			sb.append(query);
		}
		return provider.getLog(sb.toString());
	}
		
	public int saveLog(int code, int level, Timestamp time, String msg){
		StringBuffer sb = new StringBuffer();
		sb.append("insert into syskeeper_rbac_log(c_code,c_level,c_time,c_msg) values(?,?,?,?) ");
		// The provider binds the placeholders in order code, level, time, msg; c_detail is not
		// written by this insert.
		return provider.saveLog(sb.toString(), code, level, time, msg);
	}
	

	//검색 조건은 2개 이상을 이용할 수 없다.
	public static class LogCondition{
		//search conditions
		private int code=0; //default 0
		private int level=0;//default 0
		/**
		 * Both bounds are set together by setTime, and only a non-null timeFrom turns on the time
		 * predicate.
		 */
		private Timestamp timeFrom;
		private Timestamp timeTo;
		
		public LogCondition(){
		}
		
		public void setCode(int code){
			this.code = code;
		}
		
		public void setLevel(int level){
			this.level = level;
		}
		
		public void setTime(Timestamp from, Timestamp to){
			this.timeFrom = from;
			this.timeTo = to;
		}
		
		/**
		 * Emits at most one predicate, chosen in order code, then level, then time range, where 0
		 * means unset; with code 0 and level 3 the result is c_level = '3'. Time bounds use JDBC
		 * {ts} escape syntax.
		 */
		public String getQuery(){
			StringBuffer sb = new StringBuffer();
			if(this.code != 0){
				sb.append("c_code = '");
				sb.append(this.code);
				sb.append("'");
			}else if(this.level != 0){
				sb.append("c_level = '");
				sb.append(this.level);
				sb.append("'");
			}else if(this.timeFrom != null){
				sb.append("c_time between {ts '");
				sb.append(this.timeFrom);
				sb.append("'} and {ts '");
				sb.append(this.timeTo);
				sb.append("'}");
			}
			return sb.toString();
		}
	}
	
	//저장된 로그 모양 정의
	public static class LogForm{
		/**
		 * Fields mirror the c_code, c_level, c_time, c_msg and c_detail columns selected by
		 * getLog.
		 */
		private int code;
		private int level;
		private Timestamp time;
		private String message;
		private String detail;
		
		public LogForm(){
		}
		
		public LogForm(int code, int level, Timestamp time, String message, String detail){
			this.code = code;
			this.level = level;
			this.time = time;
			this.message = message;
			this.detail= detail;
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
		public Timestamp getTime() {
			return time;
		}
		public void setTime(Timestamp time) {
			this.time = time;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public String getDetail() {
			return detail;
		}
		public void setDetail(String detail) {
			this.detail = detail;
		}

	}
}
