/*
 * Wraps a RepositoryProviderGroup with EHCache caches for role-based access queries, and drops the
 * cache entries each change could make stale. Query methods work as read-through caches. They look
 * up a named cache by user, session or access key, and on a miss they ask the backing service and
 * store the answer. Change methods call the service and evict on a result of 0, or they evict
 * first and then call the service, as with revocations and removals. Users and sessions to evict
 * are found through the inherited lookups getAvailableUserOfRole, authorizedUsers and
 * findSessionHasThisRole. Caches come by name from CachePolicy.createCacheManager() and are
 * skipped when absent. Most are also gated by Configure.applyCacheToThisMethod flags, and usCache
 * eviction in several methods by Configure.isAutoSession.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.OperOnObject;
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

/*
 * Cache를 이용하여 성능을 향상 시킨 서비스 그룹이다.
 */


public class EHCachedDBServiceGroup extends GeneralDBServiceGroup 
{
	/**
	 * Backing store that receives every change and every cache miss; it is set by the constructor,
	 * and this class only evicts or fills caches around its calls.
	 */
	protected RepositoryProviderGroup service;
	/**
	 * The pool and logger go to the parent class, whose lookups for users, sessions and roles
	 * decide which cache entries get evicted; the logger also serves the debug lines on cache hits
	 * here.
	 */
	public EHCachedDBServiceGroup(ConnectionPool connectionPool, Log logger, RepositoryProviderGroup service)	
	{
		super(connectionPool,logger);
		this.service=service;
	}
	
