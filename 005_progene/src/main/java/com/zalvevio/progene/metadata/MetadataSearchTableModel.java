/*
 * Gates every search entry point, and every change event from the wrapped model, on the metadata
 * table having no permission reservations. While the table is reserved, each gated call re-posts
 * itself to the event queue. All entry points share one retry counter, which is reset only when a
 * check passes. With MAX_INVOKE_LATERS at 10, the failing checks that raise the counter to 1
 * through 9 reschedule themselves, and the tenth and any later failures are dropped until a call
 * finds the table free again.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.plugins.editors.table.AdditionalFilter;
import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsBasic;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MetadataSearchTableModel extends SearchTableModel {
  private static final long serialVersionUID = -4842564238842713546L;
  private static final int MAX_INVOKE_LATERS = 10;
  private int invokeLaters;
  private final ClcObject table;

  public MetadataSearchTableModel(AdditionalFilter additionalFilter, TableModel model, ClcObject table) {
    super(additionalFilter, model);
    this.invokeLaters = 0;
    this.table = table;
  }

  /**
   * True only when no reservation exists on the object for the given permissions.
   */
  private static boolean isDeniedAllowed(ClcObject object, Permissions deniedPermissions, Object permissionSeeker) {
    boolean isAllowed;
    synchronized (object) {
      isAllowed = PermissionToolsBasic.getReservations(object, deniedPermissions, permissionSeeker) == null;
    }
    return isAllowed;
  }

  private boolean canSearch() {
    boolean deniedAllowed;
    // Locks the table, and isDeniedAllowed locks it again. Java locks are reentrant, so the second
    // lock does not block.
    synchronized (table) {
      deniedAllowed = isDeniedAllowed(table, Permissions.ALL_PERMISSIONS, this);
    }
    return deniedAllowed;
  }

  private boolean canSearchOrInvokeLater(Runnable doRun) {
    if (canSearch()) {
      invokeLaters = 0;
      return true;
    }
    // Counts the failure before comparing, so a counter at 9 becomes 10, fails the test and the
    // call is not rescheduled.
    if (++invokeLaters < MAX_INVOKE_LATERS)
      SwingUtilities.invokeLater(doRun);
    return false;
  }

  @Override
  public void update() {
    if (!canSearchOrInvokeLater(this::update)) {
      return;
    }
    super.update();
  }

  @Override
  protected TableModelListener createTableModelListener() {
    // The original listener is kept and is called only once the permission check passes, so
    // table-change events are postponed or dropped like searches.
    TableModelListener org = super.createTableModelListener();
    TableModelListener listener = new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        if (!canSearchOrInvokeLater(() -> tableChanged(e))) {
          return;
        }
        org.tableChanged(e);
      }
    };
    return listener;
  }

  @Override
  public void search(List<SearchTableModel.SearchCriteria> searchCriterias, boolean useOr) {
    if (!canSearchOrInvokeLater(() -> search(searchCriterias, useOr))) {
      return;
    }
    super.search(searchCriterias, useOr);
  }

  @Override
  public void search(String searchString) {
    if (!canSearchOrInvokeLater(() -> search(searchString))) {
      return;
    }
    super.search(searchString);
  }

  @Override
  protected void search(MappingStrategy mappingStrategy) {
    if (!canSearchOrInvokeLater(() -> search(mappingStrategy))) {
      return;
    }
    super.search(mappingStrategy);
  }

}
