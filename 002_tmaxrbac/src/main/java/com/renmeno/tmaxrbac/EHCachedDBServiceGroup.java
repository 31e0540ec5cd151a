/*
 * Wraps a RepositoryProviderGroup with EHCache caches for per-user reads, and evicts the affected
 * users' entries after each successful write. Read methods look in a named cache first. On a miss
 * they call the wrapped service and store what it returns. Write methods delegate to the service
 * first, and only when it returns 0 do they remove entries from usCache, uooCache and upCache.
 * They remove either the one user passed in, or every user returned by an inherited lookup on the
 * affected group or role. Each call gets its caches by name from CachePolicy.createCacheManager(),
 * and a cache that is absent is skipped.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.OperOnObject;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.tmaxrbac.cache.CachePolicy;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;

/**
 * This is one of the wrapper classes. It uses EHCache.
 * Some of the services provided by the base class are cached.
 */

public class EHCachedDBServiceGroup extends GeneralDBServiceGroup {
	/**
	 * Provider that every write, and every read on a cache miss, is delegated to; the users to
	 * evict are found through methods inherited from GeneralDBServiceGroup instead.
	 */
	protected RepositoryProviderGroup service;

	/**
	 * Creates the caching wrapper.
	 * 
	 * @param connectionPool target database connection pool
	 * @param logger          target logger
	 * @param service        RepositoryProviderGroup class whose methods are
	 *                       wrapped
	 */
	public EHCachedDBServiceGroup(ConnectionPool connectionPool, Log  logger, RepositoryProviderGroup service) {
		// The pool and logger go to the base class, whose inherited lookups authorizedUsers and
		// getAvailableUserOfRole are used here to decide which users to evict.
		super(connectionPool, logger);
		this.service = service;
	}

