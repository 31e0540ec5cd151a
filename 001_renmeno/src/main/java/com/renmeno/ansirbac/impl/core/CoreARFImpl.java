/*
 * Read-only review queries over the access control data, answered by the RepositoryProvider.
 * Methods that check arguments log message 2010000 on a null argument and return the shared
 * immutable empty list instead of calling the provider. The object queries have no such checks and
 * pass straight through. userSessions picks between two provider lookups based on the global
 * automatic session setting.
 */
package com.renmeno.ansirbac.impl.core;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class CoreARFImpl implements AdvancedReviewFunction {

    /**
     * Sole data source for every query here.
     */
    private RepositoryProvider provider;

    /**
     * Used only to report null arguments; can be swapped through setLogger.
     */
    private LogWrapper logger;

    private Message M;

    public static AdvancedReviewFunction getInstance(RepositoryProvider provider,
            LogWrapper logger) {
        return new CoreARFImpl(provider, logger);
    }

    private CoreARFImpl(RepositoryProvider provider, LogWrapper logger) {
        this.provider = provider;
        this.logger = logger;
        M = Message.getInstance();
    }

    public Collection registeredOperations() {
        return provider.getOperations();
    }

    public Collection roleOperationsOnObject(String role, String object) {
        if (role == null || object == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            // Collections.EMPTY_LIST is immutable, so callers that try to add to a result on this
            // path get an UnsupportedOperationException.
            return Collections.EMPTY_LIST;
        }

        return provider.roleOperationsOnObject(role, object);
    }

    public Collection rolePermissions(String role) {
        if (role == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.rolePermissions(role);
    }

    public Collection sessionPermissions(String session) {
        if (session == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.sessionPermissions(session);
    }

    public Collection sessionRoles(String session) {
        if (session == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.sessionRoles(session);
    }

    public Collection userOperationsOnObject(String user, String object) {
        if (user == null || object == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.userOperationsOnObject(user, object);
    }

    public Collection userPermissions(String user) {
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.userPermissions(user);
    }

    public Collection userSessions(String user) {
        if (user == null) {
            logger.error(new LogRecord(2010000, MessageFormat.format(M
                    .getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        // In manual session mode the user's explicit sessions are returned; in automatic mode the
        // provider's default sessions for the user are returned instead.
        if (!Configure.isAutoSession()) {
            return provider.userSessions(user);
        } else {
            return provider.defaultUserSessions(user);
        }
    }

    /**
     * The start index and the maximum are handed to the provider unchanged, and the paged result
     * is returned as is.
     */
    public LimitedCollection registeredObjects(int idx, int max) {
        return provider.getAllObjects(idx, max);
    }

    public Collection registeredObjects() {
        // Calls the paged query with index 0 and maximum 0 and returns only the wrapped
        // collection, dropping the paging information.
        return registeredObjects(0, 0).getCollection();
    }

    /**
     * This and the following object queries do no null check or logging; the provider's result,
     * including null handling, is returned as is.
     */
    public Collection getRootObjects(String classname) {
        return provider.getRootObjects(classname);
    }

    public Collection getChildrenObject(String objname) {
        return provider.getChildrenObject(objname);
    }

    public Collection getParentObject(String objname) {
        return provider.getParentObject(objname);
    }

    public ObjectModel getObject(String objcode) {
        return provider.getObject(objcode);
    }

    public Collection getRoleswithObject(String object) {
        return provider.getRoleswithObject(object);
    }

    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * No null check is made; later null-argument reports go to this wrapper.
     */
    public void setLogger(LogWrapper wrapper) {
        logger = wrapper;
    }
}
