/*
 * Periodically compares the users known to the review function with the mapped users and reports
 * the differences through configured notifiers. All settings come from Synch.properties, which the
 * static block loads once. The constructor builds the connection pool, an optional legacy adapter,
 * the admin and review objects, and the notifier list. Each timer run finds unmapped users
 * (reported as added) and mapped users missing from the user list (reported as removed). It can
 * add or delete those users itself, then sends one message per notifier. Per-notifier history in
 * differ1 and differ2 stops the same users from being reported again when automatic setting is
 * off.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.LogRecord;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Synch extends TimerTask {
    private GroupReviewFunction reviewfunction;
    private GroupAdminCommand admincommand;
    private Log logger;
    private Message M;
    private Collection Notifier;
    /**
     * differ1[i] and differ2[i] hold the users already reported as added or removed to the i-th
     * notifier, in the notifier list's iteration order; they are sized once, so the list must not
     * change afterwards.
     */
    private Collection[] differ1;
    private Collection[] differ2;

    /**
     * Each flag becomes true only when its property is exactly "true".
     */
    private boolean autoSet_add = false;
    private boolean autoSet_delete = false;

    private static PropertyResourceBundle prb;

    public Synch() {
        M = Message.getInstance();
        logger = LogFactory.getLog(Synch.class);
        try {
            String poolname = getProperty("poolname");
            // The pool class, and later the adapter and notifier classes, are created through
            // Class.newInstance, so each needs a public no-argument constructor.
            ConnectionPool pool = (ConnectionPool) Class.forName(poolname).newInstance();
            String type = getProperty("Type");
            TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory.getFactory(logger);
            factory.registConnectionPool(pool);
            if (type.compareTo("Legacy") == 0) {
                LegacyInfoAdapter adapter = (LegacyInfoAdapter) Class.forName(getProperty(
                "adapter")).newInstance();
                factory.registLegacyAdapter(adapter);
            }

            admincommand = factory.getGroupAdminCommand();
            reviewfunction = factory.getGroupReviewFunction();

            // If either property is absent, getProperty returns null and compareTo throws; the
            // catch below logs it, and every field set after that point stays null.
            if (getProperty("autoset_Add").compareTo("true") == 0)
                autoSet_add = true;
            if (getProperty("autoset_Delete").compareTo("true") == 0)
                autoSet_delete = true;

            registNotifier();
            differ1 = new Collection[Notifier.size()];
            differ2 = new Collection[Notifier.size()];
            for (int i = 0; i < Notifier.size(); i++) {
                differ1[i] = new ArrayList();
                differ2[i] = new ArrayList();
            }
        } catch (Exception e) {
            logger.error(new LogRecord(2010003,
            MessageFormat.format(M.getMessage(2010003),
            new String[] {}) +
            Util.toString(e)));
        }
    }

    public void run() {
        // Users is narrowed first, so the second fetch Users_ gives the full list for narrowing
        // mappedUsers. For example, with users {a,b} and mapped {b,c}, Users ends as {a} and
        // mappedUsers as {c}.
        Collection Users = reviewfunction.getUsers();
        Collection Users_ = reviewfunction.getUsers();
        Collection mappedUsers = reviewfunction.getMappedUsers();

        Users.removeAll(mappedUsers);
        mappedUsers.removeAll(Users_);

        Iterator itr;

        // Flags default to false, so a notifier skipped because it had nothing to send counts as
        // not sent and gets no history update.
        boolean[] flag1 = new boolean[Notifier.size()];
        boolean[] flag2 = new boolean[Notifier.size()];
        Collection[] sent1 = new Collection[Notifier.size()];
        Collection[] sent2 = new Collection[Notifier.size()];

        // In automatic mode the users are added to the store before any notifier is told, and the
        // message then carries the extra auto-set text.
        if (autoSet_add) {
            itr = Users.iterator();
            while (itr.hasNext()) {
                UserInfo user = (UserInfo) itr.next();
                admincommand.addUser(user);
            }
        }

        int i = 0;
        for (itr = Notifier.iterator(); itr.hasNext(); i++) {
            Notifier notifier = (Notifier) itr.next();
            // Each notifier gets its own copy; in manual mode, users already reported to it are
            // dropped, e.g. Users {a,b} with differ1[i] {a} sends {b}.
            sent1[i] = new ArrayList(Users);
            if (!autoSet_add)
                sent1[i].removeAll(differ1[i]);
            if (sent1[i].size() == 0)
                continue;

            flag1[i] = alarm(notifier, true, sent1[i], autoSet_add);

            if (flag1[i])
                logger.debug(new LogRecord(2020007,
                MessageFormat.format(M.getMessage(2020007),
                new String[] {notifier.getNotifierType()})));
            else
                logger.error(new LogRecord(2020008,
                MessageFormat.format(M.getMessage(2020008),
                new String[] {notifier.getNotifierType()})));
        }

        // Removed users are deleted by user ID, mirroring the add step above.
        if (autoSet_delete) {
            itr = mappedUsers.iterator();
            while (itr.hasNext()) {
                UserInfo user = (UserInfo) itr.next();
                admincommand.deleteUser(user.getUserID());
            }
        }

        int j = 0;
        for (itr = Notifier.iterator(); itr.hasNext(); j++) {
            Notifier notifier = (Notifier) itr.next();
            sent2[j] = new ArrayList(mappedUsers);
            if (!autoSet_delete)
                sent2[j].removeAll(differ2[j]);
            if (sent2[j].size() == 0)
                continue;

            flag2[j] = alarm(notifier, false, sent2[j], autoSet_delete);

            if (flag2[j])
                logger.debug(new LogRecord(2020007,
                MessageFormat.format(M.getMessage(2020007),
                new String[] {notifier.getNotifierType()})));
            else
                logger.error(new LogRecord(2020008,
                MessageFormat.format(M.getMessage(2020008),
                new String[] {notifier.getNotifierType()})));
        }

        // History grows only after a successful send in manual mode; a failed send leaves those
        // users out, so they are reported again on the next run.
        for (int k = 0; k < Notifier.size(); k++) {
            if (flag1[k] && !autoSet_add)
                differ1[k].addAll(sent1[k]);
            if (flag2[k] && !autoSet_delete)
                differ2[k].addAll(sent2[k]);
        }
    }

    // Loads notifier classes named by the properties Notifier1, Notifier2, ... until one is missing
    private void registNotifier() throws Exception {
        Notifier = new ArrayList();
        String v;
        int i = 1;
        while (true) {
            v = getProperty("Notifier" + i);
            if (v == null) {
                break;
            }
            // A mail notifier also gets the SMTP settings stored under its own index, e.g.
            // Notifier2.smtpServer and Notifier2.receiver for Notifier2.
            Notifier n = (Notifier) Class.forName(v).newInstance();
            if (n instanceof MailNotifier) {
                ((MailNotifier) n).setSMTPServer(getProperty("Notifier" + i + ".smtpServer"));
                ((MailNotifier) n).addReceiver(getProperty("Notifier" + i + ".receiver"));
                ((MailNotifier) n).setSMTPUserid(getProperty("Notifier" + i + ".smtpUserid"));
                ((MailNotifier) n).setSMTPUserpass(getProperty("Notifier" + i + ".smtpPasswd"));
            }
            Notifier.add(n);
            i++;
        }
    }

    private boolean alarm(Notifier notifier, boolean added, Collection changed,
    boolean autoSet) {
        // The message is the added or removed text, plus the auto-set text when it applies, then a
        // space and the changed collection's toString.
        StringBuffer sb = new StringBuffer();
        if (added) {
            sb.append(M.getMessage(2020005));
            if (autoSet)
                sb.append(M.getMessage(2020009));
        } else {
            sb.append(M.getMessage(2020006));
            if (autoSet)
                sb.append(M.getMessage(2020010));
        }
        sb.append(' ').append(changed);

        try {
            // Any exception from the notifier is logged and treated the same as an unsuccessful
            // send.
            return notifier.send("", sb.toString());
        } catch (Exception e) {
            logger.error(new LogRecord(2010003,
            MessageFormat.format(M.getMessage(2010003),
            new String[] {}) +
            Util.toString(e)));
            return false;
        }
    }

    public static String getProperty(String prop) {
        // handleGetObject returns null for a key that is absent from the bundle.
        return (String) prb.handleGetObject(prop);
    }

    /**
     * Converts a period to milliseconds, e.g. ("hour", 2) gives 2 * 3,600,000 = 7,200,000. An
     * unknown unit is read as minutes. Casting to long first avoids int overflow, since 30 days is
     * 2,592,000,000 ms.
     */
    private static long parseUnit(String unit, int number) {
        if (unit.compareToIgnoreCase("second") == 0)
            return (long) number * 1000;
        else if (unit.compareToIgnoreCase("minute") == 0)
            return (long) number * 1000 * 60;
        else if (unit.compareToIgnoreCase("hour") == 0)
            return (long) number * 1000 * 60 * 60;
        else if (unit.compareToIgnoreCase("day") == 0)
            return (long) number * 1000 * 60 * 60 * 24;
        else
            return (long) number * 1000 * 60; // default minute...
    }

    /**
     * The first run comes 10 ms after scheduling and then repeats every period on a Timer thread
     * that is not a daemon, so it keeps the JVM alive; a non-numeric period throws
     * NumberFormatException.
     */
    public static void start() {
        Timer t = new Timer();

        Synch s = new Synch();

        int periodnum = Integer.parseInt(getProperty("period"));
        String periodUnit = getProperty("periodUnit");

        t.schedule(s, 10, parseUnit(periodUnit, periodnum));
    }

    public static void main(String[] args) {
        Timer t = new Timer();

        Synch s = new Synch();

        int periodnum = Integer.parseInt(getProperty("period"));
        String periodUnit = getProperty("periodUnit");

        t.schedule(s, 10, parseUnit(periodUnit, periodnum));
    }

    static {
        try {
            // The bundle is read from Synch.properties in the same package as this class; on
            // IOException the trace is printed and prb stays null.
            prb = new PropertyResourceBundle(Synch.class
            .getResourceAsStream("Synch.properties"));
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
}
