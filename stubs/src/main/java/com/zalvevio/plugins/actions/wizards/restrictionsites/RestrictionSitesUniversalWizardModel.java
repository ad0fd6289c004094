// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions.wizards.restrictionsites;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.HashSet;
import java.util.Set;

// Wizard over a sequence editor, starting at the given step.
public class RestrictionSitesUniversalWizardModel extends ClcWizardModel {
    private final SequenceTypeEditor editor;
    private final ClcWizardStepModel firstStep;
    private final String description;
    private final Set<ClcWizardStepModel> loaded = new HashSet<>();
    private State saved = new State();

    public RestrictionSitesUniversalWizardModel(WorkbenchManager manager, SequenceTypeEditor editor, ClcWizardStepModel firstStep,
            String description, String helpPropertyId) {
        super(manager, helpPropertyId);
        this.editor = editor;
        this.firstStep = firstStep;
        this.description = description;
    }

    /** A step with no saved settings gets an empty state (its defaults) when it is first reached. */
    @Override
    protected void reach(ClcWizardStepModel step) {
        super.reach(step);
        if (loaded.add(step) && !saved.containsKey(step.getUniqueStepID())) {
            step.loadState(new State());
        }
    }

    @Override
    public void loadStepStates(State state) {
        super.loadStepStates(state);
        if (state != null) {
            saved = state;
        }
    }

    public SequenceTypeEditor getEditor() {
        return editor;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    protected ClcWizardStepModel getFirstStep() {
        return firstStep;
    }
}
