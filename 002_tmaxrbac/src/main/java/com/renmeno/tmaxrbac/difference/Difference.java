/*
 * Mode codes for one recorded change: 0 to 3 describe an edit, 4 to 6 a selection.
 */
package com.renmeno.tmaxrbac.difference;

public interface Difference {
    public static final int NOCHANGE = 0x0000;
    public static final int ADDED = 0x0001;
    public static final int REMOVED = 0x0002;
    public static final int RENAMED = 0x0003;

    public static final int SELECT_USERCHANGE = 0x0004;
    public static final int SELECT_GROUPCHANGE = 0x0005;
    public static final int SELECT_USERGROUPCHANGE = 0x0006;

    public int getMode ();
}
