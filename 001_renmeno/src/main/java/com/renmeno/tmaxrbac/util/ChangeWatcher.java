package com.renmeno.tmaxrbac.util;

import java.util.Collection;

/**
 * <tt>ChangeWatcher</tt> is a interface that represents change watcher that checks
 * for the change of external resource.
 * <p/>
 * <p/>
 * This interface has one abstract method: <tt>getNotifiers()</tt>.
 * All classes that implements this interface has to implement
 * <tt>getNotifiers()</tt> to get <tt>Notifier</tt> that notifies the
 * watched change.
 */
public interface ChangeWatcher {

    /**
     * Returns <tt>Collection</tt> type object containing <tt>Notifier</tt>s to notify
     * the change of external resource.
     * <p/>
     *
     * @return a <tt>Collection</tt> of <tt>Notifier</tt>
     */
    public Collection getNotifiers();
}
