/*
 * Wraps a repository provider with EHCache read-through caching for role-based access queries, and
 * drops the affected cache entries whenever the provider's data changes. Read methods such as
 * checkAccess, userSessions and userOperationsOnObject look up a named cache, return a hit, and
 * otherwise ask the provider and store its answer. Write methods either clear entries before
 * forwarding, when the clearing needs role, user or session lookups that the change would alter,
 * or forward first and clear only when the provider returns 0. Seven named caches are reached
 * through CachePolicy.createCacheManager(). Most are gated by a Configure switch, and every use is
 * skipped when the manager returns null for that name.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.OperOnObject;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
import com.renmeno.ansirbac.Session;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.tmaxrbac.cache.AccessResultCachingObject;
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

// Delegates to a repository provider and keeps the EHCache caches in step with its changes.
public class EHCachedDBService extends GeneralDBService{
	/**
	 * The provider that every read and write is forwarded to; the caches here only hold its
	 * earlier answers, so each change must still reach it before or after the matching
	 * invalidation.
	 */
	protected RepositoryProvider service;
	
	/**
	 * The first three arguments go to GeneralDBService, which provides logger and the unqualified
	 * lookups such as authorizedUsers that decide which entries to drop; _service becomes the
	 * provider for real reads and writes.
	 */
	public EHCachedDBService(int classfication,ConnectionPool  connectionPool,Log logger,RepositoryProvider _service){
		super(classfication,connectionPool,logger);
		service=_service;
	}
	/**
	 * Clears every cache entry that could depend on the object's permissions, then forwards the
	 * clear. The roles are read with getRoleswithObject before the provider runs, so the list
	 * still holds the roles that referenced the object.
	 */
	public int clearInforelateToObject(String  object){
		Iterator roles=getRoleswithObject(object).iterator();
		// The three user-keyed caches are fetched once, outside the role loop; any may be null if
		// the manager has no cache of that name, and each use below checks for that.
		CacheManager manager=CachePolicy.createCacheManager();
		Cache uooCache=manager.getCache("uooCache");
		Cache upCache=manager.getCache("upCache");
		Cache ucaCache=manager.getCache("ucaCache");
		while(roles.hasNext()){
			String role=((Role)roles.next()).getRoleId();
			// spCache is keyed by Session objects, so the sessions holding the role are found by
			// scanning every key; a missing cache yields an empty iterator, so the loop simply
			// does nothing.
			Cache spCache=manager.getCache("spCache");
			Iterator iterator=spCache!=null?spCache.getKeys().iterator():Collections.EMPTY_LIST.iterator();
			while(iterator.hasNext()){
				Session session=(Session)iterator.next();
				// hasThisRole decides per cached session whether its stored object list could have
				// come from this role, and only those sessions lose their entry.
				if(session.hasThisRole(role)){
					spCache.remove(session);
				}
			}
			// authorizedUsers is queried only when at least one of the three user-keyed caches is
			// switched on, because the user list serves no other purpose here.
			if(Configure.applyCacheToThisMethod("userOperationsOnObject")||Configure.applyCacheToThisMethod("userPermissions")||Configure.applyCacheToThisMethod("checkAccessbyUser")){
			Collection cacheclear=authorizedUsers(role);
			Iterator itr=cacheclear.iterator();
			while(itr.hasNext()){
				UserInfo user=(UserInfo)itr.next();
				// uooCache and upCache are keyed by the plain user id, so one remove drops the
				// user's whole cached entry.
				if(Configure.applyCacheToThisMethod("userOperationsOnObject")&&uooCache!=null){
					uooCache.remove(user.getUserID());
				}
				if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null){
					upCache.remove(user.getUserID());
				}
				if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null){
					// The key carries the user id and AccessResultCachingObject.pass for both
					// object and operation. The loop repeats remove until it returns false, so
					// every entry that compares equal to this key is dropped; which entries that
					// covers is decided by AccessResultCachingObject's equality.
					AccessResultCachingObject arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
			}
			}
			// Session access results are keyed by session name, so the sessions holding the role
			// come from findSessionHasThisRole rather than from the user list.
			if(Configure.applyCacheToThisMethod("checkAccessbySession")){
				Cache scaCache=manager.getCache("scaCache");
				if(scaCache!=null){
					Collection cacheclear_=findSessionHasThisRole(role);
					Iterator iterator_=cacheclear_.iterator();
					while(iterator_.hasNext()){
						Session session=(Session)iterator_.next();
						// A null user with the session name and pass markers forms the removal key
						// for this session's cached decisions.
						AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
						while(scaCache.remove(arco));
					}
				}
			}
		}
		// Forwarded only after all invalidation. The provider's code is returned unchanged, and
		// the caches stay cleared whatever that code is.
		int result=service.clearInforelateToObject(object);
		return result;
	}
	/**
	 * Runs the same invalidation as clearInforelateToObject before the delete, so
	 * getRoleswithObject can still report the roles that referenced the object. For each role it
	 * clears spCache sessions, then the user-keyed entries of the role's users, then the session
	 * access results.
	 */
	public int deleteObject(String object){
		Iterator roles=getRoleswithObject(object).iterator();
		CacheManager manager=CachePolicy.createCacheManager();
		Cache uooCache=manager.getCache("uooCache");
		Cache upCache=manager.getCache("upCache");
		Cache ucaCache=manager.getCache("ucaCache");
		while(roles.hasNext()){
			String role=((Role)roles.next()).getRoleId();
		Cache spCache=manager.getCache("spCache");
		Iterator iterator=spCache!=null?spCache.getKeys().iterator():Collections.EMPTY_LIST.iterator();
		while(iterator.hasNext()){
			Session session=(Session)iterator.next();
			if(session.hasThisRole(role)){
				spCache.remove(session);
			}
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")||Configure.applyCacheToThisMethod("userPermissions")||Configure.applyCacheToThisMethod("checkAccessbyUser")){
		// The role's users are fetched once per role and shared by the uooCache, upCache and
		// ucaCache checks inside the loop.
		Collection cacheclear=authorizedUsers(role);
		Iterator itr=cacheclear.iterator();
		while(itr.hasNext()){
			UserInfo user=(UserInfo)itr.next();
			if(Configure.applyCacheToThisMethod("userOperationsOnObject")&&uooCache!=null){
				uooCache.remove(user.getUserID());
			}
			if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null){
				upCache.remove(user.getUserID());
			}
			if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null){
				AccessResultCachingObject arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
		}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
			Cache scaCache=manager.getCache("scaCache");
			if(scaCache!=null){
				// The sessions that hold the current role, each cleared from scaCache by its name.
				Collection cacheclear_=findSessionHasThisRole(role);
				Iterator iterator_=cacheclear_.iterator();
				while(iterator_.hasNext()){
					Session session=(Session)iterator_.next();
					AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}
		}
		// Deletion is forwarded last and its result code is passed back unchanged.
		int result=service.deleteObject(object);
		return result;
	}
	/**
	 * Drops every entry keyed by this user id before forwarding. usCache is touched only when
	 * Configure.isAutoSession() is set; the other three caches are touched only when their method
	 * is enabled in Configure.
	 */
	public int clearInforelateToUser(String user){
		if(Configure.isAutoSession()) {			   
			   // A cache manager is requested inside each branch, so none is requested when every
			   // switch is off.
			   CacheManager manager=CachePolicy.createCacheManager();
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
					usCache.remove(user);	
			   }
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 CacheManager manager=CachePolicy.createCacheManager();
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				   uooCache.remove(user);
			 }
		}
		// upCache holds the user's permissions under the same user-id key that
		// userPermissionscontaingindelegation stores.
		if(Configure.applyCacheToThisMethod("userPermissions")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				upCache.remove(user);
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				// The caller's user string is used directly in the key, so it must match the id
				// that checkAccess used when it stored the entry.
				AccessResultCachingObject  arco=new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
		}
		// Forwarded last with no result check, so the entries are gone even if the provider
		// refuses the clear.
		int result=service.clearInforelateToUser(user);
		return result;
	}
	/**
	 * Applies the same per-user invalidation as clearInforelateToUser, before the provider deletes
	 * the user.
	 */
	public int deleteUser(String user){
		if(Configure.isAutoSession()) {			   
			   CacheManager manager=CachePolicy.createCacheManager();
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
					usCache.remove(user);	
			   }
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 CacheManager manager=CachePolicy.createCacheManager();
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				   uooCache.remove(user);
			 }
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				upCache.remove(user);
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				AccessResultCachingObject  arco=new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
		}
		int result=service.deleteUser(user);
		return result;
	}
	/**
	 * Unlike deassignUser, the provider runs first here, and the user's entries are dropped
	 * whatever code it returns. Only keys belonging to this user are cleared; role is used solely
	 * by the provider.
	 */
	public int assignUser(String userid,String role){
		int result=service.assignUser(userid,role);
		// The usCache entry is dropped only when Configure.isAutoSession() is set, as in the other
		// user methods.
		if(Configure.isAutoSession()){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache usCache=manager.getCache("usCache");
			if(usCache!=null){
				usCache.remove(userid);
			}
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 CacheManager manager=CachePolicy.createCacheManager();
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				   uooCache.remove(userid);
			 }
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				upCache.remove(userid);
			}
		}
		// Clears this user's cached access decisions, using the same pass-marker key and
		// loop-until-false removal as elsewhere.
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				AccessResultCachingObject  arco=new AccessResultCachingObject(userid,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
		}
		return result;
	}
	/**
	 * Clears the user's cached sessions, operations, permissions and access results before
	 * forwarding the deassignment; role is passed through to the provider and plays no part in
	 * choosing entries.
	 */
	public int deassignUser(String user,String role){
		if(Configure.isAutoSession()){
			   CacheManager manager=CachePolicy.createCacheManager();
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
					usCache.remove(user);
			   }
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 CacheManager manager=CachePolicy.createCacheManager();
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				   uooCache.remove(user);
			 }
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				upCache.remove(user);
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				AccessResultCachingObject  arco=new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
		}
		int result=service.deassignUser(user,role);
		return result;
	}
	/**
	 * Clears entries for every user authorized for the role and for every session holding it, then
	 * forwards. The clearing comes first so that the lookups see the role's memberships as they
	 * stand before the change.
	 */
	public int clearInforelateToRole(String role){
		// The first enabled branch fills this list and later branches reuse it, so authorizedUsers
		// runs at most once here; it stays null if every branch is skipped.
		Collection cacheclear=null;
		 // One manager serves every branch here, unlike the per-user methods, which request one
		 // inside each branch.
		 CacheManager manager=CachePolicy.createCacheManager();
		if(Configure.isAutoSession()) {
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
				   // The users are fetched only when usCache exists, so a missing usCache leaves
				   // the lookup to the next branch that needs it.
				   cacheclear=authorizedUsers(role);
				   Iterator iterator=cacheclear.iterator();
				   while(iterator.hasNext()){
					   UserInfo user=(UserInfo)iterator.next();
					   usCache.remove(user.getUserID());
				   }
			   }
		    }
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				 if(cacheclear==null){
					 cacheclear=authorizedUsers(role);
				 }
				 Iterator iterator=cacheclear.iterator();
				 while(iterator.hasNext()){
					   UserInfo user=(UserInfo)iterator.next();
					   uooCache.remove(user.getUserID());
				 }
			 }
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				if(cacheclear==null)
					cacheclear=authorizedUsers(role);
				Iterator iterator=cacheclear.iterator();
				while(iterator.hasNext()){
					UserInfo user=(UserInfo)iterator.next();
					   upCache.remove(user.getUserID());
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				if(cacheclear==null)
					cacheclear=authorizedUsers(role);
				Iterator iterator=cacheclear.iterator();
				while(iterator.hasNext()){
					UserInfo user=(UserInfo)iterator.next();
					AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
			}
		}
		// Session access results need sessions, not users, so findSessionHasThisRole supplies the
		// session names to clear.
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
			Cache scaCache=manager.getCache("scaCache");
			if(scaCache!=null){
				Collection cacheclear_=findSessionHasThisRole(role);
				Iterator iterator=cacheclear_.iterator();
				while(iterator.hasNext()){
					Session session=(Session)iterator.next();
					AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}
		// Forwarded last; the provider's result is returned as is.
		return service.clearInforelateToRole(role);
	}
	/**
	 * Runs the same invalidation as clearInforelateToRole before the role is deleted.
	 * authorizedUsers is called at most once and shared across the usCache, uooCache, upCache and
	 * ucaCache branches.
	 */
	public int deleteRole(String role){
		Collection cacheclear=null;
		 CacheManager manager=CachePolicy.createCacheManager();
		if(Configure.isAutoSession()) {
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
				   cacheclear=authorizedUsers(role);
				   Iterator iterator=cacheclear.iterator();
				   while(iterator.hasNext()){
					   UserInfo user=(UserInfo)iterator.next();
					   usCache.remove(user.getUserID());
				   }
			   }
		    }
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			 Cache uooCache=manager.getCache("uooCache");
			 if(uooCache!=null){
				 if(cacheclear==null){
					 cacheclear=authorizedUsers(role);
				 }
				 Iterator iterator=cacheclear.iterator();
				 while(iterator.hasNext()){
					   UserInfo user=(UserInfo)iterator.next();
					   uooCache.remove(user.getUserID());
				 }
			 }
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				if(cacheclear==null)
					cacheclear=authorizedUsers(role);
				Iterator iterator=cacheclear.iterator();
				while(iterator.hasNext()){
					UserInfo user=(UserInfo)iterator.next();
					   upCache.remove(user.getUserID());
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			Cache ucaCache=manager.getCache("ucaCache");
			if(ucaCache!=null){
				if(cacheclear==null)
					cacheclear=authorizedUsers(role);
				Iterator iterator=cacheclear.iterator();
				while(iterator.hasNext()){
					UserInfo user=(UserInfo)iterator.next();
					AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
			Cache scaCache=manager.getCache("scaCache");
			if(scaCache!=null){
				Collection cacheclear_=findSessionHasThisRole(role);
				Iterator iterator=cacheclear_.iterator();
				while(iterator.hasNext()){
					Session session=(Session)iterator.next();
					AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}
		// The delete reaches the provider only after every cache branch has run.
		return service.deleteRole(role);
	}
	/**
	 * Forwards first and invalidates only when the provider returns 0, because a refused grant
	 * changes nothing; a nonzero code is returned with the caches untouched. Example: a grant to
	 * role r returning 0 drops spCache entries for sessions holding r, then uooCache, upCache and
	 * ucaCache entries for each user of r, then scaCache entries for each session of r.
	 */
	public int grantPermission(String role,String object,String operation,int positiveflag){
	    int result=service.grantPermission(role,object,operation,positiveflag);
		if(result==0){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache spCache=manager.getCache("spCache");
		    if(spCache!=null){
		    	// getKeys supplies the Session keys of spCache; spCache is cleared with no
		    	// Configure switch.
		    	Iterator iterator=spCache.getKeys().iterator();
		    	while(iterator.hasNext()){
		    	Session session=(Session)iterator.next();
		    	if(session.hasThisRole(role)){
		    		spCache.remove(session);
		    	}
		    	}
		    }
		    // The user list is fetched here, before any cache switch is checked, and is shared by
		    // the three user-keyed branches below.
		    Collection cacheclear=authorizedUsers(role);
		    if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
		       Cache uooCache=manager.getCache("uooCache");
		       if(uooCache!=null){
		    	   Iterator itr=cacheclear.iterator();
		    	   while(itr.hasNext()){
		    		   UserInfo user=(UserInfo)itr.next();
		    		   uooCache.remove(user.getUserID());
		    	   }
		       }
		    }
		    if(Configure.applyCacheToThisMethod("userPermissions")){
		       Cache upCache=manager.getCache("upCache");
		       if(upCache!=null){
		    	   if(cacheclear==null)
		    	    cacheclear=authorizedUsers(role);
		    	   Iterator itr=cacheclear.iterator();
		    	   while(itr.hasNext()){
		    		   UserInfo user=(UserInfo)itr.next();
		    		   upCache.remove(user.getUserID());
		    	   }
		       }
		    }
		    if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
		    	Cache ucaCache=manager.getCache("ucaCache");
		    	if(ucaCache!=null){
		    	 if(cacheclear==null)
		    		cacheclear=authorizedUsers(role);
		    	 Iterator itr=cacheclear.iterator();
		    	 while(itr.hasNext()){
		    		 UserInfo user=(UserInfo)itr.next();
		    		 AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
			         while(ucaCache.remove(arco));
		    	    }	
		      }
		    }
		    // Session-level decisions are cleared per name of each session holding the role.
		    if(Configure.applyCacheToThisMethod("checkAccessbySession")){
		    	  Cache scaCache=manager.getCache("scaCache");
		    	  if(scaCache!=null){
		    		  Collection cacheclear_=findSessionHasThisRole(role);
			    	  Iterator iterator=cacheclear_.iterator();
			    	  while(iterator.hasNext()){
			    		  Session session=(Session)iterator.next();
			    		  AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
			    		  while(scaCache.remove(arco));
			    	   }
		       }
		    }
		}
		return result;
	}
	/**
	 * Clears before forwarding, so the role's users and sessions are listed while the permission
	 * still exists. Each user-keyed branch calls authorizedUsers on its own, so up to three
	 * lookups run when all three caches are enabled.
	 */
	public int revokePermission(String role,String object,String operation){
		CacheManager manager=CachePolicy.createCacheManager();
		// spCache is cleared with no Configure switch, for every session key that holds the role.
		Cache spCache=manager.getCache("spCache");
		if(spCache!=null){
			Iterator iterator=spCache.getKeys().iterator();
			while(iterator.hasNext()){
				Session session=(Session)iterator.next();
				if(session.hasThisRole(role)){
					spCache.remove(session);
				}
			}
		}
		// This branch does its own user lookup, and only when uooCache exists.
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			Cache  uooCache=manager.getCache("uooCache");
			if(uooCache!=null){
				Collection cacheclear=authorizedUsers(role);
				Iterator itr=cacheclear.iterator();
				while(itr.hasNext()){
					UserInfo user=(UserInfo)itr.next();
					uooCache.remove(user.getUserID());
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
			Cache upCache=manager.getCache("upCache");
			if(upCache!=null){
				Collection cacheclear=authorizedUsers(role);
				Iterator itr=cacheclear.iterator();
				while(itr.hasNext()){
					UserInfo user=(UserInfo)itr.next();
					upCache.remove(user.getUserID());
				}
				  
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			 Cache ucaCache=manager.getCache("ucaCache");
			 if(ucaCache!=null){
				 Collection cacheclear=authorizedUsers(role);
				 Iterator itr=cacheclear.iterator();
				 while(itr.hasNext()){
					 UserInfo user=(UserInfo)itr.next();
					 AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					 while(ucaCache.remove(arco));
				 }
			}
		}
		// Session decisions for the role are cleared by session name, as in the other role-level
		// methods.
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
			  Cache scaCache=manager.getCache("scaCache");
			  if(scaCache!=null){
				  Collection cacheclear_=findSessionHasThisRole(role);
				  Iterator iterator_=cacheclear_.iterator();
				  while(iterator_.hasNext()){
					  Session session=(Session)iterator_.next();
					  AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					  while(scaCache.remove(arco));
				  }
			  }
	    }
		// The provider's code is returned as is; the clearing above does not depend on it.
		int result=service.revokePermission(role,object,operation);
		return result;
	}
	/**
	 * Revoking every permission on an object affects each role found by getRoleswithObject, so the
	 * invalidation loops over those roles with the same steps as deleteObject and then forwards.
	 */
	public int revokePermission(String object){
		Iterator roles=getRoleswithObject(object).iterator();
		CacheManager manager=CachePolicy.createCacheManager();
		Cache uooCache=manager.getCache("uooCache");
		Cache upCache=manager.getCache("upCache");
		Cache ucaCache=manager.getCache("ucaCache");
		// Each iteration handles one role id taken from a Role returned by getRoleswithObject.
		while(roles.hasNext()){
			String role=((Role)roles.next()).getRoleId();
	     Cache spCache=manager.getCache("spCache");
	     Iterator iterator=spCache!=null?spCache.getKeys().iterator():Collections.EMPTY_LIST.iterator();
	     while(iterator.hasNext()){
	     	Session session=(Session)iterator.next();
	     	if(session.hasThisRole(role)){
	     		spCache.remove(session);
	     	}
	     }
	     // Per-user entries for the role are looked up only when at least one of the three
	     // user-keyed caches is enabled.
	     if(Configure.applyCacheToThisMethod("userOperationsOnObject")||Configure.applyCacheToThisMethod("userPermissions")||Configure.applyCacheToThisMethod("checkAccessbyUser")){
	     Collection cacheclear=authorizedUsers(role);
	     Iterator itr=cacheclear.iterator();
	     while(itr.hasNext()){
		 UserInfo user=(UserInfo)itr.next();
		 if(Configure.applyCacheToThisMethod("userOperationsOnObject")&&uooCache!=null){
		 uooCache.remove(user.getUserID());
		 }
		 if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null){
			 upCache.remove(user.getUserID());
		 }
		 if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null){
			 AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
			 while(ucaCache.remove(arco));
		 }
	     }
	     }
	     if(Configure.applyCacheToThisMethod("checkAccessbySession")){
	     	Cache scaCache=manager.getCache("scaCache");
	     	if(scaCache!=null){
	     		Collection cacheclear_=findSessionHasThisRole(role);
	     		Iterator iterator_=cacheclear_.iterator();
	     		while(iterator_.hasNext()){
	     			Session session=(Session)iterator_.next();
	     			AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
	     			while(scaCache.remove(arco));
	     		}
	     	}
	     }
		}
		// The object-wide revoke is forwarded after every role has been processed.
		int result=service.revokePermission(object);
		return result;
	}
	/**
	 * Revokes for one role and object: the invalidation for that single role runs first, then the
	 * provider is called; object is used only by the provider.
	 */
	public int revokePermission(String role,String object){
		CacheManager manager=CachePolicy.createCacheManager();
		Cache spCache=manager.getCache("spCache");
		if(spCache!=null){
			Iterator iterator=spCache.getKeys().iterator();
			while(iterator.hasNext()){
				Session session=(Session)iterator.next();
				if(session.hasThisRole(role)){
					spCache.remove(session);
				}
			}
		}
		// The three user-keyed caches and authorizedUsers are fetched only inside this guard, so
		// with all three switches off no user lookup happens.
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")||Configure.applyCacheToThisMethod("userPermissions")||Configure.applyCacheToThisMethod("checkAccessbyUser")){
	    Cache uooCache=manager.getCache("uooCache");
	    Cache upCache=manager.getCache("upCache");
	    Cache ucaCache=manager.getCache("ucaCache");
	    Collection cacheclear=authorizedUsers(role);
	    Iterator itr=cacheclear.iterator();
	    while(itr.hasNext()){
	    	UserInfo user=(UserInfo)itr.next();
	    	if(Configure.applyCacheToThisMethod("userOperationsOnObject")&&uooCache!=null){
	    		uooCache.remove(user.getUserID());	
	    	}
			if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null){
			upCache.remove(user.getUserID());
			}
			if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null){
				AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));
			}
	    }
	    }
		// The session-keyed decisions of the role's sessions are dropped whenever
		// checkAccessbySession is enabled.
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
		Cache scaCache=manager.getCache("scaCache");
		if(scaCache!=null){
			Collection cacheclear_=findSessionHasThisRole(role);
			Iterator iterator=cacheclear_.iterator();
			while(iterator.hasNext()){
				Session session=(Session)iterator.next();
				AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass );
				while(scaCache.remove(arco));
			}
		}
		}
		int result=service.revokePermission (role,object);
		return result;
	}
    /**
     * Follows grantPermission: the provider runs first, and entries for the role's sessions and
     * users are cleared only on a 0 result, which is returned either way.
     */
    public int alterOperation(String role,String object,String operation,int positiveflag){
    	int result=service.alterOperation(role,object,operation,positiveflag);
    	if(result==0){
    		CacheManager manager=CachePolicy.createCacheManager();
    		Cache spCache=manager.getCache("spCache");
    		if(spCache!=null){
    			Iterator iterator=spCache.getKeys().iterator();
    			while(iterator.hasNext()){
    				Session session=(Session)iterator.next();
    				if(session.hasThisRole(role)){
    					spCache.remove(session);
    				}
    			}
    		}
    		// authorizedUsers runs once and serves all three user-keyed caches inside the loop;
    		// each cache is still gated by its own switch and a null check.
    		if(Configure.applyCacheToThisMethod("userOperationsOnObject")||Configure.applyCacheToThisMethod("userPermissions")||Configure.applyCacheToThisMethod("checkAccessbyUser")){
    		Cache uooCache=manager.getCache("uooCache");
    		Cache upCache=manager.getCache("upCache");
    		Cache ucaCache=manager.getCache("ucaCache");
    		Collection cacheclear=authorizedUsers(role);
            Iterator itr=cacheclear.iterator();
            while(itr.hasNext()){
            	UserInfo user=(UserInfo)itr.next();
            	if(Configure.applyCacheToThisMethod("userOperationsOnObject")&&uooCache!=null){
            		uooCache.remove(user.getUserID());
            	}
            	if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null){
            		upCache.remove(user.getUserID());
            	}
            	if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null){
            		AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
            		while(ucaCache.remove(arco));
            	}
            }
    		}
            // Session-level decisions are cleared after the per-user ones and only when
            // checkAccessbySession is on.
            if(Configure.applyCacheToThisMethod("checkAccessbySession")){
            	Cache scaCache=manager.getCache("scaCache");
            	if(scaCache!=null){
            		Collection cacheclear_=findSessionHasThisRole(role);
                	Iterator iterator=cacheclear_.iterator();
                	while(iterator.hasNext()){
                		Session session=(Session)iterator.next();
                		AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
                		while(scaCache.remove(arco));
                	}
            	  
            	}
              }
    	}
    	return result;
    }
	/**
	 * After a successful create, the user's cached session list is dropped, so the next
	 * userSessions or defaultUserSessions call misses and asks the provider. This step is not
	 * gated by Configure.isAutoSession().
	 */
	public int createSession(String session,String user,Collection hisActiveRoles){
		int result=service.createSession(session,user,hisActiveRoles);
		if(result==0){
			   CacheManager manager=CachePolicy.createCacheManager();
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
					usCache.remove(user);
					logger.debug(new StringBuffer().append("cache clear : ").append(user).toString());
			   }
		}
	  return result;
	}
	/**
	 * The session's master is looked up first, while the session still exists, because usCache is
	 * keyed by that user and not by the session.
	 */
	public int deleteSession(String session){
		String master=service.findMaster(session);
		int result=service.deleteSession(session);
		// Nothing is cleared when the provider reports failure, and its code is returned
		// unchanged.
		if(result==0){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache usCache=manager.getCache("usCache");
			if(usCache!=null){
				usCache.remove(master);
				logger.debug(new StringBuffer().append("cache clear : ").append(master).toString());
			}
			// scaCache is not gated by the checkAccessbySession switch here; only a null cache is
			// skipped.
			Cache scaCache=manager.getCache("scaCache");
			if(scaCache!=null){
				AccessResultCachingObject arco=new AccessResultCachingObject(null,session,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				while(scaCache.remove(arco));
				// The logged text comes from the key's toString.
				logger.debug(new StringBuffer().append("cache clear : ").append(arco).toString());
			}
		}
		return result;
	}
	/**
	 * Read-through lookup of the user's default sessions in usCache, keyed by user id.
	 * userSessions uses the same cache and key, so an entry stored by either method answers both.
	 * On a miss the provider's result is stored even when it is empty.
	 */
	public Collection defaultUserSessions(String user){
		Collection result=null;
		CacheManager manager=CachePolicy.createCacheManager();
		Cache usCache=manager.getCache("usCache");
		if(usCache!=null){
			Element element=usCache.get(user);
			if(element!=null){
				result=(Collection)element.getObjectValue();
				return result;
			}
		}
		result=service.defaultUserSessions(user);
		// The provider's collection is stored under the user id whenever the cache exists, with no
		// Configure switch.
		if(usCache!=null) usCache.put(new Element(user,result));
		return result;
	}
	/**
	 * Read-through cache of a session's objects in spCache, keyed by the Session object; the
	 * invalidation methods above rely on that key type when they scan getKeys and call
	 * hasThisRole.
	 */
	public Collection getObjects(Session session){
		CacheManager manager=CachePolicy.createCacheManager();
		Cache cache=manager.getCache("spCache");
		if(cache!=null){
			// The lookup uses the Session object itself as key, so a hit depends on Session's
			// equality and hash code.
			Element element=cache.get(session);
			if(element!=null){
				return (Collection)element.getObjectValue();
			}
		}
		Collection result=service.getObjects(session);
		// On a miss the provider's collection is stored under this session.
		if(cache!=null) cache.put(new Element(session,result));
		return service.getObjects(session);
	}
	/**
	 * Forwards first and returns the provider's code at once if it is nonzero; on 0 the caches of
	 * users and sessions tied to childID are cleared and 0 is returned.
	 */
	public int addAscendant(Role parent,String childID,Collection descendants){
		int result=service.addAscendant(parent,childID,descendants);
		if(result!=0){
			return result;
		}
		// Shared by the usCache, uooCache and upCache branches; the ucaCache branch fetches its
		// own list.
		Collection cacheclear=null;
		CacheManager manager=CachePolicy.createCacheManager();
		if(Configure.isAutoSession()){
			   Cache usCache=manager.getCache("usCache");
			   if(usCache!=null){
				   cacheclear=authorizedUsers(childID);
				   Iterator itr=cacheclear.iterator();
				   while(itr.hasNext()){
					   UserInfo user=(UserInfo)itr.next();
					   usCache.remove(user.getUserID());
				   }
			   }
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
			Cache uooCache=manager.getCache("uooCache");
			if(uooCache!=null){
				if(cacheclear==null){
				cacheclear=authorizedUsers(childID);
				}
				Iterator itr=cacheclear.iterator();
				while(itr.hasNext()){
					UserInfo user=(UserInfo)itr.next();
					uooCache.remove(user.getUserID());
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions")){
        Cache upCache=manager.getCache("upCache");
        if(upCache!=null){
			if(cacheclear==null){
				cacheclear=authorizedUsers(childID);
				}
			Iterator itr=cacheclear.iterator();
			while(itr.hasNext()){
				UserInfo user=(UserInfo)itr.next();
				upCache.remove(user.getUserID());
			}
        }
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
		   Cache ucaCache=manager.getCache("ucaCache");      
		   if(ucaCache!=null){
			   // A fresh authorizedUsers call, independent of cacheclear, so it runs even when an
			   // earlier branch already filled that list.
			   Collection cacheclear_=authorizedUsers(childID);
			   Iterator iterator_=cacheclear_.iterator();
			   while(iterator_.hasNext()){
				   UserInfo user=(UserInfo)iterator_.next();
				   AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
				   while(ucaCache.remove(arco));
			   }
		    }
		}
		// Sessions holding childID lose their cached access decisions by session name.
		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
			Cache scaCache=manager.getCache("scaCache");
			if(scaCache!=null){
				Collection cacheclear_=findSessionHasThisRole(childID);
				Iterator iterator_=cacheclear_.iterator();
				while(iterator_.hasNext()){
					Session session=(Session)iterator_.next();
					AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}
		return 0;
	}
    /**
     * Forwards first and stops on a nonzero code. On success it clears the caches tied to child
     * and to every role listed in descendents, then returns 0.
     */
    public int addInheritance(String parent,String child,Collection ascendents,Collection descendents){
    	int result=service.addInheritance(parent,child,ascendents,descendents);
    	if(result!=0){
    		return result;
    	}
    	Collection cacheclear=null;
    	CacheManager manager=CachePolicy.createCacheManager();	
    	// usCache is cleared only for users authorized for child, not for the other descendent
    	// roles.
    	if(Configure.isAutoSession()){
 		   Cache usCache=manager.getCache("usCache");
 		   if(usCache!=null){
			   cacheclear=authorizedUsers(child);
 			   Iterator itr=cacheclear.iterator();
 			   while(itr.hasNext()){
 			 	 UserInfo user=(UserInfo)itr.next();
 			 	 usCache.remove(user.getUserID());
 			   }
 		   }
 		}
    	Cache spCache=manager.getCache("spCache");
    	// child is appended to the caller's descendents collection, so that collection must accept
    	// additions and the caller sees it grow by one; the loop then treats child like any
    	// descendent.
    	descendents.add(child);
    	Iterator itr=descendents.iterator();
    	{
    		while(itr.hasNext()){
    			// Elements of descendents are cast to String, so they must be role ids rather than
    			// Role objects.
    			String role=(String)itr.next();
    			// Reset per role so one role's user list is never reused for the next; within a
    			// role it is shared by the uooCache and upCache branches.
    			cacheclear=null;
    			if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
    				Cache uooCache=manager.getCache("uooCache");
    				if(uooCache!=null){
    					if(cacheclear==null){
    						cacheclear=authorizedUsers(role);
    					}
    					Iterator itr_=cacheclear.iterator();
    					while(itr_.hasNext()){
    						UserInfo user=(UserInfo)itr_.next();
    						uooCache.remove(user.getUserID());
    					}
    				}
    			}
    			if(Configure.applyCacheToThisMethod("userPermissions")){
    				Cache upCache=manager.getCache("upCache");
    				if(upCache!=null){
    					if(cacheclear==null){
    						cacheclear=authorizedUsers(role);
    					}
    					Iterator itr_=cacheclear.iterator();
    					while(itr_.hasNext()){
    						UserInfo user=(UserInfo)itr_.next();
    						upCache.remove(user.getUserID());
    					}
    				}
    			}
    			// The ucaCache branch looks up the role's users again rather than reusing
    			// cacheclear.
    			if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
    				Cache ucaCache=manager.getCache("ucaCache");
    				if(ucaCache!=null){
						 Collection cacheclear_=authorizedUsers(role);
						 Iterator iterator_=cacheclear_.iterator();
						 while(iterator_.hasNext()){
							 UserInfo user=(UserInfo)iterator_.next();
							 AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
							 while(ucaCache.remove(arco));
						 }
					}	
    			}
    			if(Configure.applyCacheToThisMethod("checkAccessbySession")){
    				Cache scaCache=manager.getCache("scaCache");
    				if(scaCache!=null){
    					Collection cacheclear_=findSessionHasThisRole(role);
    					Iterator iterator_=cacheclear_.iterator();
    					while(iterator_.hasNext()){
    						Session session=(Session)iterator_.next();
    						AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
    						while(scaCache.remove(arco));
    				    }
    				}
    			}
    		    // spCache entries are dropped for the sessions that service.findSessionHasThisRole
    		    // reports for the role, rather than those from the unqualified
    		    // findSessionHasThisRole used for scaCache.
    		    Collection sessions=service.findSessionHasThisRole(role);
				Iterator itr2=sessions.iterator();
				while(itr2.hasNext()){
					com.renmeno.ansirbac.Session session=(com.renmeno.ansirbac.Session)itr2.next();
					if(spCache!=null) spCache.remove(session);
				}
    		}
    	}
    // Success is reported as 0, the code the provider returned.
    return 0;
    }
    /**
     * Clears caches for childRole and every role that findDescendents reports under it, all before
     * forwarding, so the lookups still reflect the inheritance being removed.
     */
    public int deleteInheritance(String parentRole,String childRole){
    	CacheManager manager=CachePolicy.createCacheManager();
        Collection descendants=findDescendents(childRole);
        // The collection from findDescendents is extended with childRole, so it must accept
        // additions; the role list then covers the child and all its descendents.
        descendants.add(childRole);
    	Iterator itr2=descendants.iterator();
    	while(itr2.hasNext()){
    	  String role=(String)itr2.next();
         {
    		// Declared per role, so each role's user list is fetched anew and shared by that
    		// role's usCache, uooCache and upCache branches.
    		Collection cacheclear=null;	
    		if(Configure.isAutoSession()){
    		Cache usCache=manager.getCache("usCache");
    		if(usCache!=null){
    			cacheclear=authorizedUsers(role);
    		    Iterator itr=cacheclear.iterator();
    		    while(itr.hasNext()){
    		    	UserInfo user=(UserInfo)itr.next();
    		    	usCache.remove(user.getUserID());
                }
            }
    		}
    		if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
    			Cache uooCache=manager.getCache("uooCache");
    		    if(uooCache!=null){
    		    	if(cacheclear==null){
    		    		cacheclear=authorizedUsers(role);
    		    	}
    		    	Iterator itr=cacheclear.iterator();
    		    	while(itr.hasNext()){
    		    		UserInfo user=(UserInfo)itr.next();
    		    		uooCache.remove(user.getUserID());
    		    	}
    		   }
    		}
    		if(Configure.applyCacheToThisMethod("userPermissions")){
    		   Cache upCache=manager.getCache("upCache");
    		   if(upCache!=null){
    			   if(cacheclear==null){
    				   cacheclear=authorizedUsers(role);
    			   }
    			   Iterator itr=cacheclear.iterator();
    			   while(itr.hasNext()){
    				   UserInfo user=(UserInfo)itr.next();
    				   upCache.remove(user.getUserID());
    			   }
    		   }
    		}
    		// As in addInheritance, ucaCache gets its own authorizedUsers call per role.
    		if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
    			Cache ucaCache=manager.getCache("ucaCache");
    			if(ucaCache!=null){
    				 Collection cacheclear_=authorizedUsers(role);
    				 Iterator iterator_=cacheclear_.iterator();
    				 while(iterator_.hasNext()){
    					 UserInfo user=(UserInfo)iterator_.next();
    					 AccessResultCachingObject  arco=new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
    					 while(ucaCache.remove(arco));
    				 }
    			}
    		}
    		if(Configure.applyCacheToThisMethod("checkAccessbySession")){
    		    Cache scaCache=manager.getCache("scaCache");
    		    if(scaCache!=null){
    		    	Collection cacheclear_=findSessionHasThisRole(role);
    		    	Iterator iterator_=cacheclear_.iterator();
    		    	while(iterator_.hasNext()){
    		    		Session session=(Session)iterator_.next();
    		    		AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
    		    		while(scaCache.remove(arco));
    		    	}
    		    }
    		  }
    		}
    	// spCache is fetched per role inside the loop; sessions come from
    	// service.findSessionHasThisRole and are removed as keys without a hasThisRole check.
    	Cache spCache=manager.getCache("spCache");
    	if(spCache!=null){
    		Collection cacheclear=service.findSessionHasThisRole(role);
    		Iterator itr3=cacheclear.iterator();
    		while(itr3.hasNext()){
    			Session session=(Session)itr3.next();
    			spCache.remove(session);
    		}
    	}
    	}
    	// The provider's result is returned as is, even when it reports failure after the caches
    	// were cleared.
    	int result=service.deleteInheritance(parentRole,childRole);
    	return result;
    }
    /**
     * On success, drops the user's session list and every access result for this session name,
     * since the session's active roles changed; role itself only goes to the provider.
     */
    public int dropActiveRole(String session,String user,String role){
    	int result=service.dropActiveRole(session,user,role);
    	if(result==0){
    		CacheManager manager=CachePolicy.createCacheManager();
    		Cache usCache=manager.getCache("usCache");
    		if(usCache!=null) usCache.remove(user);
    		Cache scaCache=manager.getCache("scaCache");
    		if(scaCache!=null){
    			AccessResultCachingObject arco=new AccessResultCachingObject(null,session,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
    			while(scaCache.remove(arco));
    		}
    	}
    	return result;
    }
    /**
     * Clears the same entries as dropActiveRole after a successful activation: usCache by user and
     * scaCache by session name, neither gated by Configure.
     */
    public int addActiveRole(String session,String user,String role){
    	int result=service.addActiveRole(session,user,role);
    	if(result==0){
    		CacheManager manager=CachePolicy.createCacheManager();
    		Cache usCache=manager.getCache("usCache");
    		if(usCache!=null) usCache.remove(user);
    		Cache scaCache=manager.getCache("scaCache");
    		if(scaCache!=null){
    			AccessResultCachingObject arco=new AccessResultCachingObject(null,session,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
    			while(scaCache.remove(arco));
    		}
    	}
    	return result;
    }
    /**
     * Caches object-to-operations pairs per user: the uooCache value for a user is a collection of
     * OperOnObject, one per object asked about. A hit needs both the user entry and a pair for
     * this object; otherwise the provider answers and a new pair is appended. Example: with
     * [(doc1,[read])] cached for u, asking for doc2 finds no match, the provider returns [write],
     * and [(doc1,[read]),(doc2,[write])] is stored back under u.
     */
    public Collection userOperationsOnObject(String user,String object){
    	CacheManager manager=null;
    	Cache uooCache=null;
    	Collection permissions=null;
    	if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
    		  manager=CachePolicy.createCacheManager();
    		  uooCache=manager.getCache("uooCache");
    	    if(uooCache!=null){
    	    Element element=uooCache.get(user);
    	    if(element!=null){
    		  permissions=(Collection)element.getObjectValue();
    		  // Linear scan; isThisObject picks the pair for the requested object, and its
    		  // operations are returned without calling the provider.
    		  Iterator itr=permissions.iterator();
			   while(itr.hasNext()){
				OperOnObject oob=(OperOnObject)itr.next();
				if(oob.isThisObject(object)){
					return oob.getOperation();
				}
			   }
		   }
    	}
    	}
    	Collection result=service.userOperationsOnObject(user,object);
    	if(Configure.applyCacheToThisMethod("userOperationsOnObject")){
     	   uooCache=manager.getCache("uooCache");
     	   // permissions still holds the user's cached pairs when the user entry existed but had
     	   // no pair for this object, so the new pair joins them; otherwise a new list starts.
     	   if(permissions==null){
     		   permissions=new ArrayList ();
     	   }
     	   permissions.add(new OperOnObject(object,result));
     	   if(uooCache!=null&&!uooCache.equals(Collections.EMPTY_LIST))
     	   uooCache.put(new Element(user,permissions));
    	}
    return result;
    }
    /**
     * Read-through cache of the user's permissions, delegated ones included, keyed by user id in
     * upCache and gated by the userPermissions switch; the methods above clear this key when
     * roles, assignments or bundles change.
     */
    public Collection userPermissionscontaingindelegation(String user){
    	CacheManager manager=null;
    	Cache upCache=null;
    	Collection permissions=null;
    	if(Configure.applyCacheToThisMethod("userPermissions")){
    		  manager=CachePolicy.createCacheManager();
    		  upCache=manager.getCache("upCache");
    	    if(upCache!=null){
    	    Element element=upCache.get(user);
    	    if(element!=null){
    		  permissions=(Collection)element.getObjectValue();
    		  return permissions;
    		 }
    	  }
    }
    Collection result=service.userPermissionscontaingindelegation(user);
    if(Configure.applyCacheToThisMethod("userPermissions")){
 	   upCache=manager.getCache("upCache");
 	  // An empty list result equals Collections.EMPTY_LIST and is not stored, so users with no
 	  // permissions reach the provider on every call.
 	  if(upCache!=null&&!result.equals(Collections.EMPTY_LIST))
 	   upCache.put(new Element(user,result));
     }
    return result;
    }
    /**
     * Read-through cache of the user's sessions in usCache, with no Configure switch; only
     * non-empty list results are stored, so an empty session list is fetched again each time.
     */
    public Collection userSessions(String user){
    	CacheManager manager=CachePolicy.createCacheManager();
    	Cache usCache=manager.getCache("usCache");
    	if(usCache!=null){
    		Element element=usCache.get(user);
    		if(element!=null){
    			logger.debug("EHCACHE used at userSession");
    			Collection session=(Collection)element.getObjectValue();
    			return session;
    		}
    	}
    	Collection sessions=service.userSessions(user);
    	if(usCache!=null&&!sessions.equals(Collections.EMPTY_LIST))
    		usCache.put(new Element(user,sessions));
    	return sessions;
    }
    /**
     * Caches a per-user access decision in ucaCache under a key of user, null session, object and
     * operation, with the Boolean answer as value; the invalidation methods remove these by user
     * with pass markers.
     */
    public boolean checkAccess(String user,String object,String operation){
        CacheManager manager=CachePolicy.createCacheManager();
        Cache ucaCache=Configure.applyCacheToThisMethod("checkAccessbyUser")?manager.getCache("ucaCache"):null;
        AccessResultCachingObject arco=new AccessResultCachingObject(user,null,object,operation);
        if(ucaCache!=null){
        	Element element=ucaCache.get(arco);
        	if(element!=null){
        		logger.debug("EHCACHE used at checkAccess");
        		Boolean result=(Boolean)element.getObjectValue();
        		return result.booleanValue();
        	}
        }
        boolean result=service.checkAccess(user,object,operation);
        // True and false answers are both stored, so a denial is also served from the cache until
        // an invalidation clears it.
        Boolean result_=new Boolean(result);
        if(ucaCache!=null) ucaCache.put(new Element(arco,result_));
        return result;
    }
    /**
     * Session variant: the key uses the session name with a null user and is gated by
     * checkAccessbySession. session.getName() is called before any cache check, so session must
     * not be null.
     */
    public boolean checkAccess(Session session,String object,String operation){
        CacheManager manager=CachePolicy.createCacheManager();
        Cache scaCache=Configure.applyCacheToThisMethod("checkAccessbySession")?manager.getCache("scaCache"):null;
        AccessResultCachingObject arco=new AccessResultCachingObject(null,session.getName(),object,operation);
        if(scaCache!=null){
        	Element element=scaCache.get(arco);
        	if(element!=null){
        		logger.debug("EHCACHE used at checkAccess");
        		Boolean result=(Boolean)element.getObjectValue();
        		return result.booleanValue();
        	}
        }
        boolean result=service.checkAccess(session,object,operation);
        Boolean result_=new Boolean(result);
        if(scaCache!=null) scaCache.put(new Element(arco,result_));
        return result;
    }
    /**
     * Read-through cache of the delegation bundles linked to the user, kept in ldbCache and gated
     * by its own switch; empty list results are not stored.
     */
    public Collection userlinkeddelegationBundles(String user){
    	CacheManager manager=CachePolicy.createCacheManager();
    	Cache ldbCache=Configure.applyCacheToThisMethod("userlinkeddelegationBundles")?manager.getCache("ldbCache"):null;
    	if(ldbCache!=null){
    		Element element=ldbCache.get(user);
    		if(element!=null){
    			logger.debug("EHCache used");
    			Collection bundles=(Collection)element.getObjectValue();
    			return bundles;
    		}
    	}
    	Collection bundles=service.userlinkeddelegationBundles(user);
    	if(ldbCache!=null&&!bundles.equals(Collections.EMPTY_LIST))
    		ldbCache.put(new Element(user,bundles));
    	return bundles;
    }
    /**
     * On a successful link, drops the user's cached access results, permissions and bundle list,
     * each only if its switch is on and the cache exists.
     */
    public int linkBundletoUser(String userid,String bundle){
    	int result=service.linkBundletoUser(userid,bundle);
		if(result==0){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=null;							
			Cache upCache=null;								
			Cache ldbCache=null;
			if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			ucaCache=manager.getCache("ucaCache");	
			}
			if(Configure.applyCacheToThisMethod("userPermissions")){
			 upCache=manager.getCache("upCache");	
			}
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles")){
			 ldbCache=manager.getCache("ldbCache");	
			}
			if(ucaCache!=null){
			 AccessResultCachingObject  arco=new AccessResultCachingObject(userid,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
			 while(ucaCache.remove(arco));
			}
			if(upCache!=null){
				upCache.remove(userid);
			}
			if(ldbCache!=null){
				ldbCache.remove(userid);
			}
		}
		return result;
    }
    /**
     * The linked users are read before the bundle is decomposed, while the provider can still
     * report them, and their entries are cleared only if decomposition returns 0.
     */
    public int decomposeDelegationBundle(String bundle){
    	Iterator users=service.bundlelinkedusers(bundle).iterator();
    	int result=service.decomposeDelegationBundle(bundle);
    	if(result==0){
    		CacheManager manager=CachePolicy.createCacheManager();
    		Cache ucaCache=null;							
			Cache upCache=null;								
			Cache ldbCache=null;
			if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			ucaCache=manager.getCache("ucaCache");	
			}
			if(Configure.applyCacheToThisMethod("userPermissions")){
			 upCache=manager.getCache("upCache");	
			}
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles")){
			 ldbCache=manager.getCache("ldbCache");	
			}
			while(users.hasNext()){
				// Users from bundlelinkedusers are cast to String, so they must be plain user ids,
				// which also serve as the cache keys.
				String user=(String)users.next();
				if(ucaCache!=null){
					AccessResultCachingObject  arco=new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
				if(upCache!=null){
					upCache.remove(user);
				}
				if(ldbCache!=null){
					ldbCache.remove(user);
				}
			}
    	}
    	return result;
    }
    /**
     * After a successful unlink, clears the same three user-keyed caches as linkBundletoUser;
     * subjects only go to the provider.
     */
    public int unlinkBundlefromUser(String userid,Collection subjects){
    	int result=service.unlinkBundlefromUser(userid,subjects);
		if(result==0){
			CacheManager manager=CachePolicy.createCacheManager();
			Cache ucaCache=null;							
			Cache upCache=null;								
			Cache ldbCache=null;
			if(Configure.applyCacheToThisMethod("checkAccessbyUser")){
			ucaCache=manager.getCache("ucaCache");	
			}
			if(Configure.applyCacheToThisMethod("userPermissions")){
			 upCache=manager.getCache("upCache");	
			}
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles")){
			 ldbCache=manager.getCache("ldbCache");	
			}
			if(ucaCache!=null){
			 AccessResultCachingObject  arco=new AccessResultCachingObject(userid,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
			 while(ucaCache.remove(arco));
			}
			if(upCache!=null){
				upCache.remove(userid);
			}
			if(ldbCache!=null){
				ldbCache.remove(userid);
			}
			
		}
    	return result;
    }
}
