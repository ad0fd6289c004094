package com.zalvevio.progene.workflow.execution.batch.preview;

import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;

import java.util.function.Predicate;

/**
 * An input is included exactly when the wrapped predicate accepts it; the predicate is held as
 * given and evaluated on every call.
 */
public class IncludePredicateAsInputFilter implements BatchableFilters.InputFilter {

	private final Predicate<WorkflowInputObject> includePredicate;

	/**
	 * Converts an include predicate to a {@link BatchableFilters.InputFilter input filter}.
	 * 
	 * @param includePredicate predicate to convert
	 */
	public IncludePredicateAsInputFilter(Predicate<WorkflowInputObject> includePredicate) {
		this.includePredicate = includePredicate;
	}

	@Override
	public boolean include(WorkflowInputObject input) {
		return includePredicate.test(input);
	}

}
