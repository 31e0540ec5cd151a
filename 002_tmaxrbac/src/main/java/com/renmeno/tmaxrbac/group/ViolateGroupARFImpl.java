/*
 * Answers review queries over groups, users, sessions and objects by combining a
 * RepositoryProviderGroup with a wrapped AdvancedReviewFunction. Group and user queries go to the
 * provider behind a null guard that logs 2010000 and returns an immutable empty list. Role,
 * session and object queries are forwarded to the AdvancedReviewFunction unchanged.
 * Configure.isAutoSession() decides which source supplies a user's sessions. The wrapped function
 * is given this object's logger at construction.
 */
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

public class ViolateGroupARFImpl implements GroupAdvReviewFunction {
    /**
     * Supplies group, derived-group and user queries, plus default sessions when auto sessions are
     * on.
     */
    private RepositoryProviderGroup      provider;
    private          LogWrapper          logger;
    private          Message                  M;
    /**
     * Wrapped review function for role, session and object queries. It receives this object's
     * logger in the constructor, while setLogger later changes only this class.
     */
    private  AdvancedReviewFunction      advreviewfunction;

    /**
     * Factory replacing the private constructor; returns a new instance on each call.
     */
    public static ViolateGroupARFImpl getInstance(AdvancedReviewFunction advancedreviewfunction, RepositoryProviderGroup provider, LogWrapper logger) {
        return new ViolateGroupARFImpl(advancedreviewfunction, provider, logger);
    }

    private ViolateGroupARFImpl(AdvancedReviewFunction advancedreviewfunction, RepositoryProviderGroup provider, LogWrapper logger) {
        this.advreviewfunction    = advancedreviewfunction;
        this.provider               = provider;
        this.logger                 = logger;
        M                           = Message.getInstance();

        advreviewfunction.setLogger(this.logger);
    }
    

    public Collection registeredOperations(){
        return advreviewfunction.registeredOperations();
    }
    


    /**
     * A null group is logged and answered with Collections.EMPTY_LIST, which callers cannot
     * modify; inheritedGroupPermissions behaves the same.
     */
    public Collection directGroupPermissions(String group) {
        if(group == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            return provider.directGroupPermissions(group);
        }
    }


    public Collection inheritedGroupPermissions(String group) {
        if(group == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            return provider.inheritedGroupPermissions(group);
        }
    }

    public Collection roleOperationsOnObject(String role, String object){
        return advreviewfunction.roleOperationsOnObject(role, object);
    }
    
    public Collection rolePermissions(String role){
        return advreviewfunction.rolePermissions(role);
    }
    
    /**
     * Answered by the provider rather than the wrapped function, as userPermissions is; either
     * null argument yields the empty list.
     */
    public Collection userOperationsOnObject(String user, String object){
        if(user == null || object == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            return provider.userOperationsOnObject(user, object);
        }
    }

    public Collection userPermissions(String user){
        if(user == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            return provider.userPermissions(user);
        } 
    }

    public Collection sessionPermissions(String session){
        return advreviewfunction.sessionPermissions(session);
    }


    public Collection sessionRoles(String session){
        return advreviewfunction.sessionRoles(session);
    }

    public Collection registeredObjects(){
        return advreviewfunction.registeredObjects();
    }

    public LimitedCollection registeredObjects(int idx, int max){
        return advreviewfunction.registeredObjects(idx, max);
    }

    public Collection userSessions(String user){
        if(user == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }

        // With auto sessions the provider's default sessions are returned, the same source that
        // checkAcces in GroupSFImpl draws from; otherwise the wrapped function answers.
        if(!Configure.isAutoSession()) {
            return advreviewfunction.userSessions(user);
        }else {
            return provider.defaultUserSessions(user);
        }
    }

    public Collection getUserSessionsByGroup(String user) {
        if(user == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            // The derived-group sessions are appended to the collection the provider returned for
            // plain groups, and that same collection is returned, so it must accept addAll.
            Collection userSessions = provider.userSessionsByGroup(user);
            Collection userSessions1 = provider.userSessionsBydrvGroup(user);

            userSessions.addAll(userSessions1);
            return userSessions;
        }
    }


    // classification 65296 selects the group, 65297 the derived group
    public Collection getGroupSessions(int classification, String group) {
        if(group == null) {
            logger.error(new LogRecord(2010000,
                         MessageFormat.format(M.getMessage(2010000), null)));

            return Collections.EMPTY_LIST;
        }
        else {
            // An unknown classification yields an empty list without logging, unlike the
            // null-group case.
            switch(classification) {
                case RbacConstants.NormalGroup:
                    return provider.groupSessions(group);
                case RbacConstants.DerivedGroup:
                    return provider.drvgroupSessions(group);
                default:
                    return Collections.EMPTY_LIST;
            }
        }
    }


    /**
     * classification and sessionId reach the provider without a null check or classification
     * filter.
     */
    public Collection groupSessionRoles(int classification, String sessionId) {
        return provider.groupSessionRoles(classification, sessionId);
    }

    public ObjectModel getObject(String objname) {
        return advreviewfunction.getObject(objname);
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

    public Collection getRoleswithObject(String object) {
        return advreviewfunction.getRoleswithObject(object);
    }

    public LogWrapper getLogger() {return logger;}
    public void setLogger(LogWrapper logger) {this.logger = logger;}
}
