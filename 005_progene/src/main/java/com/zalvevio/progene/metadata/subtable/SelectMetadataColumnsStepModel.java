/*
 * Wizard step that holds which input-table columns go into the new table and whether rows with
 * equal cells are merged. Columns are read once from the table; the selection starts as all of
 * them and changes through setSelected, which the view's checkboxes call. Choices persist as
 * column names plus the full list of names they were chosen from. That lets loadState refuse a
 * selection made on a table with different columns. getIncludedColumnReferences turns the
 * selection into column references and caches them until the selection changes.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SelectMetadataColumnsStepModel extends ClcWizardStepModel implements FactoryRestorable {

  public static final String ID = "SelectMetadataColumnsStepModel";

  private static final String SELECTED_COLUMNS_UKEY = "selectedColumns";
  private static final String SELECTED_FOR_COLUMNS_UKEY = "selectedAmongColumns"; // names of all columns the selection was made from
  private static final String MERGE_ROWS_WITH_SAME_CELLS_UKEY = "mergeRowsWithSameCells";

  private final ClcWizardStepModel next;
  private final MetadataTableObject inputTable;
  private final List<MetadataColumn<?>> columns;
  private final Set<MetadataColumn<?>> selectedColumns = new HashSet<>();
  private final ClcWizardStepView view;
  private boolean mergeRowsWithSameCells = false;
  private Collection<MetadataColumnReference> includedColumnReferences = null; // Cached; reset when the selection changes.

  /**
   * @param next the {@link ClcWizardStepModel} that follows this one; the {@link ClcWizardStepModel#next} method will return this reference.
   */
  public SelectMetadataColumnsStepModel(MetadataTableObject inputTable, ClcWizardStepModel next) {
    this.inputTable = inputTable;
    this.next = next;
    this.columns = MetadataBridge.instance().columnsOf(inputTable);
    this.view = new SelectMetadataColumnsStepView(this);
    setDescription("Columns and Cells");
    // Runs last because it needs columns; it leaves every column selected and merging off.
    restoreToFactory();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getUniqueStepID() {
    return ID;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public ClcWizardStepView getView() {
    return this.view;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public ClcWizardStepModel next() {
    return this.next;
  }

  public List<MetadataColumn<?>> getColumns() {
    return this.columns;
  }

  public boolean isMergeRowsWithSameCells() {
    return this.mergeRowsWithSameCells;
  }

  public void setMergeRowsWithSameCells(boolean mergeSameCells) {
    // Fires only on an actual change, so setting the value it already has sends no model event.
    if (this.mergeRowsWithSameCells != mergeSameCells) {
      this.mergeRowsWithSameCells = mergeSameCells;
      fireModelChanged();
    }
  }

  @Override
  public void loadState(State state) {
    super.loadState(state);
    // Raw Collection casts: the state holds the plain name lists that saveState wrote.
    Collection<String> selectedColumnNames = (Collection) state.get(SELECTED_COLUMNS_UKEY, Collection.class);
    if (selectedColumnNames != null) {
      Collection<String> thisColumnNames = getColumnNames();
      Collection<String> thatColumnNames = (Collection) state.get(SELECTED_FOR_COLUMNS_UKEY, Collection.class);
      if (thatColumnNames != null) {
        // Restores only when each name list contains the other, meaning the same names in any
        // order. Example: saved [Sample, Date] against current [Date, Sample] restores, while
        // current [Sample, Date, Site] keeps the present selection.
        if (thisColumnNames.containsAll(thatColumnNames) && thatColumnNames.containsAll(thisColumnNames)) {
          // Clearing happens only inside the match, so a missing or mismatched state leaves the
          // current selection as it was.
          this.selectedColumns.clear();
          for (MetadataColumn<?> column : this.columns) {
            // Matching is by name, so saved names that no column here carries are simply skipped.
            if (selectedColumnNames.contains(column.name())) {
              this.selectedColumns.add(column);
            }
          }
        }
      }
    }

    // The merge flag is restored whether or not the column names matched.
    Boolean mergeSameCellsByState = (Boolean) state.get(MERGE_ROWS_WITH_SAME_CELLS_UKEY, Boolean.class);
    if (mergeSameCellsByState != null) {
      this.mergeRowsWithSameCells = mergeSameCellsByState;
    }
  }

  @Override
  public State saveState() {
    State state = super.saveState();
    // Names rather than column objects are stored, so the state can be checked against a later
    // table's columns.
    Collection<String> selectedColumnNames = new ArrayList<>();
    for (MetadataColumn<?> column : this.selectedColumns) {
      selectedColumnNames.add(column.name());
    }
    state.put(SELECTED_COLUMNS_UKEY, selectedColumnNames);
    state.put(SELECTED_FOR_COLUMNS_UKEY, getColumnNames());
    state.put(MERGE_ROWS_WITH_SAME_CELLS_UKEY, this.mergeRowsWithSameCells);
    return state;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean isCommitable() {
    // At least one column must be selected.
    return this.selectedColumns.size() > 0;
  }

  /**
   * {@inheritDoc}.
   */
  public void restoreToFactory() {
    // Adding every column to the set yields the full selection with no duplicates. The cache is
    // dropped so references are rebuilt from it.
    this.selectedColumns.addAll(columns);
    this.includedColumnReferences = null;
    this.mergeRowsWithSameCells = false;
  }

  private Collection<String> getColumnNames() {
    Collection<String> result = new ArrayList<>(this.columns.size());
    for (MetadataColumn<?> column : columns) {
      result.add(column.name());
    }
    return result;
  }

  public boolean isSelected(MetadataColumn<?> column) {
    return this.selectedColumns.contains(column);
  }

  public void setSelected(MetadataColumn<?> column, boolean selected) {
    boolean changed;
    if (selected) {
      // add and remove report whether the set changed; only then is the cached reference list
      // dropped and listeners notified.
      changed = this.selectedColumns.add(column);
    } else {
      changed = this.selectedColumns.remove(column);
    }
    if (changed) {
      this.includedColumnReferences = null;
      fireModelChanged();
    }
  }

  public Collection<MetadataColumnReference> getIncludedColumnReferences() {
    // Built lazily from the table reference and each selected column's id into a HashSet, so
    // selection order is not kept.
    if (this.includedColumnReferences == null) {
      MetadataTableReference tableReference = MetadataBridge.instance().tableReferenceFrom(this.inputTable);
      Collection<MetadataColumnReference> result = new HashSet<>();
      for (MetadataColumn<?> selectedColumn : this.selectedColumns) {
        MetadataColumnReference columnReference = MetadataColumnReference.newInstance(tableReference, selectedColumn.id());
        result.add(columnReference);
      }
      this.includedColumnReferences = result;
    }
    return this.includedColumnReferences;
  }

}
