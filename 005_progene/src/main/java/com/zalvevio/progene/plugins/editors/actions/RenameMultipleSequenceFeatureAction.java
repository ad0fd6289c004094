/*
 * Renames every selected feature from one of two sources: its type, or the first value of a chosen
 * qualifier. A modal dialog offers the qualifiers found on the selected features, and the
 * qualifier option starts selected. On OK, renameFeatures walks each selected sequence inside one
 * undo and event block. It swaps each changed feature for a renamed clone and adds one history
 * entry with the selection count.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcDialog;

import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * Rename annotations. Here we show a dialog in which we can select a qualifier from a list of available qualifiers to change the name of multiple annotations
 * 
 */
public final class RenameMultipleSequenceFeatureAction extends AbstractChangeMultipleSequenceFeatureAction {

  public static final String PLUGIN_GROUP = "progene";
  private static final long serialVersionUID = 3704194717348465390L;

  @Override
  public String getClassKey() {
    return "RenameMultipleSequenceFeatureAction";

  }

  @Override
  public String getName() {
    return "Advanced Rename";

  }

  @Override
  protected String getActionGroupId() {
    return SequenceAnnotationEditorMultiSelectionActionGroup.ID;
  }

  @Override
  public boolean invokesDialog() {
    return true;
  }

  @Override
  public int getPreferredMenuLocation() {
    return MultipleSequenceFeaturesMenuLocations.RENAME;
  }

  @Override
  public boolean isEnabled() {
    // The item is enabled only when hasFeatures reports selected features.
    return hasFeatures();
  }

  @Override
  protected void executeGivenValidFeatureSelections(long featureCount) throws Exception {
    StandardLayout standardLayout = new StandardLayout();
    final JRadioButton typeBut = new JRadioButton("Use annotation type as name");
    final JRadioButton qualBut = new JRadioButton("Use this qualifier (if exists):");
    ButtonGroup bg = new ButtonGroup();
    bg.add(typeBut);
    bg.add(qualBut);
    // The qualifier option is preselected, so confirming without touching the dialog renames by
    // the combo box's first qualifier.
    qualBut.setSelected(true);
    // The combo box is empty when none of the selected features carries a qualifier;
    // confirmPressed checks for that case.
    final JComboBox<String> qualField = new JComboBox<String>(getQualifiersFromFeatures().toArray(new String[0]));

    standardLayout.addComps(qualBut, qualField);
    standardLayout.addComp(typeBut);

    ClcDialog dialog = new ClcDialog(this.manager.getCurrentMainFrame(), "OK", "Cancel", null) {

      private static final long serialVersionUID = 3981845215122114445L;
      @Override
      protected void confirmPressed() {
        String key = (String)qualField.getSelectedItem();
        // A null qualifier is how renameFeatures is told to use the annotation type as the name.
        final String qualifier = qualBut.isSelected() ? key : null;
        // The features are renamed before the dialog closes. With the qualifier option and an empty
        // list (no selected annotation has a qualifier) there is nothing to take a name from.
        if (!qualBut.isSelected() || key != null) {
          renameFeatures(qualifier);
        }
        // The super call runs after the renaming, so the dialog closes only once the features have
        // changed.
        super.confirmPressed();
      }

      @Override
      protected void cancelPressed() {
        super.cancelPressed();
      }

    };

    dialog.setComponent(standardLayout);
    dialog.setSize(460, 200);
    dialog.setTitle("Rename");
    dialog.setLocationRelativeTo(this.manager.getCurrentMainFrame());
    dialog.setModal(true);
    dialog.setVisible(true);
  }

  private void renameFeatures(String qualifier) {
    // The count is taken before any feature is replaced and is used only for the history text.
    final long featureCount = countFeatures();
    // An empty selection opens no undo block and adds no history.
    if (!sequencesAndFeatures.isEmpty()) {
      sequenceAccessible.startUndoAndEventBlock("Rename annotation(s)");
      for (SequenceAndFeatures sequenceAndFeatures : sequencesAndFeatures) {
        List<Feature> features = sequenceAndFeatures.getFeatures();
        BasicSequence bs = sequenceAndFeatures.getSequence();
        for (Feature feature : features) {

          // The original feature is not edited. A clone gets the new name and replaces it through
          // remove then add, and only when something changed.
          Feature clone = feature.createObject();
          boolean changesMade = false;

          if (qualifier == null) {
            clone.setName(feature.getType());
            changesMade = true;

          } else {
            // Only the first value of the qualifier is used, with its quotes removed. A feature
            // without that qualifier keeps its name and is not replaced.
            String value = (String)feature.getFirstAnnotation(qualifier);
            if (value != null) {
              clone.setName(StringTools.removeQuotes(value));
              changesMade = true;
            }

          }
          if (changesMade) {
            bs.removeFeature(feature);
            bs.addFeature(clone);
          }
        }
      }
      // The count covers every selected feature, so with 3 selected and only 1 carrying the
      // qualifier, the entry still reports 3.
      sequenceAccessible.addHistory(new HistoryEntry(StringTools.getCountString(featureCount, "annotation", "annotations") + " renamed.",
          manager));

      sequenceAccessible.endUndoAndEventBlock();
    }
  }

}
