package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.AdvancedReviewFunction;

import java.util.Collection;

/**
 * Group 관련 Advanced REVIEW 함수
 */
public interface GroupAdvReviewFunction extends AdvancedReviewFunction {

	/**
	 * Group에 직접 부여된 Permission을 구한다.
	 * @param   groupName Group 이름
	 * @return  permission(s)
	 */
	public Collection directGroupPermissions(String groupName);
	
	/**
	 * Group Permissions을 구한다.
	 * Group의 상하 관계를 보고, 모든 Permission을 구해준다.
	 * 즉, 상위 그룹들의 것도 모두 동일하게 부여 받는다.
	 * The permissions that are available to a group through group inheritance ignoring session restrictions. 
	 * All permissions from ancestors are also returned.
	 */
	public Collection inheritedGroupPermissions(String groupName);
	
	/**
	 * 이 메쏘드는 user_id, groupName이 입력되면, session ID들을 return 해 준다.
	 * 
	 * 한 사람이 동일 그룹에 여러개의 세션을 열수 있다.
	 * 
	 * @param   user_id
	 * @param   groupName
	 * @return  session ID(s)
	 */
	public Collection getGroupSessions(int user_id, String groupName);
	
	/**
	 * This method returns user sessions by group
	 */
	public Collection getUserSessionsByGroup(String groupName);
	
	/**
	 * This method returns a group-session's active roles.
	 * @param   sessionId
	 * @param   groupName
	 * @return  active role(s)
	 */
	public Collection groupSessionRoles(int sessionId, String groupName);
}
