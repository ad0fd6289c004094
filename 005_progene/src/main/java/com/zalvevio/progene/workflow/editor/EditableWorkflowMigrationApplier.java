/*
 * Applies a workflow migration to an editable workflow and records what changed as history entries
 * on that workflow. apply wraps every step in one undo block: it posts a migration undo edit,
 * marks the workflow dirty, runs the migration, adds history, and fires a MIGRATION change event
 * before closing the block. addMigrationHistory groups the migration's history records by the
 * element each refers to. It then turns each group that has parameter pairs into a single
 * HistoryEntry.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleString;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.clc.migration.MigrationHistory;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.progene.base.workflow.edit.WorkflowEditFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for applying a {@link WorkflowMigration}.
 */
public class EditableWorkflowMigrationApplier {
  /**
   * Performs an in-place update of the workflow. 
   * @param workflow to update
   * @param workflowMigration migration instructions
   * @param applicationContext for creating history entries
   */
  public static void apply(EditableWorkflow workflow, WorkflowMigration workflowMigration, ApplicationContext applicationContext) {
    // The undo block is opened before any change and closed only after the change event, so the
    // undo edit, the migration and the added history all fall inside it.
    workflow.startUndoBlock("Workflow update");
    // The undo edit is posted before applyMigrations runs, while the workflow has not yet been
    // migrated.
    workflow.postEdit(WorkflowEditFactory.migrationUndo(workflow, workflowMigration));
    workflow.setDirty(true);
    workflowMigration.applyMigrations();
    addMigrationHistory(workflow, workflowMigration, applicationContext);
    workflow.fireEvent(WorkflowChangeEvent.simpleChange(workflow, WorkflowChangeEvent.ChangeType.MIGRATION));
    workflow.endUndoBlock();
  }

  /**
   * Adds history information to the workflow. Each workflow element that have been migrated from the workflow migration
   * will get a history entry. Parameter changes are added as parameter history entries.
   */
  private static void addMigrationHistory(final EditableWorkflow workflow, WorkflowMigration workflowMigration, ApplicationContext applicationContext) {
    // Several records can refer to the same element; grouping them gives one history entry per
    // element rather than one per record.
    Map<Named, Set<MigrationHistory>> historyPerElement = groupElementsWithHistory(workflowMigration.historyEntries());
    for (Map.Entry<Named, Set<MigrationHistory>> hEntry : historyPerElement.entrySet()) {
      Collection<DoubleString> collection = CreateList.of();
      for (MigrationHistory migrationHistory : hEntry.getValue()) {
        collection.addAll(migrationHistory.getEntries());
      }
      // An element whose records hold no parameter pairs gets no history entry at all.
      if(collection.isEmpty())
        continue; 
      Named workflowElement= hEntry.getKey(); 
      String name=""; 
      // Only EditableWorkflowElement exposes a version, so an element named "Trim" at version 2
      // gives "Trim updated to 2", while any other Named gives "Trim updated".
      if(workflowElement instanceof EditableWorkflowElement) {
        name = workflowElement.getName() + " updated to " + ((EditableWorkflowElement)workflowElement).getVersion();
      }
      else {
        name = workflowElement.getName() + " updated";
      }
      
      HistoryEntry entry = new HistoryEntry(name, applicationContext);
      for (DoubleString doubleString : collection) {
          // Each pair becomes one parameter entry, with s1 as the first argument and s2 as the
          // second, in the order the records supplied them.
          entry.addParameterEntry(doubleString.s1, doubleString.s2);
      }
      workflow.addHistory(entry);
    }
  }

  /**
   * Keys are whatever getElement returns, so records land in the same group exactly when their
   * elements count as the same key under Named's equality.
   */
  private static Map<Named, Set<MigrationHistory>> groupElementsWithHistory(Collection<MigrationHistory> historyEntries) {
    return CollectionTools.groupIntoSetsBy(historyEntries, new Mapper<MigrationHistory, Named>() {
      @Override
      public Named getMappingOf(MigrationHistory source) {
        return source.getElement();
      }
    });
  }
}
