/*
 * Puts a "Realign Selection" entry into the alignment selection edit group and, when run, hands
 * the alignment of the current editor to a RealignAlgorithm. The framework passes the editor,
 * sequence and feature through setContext, which also enables the action only when the alignment's
 * selection covers at least one position. createAlgorithm and getAlignment read the alignment
 * through that stored editor, so they depend on setContext having run and on cleanup not having
 * cleared it since. Wizard settings are kept between runs as an opaque serializable value in
 * wizardState.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.AlgorithmSaveWizardStepModel;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSelection;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.Serializable;

public class RealignAction extends AlgorithmAction implements SequenceTypeFeatureAction {

  private static final long serialVersionUID = -3727232635509923408L;
  protected SequenceTypeEditor editor;
  protected Sequence sequence;
  protected FeatureInfo featureInfo;

  public static final String PLUGIN_GROUP = "progene";

  /**
   * Opaque wizard settings returned by getUserState; null until setUserState stores a value.
   */
  private Serializable wizardState = null;

  /**
   * Initializes this action.
   *
   */
  public void initNoRegister(WorkbenchManager manager) {
    // Runs the base initialization only, unlike init, which also adds this action to the alignment
    // selection edit group.
    super.init(manager);
  }

  /**
   *
   * @see com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction#setContext(com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor,
   * com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence, com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo)
   */
  public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo info) {
    this.editor = editor;
    this.sequence = sequence;
    this.featureInfo = info;

    // The editor must be an AlignmentEditor here; any other editor type fails this cast with a
    // ClassCastException.
    Alignment a = ((AlignmentEditor) editor).getEditorModel().getAlignment();
    AlignmentSelection sel = a.getSelection();
    Region region = sel.getRegion();
    // A null region or one of size zero disables the action and puts the reason in its short
    // description; for example, a selection of 0 positions leaves the entry disabled.
    if (region == null || region.getSize() == 0) {
      putValue("ShortDescription", "Cannot realign empty alignment selection");
      setEnabled(false);
    } else {
      // Clears the reason left by an earlier empty selection, so a stale message does not remain
      // once the selection is non-empty again.
      putValue("ShortDescription", null);
      setEnabled(true);
    }
  }

  protected AlgorithmSaveWizardStepModel createSaveStep(AlgorithmState data) {
    return null;
  }

  @Override
  public void cleanup() {
    // Drops the editor, sequence and feature references after the base cleanup; getAlignment and
    // createAlgorithm then fail with a NullPointerException until setContext runs again.
    super.cleanup();
    editor = null;
    sequence = null;
    featureInfo = null;
  }

  @Override
    public void init(WorkbenchManager man) {
        super.init(man);
        // Looks up the group by its key and registers this action in it, so the action is listed
        // with the alignment selection edit actions.
        ActionGroup aGr = man.getActionManager().findActionGroup("AlignmentSelectionEditActionGroup");
        aGr.addAction(this);
    }

  /**
   * @see com.zalvevio.api.free.actions.framework.Action#getPreferredMenuLocation()
   */
  public int getPreferredMenuLocation() {
    return 78;
  }

  /**
   * {@inheritDoc}
   *
   */
  public Serializable getUserState() {
    return wizardState;
  }

  /**
   * {@inheritDoc}
   *
   */
  public void setUserState(Serializable s) {
    wizardState = s;
  }

  public Alignment getAlignment() {
    return ((AlignmentEditor) editor).getEditorModel().getAlignment();
  }

  @Override
  public String getName() {
    return "Realign Selection";
  }

  @Override
  public String getClassKey() {
    return "RealignAction";
  }

  public ClcIcon createIcon() {
    return new DefaultClcIcon("editoractions/realign_selection");
  }

  protected GuiAlgorithm createAlgorithm() {
    // Builds the algorithm on the alignment from the stored editor, so the editor context must be
    // set before the framework asks for the algorithm.
    return new RealignAlgorithm(getAlignment(), manager);
  }

  protected MultiSelectRestrictor createRestrictor(AlgorithmState data) {
    return null;
  }

  protected String getHelpPropertyID() {
    return "Realign_alignment";
  }

  protected void setupEditor(Editor editor) {
  }

  protected String getNotModifiedMessage(ClcObject object) {
    return null;
  }

  public double getVersion() {
    return 1.0;
  }
}
