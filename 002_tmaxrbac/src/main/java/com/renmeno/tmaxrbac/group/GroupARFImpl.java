package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RbacConstants;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupAdvReviewFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

/**
 * Group-aware review functions. Group and user permission queries and group session queries go to
 * the repository provider, and the rest pass straight to the wrapped review function.
 */
public class GroupARFImpl implements GroupAdvReviewFunction {
	private RepositoryProviderGroup provider;
	private LogWrapper logger;
	private Message M;

	private AdvancedReviewFunction advreviewfunction;

	public static GroupAdvReviewFunction getInstance(AdvancedReviewFunction  harf, RepositoryProviderGroup provider, LogWrapper w) {
		return new GroupARFImpl(harf, provider, w);
	}

	/**
	 * The wrapped function is handed this logger here, so both write to the same wrapper from the
	 * start.
	 */
	private GroupARFImpl(AdvancedReviewFunction advancedreviewfunction, RepositoryProviderGroup provider, LogWrapper w) {
		this.advreviewfunction = advancedreviewfunction;
		this.provider = provider;
		this.logger = w;
        M = Message.getInstance();
        advreviewfunction.setLogger(logger);
	}

	/**
	 * Returns the currently registered operations.
	 *
	 * @return Collection
	 */

	public Collection registeredOperations() {
		return advreviewfunction.registeredOperations();
    }

	/**
	 * Group Direct Permissions
	 *
	 * @return Collection
	 * @param String group
	 */

	public Collection directGroupPermissions(String group) {
		// A null group is logged as error 2010000 and answered with the shared immutable empty
		// list, never null.
		if ( group == null ) {
            logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
            return Collections.EMPTY_LIST;
        }else
			return provider.directGroupPermissions(group);
	}

	/**
	 * Group Inherited Permissions
	 *
	 * @param group
	 *            String
	 * @return Collection
	 */
	public Collection inheritedGroupPermissions(String group) {
		if ( group == null ) {
            logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
            return Collections.EMPTY_LIST;
        }

		return provider.inheritedGroupPermissions(group);
	}

	/**
	 * Returns the operations that a role instance is granted to perform on
	 * a particular object.
	 *
	 * @name roleOperationsOnObject
	 * @return java.util.Collection
	 * @param role
	 *            java.lang.String
	 * @param object
	 *            java.lang.String
	 */

	public Collection roleOperationsOnObject(String role, String object) {
		// Arguments pass through unchecked, so null handling is left to the wrapped function.
		return advreviewfunction.roleOperationsOnObject(role, object);
	}

	/**
	 * Returns the permissions that are granted to a role instance.
	 *
	 * @return Collection
	 * @param role String
	 */

	public Collection rolePermissions(String role) {
		return advreviewfunction.rolePermissions(role);
	}

	/**
	 * Returns the operations that a user is granted to perform on an object.
	 *
	 * @return Collection
	 * @param user   String that identifies a user
	 * @param object String object for which the operations are to be determined
	 */
	public Collection userOperationsOnObject(String user, String object) {
		 // One null argument is enough to log 2010000 and return the empty list.
		 if ( user == null || object == null )
	           logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
	    else
	    	return provider.userOperationsOnObject(user, object);

	    return Collections.EMPTY_LIST;

	}

