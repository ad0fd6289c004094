/*
 * Holds the settings and per-column decisions for one wizard step that imports an importable table
 * into a metadata target table, and decides whether the step can be committed. The user sets the
 * update, overwrite, add-rows and associate flags and deselects source columns by name, and each
 * setter fires a model change only when the value really changes. Column modes and key-column
 * facts are derived lazily and cached. Each cache is rebuilt when a fresh snapshot of the source
 * table (and, for column modes, of the effective flags) differs from the one taken at the last
 * build. getNotCommitableReason combines these into the first failing message, and
 * saveState/loadState persist the five user settings.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;
import com.zalvevio.progene.metadata.MetadataAsserts;
import com.zalvevio.progene.metadata.importsource.ImportableTableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class ConfigureImportToTableStepModel
        extends ClcWizardStepModel
        implements FactoryRestorable
{
    /**
     * Returned by getUniqueStepID, so it must stay stable for saved step state to be found again.
     */
    private static final String ID = "ConfigureImportToTableStepModel";

    /**
     * Each user setting is stored under its own key by saveState and read back by loadState; a key
     * missing from a loaded state leaves the field at its current value, so renaming a key makes
     * old states fall back silently.
     */
    private static final String UPDATE_EXISTING_ROWS_UKEY = "updateExistingRows";
    public static final boolean UPDATE_EXISTING_ROWS_DEFAULT = true;

    private static final String OVERWRITE_EXISTING_CELLS_UKEY = "overwriteExistingCells";
    public static final boolean DEFAULT_OVERWRITE_EXISTING_CELLS = true;

    private static final String ADD_ROWS_UKEY = "addRows";
    public static final boolean ADD_ROWS_DEFAULT = true;

    private static final String COLUMN_NAMES_DESELECTED_UKEY = "columnNamesDeselected";

    private static final String ASSOCIATE_UKEY = "associate";
    public static final boolean DEFAULT_ASSOCIATE = true;

    /**
     * Returned by the get...DisabledReason methods; a null reason from those methods is what makes
     * an option count as enabled.
     */
    static final String UPDATE_EXISTING_ROWS_NO_KEY_DISABLED_REASON = "This option is disabled when there is no key column";
    static final String UPDATE_EXISTING_ROWS_KEY_NOT_IN_SOURCE_DISABLED_REASON = "This option is disabled when the key column is not in the table to be imported";
    static final String OVERWRITE_EXISTING_ROWS_NOT_UPDATING_EXISTING_ROWS_DISABLED_REASON = "This option is only enabled when adding information to existing entries";
    static final String ASSOCIATE_FILE_SOURCE_DISABLED_REASON = "This option is disabled when importing from a file";
    static final String ASSOCIATE_NO_UPDATE_OR_APPEND_DISABLED_REASON = "This option is disabled when neither updating nor appending entries";

    /**
     * Returned by getNotCommitableReason, one per failing check, in the order the checks run
     * there.
     */
    static final String NOT_COMMITTABLE_NO_MATCHING_KEY = "The incoming table does not have a column matching the key. Then rows cannot be imported.";
    static final String NOT_COMMITTABLE_ALL_IGNORED = "The import will have no effect: all columns are ignored";
    static final String NOT_COMMITTABLE_KEY_NOT_INCLUDED = "The key column must be included";
    static final String NOT_COMMITTABLE_NO_ADD_OVERWRITE_ASSOCIATE = "The import will have no effect: no rows or columns are added, cells are not overwritten and associations are not added";

    /**
     * Info message attached to every EXISTING_SKIP entry built in createThisDependentInformation.
     */
    static final String COLUMN_ALREADY_EXISTS = "The configuration will not add or overwrite entries, only add new columns. This column already exists.";

    /*
     * Init by constructor
     */
    private final MetadataTableObject targetTable;
    private final ImportableTableSource importableTableSource;
    private final ConfigureImportToTableStepView view;
    /**
     * Cached result of createOutsideDependentInformation; valid only while the snapshot below
     * matches a freshly taken one, and null until first requested.
     */
    private OutsideDependentInformation outsideDependentInformation;
    private OutsideDependentInformationSnaphot outsideDependentInformationSnapshot;
    /**
     * Cached column entries and key entry; rebuilt by getOrCreateThisDependentInformation whenever
     * the snapshot below no longer matches.
     */
    private ThisStepDependentInformation thisStepDependentInformation;
    private ThisStepDependentInformationSnapshot thisStepDependentInformationForSnapshot;

    /**
     * Raw user choice; code that acts on it uses isUpdateExistingRowsSetAndEnabled, which also
     * requires that the target has a key column matched in the source.
     */
    private boolean updateExistingRows = UPDATE_EXISTING_ROWS_DEFAULT;

    private boolean overwriteExistingCells = DEFAULT_OVERWRITE_EXISTING_CELLS;

    private boolean addRows = ADD_ROWS_DEFAULT;


    /*
     * Set of unique names
     */
    private final Set<String> columnNamesDeselected = new HashSet<>();

    private boolean associate = DEFAULT_ASSOCIATE;

    /**
     * The view is created last and receives this model, so the table and source fields are already
     * assigned if it reads them while being built.
     */
    public ConfigureImportToTableStepModel(MetadataTableObject targetTable, ImportableTableSource importableTableSource)
    {
        super();
        setDescription("Configure import");
        this.targetTable = targetTable;
        this.importableTableSource = importableTableSource;
        view = new ConfigureImportToTableStepView(this);
    }

    /**
     * Resets the five user settings to their defaults without firing a model change; the cached
     * column entries need no reset because their snapshot compares the effective flags and
     * rebuilds on the next read.
     */
    @Override
    public void restoreToFactory()
    {
        updateExistingRows = UPDATE_EXISTING_ROWS_DEFAULT;
        overwriteExistingCells = DEFAULT_OVERWRITE_EXISTING_CELLS;
        addRows = ADD_ROWS_DEFAULT;
        columnNamesDeselected.clear();
        associate = DEFAULT_ASSOCIATE;
    }

    /**
     * The superclass check runs first; after that the step is committable only when
     * getNotCommitableReason finds nothing to report.
     */
    @Override
    public boolean isCommitable()
    {
        if (!super.isCommitable()) {
            return false;
        }

        String notCommitableReason = getNotCommitableReason();
        return notCommitableReason == null;
    }

    /**
     * Runs the checks in a fixed order and returns the first failing message, or null. Example:
     * target key column ID is missing from the source, add rows is on: update is disabled but rows
     * are still added, so the step is not only-columns and NO_MATCHING_KEY is returned; with add
     * rows off the step only adds columns and this check is skipped.
     */
    public String getNotCommitableReason()
    {
        boolean onlyAddColumns = isOnlyColumns();
        // When only columns are added no rows have to be matched, so a missing key match does not
        // block the import.
        if (isTargetHasKeyButNoMatchInSource() && !onlyAddColumns) {
            return NOT_COMMITTABLE_NO_MATCHING_KEY;
        }

        boolean anyColumnNotIgnored = isAnyColumnNotIgnored();
        if (!anyColumnNotIgnored) {
            return NOT_COMMITTABLE_ALL_IGNORED;
        }

        // Validate key column
        ColumnEntry targetKeyColumnEntry = getOrCreateThisDependentInformation().getTargetKeyColumnEntry();
        // The key entry is null when no source column has the name of a target key column, so the
        // key checks are skipped in that case.
        if (targetKeyColumnEntry != null && !onlyAddColumns) {
            if (!isColumnSelected(targetKeyColumnEntry)) {
                return NOT_COMMITTABLE_KEY_NOT_INCLUDED;
            }
            // An error message is set on an entry only when its mode is EXISTING_INCOMPATIBLE, so
            // an incompatible key column blocks the commit here.
            String errorMessage = targetKeyColumnEntry.getErrorMessage();
            if (errorMessage != null) {
                return errorMessage;
            }
            // The key column's values in the source must be unique; the validator reports the
            // problem as a message, or null if there is none.
            String invalidKeyColumnMessage = validateKeyColumnUnique();
            if (invalidKeyColumnMessage != null) {
                return invalidKeyColumnMessage;
            }
        }

        boolean rowsAdded = isAddRowsSetAndEnabled();
        boolean columnsAdded = isAnyColumnAdd();
        boolean rowsOverwritten = isOverwriteExistingCellsSetAndEnabled();
        boolean rowsUpdated = isUpdateExistingRowsSetAndEnabled();
        // Associations only count when rows are added or updated, because an association needs a
        // row to attach to.
        boolean associationsAdded = isAssociateSetAndEnabled() && (rowsAdded || rowsUpdated);

        // Even with valid columns the import must do at least one of these things; for example,
        // when only existing columns are selected and add rows and update are both off, every
        // check fails and this message is returned.
        if (!rowsAdded && !columnsAdded && !rowsOverwritten && ! associationsAdded)
            return NOT_COMMITTABLE_NO_ADD_OVERWRITE_ASSOCIATE;




        return null;
    }

    /**
     * Returns on the first selected and selectable entry; an empty source table yields false,
     * which becomes NOT_COMMITTABLE_ALL_IGNORED.
     */
    private boolean isAnyColumnNotIgnored()
    {
        List<? extends ColumnEntry> columnEntries = getColumnEntries();
        for (ColumnEntry columnEntry : columnEntries) {
            if (isColumnSelectedAndSelectable(columnEntry))
                return true;
        }

        return false;
    }

    /**
     * True only for a NEW column the user has kept selected; deselected or unselectable entries
     * add nothing.
     */
    private boolean isAnyColumnAdd()
    {
        List<? extends ColumnEntry> columnEntries = getColumnEntries();
        for (ColumnEntry columnEntry : columnEntries) {
            ColumnMode columnMode = columnEntry.getColumnMode();
            if (isAddColumn(columnMode) && isColumnSelectedAndSelectable(columnEntry))
                return true;
        }

        return false;
    }

    /**
     * Is the column one that will be added to the table or not. Note that if the entry is not
     * selected, it cannot be disregarded anyway (if the key column).
     */
    private static boolean isAddColumn(ColumnMode columnMode)
    {
        // A mode that is not listed reaches the default and throws, so each new ColumnMode
        // constant must be placed in one of these branches.
        switch (columnMode) {
            case EXISTING_INCOMPATIBLE:
            case EXISTING_KEY_NEW_ROWS:
            case EXISTING_KEY_OVERWRITE:
            case EXISTING_KEY_OVERWRITE_OR_NEW_ROWS:
            case EXISTING_KEY_ASSOCIATE:
            case EXISTING_NEW_ROWS:
            case EXISTING_OVERWRITE:
            case EXISTING_OVERWRITE_OR_NEW_ROWS:
            case EXISTING_SKIP:
                return false;
            case NEW:
                return true;
            default:
                throw new IllegalArgumentException("Unexpected column mode " + columnMode);
        }

    }

    @Override
    public String getUniqueStepID()
    {
        return ID;
    }

    @Override
    public ClcWizardStepView getView()
    {
        return view;
    }

    @Override
    public State saveState()
    {
        // The superclass state is filled first and the five settings are added to it under their
        // own keys.
        State state = super.saveState();
        state.put(UPDATE_EXISTING_ROWS_UKEY, updateExistingRows);
        state.put(OVERWRITE_EXISTING_CELLS_UKEY, overwriteExistingCells);
        state.put(ADD_ROWS_UKEY, addRows);
        state.put(COLUMN_NAMES_DESELECTED_UKEY, columnNamesDeselected);
        state.put(ASSOCIATE_UKEY, associate);
        return state;
    }

    @Override
    public void loadState(State state)
    {
        // Each setting is replaced only if the state holds it; the deselected set is replaced as a
        // whole, and no model change is fired here.
        super.loadState(state);
        {
            final Boolean incomingUpdateExistingRows = state.get(UPDATE_EXISTING_ROWS_UKEY, Boolean.class);
            if (incomingUpdateExistingRows != null)
                updateExistingRows = incomingUpdateExistingRows;
        }
        {
            final Boolean incomingOverwriteExistingCells = state.get(OVERWRITE_EXISTING_CELLS_UKEY, Boolean.class);
            if (incomingOverwriteExistingCells != null)
                overwriteExistingCells = incomingOverwriteExistingCells;
        }
        {
            final Boolean incomingAddRows = state.get(ADD_ROWS_UKEY, Boolean.class);
            if (incomingAddRows != null)
                addRows = incomingAddRows;
        }
        {
            @SuppressWarnings("unchecked")
            final Set<String> incomingColumnNamesDeselected = state.get(COLUMN_NAMES_DESELECTED_UKEY, Set.class);
            if (incomingColumnNamesDeselected != null) {
                columnNamesDeselected.clear();
                columnNamesDeselected.addAll(incomingColumnNamesDeselected);
            }
        }
        {
            final Boolean incomingAssociate = state.get(ASSOCIATE_UKEY, Boolean.class);
            if (incomingAssociate != null)
                associate = incomingAssociate;
        }
    }

    public boolean isUpdateExistingRows()
    {
        return updateExistingRows;
    }

    /**
     * Same pattern as the other setters: the listeners are notified only when the stored value
     * changes, so setting the same value twice fires once.
     */
    public void setUpdateExistingRows(boolean updateExistingRows)
    {
        if (this.updateExistingRows != updateExistingRows) {
            this.updateExistingRows=  updateExistingRows;
            fireModelChanged();
        }
    }

    /**
     * No key column is checked first, so a target without a key always reports that reason even if
     * the source would not match either.
     */
    public String getUpdateExistingRowsDisabledReason()
    {
        if (!isTargetHasKeyColumn())
            return UPDATE_EXISTING_ROWS_NO_KEY_DISABLED_REASON;
        if (isTargetHasKeyButNoMatchInSource())
            return UPDATE_EXISTING_ROWS_KEY_NOT_IN_SOURCE_DISABLED_REASON;
        return null;
    }

    public boolean isUpdateExistingRowsEnabled()
    {
        return getUpdateExistingRowsDisabledReason() == null;
    }

    /**
     * Used by the commit checks and by the column-entry snapshot; the raw flag alone is never
     * enough to act on.
     */
    public boolean isUpdateExistingRowsSetAndEnabled()
    {
        return isUpdateExistingRows() && isUpdateExistingRowsEnabled();
    }

    public boolean isOverwriteExistingCells()
    {
        return overwriteExistingCells;
    }

    public void setOverwriteExistingCells(boolean overwriteExistingColumns)
    {
        if (overwriteExistingCells != overwriteExistingColumns) {
            overwriteExistingCells = overwriteExistingColumns;
            fireModelChanged();
        }
    }

    /**
     * Overwriting depends on updating: it first inherits any reason update is disabled, then
     * requires update to be ticked. Example: key matched in the source but update unticked gives
     * the not-updating reason.
     */
    public String getOverwriteExistingColumnsDisabledReason()
    {
        String updateExistingRowsDisabledReason = getUpdateExistingRowsDisabledReason();
        if (updateExistingRowsDisabledReason != null)
            return updateExistingRowsDisabledReason;
        if (!isUpdateExistingRows())
            return OVERWRITE_EXISTING_ROWS_NOT_UPDATING_EXISTING_ROWS_DISABLED_REASON;
        return null;
    }

    public boolean isOverwriteExistingCellsEnabled()
    {
        return getOverwriteExistingColumnsDisabledReason() == null;
    }

    public boolean isOverwriteExistingCellsSetAndEnabled()
    {
        return isOverwriteExistingCells() && isOverwriteExistingCellsEnabled();
    }

    public boolean isAddRows()
    {
        return addRows;
    }

    public void setAddRows(boolean addRows)
    {
        if (this.addRows != addRows) {
            this.addRows = addRows;
            fireModelChanged();
        }
    }

    public String getAddRowsDisabledReason()
    {
        // With no reason ever returned, isAddRowsSetAndEnabled reduces to the raw addRows flag.
        return null; // Always enabled
    }

    public boolean isAddRowsEnabled()
    {
        return getAddRowsDisabledReason() == null;
    }

    public boolean isAddRowsSetAndEnabled()
    {
        return isAddRows() && isAddRowsEnabled();
    }

    public boolean isAssociate()
    {
        return associate;
    }

    public void setAssociate(boolean associate)
    {
        if (this.associate != associate) {
            this.associate = associate;
            fireModelChanged();
        }
    }

    public boolean isAssociateEnabled()
    {
        // Includes the dirty-table check, so a table with unsaved changes disables association
        // even when the other conditions allow it.
        String disabledReason = getAssociateDisabledReason();
        return disabledReason == null;
    }

    /**
     * Like {@link #isAssociateEnabled()}, but disregards whether the target table
     * needs saving.
     */
    public boolean isAssociateEnabledIgnoringDirtyness()
    {
        // Skips only the dirty-table check and keeps the file-source and only-columns reasons.
        String disabledReason = getAssociateDisabledReasonIgnoringDirtyness();
        return disabledReason == null;
    }

    public boolean isAssociateSetAndEnabled()
    {
        // Feeds both the commit check and the column-entry snapshot, so toggling it can change
        // which mode a key column gets.
        return isAssociate() && isAssociateEnabled();
    }

    /**
     * Selection is stored as a set of deselected names taken from getNameForKey, so two source
     * columns with the same name are selected or deselected together, and a new column is selected
     * by default.
     */
    public boolean isColumnSelected(ColumnEntry columnEntry)
    {
        String columnName = columnEntry.getNameForKey();
        return !columnNamesDeselected.contains(columnName);
    }

    public String getColumnDetails(ColumnEntry columnEntry)
    {
        return columnEntry.getColumnMode().getDescription();
    }

    /**
     * EXISTING_INCOMPATIBLE and EXISTING_SKIP can never be chosen, whatever the user's selection;
     * a mode missing from this switch falls through to the throw below.
     */
    public boolean isColumnSelectable(ColumnEntry columnEntry)
    {

        ColumnMode columnMode = columnEntry.getColumnMode();

        switch (columnMode) {
            case EXISTING_INCOMPATIBLE:
            case EXISTING_SKIP:
                return false;
            case EXISTING_KEY_NEW_ROWS:
            case EXISTING_KEY_OVERWRITE:
            case EXISTING_KEY_OVERWRITE_OR_NEW_ROWS:
            case EXISTING_KEY_ASSOCIATE:
            case EXISTING_NEW_ROWS:
            case EXISTING_OVERWRITE:
            case EXISTING_OVERWRITE_OR_NEW_ROWS:
            case NEW:
                return true;
        }

        throw new IllegalArgumentException("Unexpected columnMode " + columnMode);
    }

    public boolean isColumnSelectedAndSelectable(ColumnEntry columnEntry)
    {
        return isColumnSelected(columnEntry) && isColumnSelectable(columnEntry);
    }

    /**
     * Relies on the set's add/remove results to detect a real change, so the listeners are
     * notified only when selection actually flips.
     */
    public void setColumnSelected(ColumnEntry columnEntry, boolean value)
    {
        String columnName = columnEntry.getNameForKey();
        if (value) {
            boolean removed = columnNamesDeselected.remove(columnName);
            if (removed)
                fireModelChanged();
        } else {
            boolean added= columnNamesDeselected.add(columnName);
            if (added)
                fireModelChanged();
        }
    }

    /**
     * Clearing also drops names of columns no longer in the source, so selection starts fresh for
     * any later table.
     */
    public void selectAllColumns()
    {
        if (!columnNamesDeselected.isEmpty()) {
            columnNamesDeselected.clear();
            fireModelChanged();
        }
    }

    /**
     * Only names of the current entries are added; reading the entries may rebuild the cached
     * column list first.
     */
    public void deselectAllColumns()
    {
        List<? extends ColumnEntry> columnEntries = getColumnEntries();
        boolean anyChange = false;
        for (ColumnEntry columnEntry : columnEntries) {
            if (columnNamesDeselected.add(columnEntry.getNameForKey())) {
                anyChange = true;
            }
        }

        if (anyChange) {
            fireModelChanged();
        }
    }

    /**
     * A file source is checked before only-columns, so an import from a file reports the file
     * reason even when rows are neither added nor updated.
     */
    private String getAssociateDisabledReasonIgnoringDirtyness()
    {
        if (isImportingFile()) {
            return ASSOCIATE_FILE_SOURCE_DISABLED_REASON;
        }
        if (isOnlyColumns()) {
            return ASSOCIATE_NO_UPDATE_OR_APPEND_DISABLED_REASON;
        }
        return null;
    }

    /**
     * Overwriting depends on updating, so when neither update nor add rows is effective the import
     * can only add new columns.
     */
    private boolean isOnlyColumns()
    {
        return !isUpdateExistingRowsSetAndEnabled() && !isAddRowsSetAndEnabled();
    }

    private boolean isImportingFile()
    {
        // The source's current table is read on each call, so this follows any change of source
        // without caching.
        ImportableTable importableTable = importableTableSource.getImportableTable();
        return importableTable instanceof TabularFileAsImportableTable;
    }

    /**
     * The dirty check comes after the other reasons, so those messages take precedence when both
     * apply.
     */
    public String getAssociateDisabledReason()
    {
        String ignoringDirtyness = getAssociateDisabledReasonIgnoringDirtyness();
        if (ignoringDirtyness != null)
            return ignoringDirtyness;
        if (targetTable.isDirty()) {
            MetadataAsserts.assertCannotAddAssociationsForDirtyTable();
            return "The table must be saved to enable importing associations";
        }
        return null;
    }

    public List<? extends ColumnEntry> getColumnEntries()
    {
        // May rebuild the entries if the source table or an effective flag changed since the last
        // call.
        return getOrCreateThisDependentInformation().getColumnEntries();
    }

    public String getErrorMessage(ColumnEntry columnEntry)
    {
        return columnEntry.getErrorMessage();
    }

    public String getInfoMessage(ColumnEntry columnEntry)
    {
        return columnEntry.getInfoMessage();
    }

    public interface SourceTableSource
    {
        MetadataTableObject getSourceTable();
    }

    /**
     * Uses the first entry whose target column is a key; returns null when no source column maps
     * onto a key column.
     */
    private String validateKeyColumnUnique()
    {
        List<? extends ColumnEntry> columnEntries = getColumnEntries();
        for (ColumnEntry columnEntry : columnEntries) {
            if (columnEntry.isTargetColumnKey()) {
                ImportableTable.ImportableTableColumn sourceColumn = columnEntry.getColumn();
                ImportableTable importableTable = importableTableSource.getImportableTable();
                return TableToTableImporterValidator.validateKeyColumnUnique(sourceColumn, importableTable);
            }
        }

        return null;
    }

    /**
     * Immutable pairing of one source column with the same-named target column, if any, and the
     * mode and messages computed for it when the cache was built.
     */
    public static class ColumnEntry
    {
        private final ImportableTable.ImportableTableColumn column;
        private final MetadataColumn<?> targetColumn; // May be null for NEW columns
        private final ColumnMode columnMode;
        private final String errorMessage;
        private final String infoMessage;

        private ColumnEntry(
                ImportableTable.ImportableTableColumn column,
                MetadataColumn<?> targetColumn,
                ColumnMode columnMode,
                String errorMessage, String infoMessage)
        {
            this.column = column;
            this.targetColumn = targetColumn;
            this.columnMode = columnMode;
            this.errorMessage = errorMessage;
            this.infoMessage = infoMessage;
        }

        public ImportableTable.ImportableTableColumn getColumn()
        {
            return column;
        }

        public MetadataColumn<?> getTargetColumn()
        {
            return targetColumn;
        }

        public String getCaption()
        {
            return column.getName();
        }

        /**
         * Selection is keyed by the source column name, so renaming a column in the source drops
         * its deselection.
         */
        public String getNameForKey()
        {
            return getCaption();
        }

        public ColumnMode getColumnMode()
        {
            return columnMode;
        }

        private String getErrorMessage()
        {
            return errorMessage;
        }

        private String getInfoMessage()
        {
            return infoMessage;
        }

        /**
         * False for NEW entries, since they have no target column.
         */
        public boolean isTargetColumnKey()
        {
            return targetColumn != null && isKeyColumn(targetColumn);
        }

        /**
         * Compares only the source column name and the mode; the target column and the messages
         * are ignored.
         */
        public boolean isEquivalentTo(ColumnEntry that)
        {
            ImportableTable.ImportableTableColumn thatColumn = that.column;
            if (!column.getName().equals(thatColumn.getName()))
                return false;
            if (columnMode != that.columnMode)
                return false;
            // TODO messages or anything else?
            return true;
        }
    }

    /**
     * Each mode carries the description that getColumnDetails returns for an entry.
     */
    public enum ColumnMode
    {
        NEW("The column is new and will be added"),
        EXISTING_SKIP("There is already a column with the given name"),
        EXISTING_KEY_OVERWRITE("The column name matches the key column. It will be used for identifying existing entries to be overwritten."),

        EXISTING_KEY_NEW_ROWS("The column name matches the key column. It will be used for checking that an entry does not already exist before adding a new one."),
        EXISTING_KEY_OVERWRITE_OR_NEW_ROWS("The column name matches the key column. It will be used for determining if an existing entry should be overwritten or a new one added."),
        EXISTING_KEY_ASSOCIATE("The column name matches the key column. It will be used for identifying existing entries for adding associations."),
        EXISTING_OVERWRITE("There is already a column with the given name. Existing entries will be overwritten."),
        EXISTING_NEW_ROWS("There is already a column with the given name. It will be set in new entries."),
        EXISTING_OVERWRITE_OR_NEW_ROWS("There is already a column with the given name. It will be set in new entries and existing entries will be overwritten."),
        EXISTING_INCOMPATIBLE("There is already a column with the given name but an incompatible type");

        private final String description;

        ColumnMode(String description)
        {
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }
    }

    private static boolean isKeyColumn(MetadataColumn<?> targetColumn)
    {
        // A column counts as a key only when its constraint is exactly
        // MetadataColumnConstraint.KEY.
        return targetColumn.constraint() == MetadataColumnConstraint.KEY;
    }

    private boolean isTargetHasKeyColumn()
    {
        return getOrCreateOutsideDependentInformation().isTargetHasKeyColumn();
    }

    private boolean isTargetHasKeyButNoMatchInSource()
    {
        return getOrCreateOutsideDependentInformation().isTargetHasKeyColumnButNoMatchInSource();
    }

    /**
     * The whitelist is built once from the current selection, so the returned predicate keeps that
     * selection; later changes need a new call. Columns are matched by equality key, not by name.
     */
    public Predicate<ImportableTable.ImportableTableColumn> getSourceColumnPredicate()
    {
        List<? extends ColumnEntry> columnEntries = getColumnEntries();

        Set<ImportableTable.ImportableTableColumn.EqualityKey> whiteList = new HashSet<>();
        for (ColumnEntry columnEntry : columnEntries) {
            if (isColumnSelectedAndSelectable(columnEntry)) {
                ImportableTable.ImportableTableColumn sourceColumn = columnEntry.getColumn();
                whiteList.add(sourceColumn.getEqualityKey());
            }
        }

        return sourceColumn -> whiteList.contains(sourceColumn.getEqualityKey());
    }

    /**
     * Automatically invalidated when corresponding source state changes.
     *
     * @return OutsideDependentInformation.
     */
    private OutsideDependentInformation getOrCreateOutsideDependentInformation()
    {
        // A new snapshot is taken on every call and compared with the stored one through the
        // importable table's isSameAs; the cache is rebuilt only when they differ.
        OutsideDependentInformationSnaphot snapshot = new OutsideDependentInformationSnaphot();
        if (outsideDependentInformationSnapshot == null || !outsideDependentInformationSnapshot.isSameAs(snapshot)) {
            outsideDependentInformation = createOutsideDependentInformation();
            outsideDependentInformationSnapshot = snapshot;
        }

        return outsideDependentInformation;
    }

    /**
     * Only the first key column in the target's column order decides the result. Example: target
     * [Name, ID(key)] and source [ID, Age] give (true, false); source [Age] gives (true, true); a
     * target without a key gives (false, false).
     */
    private OutsideDependentInformation createOutsideDependentInformation()
    {
        List<MetadataColumn<?>> targetColumns = MetadataBridge.instance().columnsOf(targetTable);
        for (MetadataColumn<?> targetColumn : targetColumns) {
            if (!isKeyColumn(targetColumn))
                continue;

            // Found the key column

            ImportableTable importableTable = importableTableSource.getImportableTable();
            List<? extends ImportableTable.ImportableTableColumn> sourceColumns = importableTable.getColumns();
            for (ImportableTable.ImportableTableColumn sourceColumn : sourceColumns) {
                // Source and target columns are matched by exact name.
                if (targetColumn.name().equals(sourceColumn.getName()))
                    return new OutsideDependentInformation(true, false);
            }

            // Found no matching column
            return new OutsideDependentInformation(true, true);
        }

        return new OutsideDependentInformation(false, false);
    }

    /**
     * Two facts about the key column that drive the update and overwrite options and the
     * no-matching-key commit check.
     */
    private static class OutsideDependentInformation
    {
        private final boolean targetHasKeyColumn;
        private final boolean targetHasKeyColumnButNoMatchInSource;

        public OutsideDependentInformation(boolean targetHasKeyColumn, boolean targetHasKeyColumnButNoMatchInSource)
        {
            this.targetHasKeyColumn = targetHasKeyColumn;
            this.targetHasKeyColumnButNoMatchInSource = targetHasKeyColumnButNoMatchInSource;
        }

        public boolean isTargetHasKeyColumn()
        {
            return targetHasKeyColumn;
        }

        public boolean isTargetHasKeyColumnButNoMatchInSource()
        {
            return targetHasKeyColumnButNoMatchInSource;
        }
    }

    /**
     * Captures only the source table, since the outside information does not depend on any flag of
     * this step.
     */
    private class OutsideDependentInformationSnaphot
    {
        private final ImportableTable importableTable;

        public OutsideDependentInformationSnaphot()
        {
            importableTable = importableTableSource.getImportableTable();
        }

        public boolean isSameAs(OutsideDependentInformationSnaphot snapshot)
        {
            return importableTable.isSameAs(snapshot.importableTable);
        }
    }

    /**
     * Automatically invalidated when corresponding source state changes.
     *
     * @return ThisDependentInformation.
     */
    private ThisStepDependentInformation getOrCreateThisDependentInformation()
    {
        // Same lazy pattern as the outside information, but the snapshot also compares the
        // effective flags, because column modes depend on them.
        ThisStepDependentInformationSnapshot snapshot = new ThisStepDependentInformationSnapshot();
        if (thisStepDependentInformationForSnapshot == null || !thisStepDependentInformationForSnapshot.isSameAs(snapshot)) {
            thisStepDependentInformation = createThisDependentInformation();
            thisStepDependentInformationForSnapshot = snapshot;
        }

        return thisStepDependentInformation;
    }

    /**
     * Builds one entry per source column, in source order, by looking up a target column of the
     * same name; if the target had two columns with one name, the later one in the list would win
     * in the map.
     */
    private ThisStepDependentInformation createThisDependentInformation()
    {
        MetadataBridge bridge = MetadataBridge.instance();
        List<MetadataColumn<?>> targetColumns = bridge.columnsOf(targetTable);
        Map<String, MetadataColumn<?>> nameToTargetColumn = new HashMap<>();
        for (MetadataColumn<?> column : targetColumns) {
            nameToTargetColumn.put(column.name(), column);
        }

        ImportableTable importableTable = importableTableSource.getImportableTable();
        List<? extends ImportableTable.ImportableTableColumn> sourceColumns = importableTable.getColumns();

        List<ColumnEntry> columnEntries = new ArrayList<>(sourceColumns.size());

        // These are the same effective values the snapshot captures, so a cached entry list always
        // matches the flags it was built with.
        boolean doOverwriteExisting = isOverwriteExistingCellsSetAndEnabled();
        boolean doAddRows = isAddRowsSetAndEnabled();
        boolean doAssociate = isAssociateSetAndEnabled();

        ColumnEntry targetKeyColumnEntry = null;

        for (ImportableTable.ImportableTableColumn sourceColumn : sourceColumns) {
            ColumnMode columnMode;
            String errorMessage = null;
            String infoMessage = null;
            MetadataColumn<?> targetColumn = nameToTargetColumn.get(sourceColumn.getName()); // May be null for NEW columns
            if (targetColumn != null) {
                if (isKeyColumn(targetColumn)) {
                    // Association matches rows through the key, so a key column is skipped only
                    // when nothing at all is overwritten, added or associated.
                    if (!doOverwriteExisting && !doAddRows && !doAssociate) {
                        columnMode = ColumnMode.EXISTING_SKIP;
                        infoMessage = COLUMN_ALREADY_EXISTS;
                    } else {
                        // Compatibility is checked only for a column that will actually be used,
                        // so a skipped column never gets an error message.
                        String incompatibleMessage = TableToTableImporterValidator.validateColumnsCompatible(sourceColumn, targetColumn, importableTable);
                        if (incompatibleMessage != null) {
                            columnMode = ColumnMode.EXISTING_INCOMPATIBLE;
                            errorMessage = incompatibleMessage;
                        } else if (doOverwriteExisting && doAddRows) {
                            columnMode = ColumnMode.EXISTING_KEY_OVERWRITE_OR_NEW_ROWS;
                        } else if (doOverwriteExisting) {
                            columnMode = ColumnMode.EXISTING_KEY_OVERWRITE;
                        } else if (doAddRows) {
                            columnMode = ColumnMode.EXISTING_KEY_NEW_ROWS;
                        } else {
                            columnMode = ColumnMode.EXISTING_KEY_ASSOCIATE;
                        }
                    }
                } else {
                    // Association alone does not use non-key columns, so these are skipped unless
                    // cells are overwritten or rows added.
                    if (!doOverwriteExisting && !doAddRows) {
                        columnMode = ColumnMode.EXISTING_SKIP;
                        infoMessage = COLUMN_ALREADY_EXISTS;
                    } else {
                        String incompatibleMessage = TableToTableImporterValidator.validateColumnsCompatible(sourceColumn, targetColumn, importableTable);
                        if (incompatibleMessage != null) {
                            columnMode = ColumnMode.EXISTING_INCOMPATIBLE;
                            errorMessage = incompatibleMessage;
                        } else if (doOverwriteExisting && doAddRows) {
                            columnMode = ColumnMode.EXISTING_OVERWRITE_OR_NEW_ROWS;
                        } else if (doOverwriteExisting) {
                            columnMode = ColumnMode.EXISTING_OVERWRITE;
                        } else {
                            // Reached when add rows is on and overwrite is off, since the skip
                            // branch above handled the case where both are off.
                            columnMode = ColumnMode.EXISTING_NEW_ROWS;
                        }
                    }
                }
            } else {
                // No target column of this name exists, so the column will be added to the table.
                columnMode = ColumnMode.NEW;
            }

            ColumnEntry columnEntry = new ColumnEntry(sourceColumn, targetColumn, columnMode, errorMessage, infoMessage);
            columnEntries.add(columnEntry);

            // Set for any entry mapped onto a key column, including EXISTING_SKIP and
            // EXISTING_INCOMPATIBLE; if several source columns matched a key column, the last one
            // is kept.
            if (columnEntry.isTargetColumnKey()) {
                targetKeyColumnEntry = columnEntry;
            }
        }

        return new ThisStepDependentInformation(columnEntries, targetKeyColumnEntry);
    }

    /**
     * Result of one build: all column entries plus the entry mapped onto the target's key column,
     * or null if there is none.
     */
    private static class ThisStepDependentInformation
    {
        private final List<? extends ColumnEntry> columnEntries;
        private final ColumnEntry targetKeyColumnEntry;

        public ThisStepDependentInformation(List<? extends ColumnEntry> columnEntries, ColumnEntry targetKeyColumnEntry)
        {
            this.columnEntries = columnEntries;
            this.targetKeyColumnEntry = targetKeyColumnEntry;
        }

        public List<? extends ColumnEntry> getColumnEntries()
        {
            return columnEntries;
        }

        public ColumnEntry getTargetKeyColumnEntry()
        {
            return targetKeyColumnEntry;
        }
    }

    /**
     * Any change to the source table or to one of the three effective flags makes a fresh snapshot
     * differ, which forces the entries to be rebuilt; toggling update, for example, changes
     * whether overwrite is effective.
     */
    private class ThisStepDependentInformationSnapshot
    {
        private final ImportableTable importableTable;
        private final boolean appliesToOverwriteExisting;
        private final boolean appliesToAddRows;
        private final boolean appliesToAssociate;

        public ThisStepDependentInformationSnapshot()
        {
            importableTable = importableTableSource.getImportableTable();
            appliesToOverwriteExisting = isOverwriteExistingCellsSetAndEnabled();
            appliesToAddRows = isAddRowsSetAndEnabled();
            appliesToAssociate = isAssociateSetAndEnabled();
        }

        public boolean isSameAs(ThisStepDependentInformationSnapshot snapshot)
        {
            return importableTable.isSameAs(snapshot.importableTable) &&
                    appliesToOverwriteExisting == snapshot.appliesToOverwriteExisting &&
                    appliesToAddRows == snapshot.appliesToAddRows &&
                    appliesToAssociate == snapshot.appliesToAssociate;
        }
    }
}
