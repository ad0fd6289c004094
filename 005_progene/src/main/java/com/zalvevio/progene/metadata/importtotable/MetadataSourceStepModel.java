/*
 * Holds the state of a wizard step in which the user picks a metadata source and turns that choice
 * into an ImportableTable for the next step. The source is either an existing metadata table
 * object or a tabular file with its date formats. Setters fire a model change only when the value
 * really differs, and MetadataSourceStepView.updateUI reads the state back into its widgets. The
 * built table is cached and reused until the source type, the selected object or file, or the date
 * format changes. A failed build is kept as a message rather than thrown, and the step can commit
 * only once the active source type has a selection.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.MetadataTableObjectAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.NullImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.importfromfile.MetadataFileDateFormatHolder;
import com.zalvevio.progene.metadata.importfromfile.MetadataFileHolder;
import com.zalvevio.progene.metadata.importsource.ImportableTableBusyInitRunner;

import java.io.File;
import java.util.Objects;

class MetadataSourceStepModel extends ClcWizardStepModel implements FactoryRestorable {

  public static enum MetadataSourceType {
    TABLE_OBJECT("Import from Metadata Table"),
    FILE("Import from Tabular File");

    private final String caption;

    private MetadataSourceType(String caption) {
      this.caption = caption;
    }

    public String getCaption() {
      return caption;
    }

    public static MetadataSourceType getDefault() {
      return TABLE_OBJECT;
    }
  }

  private static final String ID = "MetadataSourceStepModel";
  private final WorkbenchManager manager;
  private final ClcWizardStepModel nextStep;
  private final MetadataSourceStepView view;
  /**
   * Starts as TABLE_OBJECT through getDefault, the same value restoreToFactory puts back.
   */
  private MetadataSourceType sourceType = MetadataSourceType.getDefault();
  private MetadataTableObject tableObject;
  /**
   * Its setFile and getFile overrides write and read through setTableFile and getTableFile, so a
   * file set via setTableFileUrl lands in tableFile and fires the same change event.
   */
  private final MetadataFileHolder tableFileHolder = new FileToExistingMetadataFileHolder();
  private File tableFile;
  /**
   * Its fireFormatChanged override clears cachedImportableTable, because
   * isCachedImportableTableUpToDate compares only source type and selection, never the date
   * format.
   */
  private final MetadataFileDateFormatHolder dateFormatHolder = new FileToExistingMetadataDateFormatHolder();
  /**
   * Last built table, or NULL_INSTANCE after a failed build; null before the first build and after
   * a date format change.
   */
  private ImportableTable cachedImportableTable;
  /**
   * Message of the last failed build; reset to null by the next successful one.
   */
  private String importableTableError;

  public MetadataSourceStepModel(WorkbenchManager manager, ClcWizardStepModel nextStep) {
    setDescription("Select metadata");
    this.manager = manager;
    this.nextStep = nextStep;
    // The view's constructor calls getDateFormatHolder, which is already set because field
    // initializers run before this constructor body.
    this.view = new MetadataSourceStepView(this);
  }

  @Override
  public void restoreToFactory() {
    // Both selections are cleared, not only the active one, so switching source type afterwards
    // shows no leftover choice.
    sourceType = MetadataSourceType.getDefault();
    tableObject = null;
    tableFile = null;
    fireModelChanged();
    dateFormatHolder.restoreToFactory();
  }

  public MetadataSourceType getSourceType() {
    return sourceType;
  }

  public void setSourceType(MetadataSourceType sourceType) {
    // Identity comparison is enough for enum constants; setting the same type again fires no
    // event.
    if (this.sourceType != sourceType) {
      this.sourceType = sourceType;
      fireModelChanged();
    }
  }

  public MetadataTableObject getTableObject() {
    return tableObject;
  }

  public void setTableObject(MetadataTableObject tableObject) {
    // Objects.equals treats two nulls as equal, so clearing an already empty selection fires
    // nothing.
    if (!Objects.equals(this.tableObject, tableObject)) {
      this.tableObject = tableObject;
      fireModelChanged();
    }
  }

  public File getTableFile() {
    return tableFile;
  }

  public void setTableFile(File tableFile) {
    if (!Objects.equals(this.tableFile, tableFile)) {
      this.tableFile = tableFile;
      fireModelChanged();
    }
  }

  public ClcUrlBean getTableFileUrl() {
    return tableFileHolder.getFileUrl();
  }

  public void setTableFileUrl(ClcUrlBean url) {
    tableFileHolder.setFileUrl(url);
  }

  public MetadataFileDateFormatHolder getDateFormatHolder() {
    return dateFormatHolder;
  }

  /**
   * Returns the cached table while the source type and the selected object or file still match.
   * A date format change drops the cached table instead. A failure is recorded in importableTableError
   * and NULL_INSTANCE is returned instead of an exception. NULL_INSTANCE never counts as up to
   * date, so every call after a failure retries the build.
   */
  public ImportableTable getImportableTable() {
    if (isCachedImportableTableUpToDate()) {
      return cachedImportableTable;
    }
    ImportableTable newImportableTable;
    try {
      newImportableTable = createImportableTable();
      // Load failures thrown by triggerLoad reach the same catch as a missing selection.
      triggerLoad(newImportableTable);
      importableTableError = null;
    } catch (Exception e) {
      // Example: FILE chosen with no file gives the message "No table-file selected" and a
      // NULL_INSTANCE table.
      importableTableError = e.getMessage();
      newImportableTable = NullImportableTable.NULL_INSTANCE;
    }
    cachedImportableTable = newImportableTable;
    return cachedImportableTable;
  }

  public String getImportableTableError() {
    return importableTableError;
  }

  private ImportableTable createImportableTable() {
    switch (sourceType) {
      case TABLE_OBJECT:
        if (tableObject == null) {
          throw new IllegalStateException("No table-object selected");
        }
        return new MetadataTableObjectAsImportableTable(tableObject);
      case FILE:
        if (tableFile == null) {
          throw new IllegalStateException("No table-file selected");
        }
        // Settings combine the holder's date formats with firstColumnIsKey(false), so no column is
        // marked as key by its position in the file.
        TabularFileMetadataSettings.Builder tabularSettingsBuilder = TabularFileMetadataSettings.begin();
        dateFormatHolder.addToSettings(tabularSettingsBuilder);
        tabularSettingsBuilder.firstColumnIsKey(false);
        TabularFileMetadataSettings tabularSettings = tabularSettingsBuilder.finish();
        return new TabularFileAsImportableTable(tableFile, tabularSettings);
      default:
        // Reached only if a constant is added to MetadataSourceType without a matching case here.
        throw new IllegalArgumentException("Unexpected source-type " + sourceType);
    }
  }

  /**
   * Protected hook that hands the table and the manager to ImportableTableBusyInitRunner; anything
   * it throws is caught in getImportableTable.
   */
  protected void triggerLoad(ImportableTable importableTable)
      throws Exception {
    ImportableTableBusyInitRunner.triggerLoad(importableTable, manager);
  }

  private boolean isCachedImportableTableUpToDate() {
    if (cachedImportableTable == null) {
      return false;
    }
    // Only the table kind matching the current source type can be up to date, and only if it wraps
    // the same object or file. Example: a cached file table is stale once sourceType becomes
    // TABLE_OBJECT, even if tableFile is unchanged.
    switch (sourceType) {
      case TABLE_OBJECT:
        if (cachedImportableTable instanceof MetadataTableObjectAsImportableTable) {
          MetadataTableObjectAsImportableTable tableObjectImportable = (MetadataTableObjectAsImportableTable) cachedImportableTable;
          return Objects.equals(tableObject, tableObjectImportable.getTableObject());
        }
        return false;
      case FILE:
        if (cachedImportableTable instanceof TabularFileAsImportableTable) {
          TabularFileAsImportableTable fileImportable = (TabularFileAsImportableTable) cachedImportableTable;
          return Objects.equals(tableFile, fileImportable.getFile());
        }
        return false;
      default:
        throw new IllegalArgumentException("Unexpected sourceType " + sourceType);
    }
  }

  @Override
  public String getUniqueStepID() {
    return ID;
  }

  public WorkbenchManager getManager() {
    return manager;
  }

  @Override
  public ClcWizardStepModel next() {
    return nextStep;
  }

  @Override
  public boolean isCommitable() {
    // The base check runs first; after it, only the selection for the active source type matters,
    // so a leftover file does not make a TABLE_OBJECT choice committable.
    if (!super.isCommitable()) {
      return false;
    }
    switch (sourceType) {
      case TABLE_OBJECT:
        return tableObject != null;
      case FILE:
        return tableFile != null;
      default:
        throw new IllegalArgumentException("Unexpected sourceType " + sourceType);
    }
  }

  private class FileToExistingMetadataFileHolder extends MetadataFileHolder {

    @SuppressWarnings("synthetic-access")
    @Override
    protected void setFile(File file) {
      setTableFile(file);
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected File getFile() {
      return getTableFile();
    }
  }

  private class FileToExistingMetadataDateFormatHolder extends MetadataFileDateFormatHolder {

    @SuppressWarnings("synthetic-access")
    @Override
    protected void fireFormatChanged() {
      // The cache is dropped before the event fires, so any getImportableTable call made in
      // reaction rebuilds with the new formats.
      cachedImportableTable = null;
      fireModelChanged();
    }

  }

  @SuppressWarnings("synthetic-access")
  @Override
  public ClcWizardStepView getView() {
    return view;
  }
}
