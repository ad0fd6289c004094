/*
 * Adapts a metadata table object to a repaintable Swing table model that tints the key column,
 * survives row-count persistence failures and builds per-cell context menus. newInstance wraps the
 * bridge's table model, then attaches a listener that recomputes the key column index and fires a
 * structure change on the event thread whenever the metadata changes. That listener stays attached
 * until cleanup is called. Row indexes are turned into row ids and row references through the
 * wrapped model, and the actions in the context menu reach the rows through the same lookup.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.PersistenceExceptionUnchecked;
import com.zalvevio.api.base.tools.ColorTools;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataChangedEvent;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.util.tabular.DelegatingRepaintableTableModel;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.associate.AssociateDataWithRowsAction;
import com.zalvevio.progene.metadata.row.AddRowAction;
import com.zalvevio.progene.metadata.row.AddRowsAction;
import com.zalvevio.progene.metadata.row.DuplicateRowAction;
import com.zalvevio.progene.metadata.row.EditRowAction;
import com.zalvevio.progene.metadata.subtable.CreateSubMetadataTableAction;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.time.LocalDateTime;

import javax.swing.JTable;

import org.slf4j.Logger;

public class MetadataRepaintableTableModel extends DelegatingRepaintableTableModel implements Cleanupable {
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, "MetadataRepaintableTableModel");
  /**
   * Two shades alternate by view row in the key column so that the key column is still striped.
   */
  static final Color KEY_EVEN_COLOR = ColorTools.getMoreTransparent(ColorTools.LIGHT_BLUE);
  static final Color KEY_ODD_COLOR = ColorTools.getMoreTransparent(ColorTools.getDarker(ColorTools.LIGHT_BLUE));
  private final MetadataTableObject tableObject;
  private final MetadataTableModel tblModel;
  private final MetadataTableStateHandler stateHandler;
  private final RowSelectionConsumer selectionConsumer;
  /**
   * Position of the key column within the bridge's column list. It is set at construction and
   * again on every metadata change, and getBackgroundColor compares model columns against it.
   */
  private int keyColumnIndex;
  private transient ObjectListener listener;

  /**
   * The listener is attached only after the constructor returns, so change events never reach a
   * half-built model.
   */
  static MetadataRepaintableTableModel newInstance(MetadataTableObject o, RowSelectionConsumer selectionConsumer, MetadataTableStateHandler stateHandler) {
    MetadataTableModel tableModel = MetadataBridge.instance().asTableModel(o);
    MetadataRepaintableTableModel result = new MetadataRepaintableTableModel(o, tableModel, selectionConsumer, stateHandler);
    result.setupListener();
    return result;
  }

  /**
   * Initialised before the constructor body runs. It is passed to AssociateDataWithRowsAction so
   * that action can turn row indexes into row references.
   */
  private final transient RowReferenceLookup rowReferenceLookup = new RepaintableTableModelAsRowReferenceLookup();

  private MetadataRepaintableTableModel(MetadataTableObject o, MetadataTableModel tblModel, RowSelectionConsumer selectionConsumer, MetadataTableStateHandler stateHandler) {
    super(tblModel);
    tableObject = o;
    this.tblModel = tblModel;
    this.selectionConsumer = selectionConsumer;
    this.stateHandler = stateHandler;
    storeKeyColumnIndex();
  }

  /**
   * Asks the bridge for the key column and stores its index in the table's current column list.
   */
  private void storeKeyColumnIndex() {
    MetadataColumn<?> keyColumn = MetadataBridge.instance().keyColumnOf(tableObject);
    if (keyColumn == null) {
      keyColumnIndex = -1;
    }
    keyColumnIndex = MetadataBridge.instance().columnsOf(tableObject).indexOf(keyColumn);
  }

  @Override
  public Color getBackgroundColor(int modelRow, int modelCol, int viewRow, int viewCol) {
    // Uses the view row, not the model row, so the stripes follow the displayed order. For
    // example, view row 0 gets KEY_EVEN_COLOR and view row 3 gets KEY_ODD_COLOR. Every other
    // column returns null.
    if (modelCol == keyColumnIndex) {
      return (viewRow % 2) == 0 ? KEY_EVEN_COLOR : KEY_ODD_COLOR;
    }
    return null;
  }

  /**
   * Set after the first failed row count and never reset, so only the first failure is logged at
   * error level.
   */
  private boolean hasLoggedRowCountException;

  @Override
  public int getRowCount() {
    try {
      return super.getRowCount();
    } catch (PersistenceExceptionUnchecked e) {
      if (!hasLoggedRowCountException) {
        LOGGER.error("Exception getting row-count", e);
        hasLoggedRowCountException = true;
      } else {
        LOGGER.debug("Subsequent exception getting row-count", e);
      }
      // Reporting zero rows lets the table render empty instead of throwing out of Swing's
      // painting and layout code.
      return 0;
    }
  }

  private void setupListener() {
    listener = new ObjectListener() {
      @Override
      public void eventOccurred(ObjectEvent t) {
        if (t instanceof MetadataChangedEvent) {
          // The key column may have moved, so its index is recomputed before listeners are told
          // the structure changed.
          storeKeyColumnIndex();
          try {
            // Blocks the notifying thread until the structure change has been fired on the event
            // dispatch thread. An interruption is swallowed and the change is simply not fired.
            Edt.executeAndWait(() -> fireTableStructureChanged());
          } catch (InterruptedException e) {
            // do nothing
          }
        }
      }
    };
    tableObject.addListener(listener);
  }

  @Override
  public void cleanup() {
    // Must be called when the model is discarded, or the table object keeps a reference to this
    // model through the listener.
    tableObject.removeListener(listener);
  }

  @Override
  public ActionGroup getCellActionGroup(int row, int col, int[] selectedRows, JTable table, MouseEvent event) {
    WorkbenchManager manager = WorkbenchManager.getSharedInstance();
    // don't put actions into the global action group, create a new group
    ActionGroup group = new ActionGroup(manager, "", "", ActionGroup.AREATYPE, null);
    group.setShouldSortActions(false);
    // The selection is fixed to the rows selected when the menu opened.
    RowSelectionSource rowSelectionSource = () -> selectedRows;
    CreateSubMetadataTableAction subTableAction = new CreateSubMetadataTableAction(tableObject, this, stateHandler, rowSelectionSource);
    subTableAction.init(manager);
    group.addAction(subTableAction);
    AssociateDataWithRowsAction associateAction = new AssociateDataWithRowsAction(tableObject, rowSelectionSource, rowReferenceLookup, stateHandler);
    associateAction.init(manager);
    group.addAction(associateAction);
    MetadataAbstractAction addRowAction;
    // Chooses between the multi-row and the single-row add action.
    if (AddRowsAction.isAddRowsFromContextMenu()) {
      addRowAction = new AddRowsAction(tableObject, selectionConsumer);
    } else {
      addRowAction = new AddRowAction(tableObject, selectionConsumer);
    }
    // Each action is initialised with the manager before it joins the group.
    addRowAction.init(manager);
    group.addAction(addRowAction);
    DuplicateRowAction duplicateRowAction = new DuplicateRowAction(rowSelectionSource, this, tableObject);
    duplicateRowAction.init(manager);
    group.addAction(duplicateRowAction);
    EditRowAction editAction = new EditRowAction(tableObject, rowSelectionSource, col);
    editAction.init(manager);
    group.addAction(editAction);
    DeleteRowsAction deleteRowsAction = new DeleteRowsAction(rowSelectionSource, this, tableObject);
    deleteRowsAction.init(manager);
    group.addAction(deleteRowsAction);
    return group;
  }

  /**
   * Maps a model row index to the row's persistent id through the wrapped model.
   */
  long toRowId(int row) {
    return tblModel.toRowId(row);
  }

  /**
   * Asks the wrapped model directly, unlike keyColumnIndex, which comes from the bridge's column
   * list.
   */
  int getKeyColumn() {
    return tblModel.getKeyColumn();
  }

  private MetadataTableReference tableReference() {
    return MetadataBridge.instance().tableReferenceFrom(tableObject);
  }

  /**
   * Combines the table's reference with the id of the row at the given index.
   */
  public MetadataRowReference rowReference(int rowIndex) {
    MetadataTableReference tableReference = tableReference();
    long rowId = toRowId(rowIndex);
    return MetadataRowReference.newInstance(tableReference, rowId);
  }

  @Override
  public String getDescription(int row, int col) {
    Object value = tblModel.getValueAt(row, col);
    // Timestamps are shown without seconds in tooltips. Other values go to the tooltip formatter
    // unchanged.
    if (value instanceof LocalDateTime) {
      value = StringTools.getDateAndTimeAsStringWithoutSeconds((LocalDateTime) value);
    }
    return StringTools.getTooltipText(value);
  }

  /**
   * Exposes rowReference through the RowReferenceLookup interface.
   */
  private class RepaintableTableModelAsRowReferenceLookup implements RowReferenceLookup {
    @Override
    public MetadataRowReference getRowReference(int rowIndex) {
      return rowReference(rowIndex);
    }
  }
}
