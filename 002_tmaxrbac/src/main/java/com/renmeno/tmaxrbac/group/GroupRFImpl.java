/*
 * Answers group-oriented review queries by checking arguments and handing each query to one of two
 * collaborators. The group repository provider serves group, category, derived-group, relation and
 * change-history queries. A wrapped ReviewFunction serves the user, role, subject and access-log
 * queries that follow the common RBAC interface. Many single-argument group queries reject a null
 * argument without touching the provider: they log error record 2010000 and return an immutable
 * empty list, or null in getCategory. The constructor pushes this object's logger into the wrapped
 * review function, and the ssd/dsd role-set queries and getElementofDSDViolating throw
 * UnsupportedOperationException.
 */
package com.renmeno.tmaxrbac.group;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.LimitedCollection;
import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.GroupStructure;
import com.renmeno.tmaxrbac.RepositoryProviderGroup;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class GroupRFImpl implements GroupReviewFunction
{
    /**
     * Source of all group, category, derived-group, relation and change-history data; every group
     * query passes its argument to it unchanged and returns its result as is.
     */
    private RepositoryProviderGroup provider;
    /**
     * Logger for the error and debug records written below; the constructor also installs this
     * same wrapper into reviewfunction, but setLogger later replaces only this field.
     */
    private LogWrapper logger;
    /**
     * Message catalogue taken from Message.getInstance(); getMessage(code) supplies the pattern
     * that MessageFormat fills in for each log record.
     */
    private Message M;
    /**
     * Wrapped review function that answers the user, role, subject, search and access-log queries,
     * which are forwarded without checks.
     */
    private ReviewFunction reviewfunction;
     
    /**
     * Only way to build an instance because the constructor is private; hrf becomes the wrapped
     * review function, and each call makes a new object with its own references.
     */
    public static GroupReviewFunction getInstance(ReviewFunction hrf,RepositoryProviderGroup provider,LogWrapper logger)
    {
        return new GroupRFImpl(hrf,provider,logger);
    }

     private GroupRFImpl(ReviewFunction reviewfunction,RepositoryProviderGroup provider,LogWrapper logger)
    {
        this.reviewfunction = reviewfunction;
        this.provider = provider;
        this.logger = logger;
        M =Message.getInstance();
        // Runs after this.logger is assigned so the wrapped review function receives the same
        // wrapper; a null reviewfunction makes construction fail with NullPointerException here.
        this.reviewfunction.setLogger(this.logger);
    }

    public Collection getBindingGroups(String Category)
    {
        // A null category is logged as error 2010000 and answered with the shared immutable empty
        // list, so callers always get a non-null collection but must not add to it.
        if(Category == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return Collections.EMPTY_LIST;            
        }
        
        // The debug record is written only after this lookup returns, so a provider exception
        // propagates without leaving a debug entry.
        Collection groupList = provider.bindingGroups(Category);
        
        logger.debug(new LogRecord(
                            2300010,MessageFormat.format(
                            M.getMessage(2300010), new String[]{Category})));
        
        return groupList;
    }
    
    public String getCategory(String groupId)
    {
        // Unlike the collection queries, a null id yields null rather than an empty list, and a
        // category from the provider may be null too, so callers must check it.
        if(groupId == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return null;            
        }
        
        String category =  provider.getCategory(groupId);
        
        logger.debug(new LogRecord(
                            2300040,MessageFormat.format(
                            M.getMessage(2300010), new String[]{groupId})));
        
        return category;
    }

    public Collection assignedGroups(String  user)
    {
        if(user == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return Collections.EMPTY_LIST;            
        }
        
        // The user id is the single format argument of message 2300004, so each successful lookup
        // leaves one debug record naming that user.
        Collection groupList = provider.assignedGroups(user);
        
        logger.debug(new LogRecord(
                            2300004,MessageFormat.format(
                            M.getMessage(2300004), new String[]{user})));
        
        return groupList;
    }

    public Collection assignedUsersOfGroup(String  group)
    {
         if(group == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return Collections.EMPTY_LIST;            
        }
         
        // Group-to-users counterpart of assignedGroups: same null handling, and the provider's
        // list comes back unchanged after debug record 2300005 is written.
        Collection userList = provider.assignedUsers(group);
        
        logger.debug(new LogRecord(
                            2300005,MessageFormat.format(
                            M.getMessage(2300005), new String[]{group})));
        
        return userList;
    }

    public Collection authorizedGroups(String  user)
    {
         if(user == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return Collections.EMPTY_LIST;            
        }
        
        // Authorized groups come from a separate provider call from assignedGroups; which groups
        // count as authorized is decided by the provider, not here.
        Collection groupList = provider.authroizedGroups(user);
        
        logger.debug(new LogRecord(
                            2300006,MessageFormat.format(
                            M.getMessage(2300006), new String[]{user})));
        
        return groupList;
    }
    
    public Collection authorizedUsersOfGroup(String  group)
    {
         if(group == null)
        {
               logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
        return Collections.EMPTY_LIST;            
        }
        
        
        // Same shape as assignedUsersOfGroup, differing only in the provider call and debug code
        // 2300007.
        Collection userList = provider.authorizedUsers(group);
        
        logger.debug(new LogRecord(
                            2300007,MessageFormat.format(
                            M.getMessage(2300007), new String[]{group})));
        
        return userList;
    }

    public Collection allAvailableRoles(String  user)
    {      
        if(user == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        // Here the debug record is written before the provider call, so it appears even when the
        // role lookup then throws.
        logger.debug(
                      new LogRecord(2300008,
                      MessageFormat.format(M.getMessage(2300008), new String[]{user})));
        return provider.getAvailableRoleOfUser(user); 
     }

    public Collection allAvailableUser(String role)
    {
        // Only the null case is logged here; a successful lookup writes no debug record.
        if(role == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.getAvailableUserOfRole(role);
    }

    public Collection directAssignedRolesOfGroup(String group)
    {
        // The four direct* and the four inherited* queries share one shape: a null argument gives
        // an error record and the empty list, otherwise the provider's result is returned
        // unchanged with no debug record.
        if(group == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.directAssignedRolesOfGroup(group);
    }

    public Collection directAssignedGroupsOfRole(String roleId)
    {
        if(roleId == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.directAssignedGroupsOfRole(roleId);
    }

    public Collection directAuthorizedRolesOfGroup(String group)
    {
        if(group == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.directAuthorizedRolesOfGroup(group);
    }

    public Collection directAuthorizedGroupsOfRole(String roleID)
    {
        if(roleID == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.directAuthorizedGroupsOfRole(roleID);
    }

    public Collection inheritedAssignedRolesOfGroup(String group)
    {
        if(group == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.inheritedAssignedRolesOfGroup(group);
    }

    public Collection inheritedAssignedGroupsOfRole(String roleId)
    {
        if(roleId == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }

        return provider.inheritedAssignedGroupsOfRole(roleId);
    }

    public Collection inheritedAuthorizedRolesOfGroup(String group)
    {
        // This null check logs under code 10000 with message 10000 instead of 2010000, so log
        // consumers matching code 2010000 will not see it; inheritedAuthorizedGroupsOfRole does
        // the same.
        if(group == null)
        {
            logger.error(new LogRecord(
                            10000,
                            MessageFormat.format(M.getMessage(10000), null)));
            return Collections.EMPTY_LIST;
        }
        return provider.inheritedAuthorizedRolesOfGroup(group);
    }

    public Collection inheritedAuthorizedGroupsOfRole(String roleId)
    {
        if(roleId == null)
        {
            logger.error(new LogRecord(
                            10000,
                            MessageFormat.format(M.getMessage(
                                    10000), null)));
            return Collections.EMPTY_LIST;
        }

        return  provider.inheritedAuthorizedGroupsOfRole(roleId);
    }

    public Collection getChildrenGroup(String group)
    {
        // Last method with an argument check; a null group gets the empty list instead of reaching
        // getChildrenGroups.
        if(group == null)
        {
            logger.error(new LogRecord(
                            2010000,
                            MessageFormat.format(M.getMessage(2010000), null)));
            return Collections.EMPTY_LIST;
        }
        return provider.getChildrenGroups(group);
    }

    public Collection getRootGroupWithCategory(String category)
    {
        // From here on no argument is checked: a null category, group, user or id goes straight to
        // the provider, whose own handling decides the result.
        return provider.getRoots(category);
    }

    public Collection getRootGroupWithoutCategory()
    {
       // Roots are fetched without a category filter, in contrast to getRootGroupWithCategory
       // above.
       return provider.getRoots();
    }

    public Collection getCategorys()
    {
        return provider.findAllCategorys();
    }

    public Collection getParentGroup(String childGroup)
    {
        return provider.getParents(childGroup);
    }

    public Collection derivedGroups()
    {
        // The no-argument form asks the provider for all derived groups, and the overload below
        // narrows the lookup to one user.
        return provider.derivedGroups();
    }

    public Collection derivedGroups(String user)
    {
        return provider.derivedGroups(user);
    }

    public Collection assignedUsersOfDerviedGroup(String drvGroup)
    {
        // Derived-group member, role and authorized-role queries are plain pass-throughs to the
        // matching provider calls.
        return provider.getUsersOfDerivedGroup(drvGroup);
    }

    public Collection assignedRolesOfDerivedGroup(String  drvGroup)
    {
        return provider.assignedRolesOfDerivedGroup(drvGroup);
    }

    public Collection authorizedRolesOfDerivedGroup(String  drvGroup)
    {
        return provider.authorizedRolesOfDerivedGroup(drvGroup);
    }
    
/*
 Common RBAC과 같은 인터페이스 지원*/
    public Collection authorizedRoles(String user)
    {
        // Common-interface role queries ignore groups entirely and return exactly what
        // reviewfunction returns for the same argument.
        return reviewfunction.authorizedRoles(user);
    }

    public Collection authorizedUsers(String role)
    {
        return reviewfunction.authorizedUsers(role);
    }

    public Collection assignedRoles(String user)
    {
        return reviewfunction.assignedRoles(user);
    }

    public Collection assignedUsers(String role)
    {
        return reviewfunction.assignedUsers(role);
    }

    public Collection getChildren(String role)
    {
        return reviewfunction.getChildren(role);
    }

    public Collection getRoot()
    {
        return reviewfunction.getRoot();
    }

    public Collection getParent(String childRole)
    {
        return reviewfunction.getParent(childRole);
    }

    /**
     * Code using the shared interface gets an unchecked exception here rather than an empty
     * result, so it must avoid or catch these calls for this implementation.
     */
    public Collection ssdRoleSets()
    {
        //group structure에서는 지원하지 않는다.
        throw new UnsupportedOperationException();
    }

    public Collection ssdRoleSetRoles(String ssdset)
    {
         //group structure에서는 지원하지 않는다.
         throw new UnsupportedOperationException();
    }

    /**
     * The int-returning set queries also throw instead of returning a sentinel count such as 0.
     */
    public int ssdRoleSetCardinality(String ssdset)
    {
         //group structure에서는 지원하지 않는다.
         throw new UnsupportedOperationException();
    }

    public Collection dsdRoleSets()
    {
         //group structure에서는 지원하지 않는다.
         throw new UnsupportedOperationException();
    }

    public Collection dsdRoleSetRoles(String dsdset)
    {
         //group structure에서는 지원하지 않는다.
         throw new UnsupportedOperationException();
    }

    public int dsdRoleSetCardinality(String dsdset)
    {
         //group structure에서는 지원하지 않는다.
         throw new UnsupportedOperationException();
    }

    public Collection getSubjects()
    {
        return reviewfunction.getSubjects();
    }

    public Collection getElementofSSDViolating()
    {
        // Unlike the ssd role-set queries above, violations are still computed, by the provider
        // rather than the wrapped review function.
        return provider.checkSSDViolating();
    }

    public Collection getElementofDSDViolating()
    {
        //group structure에서는 지원하지 않는다.
        throw new UnsupportedOperationException();
    }

    public Collection getUsers()
    {
        return reviewfunction.getUsers();
    }

    public Collection getMappedUsers()
    {
        return reviewfunction.getMappedUsers();
    }

    public com.renmeno.ansirbac.UserInfo getUserInfoByName(String name)
    {
        // User lookups by name, uid and id all go to reviewfunction, while the group lookups below
        // go to the provider.
        return reviewfunction.getUserInfoByName(name);
    }

    public com.renmeno.ansirbac.UserInfo getUserInfoByUID(String uid){

        return reviewfunction.getUserInfoByUID(uid);
    }

    public com.renmeno.ansirbac.UserInfo getUserInfoByID(String id)
    {
        return reviewfunction.getUserInfoByID(id);
    }

    public GroupInfo getGroupInfoByName(String name)
    {
        return provider.getGroupInfoByName(name);
    }
    
    public GroupInfo getGroupInfoByID(String id)
    {
        return provider.getGroupInfoByID(id);    
    }

    public com.renmeno.tmaxrbac.difference.DifferenceRS getLatestChanges(int changeType,int mode)
    {
        // changeType and mode are forwarded unchanged; their meaning and the shape of the
        // DifferenceRS result are defined by the provider.
        return provider.getLatestChanges(changeType,mode);
    }

    public LimitedCollection getChanges(long from,long to,int changeType,int mode,String searchText,int offSet,int limit)
    {
        // The from/to range, filters and the offSet/limit pair are passed straight through, and
        // paging is carried out by the provider in the returned LimitedCollection.
        return provider.getChanges(from, to, changeType, mode, searchText, offSet, limit);
    }

    public GroupStructure getGroups()
    {
        return provider.getGroups();
    }

    public GroupStructure getRelations()
    {
        // Relations come from getGARelations, a different provider call from getGroups, although
        // both return a GroupStructure.
        return provider.getGARelations();
    }


    public LogWrapper getLogger()
    {
        return this.logger;
    }

    public void setLogger(LogWrapper wrapper)
    {
        // Replaces only this object's logger; reviewfunction keeps the wrapper installed at
        // construction, so its records still go there until it is given a new one.
        this.logger=wrapper;
    }
    
    public Collection searchUser(String type,String condition){
        // Search type and condition are forwarded untouched, with no null check.
        return this.reviewfunction.searchUser(type, condition);
    }
    
    public LimitedCollection getAccessLogs(long from,long to,String userid,String objectID, 
                                            String operation,int result,int offSet,int limit)
    {
        // Access logs are served entirely by reviewfunction; offSet and limit select the page of
        // matching entries.
        return reviewfunction.getAccessLogs(from, to, userid, objectID, operation, result, offSet, limit);
    }
    
    public int getAccessLogsSize(long from,long to,String userid,String objectID, 
                                            String operation,int result)
    {
        // Takes the same filters as getAccessLogs without the paging pair and returns the count
        // reported by reviewfunction.
        return reviewfunction.getAccessLogsSize(from, to, userid, objectID, operation, result);
    }
}
