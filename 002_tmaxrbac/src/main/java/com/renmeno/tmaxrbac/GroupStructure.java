package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * This class is not thread safe.
 */
public class GroupStructure
{
    /**
     * Maps a parent group to its first-level child groups. Keys are looked up through GroupInfo
     * equals and hashCode.
     */
    private Hashtable hierarchy;
    /**
     * Maps a group to its users.
     */
    private Hashtable relation;

    public GroupStructure()
    {
        hierarchy  = new Hashtable();
        relation                 = new Hashtable();
    }
    
    /**
     * Puts the relation between the parent and the child.
     * @param parent
     * @param child
     */
    public void addHierarchy(GroupInfo parent, GroupInfo child)
    {
        Collection children = (Collection)hierarchy.get(parent);
        if(children == null) children     = new ArrayList();

        // Duplicates are kept, so adding the same pair twice lists the child twice.
        children.add(child);
        // The put is needed for a newly created list.
        hierarchy.put(parent, children);
    }

    /**
     * Puts the relation between the group and the user.
     * @param group
     * @param user
     */
    public void addRelation(GroupInfo group, UserInfo user)
    {
        Collection users = (Collection)relation.get(group);
        if(users == null) users = new ArrayList();

        users.add(user);
        relation.put(group, users);
    }
    

    /**
     * Returns the child groups(only first level).
     */
    public Collection getChild(GroupInfo parent)
    {
        Collection result = (Collection)hierarchy.get(parent);
        // An unknown parent gets a new empty list. A known parent gets its stored list, so changes
        // to that list change this structure.
        if(result == null) return new ArrayList();
        return result;
    }
    
    /**
     * Returns the user list which belongs to the group.
     */
    public Collection getUser(GroupInfo group)
    {
        Collection result = (Collection)relation.get(group);
        if(result == null) return new ArrayList();
        return result;        
    }

}