	/**
	 * Grants first and evicts only when the store returns 0, so a failed grant leaves all caches
	 * as they were. On success it drops the role's sessions from spCache, the role's users from
	 * uooCache, upCache and ucaCache, and the sessions holding the role from scaCache.
	 */
	public int grantPermission(String role, String object, String operation,
			int positiveflag) 
	{
		// Any nonzero result skips every eviction below and is returned unchanged.
		int result = service.grantPermission(role,object,operation,positiveflag);
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache spCache = manager.getCache("spCache");
			
			if(spCache!=null)
			{
				// spCache keys are Session objects; each session that holds the granted role loses
				// its cached object list, so the next getObjects call for it asks the service
				// again.
				Iterator iterator = spCache.getKeys().iterator();
				while(iterator.hasNext())
				{
					Session session = (Session)iterator.next();
					if(session.hasThisRole(role))
					{
						spCache.remove(session);			
					}
				}
			}
			// The role's users are looked up once here and reused by the three user-keyed caches
			// that follow.
			Collection cacheclear = this.getAvailableUserOfRole(role);
			if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
			{	
				Cache uooCache = manager.getCache("uooCache");
				if(uooCache!=null)			
				{
					for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
					{
						UserInfo user = (UserInfo)itr.next();
						uooCache.remove(user.getUserID());
					}
				}
			}
			if(Configure.applyCacheToThisMethod("userPermissions"))
			{
				Cache upCache = manager.getCache("upCache");
				if(upCache!=null)			
				{
					if(cacheclear==null)
						cacheclear = this.getAvailableUserOfRole(role);
					for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
					{
						UserInfo user = (UserInfo)itr.next();
						upCache.remove(user.getUserID());
					}
				}			
			}
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
			{
				Cache ucaCache = manager.getCache("ucaCache");
				if(ucaCache!=null)
				{
					if(cacheclear==null)
						cacheclear = this.getAvailableUserOfRole(role);
					for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
					{
						UserInfo user = (UserInfo)itr.next();
						// The key holds the user id, no session, and pass in both the object and
						// operation slots. remove is called again until it returns false, so every
						// entry the cache treats as equal to this key is dropped, not only the
						// first one.
						AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
						while(ucaCache.remove(arco));
					}
				}
			}
			if(Configure.applyCacheToThisMethod("checkAccessbySession"))
			{	
				Cache scaCache = manager.getCache("scaCache");
				if(scaCache!=null)
				{
					// Sessions holding the role come from the parent lookup; each one's scaCache
					// entries are then cleared by session name.
					Collection cacheclear_ = this.findSessionHasThisRole(role);	
					Iterator iterator = cacheclear_.iterator();
					while(iterator.hasNext())
					{
						Session session = (Session)iterator.next();
						// Session form of the key: no user, the session's name, and pass for
						// object and operation, removed repeatedly like the user form above.
						AccessResultCachingObject arco = new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
						while(scaCache.remove(arco));
					}
				}
			}
		}		
		return result;
	}

	/**
	 * Clears the caches first and then calls the store, without looking at its result, so the
	 * entries are gone even when the revoke fails; the only cost is a reload on the next query.
	 * The result of the store call is passed through.
	 */
	public int revokePermission(String role, String object,
			String operation) 
	{
		CacheManager manager = CachePolicy.createCacheManager();
		Cache spCache = manager.getCache("spCache");
		if(spCache!=null)
		{
			Iterator iterator = spCache.getKeys().iterator();
			while(iterator.hasNext())
			{
				Session session = (Session)iterator.next();
				if(session.hasThisRole(role))
				{
					spCache.remove(session);	
					
				}
			}
		}	
		// One list of the role's users serves the uooCache, upCache and ucaCache clean-ups below.
		Collection cacheclear = this.getAvailableUserOfRole(role);
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
				{
					UserInfo user = (UserInfo)itr.next();
					uooCache.remove(user.getUserID());
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
				{
					UserInfo user = (UserInfo)itr.next();
					upCache.remove(user.getUserID());
				}
			}
			
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
				{
					UserInfo user = (UserInfo)itr.next();
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));					
				}
			}				
		}
		if(Configure.applyCacheToThisMethod("checkAccessbySession"))
		{	
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{
				Collection cacheclear_ = this.findSessionHasThisRole(role);	
				Iterator iterator = cacheclear_.iterator();
				while(iterator.hasNext())
				{
					Session session = (Session)iterator.next();
					AccessResultCachingObject arco = new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}		
		// The store result is returned unchanged; the caches were cleared before it was known.
		int result = service.revokePermission(role,object,operation);		
		return result;
	}

	/**
	 * Revokes every permission on one object. It finds the roles that hold permissions on the
	 * object, and for each role clears the same caches as the single-role revoke. Only then does
	 * it call the store.
	 */
	public int revokePermission(String object) 
	{	
		// The roles are read before the revoke at the end of the method, while they still hold
		// permissions on the object; after it they could no longer be found this way.
		Iterator roles = this.getRoleswithObject(object).iterator();
		
		// The three user-keyed caches are fetched once and shared by every role in the loop; each
		// may be null and is checked again per user.
		CacheManager manager = CachePolicy.createCacheManager();
		Cache uooCache = manager.getCache("uooCache");
		Cache upCache = manager.getCache("upCache");
		Cache ucaCache = manager.getCache("ucaCache");
		
		while(roles.hasNext())
		{
			String role = ((Role)roles.next()).getRoleId();
			
			Cache spCache = manager.getCache("spCache");
			// When spCache is absent, an empty iterator keeps the loop shape the same, and the
			// remove call inside is never reached.
			Iterator iterator= spCache!=null ? spCache.getKeys().iterator() : Collections.EMPTY_LIST.iterator();
			while(iterator.hasNext())
			{
				Session session = (Session)iterator.next();
				if(session.hasThisRole(role))
				{
					spCache.remove(session);				
				}
			}
			
			// The role's users are fetched only when at least one of the three user-keyed caches
			// is enabled, which saves a lookup when none of them is in use.
			if(Configure.applyCacheToThisMethod("userOperationsOnObject")||
			   Configure.applyCacheToThisMethod("userPermissions")||
			   Configure.applyCacheToThisMethod("checkAccessbyUser"))
			{
				Collection cacheclear = this.getAvailableUserOfRole(role);
				for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
				{
					UserInfo user = (UserInfo)itr.next();
					// Each cache is cleared only if its own flag is on and it exists; the outer
					// check only ensures at least one of them applies.
					if(Configure.applyCacheToThisMethod("userOperationsOnObject")&& uooCache!=null)
					{
						uooCache.remove(user.getUserID());
					}
					if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null)
					{
						upCache.remove(user.getUserID());
					}
					if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null)
					{
						AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
						while(ucaCache.remove(arco));
					}
				}
			}	
			if(Configure.applyCacheToThisMethod("checkAccessbySession"))
			{	
				Cache scaCache = manager.getCache("scaCache");
				if(scaCache!=null)
				{
					Collection cacheclear_ = this.findSessionHasThisRole(role);	
					Iterator iterator_ = cacheclear_.iterator();
					while(iterator_.hasNext())
					{
						Session session = (Session)iterator_.next();
						AccessResultCachingObject arco = new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
						while(scaCache.remove(arco));
					}
				}
			}				
		}		
		int result =  service.revokePermission(object);
		return result;
	}

	/**
	 * Revokes all of one role's permissions on one object. It evicts the role's sessions from
	 * spCache, the role's users from the enabled user-keyed caches, and the role's sessions from
	 * scaCache. It calls the store last and passes its result through.
	 */
	public int revokePermission(String role, String object) 
	{		
		CacheManager manager = CachePolicy.createCacheManager();
		Cache spCache = manager.getCache("spCache");
		if(spCache!=null)
		{
			Iterator iterator = spCache.getKeys().iterator();
			while(iterator.hasNext())
			{
				Session session = (Session)iterator.next();
				if(session.hasThisRole(role))
				{
					spCache.remove(session);					
				}
			}
		}		
		// One user lookup is shared by the three caches; per-user checks below skip the disabled
		// or absent ones.
		if(Configure.applyCacheToThisMethod("userOperationsOnObject")||
		   Configure.applyCacheToThisMethod("userPermissions")||
		   Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			Cache uooCache = manager.getCache("uooCache");
			Cache upCache = manager.getCache("upCache");
			Cache ucaCache = manager.getCache("ucaCache");
			
			Collection cacheclear = this.getAvailableUserOfRole(role);
			for(Iterator itr = cacheclear.iterator();itr.hasNext();) 	
			{
				UserInfo user = (UserInfo)itr.next();
				if(Configure.applyCacheToThisMethod("userOperationsOnObject")&& uooCache!=null)
				{
					uooCache.remove(user.getUserID());
				}
				if(Configure.applyCacheToThisMethod("userPermissions")&&upCache!=null)
				{
					upCache.remove(user.getUserID());
				}
				if(Configure.applyCacheToThisMethod("checkAccessbyUser")&&ucaCache!=null)
				{
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
			}
		}	
		if(Configure.applyCacheToThisMethod("checkAccessbySession"))
		{	
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{
				Collection cacheclear_ = this.findSessionHasThisRole(role);	
				Iterator iterator_ = cacheclear_.iterator();
				while(iterator_.hasNext())
				{
					Session session = (Session)iterator_.next();
					AccessResultCachingObject arco = new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}		
		int result = service.revokePermission(role,object);
		return result;
	}

	/**
	 * Links a child group under a parent in the store. Any nonzero result returns at once with no
	 * eviction. On 0 it clears, for each user that authorizedUsers(childGroup) returns, the
	 * usCache entry (auto-session only) and the uooCache, upCache and ucaCache entries.
	 */
	public int addInheritance(String parentGroup, String childGroup,
			Collection ascendants, Collection descendants) {
		int result = service.addInheritance(parentGroup,childGroup,ascendants,descendants);
		if(result!=0)
			return result;
		Collection cacheclear= null;
		CacheManager manager = CachePolicy.createCacheManager();
		// usCache holds users' sessions; it is only cleared here when automatic sessions are
		// configured.
		if(Configure.isAutoSession())
		{			
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{								
				// The user list is loaded on first need and reused; later blocks load it only when
				// an earlier block did not.
				cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					usCache.remove(user.getUserID());			
				}
			}
		}	
		
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					uooCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					upCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		// Only reached after the store returned 0, so this equals the store's result.
		return 0;
	}

	/**
	 * Same eviction as addInheritance, driven by the child group's users, but the parent comes as
	 * a GroupInfo. It stops at once on a nonzero store result and returns 0 after evicting. Each
	 * block fetches its own manager from CachePolicy.
	 */
	public int addAscendant(GroupInfo parentGroup, String childGroup,
			Collection descendants) {
		int result = service.addAscendant(parentGroup,childGroup,descendants);
		if(result!=0)
			return result;
		// Stays null until a block that finds its cache needs the users, so groups with no enabled
		// cache cost no user lookup.
		Collection cacheclear = null;
		if(Configure.isAutoSession())
		{			
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{								
				cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					usCache.remove(user.getUserID());			
				}
			}
		}	
		
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					uooCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					upCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),                                                                                                      
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		return 0;
	}

	/**
	 * Assigns a role to a group. Only when the store returns 0 does it clear the group's
	 * authorized users from usCache (auto-session only), uooCache, upCache and ucaCache. The store
	 * result is returned in every case.
	 */
	public int assignRole(String group, String role) {
		int result = service.assignRole(group,role);
		if(result == 0)
		{
			// Filled lazily by the first block that needs it and shared with the rest.
			Collection cacheclear = null;
			if(Configure.isAutoSession())
			{			
				CacheManager manager = CachePolicy.createCacheManager();
				Cache usCache = manager.getCache("usCache");
				if(usCache!=null)			
				{								
					cacheclear = this.authorizedUsers(group);
					for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
					{
						UserInfo user = (UserInfo)iterator.next();				
						usCache.remove(user.getUserID());			
					}
				}
			}
			
			if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
			{	
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");
				if(uooCache!=null)			
				{
					if(cacheclear==null)
						cacheclear = this.authorizedUsers(group);
					for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
					{
						UserInfo user = (UserInfo)iterator.next();				
						uooCache.remove(user.getUserID());			
					}
				}
			}
			if(Configure.applyCacheToThisMethod("userPermissions"))
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache upCache = manager.getCache("upCache");
				if(upCache!=null)			
				{
					if(cacheclear==null)
						cacheclear = this.authorizedUsers(group);
					for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
					{
						UserInfo user = (UserInfo)iterator.next();				
						upCache.remove(user.getUserID());			
					}
				}
			}
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache ucaCache = manager.getCache("ucaCache");
				if(ucaCache!=null)
				{
					if(cacheclear==null)
						cacheclear = this.authorizedUsers(group);
					for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
					{
						UserInfo user = (UserInfo)iterator.next();				
						AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),                                                                                                      
								                                                       null,
								                                                       AccessResultCachingObject.pass,                                                                                                                    
								                                                       AccessResultCachingObject.pass);
						while(ucaCache.remove(arco));			
					}
				}
			}
		}	
		return result;
	}


	/**
	 * Adds one user to a group; on success only that user's entries are cleared, using the given
	 * user string directly as the cache key.
	 */
	public int assignUserToGroup(String user, String group) {
		int result = service.assignUserToGroup(user,group);
		if(result==0)
		{
			if(Configure.isAutoSession())
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache usCache = manager.getCache("usCache");
				// usCache keys are user ids, so this drops the user's cached session list.
				if(usCache!=null)
					usCache.remove(user);
			}
			if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");
				if(uooCache!=null)			
				{				
					uooCache.remove(user);			
				}
			}
			if(Configure.applyCacheToThisMethod("userPermissions"))
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache upCache = manager.getCache("upCache");
				if(upCache!=null)			
				{				
					upCache.remove(user);			
				}
			}
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
			{
				CacheManager manager = CachePolicy.createCacheManager();
				Cache ucaCache = manager.getCache("ucaCache");
				if(ucaCache!=null)
				{				
				
					// User form of the access key built from the raw id; repeated removal clears
					// all of this user's cached checkAccess answers.
					AccessResultCachingObject arco = new AccessResultCachingObject(user,                                                                                                      
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		return result;
	}

	/**
	 * Removes a role from a group. It clears the group's users from the caches first and then
	 * calls the store, whose result is returned unchecked. The caches are emptied even if the
	 * store call fails.
	 */
	public int deassignRole(String group, String role) {
		Collection cacheclear=null;
		if(Configure.isAutoSession())
		{			
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{								
				// authorizedUsers runs before the store change, so it reflects group membership
				// and roles as they were while the role was still assigned.
				cacheclear = this.authorizedUsers(group);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					usCache.remove(user.getUserID());			
				}
			}
		}

		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(group);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					uooCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(group);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					upCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(group);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),                                                                                                      
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		// The store is called only after all evictions; a nonzero result is returned, but the
		// caches stay cleared.
		int result = service.deassignRole(group,role);
		return result;
	}

	/**
	 * Removes one user from a group. It evicts that user's usCache (auto-session only), uooCache,
	 * upCache and ucaCache entries by id before the store call, so the evictions happen whatever
	 * the store returns.
	 */
	public int deassignUserFromGroup(String user, String group) {
		if(Configure.isAutoSession())
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)
				usCache.remove(user);
		}		
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{				
				uooCache.remove(user);			
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{				
				upCache.remove(user);			
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{				
			
				// Builds the user-form key from the raw id and removes until nothing matches.
				AccessResultCachingObject arco = new AccessResultCachingObject(user,                                                                                                      
						                                                       null,
						                                                       AccessResultCachingObject.pass,                                                                                                                    
						                                                       AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));			
			}
		}		
		int result = service.deassignUserFromGroup(user,group);
		return result;
	}

	/**
	 * Removes a group inheritance link. It evicts the child group's users before calling the
	 * store, so authorizedUsers sees the hierarchy with the link still in place. The store result
	 * is returned as is.
	 */
	public int deleteInheritanceOfGroup(String parentGroup, String childGroup) {
		// Loaded at most once, by whichever enabled cache first needs it.
		Collection cacheclear=null;
		if(Configure.isAutoSession())
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{								
				cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					usCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					uooCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					upCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				if(cacheclear==null)
					cacheclear = this.authorizedUsers(childGroup);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),                                                                                                      
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		int result =  service.deleteInheritanceOfGroup(parentGroup,childGroup);
		return result;
	}

	/**
	 * Removes a role inheritance link. Before the store call it clears the child role's users from
	 * usCache (auto-session only), uooCache, upCache and ucaCache, and the child role's sessions
	 * from scaCache. spCache is not touched here.
	 */
	public int deleteInheritance(String parentRole, String childRole) {
		CacheManager manager = CachePolicy.createCacheManager();
		// The child role's users are fetched up front, before the link is removed, so the later
		// null checks always find the list already filled.
		Collection cacheclear = this.getAvailableUserOfRole(childRole);
		if(Configure.isAutoSession())
		{			
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{												
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					usCache.remove(user.getUserID());			
				}
			}
		}		
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{	
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.getAvailableUserOfRole(childRole);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					uooCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{
				if(cacheclear==null)
					cacheclear = this.getAvailableUserOfRole(childRole);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					upCache.remove(user.getUserID());			
				}
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{
				if(cacheclear==null)
					cacheclear = this.getAvailableUserOfRole(childRole);
				for(Iterator iterator= cacheclear.iterator();iterator.hasNext();)	
				{
					UserInfo user = (UserInfo)iterator.next();				
					AccessResultCachingObject arco = new AccessResultCachingObject(user.getUserID(),                                                                                                      
							                                                       null,
							                                                       AccessResultCachingObject.pass,                                                                                                                    
							                                                       AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));			
				}
			}
		}
		
		if(Configure.applyCacheToThisMethod("checkAccessbySession"))
		{	
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{
				// Sessions holding the child role are found while the inheritance still exists,
				// then cleared from scaCache by session name.
				Collection cacheclear_ = this.findSessionHasThisRole(childRole);	
				Iterator iterator_ = cacheclear_.iterator();
				while(iterator_.hasNext())
				{
					Session session = (Session)iterator_.next();
					AccessResultCachingObject arco = new AccessResultCachingObject(null,session.getName(),AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(scaCache.remove(arco));
				}
			}
		}		
		int result=service.deleteInheritance(parentRole,childRole);
		return result;
	}

	/**
	 * Removes a role from one user. It evicts that user's entries by id from usCache (auto-session
	 * only), uooCache, upCache and ucaCache, then calls the store and returns its result.
	 */
	public int deassignUser(String user, String role) {
		if(Configure.isAutoSession())
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)
				usCache.remove(user);
		}
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if(uooCache!=null)			
			{				
				uooCache.remove(user);			
			}
		}
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if(upCache!=null)			
			{				
				upCache.remove(user);			
			}
		}
		if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache = manager.getCache("ucaCache");
			if(ucaCache!=null)
			{				
			
				AccessResultCachingObject arco = new AccessResultCachingObject(user,                                                                                                      
						                                                       null,
						                                                       AccessResultCachingObject.pass,                                                                                                                    
						                                                       AccessResultCachingObject.pass);
				while(ucaCache.remove(arco));			
			}
		}		
		int result= service.deassignUser(user,role);
		return result;
	}
	
	/**
	 * Creates a session in the store. On a result of 0 it drops the user's usCache entry without
	 * checking the auto-session flag, so the next userSessions or defaultUserSessions call reloads
	 * a list that includes the new session.
	 */
	public int createSession(String session, String user, Collection hisActiveRoles)	
	{
		int result= service.createSession(session,user,hisActiveRoles);		
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();			
			Cache usCache = manager.getCache("usCache");
			if(usCache!=null)			
			{
				usCache.remove(user);
				logger.debug("cache clear : "+user);
			}			
		}		
		return result;		
	}

	/* the users whose cached sessions include this session get their sessions read anew */
	private void removeCachedSessionsOf(CacheManager manager, String session)
	{
		// Scans every cached user; the value for each key is the session collection stored by
		// userSessions or defaultUserSessions.
		Cache usCache = manager.getCache("usCache");
		if(usCache!=null)
		{
			for(Iterator users = usCache.getKeys().iterator();users.hasNext();)
			{
				Object user = users.next();
				// A key listed by getKeys may have no entry by the time it is read, for example
				// after eviction or expiry; such keys are skipped.
				Element element = usCache.get(user);
				if(element==null)
					continue;
				for(Iterator sessions = ((Collection)element.getObjectValue()).iterator();sessions.hasNext();)
				{
					// Sessions match by name. With usCache {u1: [s1, s2], u2: [s3]} and session
					// "s2", only u1's entry is removed; later matches in the same list just repeat
					// the removal.
					if(((Session)sessions.next()).getName().equals(session))
						usCache.remove(user);
				}
			}
		}
	}

	/**
	 * Activates a group role in a session. On success it drops every user whose cached sessions
	 * include that session, then clears the session's scaCache entries so its access checks are
	 * recomputed.
	 */
	public int addActiveGroupRole(String session, String group, String role) {
		int result= service.addActiveGroupRole(session,group,role);
		if(result==0)
		{			
			CacheManager manager = CachePolicy.createCacheManager();
			removeCachedSessionsOf(manager, session);
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{				
				// Session-form key: null user and the session name, removed until no entry
				// matches.
				AccessResultCachingObject arco = new AccessResultCachingObject(null,
                        session,
                        AccessResultCachingObject.pass,                                                                                                                    
                        AccessResultCachingObject.pass);
				while(scaCache.remove(arco));
			}
		}
		return result;
	}

	/**
	 * Deactivates a group role in a session and, on success, clears the same two caches as
	 * addActiveGroupRole: the users holding the session in usCache, and the session's scaCache
	 * entries.
	 */
	public int dropActiveGroupRole(String session, String group, String role) {
		int result= service.dropActiveGroupRole(session,group,role);
		if(result==0)
		{			
			CacheManager manager = CachePolicy.createCacheManager();
			removeCachedSessionsOf(manager, session);
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{				
				AccessResultCachingObject arco = new AccessResultCachingObject(null,
                        session,
                        AccessResultCachingObject.pass,                                                                                                                    
                        AccessResultCachingObject.pass);
				while(scaCache.remove(arco));
			}
		}
		return result;
	}

	/**
	 * On success clears only the session's scaCache entries; usCache entries holding this session
	 * are not touched by this method.
	 */
	public int dropActiveDrvGroupRole(String session, String group, String role) {
		int result = service.dropActiveDrvGroupRole(session,group,role);
		if(result==0)
		{	
			CacheManager manager = CachePolicy.createCacheManager();
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{				
				AccessResultCachingObject arco = new AccessResultCachingObject(null,
                        session,
                        AccessResultCachingObject.pass,                                                                                                                    
                        AccessResultCachingObject.pass);
				while(scaCache.remove(arco));
			}
		}
		return result;
	}

	/**
	 * Like dropActiveDrvGroupRole: on a result of 0 only scaCache is cleared for the session, and
	 * the store result is returned.
	 */
	public int addActiveDrvGroupRole(String session, String group, String role) {
		int result = service.addActiveDrvGroupRole(session,group,role);
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache scaCache = manager.getCache("scaCache");
			if(scaCache!=null)
			{				
				AccessResultCachingObject arco = new AccessResultCachingObject(null,
                        session,
                        AccessResultCachingObject.pass,                                                                                                                    
                        AccessResultCachingObject.pass);
				while(scaCache.remove(arco));
			}
		}
		return result;
	}

	/**
	 * Read-through on usCache keyed by user. A hit returns the stored collection; a miss asks the
	 * service for the default sessions and stores them.
	 */
	public Collection defaultUserSessions(String user) {
		CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache =manager.getCache("usCache");
		
		if(usCache!=null)
		{
			Element element = usCache.get(user);
			if(element!=null)
			{
				Collection session = (Collection)element.getObjectValue();
				return session;
			}				
		}
		Collection Sessions= service.defaultUserSessions(user);
		// Empty-list results are not stored, so a user with no sessions reaches the service on
		// every call. The same usCache key is read and written by userSessions, so both methods
		// return whichever collection was stored first.
		if(usCache!=null&&!Sessions.equals(Collections.EMPTY_LIST))
		{
			usCache.put(new Element(user,Sessions));
		}	
		return Sessions;
	}

	/**
	 * Read-through on spCache keyed by the Session object itself; these are the entries the
	 * permission and revoke methods drop by role.
	 */
	public Collection getObjects(Session session) {
		CacheManager manager = CachePolicy.createCacheManager();
		Cache cache = manager.getCache("spCache");
				
		if(cache!=null)
		{						
			Element element =cache.get(session);
			if(element!=null)
			{		
				logger.debug("EHCache Used ....at getObjects");
				return (Collection)element.getObjectValue();
			}
		}
		Collection result = service.getObjects(session);
		// Unlike the other query methods, this one stores the result even when it is empty.
		if(cache!=null)
			cache.put(new Element(session,result));
		return result;
	}

	/**
	 * uooCache keeps, per user id, one list of OperOnObject entries, each pairing an object with
	 * its operations. A lookup scans that list for the requested object. On a miss the service
	 * answer is added to the list and the list is stored back, so one cache entry grows to cover
	 * many objects.
	 */
	public Collection userOperationsOnObject(String user, String object) {
		CacheManager manager=null;
		Cache uooCache=null;
		Collection permissions = null;
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{
			manager = CachePolicy.createCacheManager();
			uooCache =manager.getCache("uooCache");			
			if(uooCache!=null)
			{
				Element element = uooCache.get(user);
				if(element!=null)
				{	
					permissions = (Collection)element.getObjectValue();
					// A user entry found without a match for this object does not end the lookup;
					// the service is asked and permissions keeps the found list so the new pair is
					// added to it.
					Iterator itr = permissions.iterator();
					while(itr.hasNext())
					{
						OperOnObject oob = (OperOnObject)itr.next();
						if(oob.isThisObject(object))
						{
							logger.debug("EHCache used....");
							return oob.getOperation();
						}
					}
				}
			}
		}
		// Reached when caching is off, the user has no entry, or the entry has no pair for this
		// object.
		Collection result = service.userOperationsOnObject(user,object);
		if(Configure.applyCacheToThisMethod("userOperationsOnObject"))
		{
			uooCache =manager.getCache("uooCache");			
			// Example: u1 holds [doc -> [read]]; asking for doc2 gets [write] from the service,
			// and u1 is stored as [doc -> [read], doc2 -> [write]]. With no earlier entry, a fresh
			// list holds only doc2.
			if(permissions==null)
				permissions = new ArrayList();
			permissions.add(new OperOnObject(object,result));			
			// The list is stored only when the new result is not an empty list.
			if(uooCache!=null&&!result.equals(Collections.EMPTY_LIST))
			{
				uooCache.put(new Element(user,permissions));
			}
		}
		return result;		
	}
	
	/**
	 * Read-through on upCache keyed by user id. A hit returns the whole stored collection; a miss
	 * asks the service and stores only a non-empty answer.
	 */
	public Collection userPermissionscontaingindelegation(String user)
	{
		CacheManager manager=null;
		Cache upCache=null;
		Collection permissions = null;
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			manager = CachePolicy.createCacheManager();
			upCache =manager.getCache("upCache");			
			if(upCache!=null)
			{
				Element element = upCache.get(user);
				if(element!=null)
				{	
					permissions = (Collection)element.getObjectValue();
					logger.debug("EHCache used...");
					return permissions;
				}
			}
		}
		Collection result = service.userPermissionscontaingindelegation(user);
		if(Configure.applyCacheToThisMethod("userPermissions"))
		{
			// manager was set in the first block, because both blocks check the same
			// userPermissions flag.
			upCache =manager.getCache("upCache");			
			if(upCache!=null&&!result.equals(Collections.EMPTY_LIST))
			{
				upCache.put(new Element(user,result));
			}
		}
		return result;
	}

	/**
	 * Read-through on usCache keyed by user id. It shares those entries with defaultUserSessions
	 * and removeCachedSessionsOf, and empty-list results are never stored.
	 */
	public Collection userSessions(String user) {
		CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache = manager.getCache("usCache");
		if(usCache!=null)
		{
			Element element = usCache.get(user);

			if(element!=null)
			{
				logger.debug("EHCache used");
				Collection session = (Collection)element.getObjectValue();
				return session;
			}				
		}
		Collection sessions = service.userSessions(user);
		if(usCache!=null&&!sessions.equals(Collections.EMPTY_LIST))
			usCache.put(new Element(user, sessions));
		return sessions;	
	}

	/**
	 * Caches each yes/no answer under a key of user, null session, object and operation. Both true
	 * and false are stored, so a denial is served from the cache as well. The eviction methods
	 * clear these entries with the user-form key that has pass in the object and operation slots.
	 */
	public boolean checkAccess(String user, String object, String operation) {
		CacheManager manager = CachePolicy.createCacheManager();
		// ucaCache stays null when the checkAccessbyUser flag is off, which turns off both the
		// lookup and the store.
		Cache ucaCache = Configure.applyCacheToThisMethod("checkAccessbyUser") ? manager.getCache("ucaCache") : null;
		AccessResultCachingObject arco = new AccessResultCachingObject(user, null, object, operation);
		if(ucaCache!=null)
		{
			Element element = ucaCache.get(arco);
			if(element!=null)
			{
				logger.debug("EHCACHE used at checkAccess user : "+user+", object : "+object+" , operation : "+operation);
				Boolean result =(Boolean) element.getObjectValue();
				return result;
			}				
			
		}
		
		boolean result = service.checkAccess(user, object, operation);
		// The boolean is boxed, because an Element value must be an object; the primitive is
		// returned to the caller.
		Boolean result_ = new Boolean(result);
		if(ucaCache!=null)
			ucaCache.put(new Element(arco, result_));
		return result;
	}

	/**
	 * Read-through on ldbCache keyed by user id. It is used only when the
	 * userlinkeddelegationBundles flag is on, and empty-list results are not stored.
	 */
	public Collection userlinkeddelegationBundles(String user) {
		CacheManager manager = CachePolicy.createCacheManager();
		Cache ldbCache = Configure.applyCacheToThisMethod("userlinkeddelegationBundles") ? manager.getCache("ldbCache") : null;
		
		if(ldbCache!=null)
		{
			Element element = ldbCache.get(user);
			if(element!=null)
			{
				logger.debug("EHCache used at userLinkedDelegationbundles");
				Collection bundles = (Collection)element.getObjectValue();
				return bundles;
			}				
		}
		Collection bundles = service.userlinkeddelegationBundles(user);
		if(ldbCache!=null&&!bundles.equals(Collections.EMPTY_LIST))
			ldbCache.put(new Element(user, bundles));
		return bundles;		
	}

	/**
	 * Links a bundle to a group. It reads the group's users from the backing service before
	 * linking, then on a result of 0 clears each user's ucaCache, upCache and ldbCache entries.
	 */
	public int linkBundletoGroup(String groupid, String subject) 
	{
		// The iterator is taken before the link call, so eviction covers the users the group had
		// when the call began.
		Iterator users = service.authorizedUsers(groupid).iterator();
		int result = service.linkBundletoGroup(groupid,subject);
		
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache=null;
			Cache upCache=null;
			Cache ldbCache=null;
			
			// Each cache is fetched only when its flag is on; a null cache is skipped for every
			// user in the loop.
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
				ucaCache = manager.getCache("ucaCache");
			if(Configure.applyCacheToThisMethod("userPermissions"))
				upCache = manager.getCache("upCache");
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles"))
				ldbCache = manager.getCache("ldbCache");
			
			while(users.hasNext())
			{
				String user = ((UserInfo)users.next()).getUserID();
				if(ucaCache!=null)
				{
					AccessResultCachingObject arco = new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
				if(upCache!=null)
					upCache.remove(user);
				if(ldbCache!=null)
					ldbCache.remove(user);
			}
		}	
		return result;
	}

	/**
	 * Breaks up a delegation bundle. The users linked to the bundle are read first, while the
	 * bundle still exists, and on a result of 0 their ucaCache, upCache and ldbCache entries are
	 * cleared.
	 */
	public int decomposeDelegationBundle(String bundle) {
		
		Iterator users = service.bundlelinkedusers(bundle).iterator();
		int result = service.decomposeDelegationBundle(bundle);
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache=null;
			Cache upCache=null;
			Cache ldbCache=null;
			
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
				ucaCache = manager.getCache("ucaCache");
			if(Configure.applyCacheToThisMethod("userPermissions"))
				upCache = manager.getCache("upCache");
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles"))
				ldbCache = manager.getCache("ldbCache");
			
			while(users.hasNext())
			{
				// bundlelinkedusers yields plain user id strings, unlike authorizedUsers, whose
				// elements are UserInfo.
				String user = (String)users.next();
				if(ucaCache!=null)
				{
					AccessResultCachingObject arco = new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
				if(upCache!=null)
					upCache.remove(user);
				if(ldbCache!=null)
					ldbCache.remove(user);
			}
		}		
		
		return result;
	}
	
	/**
	 * Unlinks bundles from a group. The group's users are read from the service before the unlink,
	 * and on a result of 0 their access, permission and bundle cache entries are cleared, as in
	 * linkBundletoGroup.
	 */
	public int unlinkBundlefromGroup(String groupid, Collection subjects) 
	{

		Iterator users = service.authorizedUsers(groupid).iterator();
		int result = service.unlinkBundlefromGroup(groupid,subjects);
		if(result==0)
		{
			CacheManager manager = CachePolicy.createCacheManager();
			Cache ucaCache=null;
			Cache upCache=null;
			Cache ldbCache=null;
			
			if(Configure.applyCacheToThisMethod("checkAccessbyUser"))
				ucaCache = manager.getCache("ucaCache");
			if(Configure.applyCacheToThisMethod("userPermissions"))
				upCache = manager.getCache("upCache");
			if(Configure.applyCacheToThisMethod("userlinkeddelegationBundles"))
				ldbCache = manager.getCache("ldbCache");
			
			while(users.hasNext())
			{
				// Each element is a UserInfo; its id is the key for all three caches.
				String user = ((UserInfo)users.next()).getUserID();
				if(ucaCache!=null)
				{
					AccessResultCachingObject arco = new AccessResultCachingObject(user,null,AccessResultCachingObject.pass,AccessResultCachingObject.pass);
					while(ucaCache.remove(arco));
				}
				if(upCache!=null)
					upCache.remove(user);
				if(ldbCache!=null)
					ldbCache.remove(user);
			}
		}	
		return result;
	}
}
