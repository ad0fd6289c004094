/*
 * Exports the features selected in the annotation editor to a GFF3 file the user picks. A save
 * dialog allows only the GFF3 filter, and the chosen file must pass two checks before anything is
 * written. Each selected sequence becomes a Chromosome paired with its selected features. The
 * pairs are written by Gff3Exporter inside a progress-reporting busy runner. Problems the exporter
 * reports are collected in an ordered set and shown together as one warning once the writers are
 * closed.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.bioinformatics.gis.Chromosome;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.gui.busy.BusyRunnable;
import com.zalvevio.api.free.gui.busy.BusyRunner;
import com.zalvevio.api.free.gui.busy.BusyRunnerInput;
import com.zalvevio.api.free.gui.components.ClcFileExportChooser;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.baseimplementation.exportplugins.gff3.Gff3Exporter;
import com.zalvevio.baseimplementation.exportplugins.gff3.ProblemTarget;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Action that exports the selected features to a GFF3 file.
 */
public final class ExportToGffMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {

  private static final long serialVersionUID = 7032784833055688762L;
  
  public static final String PLUGIN_GROUP = "progene";

  /**
   * The menu item is enabled only when hasFeatures reports at least one selected feature, so an
   * empty selection can never reach execute.
   */
  @Override
  public boolean isEnabled() {
    return hasFeatures();
  }

  @Override
  public int getPreferredMenuLocation() {
    // EXPORT_GFF has the same value as FIRST_MULTI_SELECTION, which puts this item at the start of
    // the multi-selection range.
    return MultipleSequenceFeaturesMenuLocations.EXPORT_GFF;
  }

  @Override
  protected String getActionGroupId() {
    return SequenceAnnotationEditorMultiSelectionActionGroup.ID;
  }

  @Override
  protected void execute(ActionEvent e) throws Exception {
    // here we ask the user for the target file
    ClcFileExportChooser fc = FileChooserFactory.getClcFileExportChooser("Export to GFF3", null, sequenceAccessible.getName());
    // With the accept-all filter off, the GFF3 filter added next is the only filter the user can
    // pick.
    fc.setAcceptAllFileFilterUsed(false);
    fc.addChoosableFileFilter(Gff3Exporter.FILE_FILTER);
    final JFrame frame = manager.getCurrentMainFrame();
    // The return value of showSaveDialog is ignored, and approval is read afterwards through
    // userApproved; cancelling leaves the editor untouched.
    fc.showSaveDialog(frame);
    // then check if the user wants to save the file
    // if not just return to the editor
    if (fc.userApproved()) {
      File file = fc.getSelectedFile();
      // Export continues only when the existence check returns true and the illegal-character
      // check returns false; otherwise nothing is written.
      if (ClcFileExportChooser.checkForFileExistance(frame, file)
          && !ClcFileExportChooser.checkIllegalChars(frame, file)) {
        // The list is sized to the number of selected sequences because each sequence adds exactly
        // one pair.
        final Collection<Pair<Chromosome, Iterable<? extends Feature>>> chrsAndFeatures = new ArrayList<Pair<Chromosome, Iterable<? extends Feature>>>(sequencesAndFeatures.size());
        for (SequenceAndFeatures sequenceAndFeatures : sequencesAndFeatures) {
          BasicSequence sequence = sequenceAndFeatures.getSequence();
          // Each sequence is converted to a Chromosome and paired only with the features listed
          // for it in the selection, not with every feature it carries.
          Chromosome chr = Chromosome.fromSequence(sequence);
          List<Feature> features = sequenceAndFeatures.getFeatures();
          chrsAndFeatures.add(Pair.of(chr, features));
        }
        
        // The LinkedHashSet keeps warnings in the order they are first reported and drops repeats,
        // so the same message raised for several features appears once.
        final Set<String> problems = new LinkedHashSet<String>();
        // Try-with-resources closes the BufferedWriter and then the FileWriter when the block
        // exits, flushing buffered output even if the export throws.
        try (FileWriter fw = new FileWriter(file);
          BufferedWriter bw = new BufferedWriter(fw)) {
          
          // The key the exporter passes is ignored, and only the problem text is kept.
          ProblemTarget problemTarget = (ProblemTarget) (key, problem) -> {
            problems.add(problem);
          };
          // The runnable receives the busy runner's activity and hands it to the exporter for
          // progress reporting; the frame is set as the owner of the busy display.
          BusyRunnerInput busyRunnerInput = BusyRunnerInput.begin().owner(frame).progressable()
              .runnable((BusyRunnable) (activity) -> {
                Gff3Exporter.export(chrsAndFeatures, bw, problemTarget, activity);
              })
              .message("Exporting to GFF3").finish();
          BusyRunner.run(busyRunnerInput);

        }
        // Warnings are shown only after the writer block has ended, and enumerateExamples builds
        // the text from the collected set.
        if (problems.size() > 0) {
          String msg = "There was one or more warning when exporting: " + StringTools.enumerateExamples(problems);
          ClcMessages.showWarning(frame, msg, "Warnings exporting");
        }
      }
    }

  }

  @Override
  public String getName() {
    return "Export Selection to GFF3 File";
  }

  @Override
  public boolean invokesDialog() {
    // True because execute opens a file chooser before doing any work.
    return true;
  }

  @Override
  public String getClassKey() {
    return "ExportToGffMultipleSequenceFeatureAction";
  }

}
