package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;

/**
 * <p>
 * <code>ObjectModel</code>
 * </p>
 * 자원의 구조에 대하여 정의한 객체이다.
 * 자원의 자료구조에 대해 정의한다. 
 * public boolean implies(ObjectModel object); 의 자원에 대한 구현은 구체적인 ObjectModel의 구현에 달려있다.
 * 즉, JdbcRbacObject를 정의한다면 다음과 같이 구체적인 table과 column의 명으로 정의해야 할 것이다.
 *    class JdbcRbacObject {
 *        table name
 *        column name array
 *   }
 * ObjectModel의 정의에 따라 프로그래머는 Object의 추상적 의미를 정의할 수 있게 된다.
 * 이를 이용하여 프로그래머는 global 한 Object의 관리로 인하여 시스템을 더욱 쉽게 관리할 수 있게 된다.
 * getData method를 이용하여 object의 name을 얻어낼 수 있다. 즉, ObjectModel의 의미는 각 엡에러에서 정하도록한다.
 * getData method는 Object의 ID에 해당한다.
 */
public interface ObjectModel
{
	/**
	 * 자원의 ID 를 얻어낸다. ID는 자원의 유일한 값이다.
	 * 자바 스키마의 경우 클래스, 패키지, dtd의 어노테이션의 필드 아이디를 의미한다.
	 * jdbc의 경우 테이블, 칼럼 name을 의미한다.
	 * ID는 자원의 유일한 값으로 자원의 key가 된다.
	 * ID가 일치 하였을때는 Object가 일치하게 된다.
	 * 우리가 직접 저장하는 값으로 구현하여야 한다.
	 * @return String
	 */	
	String getID();
	/**
	 * 이 자원의 exp에 대해 얻어 낸다.
	 * jdbc의 경우 table명, joining condition을 의미한다.
	 * 자바 스키마의 경우 정규표현식을 의미한다.
	 * @return String
	 */	
	String getExp();
	/**
	 * 이 자원의 데이터를 얻어 낸다.
	 * @return Object
	 */	
	Object getData();
	/**
	 * 사용자가 지정하고자 하는 ID로 자원의 ID값을 설정하고자 할때 쓰는 메소드이다.
	 * ID의 값이 일치할때에는 Object가 일치하게 된다.
	 * @param ID String
	 */
	void setID(String ID);
	/**
	 * 사용자가 지정하고자 하는 data로 자원의 data값을 설정하고자 할때 쓰는 메소드이다.
	 * @param data String
	 */
	void setData(String data);
	/**
	 * 사용자가 지정하고자 하는 exp로 자원의 exp값을 설정하고자 할때 쓰는 메소드이다.
	 * @param exp String
	 */
	void setExp(String exp);
	/**
	 * 자원의 분류를 의미한다. 테이블, 정보종류를 의미한다.
	 * jdbc의 경우 테이블,인 경우 question으로 설정한다.
	 * 자바 스키마의 경우 class,field,sqlmap 등으로 설정하게 된다.
	 * @return String
	 */	
	String getClassification();
	/**
	 * ObjectModel간의 포함관계를 판단한다.
	 * 
	 * @param object ObjectModel
	 * @return boolean
	 */
	boolean implies(ObjectModel object);

	//Object <-> Tag 변환
	String encode(Log logger);
	/**
	 * Expected to read the string form produced by encode, so that an object survives encode
	 * followed by decode. Both methods take the caller's Log because the interface holds no logger
	 * of its own.
	 */
	void decode(String strObject, Log logger);
	
}
