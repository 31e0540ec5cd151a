/*
 * Records one change to a group's place in the hierarchy as a mode code together with the group
 * and its parent. added, removed and renamed set modes 1, 2 and 3, while save stores any mode
 * given. toString fills catalog messages 2590007 and 2590008 for modes 1 and 2, and equals matches
 * on group, parent and mode.
 */
package com.renmeno.tmaxrbac.difference;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;

/**
 * RS가 저장하는 그룹의 변화상태 
 */
public class GroupDifference implements Difference {
    private GroupInfo group;
    private GroupInfo parent;
    /**
     * Stays 0 until one of the setters has been called.
     */
    private int mode;

    public void added(GroupInfo group, GroupInfo parent) {
        mode = 1;
        this.group = group;
        this.parent = parent;
    }

    public void removed(GroupInfo group, GroupInfo parent) {
        mode = 2;
        this.group = group;
        this.parent = parent;
    }

    public void renamed(GroupInfo group, GroupInfo parent) {
        mode = 3;
        this.group = group;
        this.parent = parent;
    }
    
    public void save(int mode, GroupInfo group, GroupInfo parent) {
        this.mode = mode;
        this.group = group;
        this.parent = parent;
    }
    
    public int getMode() {
        return mode;
    }

    public GroupInfo getParent() {
        return parent;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public String toString() {
        if (mode == 1) {
            return MessageFormat.format(Message.getInstance()
                    .getMessage(2590007), group, parent);
        }

        if (mode == 2) {
            return MessageFormat.format(Message.getInstance()
                    .getMessage(2590008), group,
                    parent);
        }

        // Mode 3 and any other code print in raw form as mode:group:parent.
        return mode+":"+group+":"+parent;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof GroupDifference))
            return false;

        GroupDifference gd = (GroupDifference) o;

        // A null parent equals only another null parent. A null group on this side throws
        // NullPointerException.
        if (getParent() == null)
            return getGroup().equals(gd.getGroup()) &&
                   gd.getParent() == null && getMode() == gd.getMode();

        return getGroup().equals(gd.getGroup()) &&
                   getParent().equals(gd.getParent()) && getMode() == gd
                .getMode();
    }
}
