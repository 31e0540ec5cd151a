/*
 * Copies the resource tree exposed by a legacy resource adapter into the RBAC store as a runnable
 * task. run calls prepare, which logs a start record and walks the adapter's roots depth-first,
 * registering each object the admin command does not yet know by ID. finish logs a completion
 * record only when prepare returned 0. The constructor chooses the logger: with a factory, it uses
 * a JDBC-backed logger on the factory's connection pool and takes the factory's admin command;
 * without one, it uses a SimpleLog at every level.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.ObjectModel;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.legacy.LegacyResourceAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

public class ResourceChangeWatcher implements Task, ChangeWatcher {
  private GroupAdminCommand admincommand;

  private Message M = Message.getInstance();
  private Log logger;
  private LegacyResourceAdapter legacyResourceAdapter;

  public ResourceChangeWatcher(LegacyResourceAdapter legacyResourceAdapter, TmaxRBACInstanceFactory factory) {
    this.legacyResourceAdapter = legacyResourceAdapter;
    if (factory != null) {
      admincommand = factory.getGroupAdminCommand();
      DefaultJDBCLogger dj = new DefaultJDBCLogger(ResourceChangeWatcher.class.getName());
      dj.setConnectionPool(factory.getConnectionPool());
      logger = dj;
    }
    else {
      SimpleLog _logger = new SimpleLog(ResourceChangeWatcher.class.getName());
      _logger.setLevel(SimpleLog.LOG_LEVEL_ALL);
      logger = _logger;
    }
  }
  public String getName() {
      return this.getClass().getName();
  }
  public Collection getNotifiers() {
      return Collections.EMPTY_LIST;
  }
  public void run() {
      // prepare returns 0 on success and 2590012 when the walk throws, so a failed walk never
      // produces the completion record.
      int res = prepare();
      if (res == 0) {
          finish();
      }
  }
  public void finish() {
    try {
      logger.info(new DefaultLogRecord(2590016, 3, System.currentTimeMillis(),
      M.getMessage(2590016), null));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public int prepare() {
      try {
          logger.info(new DefaultLogRecord(2590012, 3, System.currentTimeMillis(),
	  M.getMessage(2590012), null));
          // Any exception from the adapter or admin command ends the walk here; objects registered
          // before it are not undone.
          saveResource(legacyResourceAdapter);
          return 0;
      } catch (Exception ex) {
          ex.printStackTrace();
          return 2590012;
      }
  }
  private void saveResource(LegacyResourceAdapter legacyResourceAdapter) {
      _saveResource(legacyResourceAdapter, legacyResourceAdapter.getRoots());
 }
 private void _saveResource(LegacyResourceAdapter legacyResourceAdapter, Collection objects) {
   if (objects != null) {
     Iterator itr = objects.iterator();
     while(itr.hasNext()) {
       ObjectModel om = (ObjectModel)itr.next();
       // The ID check lets repeated runs skip objects already stored, but their children are still
       // visited, so new descendants still get registered.
       if (!admincommand.isExistingObject(om.getID()))
         admincommand.registObject(om);
       _saveResource(legacyResourceAdapter, legacyResourceAdapter.getChildren(om));
     }
   }
 }
}
