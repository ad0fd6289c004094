/*
 * Builds the Swing panel for the comparison step, with one check box per entry in
 * PairwiseComparisonCalculators.VALUES. Each box takes the calculator's name as its label, its
 * description as the tooltip, and its key as the action command. Ticking a box writes straight
 * through to the step model, and updateUI copies the model's flags back into the boxes. The
 * suppressEvents flag stops that copy from feeding back into the model as new changes.
 */
package com.zalvevio.progene.actions.pairwisecomparison;

import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculators;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public final class PairwiseComparisonWizardStepView extends ClcWizardStepView {

    private final ClcWizardStepLayout panel;
    private final List<JCheckBox> checkBoxes;
    /**
     * True only while updateUI runs, so listener calls during that time are ignored.
     */
    private boolean suppressEvents = false;
    public PairwiseComparisonWizardStepView(ClcWizardStepModel model) {
        super(model);
        StandardLayout includePanel = new StandardLayout();
        checkBoxes = new ArrayList<JCheckBox>(PairwiseComparisonCalculators.VALUES.size());
        for (Iterator<Map.Entry<String, PairwiseComparisonCalculators>> it = PairwiseComparisonCalculators.VALUES.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, PairwiseComparisonCalculators> entry = it.next();
            // Declared final so the anonymous listener below can capture the key of its own box.
            final String key = entry.getKey();
            PairwiseComparisonCalculators value = entry.getValue();
            JCheckBox checkBox = new JCheckBox(value.getName());
            checkBox.setToolTipText(value.getDescription());
            // The key is kept as the action command so that updateUI can map each box back to its
            // comparison.
            checkBox.setActionCommand(key);
            checkBox.setSelected(getPairwiseComparisonWizardStepModel().isComparisonIncluded(key));
            checkBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (!suppressEvents) {
                        // SELECTED includes the comparison; any other state change, namely
                        // DESELECTED, excludes it.
                        getPairwiseComparisonWizardStepModel().setComparisonIncluded(key, e.getStateChange() == ItemEvent.SELECTED);
                    }
                }
            });
            checkBoxes.add(checkBox);
            includePanel.addComp(checkBox);
        }

        panel = new ClcWizardStepLayout();
        panel.addComponentGroup("Select comparisons", includePanel);
    }

    private PairwiseComparisonWizardStepModel getPairwiseComparisonWizardStepModel() {
        return (PairwiseComparisonWizardStepModel) getModel();
    }

    public void updateUI() {
        // setSelected fires item events whenever the state flips. Without the flag, each flip
        // would call setComparisonIncluded and fire another model change in the middle of the
        // refresh.
        suppressEvents = true;
        for (Iterator<JCheckBox> it = checkBoxes.iterator(); it.hasNext();) {
            JCheckBox checkBox = it.next();
            checkBox.setSelected(getPairwiseComparisonWizardStepModel().isComparisonIncluded(checkBox.getActionCommand()));
        }
        suppressEvents = false;
    }

    @Override
    public JComponent getUI() {
        return panel;
    }

    public boolean commit() {
        // Returns true with nothing to copy, because each box already wrote its change to the
        // model when it was toggled.
        return true;
    }
}
