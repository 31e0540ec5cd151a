package com.renmeno.tmaxrbac.interfaces;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.GroupInfo;

import java.util.Collection;

/**
 * Group관련 명령어 관련 (Category, Group, Derived Group) 관리
 */
public interface GroupAdminCommand extends AdminCommand {

	/**
	 * 신규 Category 등록<br><br>
	 * 
	 * 현재 Tmax RBAC에서는 (formal형태의) Category Hierarchy를 
	 * 조작하는 기능은 제공하지 않으며, Category는 라벨링만 하는 유틸성 기능으로 사용한다.
	 * (bindUpGroupsInCategory, exceptGroupsFromCategory, deleteCategory 참고)<br>
	 * 
	 * @param   categoryName Category 이름
	 * @return  생성된 Category의 ID (error시 -1)
	 */
	public int addCategory(String categoryName);
	
	/**
	 * Group들을 Category에 묶는다.<br>
	 * Category는 라벨링만 하는 유틸성 기능으로 사용한다.<br>
	 * 
	 * @param groupName Group Name 목록
	 * @param categoryName Category Name
	 * @return error code
	 */
	public int bindUpGroupsInCategory(String[] groupName, String categoryName);
	
	/**
	 * Group을 Category에서 제외한다.<br>
	 * Category는 라벨링만 하는 유틸성 기능으로 사용한다.<br>
	 * 
	 * @param groupName Group Name
	 * @param categoryName Category Name
	 * @return error code
	 */
	public int exceptGroupsFromCategory(String groupName, String categoryName);
	
	/**
	 * 기등록된 Category를 삭제
	 * @param   categoryName Category 이름
	 * @return  error code
	 */
	public int deleteCategory(String categoryName);
	
	/**
	 * 기등록된 Category 삭제
	 * @param   categoryName Category 이름
	 * @param   forced true면 하부에 하나라도 Group이 존재할시 강제로(하부 그룹도 삭제한다) 삭제. false면 Group이 존재할 경우 삭제 요청 실패처리된다.
	 * @return  error code
	 */
	public int deleteCategory(String categoryName, boolean forced);



	/**
	 * 신규 Group 등록<br><br>
	 * 
	 * 하부 그룹은 신규 등록시에 생성과 동시에 하부 그룹을 등록하여 계층구조를 만들지 못한다. 
	 * 반드시 addGroup을 하고 추후에 addInheritanceOfGroup을 사용하여 하부 그룹과의 계층구조를
	 * 달성해야 한다.
	 * 
	 * @param   grpInfo 신규 그룹에 대한 정보(GroupInfo 클래스 instance)
	 * @return  생성된 Group의 ID (error시 -1)
	 */
	public int addGroup(GroupInfo grpInfo);
	
	/**
	 * 기등록된 그룹 정보 변경
	 * 
	 * @param groupName 그룹 이름
	 * @param remarks 변경할 그룹 정보
	 * @return error code
	 */
	public int alterGroup(String groupName, String remarks);
	
	/**
	 * 기등록된 Group 삭제
	 * 
	 * @param groupName 삭제할 Group 이름
	 * @return error code
	 */
	public int deleteGroup(String groupName);

	/**
	 * 기등록된 Group 삭제
	 * 
	 * @param   groupName 삭제할 Group 이름
	 * @param   forced Authorized Role 정보가 있을 경우 일단 지운다.
	 * @return  error code
	 */
	public int deleteGroup(String groupName, boolean forced);

	/**
	 * 두 Group간의 계층 구조 추가
	 * 
	 * @param descendentGroupName 하부 그룹의 이름
	 * @param groupName 상부 그룹의 이름
	 * @return error code
	 */
	public int addInheritanceOfGroup(String descendentGroupName, String groupName);
	
	/**
	 * 두 Group간의 계층 구조 추가
	 * @param dcdGroupName 하부 그룹의 이름
	 * @param grpInfo 상부 그룹의 정보
	 * @return error code
	 */
	public int addDescendentOfGroup(String dcdGroupName, GroupInfo grpInfo);
	
	/**
	 * 두 Group간의 계층 구조 추가
	 * @param grpInfo 하부 그룹의 정보
	 * @param groupName 상부 그룹의 이름
	 * @return error code
	 */
	public int addAscendentOfGroup(GroupInfo grpInfo, String groupName);
	