	/**
	 * Returns the permissions that are granted to a user instance.
	 *
	 * @return Collection
	 * @param user identifies the user for which the permissions are to be determined
	 */
	public Collection userPermissions(String user) {
		// Same contract as the group lookups: a null user is logged and gets the empty list, not
		// null.
		if ( user == null )
			logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
		else
            return provider.userPermissions(user);

		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of permission that a session is currently granted to perform.
	 *
	 * @return Collection
	 * @param sessionId String that identifies a session
	 */

	public Collection sessionPermissions(String sessionId) {
		return advreviewfunction.sessionPermissions(sessionId);
	}

	/**
	 * Returns the collection of role instance names that are assigned to a session.
	 *
	 * @return Collection Collection of session roles
	 * @param session String that identifies a session
	 */

	public Collection sessionRoles(String session) {
		return advreviewfunction.sessionRoles(session);
	}

	/**
	 * The registeredObjects function is used to get a list of currently registered objects.
	 *
	 * @return Collection
	 */
	public Collection registeredObjects() {
		return advreviewfunction.registeredObjects();
    }

	/**
	 * The registeredObjects function is used to get a list of currently registered paged objects.
	 *
	 * @return LimitedCollection
	 * @param maxRecords
	 *            int
	 * @param recordIndex
	 *            int
	 */

	public LimitedCollection registeredObjects(int recordIndex, int maxRecords) {
		return advreviewfunction.registeredObjects(recordIndex, maxRecords);
	 }

	/**
	 * Returns the session IDs that have been created by a user. With automatic sessions enabled the
	 * default sessions of the user are returned.
	 *
	 * @return Collection
	 * @param  uid String identifies the user for which the sessions are to be determined
	 */
	public Collection userSessions(String uid) {
		 if ( uid == null ) {
	            logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
	            return Collections.EMPTY_LIST;
	        } else {
	            // With automatic sessions on, the provider's default sessions are returned in
	            // place of those the wrapped function tracks.
	            if ( !Configure.isAutoSession() )
	                return advreviewfunction.userSessions(uid);
	            else
	                return provider.defaultUserSessions(uid);
	        }
	}

	/**
	 * Returns the group and derived group sessions of a user.
	 *
	 * @return Collection
	 * @param  uid String identifies the user for which the sessions are to be determined
	 */

	public Collection getUserSessionsByGroup(String uid) {
		if ( uid == null ) {
            logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
            return Collections.EMPTY_LIST;
        }
        else {
            // addAll writes into the collection the provider returned, so that collection must
            // accept additions. Derived-group sessions are added into it.
            Collection col = provider.userSessionsByGroup(uid);
            col.addAll(provider.userSessionsBydrvGroup(uid));

            return col;
        }
	}

	/**
	 * Returns the group or derived group sessions of a group, depending on the classification.
	 *
	 * @return Collection
	 * @param  groupName String identifies the group for which the sessions are to be determined
	 */
	public Collection getGroupSessions(int classification, String groupName) {
		if ( groupName == null ) {
            logger.error(new LogRecord(2010000,MessageFormat.format(M.getMessage(2010000),null)));
            return Collections.EMPTY_LIST;
        }

        // Any other classification returns the empty list without logging, unlike a null name.
        switch (classification) {
            case RbacConstants.NormalGroup:
                return provider.groupSessions(groupName);
            case RbacConstants.DerivedGroup:
                return provider.drvgroupSessions(groupName);
            default:
                break;
        }

        return Collections.EMPTY_LIST;
	}

	/**
	 * Returns the roles of a group session.
	 *
	 * @return Collection
	 * @param  sessionId String identifies the group session.
	 */
	public Collection groupSessionRoles(int classification, String sessionId) {
        // No null check here: classification and sessionId reach the provider as given.
        return provider.groupSessionRoles(classification, sessionId);
    }

	/**
	 * @return ObjectModel
	 * @param objname
	 *            java.lang.String
	 */
	public ObjectModel getObject(String objname) {
		return advreviewfunction.getObject(objname);
	}

	/**
	 * @return Collection
	 * @param classname
	 *            java.lang.String
	 */

	public Collection getRootObjects(String classname) {
		return advreviewfunction.getRootObjects(classname);
	}

	/**
	 * @return Collection
	 * @param parent
	 *            java.lang.String
	 */

	public Collection getChildrenObject(String parent) {
		return advreviewfunction.getChildrenObject(parent);
	}

	/**
	 * @return Collection
	 * @param child
	 *            java.lang.String
	 */

	public Collection getParentObject(String child) {
		return advreviewfunction.getParentObject(child);
	}

	/**
	 * @return Collection
	 * @param object
	 *            java.lang.String
	 */

	public Collection getRoleswithObject(String object) {
		return advreviewfunction.getRoleswithObject(object);
    }

	public LogWrapper getLogger() {
		return this.logger;
	}

	/**
	 * Replaces only this object's logger. The wrapped function keeps the one it was given at
	 * construction.
	 */
	public void setLogger(LogWrapper w) {
		this.logger = w;
	}
}
