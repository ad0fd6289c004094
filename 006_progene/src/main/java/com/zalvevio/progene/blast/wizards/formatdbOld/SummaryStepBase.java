package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.framework.StepModel;

/**
 * The summary step of FormatDbAdvancedWizard. Entered, its value becomes the settings of the steps taken so far,
 * by step id, in the options map that the wizard hands on to its final step.
 */
abstract class SummaryStepBase extends StepModel {
    @Override
    protected void stepEntered() {
        super.stepEntered();
        setValue(getModel().saveStepStates().asSerializable());
    }
}
