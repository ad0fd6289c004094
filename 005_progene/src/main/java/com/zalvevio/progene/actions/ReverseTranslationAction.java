/*
 * Offers a "Reverse Translate" action that runs a ReverseTranslationAlgorithm on selected protein
 * sequences or protein sequence lists. init gives the action the R mnemonic and adds it to the
 * protein analysis group when that group exists. The restrictor limits the selection to those two
 * protein types, and setupEditor leaves the editor unchanged.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.algorithms.framework.GuiAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.algorithms.ReverseTranslationAlgorithm;

import java.awt.event.KeyEvent;

public class ReverseTranslationAction extends AlgorithmAction {

    private static final long serialVersionUID = -6265724695750469375L;
    private static final String ID = "reversetranslation_action2";
    public static final String PLUGIN_GROUP="progene";

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        putValue("MnemonicKey", KeyEvent.VK_R);
        // A missing group is skipped, so the action is then initialized but not listed in that
        // group.
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY);
        if (g != null) {
            g.addAction(this);
        }
    }


    protected GuiAlgorithm createAlgorithm() {
        return new ReverseTranslationAlgorithm(getManager());
    }

    protected MultiSelectRestrictor createRestrictor(AlgorithmState data) {
      // Only the ProteinSequence and ProteinSequenceList classes pass, paired with a prompt text
      // asking for protein sequences.
      return new MultiSelectClassRestrictor(new Class[] {ProteinSequence.class, ProteinSequenceList.class},
          "Select protein sequences");
    }

    protected String getHelpPropertyID() {
        return "ReverseTranslateAction";
    }

    protected void setupEditor(Editor editor) {
        // No editor
    }

    protected String getNotModifiedMessage(ClcObject object) {
        return null;
    }

    @Override
    public String getName() {
      return "Reverse Translate";
    }

   @Override
   public String[] getToolTipHtmlParagraphs() {
      return new String[] {"Reverse translate proteins to DNA"};
    }

    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return ID;
    }

  public int getPreferredMenuLocation() {
    // 20*2 gives a fixed position of 40.
    int res = 20*2;
    return res;
  }

    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/reversetranslate");
    }

}
