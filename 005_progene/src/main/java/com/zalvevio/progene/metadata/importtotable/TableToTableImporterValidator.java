/*
 * Checks an importable table against a target before import and returns an error message, or null
 * when the check passes. One check verifies that each non-blank source value fits the target
 * column's type, and the other that a key column holds no repeated non-blank value. The public
 * message fragments let callers recognize which check failed.
 */
package com.zalvevio.progene.metadata.importtotable;

import static com.zalvevio.progene.metadata.importtotable.TableToTableImporter.isBlank;

import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableColumn;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableRow;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TableToTableImporterValidator {

  public static final String ERROR_MESSAGE_SUBSTRING_DIFFERENT_TYPES = "has values that don't fit into type";
  public static final String ERROR_MESSAGE_PREFIX_DUPLICATE_KEY_VALUES =
      "The incoming table had duplicate values in column";

  /**
   * Raw casts let the wildcard column types accept and format a plain Object value.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static String validateColumnsCompatible(ImportableTableColumn sourceColumn, MetadataColumn<?> targetColumn,
      ImportableTable importableTable) {
    MetadataColumnType<?> sourceColumnType = sourceColumn.getColumnType();
    MetadataColumnType<?> targetColumnType = targetColumn.type();

    // Equal types skip the row scan entirely.
    if (sourceColumnType.equals(targetColumnType)) {
      return null;
    }
    List<? extends ImportableTableRow> rows = importableTable.getRows();
    // Ordered set: each bad value is listed once, in the order first met.
    Set<String> invalidValues = new LinkedHashSet<>();
    for (ImportableTableRow row : rows) {
      Object value = row.getValue(sourceColumn);
      if (!isBlank(value)) {
        if (!((MetadataColumnType) targetColumnType).accepts(value)) {
          invalidValues.add(((MetadataColumnType) sourceColumnType).asString(value));
        }
      }
    }
    if (invalidValues.size() > 0) {
      String name = sourceColumn.getName();
      // Example: column Age holding 12, x and x against a numeric target gives "Column Age has
      // values that don't fit into type" plus the target type name and the examples built from x.
      return "Column " + name + " " + ERROR_MESSAGE_SUBSTRING_DIFFERENT_TYPES + " " + targetColumnType.getName()
          + ": " + StringTools.enumerateExamples(invalidValues);
    }
    return null;
  }

  public static String validateKeyColumnUnique(ImportableTableColumn sourceColumn, ImportableTable importableTable) {
    Set<Object> duplicates = new LinkedHashSet<>();
    Set<Object> visited = new HashSet<>();
    List<? extends ImportableTableRow> rows = importableTable.getRows();
    for (ImportableTableRow row : rows) {
      Object value = row.getValue(sourceColumn);
      // Blank values are skipped, so several empty keys are never reported as duplicates.
      if (!isBlank(value)) {
        // Set.add returns false on a repeat. Example: A, B, A, A yields duplicates {A}, listed
        // once.
        if (!visited.add(value)) {
          duplicates.add(value);
        }
      }
    }
    if (duplicates.size() > 0) {
      String msg =
          ERROR_MESSAGE_PREFIX_DUPLICATE_KEY_VALUES + " " + sourceColumn.getName() + ": " + StringTools
              .enumerateExamples(duplicates, Object::toString);
      return msg;
    }
    return null;
  }

}
