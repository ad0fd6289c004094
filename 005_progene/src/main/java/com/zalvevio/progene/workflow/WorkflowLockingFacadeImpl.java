/*
 * Records plugin ids for which workflow locking is turned off; locking is allowed for any id not
 * recorded.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.clc.workflow.util.WorkflowLockingFacade;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkflowLockingFacadeImpl extends WorkflowLockingFacade {

  /**
   * A copy-on-write list lets lookups run without locking, and disableLocking adds an id only when
   * it is absent.
   */
  private final Collection<String> notLockable = new CopyOnWriteArrayList<String>();

  @Override
  public boolean allowsLocking(String clcPlugin) {
    return !notLockable.contains(clcPlugin);
  }

  public void disableLocking(String clcPlugin) {
    if (allowsLocking(clcPlugin)) {
      notLockable.add(clcPlugin);
    }
  }
}
