/*
 * Adds one new annotation to the sequence being edited. The action is enabled only when the
 * selection holds a single sequence. On execute it first asks for permission to change features.
 * It then opens an edit dialog seeded with a placeholder feature. When the dialog returns a
 * feature, it adds that feature and a history entry inside one undo and event block.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequencesAndFeatures;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Adds a new annotation to a single selected sequence.
 */
public final class NewAnnotationMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {

  private static final long serialVersionUID = -1406969165527395746L;
  
  public static final String PLUGIN_GROUP = "progene";

  /**
   * The enabled state is recomputed each time the context changes. A multi-sequence selection
   * disables the action and records the reason shown to the user.
   */
  @Override
  public void setContext(BasicSequenceAccessible sequenceAccessible, SequencesAndFeatures sequencesAndFeatures) {
    super.setContext(sequenceAccessible, sequencesAndFeatures);
    if (isSingleSequence()) {
      setEnabled(true);
      clearDisabledReason();
    }
    else {
      setEnabled(false);
      setDisabledReason("Annotations can only be added for single sequences");
    }
  }

  @Override
  protected String getActionGroupId() {
    return SequenceAnnotationEditorMultiSelectionActionGroup.ID;
  }

  @Override
  protected void execute(ActionEvent e) throws IOException, PersistenceException {
    // this method will add a new annotation to the sequence by opening a new dialog
    if (PermissionToolsUi.seekPermission(sequenceAccessible, Permissions.SEQUENCE_CHANGE_FEATURES, this, manager.getCurrentMainFrame())) {
      // add new annotation

      Feature tmp = new Feature("NewName", new Region(0, 10));
      // The placeholder named NewName over Region(0, 10), typed MISC_FEATURE, only seeds the
      // dialog's fields and is never added itself.
      tmp.setType(FeatureTypes.MISC_FEATURE);

      // Dialog that allows the user to set the annotation properties
      EditFeatureDialog dialog = new EditFeatureDialog(manager, !getAlphabetType().equals(AlphabetTools.PROTEINTYPE), tmp,
          "Add Annotation");

      // The dialog's boolean flag is false only when the alphabet is the protein type. Once it is
      // shown, a null getFeature result means nothing is changed.
      dialog.setVisible(true);
      Feature newFeature = dialog.getFeature();
      if (newFeature != null) {
        // if the user clicked ok, create a new history entry called "Add
        // annotation" and start an undo and event block.
        // Then add the new annotation to the sequence and an undo history
        // entry.

        HistoryEntry entry = new HistoryEntry("Add annotation", getManager());
        // Opening the block before any change groups the feature addition and its history entry
        // until the matching endUndoAndEventBlock below.
        sequenceAccessible.startUndoAndEventBlock("Add annotation");

        // The history entry records the feature's name, its type and its region in user-readable
        // form.
        entry.addParameterEntry("Name: ", newFeature.getName());
        entry.addParameterEntry("Type", newFeature.getType());
        entry.addParameterEntry("Region", newFeature.getRegion().toUserString());

        ((Sequence)sequenceAccessible).addFeature(newFeature);
        sequenceAccessible.addHistory(entry);

        // end undo block
        sequenceAccessible.endUndoAndEventBlock();

      }

    }
  }

  @Override
  public String getName() {
    return "Add Annotation";
  }
  
  @Override
  public boolean invokesDialog() {
    return true;
  }

  @Override
  public int getPreferredMenuLocation() {
    // Position 4 lies inside the multi-selection range of 2 to 8.
    return MultipleSequenceFeaturesMenuLocations.NEW_ANNOTATION;
  }

  @Override
  public ClcIcon createIcon() {
    return new DefaultClcIcon("editoractions/add_annotation");
  }

  @Override
  public String getClassKey() {
    return "SequenceAnnotationEditorProgene.NewAnnotationAction";
  }
  
}
