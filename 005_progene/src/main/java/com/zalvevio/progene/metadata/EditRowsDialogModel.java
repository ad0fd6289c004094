/*
 * Holds the state behind a dialog that edits one metadata table row at a time, with navigation,
 * add, delete, import, confirm, cancel and undo/redo actions. Cell edits stay in the row editor
 * and mark the model as changed; applyChanges writes them to the table before any navigation, add
 * or confirm. Each table change pushes a local command onto the undo stack. An undo or redo first
 * runs the matching global action on the table, and the command then restores key bookkeeping and
 * moves back to the affected row. Listeners get a row-change event after every refresh and a
 * cell-change event after every accepted edit.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.binding.DefaultProperty;
import com.zalvevio.api.clc.gui.binding.Property;
import com.zalvevio.api.clc.gui.components.SimpleAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.row.EditRowModel;
import com.zalvevio.progene.metadata.row.MetadataRowEditingTools;

import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class EditRowsDialogModel {

   public static final int NO_ROW_INDEX = -1;

   /**
    * Text shown in the navigation property when the table has no rows and the current index is -1.
    */
   static final String NO_ROWS = "No rows";
   /**
    * Takes a 1-based position and the row count, with locale grouping; index 1233 of 5000 rows
    * gives "Row 1,234 of 5,000" in a locale that groups with commas.
    */
   static final String ROW_NAV_FORMAT = "Row %,d of %,d";

   // Provided at construction
   private final MetadataTableObject table;
   private final MetadataTableModel tableModel;
   /**
    * Told to select the current index after each refresh, or to deselect when the table is empty.
    */
   private final RowSelectionConsumer selectionConsumer;
   /**
    * Performed together with each local undo or redo, so the table data itself is reverted or
    * reapplied; the local commands do not touch table data.
    */
   private final Action globalUndo;
   private final Action globalRedo;
   private final ApplicationContext context;

   // Changed when the 'current row' changes; their values depend on the 'current row index'
   private MetadataRow row;
   /**
    * Is -1 when the table is empty; rowId is then -1 and row is null. Otherwise row is the stored
    * row as it was loaded, and applyChanges compares the edited cells against it.
    */
   private int rowIndex;
   private long rowId;

   // Class members
   private final MetadataKeyHandler keyHandler;
   private final EditRowsEditRowModel editRowModel;
   private final List<? extends MetadataColumn<?>> columns;

   // Actions
   private final Property<String> rowNavigationProperty;
   private final Action homeAction;
   private final Action pageUpAction;
   private final Action prevAction;
   private final Action nextAction;
   private final Action pageDownAction;
   private final Action endAction;
   private final Action addAction;
   private final Action deleteAction;
   private final Action undoAction;
   private final Action redoAction;
   private final Action confirmAction;
   private final Action cancelAction;
   private final Action importAction;

   // Undo/redo
   private final Deque<EditCommand> undoStack = new ArrayDeque<EditCommand>();
   private final Deque<EditCommand> redoStack = new ArrayDeque<EditCommand>();

   // Change state
   private boolean hasChanges;
   /**
    * Set while refreshRow fills the editor, so that loading values is not taken for a user edit.
    */
   private boolean ignoreCellChanges;

   // Events and listeners
   private final EditRowsEvent cellChangeEvent;
   private final EditRowsEvent rowChangeEvent;
   /**
    * Copy-on-write, so a listener can be added while events are being fired without disturbing the
    * running loop.
    */
   private final List<EditRowsListener> editRowsListeners;

   static EditRowsDialogModel newInstance(MetadataTableObject table)
   {
      return newInstance(table, 0);
   }

   static EditRowsDialogModel newInstance(MetadataTableObject table, int rowIndex)
   {
      // Defaults: no selection syncing, undo and redo go to the table's own undo manager, and the
      // context is null.
      RowSelectionConsumer selectionConsumer = RowSelectionConsumer.NullRowSelectionConsumer.NULL_INSTANCE;
      Action globalUndo = new AbstractAction() {
         private static final long serialVersionUID = 1;

         @Override
         public void actionPerformed(ActionEvent e) {
            table.getUndoManager().undo();
         }
      };
      Action globalRedo = new AbstractAction() {
         private static final long serialVersionUID = 1;

         @Override
         public void actionPerformed(ActionEvent e) {
            table.getUndoManager().redo();
         }
      };
      return newInstance(table, rowIndex, selectionConsumer, globalUndo, globalRedo, null);
   }

   static EditRowsDialogModel newInstance(MetadataTableObject table, int rowIndex, RowSelectionConsumer selectionConsumer, Action globalUndo, Action globalRedo, ApplicationContext context)
   {
      return new EditRowsDialogModel(table, rowIndex, selectionConsumer, globalUndo, globalRedo, context);
   }

   // Use newInstance() to create an instance
   private EditRowsDialogModel(MetadataTableObject table,
                               int rowIndex,
                               RowSelectionConsumer selectionConsumer,
                               Action globalUndo, Action globalRedo,
                               ApplicationContext context)
   {
      this.table = table;
      MetadataBridge bridge = MetadataBridge.instance();
      this.tableModel = bridge.asTableModel(table);
      this.selectionConsumer = selectionConsumer;
      this.globalUndo = globalUndo;
      this.globalRedo = globalRedo;
      this.context = context;
      // Tracks which values of the key column are in use, when the table has a key column; add,
      // delete and key edits keep it current.
      this.keyHandler = new MetadataKeyHandler(table);
      this.editRowModel = new EditRowsEditRowModel(table);
      this.columns = editRowModel.getColumns();

      // Cast through the raw type to get a Property<String> from the DefaultProperty.
      this.rowNavigationProperty = (Property<String>)(Property)new DefaultProperty<String>("nav", String.class);
      this.homeAction = SimpleAction.build().
         withIconPath("buttons/blue_arrow_up").
         describedAs("First row").
         executing(this::home).
         done(context);
      this.pageUpAction =
              SimpleAction.build().
                      withIconPath("buttons/blue_arrow_up").
                      describedAs("Page up").
                      executing(this::pageUp).
                      done(context);
      this.prevAction =
              SimpleAction.build().
                      withIconPath("buttons/blue_arrow_up").
                      named("Prev").
                      describedAs("Previous row").
                      executing(this::prev).
                      done(context);

      this.nextAction =
              SimpleAction.build().
                      withIconPath("buttons/blue_arrow_down").
                      named("Next").
                      describedAs("Next row").
                      executing(this::next).
                      done(context);

      this.pageDownAction =
              SimpleAction.build().
                      withIconPath("buttons/blue_arrow_down").
                      describedAs("Page down").
                      executing(this::pageDown).
                      done(context);

      this.endAction =
              SimpleAction.build().
                      withIconPath("buttons/blue_arrow_down").
                      describedAs("Last row").
                      executing(this::end).
                      done(context);

      this.addAction =
              SimpleAction.build().
                      withIconPath("actions/insert_row_after").
                      describedAs("Add a new row").
                      executing(this::add).
                      done(context);

      this.deleteAction =
              SimpleAction.build().
                      withIconPath("actions/delete_row").
                      describedAs("Delete this row").
                      executing(this::delete).
                      done(context);
      this.undoAction =
              SimpleAction.build().
                      withIconPath("actions/undo").
                      describedAs("Undo latest change").
                      executing(this::undo).
                      done(context);

      this.redoAction =
              SimpleAction.build().
                      withIconPath("actions/redo").
                      describedAs("Redo latest change").
                      executing(this::redo).
                      done(context);

      this.confirmAction =
              SimpleAction.build().
                      withIconPath("buttons/green_checkmark").
                      describedAs("Confirm changes").
                      executing(this::confirm).
                      done(context);

      this.cancelAction =
              SimpleAction.build().
                      withIconPath("actions/close").
                      describedAs("Cancel").
                      executing(this::cancel).
                      done(context);

      this.importAction = SimpleAction.build()
                                      .withNoIcon()
                                      .named("Import Rows From File")
                                      .describedAs("Import metadata rows from a file")
                                      .executing(this::importRows)
                                      .done(context);

      this.rowChangeEvent = EditRowsEvent.newRowChangeInstance(this);
      this.cellChangeEvent = EditRowsEvent.newCellChangeInstance(this);
      this.editRowsListeners = new CopyOnWriteArrayList<EditRowsListener>();

      // Runs last because refreshRow needs every action and event built. applyChanges does nothing
      // here because hasChanges starts false.
      navigateTo(rowIndex);
   }

   private void navigateTo(int rowIndex)
   {
      // Pending edits are written to the row they were made on before the index moves away from
      // it.
      applyChanges(); // any changes are applied
      // Clamps into [0, rowCount-1]: with 10 rows, -22 gives 0 and 30 gives 9. With 0 rows every
      // input gives -1, which refreshRow treats as the empty state. The page actions rely on this
      // clamping.
      this.rowIndex = Math.min(Math.max(0, rowIndex), rowCount() - 1); // must change the row index before refreshing the row.
      refreshRow();
   }

   private void refreshRow()
   {
      // Reset the editing state.
      this.editRowModel.clearErrors();
      // Drops any unapplied edits; cancel, and undo with pending edits, discard edits this way.
      this.hasChanges = false;
      // Runs after hasChanges is cleared, so undo stays enabled only if commands remain on the
      // stack.
      refreshUndoRedo();
      addAction.setEnabled(true);
      confirmAction.setEnabled(true);
      importAction.setEnabled(true);

      this.ignoreCellChanges = true;

      List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
      // Empty table: cells are cleared and disabled, and every navigation action and delete is
      // turned off.
      if (rowIndex < 0)
      {
         this.rowId = -1;
         this.row = null;

         disableNavigation();
         deleteAction.setEnabled(false);

         for (MetadataColumn<?> column : columns)
         {
            editRowModel.setCellValue(column, null);
         }

         rowNavigationProperty.setValue(NO_ROWS);
         editRowModel.setCellsEnabled(false);
         selectionConsumer.deselectRow();
      }
      else
      {
         // The view index is mapped to a row id, and the row is read fresh from the table.
         this.rowId = tableModel.toRowId(rowIndex);
         this.row = MetadataBridge.instance().row(table, rowId);

         editRowModel.populateFrom(row);

         enableNavigationBasedOnCurrentRowIndex();
         deleteAction.setEnabled(true);

         rowNavigationProperty().setValue(String.format(ROW_NAV_FORMAT, rowIndex + 1, rowCount()));
         editRowModel.setCellsEnabled(true);
         selectionConsumer.selectRow(rowIndex);
      }

      this.ignoreCellChanges = false;
      fireEditRowsEvent(rowChangeEvent);
   }

   private void disableNavigation()
   {
      homeAction.setEnabled(false);
      pageUpAction.setEnabled(false);
      prevAction.setEnabled(false);
      nextAction.setEnabled(false);
      pageDownAction.setEnabled(false);
      endAction.setEnabled(false);
   }

   private void enableNavigationBasedOnCurrentRowIndex()
   {
      // With a single row both flags are true, so all six navigation actions are disabled.
      boolean isAtFirst = rowIndex == 0;
      boolean isAtLast = rowIndex == rowCount() - 1;
      homeAction.setEnabled(!isAtFirst);
      pageUpAction.setEnabled(!isAtFirst);
      prevAction.setEnabled(!isAtFirst);
      nextAction.setEnabled(!isAtLast);
      pageDownAction.setEnabled(!isAtLast);
      endAction.setEnabled(!isAtLast);
   }

   Property<String> rowNavigationProperty()
   {
      return rowNavigationProperty;
   }

   private int rowCount()
   {
      return tableModel.getRowCount();
   }

   Action homeAction()
   {
      return homeAction;
   }

   Action prevAction()
   {
      return prevAction;
   }

   Action pageUpAction()
   {
      return pageUpAction;
   }

   Action pageDownAction()
   {
      return pageDownAction;
   }

   Action nextAction()
   {
      return nextAction;
   }

   Action endAction()
   {
      return endAction;
   }

   Action addAction()
   {
      return addAction;
   }

   Action deleteAction()
   {
      return deleteAction;
   }

   Action undoAction()
   {
      return undoAction;
   }

   Action redoAction()
   {
      return redoAction;
   }

   Action confirmAction()
   {
      return confirmAction;
   }

   Action cancelAction()
   {
      return cancelAction;
   }

   Action importAction()
   {
      return importAction;
   }

   EditRowModel getEditRowModel()
   {
      return editRowModel;
   }

   private void importRows()
   {
      ImportMetadataRowsEditorAction importRowsAction = new ImportMetadataRowsEditorAction(table);
      importRowsAction.init(WorkbenchManager.getSharedInstance());
      // The editor action is initialised and run at once with no event; the dialog does no import
      // work itself.
      importRowsAction.actionPerformed(null);
   }

   private void home()
   {
      assert homeAction.isEnabled();
      navigateTo(0);
   }

   private void pageUp()
   {
      assert pageUpAction.isEnabled();
      // Moves 25 rows back; navigateTo clamps the result, so from index 10 it lands on 0.
      navigateTo(rowIndex - 25);
   }

   private void prev()
   {
      assert prevAction.isEnabled();
      navigateTo(rowIndex - 1);
   }

   private void next()
   {
      assert nextAction.isEnabled();
      navigateTo(rowIndex + 1);
   }

   private void pageDown()
   {
      assert pageDownAction.isEnabled();
      // From index 90 of 100 rows, 115 is clamped to 99.
      navigateTo(rowIndex + 25);
   }

   private void end()
   {
      assert endAction.isEnabled();
      navigateTo(rowCount() - 1);
   }

   private void add()
   {
      assert addAction.isEnabled();
      // Writes pending edits to the current row before another row is added.
      applyChanges();

      if (keyHandler.hasKey())
      {
         Object key = keyHandler.getNextKey();
         // No next key is available: nothing is added, and the editor is reloaded on the current
         // row.
         if (key == null)
         {
            refreshRow();
            return;
         }
         // The key is marked used before the row exists, so it cannot be handed out again.
         keyHandler.registerKeyUsed(key);
         MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
         // The new row carries only the key value; all other cells start empty.
         MetadataRow row = MetadataRow.build().put(keyColumn, key).done();
         MetadataRowEditingTools.add(table, Collections.singletonList(keyColumn), row, context);
         postCommand(new AddRowCommand(key));
      }
      else
      {
         MetadataRow row = MetadataRow.empty();
         MetadataRowEditingTools.add(table, Collections.emptyList(), row, context);
         postCommand(new AddRowCommand(null));
      }
      // Assumes the new row is appended last. rowIndex is set directly instead of calling
      // navigateTo, because the changes have already been applied.
      rowIndex = rowCount() - 1;
      refreshRow();
   }

   private void delete()
   {
      assert deleteAction.isEnabled();

      // Deletes the row as loaded; unapplied edits are not written and are lost when refreshRow
      // runs below.
      delete(row, rowId);

      Object key;
      if (keyHandler.hasKey())
      {
         MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
         // Reads the key from the loaded row, not from the editor, so the key that was stored is
         // the one freed.
         key = row.valueAt(keyColumn);
         keyHandler.registerKeyNotUsed(key);
      }
      else
      {
         key = null;
      }

      postCommand(new DeleteRowCommand(key, rowIndex));

      // Keeps the same position, which now shows the following row. If the last row was deleted,
      // this moves to the new last row. If the table is now empty, the result is -1.
      rowIndex = Math.min(rowIndex, rowCount() - 1);
      refreshRow();
   }

   private void undo()
   {
      assert undoAction.isEnabled();
      // With pending edits, undo only discards them by reloading the row, and the stacks are left
      // untouched.
      if (hasChanges)
      {
         refreshRow();
      }
      else
      {
         EditCommand command = undoStack.pop();
         redoStack.push(command);

         // The table is reverted first, so the navigation inside command.undo sees the restored
         // rows. Its applyChanges does nothing because hasChanges is false.
         globalUndo.actionPerformed(null);
         command.undo();

         refreshUndoRedo();
      }
   }

   private void redo()
   {
      assert redoAction.isEnabled();
      // Runs only while the redo stack is non-empty, as redoAction is enabled only then.
      EditCommand command = redoStack.pop();
      undoStack.push(command);

      globalRedo.actionPerformed(null);
      command.redo();

      refreshUndoRedo();
   }

   private void confirm()
   {
      assert confirmAction.isEnabled();
      // Applies the edits and then reloads, so the loaded row matches what was stored.
      applyChanges();
      refreshRow();
   }

   private void cancel()
   {
      assert cancelAction.isEnabled();
      // Discards unapplied edits by reloading the stored row.
      refreshRow();
   }

   private void applyChanges()
   {
      if (!hasChanges)
      {
         return;
      }

      // Cleared before the table is written, so the reload that follows cannot apply the same
      // edits a second time.
      hasChanges = false;
      refreshUndoRedo();

      MetadataRow newRow = editRowModel.createRow();

      // If the edited cells equal the loaded row, nothing is written and no undo command is
      // pushed.
      if (!row.equals(newRow))
      {
         Object oldKey = null;
         Object newKey = null;
         if (keyHandler.hasKey())
         {
            MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
            // The old key is read from the table by row id, and the new key is taken from the
            // edited row.
            MetadataRow oldRow = MetadataBridge.instance().row(table, rowId);
            oldKey = oldRow.valueAt(keyColumn);
            newKey = newRow.valueAt(keyColumn);
            if (!oldKey.equals(newKey))
            {
               registerChangeOfKey(oldKey, newKey);
            }
         }

         update(row, rowId, newRow);

         // The keys are both null when the table has no key column; the command then only
         // navigates.
         postCommand(new UpdateRowCommand(oldKey, newKey, rowIndex));
      }
   }

   /**
    * Frees the old key and then claims the new one. If the two are equal, the key ends up marked
    * used.
    */
   private void registerChangeOfKey(Object fromKey, Object toKey)
   {
      keyHandler.registerKeyNotUsed(fromKey);
      keyHandler.registerKeyUsed(toKey);
   }

   private void update(MetadataRow oldRow, long rowId, MetadataRow newRow)
   {
      List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
      MetadataRowEditingTools.update(table, columns, rowId, oldRow, newRow, context);
   }

   private void delete(MetadataRow row, long rowId)
   {
      MetadataRowEditingTools.delete(table, columns, rowId, row, context);
   }

   private void postCommand(EditCommand command)
   {
      undoStack.push(command);
      // A new change makes any redo history invalid.
      redoStack.clear();
      refreshUndoRedo();
   }

   private void refreshUndoRedo()
   {
      // Undo is also enabled while there are unapplied edits, because undo then discards them.
      undoAction.setEnabled(hasChanges || !undoStack.isEmpty());
      redoAction.setEnabled(!redoStack.isEmpty());
   }

   /**
    * Commands hold no row data. They only redo or undo key bookkeeping and navigate to the
    * affected row, because table contents go through the global undo and redo.
    */
   private interface EditCommand
   {
      void undo();
      void redo();
   }

   private final class UpdateRowCommand
   implements EditCommand
   {
      private final Object oldKey;
      private final Object newKey;
      private final int rowIndex;

      UpdateRowCommand(Object oldKey, Object newKey, int rowIndex)
      {
         this.oldKey = oldKey;
         this.newKey = newKey;
         this.rowIndex = rowIndex;
      }

      public void redo()
      {
         if (oldKey != null)
         {
            EditRowsDialogModel.this.registerChangeOfKey(oldKey, newKey);
         }
         navigateTo(rowIndex);
      }

      public void undo()
      {
         if (oldKey != null)
         {
            // Swaps the key change back, which frees the new key and reclaims the old one.
            EditRowsDialogModel.this.registerChangeOfKey(newKey, oldKey);
         }
         navigateTo(rowIndex);
      }
   }

   private final class DeleteRowCommand
   implements EditCommand
   {
      private final Object key;
      private final int rowIndex;

      DeleteRowCommand(Object key, int rowIndex)
      {
         this.key = key;
         this.rowIndex = rowIndex;
      }

      public void redo()
      {
         if (key != null)
         {
            EditRowsDialogModel.this.keyHandler.registerKeyNotUsed(key);
         }
         navigateTo(rowIndex);
      }

      public void undo()
      {
         if (key != null)
         {
            // Undoing a delete restores the row, so its key is marked used again before navigating
            // to its old index.
            EditRowsDialogModel.this.keyHandler.registerKeyUsed(key);
         }
         navigateTo(rowIndex);
      }
   }

   private final class AddRowCommand
   implements EditCommand
   {
      private final Object key;

      AddRowCommand(Object key)
      {
         this.key = key;
      }

      public void redo()
      {
         if (key != null)
         {
            EditRowsDialogModel.this.keyHandler.registerKeyUsed(key);
         }
         // The re-added row is expected at the end of the table, so redo navigates to the last
         // index.
         navigateTo(rowCount() - 1);
      }

      public void undo()
      {
         if (key != null)
         {
            EditRowsDialogModel.this.keyHandler.registerKeyNotUsed(key);
         }
         // This class has no index field, so the outer model's current index is used. navigateTo
         // clamps it if the removed row was the last one.
         navigateTo(rowIndex);
      }
   }

   static interface EditRowsListener
   {
      void stateChanged(EditRowsEvent e);
   }

   void addEditRowsListener(EditRowsListener editRowsListener)
   {
      editRowsListeners.add(editRowsListener);
   }

   private void fireEditRowsEvent(EditRowsEvent event)
   {
      for (EditRowsListener listener : editRowsListeners)
      {
         listener.stateChanged(event);
      }
   }

   /**
    * The source is the dialog model, and isRowChange tells a row refresh (true) apart from a cell
    * edit (false).
    */
   static final class EditRowsEvent
   extends EventObject
   {
      private static final long serialVersionUID = 1L;

      private final boolean isRowChange;

      static EditRowsEvent newCellChangeInstance(EditRowsDialogModel model)
      {
         return new EditRowsEvent(model, false);
      }

      static EditRowsEvent newRowChangeInstance(EditRowsDialogModel model)
      {
         return new EditRowsEvent(model, true);
      }

      EditRowsEvent(EditRowsDialogModel source, boolean isRowChange)
      {
         super(source);
         this.isRowChange = isRowChange;
      }

      boolean isRowChange()
      {
         return isRowChange;
      }
   }

   private class EditRowsEditRowModel
   extends EditRowModel
   {
      public EditRowsEditRowModel(MetadataTableObject table)
      {
         super(table);
      }

      @Override
      protected void cellChanged(MetadataColumn<?> column)
      {
         // Skips the values that refreshRow loads into the cells.
         if (ignoreCellChanges)
         {
            return;
         }

         hasChanges = true;
         // Once the row has been edited, the commands on the redo stack no longer fit the current
         // state.
         redoStack.clear();
         refreshUndoRedo();

         super.cellChanged(column);

         // Go back to editing state
         if (hasNoErrors())
         {
            EditRowsDialogModel.this.enableNavigationBasedOnCurrentRowIndex();
            deleteAction.setEnabled(true);
            addAction.setEnabled(true);
            confirmAction.setEnabled(true);
            importAction.setEnabled(true);
         }
         // Go into error handling state
         else
         {
            // Error state: navigation, add, confirm and import are disabled so an invalid row
            // cannot be applied. Delete stays enabled, and undo stays enabled through hasChanges
            // so the edit can be discarded.
            disableNavigation();
            deleteAction.setEnabled(true);
            addAction.setEnabled(false);
            confirmAction.setEnabled(false);
            importAction.setEnabled(false);
         }

         fireEditRowsEvent(cellChangeEvent);
      }

      @Override
      protected boolean isNewKeyDuplicate(Object newKey)
      {
         MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
         Object oldKey = row.valueAt(keyColumn);
         // A row's own loaded key never counts as a duplicate. If the row holds "A", typing "A"
         // back gives false, and typing a "B" used by another row gives true.
         return !newKey.equals(oldKey) && keyHandler.isKeyUsed(newKey);
      }
   }
}
