package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.SupportFunction;

import java.util.Collection;

/**
 * Group 관련 Support 함수
 */
public interface GroupSupportFunction extends SupportFunction {

	/**
	 * Group session 생성
	 * @param sessionId Session ID
	 * @param userId User ID
	 * @param groupName Group 이름
	 * @param vRoles 활성화시킬 merged Role들 (type:String)
	 * @return 생성된 Session ID
	 */
	public int createGroupSession(int sessionId, String userId, String groupName, Collection vRoles);
	
	/**
	 * Group-Session 삭제
	 * @param sessionId 삭제할 GroupSession ID
	 * @param groupName Group 이름
	 * @return error code
	 */
	public int deleteGroupSession(int sessionId, String groupName);
	
	/**
	 * 신규 group-session 관련 table에 merged role추가
	 * @param sessionId GroupSession ID
	 * @param groupName Group 이름
	 * @param roleName 추가할 Merged Role 이름
	 * @param userId User ID
	 * @return error code
	 */
	public int addActiveGroupRole(int sessionId, String groupName, String roleName, String userId);
	
	/**
	 * group-session 관련 table에 merged role 제거
	 * @param sessionId GroupSession Id
	 * @param groupName Group 이름
	 * @param roleName 제거할 role 이름
	 * @param userId User ID
	 * @return error code
	 */
	public int dropActiveGroupRole(int sessionId, String groupName, String roleName, String userId);
	
}
