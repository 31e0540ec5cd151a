/*
 * Named unit of work, implemented by ResourceChangeWatcher through getName and run.
 */
package com.renmeno.tmaxrbac.util;

public interface Task {
    public String getName();
    public void run();
}
