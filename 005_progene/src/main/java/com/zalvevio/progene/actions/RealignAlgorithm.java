package com.zalvevio.progene.actions;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.algorithms.framework.AbstractModifyObjectsAlgorithm;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.Blosum62Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSelection;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionController;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.alignment.multi.MultiAligner;
import com.zalvevio.base.algo.alignment.scoring.ModelTools;
import com.zalvevio.progene.actions.wizards.alignment.RealignStepView;

import java.io.Serializable;

/**
 * Class that realigns a selected part of an alignment.
 *
 */
public class RealignAlgorithm extends AbstractModifyObjectsAlgorithm implements GuiAlgorithm,
        PermissionController {
  /**
   * Gap penalties are kept as integers at ten times the cost the user sees. The default 100 is
   * recorded in the history as 10.0.
   */
  private int gapOpenPenalty;
  private int gapExtension;
  private int endGapCost;
  /**
   * Valid range is 0 to 3. Each level above 0 turns on one more fast option in getAligner.
   */
  private int speedLevel = 3;
  private boolean dissolveAlignments = false;
  private boolean respectFixPoints = false;

  public boolean isCommitable() {
    return RealignAlgorithm.COMMITABLE;
  }

  /**
   * View for data input.
   */
  protected RealignStepView view = null;


  /**
   * Is the task commitable? As long as canceling the dialog can
   * restore the object to original, the task is not commitable.
   *
   */
  private static final boolean COMMITABLE = false;
  private final Alignment alignment;
  private final WorkbenchManager manager;
  /**
   * These keys name the saved user state, so renaming one means earlier saved values are no longer
   * read back.
   */
  private static final String UKEY_GAPOPEN = "gap_open";
  private static final String UKEY_GAPEXTENSION = "gap_extension";
  private static final String UKEY_GAPCOST = "gab_cost";
  private static final String UKEY_FIXPOINTS = "fixpoints";
  private static final String UKEY_SPEED = "speed";
  private static final String UKEY_DISSOLVE_ALIGNMENTS = "dissolveAlignments";

  /**
   * Constructor that receives the <code>ClcObject</code> the algorithm takes as
   * input.
   * @param alignment
   * @param manager
   */
  public RealignAlgorithm(Alignment alignment, WorkbenchManager manager) {
    super();
    this.alignment = alignment;
    this.manager = manager;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setToDefault() {
    super.setToDefault();
    // These defaults are repeated in the null branch of setUserState, and the two lists must stay
    // the same.
    gapOpenPenalty = 100;
    gapExtension = 10;
    endGapCost = 2;
    respectFixPoints = false;
    speedLevel = 3;
    dissolveAlignments = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUserState(Serializable s) {
    super.setUserState(s);
    if (s != null) {
      State modelMap = State.fromSerializable(s);

      // If a key is absent, the current field value is kept, so older states missing a key still
      // load.
      gapOpenPenalty = ((Integer) modelMap.get(UKEY_GAPOPEN, Integer.class, gapOpenPenalty)).intValue();
      gapExtension = ((Integer) modelMap.get(UKEY_GAPEXTENSION, Integer.class, gapExtension)).intValue();
      endGapCost = ((Integer) modelMap.get(UKEY_GAPCOST, Integer.class, endGapCost)).intValue();
      respectFixPoints = ((Boolean) modelMap.get(UKEY_FIXPOINTS, Boolean.class, respectFixPoints)).booleanValue();
      speedLevel = ((Integer) modelMap.get(UKEY_SPEED, Integer.class, speedLevel)).intValue();
      dissolveAlignments = ((Boolean) modelMap.get(UKEY_DISSOLVE_ALIGNMENTS, Boolean.class, dissolveAlignments)).booleanValue();

    } else {
      gapOpenPenalty = 100;
      gapExtension = 10;
      endGapCost = 2;
      respectFixPoints = false;
      speedLevel = 3;
      dissolveAlignments = false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getUserState() {
    // Builds on the superclass state, so its entries are kept next to these keys.
    State map = State.fromSerializable(super.getUserState());
    map.put(UKEY_GAPOPEN, gapOpenPenalty);
    map.put(UKEY_GAPEXTENSION, gapExtension);
    map.put(UKEY_GAPCOST, endGapCost);
    map.put(UKEY_FIXPOINTS, respectFixPoints);
    map.put(UKEY_SPEED, speedLevel);
    map.put(UKEY_DISSOLVE_ALIGNMENTS, dissolveAlignments);
    return map.asSerializable();
  }

  /**
   * Translates the object to a meaningful string used for messages and other
   * user communication. The name should consist of a single word or a small
   * set of logically coupled words.
   *
   */
  protected String getName() {
    return "Realign selection";
  }

  /**
   * Tells this algorithm which types of objects it can run on as input.
   *
   */
  public boolean acceptsObject(Class<?> objectClass) {
    // Only the exact Alignment class is accepted, not subclasses.
    return objectClass == Alignment.class;
  }

  /**
   * {@inheritDoc}
   */
  public Alignment getAlignment() {
    return alignment;
  }


  public void calculate() throws InterruptedException {
    Alignment a = getAlignment();
    AlignmentSelection sel = a.getSelection();
    // The first sequence alone decides between DNA and protein scoring, so the alignment must hold
    // at least one sequence.
    int scoreMatrix[][] = ModelTools.getDefDnaScore();
    if (a.getSequence(0).getAlphabet().getType().equals(AlphabetTools.PROTEINTYPE)) {
      Matrix m = Blosum62Matrix.getMatrix();
      // BLOSUM62 scores are scaled by 10 into an integer matrix
      scoreMatrix = new int[21][21];
      for (int i = 0; i < 20; i++) {
        for (int j = 0; j < 20; j++) {
          scoreMatrix[i][j] = (int) (m.getEntry(i, j) * 10);
        }
      }
    }
    MultiAligner aligner = getAligner(scoreMatrix);
    aligner.setActivity(this.progressMeasurer);
    // The span runs from the lowest position of the first selected column to the highest of the
    // last.
    int start = sel.getRegion().getFirstPos().getMin();
    int end = sel.getRegion().getLastPos().getMax();
    // One flag per sequence in the alignment. Unselected sequences are passed as false.
    boolean toAlign[] = new boolean[a.getSequenceCount()];
    for (int i = 0; i < toAlign.length; i++) {
      toAlign[i] = sel.isSequenceSelected(i);
    }
    HistoryEntry histE = new HistoryEntry("Selection realigned", manager);
    histE.addParameterEntry("Region", sel.getRegion().toUserString());
    // Scales back to user units, for example 100 to 10.0 and 10 to 1.0.
    double goc = (double) getGapOpenPenalty() / 10;
    double gec = (double) getGapExtension() / 10;
    histE.addParameterEntry("Gap open cost", "" + goc);
    histE.addParameterEntry("Gap extension cost", "" + gec);
    int egc = getEndGapCost();
    // Values outside 0 to 2 never get here, because getAligner has already thrown.
    String endGapCostString = "";
    if (0 == egc) {
      endGapCostString = "Free";
    } else if (1 == egc) {
      endGapCostString = "Cheap";
    } else if (2 == egc) {
      endGapCostString = "As any other";
    }
    histE.addParameterEntry("End gap cost", endGapCostString);
    // Only level 3 is recorded as fast, so levels 1 and 2 show "No".
    histE.addParameterEntry("Fast alignment", getSpeedLevel() == 3 ? "Yes" : "No");
    histE.addParameterEntry("Respect fixpoints", respectFixPoints() ? "Yes" : "No");
    aligner.realign(a, start, end, toAlign, respectFixPoints(), histE);
  }

  /**
   * Method that creates a parameterized <code>MultiAligner</code>.
   *
   */
  private MultiAligner getAligner(int scoreMatrix[][]) {
    // End gap cost maps as follows: 0 gives maxEndGap 0 with extensions, 1 gives 10 with
    // extensions, and 2 gives -1 without. Any other value throws IllegalArgumentException.
    int maxEndGap = 3;
    boolean endGapsAreExtensions = false;
    // Free End gap
    if (getEndGapCost() == 0) {
      maxEndGap = 0;
      endGapsAreExtensions = true;
    } // Cheap in the order of 10
    else if (getEndGapCost() == 1) {
      maxEndGap = 10;
      endGapsAreExtensions = true;
      // Cost as any other gap
    } else if (getEndGapCost() == 2) {
      maxEndGap = -1;
      endGapsAreExtensions = false;
    } else {
      throw new IllegalArgumentException("Error in end gap cost");
    }
    // Create a MultiAligner with the specified parameters
    MultiAligner aligner = new MultiAligner(scoreMatrix, -getGapOpenPenalty(), -getGapExtension(),
            maxEndGap, endGapsAreExtensions,
            WorkbenchManager.getObjectModificationExecutor());
    // Now performing speed configuration settings.
    // Speed levels are 0-3 where 3 is maximum speed
    int speedLevel = getSpeedLevel();
    // The levels add up, so level 2 turns on both fast distances and fast tree. Levels above 3
    // behave like 3, and 0 or below turns nothing on.
    if (speedLevel > 0) {
      aligner.setFastDistances(true);
    }
    if (speedLevel > 1) {
      aligner.setFastTree(true);
    }
    if (speedLevel > 2) {
      aligner.setFastMultiAlignment(true);
    }
    return aligner;
  }

  /**
   * @return the gap open penalty
   */
  public int getGapOpenPenalty() {
    return gapOpenPenalty;
  }

  /**
   * @return the gap extension penalty
   */
  public int getGapExtension() {
    return gapExtension;
  }

  /**
   * @return cost of end gaps
   */
  public int getEndGapCost() {
    return endGapCost;
  }

  /**
   * @return whether or not realignment should respect fixpoints.
   */
  public boolean respectFixPoints() {
    return respectFixPoints;
  }

  /**
   * @return the speed level of the realignment
   */
  public int getSpeedLevel() {
    return speedLevel;
  }

  /**
   * @return whether or not to dissolve alignments
   */
  public boolean dissolveAlignments() {
    return dissolveAlignments;
  }

  /**
   * @param gapOpenPenalty the gap open penalty to set
   */
  public void setGapOpenPenalty(int gapOpenPenalty) {
    this.gapOpenPenalty = gapOpenPenalty;
  }

  /**
   * @param gapExtension the gap extension penalty to set
   */
  public void setGapExtension(int gapExtension) {
    this.gapExtension = gapExtension;
  }

  /**
   * @param endGapCost cost of end gaps
   */
  public void setEndGapCost(int endGapCost) {
    this.endGapCost = endGapCost;
  }

  /**
   * @param respectFixPoints whether or not realignment should respect fixpoints.
   */
  public void setRespectFixPoints(boolean respectFixPoints) {
    this.respectFixPoints = respectFixPoints;
  }

  /**
   * @param speedLevel the speed level of the realignment
   */
  public void setSpeedLevel(int speedLevel) {
    this.speedLevel = speedLevel;
  }

  /**
   * @param dissolveAlignments whether or not to dissolve alignments
   */
  public void setDissolveAlignments(boolean dissolveAlignments) {
    this.dissolveAlignments = dissolveAlignments;
  }

  /**
   * {@inheritDoc}
   */
  public void setObjects(ClcObject[] objects) {
  }

  /**
   * {@inheritDoc}
   */
  public ClcObject[] getInputObjects() {
    return new ClcObject[]{alignment};
  }


  /**
   * {@inheritDoc}
   */
  public ClcWizardStepModel getFirstWizardStepModel(WorkbenchManager manager,
                                                    ClcWizardStepModel nextStep) {
    // The created view is kept in the view field.
    AlgorithmWizardStepModel model = new AlgorithmWizardStepModel(this, manager, nextStep);
    view = new RealignStepView(model);

    model.setView(view);
    return model;
  }

  /**
   * Returns the number of output objects (typically only one).
   *
   */
  public int getOutputObjectsCount() {
    return 1;
  }

  /**
   * The method return a string which describe the reason why the objects the
   * algorithm is running on is locked.<br>
   * THIS IS NECESSARY TO IMPLEMENT IF THE ALGORITHM IS LOCKING OBJECTS
   *
   */
  public String getReason() {
    return "Realignment in progress";
  }

  /**
   * {@inheritDoc}
   */
  public Permissions getDeniedPermissions(ClcObject obj, Object algorithm) {
    // While this runs, every alignment change by others is denied, and changing the alignment
    // itself is reserved for this algorithm.
    return Permissions.ALIGNMENT_ANY_CHANGE;
  }

  /**
   * {@inheritDoc}
   */
  public Permissions getNotifyPermissions(ClcObject obj, Object algorithm) {
    return Permissions.NO_PERMISSIONS;
  }

  /**
   * {@inheritDoc}
   */
  public Permissions getReservedPermissions(ClcObject obj, Object algorithm) {
    return Permissions.ALIGNMENT_CHANGE_ALIGNMENT;
  }

  /**
   * {@inheritDoc}
   */
  public Permissions getWarnPermissions(ClcObject obj, Object algorithm) {
    return Permissions.NO_PERMISSIONS;
  }

}
