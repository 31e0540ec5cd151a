package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.dat.Message;

import java.util.Collection;
import java.util.Map;

/**
 * Core Management SF + SSD
 */
public class CoreSSDSFImpl implements SupportFunction {

  /**
   * Every session and access call is forwarded to this wrapped support function, and no SSD check
   * is added on the way.
   */
  private SupportFunction     supportfunction;
  private RepositoryProvider  provider;
  private LogWrapper          logger;
  private Message M;

  /**
   * Returns a new CoreSSDSFImpl
   *
   * @param  coreSF    core support function to delegate to
   * @param  provider  repository provider
   * @param  logger    log wrapper
   * @return   the support function
   */
  public static SupportFunction getInstance(SupportFunction coreSF
      ,                                     RepositoryProvider provider
      ,                                     LogWrapper    logger) {
    return new CoreSSDSFImpl(coreSF, provider, logger);
  }

  /**
   * The provider is stored, but no method here calls it.
   */
  private CoreSSDSFImpl(SupportFunction coreSF, RepositoryProvider provider, LogWrapper logger) {
    this.provider = provider;
    supportfunction = coreSF;
    this.logger = logger;

    M = Message.getInstance();
    
    // The wrapped function is given this object's logger so both write to one log. A later
    // setLogger here does not change it.
    supportfunction.setLogger(this.logger);
  }

  /**add an active role of the user to the session
   */
  public int addActiveRole(String sessionId, String bufferedUser, String role) {
    // The returned code is whatever the wrapped function reports.
    return supportfunction.addActiveRole(sessionId, bufferedUser, role);
  }
  /**
   * check if user is enable to use the object operation
   *@param bufferedUser
   *@param currenttime server current time
   *@param Addictive context(context name,context value)
   *@param objectModel
   *@param operation
   *@return boolean
   */
  public boolean checkAcces(String bufferedUser, long currenttime,
      Map addictiveCurrentStatus, ObjectModel object, String operation) {
    // These overloads take the user name with a caller-supplied current time and context map. The
    // checkAccess overloads take a Session instead.
    return supportfunction.checkAcces(bufferedUser, currenttime, 
        addictiveCurrentStatus, object, operation);
  }
  public Map checkAcces(String bufferedUser, long currenttime,
      Map addictiveCurrentStatus, Collection collectionofObjects, 
      boolean instantnotification) {
    return supportfunction.checkAcces(
        bufferedUser, currenttime, addictiveCurrentStatus, 
        collectionofObjects, instantnotification);
  }
  public Map checkAccess(Session session, Collection collectionofObjects,  
      boolean instantnotification) {
    return supportfunction.checkAccess(session, 
        collectionofObjects, instantnotification);
  }
  public boolean checkAccess(Session session, ObjectModel object, 
      String operation) {
    return supportfunction.checkAccess(session, object, operation);
  }

   public boolean checkAcces(String bufferedUser, long currenttime, 
       Map addictiveCurrentStatus, String objectId, String operation) {
     return supportfunction.checkAcces(bufferedUser, currenttime, 
         addictiveCurrentStatus, objectId, operation);
   }
   public boolean checkAccess(Session session, String objectId, 
       String operation) {
      
     return supportfunction.checkAccess(session, objectId, operation);
   }
  /**
   * create session and add active role
   *@param sessionId
   *@param bufferedUser
   *@param _activeRoles
   */
  public int createSession(String sessionId, String bufferedUser, 
      Collection _activeRoles) {
    // The initial active roles are passed as given. Any check on them happens in the wrapped
    // function.
    return supportfunction.createSession(sessionId, 
        bufferedUser, _activeRoles);
  }

  /**
   * make session condition
   *@param sessionId
   *@param conditionform
   */
  public int makeConditionofSession(String sessionId, Form conditionform) {
    return supportfunction.makeConditionofSession(sessionId, conditionform);
  }

  /**
   * make session condition
   *@param sessionId
   *@param cndstexpression
   */
  public int makeConditionofSession(String sessionId, String cndstexpression) {
    return supportfunction.makeConditionofSession(sessionId, cndstexpression);
  }

  /**
   * delete session
   *
   *@param sessionId
   */
  public int deleteSession(String sessionId) {
    return supportfunction.deleteSession(sessionId);
  }

  /**
   * drop an active role from the session
   *@param sessionId
   *@param bufferedUser
   *@param role
   */
  public int dropActiveRole(String sessionId, 
      String bufferedUser, String role) {
    return supportfunction.dropActiveRole(sessionId, bufferedUser, role);
  }

  /**
   * getLogger
   */
  public LogWrapper getLogger() {
    return logger;
  }

  /**
   * setLogger
   */
  public void setLogger(LogWrapper wrapper) {
    // Replaces only this object's logger; the wrapped function keeps the one set in the
    // constructor.
    logger = wrapper;
  }

  /**
    *clear invalid bundles
    *@param currentTime
    *@param initializeContextTable
    *@return int
    */
   public int clearinvalidBundle(long currentTime, Map initializeContextTable) {
     // The caller's time and context table are passed through unchanged.
     return supportfunction.clearinvalidBundle(currentTime, initializeContextTable);
   }

  

  
}
