package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.AccessLog;
import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;

/**
 * Hierarchical Management AC + SSD
 */
public class HierSSDACImpl implements AdminCommand {

  /**
   * Performs the hierarchical operations. After the SSD checks here pass, this object commits the
   * change.
   */
  private AdminCommand        hac;
  /**
   * Receives only SSD set membership changes and set deletion.
   */
  private AdminCommand        csac;
  private RepositoryProvider  provider;
  private LogWrapper            logger;
  private Message M;

  /**
   * Returns a new HierSSDACImpl
   *
   * @param  csac      core SSD admin command
   * @param  hac       hierarchical admin command
   * @param  provider  repository provider
   * @param  logger    log wrapper
   * @return   the admin command
   */
  public static AdminCommand getInstance(AdminCommand csac, 
      AdminCommand hac, RepositoryProvider provider,
      LogWrapper logger) {
    return new HierSSDACImpl(csac, hac, provider, logger);
  }

  private HierSSDACImpl(AdminCommand csac, AdminCommand hac, 
      RepositoryProvider provider, LogWrapper logger) {
    this.provider = provider;
    this.csac = csac;
    this.hac = hac;
    this.logger = logger;

    M = Message.getInstance();
    
    // Both wrapped commands are given this object's logger. A later setLogger here reaches neither
    // of them.
    this.csac.setLogger(this.logger);
    this.hac.setLogger(this.logger);

  }

