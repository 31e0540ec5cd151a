/*
 * Answers review queries over groups, users and roles by forwarding each call to one of two
 * collaborators. A RepositoryProviderGroup supplies group, category, delegation-link and
 * change-history data, and a wrapped ReviewFunction supplies plain role, user, bundle and
 * access-log data. Many lookups that take an id first reject null: they log an error record and
 * return Collections.EMPTY_LIST, or null in getCategory. The constructor hands its logger to the
 * wrapped ReviewFunction so both start out logging to one place. SSD and DSD role-set queries and
 * the DSD violation lookup throw UnsupportedOperationException.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class GroupRFImpl implements GroupReviewFunction {
    /**
     * Source of every group-specific answer; this class hands its collections back unchanged.
     */
    private RepositoryProviderGroup provider;//RP
    private LogWrapper logger;//Log
    private Message M;//Log Message
    /**
     * Answers the role, user, bundle and access-log queries that are not group-specific; it is set
     * once, in the constructor.
     */
    private ReviewFunction reviewfunction;//Normal ReviewFunction
    
    /**
     * Inject 
     * 
     * @param hrf ReviewFunction
     * @param provider  RepositoryProviderGroup
     * @param logger    LogWrapper
     */
    public static GroupReviewFunction getInstance(ReviewFunction hrf,
            RepositoryProviderGroup provider, LogWrapper logger){
        // This is the only way to build an instance, since the constructor is private; each call
        // wraps the given collaborators in a new object.
        return new GroupRFImpl(hrf,provider,logger);
    }
    
    
    private GroupRFImpl(ReviewFunction reviewfunction,
            RepositoryProviderGroup provider, LogWrapper logger) {
        this.reviewfunction = reviewfunction;
        this.provider = provider;
        this.logger = logger;
        // Message catalog that turns numeric codes into the pattern text passed to MessageFormat.
        M = Message.getInstance();
        // Points the wrapped ReviewFunction at this logger; a null reviewfunction fails here with
        // NullPointerException.
        this.reviewfunction.setLogger(this.logger);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#getBindingGroups(java.lang.String)
     */
    public Collection getBindingGroups(String Category) {
        Collection groupList = null;
        
        // A null category logs error 2010000 with no format arguments, so any placeholder prints
        // as written. It then returns the shared immutable empty list, which callers must not
        // modify.
        if (Category == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        // Debug record 2300010 is written only after the provider returns, so a provider exception
        // skips it. The category goes in a one-element String array that MessageFormat uses as its
        // argument list.
        groupList = provider.bindingGroups(Category);
        logger.debug(new LogRecord(2300010, MessageFormat
            .format(M.getMessage(2300010),
                new String[] { Category })));
        
        return groupList;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#getCategory(java.lang.String)
     */
    public String getCategory(String groupId) {
        String category;
        // Unlike the collection lookups, a null group id yields null rather than an empty list.
        if (groupId == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return null;
        }
        category = provider.getCategory(groupId);        
        logger.debug(new LogRecord(2300040, MessageFormat
            .format(M.getMessage(2300010),
                new String[] { groupId })));
        
        return category;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#assignedGroups(java.lang.String)
     */
    public Collection assignedGroups(String user) {
        Collection groupList = null;
        
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        // The result comes straight from the provider; this method only adds the null guard and a
        // debug record with code 2300004 and the user id.
        groupList = provider.assignedGroups(user);
        logger.debug(new LogRecord(2300004,
                                   MessageFormat.format(M.getMessage(2300004), new String[] { user })));

        return groupList;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#assignedUsersOfGroup(java.lang.String)
     */
    public Collection assignedUsersOfGroup(String group) {
        Collection userList = null;
        
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        userList = provider.assignedUsers(group);
        // Same pattern as the lookup above, with debug code 2300005 and the group id.
        logger.debug(new LogRecord(2300005,
                                   MessageFormat.format(M.getMessage(2300005), new String[] { group })));

        return userList;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#authorizedGroups(java.lang.String)
     */
    public Collection authorizedGroups(String user) {
        Collection groupList = null;
        
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        groupList = provider.authroizedGroups(user);
        
        logger.debug(new LogRecord(2300006,
                                   MessageFormat.format(M.getMessage(2300006), new String[] { user })));
        return groupList;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#authorizedUsersOfGroup(java.lang.String)
     */
    public Collection authorizedUsersOfGroup(String group) {
        Collection userList = null;
        
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        userList = provider.authorizedUsers(group);
        
        logger.debug(new LogRecord(2300007,
                                   MessageFormat.format(M.getMessage(2300007), new String[] { group })));  
        return userList;
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#allAvailableRoles(java.lang.String)
     */
    public Collection allAvailableRoles(String user) {
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        // Here the debug record is written before the provider call, so it appears even when that
        // call fails.
        logger.debug(new LogRecord(2300008,
                                   MessageFormat.format(M.getMessage(2300008), new String[] { user })));
        return provider.getAvailableRoleOfUser(user);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#allAvailableUser(java.lang.String)
     */
    public Collection allAvailableUser(String role) {
        if (role == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        // No debug record is written for this lookup; only the null guard logs anything.
        return provider.getAvailableUserOfRole(role);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#directAssignedRolesOfGroup(java.lang.String)
     */
    public Collection directAssignedRolesOfGroup(String group) {
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        // From here through the inherited lookups, a non-null id goes to the provider with no
        // logging on success.
        return provider.directAssignedRolesOfGroup(group);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#directAssignedGroupsOfRole(java.lang.String)
     */
    public Collection directAssignedGroupsOfRole(String roleId) {
        if (roleId == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                    .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        
        return provider.directAssignedGroupsOfRole(roleId);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#directAuthorizedRolesOfGroup(java.lang.String)
     */
    public Collection directAuthorizedRolesOfGroup(String group) {
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        return provider.directAuthorizedRolesOfGroup(group);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#directAuthorizedGroupsOfRole(java.lang.String)
     */
    public Collection directAuthorizedGroupsOfRole(String roleID) {
        if (roleID == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                    .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        
        return provider.directAuthorizedGroupsOfRole(roleID);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#inheritedAssignedRolesOfGroup(java.lang.String)
     */
    public Collection inheritedAssignedRolesOfGroup(String group) {
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        return provider.inheritedAssignedRolesOfGroup(group);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#inheritedAssignedGroupsOfRole(java.lang.String)
     */
    public Collection inheritedAssignedGroupsOfRole(String roleId) {
        if (roleId == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                    .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        return provider.inheritedAssignedGroupsOfRole(roleId);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#inheritedAuthorizedRolesOfGroup(java.lang.String)
     */
    public Collection inheritedAuthorizedRolesOfGroup(String group) {
        if (group == null) {
            // Logs code 10000 rather than 2010000, so a log filter on 2010000 will not catch a
            // null group here.
            logger.error(new LogRecord(10000, MessageFormat
                .format(M.getMessage(10000), null)));
            return Collections.EMPTY_LIST;
        }
        
        return provider.inheritedAuthorizedRolesOfGroup(group);
    }
    /* (non-Javadoc)
     * @see com.renmeno.tmaxrbac.interfaces.GroupReviewFunction#inheritedAuthorizedGroupsOfRole(java.lang.String)
     */
    public Collection inheritedAuthorizedGroupsOfRole(String roleId) {
        if (roleId == null) {
            // Uses the same code 10000 as the method above for a null role id.
            logger.error(new LogRecord(10000, MessageFormat
                    .format(M.getMessage(10000), null)));
                return Collections.EMPTY_LIST;
        }
        return provider.inheritedAuthorizedGroupsOfRole(roleId);
    }
    /**
     * 상위 그룹 ID로부터 하위 그룹 ID 리스트를 리턴함.
     * 
     * @param group
     *        상위 그룹 아이디
     * @return 하위 그룹 아이디 리스트
     */
    public Collection getChildrenGroup(String group) {
        if (group == null) {
            logger.error(new LogRecord(2010000, MessageFormat
                .format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        
        // Children come from the provider's group hierarchy, not from the role hierarchy that
        // getChildren reads.
        return provider.getChildrenGroups(group);
    }
    
    /**
     * CATEGORY에 해당하는 그룹 계층구조의 ROOT Group ID를 반홤함.
     * 
     * @param category 카테고리 아이디
     * @return ROOT Group ID List
     */
    public Collection getRootGroupWithCategory(String category){
        // There is no null guard or logging here or in the provider lookups down to
        // authorizedRolesOfDerivedGroup, so a null argument reaches the provider as is.
        return provider.getRoots(category);
    }
    
    /**
     * 모든 그룹 계층구조의 ROOT Group ID를 반환함.
     * 
     * @return ROOT Group ID LIST
     */
    public Collection getRootGroupWithoutCategory(){
        // This overload takes no category and asks the provider for the roots across all
        // categories.
        return provider.getRoots();
    }
    
    /**
     * 모든 카테고리 ID 리스트를 반환함.
     * 
     * @return 카테고리 ID LIST
     */
    public Collection getCategorys(){
        return provider.findAllCategorys();
    }
    
    /**
     * 현재 그룹 ID의 상위 그룹을 반환함.
     * 
     * @param childGroup 
     *        현재 선택된 그룹 아이디
     * @return 상위 그룹 아이디 리스트
     */
    public Collection getParentGroup(String childGroup){
        return provider.getParents(childGroup);
    }
    
    /**
     * 위임된 그룹을 리턴함.
     * @return 위임된 그룹리스트
     */
    public Collection derivedGroups() {
        return provider.derivedGroups();
    }
    
    public Collection derivedGroups(String user) {
        return provider.derivedGroups(user);
    }

    /**
     * 위임된 그룹아이디로부터 위임된 사용자 리스트를 반환함.
     * @param drvGroup 위임된 그룹
     * @return 위임된 그룹의 사용자 리스트
     */
    public Collection assignedUsersOfDerviedGroup(String drvGroup) {
        return provider.getUsersOfDerivedGroup(drvGroup);
    }
    
    /**
     * 위임된 그룹의 역할(명시적 역할)을 반환함.
     * @param drvGroup 위임된 그룹
     * @return 위임된 그룹의 역할리스트
     */
    public Collection assignedRolesOfDerivedGroup(String drvGroup){
        // Explicitly assigned roles of a derived group; authorizedRolesOfDerivedGroup below asks
        // the provider for the authorized set.
        return provider.assignedRolesOfDerivedGroup(drvGroup);
    }
    
    /**
     * 위임된 그룹의 역할(권한 있는)을 반환함.
     * @param drvGroup 위임된 그룹
     * @return 위임된 그룹의 권한 있는 역할리스트
     */
    public Collection authorizedRolesOfDerivedGroup(String drvGroup){
        return provider.authorizedRolesOfDerivedGroup(drvGroup);
    }
    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#authorizedRoles(java.lang.String)
     */
    public Collection authorizedRoles(String user) {
        // The role and user queries from here to getParent are answered by the wrapped
        // ReviewFunction, not by the group provider.
        return reviewfunction.authorizedRoles(user);
    }
    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#authorizedUsers(java.lang.String)
     */
    public Collection authorizedUsers(String role) {
        return reviewfunction.authorizedUsers(role);
    }
    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#assignedRoles(java.lang.String)
     */
    public Collection assignedRoles(String user) {
        return reviewfunction.assignedRoles(user);
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#assignedUsers(java.lang.String)
     */
    public Collection assignedUsers(String role) {
        return reviewfunction.assignedUsers(role);
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#getChildren(java.lang.String)
     */
    public Collection getChildren(String role) {
        return reviewfunction.getChildren(role);
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#getRoot()
     */
    public Collection getRoot() {
        return reviewfunction.getRoot();
    }

    /**
     * ID를 이용해서 Role Obejct를 읽어들이는 메소드
     */
    public Role getRolebyId(String id) {
        return reviewfunction.getRolebyId(id);
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#getParent(java.lang.String)
     */
    public Collection getParent(String childRole) {
        return reviewfunction.getParent(childRole);
    }
    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#ssdRoleSets()
     */
    public Collection ssdRoleSets() {
        // The SSD and DSD role-set queries throw unconditionally, so callers must not reach them
        // through this class.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#ssdRoleSetRoles(java.lang.String)
     */
    public Collection ssdRoleSetRoles(String ssdset) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#ssdRoleSetCardinality(java.lang.String)
     */
    public int ssdRoleSetCardinality(String ssdset) {
        throw new UnsupportedOperationException();
    }
    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#dsdRoleSets()
     */
    public Collection dsdRoleSets() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#dsdRoleSetRoles(java.lang.String)
     */
    public Collection dsdRoleSetRoles(String dsdset) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.renmeno.ansirbac.ReviewFunction#dsdRoleSetCardinality(java.lang.String)
     */
    public int dsdRoleSetCardinality(String dsdset) {
        throw new UnsupportedOperationException();
    }
    public Collection getSubjects() {
        return reviewfunction.getSubjects();
    }
    
    /**
     * SSD 를 위반하고 있는 사용자, 그룹을 리턴함.
     */
    public Collection getElementofSSDViolating(){
        // The provider computes the users and groups that break SSD, while the DSD lookup below
        // throws instead.
        return provider.checkSSDViolating();
    }
    
    /**
     * DSD 를 위반하고 있는 사용자, 그룹을 리턴함.
     */
    public Collection getElementofDSDViolating(){
        throw new UnsupportedOperationException();
    }

    /**
     * The user lookups from here to getUserInfoByID also go to the wrapped ReviewFunction.
     */
    public Collection getUsers() {
        return reviewfunction.getUsers();
    }
    
    public Collection getMappedUsers(){
        return reviewfunction.getMappedUsers();
    }
    
    public UserInfo getUserInfoByName(String name){
        return reviewfunction.getUserInfoByName(name);
    }

    public UserInfo getUserInfoByUID(String uid){
        return reviewfunction.getUserInfoByUID(uid);
    }
    
    public UserInfo getUserInfoByID(String id){
        return reviewfunction.getUserInfoByID(id);
    }
    
    /**
     * Group lookups by name or id come from the provider, not from the ReviewFunction.
     */
    public GroupInfo getGroupInfoByName(String name) {
        return provider.getGroupInfoByName(name);
    }

    public GroupInfo getGroupInfoByID(String id) {
        return provider.getGroupInfoByID(id);
    }
    /**
     * GroupReviewFunction.getLatestChanges
     */
	public DifferenceRS getLatestChanges(int changeType, int mode) {
	    // changeType and mode are passed to the provider unchanged and are not checked here.
	    return provider.getLatestChanges(changeType, mode);
    }
	/**
	 * 특정기간에 일어난 RS를 얻는다. 
	 * 
	 * @return 기간동안의 변화 리스트
	 */
	public LimitedCollection getChanges(long from, long to, int changeType, int mode,
			String searchText, int offSet, int limit) {
        // All seven arguments reach the provider unchanged, so the rules for period, search text
        // and paging by offSet and limit are the provider's.
        return provider.getChanges(from, to, changeType, mode, searchText, offSet, limit);
	}
    
	/**
	 * GroupReviewFunction.getGroups
	 * 
	 * @return 시스템 최상위 Group정보
	 */
    public GroupStructure getGroups() {
    	// Returns the group tree from the provider as one GroupStructure.
    	return provider.getGroups();
    }

    /**
     * GroupReviewFunction.getRelations
     * 
     * @return User-Group Relation
     */
	public GroupStructure getRelations() {
	    // User-group relations come from the provider's getGARelations and share the
	    // GroupStructure type with getGroups.
	    return provider.getGARelations();
    }
	
	public LogWrapper getLogger() {
		return logger;
	}

	/**
	 * Replaces only this object's logger. The wrapped ReviewFunction keeps the one given in the
	 * constructor, so after this call the two log to different places.
	 */
	public void setLogger(LogWrapper wrapper) {
		logger = wrapper;
	}
	
	/**
	 * 사용자 검색
	 */
	public Collection searchUser(String type, String condition) {
		// Search type and condition are passed to the wrapped ReviewFunction unchanged.
		return reviewfunction.searchUser(type, condition);
	}
	
    /*
     * 특정 기간 동안의 접근기록을 얻는다. 
     */
	public LimitedCollection getAccessLogs(long from, long to, String userid,
			String objectID,String operation, int result, int offSet, int limit) {
		// Returns a page of access logs filtered by period, user, object, operation and result,
		// with offSet and limit for paging.
		return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
	}
	
	public int getAccessLogsSize(long from, long to, String userid,
			String objectID,String operation, int result){
		// Takes the same filters as getAccessLogs but no offset or limit, so it returns the total
		// that the pages are drawn from.
		return reviewfunction.getAccessLogsSize(from, to, userid, objectID, operation, result);
	}

    /**
     * 사용자에 연결한 위임
     */
    public Collection userlinkeddelegationBundles(String user){
        // A null user logs error 2010000 and returns the empty list; the links between users and
        // bundles are held by the provider.
        if(user == null){
            logger.error(new LogRecord(2010000, MessageFormat
                            .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        return provider.userlinkeddelegationBundles(user);
    }
    
    /**
     * 위임에 연결한 사용자 보기
     */
    public Collection bundlelinkeduser(String bundle){
        // Works in reverse of the user lookup above: it lists the users linked to one bundle, with
        // the same null guard.
        if(bundle ==null){
            logger.error(new LogRecord(2010000, MessageFormat
                            .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        return provider.bundlelinkedusers(bundle);
    }

    /**
     * 위임 가져오기
     */
    public Collection delegationBundles(){
        // The bundle list and getBundle come from the wrapped ReviewFunction, while the user and
        // group links to bundles come from the provider.
        return reviewfunction.delegationBundles();
    }
    
    public Bundle getBundle(String bundleid){
        return reviewfunction.getBundle(bundleid);
    }

    /**
     * 위임에 연결한 그룹 보기
     */
    public Collection grouplinkeddelegationBundles(String group){
        // Group-side counterpart of userlinkeddelegationBundles, with the same null guard and
        // error code.
        if(group ==null){
            logger.error(new LogRecord(2010000, MessageFormat
                            .format(M.getMessage(2010000), null)));
                return Collections.EMPTY_LIST;
        }
        return provider.grouplinkeddelegationBundles(group);
    }
}
