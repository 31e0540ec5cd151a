package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Message;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * The timer calls run() every 500 ms. Tasks with day <= 0 run on the next tick and are dropped.
 * Other tasks run at most once a day, when the weekday and the minute match.
 */
public class Scheduler extends TimerTask {
    public final static long _500MS = 500;

    private Timer t = new Timer();
    private Calendar c = new GregorianCalendar();
    private List tasks = new ArrayList();
    private static Log logger = new SimpleLog(Scheduler.class.getName());
    private static Message M = Message.getInstance();
    static class _Task {
        Task task;
        int day;
        int time;
        int today;
        boolean hasRun;
        _Task(Task task, int day, int time) {
            this.task = task;
            this.day = day;
            this.time = time;
        }
    }
    public boolean init(SchedulerConf schedulerConf) {
        Collection col = schedulerConf.getTasks();
        if (col != null && col.size() > 0) {
            Iterator itr = col.iterator();
            while(itr.hasNext()) {
                Task task = (Task)itr.next();
                Collection times = schedulerConf.getRunningTime(task.getName());
                Iterator itr2 = times.iterator();
                while(itr2.hasNext()) {
                    Object o = itr2.next();
                    if (o instanceof SchedulerConf.DayTime) {
                        SchedulerConf.DayTime dt = (SchedulerConf.DayTime)o;
                        addTask(task, dt.day, dt.time);
                    } else if (o instanceof SchedulerConf.Once) {
                        // Once becomes day -1, which run() treats as a single run on the next
                        // tick.
                        addTask(task, -1, -1);
                    }
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Never returns. The process ends only through System.exit in run(), once the task list is
     * empty.
     */
    public void start() {
        t.schedule(this, _500MS, _500MS);
        while(true) {
            try {
                Thread.currentThread().sleep(10000);
            } catch(InterruptedException ex) {}
        }
    }
    public void stop() {
        t.cancel();
    }
    /**
     * The third value is compared in canRun with minutes since midnight.
     */
    public void addTask(Task task, int day, int hour) {
        tasks.add(new _Task(task, day, hour));
    }
    /**
     * day must equal Calendar.DAY_OF_WEEK. time is in minutes since midnight, so 14:30 is 14*60+30
     * = 870.
     */
    boolean canRun(_Task task) {
        c.setTime(new Date());
        int _day = c.get(Calendar.DAY_OF_WEEK);
        if (task.day == 0 || task.day == _day) {
            // Year*1000 + day-of-year gives one key per calendar day. A new key clears hasRun so
            // the task can run again.
            int _today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
            if (task.today == 0 || _today != task.today) {
                task.hasRun = false;
                task.today = _today;
            }
            // Many 500 ms ticks fall inside the matching minute, and hasRun limits them to one
            // run. If the timer thread is busy for that whole minute, the day's run is skipped.
            if ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) == task.time &&
            !task.hasRun) {
                task.hasRun = true;
                return true;
            }
        }

        return false;
    }
    public void run() {
        try {
            // Exits the JVM once every one-shot task has run and no recurring task remains.
            if (tasks.size() == 0) System.exit(0);
            int i = 0;
            while (i < tasks.size()) {
                _Task task = (_Task)tasks.get(i);
                // The index is not advanced after a removal, so it points at the element that
                // moved into this slot.
                if (task.day <= 0) {
                    _run(task);
                    tasks.remove(i);
                } else {
                    if (canRun(task)) _run(task);
                    i++;
                }
            }
        } catch(Exception ex) {
            logger.fatal(new LogRecord(2500000, Util.toString(ex)));
        }
    }
    private void _run(_Task task) {
        logger.info(new DefaultLogRecord(2590003, 3, System.currentTimeMillis(),
        MessageFormat.format(M.getMessage(2590003), task.task.getName()), null));
        task.task.run();
        logger.info(new DefaultLogRecord(2590004, 3, System.currentTimeMillis(),
        MessageFormat.format(M.getMessage(2590004), task.task.getName()), null));
    }
    static void usage(String m) {
        System.out.println("Tmaxsoft SKIAM Scheduler v1.0");
        System.out.println("usage:");
        System.out.println("java " + Scheduler.class.getName() + " [config_class] [config_file]");
        System.out.println("");
        if (m != null) System.out.println(m);
    }
    /**
     * start() blocks forever, so System.exit here is reached only after a failure or when there
     * are no tasks.
     */
    public static void schedule(SchedulerConf conf, String configure) {
        Scheduler scheduler = new Scheduler();
        try {
            FileInputStream fis = new FileInputStream(configure);
            conf.init(fis);
            fis.close();
            if (scheduler.init(conf)) {
                logger.info(new DefaultLogRecord(2590002, 3, System.currentTimeMillis(),
                M.getMessage(2590002), null));
                scheduler.start();
            } else usage("no Task");
        } catch(Exception ex) {
            usage(Util.toString(ex));
        }
        System.exit(0);
    }
    /**
     * args[0] names a SchedulerConf class with a public no-argument constructor, and args[1] is
     * the config file path.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            usage(null);
            System.exit(0);
        }
        Scheduler scheduler = new Scheduler();
        try {
for (int i = 0; i < args.length; i++) {
System.out.println(args[i]);
}
            SchedulerConf conf = (SchedulerConf)Class.forName(args[0]).newInstance();
            FileInputStream fis = new FileInputStream(args[1]);
            conf.init(fis);
            fis.close();
            if (scheduler.init(conf)) {
                logger.info(new DefaultLogRecord(2590002, 3, System.currentTimeMillis(),
                M.getMessage(2590002), null));
                scheduler.start();
            } else usage("no Task");
        } catch(Exception ex) {
            usage(Util.toString(ex));
        }
        System.exit(0);
    }
}
