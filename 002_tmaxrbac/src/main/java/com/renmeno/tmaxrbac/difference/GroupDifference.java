/*
 * Records one change to a group, together with its parent, as a mode code. Each setter overwrites
 * all three fields, so one instance holds a single change, and the last call wins. toString
 * renders added and removed changes through message templates and any other mode as raw fields.
 * equals compares group, parent and mode.
 */
package com.renmeno.tmaxrbac.difference;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;

public class GroupDifference implements Difference {
    private GroupInfo group;
    private GroupInfo parent;
    private int mode;

    public void added ( GroupInfo group, GroupInfo parent ) {
        this.mode = ADDED;
        this.group = group;
        this.parent = parent;
    }

    public void removed ( GroupInfo group, GroupInfo parent ) {
        this.mode = REMOVED;
        this.group = group;
        this.parent = parent;
    }

    public void renamed ( GroupInfo group, GroupInfo parent ) {
        this.mode = RENAMED;
        this.group = group;
        this.parent = parent;
    }

    /**
     * Accepts any mode, including the selection codes, with no check.
     */
    public void save ( int mode, GroupInfo group, GroupInfo parent ) {
        this.mode = mode;
        this.group = group;
        this.parent = parent;
    }

    public int getMode () {
        return mode;
    }

    public GroupInfo getParent () {
        return parent;
    }

    public GroupInfo getGroup () {
        return group;
    }

    public String toString () {
        // Group is passed as argument {0} and parent as {1} of the template.
        if ( mode == ADDED )
            return MessageFormat.format(Message.getInstance().getMessage(2590007), group, parent);
        else if ( mode == REMOVED )
            return MessageFormat.format(Message.getInstance().getMessage(2590008), group, parent);
        else {
            // Other modes print raw fields; for example, RENAMED gives "3:" followed by the group,
            // a colon and the parent.
            StringBuffer sb = new StringBuffer();

            sb.append(mode);
            sb.append(":");
            sb.append(group);
            sb.append(":");
            sb.append(parent);

            return sb.toString();
        }
    }

    public boolean equals ( Object o ) {
        if ( o == null || !( o instanceof GroupDifference ) )
            return false;

        GroupDifference gd = (GroupDifference)o;

        // A null parent equals only a null parent; the group must be non-null here or a
        // NullPointerException is thrown.
        if ( getParent() == null )
            return getGroup().equals(gd.getGroup()) && gd.getParent() == null && getMode() == gd.getMode();

        return getGroup().equals(gd.getGroup()) && getParent().equals(gd.getParent())
                && getMode() == gd.getMode();
    }
}
