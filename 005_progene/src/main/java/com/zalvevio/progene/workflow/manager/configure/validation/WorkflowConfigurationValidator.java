package com.zalvevio.progene.workflow.manager.configure.validation;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.Activity;

import java.util.Collection;
import java.util.Optional;

/**
 * In the implementation, validate gives an empty Optional only when the activity is stopped.
 * Otherwise it holds error messages, and an empty collection means the parameters are valid.
 */
public interface WorkflowConfigurationValidator {

	/**
	 * @param activity
	 *            the activity to be checked for cancellation
	 * @return a non empty optional will always contain a collection that will represent if input parameters are valid
	 */
	Optional<Collection<String>> validate(Activity activity);

	/**
	 * @param key
	 *            the key which is currently being considered
	 * @return if the key will be determined by the reference data set selection elsewhere in the workflow
	 */
	boolean willBeDeterminedByReferenceDataSetSelection(Key<?> key);

}
