package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.ansirbac.delegation.Bundle;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

/**
 * Core Management Review Funcation + SSD
 */
public class CoreSSDRFImpl implements ReviewFunction {

  /**
   * The wrapped core review function. Every user, role, bundle and log query that is supported
   * here is forwarded to it unchanged.
   */
  private ReviewFunction      reviewfunction;
  /**
   * SSD set contents, the SSD set list, violation checks and user search are read from this
   * provider directly, not through the wrapped function.
   */
  private RepositoryProvider  provider;
  private LogWrapper          logger;
  private Message M;

  /**
   * Returns a new CoreSSDRFImpl
   *
   * @param  coreRF    core review function to delegate to
   * @param  provider  repository provider
   * @param  logger    log wrapper
   * @return   the review function
   */
  public static ReviewFunction getInstance(ReviewFunction coreRF
      ,                                       RepositoryProvider provider
      ,                                       LogWrapper    logger) {
    return new CoreSSDRFImpl(coreRF, provider, logger);
  }

  private CoreSSDRFImpl(ReviewFunction coreRF, RepositoryProvider provider, LogWrapper logger) {
    this.provider = provider;
    reviewfunction = coreRF;
    this.logger = logger;
    M = Message.getInstance();
    
    // The wrapped function is given this object's logger so both write to one log. A later
    // setLogger on this object does not reach it.
    reviewfunction.setLogger(this.logger);

  }

  /**
   * Returns the number of ssdRoleSet
   *
   * @param   ssdset of Name
   * @return   ssdroleSetcardinality
   */
  public int ssdRoleSetCardinality(String ssdset) {
    // Cardinality is the size of the member collection. A null set name therefore gives 0 after
    // the error is logged, not an exception.
    Collection temp = ssdRoleSetRoles(ssdset);
    return temp.size();
  }

  /**
   * Returns the ssdRroleSetroles
   *
   * @param    ssdset of Name
   * @return   ssdroleSetRoles
   */
  public Collection ssdRoleSetRoles(String ssdset) {
    // check argument;
    if(ssdset == null) {
      // A null set name is logged with code 2010000, and the provider is never called.
      logger.error(new LogRecord(2010000
          , MessageFormat.format(M.getMessage(2010000), null)));
          // The shared immutable empty list; callers must not add to it.
          return Collections.EMPTY_LIST;
    }
    return provider.getRoleMembersOfSSDSet(ssdset);
  }

  /**
   * Returns the set of ssdRoleSets
   *
   * @return   ssdRoleSets
   */
  public Collection ssdRoleSets() {
    return provider.getSSDSets();
  }

  /**
   * assigned user role !!
   *
   * @param  user The  user name
   * @return  list of roles that are assignedroles to the user
   */
  public Collection assignedRoles(String user) {
    return reviewfunction.assignedRoles(user);
  }

  /**
   * assigned role user !!
   *
   * @param  role The  role name
   * @return  list of users that are assigned to the role
   */
  public Collection assignedUsers(String role) {
    return reviewfunction.assignedUsers(role);
  }

  /**
   * Not supported.
   *
   * @param  role The  role name
   */
  public Collection authorizedUsers(String role) {
    // This core plus SSD variant does not forward authorized-user queries; callers get
    // UnsupportedOperationException.
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * Not supported.
   *
   * @param  user The  user name
   */
  public Collection authorizedRoles(String user) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * hierarchy, not supported.
   *
   * @param  role The role name
   */
  public Collection getChildren(String role) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * hierarchy, not supported.
   */
  public Collection getRoot() {
    throw new java.lang.UnsupportedOperationException();
  }

  public Collection userlinkeddelegationBundles(String userid) {
    return reviewfunction.userlinkeddelegationBundles(userid);
  }

  public Collection bundlelinkeduser(String delnationbundleId) {
    return reviewfunction.bundlelinkeduser(delnationbundleId);
  }

  public Collection delegationBundles() {
    return reviewfunction.delegationBundles() ;
  }

  public Bundle getBundle(String delegationBundleId) {
    return reviewfunction.getBundle(delegationBundleId);
  }

  /**
   * getRolebyId
   *
   * @param   id role id
   * @return  the role with this id
   */
  public Role getRolebyId(String id)
  {
      return reviewfunction.getRolebyId(id);
  }
  /**
   * hierarchy, not supported.
   */
  public Collection getParent(String childRole) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * dsdRoleSets, not supported.
   */
  public Collection dsdRoleSets() {
    // Dynamic separation of duty is not handled by this variant; every dsd method throws.
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * dsdRoleSetroles, not supported.
   *
   * @param    dsdset of Name
   */
  public Collection dsdRoleSetRoles(String dsdset) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * dsdRoleSetCardinality, not supported.
   *
   * @param     dsdset of Name
   */
  public int dsdRoleSetCardinality(String dsdset) {
    throw new java.lang.UnsupportedOperationException();
  }

   /**
   * geteSubjects
   *
   * @return   subjects
   */
  public Collection getSubjects()
  {
      return reviewfunction.getSubjects();
  }
  /**
  * getelementofSSDviolating
  *
  * @return   Collection Of SSD violating elements
  */
  public Collection getElementofSSDViolating() {
    // Violations come from the provider's stored data, not from the wrapped function.
    return provider.checkSSDViolating();
  }
  /**
  * getelementofDSDviolating, not supported.
  */
  public Collection getElementofDSDViolating() {
    throw new java.lang.UnsupportedOperationException();
  }
  /**
   * getUsers
   *
   * @return   users
   */
  public Collection getUsers()
  {
      return reviewfunction.getUsers();
  }

    public Collection getMappedUsers() {
        return reviewfunction.getMappedUsers();
    }

  /**
   * getUserInfoByName
   *
   * @return   user info
   */
  public UserInfo getUserInfoByName(String  userName)
  {
      return reviewfunction.getUserInfoByName(userName);
  }
  /**
   * getUserInfoByUID
   *
   * @return   user info
   */
  public UserInfo getUserInfoByUID(String  uid)
  {
     return reviewfunction.getUserInfoByUID(uid);
  }
  /**
   * getUserInfoByID
   *
   * @return   user info
   */
  public UserInfo getUserInfoByID(String id)
  {
      return reviewfunction.getUserInfoByID(id);
  }

  /**
   * get log wrapper;
   */
  public LogWrapper getLogger() {
    return logger;
  }

  /**
   * set log wrapper;
   */
  public void setLogger(LogWrapper wrapper) {
    // Replaces only this object's logger; the wrapped function keeps the one set in the
    // constructor.
    logger = wrapper;
  }

  /**
   * @param userType Local, Ldap, Unkonw(all)
   * @param name
   * @return
   */
  public Collection searchUser(String userType, String name) {
    return provider.searchUser(userType, name);
  }

 /**
  * getAccessLogs
  * @param fromDate Origin->milisec
  * @param toDate Origin->milisec
  *
  */
  public com.renmeno.ansirbac.LimitedCollection getAccessLogs( long fromDate, long toDate, String userId, String roleId,
                                             String  roleOperation, int role_operation,
                                             int offset,  int maxCount )
  {
      // Offset and maxCount pass through untouched, so paging and range checks are left to the
      // wrapped function.
      return reviewfunction.getAccessLogs(fromDate, toDate, userId, roleId, roleOperation, role_operation, offset, maxCount );
  } 
  
     public int getAccessLogsSize(long fromDate, long toDate, String userId, String roleId,
                                             String  roleOperation, int role_operation)
  {
      return reviewfunction.getAccessLogsSize(fromDate, toDate, userId, roleId, roleOperation,role_operation ) ;
  }

}
