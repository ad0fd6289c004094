/*
 * Helpers that build and save a metadata table from string arrays, and that link data objects to
 * metadata rows or unlink them. Creation fills an in-memory table object under a temporary-object
 * manager, then inserts it into the output container. Association and dissociation run each
 * per-object change on the event dispatch thread, wait for it, and hold a usage count on the
 * object meanwhile. Each of these methods also reports progress on the supplied activity.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.TemporaryObjectManager;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.progene.metadata.importsteps.DataAssociation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public final class MetadataTools {
  private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Algo,
          MetadataTools.class);

  private MetadataTools() {
  }

  public static PersistenceStructure createMetadataTableObject(ApplicationContext context, Activity activity, String[] metadataColumnNames,
          String[][] metadata, PersistenceContainer outputLocation, String tableObjectName) throws PersistenceException {
    activity.setCurrentActivity("Creating metadata table");
    // The manager disposes the table if anything fails before the save. On success the table is
    // deregistered first, so disposeAll leaves it alone.
    TemporaryObjectManager tom = new TemporaryObjectManager();
    MetadataTableObject table = MetadataBridge.instance().createTableObject(tableObjectName);
    tom.registerClcObject(table);
    try {
      table.startNoUndoBlock();
      table.addHistory(new HistoryEntry("Created metadata table", context));
      List<MetadataColumn<String>> columns = CreateList.of();
      int columnCount = metadataColumnNames.length;
      // The first column always becomes the key. For example, names {"Sample","Tissue"} give
      // Sample a KEY constraint and Tissue NONE. Every column is typed STRING.
      int keyColumnValue = 0;
      for (int column = 0; column < columnCount; column++) {
        String columnName = metadataColumnNames[column];
        columns.add(
                MetadataColumn.newConstrainedInstance(columnName, columnName, columnName, MetadataColumnType.STRING,
                        column == keyColumnValue ? MetadataColumnConstraint.KEY : MetadataColumnConstraint.NONE));
      }
      MetadataBridge.instance().addColumns(table, columns);

      int rowCount = metadata.length;
      // One single-element list is reused, so rows are added one at a time.
      List<MetadataRow> rows = new ArrayList<>(1);
      for (int row = 0; row < rowCount; row++) {
        MetadataRow.Builder rowBuilder = MetadataRow.build();
        // Values are matched to columns by position. A row with fewer values than there are
        // columns leaves the remaining columns unset.
        for (int column = 0; column < metadata[row].length; column++) {
          rowBuilder.put(columns.get(column), metadata[row][column]);
        }
        rows.clear();
        MetadataRow metadataRow = rowBuilder.done();
        rows.add(metadataRow);
        MetadataBridge.instance().addRows(table, rows);
      }
      table.endNoUndoBlock();
      PersistenceStructure savedMetadata = outputLocation.insertBefore(table, null, null);
      tom.deregisterClcObject(table);
      return savedMetadata;
    } finally {
      tom.disposeAll();
      // Progress is marked complete even when creation throws.
      activity.setProgress(1.0);
    }
  }

  public static void associateMetadata(ApplicationContext context, Activity activity, PersistenceStructure table, DataAssociation[] associations) {
    activity.setCurrentActivity("Associating data");
    MetadataTableReference tableReference = MetadataBridge.instance().tableReferenceFrom(table);
    MetadataTableObject tableObject = MetadataBridge.instance().tableObjectFrom(tableReference, context);
    MetadataColumn<Long> idColumn = MetadataColumn.surrogateId();
    MetadataColumn<?> keyColumn = MetadataBridge.instance().keyColumnOf(tableObject);
    // Only the surrogate id and key columns are read, and the rows are kept in table order so
    // association row indexes can index this list.
    MetadataTable selection = MetadataBridge.instance().select(tableObject, CreateList.of(idColumn, keyColumn));
    List<MetadataRow> metadataRows = selection.rows();
    int associationsProcessed = 0;
    for (DataAssociation association : associations) {
      // Associations without a row index are skipped, but they still count toward progress. For
      // example, with 4 associations, after the second one progress reads 2 of 4 whether or not it
      // had a row.
      association.getMetadataRowIndex().ifPresent(row -> {
        MetadataRowReference rowReference = MetadataRowReference.newInstance(tableReference, metadataRows.get(row).valueAt(idColumn));
        ClcObject associatedObject = association.getDataElement();
        // Holds a usage count on the object while its change runs on the event thread. The finally
        // block releases it even on interruption.
        associatedObject.increaseUsage();
        try {
          Edt.executeAndWait(() -> addMetadataAssociation(context, rowReference, associatedObject));
        } catch (InterruptedException e) {
          // Restores the interrupt flag so the caller can notice it.
          Thread.currentThread().interrupt();
        } finally {
          associatedObject.decreaseUsage();
        }
      });
      associationsProcessed++;
      activity.setProgress(associationsProcessed, associations.length);
    }
  }

  /**
   * Runs on the event dispatch thread. The history entry and the association are wrapped in one
   * undo and event block, always with the Sample role, and the object is then saved. A persistence
   * failure is only logged.
   */
  private static void addMetadataAssociation(ApplicationContext context, MetadataRowReference rowReference, ClcObject associatedObject) {
    try {
      associatedObject.startUndoAndEventBlock("add metadata association");
      HistoryEntry entry = new HistoryEntry("Added metadata association", context);
      entry.addParameterEntry("Role", "Sample");
      associatedObject.addHistory(entry);
      MetadataBridge.instance().associate(associatedObject, MetadataAssociation.newInstance(rowReference, MetadataRole.valueOf("Sample")));
      associatedObject.endUndoAndEventBlock();
      associatedObject.save();
    } catch (PersistenceException e) {
      LOGGER.warn("Failed to associate metadata: " + e);
    }
  }

  public static void removeMetadataAssociation(ApplicationContext context, Activity activity, MetadataTableObject tableObject, Object[] associatedObjects) {
    activity.setCurrentActivity("Removing associations");
    // Entries that are not ClcObjects are skipped but still advance progress.
    for (int i = 0; i < associatedObjects.length; i++) {
      Object associatedO = associatedObjects[i];
      if (associatedO instanceof ClcObject) {
        ClcObject associatedObject = (ClcObject) associatedO;
        associatedObject.increaseUsage();
        try {
          // The table reference is rebuilt from the table object's id for each object.
          Edt.executeAndWait(() -> removeMetadataAssociation(context, associatedObject, MetadataTableReference.fromObjectId(tableObject.getId())));
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        } finally {
          associatedObject.decreaseUsage();
        }
      }
      activity.setProgress(i + 1, associatedObjects.length);
    }
  }

  /**
   * Dissociation returns the removed association, and its role is recorded in the history entry
   * before the object is saved.
   */
  private static void removeMetadataAssociation(ApplicationContext context, ClcObject associatedObject, MetadataTableReference metadataTable) {
    try {
      associatedObject.startUndoAndEventBlock("remove metadata association");
      MetadataAssociation deletedAssociation = MetadataBridge.instance().dissociate(associatedObject, metadataTable);
      HistoryEntry entry = new HistoryEntry("Removed metadata association", context);
      entry.addParameterEntry("Role", deletedAssociation.role().asString());
      associatedObject.addHistory(entry);
      associatedObject.endUndoAndEventBlock();
      associatedObject.save();
    } catch (PersistenceException e) {
      LOGGER.warn("Failed to dissociate metadata: " + e);
    }
  }

}
