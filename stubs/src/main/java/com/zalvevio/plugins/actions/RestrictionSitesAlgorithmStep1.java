// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

// The wizard page where enzymes are chosen; it keeps the chosen list.
public class RestrictionSitesAlgorithmStep1 extends ClcWizardStepModel {
    private final WorkbenchManager manager;
    private final ClcWizardStepModel nextStep;
    private final ClcWizardStepModel selectionStep;
    private final int minimumSiteLength;
    private ClcWizardStepView view;
    private SequenceCutterList outputEnzymes;

    public RestrictionSitesAlgorithmStep1(WorkbenchManager manager, ClcWizardStepModel nextStep, ClcWizardStepModel selectionStep, int minimumSiteLength) {
        this.manager = manager;
        this.nextStep = nextStep;
        this.selectionStep = selectionStep;
        this.minimumSiteLength = minimumSiteLength;
    }

    @Override
    public String getUniqueStepID() {
        return "RestrictionSitesAlgorithmStep1";
    }

    public void setView(ClcWizardStepView view) {
        this.view = view;
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    @Override
    public ClcWizardStepModel next() {
        return selectionStep != null ? selectionStep : nextStep;
    }

    public SequenceCutterList getOutputEnzymes() {
        return outputEnzymes;
    }

    public void setOutputEnzymes(SequenceCutterList outputEnzymes) {
        this.outputEnzymes = outputEnzymes;
    }

    public int getMinimumSiteLength() {
        return minimumSiteLength;
    }
}
