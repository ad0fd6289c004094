/*
 * Default multiplicity source that knows no workflow input multiplicity and returns null for every
 * element; it is shared through the stateless INSTANCE.
 */
package com.zalvevio.progene.workflow.util;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;

public class DefaultWorkflowInputMultiplicitySource implements WorkflowInputMultiplicitySource {
	
	public static final WorkflowInputMultiplicitySource INSTANCE = new DefaultWorkflowInputMultiplicitySource();
	
	@Override
	public DoubleInt getWorkflowInputMultiplicity(final WorkflowElement wfInputElement) {
		return null;
	}
	
}
