package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.dat.Message;

import java.util.Collection;

/**
 *Hierachcal with ssd
 */
public class HierSSDARFImpl implements AdvancedReviewFunction {

  /**
   * Every review query in this class is answered by this hierarchical function.
   */
  private AdvancedReviewFunction harf;
  /**
   * Receives this object's logger in the constructor; no query method here calls it.
   */
  private AdvancedReviewFunction csarf;
  /**
   * The provider is stored, but no method here calls it.
   */
  private RepositoryProvider     provider;
  private LogWrapper             logger;
  private Message M;

  /**
   * Returns a new HierSSDARFImpl
   *
   * @param  csarf     core SSD advanced review function
   * @param  harf      hierarchical advanced review function
   * @param  provider  repository provider
   * @param  logger    log wrapper
   * @return   the advanced review function
   */
  public static AdvancedReviewFunction getInstance(AdvancedReviewFunction csarf
      ,                                               AdvancedReviewFunction harf
      ,                                               RepositoryProvider provider
      ,                                               LogWrapper logger) {
    return new HierSSDARFImpl(csarf, harf, provider, logger);
  }

  private HierSSDARFImpl(AdvancedReviewFunction csarf, AdvancedReviewFunction harf
      ,                  RepositoryProvider provider, LogWrapper logger) {
    this.provider = provider;
    this.csarf = csarf;
    this.harf = harf;
    this.logger = logger;
    
    M = Message.getInstance();
    
    // Both wrapped functions are given this object's logger so all of them write to one log. A
    // later setLogger here reaches neither.
    this.csarf.setLogger(this.logger);
    this.harf.setLogger(this.logger);
  }

  /*
   * @return Collection
   */
  public Collection registeredOperations() {
    return harf.registeredOperations();
  }

  /*
   *@param role role name that you know
   *@param target Object
   *@return collection of operations
   */
  public Collection roleOperationsOnObject(String role, 
      String target) {
    return harf.roleOperationsOnObject(role, target);
  }

  /*
   * @param  role role name that you know
   * @return Collection return permission
   */
  public Collection rolePermissions(String role) {
    return harf.rolePermissions(role);
  }

  /*
   *@param user user name that you know
   *@param targetObject  Object
   *@return collection of operations user can operate target object;
   */
  public Collection userOperationsOnObject(String user, 
      String targetObject) {
    return harf.userOperationsOnObject(user, targetObject);
  }

  /*
   * @param  user user name that you konw
   * @return Collection
   */
  public Collection userPermissions(String user) {
    return harf.userPermissions(user);
  }

  /*
   * @param  session
   * @return Collection
   */
  public Collection sessionPermissions(String session) {
    return harf.sessionPermissions(session);
  }

  /*
   * @param  session
   * @return Collection
   */
  public Collection sessionRoles(String session) {
    return harf.sessionRoles(session);
  }

  /*
   * @param  user
   * @return Collectioin user session
   */
  public Collection userSessions(String user) {
    return harf.userSessions(user);
  }

  /*
   * @return Collection Object
   */
  public Collection registeredObjects() {
    return harf.registeredObjects();
  }

  /**
   * Index and length pass through unchanged. Bounds checks and the size of the LimitedCollection
   * are left to harf.
   */
  public LimitedCollection registeredObjects(int index, int length)
  {
     return harf.registeredObjects(index, length);
  }
  /*
   * @param  typename
   * @return Collection root object
   */
  public Collection getRootObjects(String typename) {
    // The type name is passed as given; the result for an unknown type comes from harf.
    return harf.getRootObjects(typename);
  }
  
  public Collection getChildrenObject(String objname) {
      return harf.getChildrenObject(objname);
  }


  /*
   * @param  objectid
   * @return Collection
   */
  public Collection getParentObject(String objectid) {
    return harf.getParentObject(objectid);
  }

  /*
   * @param  objectid
   * @return ObjectModel
   */
  public ObjectModel getObject(String objectid) {
    return harf.getObject(objectid);
  }

  /*
   * @param  object
   * @return Collection Role
   */
  public Collection getRoleswithObject(String object)
  {
      return harf.getRoleswithObject(object); 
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
    // Replaces only this object's logger; harf and csarf keep the one set in the constructor.
    logger = wrapper;
  }


}
