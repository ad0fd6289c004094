// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions.wizards.restrictionsites;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// Wizard over a sequence editor, starting at the given step.
public class RestrictionSitesUniversalWizardModel extends ClcWizardModel {
    private final SequenceTypeEditor editor;
    private final ClcWizardStepModel firstStep;
    private final String description;

    public RestrictionSitesUniversalWizardModel(WorkbenchManager manager, SequenceTypeEditor editor, ClcWizardStepModel firstStep,
            String description, String helpPropertyId) {
        super(manager, helpPropertyId);
        this.editor = editor;
        this.firstStep = firstStep;
        this.description = description;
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
