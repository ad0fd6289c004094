/*
 * Holds the gap, end-gap, fixpoint, speed and redo-alignment settings of an alignment wizard step
 * and persists them through a State object. loadState fills the fields from a saved state, or from
 * fixed defaults when the state is empty, then queues a model-changed notification; each setter
 * fires that notification at once. On entering the step it may warn about input size, builds or
 * reuses the view, refreshes it and only then reports itself commitable.
 */
package com.zalvevio.progene.actions.wizards.alignment;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.wizard.SelectObjectsWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import javax.swing.SwingUtilities;

public class RealignStepModel extends ClcWizardStepModel {
  private static final int WARNING_LIMIT = 20000;
  private int gapOpenPenalty;
  private int gapExtension;
  private int endGapCost;
  private int speedLevel = 3;
  private boolean dissolveAlignments = false;

  private boolean respectFixPoints = false;
  protected RealignStepView view = null;
  /**
   * False until stepEntered has run, so isCommitable reports true only after the step has been
   * entered at least once.
   */
  private boolean commitable = false;

  public boolean isCommitable() {
    return commitable;
  }

  /**
   * These keys are what saveState writes and loadState reads; changing a key string makes values
   * saved under the old key fall back to the current field value on load.
   */
  private static final String UKEY_GAPOPEN = "gap_open";
  private static final String UKEY_GAPEXTENSION = "gap_extension";
  private static final String UKEY_GAPCOST = "gab_cost";
  private static final String UKEY_FIXPOINTS = "fixpoints";
  private static final String UKEY_SPEED = "speed";
  private static final String UKEY_DISSOLVE_ALIGNMENTS = "dissolveAlignments";

  public void loadState(State state) {
    if (!state.isEmpty()) {
      // Each get falls back to the field's present value when its key is missing, so a non-empty
      // state holding only "speed" leaves gapOpenPenalty at 0 on a fresh model.
      gapOpenPenalty = (Integer) state.get(UKEY_GAPOPEN, Integer.class, gapOpenPenalty);
      gapExtension = (Integer) state.get(UKEY_GAPEXTENSION, Integer.class, gapExtension);
      endGapCost = (Integer) state.get(UKEY_GAPCOST, Integer.class, endGapCost);
      respectFixPoints = (Boolean) state.get(UKEY_FIXPOINTS, Boolean.class, respectFixPoints);
      speedLevel = (Integer) state.get(UKEY_SPEED, Integer.class, speedLevel);
      dissolveAlignments = (Boolean) state.get(UKEY_DISSOLVE_ALIGNMENTS, Boolean.class, dissolveAlignments);
    } else {
      gapOpenPenalty = 100;
      gapExtension = 10;
      endGapCost = 2;
      respectFixPoints = false;
      speedLevel = 3;
      dissolveAlignments = false;
    }
    // The notification is deferred to the Swing event thread, so listeners run there and only
    // after loadState has returned.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        fireModelChanged();
      }
    });
  }

  public State saveState() {
    State state = super.saveState();
    state.put(UKEY_GAPOPEN, gapOpenPenalty);
    state.put(UKEY_GAPEXTENSION, gapExtension);
    state.put(UKEY_GAPCOST, endGapCost);
    state.put(UKEY_FIXPOINTS, respectFixPoints);
    state.put(UKEY_SPEED, speedLevel);
    state.put(UKEY_DISSOLVE_ALIGNMENTS, dissolveAlignments);
    return state;
  }

  public String getDescription() {
    return "Set parameters";
  }

  public ClcWizardStepModel next() {
    return null;
  }

  public String getUniqueStepID() {
    return "alignment_step";
  }

  public ClcWizardStepView getView() {
    if (view == null) {
      view = new RealignStepView(this);
    }
    return view;
  }

  public int getGapOpenPenalty() {
    return gapOpenPenalty;
  }

  public int getGapExtension() {
    return gapExtension;
  }

  public int getEndGapCost() {
    return endGapCost;
  }

  public boolean respectFixPoints() {
    return respectFixPoints;
  }

  public int getSpeedLevel() {
    return speedLevel;
  }

  public boolean dissolveAlignments() {
    return dissolveAlignments;
  }

  public void setGapOpenPenalty(int gapOpenPenalty) {
    this.gapOpenPenalty = gapOpenPenalty;
    fireModelChanged();
  }

  public void setGapExtension(int gapExtension) {
    this.gapExtension = gapExtension;
    fireModelChanged();
  }

  public void setEndGapCost(int endGapCost) {
    this.endGapCost = endGapCost;
    fireModelChanged();
  }

  public void setRespectFixPoints(boolean respectFixPoints) {
    this.respectFixPoints = respectFixPoints;
    fireModelChanged();
  }

  public void setSpeedLevel(int speedLevel) {
    this.speedLevel = speedLevel;
    fireModelChanged();
  }

  public void setDissolveAlignments(boolean dissolveAlignments) {
    this.dissolveAlignments = dissolveAlignments;
    fireModelChanged();
  }

  protected void stepEntered() {
    if (exceedsWarningLimit()) {
      // The warning is shown before the view is refreshed and before the step becomes commitable.
      ClcMessages.showWarning(getModel().getManager().getCurrentMainFrame(), "Alignment of the selected sequences may take considerable time and memory, and it may cause your computer to become unresponsive.", "Warning");
    }

    // To get the UI to update correctly
    view = (RealignStepView) getView();
    view.updateUI();
    // Set after the refresh, so commitable stays false if building or refreshing the view throws.
    commitable = true;
  }

  private boolean exceedsWarningLimit() {
    // Wizards that do not select objects never trigger the warning.
    if (!(getModel() instanceof SelectObjectsWizardModel))
      return false;

    Sequence[] sequences = ((SelectObjectsWizardModel) getModel()).getSelectedObjectsRecursive();
    int totLength = 0;
    for (int i = 0; i < sequences.length; i++) {
      totLength+= sequences[i].getLength();
    }
    // Strictly greater: three sequences of 7000 give 21000 and warn, while a total of exactly
    // 20000 does not.
    return totLength > WARNING_LIMIT;
  }
}
