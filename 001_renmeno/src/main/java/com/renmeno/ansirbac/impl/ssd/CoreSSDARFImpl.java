/*
 * Places an SSD layer over a lower AdvancedReviewFunction for review queries, forwarding each
 * query unchanged to the wrapped function and returning its result as-is, whether a collection, a
 * LimitedCollection or an ObjectModel. The constructor hands this layer's logger to the wrapped
 * function so both write to the same logger.
 */
package com.renmeno.ansirbac.impl.ssd;

import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.dat.Message;

import java.util.Collection;

public class CoreSSDARFImpl implements AdvancedReviewFunction {

    /* the lower layer */
    private AdvancedReviewFunction advreviewfunction;

    private LogWrapper logger;

    private Message message;

    /* repository */
    private RepositoryProvider provider;

    /**
     * The only way to build this layer; the wrapped function must be non-null because the
     * constructor calls setLogger on it.
     */
    public static AdvancedReviewFunction getInstance(
        AdvancedReviewFunction coreAdvRF,
        RepositoryProvider provider,
        LogWrapper logger) {

        return new CoreSSDARFImpl(coreAdvRF, provider, logger);
    }

    private CoreSSDARFImpl(
        AdvancedReviewFunction coreAdvRF,
        RepositoryProvider provider,
        LogWrapper logger) {

        this.provider = provider;
        this.advreviewfunction = coreAdvRF;
        this.logger = logger;
        message = Message.getInstance();
        // Done once, so a later setLogger on this object leaves the wrapped function's logger as
        // it was.
        advreviewfunction.setLogger(this.logger);
    }

    public Collection registeredOperations() {
        return advreviewfunction.registeredOperations();
    }

    public Collection roleOperationsOnObject(String role, String object) {
        return advreviewfunction.roleOperationsOnObject(role, object);
    }

    public Collection rolePermissions(String role) {
        return advreviewfunction.rolePermissions(role);
    }

    public Collection sessionPermissions(String session) {
        return advreviewfunction.sessionPermissions(session);
    }

    public Collection sessionRoles(String session) {
        return advreviewfunction.sessionRoles(session);
    }

    public Collection userOperationsOnObject(String user, String object) {
        return advreviewfunction.userOperationsOnObject(user, object);
    }

    public Collection userPermissions(String user) {
        return advreviewfunction.userPermissions(user);
    }

    public Collection userSessions(String user) {
        return advreviewfunction.userSessions(user);
    }

    public Collection registeredObjects() {
        return advreviewfunction.registeredObjects();
    }

    /**
     * Both idx and max are forwarded untouched; any paging rules are those of the wrapped
     * function.
     */
    public LimitedCollection registeredObjects(int idx, int max) {
        return advreviewfunction.registeredObjects(idx, max);
    }

    public Collection getRootObjects(String classname) {
        return advreviewfunction.getRootObjects(classname);
    }

    public Collection getChildrenObject(String objname) {
        return advreviewfunction.getChildrenObject(objname);
    }

    public Collection getParentObject(String objname) {
        return advreviewfunction.getParentObject(objname);
    }

    public ObjectModel getObject(String objname) {
        return advreviewfunction.getObject(objname);
    }

    public Collection getRoleswithObject(String object) {
        return advreviewfunction.getRoleswithObject(object);
    }

    public LogWrapper getLogger() {
        return logger;
    }

    /**
     * Changes only this layer's logger, not the one held by the wrapped function.
     */
    public void setLogger(LogWrapper wrapper) {
        this.logger = wrapper;
    }

}
