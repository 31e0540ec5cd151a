/*
 * Contract for a schedule configuration read from a stream by init, which lists task names and,
 * per task name, their running times; DayTime pairs a day with a time value.
 */
package com.renmeno.tmaxrbac.util;

import java.io.InputStream;
import java.util.Collection;

public interface SchedulerConf {
    public static final class Once {
    }
    public static class DayTime {
        public int day;
        public int time;
        public DayTime(int day, int time) {
            this.day = day;
            this.time = time;
        }
    }
    public void init(InputStream is) throws Exception;
    public Collection getTasks();
    public Collection getRunningTime(String taskname);
}
