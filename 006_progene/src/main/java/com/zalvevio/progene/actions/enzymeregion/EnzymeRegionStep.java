package com.zalvevio.progene.actions.enzymeregion;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.plugins.actions.RestrictionSitesAlgorithmStep1;
import com.zalvevio.plugins.actions.RestrictionSitesStepView1;

/**
 * The step of EnzymeRegionWizard where the user chooses the enzymes (cutters): the workbench's enzyme page, as
 * AddEnzymesInRegionAction uses it; the cutters are the enzymes that page hands on.
 */
public class EnzymeRegionStep extends ClcWizardStepModel {
    private RestrictionSitesAlgorithmStep1 enzymeStep = null;

    private ClcWizardStepView view = null;

    public void setWizard(EnzymeRegionWizard wizard) {
        // enzymes with sites of 4 or more residues, as in AddEnzymesInRegionAction
        enzymeStep = new RestrictionSitesAlgorithmStep1(wizard.getManager(), null, null, 4);
        enzymeStep.addListener(new ClcWizardListenerAdapter() {
            @Override
            public void update() {
                fireModelChanged();
            }
        });
        view = new RestrictionSitesStepView1(enzymeStep);
    }

    /** The chosen enzymes; null before any were chosen. */
    public SequenceCutter[] getCutters() {
        SequenceCutterList chosen = enzymeStep == null ? null : enzymeStep.getOutputEnzymes();
        return chosen == null ? null : chosen.toArray(new SequenceCutter[0]);
    }

    @Override
    public String getUniqueStepID() {
        return "EnzymeRegionStep";
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }
}
