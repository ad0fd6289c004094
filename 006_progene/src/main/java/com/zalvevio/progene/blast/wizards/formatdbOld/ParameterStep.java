package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.framework.StepModel;

/** The first step of FormatDbWizard; its value (the settings) goes on to ModelStep. */
class ParameterStep extends StepModel {
}
