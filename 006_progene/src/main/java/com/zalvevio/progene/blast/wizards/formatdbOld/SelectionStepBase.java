package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.framework.StepModel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The first step of FormatDbAdvancedWizard: one choice, a check box. Ticked, the wizard goes on to its options
 * (OptionStep); else the user picks the sequences (RestrictorStep). The choice is kept in the step's settings.
 */
abstract class SelectionStepBase extends StepModel {
    private static final String SELECTED = "selected";

    private boolean selected;

    private ClcWizardStepView view;

    boolean isSelected() {
        return this.selected;
    }

    @Override
    public ClcWizardStepView getView() {
        if (this.view == null) {
            JCheckBox box = new JCheckBox(getDescription(), this.selected);
            box.addItemListener(e -> {
                this.selected = box.isSelected();
                fireModelChanged();
            });
            this.view = new ClcWizardStepView(this) {
                @Override
                public JComponent getUI() {
                    return box;
                }
            };
        }
        return this.view;
    }

    @Override
    public State saveState() {
        State state = new State();
        state.put(SELECTED, this.selected);
        return state;
    }

    @Override
    public void loadState(State state) {
        this.selected = state.get(SELECTED, Boolean.class, false);
        this.view = null;
    }
}
