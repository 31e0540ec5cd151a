/*
 * Declares the query operations of the RBAC invoker: listing operations, permissions by role, user
 * or session, the roles in a session, a user's sessions, and the registered objects with their
 * parents, children and the roles tied to one object. Results are raw Collections, except the
 * paged object listing and the single-object lookup.
 */
package com.renmeno.ansirbac;

import java.util.Collection;

/**
 * <p>
 * <code>AdvancedReviewFunction</code>
 * </p>
 * RBACInvoker의 Function interface 중 Advanced Review(Administration 4 RBAC)에 대한 
 * interface를 정의한다.
 */
public interface AdvancedReviewFunction
{
	Collection registeredOperations();
	Collection  rolePermissions(String role);
	Collection  userPermissions(String userID);
	Collection  sessionRoles(String sessionID);
	Collection  sessionPermissions(String sessionID);
	Collection  roleOperationsOnObject(String role, String object);
	Collection  userOperationsOnObject(String userID, String object);
	Collection userSessions(String userID);
	
	Collection registeredObjects();
	/**
	 * Paged listing by start and length returns a LimitedCollection, which carries a max value on
	 * success or an error code on failure.
	 */
	LimitedCollection registeredObjects(int start,int length);
	Collection getRootObjects(String expression);
	Collection getChildrenObject(String relativeObjectData);
	Collection getParentObject(String relativeObjectData);
	
	ObjectModel getObject(String objectID);
	Collection getRoleswithObject(String objectID);

	LogWrapper getLogger();
	void setLogger(LogWrapper log);
}
