package com.renmeno.util.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * 접속한 데이터베이스 제품에 맞는 SQL 조각을 만든다 (페이징, 사용자 검색, 테이블 복사).
 */
public class Dialect {
	private String product;

	private Dialect(String product) {
		this.product = product;
	}

	/**
	 * The product name is read once, so this dialect belongs to that database only.
	 */
	public static Dialect getDialect(Connection con) throws SQLException {
		return new Dialect(con.getMetaData().getDatabaseProductName());
	}

	private boolean isOracle() {
		// Exact and case-sensitive: only the product name "Oracle" takes the ROWNUM form.
		return product.compareTo("Oracle") == 0;
	}

	/**
	 * Always true. Both branches of getLimitString page on the server.
	 */
	public boolean supportsLimitOffset() {
		return true;
	}

	/**
	 * offset 번째 행부터 limit 개의 행만 돌려주는 SQL. Oracle에서는 ROWNUM으로 감싸고
	 * (행 번호가 앞에 붙는다), 그 밖의 제품에서는 표준 OFFSET/FETCH를 붙인다 (선택한 컬럼 뒤에 아무것도 더하지 않는다).
	 */
	public String getLimitString(String sql, int offset, int limit) {
		// With offset 10 and limit 5 this keeps rownum <= 15 and rnum_ > 10, which are rows 11 to
		// 15. Each row also carries the extra rnum_ column.
		if (isOracle())
			return "select * from (select rownum rnum_, a_.* from (" + sql + ") a_ where rownum <= "
					+ (offset + limit) + ") where rnum_ > " + offset;
		// Needs a database that accepts the OFFSET ... ROWS FETCH NEXT ... ROWS ONLY clause.
		return sql + " offset " + offset + " rows fetch next " + limit + " rows only";
	}

	/**
	 * 검색 SQL의 {0}에 검색할 컬럼(type)을, {1}에 그 컬럼이 condition을 포함하는 조건의 문자열 값을 넣는다.
	 */
	public String getSearchString(String sql, String type, String condition) {
		// Quotes are doubled for the SQL literal, so condition O'Neil gives '%O''Neil%'.
		String pattern = "'%" + condition.replaceAll("'", "''") + "%'";
		// type is put into the SQL as it stands, so it must be a column name.
		return MessageFormat.format(sql, new Object[] { type, pattern });
	}

	/**
	 * src와 같은 구조의 테이블 dst를 만드는 SQL. empty가 true이면 행은 복사하지 않는다.
	 */
	public String copyTable(String src, String dst, boolean empty) {
		// "where 1=0" matches no row, so only the column structure is copied.
		return "create table " + dst + " as select * from " + src + (empty ? " where 1=0" : "");
	}
}
