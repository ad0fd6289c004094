/*
 * Builds the filter that decides which parameter validation results count as failures for a
 * workflow configuration, and the validation objects that apply it. The filter from
 * validMissingParameterFilter is passed with a bean collection to isValid or getFalseValidations
 * of the inner validation class. The beans the filter includes form the failing set, and an empty
 * set means valid. The two factories differ only in where element parameters come from. The
 * execution variant asks a caller-supplied function first, while the configuration variant always
 * uses the parameters it is given.
 */
package com.zalvevio.progene.workflow.manager.configure.validation;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationOverule;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.ParameterValidationType;
import com.zalvevio.progene.base.workflow.util.WorkflowWorkbenchBaseTool;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class WorkflowConfigurationValidations {

	private WorkflowConfigurationValidations() {
	}

	/**
	 * @param overrule
	 *            a discriminator for if overruled keys are considered valid or not
	 * @param keys
	 *            all keys expected to be in the given validation
	 * @param connectedKeys
	 *            all key that are part of some form of connection
	 * @param failOnAnyInconsistency
	 *            if this validation identifies inconsistency as true
	 * @return filter that excludes for certain validation types
	 */
	public static Filter<AlgoParameterValidationBean> validMissingParameterFilter(
			final WorkflowConfigurationOverule overrule,
			final Collection<Key<?>> keys, 
			final Collection<String> connectedKeys,
			final boolean failOnAnyInconsistency) {
		// Each validation type is decided separately, and any type not handled below falls through
		// to the final return and counts as a failure.
		return new Filter<AlgoParameterValidationBean>() {
			@Override
			public boolean doesInclude(final AlgoParameterValidationBean object) {

				final ParameterValidationType validationType =
 object.getValidationType();
				if (validationType == ParameterValidationType.Missing) {
					// Only the first key ID is examined, because every path through the loop body
					// returns, and a Missing bean with no key IDs skips the loop and is included.
					// Example: with IDs [a, b], where a is unconnected, public and not determined
					// by reference data, the result is overrule.isOverruled(a) and b is never
					// looked at.
					for (final String key : object.getKeyIDs()) {
						if (connectedKeys.contains(key)) {
							return false;
						}
						// A key that is unknown or not in a public group is never reported as
						// missing.
						final Key<?> theKey = WorkflowWorkbenchBaseTool.filterUniqueKey(keys, key);
						if (theKey == null
								|| WorkflowWorkbenchBaseTool
										.isPublicGroup(theKey.getGroup()) == false) {
							return false;
						}
						// When the role extra field flag is on, keys that the reference data set
						// selection will fill are not treated as missing.
						if (WorkflowReferenceDataFlags.isWorkflowRoleExtraFieldOnParameters()
								&& WorkflowReferenceDataCommons.willBeDeterminedByReferenceDataSetSelection(theKey)) {
							return false;
						}
						return overrule.isOverruled(theKey);
					}
				} else if (validationType == ParameterValidationType.Invalid) {
					// An Invalid bean is excluded if any of its keys is connected, and otherwise
					// falls through to be included.
					for (final String key : object.getKeyIDs()) {
						if (connectedKeys.contains(key)) {
							return false;
						}
					}
				} else if (validationType == ParameterValidationType.Warning) {
					return false;
				} else if (validationType == ParameterValidationType.Inconsistency) {
					if (failOnAnyInconsistency) {
						return true;
					}
					// When not failing on every inconsistency, one counts only if at least one key
					// ID resolves to a known key, so a bean with no key IDs is excluded.
					boolean inconsistencyFromIncludedKeys = false;
					for (final String key : object.getKeyIDs()) {
						inconsistencyFromIncludedKeys |= WorkflowWorkbenchBaseTool.filterUniqueKey(keys,
								key) != null;
					}
					return inconsistencyFromIncludedKeys;
				}
				return true;
			}
		};
	}

	/**
	 * @param algoParametersSource
	 *            the optional source for parameters to use in a workflow element
	 * @return a validation for workflows in executions
	 */
	public static WorkflowConfigurationValidation newExecutionValidation(
			final Function<WorkflowElement, AlgoParameters> algoParametersSource) {
		return new InnerConfigurationValidation(algoParametersSource);
	}

	public static WorkflowConfigurationValidation newConfigurationValidation() {
		return new InnerConfigurationValidation();
	}

	private static class InnerConfigurationValidation implements
			WorkflowConfigurationValidation {

		/**
		 * Never null, because the no-argument constructor installs the null source.
		 */
		private final Function<WorkflowElement, AlgoParameters> algoParametersSource;

		InnerConfigurationValidation(final Function<WorkflowElement, AlgoParameters> algoParametersSource) {
			this.algoParametersSource = algoParametersSource;
		}

		InnerConfigurationValidation() {
			// The null source always returns null, so getParameters returns the parameters it is
			// given.
			this.algoParametersSource = NullAlgoParametersSource.NULL_INSTANCE;
		}

		@Override
		public final AlgoParameters getParameters(final WorkflowElement element,
				final AlgoParameters parameters) {
			// A non-null result from the source wins over the passed parameters.
			final AlgoParameters bySource = algoParametersSource.apply(element);
			if (bySource != null) {
				return bySource;
			} else {
				return parameters;
			}
		}

		@Override
		public final boolean isValid(final AlgoParameterValidationBeans validations,
				final Filter<AlgoParameterValidationBean> validityFilter) {
			final Collection<AlgoParameterValidationBean> falseValidations =
					getFalseValidations(validations, validityFilter);
			return falseValidations.isEmpty();
		}

		@Override
		public final Collection<AlgoParameterValidationBean> getFalseValidations(final AlgoParameterValidationBeans validations,
				final Filter<AlgoParameterValidationBean> validityFilter) {
			// Null validations give an empty list, which isValid reports as valid.
			if (validations == null) {
				return Collections.emptyList();
			}
			final List<AlgoParameterValidationBean> filteredList =
					IterableTools.getFilteredList(validations.getValidations(),
							validityFilter);
			return filteredList;

		}

		private static class NullAlgoParametersSource implements
 Function<WorkflowElement, AlgoParameters> {

			public static final NullAlgoParametersSource NULL_INSTANCE = new NullAlgoParametersSource();

			@Override
			public AlgoParameters apply(WorkflowElement t) {
				return null;
			}

		}

	}
}
