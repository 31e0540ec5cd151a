/*
 * Wraps a RepositoryProvider with Ehcache caches for user sessions, session objects, per-object
 * user operations and user permissions, and evicts entries whenever a write changes what they
 * would return. Each write calls the provider first and treats a result of 0 as success; only then
 * does it look up the named caches through CachePolicy.createCacheManager() and remove the keys it
 * affects. Affected keys are users (found through the inherited authorizedUsers lookup for the
 * changed role) or Session objects (found by scanning spCache keys or through the provider). Reads
 * check their cache, fall back to the provider on a miss and store what it returns. All shared
 * state lives in the four named caches; Configure switches the uoo and up caches, and the usCache
 * flush in role-assignment writes, on or off.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.OperOnObject;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.Role;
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
 * authorizedUsers and getRoleswithObject are not declared here, so they come from the superclass
 * chain; every cache flush below depends on them to turn a role into the users whose entries must
 * go.
 */
public class EHCachedDBService extends GeneralDBService {
	/**
	 * Backing provider for every real read and write; this class only layers cache lookups and
	 * evictions around its calls.
	 */
	protected RepositoryProvider service;

	/**
	 * The first three arguments go to the superclass, which supplies the inherited role lookups;
	 * service is kept for delegation.
	 */
	public EHCachedDBService(int classfication, ConnectionPool connectionPool, Log logger, RepositoryProvider service) {
		super(classfication, connectionPool, logger);
		this.service = service;
	}

	/**
	 * Only this one user's role set changed, so every flush uses userid itself as the key. The
	 * usCache flush needs both success and auto-session mode, while the HiSOO and UP flushes below
	 * depend only on their config switch and run whatever the result.
	 */
	public int assignUser(String userid, String role) {
		int result = service.assignUser(userid, role);
		// 1.Flush US
		if (result == 0 && Configure.isAutoSession()) {
			// getCache returns null when no cache of that name is configured, so each block checks
			// before removing.
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null)
				usCache.remove(userid);
		}

