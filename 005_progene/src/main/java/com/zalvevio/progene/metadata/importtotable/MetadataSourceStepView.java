/*
 * Builds the Swing content for the metadata source step in two groups: a selector that accepts
 * either a metadata table object or a file, and the date format widgets. Choices made in the
 * selector are written straight into MetadataSourceStepModel, and updateUI copies the model's
 * current choice back into the selector. The date format widgets read the model's file and report
 * a disabled reason unless the source type is FILE.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.components.metadata.MetadataTableSelectorWidget;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.metadata.importfromfile.MetadataFileDateFormatHolder;
import com.zalvevio.progene.metadata.importfromfile.MetadataFileDateFormatWidgets;
import com.zalvevio.progene.metadata.importtotable.MetadataSourceStepModel.MetadataSourceType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

class MetadataSourceStepView extends ClcWizardStepView {

  private final ClcWizardStepLayout contents = new ClcWizardStepLayout();
  /**
   * Inner subclass whose selection callbacks write into the model, so no separate commit step is
   * needed.
   */
  private final transient MetadataTableSelectorWidget tableSelectorWidget = new MetadataSourceTableSelectorWidget();
  private final transient MetadataFileDateFormatWidgets dateFormatWidgets;

  public MetadataSourceStepView(MetadataSourceStepModel model) {
    super(model);
    contents.addComponentGroup("Select metadata", tableSelectorWidget.getComponent(), 2);
    JPanel fileFormatPanel = new JPanel(new GridBagLayout());
    // Constraints start at column 0, row 0 with side insets and horizontal fill; the date format
    // widgets place themselves into the panel from there.
    GridBagConstraints fileFormatConstraints = newConstraints();
    // Created here rather than at the field because it needs the model's date format holder.
    dateFormatWidgets = new FileToExistingMetadataDateFormatWidgets(model.getDateFormatHolder());
    dateFormatWidgets.addTo(fileFormatPanel, fileFormatConstraints);
    contents.addComponentGroup("Formats in files", fileFormatPanel, 2);
  }

  @Override
  public MetadataSourceStepModel getModel() {
    return (MetadataSourceStepModel) super.getModel();
  }

  @Override
  public boolean commit() {
    // Nothing to copy at commit time, since the selector callbacks have already stored every
    // choice in the model.
    return true;
  }

  @Override
  public void updateUI() {
    MetadataSourceStepModel model = getModel();
    MetadataSourceType sourceType = model.getSourceType();
    // Only the selection for the active source type is shown; with nothing chosen the selector is
    // cleared.
    switch (sourceType) {
      case TABLE_OBJECT:
        MetadataTableObject tableObject = model.getTableObject();
        if (tableObject != null) {
          tableSelectorWidget.setSelectionByTableObject(tableObject);
        } else {
          tableSelectorWidget.setNoSelection();
        }
        break;
      case FILE:
        File tableFile = model.getTableFile();
        if (tableFile != null) {
          tableSelectorWidget.setSelectionByFile(tableFile);
        } else {
          tableSelectorWidget.setNoSelection();
        }
        break;
      default:
        break;
    }
    // Runs for every source type, so the date widgets refresh even when a table object is the
    // source.
    dateFormatWidgets.update();
  }

  @Override
  public JComponent getUI() {
    return contents;
  }

  private static GridBagConstraints newConstraints() {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(0, 5, 5, 5);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    return constraints;
  }

  private class MetadataSourceTableSelectorWidget extends MetadataTableSelectorWidget {

    @SuppressWarnings("synthetic-access")
    @Override
    protected boolean selectMetadataTableObject(MetadataTableObject metadataTableObject) {
      MetadataSourceStepModel model = getModel();
      // Source type is set before the object so that after both calls the model holds a matching
      // pair; each setter fires its own change event only if its value changed.
      model.setSourceType(MetadataSourceType.TABLE_OBJECT);
      model.setTableObject(metadataTableObject);
      return true;

    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected boolean selectMetadataFile(File selectedFile) {
      MetadataSourceStepModel model = getModel();
      model.setSourceType(MetadataSourceType.FILE);
      model.setTableFile(selectedFile);
      return true;
    }
  }

  private class FileToExistingMetadataDateFormatWidgets extends MetadataFileDateFormatWidgets {

    public FileToExistingMetadataDateFormatWidgets(MetadataFileDateFormatHolder dateFormatHolder) {
      super(dateFormatHolder);
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected File getSelectedFile() {
      return getModel().getTableFile();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected String getDisabledReason() {
      MetadataSourceType sourceType = getModel().getSourceType();
      // Example: with TABLE_OBJECT active this fixed reason is returned; with FILE the base class
      // decides.
      if (MetadataSourceType.FILE != sourceType) {
        return "Date formats are only relevant when loading from file";
      }
      return super.getDisabledReason();
    }
  }
}
