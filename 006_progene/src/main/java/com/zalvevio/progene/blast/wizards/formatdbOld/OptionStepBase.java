package com.zalvevio.progene.blast.wizards.formatdbOld;

import com.zalvevio.framework.StepModel;

/**
 * The options step of FormatDbAdvancedWizard, taken when the first step's box is ticked. The wizard reads of it
 * only what every StepModel has (its next step, whether it can be committed, its view); no file names an option.
 */
abstract class OptionStepBase extends StepModel {
}
