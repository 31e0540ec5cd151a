/*
 * Groups the changes found for one uid at one time, and orders these groups by time, then by uid.
 */
package com.renmeno.tmaxrbac.difference;

import java.util.ArrayList;
import java.util.List;

public class DifferenceRS implements Comparable {
    /**
     * Public, so callers add entries directly.
     */
    public List diffs = new ArrayList();
    private long time;
    private String uid;

    public DifferenceRS ( String uid, long time ) {
        this.uid = uid;
        this.time = time;
    }

    public String getUID () {
        return uid;
    }

    public long getTime () {
        return time;
    }

    public int compareTo ( Object o ) {
        if ( o == null || !( o instanceof DifferenceRS ) ) return -1;

        DifferenceRS drs = (DifferenceRS)o;

        // Clamped to the int range, since a long difference can overflow an int cast; for example,
        // times 5000 and 2000 give 3000.
        long d = time - drs.getTime();

        if ( d == 0 )
            return uid.compareTo(drs.getUID());
        if ( d > Integer.MAX_VALUE )
            return Integer.MAX_VALUE;
        else if ( d < Integer.MIN_VALUE )
            return Integer.MIN_VALUE;

        return (int)d;
    }

    public String toString () {
        StringBuffer sb = new StringBuffer();

        sb.append(uid);
        sb.append(':');
        sb.append(time);
        sb.append(':');
        sb.append(diffs.toString());

        return sb.toString();
    }
}
