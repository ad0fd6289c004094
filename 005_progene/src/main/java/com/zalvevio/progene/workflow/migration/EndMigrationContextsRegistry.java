/*
 * Keeps a single static slot for the end migration context in use, set by register and emptied by
 * cleanup. getFor returns it only when it belongs to the given workflow and otherwise returns
 * null.
 */
package com.zalvevio.progene.workflow.migration;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;

/**
 * Holds the end migration context currently in use as a static field.
 */
public class EndMigrationContextsRegistry {

  private static EditableWorkflowEndMigrationContext currentEndMigrationContext = null;

  public static void register(EditableWorkflowEndMigrationContext context) {
    currentEndMigrationContext = context;
  }

  public static void cleanup() {
    currentEndMigrationContext = null;
  }

  public static EditableWorkflowEndMigrationContext getFor(EditableWorkflow workflow) {
    if (currentEndMigrationContext == null) {
      return null;
    }
    if (!workflow.equals(currentEndMigrationContext.getWorkflow())) {
      return null;
    }
    return currentEndMigrationContext;
  }
}