      /**
       * "userSessions" and "userPermissions" must be cleared from cache for the users who 
       * are hierarchy relationships was updated.
       * @param parentGroup 
       * @param childGroup 
       * @return result code
       */
        public int addInheritance(String parentGroup, String childGroup, Collection ascendants, Collection descendants) {
		// The write runs first and eviction follows only on success, so a failed change leaves
		// every cached entry in place.
		int result = service.addInheritance(parentGroup, childGroup, ascendants, descendants);

		// A non-zero code is a failure reported by the service and is passed back without touching
		// any cache.
		if (result != 0)
			return result;

                // Holds the users of childGroup, fetched at most once and shared by the three
                // eviction blocks below; it stays null until a block finds its cache present.
                Collection cacheclear = null;
		
		// usCache entries are evicted only when automatic sessions are configured, while the other
		// two caches are gated by their own per-method cache switch.
		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {				
                               // The users are looked up after the service has changed the
                               // hierarchy, and each one found through childGroup is removed by
                               // user ID.
                               cacheclear = authorizedUsers(childGroup);
         	               Iterator iterator = cacheclear.iterator();
			       while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            usCache.remove(user.getUserID());
			       }			
            		}
		}
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if (uooCache != null) {	
                                // Reuses the list when the usCache block already fetched it.
                                // Example: with usCache absent but uooCache and upCache present,
                                // authorizedUsers runs once here and the upCache block reuses its
                                // result.
                                if (cacheclear == null)
                                    cacheclear = authorizedUsers(childGroup);

                                Iterator iterator = cacheclear.iterator();
			        while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            uooCache.remove(user.getUserID());
			        }			
			}
		}
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {	
                               if (cacheclear == null)
                                   cacheclear = authorizedUsers(childGroup);

                               Iterator iterator = cacheclear.iterator();
			       while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            upCache.remove(user.getUserID());
			       }			
			}
		}

		// Reached only when result was 0, so this matches the service's own code.
		return 0;
	}


      /**
       * "userSessions" and "userPermissions" must be cleared from cache for the users who 
       * are hierarchy relationships was updated.
       * @param parentGroup 
       * @param childGroup 
       * @return result code
       */
        public int addAscendant(GroupInfo parentGroup, String childGroup, Collection descendants) {
		// Same write-then-evict sequence as addInheritance, with the parent passed to the service
		// as a GroupInfo.
		int result = service.addAscendant(parentGroup, childGroup, descendants);

		if (result != 0)
			return result;

                Collection cacheclear = null;
		
		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {				
                               // The users to evict are those of childGroup, the group that gains
                               // an ascendant.
                               cacheclear = authorizedUsers(childGroup);
         	               Iterator iterator = cacheclear.iterator();
			       while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            usCache.remove(user.getUserID());
			       }			
            		}
		}
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if (uooCache != null) {	
                                if (cacheclear == null)
                                    cacheclear = authorizedUsers(childGroup);

                                Iterator iterator = cacheclear.iterator();
			        while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            uooCache.remove(user.getUserID());
			        }			
			}
		}
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {	
                               if (cacheclear == null)
                                   cacheclear = authorizedUsers(childGroup);

                               Iterator iterator = cacheclear.iterator();
			       while(iterator.hasNext()) {
				    UserInfo user = (UserInfo) iterator.next();
	                            upCache.remove(user.getUserID());
			       }			
			}
		}

		return 0;
	}



	/**
	 * "userSessions" and "userPermissions" must be cleared from cache for the users who 
	 * are assigned the corresponding role.
	 * 
	 * @param group
	 * @param role
	 * @return  result code
	 */ 
	public int assignRole(String group, String role) {
		// Success is tested by an enclosing if here rather than an early return, and the service's
		// own result is returned either way.
		int result = service.assignRole(group, role);
		if (result == 0) {
                    Collection cacheclear = null;

                    if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
                            // Every user returned for the group may see the role's permissions
                            // change, so their cached sessions, per-object operations and
                            // permissions are dropped.
                            cacheclear = authorizedUsers(group);
			    Iterator iterator = cacheclear.iterator();
			    while(iterator.hasNext()) {
				UserInfo user = (UserInfo) iterator.next();
				usCache.remove(user.getUserID());
			    }
                        }
		    }

                    if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");

                        if (uooCache != null) {
                            if (cacheclear == null)
                                cacheclear = authorizedUsers(group);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                UserInfo user = (UserInfo) iterator.next();
                                uooCache.remove(user.getUserID());
                            }
			}
		    }
                    if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");

                        if (upCache != null) {
                            if (cacheclear == null)
                               cacheclear = authorizedUsers(group);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                UserInfo user = (UserInfo) iterator.next();
                                upCache.remove(user.getUserID());
                            }
			}
		    }
		}
		return result;
	}



	/**
	 * "userSessions" and "userPermissions" of a user must be cleared from cache
	 * when he is assigned to aGroup.
	 * 
	 * @param user
	 * @param group
	 * @return  result code
	 */ 
	public int assignUserToGroup(String user, String group) {
		// Only one user's assignment changes, so the user string itself is the key removed and no
		// member lookup is needed.
		int result = service.assignUserToGroup(user, group);
		if (result == 0) {

			if (Configure.isAutoSession()) {
				CacheManager manager = CachePolicy.createCacheManager();
			        Cache usCache = manager.getCache("usCache");
				if (usCache != null) {
				   // EHCache's remove has no effect on a key that is not stored, so this also
				   // works when the user has no entry.
				   usCache.remove(user);
				}
			}
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");

				if (uooCache != null) {
				    uooCache.remove(user);				
				}
			}
			if (Configure.applyCacheToThisMethod("userPermissions")) {
				CacheManager manager = CachePolicy.createCacheManager();
			        Cache upCache = manager.getCache("upCache");
				if (upCache != null) {
				    upCache.remove(user);
				}
			}
		}
		return result;
	}


	/**
	 * "userSessions" and "userPermissions" must be cleared from cache for the users who 
	 * were assigned the corresponding role.
	 * 
	 * @param group
	 * @param role
	 * @return result code
	 */ 
	public int deassignRole(String group, String role) {
		// Mirror of assignRole: the same users of the group are evicted once the service reports
		// success.
		int result = service.deassignRole(group, role);
		if (result == 0) {
			
                    Collection cacheclear = null;

                    if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
                            cacheclear = authorizedUsers(group);
			    Iterator iterator = cacheclear.iterator();
			    while(iterator.hasNext()) {
				UserInfo user = (UserInfo) iterator.next();
				usCache.remove(user.getUserID());
			    }
                        }
		    }

                    if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");

                        if (uooCache != null) {
                            if (cacheclear == null)
                                cacheclear = authorizedUsers(group);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                UserInfo user = (UserInfo) iterator.next();
                                uooCache.remove(user.getUserID());
                            }
			}
		    }
                    if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");

                        if (upCache != null) {
                            if (cacheclear == null)
                               cacheclear = authorizedUsers(group);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                UserInfo user = (UserInfo) iterator.next();
                                upCache.remove(user.getUserID());
                            }
			}
		    }
		}
		return result;
	}

	/**
	 * "userSessions" and "userPermissions" of a user must be cleared from cache
	 * when he is deassigned from aGroup. 
	 * 
	 * @param user
	 * @param group
	 * @return  result code
	 */ 
	public int deassignUserFromGroup(String user, String group) {
		// Mirror of assignUserToGroup: only the named user's key is removed from each enabled
		// cache.
		int result = service.deassignUserFromGroup(user, group);
		if (result == 0) {

			if (Configure.isAutoSession()) {
			   CacheManager manager = CachePolicy.createCacheManager();
			   Cache usCache = manager.getCache("usCache");

				if (usCache != null) {
				    usCache.remove(user);
				}
			}
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");

				if (uooCache != null) {
				    uooCache.remove(user);
				}
			}
			if (Configure.applyCacheToThisMethod("userPermissions")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache upCache = manager.getCache("upCache");

				if (upCache != null) {
				   upCache.remove(user);
				}
			}		
		}
		return result;
	}

      /**
       * "userSessions" and "userPermissions" must be cleared from cache for the users who 
       * are hierarchy relationships was updated.
       * 
       * @param parentGroup
       * @param childGroup
       * @return result code
       */ 
	public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
		// Group-hierarchy removal follows the same order as addInheritance: delete through the
		// service, then evict the users of childGroup.
		int result = service.deleteInheritanceOfGroup(parentGroup, childGroup);
		if (result != 0)
			return result;

                Collection cacheclear = null;

		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
                        if (usCache != null) {
                            cacheclear = authorizedUsers(childGroup);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                 UserInfo user = (UserInfo) iterator.next();
                                 usCache.remove(user.getUserID());
                            }
            	        }
                }


               if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
	            CacheManager manager = CachePolicy.createCacheManager();
		    Cache uooCache = manager.getCache("uooCache");
		    if (uooCache != null) {	
                        if (cacheclear == null)
                            cacheclear = authorizedUsers(childGroup);

                        Iterator iterator = cacheclear.iterator();
			while(iterator.hasNext()) {
		             UserInfo user = (UserInfo) iterator.next();
			     uooCache.remove(user.getUserID());
			}			
		     }
		}

               if (Configure.applyCacheToThisMethod("userPermissions")) {
     			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {	
                           if (cacheclear == null)
                              cacheclear = authorizedUsers(childGroup);

                           Iterator iterator = cacheclear.iterator();
	                   while(iterator.hasNext()) {
	                 	UserInfo user = (UserInfo) iterator.next();
		                upCache.remove(user.getUserID());
			   }			
		     }
		}

		return 0;

	}


      /**
       * "userSessions" and "userPermissions" must be cleared from cache for the users who 
       * are hierarchy relationships was updated.
       * 
       * @param parentRole
       * @param childRole
       * @return result code
       */ 
	public int deleteInheritance(String parentRole, String childRole) {
		// Role-hierarchy variant: the users to evict come from getAvailableUserOfRole(childRole)
		// rather than a group lookup.
		int result = service.deleteInheritance(parentRole, childRole);
		if (result != 0)
			return result;

                Collection cacheclear = null;

		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
                        if (usCache != null) {
                            // The list is filled only after the service has removed the link, and
                            // it is reused by the two blocks below.
                            cacheclear = getAvailableUserOfRole(childRole);
                            Iterator iterator = cacheclear.iterator();
                            while(iterator.hasNext()) {
                                 UserInfo user = (UserInfo) iterator.next();
                                 usCache.remove(user.getUserID());
                            }
            	        }
                }


               if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
	            CacheManager manager = CachePolicy.createCacheManager();
		    Cache uooCache = manager.getCache("uooCache");
		    if (uooCache != null) {	
                        if (cacheclear == null)
                            cacheclear = getAvailableUserOfRole(childRole);

                        Iterator iterator = cacheclear.iterator();
			while(iterator.hasNext()) {
		             UserInfo user = (UserInfo) iterator.next();
			     uooCache.remove(user.getUserID());
			}			
		     }
		}

               if (Configure.applyCacheToThisMethod("userPermissions")) {
     			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {	
                           if (cacheclear == null)
                              cacheclear = getAvailableUserOfRole(childRole);

                           Iterator iterator = cacheclear.iterator();
	                   while(iterator.hasNext()) {
	                 	UserInfo user = (UserInfo) iterator.next();
		                upCache.remove(user.getUserID());
			   }			
		     }
		}

		return 0;

	}






	/**
	 * "userSessions" and "userPermissions" of a user must be cleared from cache
	 * when he is deassigned from roles. 
	 * 
	 * @param user
	 * @param role
	 * @return result code
	 */ 
	public int deassignUser(String user, String role) {
		// The role change concerns one user, so only that user's key is removed from each enabled
		// cache.
		int result = service.deassignUser(user, role);
		if (result != 0) {
		        return result;
                }
		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
			    usCache.remove(user);
			}
		}
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
		     CacheManager manager = CachePolicy.createCacheManager();
		     Cache uooCache = manager.getCache("uooCache");
		     if (uooCache != null) {
			 uooCache.remove(user);
		     }
		}
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {
			    upCache.remove(user);
			}
		}
		return 0;
	}


	/**
	 * If a user created a new session then "userSessions" Cache must be 
	 * cleared for that user.
	 * 
	 * @param session session you want to create
	 * @param user who created the session
	 * @param hisActiveRoles create sessions with this role information
	 * @return result code
	 */ 
	public int createSession(String session, String user, Collection hisActiveRoles) {
	    int result = service.createSession(session, user, hisActiveRoles);

	    if (result == 0) {
				// Not gated by isAutoSession: any successful session creation drops the user's
				// usCache entry, so the next userSessions or defaultUserSessions call reloads from
				// the service.
				CacheManager manager = CachePolicy.createCacheManager();
					Cache usCache = manager.getCache("usCache");
					if (usCache != null) {
					    usCache.remove(user);
					    System.out.println("cache clear : " + user);
					}
	    }
	   
	    return result;
	}


	/**
	 * call service always "userSessions" is not in cache.
	 * add result into cache for speeding up.
	 */ 
	public Collection defaultUserSessions(String user) {

	        // Cache-aside read keyed by the user string: a hit returns the stored collection
	        // without calling the service.
	        CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache = manager.getCache("usCache");

		if (usCache != null) {
		    Element element = usCache.get(user);

		    // Cache.get yields null when nothing is stored under the key, and the code then falls
		    // through to the service.
		    if (element != null) {
			Collection session = (Collection)element.getObjectValue();
			return session;
			}
		    }

		Collection Sessions = service.defaultUserSessions(user);

		// A result equal to an empty list is not stored, so a user with no sessions reaches the
		// service on every call. usCache and its key are shared with userSessions, so an entry
		// stored by either method is returned by both.
		if (usCache != null && !Sessions.equals(Collections.EMPTY_LIST)) {
		    usCache.put(new Element(user, Sessions));
		}

		return Sessions;
	}


	public Collection getObjects(Session session) {
		CacheManager manager = CachePolicy.createCacheManager();
		// spCache is keyed by the Session object itself, so whether a lookup hits depends on
		// Session's equals and hashCode.
		Cache cache = manager.getCache("spCache");

		if (cache != null) {
			Element element = cache.get(session);

			if (element != null) {
				System.out.println("EHCache Used ....at getObjects");
				return (Collection)element.getObjectValue();
			}
		}

		Collection result = service.getObjects(session);
		if (cache != null) {
			// Unlike the per-user reads, this stores the result even when it is empty.
			cache.put(new Element(session,result));
		}

		return service.getObjects(session);
	}

	/* uooCache keeps, per user, a collection of OperOnObject entries,
	 * one for each object whose operations were looked up.
	 */
	public Collection userOperationsOnObject(String user, String object) {
		// These stay null while caching is off for this method. The store step below runs only
		// under the same switch, and that switch is checked again there.
		CacheManager manager = null;
		Cache uooCache = null;
		Collection permissions = null;

		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			manager = CachePolicy.createCacheManager();
			uooCache = manager.getCache("uooCache");

			if (uooCache != null) {
		    	    // The value cached for a user is a collection of OperOnObject entries, scanned
		    	    // in order until one matches the object; the user can have an entry while this
		    	    // object is still missing from it.
		    	    Element element = uooCache.get(user);
		    	    if (element != null) {
		        	permissions = (Collection)element.getObjectValue();
				Iterator itr = permissions.iterator();
				while(itr.hasNext()) {
				   OperOnObject oob = (OperOnObject) itr.next();
				   if (oob.isThisObject(object)) {
				       System.out.println("EHCache used....");
				       // Returns the operations stored for this object without calling the
				       // service.
				       return oob.getOperation();
				   }
				}
			   }
			}
		}

		Collection result = service.userOperationsOnObject(user, object);

		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
		    uooCache = manager.getCache("uooCache");
		    // On a partial hit, permissions is the collection taken from the cache, and the new
		    // entry is appended to it before it is put back. Example: cached [doc1 → ops1] and a
		    // lookup of doc2 calls the service, then stores [doc1, doc2] under the user. With no
		    // entry, a new one-element ArrayList is stored.
		    if (permissions == null) 
		    	permissions = new ArrayList();
                    permissions.add(new OperOnObject(object, result));

		    if (uooCache != null && !uooCache.equals(Collections.EMPTY_LIST)) {
		    	uooCache.put(new Element(user, permissions));
		    }
		}
		return result;
	}

	/**
	 * call service always "userPermissions" is not in cache.
	 * add result into cache for speeding up.
	 */ 
	public Collection userPermissions(String user) {
		CacheManager manager = null;
		Cache upCache = null;
		Collection permissions = null;
		// The cache read is gated by the userPermissions switch, and on a hit the cached
		// collection is returned as it is.
		if (Configure.applyCacheToThisMethod("userPermissions")) {
		     manager = CachePolicy.createCacheManager();
		     upCache = manager.getCache("upCache");

                     if (upCache != null) {
                         Element element = upCache.get(user);

			 if (element != null) {
	     		     permissions = (Collection)element.getObjectValue();
		    	     System.out.println("EHCache used...");
		    	     return permissions;
			  }
		    }
		}

		Collection result = service.userPermissions(user);
		if (Configure.applyCacheToThisMethod("userPermissions")) {

		     upCache = manager.getCache("upCache");

		     // Results equal to an empty list are not cached, so they are fetched again on the
		     // next call.
		     if (upCache != null && !result.equals(Collections.EMPTY_LIST)) {
			upCache.put(new Element(user, result));
		     }
		}
		return result;
	}

	/**
	 * call service always "userSessions" is not in cache.
	 * add result into cache for speeding up.
	 */ 
	public Collection userSessions(String user) {
	        // Same cache-aside read as defaultUserSessions on usCache. Neither read checks
	        // isAutoSession, although the write methods evict from usCache only when it is set.
	        CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache = manager.getCache("usCache");

		if (usCache != null) {
		    Element element = usCache.get(user);

		    if (element != null) {
			System.out.println("EHCache used");
			Collection session = (Collection)element.getObjectValue();
			return session;
			}
		    }

		Collection sessions = service.userSessions(user);

		if (usCache != null && !sessions.equals(Collections.EMPTY_LIST)) {
		    usCache.put(new Element(user, sessions));
		}
		return sessions;			
	}
}
