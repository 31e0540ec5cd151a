/*
 * Records one change to a user's membership in a group, as a mode code. added and removed fix the
 * mode, while save takes any code. toString formats added and removed changes through message
 * templates and any other mode as raw fields. equals needs group, user and mode to match.
 */
package com.renmeno.tmaxrbac.difference;

import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.dat.Message;

import java.text.MessageFormat;

public class UserDifference implements Difference {
    private UserInfo user;
    private GroupInfo group;
    private int mode;

    public void added ( UserInfo user, GroupInfo parent ) {
        this.mode = ADDED;
        // The parent argument is kept as this record's group.
        this.group = parent;
        this.user = user;
    }

    public void removed ( UserInfo user, GroupInfo parent ) {
        this.mode = REMOVED;
        this.group =  parent;
        this.user = user;
    }

    /**
     * Any mode is accepted, including selection codes; there is no renamed setter.
     */
    public void save ( int mode, UserInfo user, GroupInfo group ) {
        this.mode = mode;
        this.user = user;
        this.group = group;
    }

    public int getMode () {
        return mode;
    }

    public UserInfo getUser () {
        return user;
    }

    public GroupInfo getGroup () {
        return group;
    }

    public String toString () {
        // User is passed as {0} and group as {1} of the template.
        if ( mode == ADDED )
            return MessageFormat.format(Message.getInstance().getMessage(2590005), user, group);
        else if ( mode == REMOVED )
            return MessageFormat.format(Message.getInstance().getMessage(2590006), user, group);
        else {
            // For example, mode 4 gives "4:" followed by the user, a colon and the group.
            StringBuffer sb = new StringBuffer();

            sb.append(mode);
            sb.append(":");
            sb.append(user);
            sb.append(":");
            sb.append(group);

            return sb.toString();
        }
    }

    public boolean equals ( Object o ) {
        if ( o == null || !( o instanceof UserDifference ) )
            return false;

        UserDifference gd = (UserDifference)o;

        // Both group and user must be non-null on this side, or a NullPointerException is thrown.
        return getGroup().equals(gd.getGroup()) && getUser().equals(gd.getUser())
                && getMode() == gd.getMode();
    }
}