	/**
	 * 두 Group간의 계층 구조 제거
	 * @param groupName 상부 그룹의 이름
	 * @param descendentGroupName 하부 그룹의 이름
	 * @return error code
	 */
	public int deleteInheritanceOfGroup(String groupName, String descendentGroupName);
	
	
	/**
	 * 신규 Derived Group 생성<br><br>
	 * 
	 * 그룹이름은 반드시 유일해야하며 추후에 Assigned User Runtime 중 활성화 할 수 있는
	 * 신규 사용자 정보 등록에 사용된다. 따라서 그룹이름을 사용자의 ID처럼 사용해서는 안된다.<br>
	 * 기존에 등록된 Group이나 User 이름의 중복 불가<br>
	 *  
	 * @param   drvGroup Derived Group 이름
	 * @param   users Derived Group에 속할 사용자들
	 * @return  생성된 Derived Group의 ID (error시 -1)
	 */		
	public int createDerivedGroup(String drvGroup, Collection users);
	
	/**
	 * 기등록된 Derived Group에 대한 정보 삭제
	 * 
	 * @param groupName 삭제할 Derived Group의 이름
	 * @return error code
	 */
	public int disjointDerivedGroup(String groupName);
	
	/**
	 * Derived Group에 대해 Role 할당(소유)<br><br>
	 * 이 기능으로 Derived Group에 Assignment Role을 지정할 수 있다. Runtime시에 한명이라도
	 * Derived Group에 Assigned된 User가 탈착하면 그 순간부터 연결된 Assignment Role이 modify된다.
	 * 
	 * @param groupName Derived Group의 이름 (이 이름은 grpinfo로 관리되는 Assigned된 그룹 중 하나다)
	 * @param roleName Derived Group에 대해 할당할 Assignment Role 이름
	 * @return error code
	 */	
	public int assignRoleTodrvGroup(String groupName, String roleName);
	
	/**
	 * Derived Group에 대해 Role 소유 해제<br><br>
	 * 이 기능으로 Derived Group에 등록된 Assignment Role을 삭제할 수 있다. Runtime시에 Assigned된 User에게는 
	 * 소유가 해제되는 순간부터 Role이 modify된다.
	 * 
	 * @param groupName Derived Group의 이름 (이 이름은 grpinfo로 관리되는 Assigned된 그룹 중 하나다)
	 * @param roleName Derived Group에 대해 해제할 Assignment Role 이름
	 * @return error code
	 */	
	public int deassignRoleFromDrvGroup(String groupName, String roleName);
	
	
	/*
	 * Assigned User관련 명령어
	 */
	
	/**
	 * Interface Group에 Assigned되는 User 등록<br><br>
	 * 
	 * Group에 Assigned되는 User는 현재는 일반 User와 Derived User를 포함한다.<br>
	 * 이 메소드에서는 두 타입 모두 처리한다. 사용자 필요에 따라서 별도의 타입체크 절차가 필요할 수도 있을것임<br>
	 * 기등록된 Group에 존재하지 않는 그룹을 넣으면 Error처리<br>
	 * 
	 * @param   groupName 사용자가 할당될 그룹 이름(혹은 Derived Group이름, 내부적으로 구분하여 동작한다)
	 * @param   userName 할당할 사용자 이름 (Derived User의 username)
	 * @return  error code
	 */
	public int assignUserToGroup(String groupName, String userName);
	
	/**
	 * Interface Group에 Assigned되는 User 소유해제<br><br>
	 * 
	 * Group에 Assigned되는 User는 현재는 일반 User와 Derived User를 포함한다.<br>
	 * 이 메소드에서는 두 타입 모두 처리한다. 사용자 필요에 따라서 별도의 타입체크 절차가 필요할 수도 있을것임<br>
	 * 
	 * @param   groupName 사용자를 해제할 그룹 이름
	 * @param   userName  해제할 사용자의 이름
	 * @return  error code
	 */
	public int deassignUserFromGroup(String groupName, String userName);
	
	

	/*
	 * Authorized Role/Authorized Group관련 명령어
	 */
	
	/**
	 * Group에 Authorized Roles 할당<br><br>
	 * 
	 * Authorized 관계는 현재 Role-to-Role과 Role-to-Group을 포함한다.
	 * 
	 * @param groupName Role과 Group관계를 Authorized할 Group 이름
	 * @param roleName  Role과 Group관계를 Authorized할 Role 이름
	 * @return error code
	 */
	public int assignRoleToGroup(String groupName, String roleName);
	
	/**
	 * Group에 Authorized Roles 소유해제<br><br>
	 * 
	 * Authorized 관계는 현재 Role-to-Role과 Role-to-Group을 포함한다.
	 * 
	 * @param groupName 소유해제할 인터페이스 Group의 이름
	 * @param roleName Group으로부터 Authorized관계를 해제할 Role 이름
	 * @return error code
	 */
	public int deassignRoleFromGroup(String groupName, String roleName);


	/**
	 * 
	 * @param groupName 변경하고자하는 group이름
	 * @param version 이전에 얻은 버전
	 * @param collection Change collection
	 */
	public void saveChanges(String groupName, long version, Collection collection);
}
