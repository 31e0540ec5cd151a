/*
 * Records one resource change: added sets mode 1 and removed sets mode 2, each replacing the
 * stored resource, so only the latest call is kept; mode is 0 before either.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.tmaxrbac.difference.Difference;

public class ResourceDifference implements Difference {
    private ObjectModel resource;
    private int mode;
    public int getMode() {
        return mode;
    }
    public void added(ObjectModel resource) {
        this.mode = 1;
        this.resource = resource;
    }
    public void removed(ObjectModel resource) {
        this.mode = 2;
        this.resource = resource;
    }
    public ObjectModel getResource() {
        return resource;
    }
}