		// 2. Flush HiSOO
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if (uooCache != null)
				uooCache.remove(userid);
		}

		// 3. Flush UP
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null)
				upCache.remove(userid);
		}

		return result;
	}

	/**
	 * Same three evictions as assignUser, but all of them are gated on the provider reporting 0.
	 */
	public int deassignUser(String user, String role) {
		int result = service.deassignUser(user, role);
		// Cache Object : US, HiSOO, UP
		if (result == 0) {
			// 1.Flush US
			if (Configure.isAutoSession()) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache usCache = manager.getCache("usCache");
				if (usCache != null) {
					usCache.remove(user);
				}
			}

			// 2. Flush HiSOO
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");
				if (uooCache != null) {
					uooCache.remove(user);
				}
			}

			// 3. Flush UP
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
	 * Deleting a role invalidates entries of every user authorized for it. The user list is
	 * fetched at most once and shared by the three flushes, and it is taken after the provider has
	 * already deleted the role.
	 */
	public int deleteRole(String role) {
		int result = service.deleteRole(role);

		if (result == 0) {
			// Stays null until a flush with a present cache needs the user list, so no lookup is
			// done when every cache is disabled or absent.
			Collection cacheclear = null;
			
			// 1.Flush US
			if (Configure.isAutoSession()) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache usCache = manager.getCache("usCache");
				if (usCache != null) {
					cacheclear = authorizedUsers(role);
					Iterator iterator = cacheclear.iterator();
					while (iterator.hasNext()) {
						UserInfo user = (UserInfo) iterator.next();
						usCache.remove(user.getUserID());
					}

				}
			}

			// 2. Flush HiSOO
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache uooCache = manager.getCache("uooCache");
				if (uooCache != null) {
					// Reuse the list from the US flush if it ran; otherwise fetch it now.
					if (cacheclear == null) {
						cacheclear = authorizedUsers(role);
					}
					Iterator iterator = cacheclear.iterator();
					while (iterator.hasNext()) {
						UserInfo user = (UserInfo) iterator.next();
						uooCache.remove(user.getUserID());
					}
				}
			}
			
			// 3. Flush UP
			if (Configure.applyCacheToThisMethod("userPermissions")) {
				CacheManager manager = CachePolicy.createCacheManager();
				Cache upCache = manager.getCache("upCache");
				if (upCache != null) {
					if (cacheclear == null) {
						cacheclear = authorizedUsers(role);
					}
					Iterator iterator = cacheclear.iterator();
					while (iterator.hasNext()) {
						UserInfo user = (UserInfo) iterator.next();
						upCache.remove(user.getUserID());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * A permission change on a role affects sessions holding that role and users authorized for
	 * it. spCache is keyed by Session, so all of its keys are scanned and hasThisRole picks the
	 * ones to evict: with keys s1 holding r1,r2 and s2 holding r3, a grant to r2 removes only s1.
	 */
	public int grantPermission(String role, String object, String operation, int positiveflag) {
		int result = service.grantPermission(role, object, operation, positiveflag);
		if (result == 0) {

			// 1. Flush Session Permissions.
			// Flush All the Session Permissions that is linked to this role
			CacheManager manager = CachePolicy.createCacheManager();
			// The session flush has no config switch, unlike the uoo and up flushes below.
			Cache spCache = manager.getCache("spCache");
			if (spCache != null) {
				Iterator iterator = spCache.getKeys().iterator();
				while (iterator.hasNext()) {
					Session session = (Session) iterator.next();
					if (session.hasThisRole(role)) {
						spCache.remove(session);
					}
				}
			}

			// 2. Clear UserPermission
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				// Reuses the manager fetched for the session flush.
				Cache uooCache = manager.getCache("uooCache");
				if (uooCache != null) {
					// Each of the two flushes fetches the authorized users on its own, so up to
					// two lookups occur for one grant.
					Collection cacheclear = authorizedUsers(role);
					Iterator itr = cacheclear.iterator();
					while (itr.hasNext()) {
						UserInfo user = (UserInfo) itr.next();
						uooCache.remove(user.getUserID());
					}
				}
			}
			
			// 3. Clear UP
			if (Configure.applyCacheToThisMethod("userPermissions")) {
				Cache upCache = manager.getCache("upCache");
				if (upCache != null) {
					Collection cacheclear = authorizedUsers(role);
					Iterator itr = cacheclear.iterator();
					while (itr.hasNext()) {
						UserInfo user = (UserInfo) itr.next();
						upCache.remove(user.getUserID());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same three-step eviction as grantPermission, run only after a successful revoke.
	 */
	public int revokePermission(String role, String object, String operation) {
		int result = service.revokePermission(role, object, operation);
		if (result == 0) { // Successfull service....
			// 1. Flush Session Permissions.
			// Flush All the Session Permissions that is linked to this role
			CacheManager manager = CachePolicy.createCacheManager();
			Cache spCache = manager.getCache("spCache");
			if (spCache != null) {
				Iterator iterator = spCache.getKeys().iterator();
				while (iterator.hasNext()) {
					Session session = (Session) iterator.next();
					if (session.hasThisRole(role)) {
						spCache.remove(session);
					}
				}
			}

			// 2. Clear UserPermission
			if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
				Cache uooCache = manager.getCache("uooCache");
				if (uooCache != null) {
					Collection cacheclear = authorizedUsers(role);
					Iterator itr = cacheclear.iterator();
					while (itr.hasNext()) {
						UserInfo user = (UserInfo) itr.next();
						uooCache.remove(user.getUserID());
					}
				}
			}

			// 3. Clear UP
			if (Configure.applyCacheToThisMethod("userPermissions")) {
				Cache upCache = manager.getCache("upCache");
				if (upCache != null) {
					Collection cacheclear = authorizedUsers(role);
					Iterator itr = cacheclear.iterator();
					while (itr.hasNext()) {
						UserInfo user = (UserInfo) itr.next();
						upCache.remove(user.getUserID());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Revoking everything on an object touches each role that held it, and those roles come from
	 * getRoleswithObject after the provider call. For each role the full spCache scan and the user
	 * evictions repeat: an object held by r1 and r2 gives two key scans and two authorizedUsers
	 * calls.
	 */
	public int revokePermission(String object) {
		int result = service.revokePermission(object);
		if (result == 0) {
			Iterator roles = getRoleswithObject(object).iterator();
			CacheManager manager = CachePolicy.createCacheManager();
			// Fetched once before the role loop; each removal below still checks for null.
			Cache uooCache = manager.getCache("uooCache");
			Cache upCache = manager.getCache("upCache");

			while (roles.hasNext()) {
				// 1. Flush Session Permissions.
				// Flush All the Session Permissions that is linked to this role
				String role = ((Role) roles.next()).getRoleId();
				// Unlike the user caches, spCache is looked up again for every role.
				Cache spCache = manager.getCache("spCache");
				if (spCache != null) {
					Iterator iterator = spCache.getKeys().iterator();
					while (iterator.hasNext()) {
						Session session = (Session) iterator.next();
						if (session.hasThisRole(role))
							spCache.remove(session);
					}
				}

				// The outer check skips the authorizedUsers call when neither user cache is
				// enabled; the inner checks pick which cache each user is removed from.
				if (Configure.applyCacheToThisMethod("userOperationsOnObject") || Configure.applyCacheToThisMethod("userPermissions")) {
					// 2. Clear UserPermission
					Collection cacheclear = authorizedUsers(role);
					Iterator itr = cacheclear.iterator();
					while (itr.hasNext()) {
						UserInfo user = (UserInfo) itr.next();
						if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
							if (uooCache != null) {
								uooCache.remove(user.getUserID());
							}

						}
						// 3. Clear UP
						if (Configure.applyCacheToThisMethod("userPermissions")) {
							if (upCache != null) {
								upCache.remove(user.getUserID());
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Single-role variant: one spCache scan, then one authorizedUsers lookup shared by both user
	 * caches.
	 */
	public int revokePermission(String role, String object) {
		int result = service.revokePermission(role, object);
		if (result == 0) { // Succefull service ...

			CacheManager manager = CachePolicy.createCacheManager();
			// 1. Flush Session Permissions.
			// Flush All the Session Permissions that is linked to this role
			Cache spCache = manager.getCache("spCache");
			if (spCache != null) {
				Iterator iterator = spCache.getKeys().iterator();
				while (iterator.hasNext()) {
					Session session = (Session) iterator.next();
					if (session.hasThisRole(role))
						spCache.remove(session);
				}
			}

			// 2. Clear UserPermission
			if (Configure.applyCacheToThisMethod("userOperationsOnObject") || Configure.applyCacheToThisMethod("userPermissions")) {
				// Both caches are fetched even if only one is enabled; the per-user checks below
				// decide which is used.
				Cache uooCache = manager.getCache("uooCache");
				Cache upCache = manager.getCache("upCache");

				Collection cacheclear = authorizedUsers(role);
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
						if (uooCache != null) {
							uooCache.remove(user.getUserID());
						}
					}
					// 3. Clear UP
					if (Configure.applyCacheToThisMethod("userPermissions")) {
						if (upCache != null) {
							upCache.remove(user.getUserID());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Changing an operation's flag invalidates the same entries as a grant or revoke for that
	 * role.
	 */
	public int alterOperation(String role, String object, String operation, int positiveflag) {
		int result = service.alterOperation(role, object, operation, positiveflag);
		if (result == 0) {
			// 1. Flush Session Permissions.
			// Flush All the Session Permissions that is linked to this role
			CacheManager manager = CachePolicy.createCacheManager();
			Cache spCache = manager.getCache("spCache");
			if (spCache != null) {
				Iterator iterator = spCache.getKeys().iterator();
				while (iterator.hasNext()) {
					Session session = (Session) iterator.next();
					if (session.hasThisRole(role)) {
						spCache.remove(session);
					}
				}
			}

			// 2. Clear UserPermission
			if (Configure.applyCacheToThisMethod("userOperationsOnObject") || Configure.applyCacheToThisMethod("userPermissions")) {
				Cache uooCache = manager.getCache("uooCache");
				Cache upCache = manager.getCache("upCache");

				Collection cacheclear = authorizedUsers(role);
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
						if (uooCache != null) {
							uooCache.remove(user.getUserID());
						}
					}
					// 3. Clear UP
					if (Configure.applyCacheToThisMethod("userPermissions")) {
						if (upCache != null) {
							upCache.remove(user.getUserID());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * A new session changes this user's session list, so only the user's usCache entry is removed;
	 * unlike role assignment this flush does not depend on auto-session mode.
	 */
	public int createSession(String session, String user, Collection hisActiveRoles) {
		int result = service.createSession(session, user, hisActiveRoles);

		if (result == 0) { // Success....

			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
				usCache.remove(user);
				System.out.println(new StringBuffer().append("cache clear : ").append(user).toString());
			}
		}
		return result;
	}

	/**
	 * The owning user is read through findMaster before deleteSession runs, and that user is the
	 * usCache key removed afterwards.
	 */
	public int deleteSession(String session) {
		String master = service.findMaster(session);
		int result = service.deleteSession(session);

		if (result == 0) { // Success....

			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
				usCache.remove(master);
				System.out.println(new StringBuffer().append("cache clear : ").append(master).toString());
			}
		}
		return result;
	}

	/**
	 * Read-through on usCache keyed by user id. A miss stores the provider's result even when
	 * empty. userSessions uses the same cache and key, so whichever method fills the entry first
	 * answers both.
	 */
	public Collection defaultUserSessions(String user) {

		CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache = manager.getCache("usCache");

		if (usCache != null) {
			Element element = usCache.get(user);
			if (element != null) {
				Collection session = (Collection) element.getObjectValue();
				return session;
			}
		}
		Collection result = service.defaultUserSessions(user);
		if (usCache != null)
			usCache.put(new Element(user, result));

		return result;

	}

	/**
	 * Read-through on spCache keyed by the Session object, so hits depend on Session equality and
	 * hashing. Empty results are cached as well, and the permission writes above are what evict
	 * these entries.
	 */
	public Collection getObjects(Session session) {
		CacheManager manager = CachePolicy.createCacheManager();
		Cache cache = manager.getCache("spCache");

		if (cache != null) {
			Element element = cache.get(session);

			if (element != null)
				return (Collection) element.getObjectValue();
		}

		Collection result = service.getObjects(session);
		if (cache != null)
			cache.put(new Element(session, result));
		return result;
	}

	/**
	 * A nonzero provider result returns at once with no eviction. On success the users authorized
	 * for childID are flushed from the three user caches, sharing one lazily fetched list as in
	 * deleteRole; no session flush is done here.
	 */
	public int addAscendant(Role parent, String childID, Collection descendants) {
		int result = service.addAscendant(parent, childID, descendants);
		if (result != 0)
			return result;
		Collection cacheclear = null;
		// 1.Flush US
		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
				cacheclear = authorizedUsers(childID);
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					usCache.remove(user.getUserID());
				}
			}
		}

		// 2. Flush HiSOO
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if (uooCache != null) {
				if (cacheclear == null) {
					cacheclear = authorizedUsers(childID);
				}
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					uooCache.remove(user.getUserID());
				}
			}
		}

		// 3. Flush UP
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {
				if (cacheclear == null) {
					cacheclear = authorizedUsers(childID);
				}
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					upCache.remove(user.getUserID());
				}
			}
		}

		return 0;
	}

	/**
	 * Flushes users of the child role like addAscendant, then also evicts the sessions of the
	 * child and of each descendant role from spCache.
	 */
	public int addInheritance(String parent, String child, Collection ascendents, Collection descendents) {
		int result = service.addInheritance(parent, child, ascendents, descendents);
		if (result != 0)
			return result;

		Collection cacheclear = null;
		// 1.Flush US
		if (Configure.isAutoSession()) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache usCache = manager.getCache("usCache");
			if (usCache != null) {
				cacheclear = authorizedUsers(child);
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					usCache.remove(user.getUserID());
				}
			}
		}

		// 2. Flush HiSOO
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache uooCache = manager.getCache("uooCache");
			if (uooCache != null) {
				if (cacheclear == null) {
					cacheclear = authorizedUsers(child);
				}
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();
					uooCache.remove(user.getUserID());
				}
			}
		}
		// 3. Flush UP
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			CacheManager manager = CachePolicy.createCacheManager();
			Cache upCache = manager.getCache("upCache");
			if (upCache != null) {
				if (cacheclear == null) {
					cacheclear = authorizedUsers(child);
				}
				Iterator itr = cacheclear.iterator();
				while (itr.hasNext()) {
					UserInfo user = (UserInfo) itr.next();

					upCache.remove(user.getUserID());
				}
			}
		}

		// 4. Flush SP
		CacheManager manager = CachePolicy.createCacheManager();
		Cache spCache = manager.getCache("spCache");
		// Appends child to the caller's collection, so the caller sees it added after this call.
		descendents.add(child);
		Iterator itr = descendents.iterator();
		// When spCache is absent the iterator is simply not used.
		if (spCache != null) {
			while (itr.hasNext()) {
				String role = (String) itr.next();
				// cacheclear now holds Session objects from the provider rather than users.
				cacheclear = service.findSessionHasThisRole(role);
				Iterator itr2 = cacheclear.iterator();
				while (itr2.hasNext()) {
					Session session = (Session) itr2.next();
					spCache.remove(session);
				}
			}
		}
		return 0;
	}

	/**
	 * Mirrors addInheritance but only after a successful delete, returning the provider's result.
	 */
	public int deleteInheritance(String parentRole, String childRole) {
		int result = service.deleteInheritance(parentRole, childRole);
		if (result == 0) {
			// 1.Flush US
			{

				// Scoped to the braces so the session flush below can declare its own cacheclear.
				Collection cacheclear = null;
				// 1.Flush US
				if (Configure.isAutoSession()) {
					CacheManager manager = CachePolicy.createCacheManager();
					Cache usCache = manager.getCache("usCache");
					if (usCache != null) {
						cacheclear = authorizedUsers(childRole);
						Iterator itr = cacheclear.iterator();
						while (itr.hasNext()) {
							UserInfo user = (UserInfo) itr.next();
							usCache.remove(user.getUserID());
						}
					}
				}

				// 2. Flush HiSOO
				if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
					CacheManager manager = CachePolicy.createCacheManager();
					Cache uooCache = manager.getCache("uooCache");
					if (uooCache != null) {
						if (cacheclear == null) {
							cacheclear = authorizedUsers(childRole);
						}
						Iterator itr = cacheclear.iterator();
						while (itr.hasNext()) {
							UserInfo user = (UserInfo) itr.next();
							uooCache.remove(user.getUserID());
						}
					}
				}

				// 3. Flush UP
				if (Configure.applyCacheToThisMethod("userPermissions")) {
					CacheManager manager = CachePolicy.createCacheManager();
					Cache upCache = manager.getCache("upCache");
					if (upCache != null) {
						if (cacheclear == null) {
							cacheclear = authorizedUsers(childRole);
						}
						Iterator itr = cacheclear.iterator();
						while (itr.hasNext()) {
							UserInfo user = (UserInfo) itr.next();
							upCache.remove(user.getUserID());
						}
					}
				}

			}

			// 4. Flush SP
			CacheManager manager = CachePolicy.createCacheManager();
			Cache spCache = manager.getCache("spCache");
			// Descendants are fetched from the provider after the inheritance is removed;
			// childRole is added so its own sessions are evicted too.
			Collection descendents = service.findDescendents(childRole);
			descendents.add(childRole);
			Iterator itr = descendents.iterator();
			if (spCache != null) {
				while (itr.hasNext()) {
					String role = (String) itr.next();
					Collection cacheclear = service.findSessionHasThisRole(role);
					Iterator itr2 = cacheclear.iterator();
					while (itr2.hasNext()) {
						Session session = (Session) itr2.next();
						spCache.remove(session);
					}
				}
			}
		}
		return result;
	}

	/**
	 * uooCache holds, per user, a collection of OperOnObject, each pairing one object with its
	 * operations. A hit needs both the user entry and a match from isThisObject. On a miss the
	 * provider result is appended as a new pair to the cached collection or a new list, and stored
	 * back: cached (doc1,[read]), asking doc2 with result [write] stores
	 * (doc1,[read]),(doc2,[write]).
	 */
	public Collection userOperationsOnObject(String user, String object) {

		CacheManager manager = null;
		Cache uooCache = null;
		Collection permissions = null;

		// 1. Find the Cached objects in the Memory -UOO
		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			manager = CachePolicy.createCacheManager();
			uooCache = manager.getCache("uooCache");
	
			if (uooCache != null) {
				net.sf.ehcache.Element element = uooCache.get(user);
				if (element != null) {
					permissions = (Collection) element.getObjectValue();
					
					// Linear scan of the user's cached pairs; a user entry without this object
					// falls through to the provider.
					Iterator itr = permissions.iterator();
					while (itr.hasNext()) {
						OperOnObject oob = (OperOnObject) itr.next();
						if (oob.isThisObject(object))
							return oob.getOperation();
					}
				}
			}
		}

		Collection result = service.userOperationsOnObject(user, object);

		if (Configure.applyCacheToThisMethod("userOperationsOnObject")) {
			// manager was set in the first block because the same config check passed there.
			uooCache = manager.getCache("uooCache");

			// permission is retrieved from the cache. previous user operations on
			// object are stored
			if (permissions == null)
				permissions = new ArrayList();
			permissions.add(new OperOnObject(object, result));

			// A List equals EMPTY_LIST when it is empty, so an empty list result leaves the stored
			// element unchanged; an empty non-List collection would not compare equal.
			if (uooCache != null && !result.equals(Collections.EMPTY_LIST)) {
				uooCache.put(new net.sf.ehcache.Element(user, permissions));
			}
		}
		return result;
	}

	/**
	 * Read-through on upCache keyed by user; a cached entry is returned whole, and users with an
	 * empty permission list query the provider on every call because that result is never stored.
	 */
	public Collection userPermissions(String user) {
		CacheManager manager = null;
		Cache upCache = null;
		Collection permissions = null;
		// 1. Find the Cached objects in the Memory
		if (Configure.applyCacheToThisMethod("userPermissions")) {
			manager = CachePolicy.createCacheManager();
			upCache = manager.getCache("upCache");
			if (upCache != null) {
				Element element = upCache.get(user);
				if (element != null) {
					permissions = (Collection) element.getObjectValue();
					return permissions;
				}
			}
		}

		Collection result = service.userPermissions(user);

		if (Configure.applyCacheToThisMethod("userPermissions")) {
			upCache = manager.getCache("upCache");

			// empty results are not cached
			if (upCache != null && !result.equals(Collections.EMPTY_LIST))
				upCache.put(new Element(user, result));
		}
		return result;
	}

	/**
	 * Shares usCache with defaultUserSessions and prints a line on each hit. An empty list from
	 * the provider is not stored, so a user with no sessions is looked up again each call.
	 */
	public Collection userSessions(String user) {

		CacheManager manager = CachePolicy.createCacheManager();
		Cache usCache = manager.getCache("usCache");

		if (usCache != null) {
			Element element = usCache.get(user);
			if (element != null) {
				System.out.println("EHCACHE used at userSession");
				Collection session = (Collection) element.getObjectValue();
				return session;
			}
		}
		Collection sessions = service.userSessions(user);
		if (usCache != null && !sessions.equals(Collections.EMPTY_LIST))
			usCache.put(new Element(user, sessions));
		return sessions;
	}

}
