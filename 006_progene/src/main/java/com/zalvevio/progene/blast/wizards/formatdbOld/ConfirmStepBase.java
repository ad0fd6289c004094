package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.framework.StepModel;

/**
 * The confirm step of FormatDbAdvancedWizard (its first parameter step), after the options or the picked
 * sequences. The wizard reads of it only what every StepModel has (its next step, whether it can be committed,
 * its view).
 */
abstract class ConfirmStepBase extends StepModel {
}