  /**
   * add inheritance
   *
   * @param   parentRole
   * @param   childRole
   * @return  int
   */
  public int addInheritance(String parentRole, String childRole) {
    int result = 0;
    // check parameters
    if((parentRole == null) || (childRole == null)) {
      // A null argument is rejected with 2010000 before the provider is asked anything.
      logger.error(new LogRecord(2010000, 
          MessageFormat.format(M.getMessage(2010000)
              , null)));

              return 2010000;
    }
    // check ssd violating
    Collection ssdcheckresult = provider.checkSSDViolatingByRoleInheritance(
        parentRole, childRole);
    // A null or empty result means no conflict. Any element blocks the inheritance, and hac is
    // never called.
    if((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
      logger.error(new LogRecord(
          2100127
      ,                          MessageFormat.format(
          M.getMessage(2100127)
      ,                          new String[] { 
              parentRole, childRole, ssdcheckresult.toString()})));

      return 2100127;
    }

    // Reached only when the new inheritance would break no SSD set.
    result = hac.addInheritance(parentRole, childRole);

    return result;
  }

  /**
   * assign user to role after checking ssd violation
   *
   * @param  username
   * @param  role
   * @return  int
   */
  public int assignUser(String username, String role) {
    // check parameters
    if((username == null) || (role == null)) {
      // A null argument is rejected with 2010000 before any SSD lookup.
      logger.error(new LogRecord(2010000
      ,                          MessageFormat.format(
          M.getMessage(2010000), null)));
                             return 2010000;
    }
    Collection ssdcheckresult = provider.checkSSDViolating(
        username, role);
    // Runs before hac.assignUser, so an assignment that would break an SSD set is never written.
    // It returns 2100100.
    if((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
      // The message arguments are the violating result, then the role, then the user. This order
      // differs from the inheritance message.
      logger.error(new LogRecord(
          2100100
      ,                          MessageFormat.format(
          M.getMessage(2100100)
      ,                          new String[] { 
              ssdcheckresult.toString(), role, username})));
      return 2100100;
    }
    return hac.assignUser(username, role);
  }

  /**
   * ssdset creation sod set 설정시 자식role과 관계를맺으면 안됩다 
   * @param   name
   * @param   roles
   * @return  0success else error code;
   */
  public int createSsdSet(String name, Collection roles) {
    // check parameters
    if((name == null) || (roles == null) || (roles.size() == 0)) {
      // An empty role collection is rejected with the same code as a null one.
      logger.error(new LogRecord(2010000
      ,                          MessageFormat.format(
          M.getMessage(2010000), null)));
                             return 2010000;
    }
    // Roles in one set must not be related by inheritance. Any such roles found reject the set
    // with 2100122.
    Collection inheritanceRoles = provider.containsInheritance(roles);
    if((inheritanceRoles != null) && (inheritanceRoles.size() != 0)) {
      logger.error(new LogRecord(
          2100122
      ,                          MessageFormat.format(
          M.getMessage(2100122)
      ,                          new String[] { inheritanceRoles.toString() })));
      return 2100122;
    }
    // trial violating
    Collection violatingUser = provider.getUserViolatingThisSSDSet(
        roles);
    if((violatingUser != null) && (violatingUser.size() != 0)) {
      logger.error(new LogRecord(
          2100101
      ,                          MessageFormat.format(
          M.getMessage(2100101)
      ,                          new String[] { 
              roles.toString(), violatingUser.toString()})));
      return 2100101;
    }
    // commit
    provider.createSSDSet(name, roles);
    // Reached only after both checks pass. 0 is returned once createSSDSet has been called.
    logger.debug(new LogRecord(2100102, MessageFormat.format(
        M.getMessage(2100102)
    ,                          new String[] { name, roles.toString()})));

    return 0;
  }
  
  /**
   * alterSSDSet
   * 
   *
   * @param  oldname
   * @param  newname - Unique!!
   * @return  0 after the attempt, else error code for null arguments;
   */
  public int alterSSDSet(String oldname, String newname)
  {
    // The -1 is only a placeholder; it is always replaced by the provider result or by an early
    // return.
    int res = -1;
    // check parameters
    if((oldname == null) || (newname == null) ) {
      logger.error(new LogRecord(2010000
      ,                          MessageFormat.format(
          M.getMessage(2010000), null)));
           return 2010000;
    }
   
     // Only 0 counts as success. Any other provider result becomes 2100148, and the provider's own
     // code is not returned.
     res = provider.alterSSDSet(oldname, newname);
    
    if( res == 0 )
    {
        logger.debug(new LogRecord(2100147, MessageFormat.format(
          M.getMessage(2100147)
        ,                          new String[] { oldname, newname})));
        return 0;
    }
    else
    {
        logger.debug(new LogRecord(2100148, MessageFormat.format(
          M.getMessage(2100148)
        ,                          new String[] { oldname, newname})));
         return 2100148;
    }
    
    
  }

  /**
   * add ssdRoleMember
   *
   * @param   ssdSet
   * @param   role
   * @return   success 0 else error
   */
  public int addSsdRoleMember(String ssdSet, String role) {
    // SSD membership changes go to csac, not hac, so no check in this class applies to them.
    return csac.addSsdRoleMember(ssdSet, role);
  }

  /**
   * delete ssdRoleMember
   *
   * @param   ssdSet
   * @param   role
   * @return   success 0 else error
   */
  public int deleteSsdRoleMember(String ssdSet, String role) {
    return csac.deleteSsdRoleMember(ssdSet, role);

  }

  /**
   * delete ssd set
   *
   * @param   ssdset name
   * @return   success 0 else error
   */
  public int deleteSsdSet(String name) {
    return csac.deleteSsdSet(name);
  }

  /*
   * @param  om
   * @return int
   */
  public int registObject(ObjectModel om) {
    return hac.registObject(om);
  }
  
  public boolean isExistingObject(String id) 
  {
      return hac.isExistingObject(id);
      
  }
  
  public int alterObject(String objectID, ObjectModel newObjectModel)
  {
      return hac.alterObject(objectID, newObjectModel);
  }
  
 public int registOperation(String operation) {
     
     return hac.registOperation(operation);
    }

 
  public int deleteOperation(String operation) 
  {
     return hac.deleteOperation(operation);
  }

  /*
   * @param  role
   * @return int
   */
  public int addRole(Role role) {
    return hac.addRole(role);
  }
  
  public int alterRole( String oldrole, String newrole )
  {
      return hac.alterRole( oldrole, newrole);
  }

  /*
   * @param  userInfo
   * @return int
   */
  public int addUser(UserInfo userInfo) {
    return hac.addUser(userInfo);
  }
  public int alterUserName(UserInfo oldUserInfo
  ,                        String newUserName) {
    return hac.alterUserName(oldUserInfo, newUserName);
  }

  /*
   * @param  username
   * @param  role
   * @return int
   */
  public int deassignUser(String username, String role) {
    return hac.deassignUser(username, role);
  }

  /*
   *@param delegationBundle
   *@param delegaterole
   *@param condition
   *@return
   */
  public int composedelegationBundle(String delegationBundle
  ,                                     Collection delegaterole
  ,                                     Form condition) {
    // Composing a bundle is not checked here; the SSD check happens when the bundle is linked to a
    // user.
    return hac.composedelegationBundle(delegationBundle, delegaterole, condition);
  }

  /*
   *@param name
   *@param delegationBundle
   *@return
   */
  public int linkdelegationBundletoUser(String name
  ,                                        String delegationBundle) {
    // check parameters
    if((name == null) || (delegationBundle == null)) {
      logger.error(new LogRecord(2010000
      ,                          MessageFormat.format(
          M.getMessage(2010000), null)));
                             return 2010000;
    }
    // Linking a delegation bundle gets the same kind of SSD check as direct assignment. A conflict
    // returns 2100330 without calling hac.
    Collection ssdcheckresult = provider.checkSSDViolatingbydelegation(
        name, delegationBundle);
    if((ssdcheckresult != null) && (ssdcheckresult.size() != 0)) {
      logger.error(new LogRecord(
          2100330
      ,                          MessageFormat.format(
          M.getMessage(2100330)
      ,                          new String[] { 
              ssdcheckresult.toString(), delegationBundle, name})));
      return 2100330;
    }
    return hac.linkdelegationBundletoUser(name, delegationBundle);

  }

  /*
   *@param delegationBundle
   *@return
   */
  public int decomposedelegationBundle(String delegationBundle) {
    return hac.decomposedelegationBundle(delegationBundle);
  }

  /*
   *@param name
   *@param delegatioinBundle
   *@return
   */
  public int unlinkdelegationBundlefromUser(String name
  ,                                            Collection delegatioinBundle) {
    return hac.unlinkdelegationBundlefromUser(name, delegatioinBundle);
  }

  /*
   * @param  role
   * @return int
   */
  public int deleteRole(String role) {
    // check if role is conatined in SSD
    Collection ssdsets = this.provider.findSSDSetHavingThisRole(role);
    // A role still listed in any SSD set cannot be deleted. It must first be removed from those
    // sets, or the call returns 2100152.
    if((ssdsets != null) && (ssdsets.size() != 0)) {
      logger.error(new LogRecord(
          2100152
      ,                          MessageFormat.format(
          M.getMessage(2100152)
      ,                          new String[] { role, ssdsets.toString()})));
      return 2100152;
    }
    // commit
    return hac.deleteRole(role);
  }

  /*
   * @param  name
   * @return int
   */
  public int deleteUser(String name) {
    return hac.deleteUser(name);
  }

  public int grantPermission(String role, String object, 
	      String operation, int type) {
     return hac.grantPermission(role, object, operation, type);
	}
    
  /*
   *role name, object, operation;
   * @param  role
   * @param  object
   * @param  operation
   * @return int
   */
  public int grantPermission(String role, String object, String operation) {
    return hac.grantPermission(role, object, operation);
  }

  /*
   * @param  role
   * @param  object
   * @param  operation
   * @return int
   */
  public int revokePermission(String role, String object, String operation) {
    return hac.revokePermission(role, object, operation);
  }
  
  public int revokePermissionByObject(String object) {
     return hac.revokePermissionByObject(object);
 }
  /*
   * @param  role
   * @param  object
   * @return int
   */
  public int revokePermissionignoreOperation(String role, String object) {
    return hac.revokePermissionignoreOperation(role, object);
  }
  
  public int alterOperation(String role, String object, String operation,
          int type) {
	  return hac.alterOperation(role, object, operation, type);
	}

  /**
   * deleteObject
   *
   * @param objID
   */
  public int deleteObject(String objID) {
    return hac.deleteObject(objID);
  }
  
  public int deleteObject(String objID, boolean realatedInfo) {
      return hac.deleteObject(objID, realatedInfo);
	}
  
  /*
   * @param  parentRole
   * @param  childRole
   * @return int
   */
  public int addAscendant(Role parentRole, String childRole) {
    return hac.addAscendant(parentRole, childRole);
  }

  /*
   * @param  parentRole
   * @param  childRole
   * @return int
   */
  public int addDescendant(String parentRole, Role childRole) {
    return hac.addDescendant(parentRole, childRole);
  }

  /**
   * delete inheritance
   *
   * @param   parent role name
   * @param   child role name.
   * @return  success or error
   */
  public int deleteInheritance(String parent, String child) {
    return hac.deleteInheritance(parent, child);
  }

  /**
   * create DsdSet not supported===> throw unsupportedOperationException;
   *
   * @param   name
   * @param   roles
   */
  public int createDsdSet(String name, Collection roles) {
    // Dynamic separation of duty is not handled by this variant; every dsd command throws.
    throw new java.lang.UnsupportedOperationException();
  }
  
  public int alterDSDSet( String ds1, String ds2) {
      throw new java.lang.UnsupportedOperationException();
   }

  /**
   * add dsdRoleMember, not supported
   *
   * @param   dsdSet
   * @param   role
   */
  public int addDsdRoleMember(String dsdSet, String role) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * delete dsdRoleMember, not supported
   *
   * @param   dsdSet
   * @param   role
   */
  public int deleteDsdRoleMember(String dsdSet, String role) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * delete dsd set, not supported
   *
   * @param   dsdset name
   */
  public int deleteDsdSet(String name) {
    throw new java.lang.UnsupportedOperationException();
  }

  /**
   * clear all objects
   *
   * @return
   */
  public int clearAllObject() {
    return hac.clearAllObject();
  }

  /**
   * get log wrapper
   */
  public LogWrapper getLogger() {
    return logger;
  }

  /**
   * set log wrapper
   */
  public void setLogger(LogWrapper wrapper) {
    // Replaces only this object's logger; csac and hac keep the one set in the constructor.
    logger = wrapper;
  }

  /**
  * Save AccessLog
  *
  * @param userid
  * @param requesttime
  * @param accessLog
  */
  public void saveAccessLog(String userid, long requesttime
  ,                          AccessLog accessLog) {
    hac.saveAccessLog(userid, requesttime, accessLog);
    return;
  }
}
