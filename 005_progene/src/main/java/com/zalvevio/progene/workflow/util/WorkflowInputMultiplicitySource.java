/*
 * Looks up the input multiplicity for a workflow input element.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;

public interface WorkflowInputMultiplicitySource {
	public DoubleInt getWorkflowInputMultiplicity(final WorkflowElement wfInputElement);
}
