/*
 * Validates the parameters of one workflow element against the current wizard state and turns
 * failing results into error messages. validate hands off to parametersValid, which takes the
 * wizard's parameters, lets the configured validation substitute its own, and runs the
 * configuration check. It then tests the result with the filter built once in the constructor from
 * the wizard state and keys. The returned Optional is empty only when the activity was stopped.
 * Otherwise it holds the error texts, and it is empty when the parameters are valid. The wizard
 * state serves both as the parameter source and as the overrule that decides which missing keys
 * count.
 */
package com.zalvevio.progene.workflow.manager.configure.validation;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;
import com.zalvevio.progene.workflow.manager.configure.WorkflowTraverseContextForConfigure;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public final class WorkflowConfigurationValidatorImpl implements WorkflowConfigurationValidator {

	private final WorkflowConfigurationValidation workflowValidation;
	private final Collection<Key<?>> keys;
	private final WorkflowWizardState wizardState;
	private final WorkflowElement element;
	private final Collection<? extends WorkflowConnection> connections;
	private final WorkbenchManager manager;
	private final WorkflowTraverseContext workflowTraverseContext;
	/**
	 * Built once with failOnAnyInconsistency false, so inconsistencies count only when they
	 * involve one of the element's keys. The same filter is used both to test validity and to list
	 * failures.
	 */
	private final Filter<AlgoParameterValidationBean> filter;

	public WorkflowConfigurationValidatorImpl(final WorkflowConfigurationValidation workflowValidation,
			final WorkflowWizardState wizardState,
			final WorkflowElement element,
			final Collection<Key<?>> keys,
			final Collection<String> connectedKeys,
			final Collection<? extends WorkflowConnection> connections,
			final WorkbenchManager manager) {
		this.workflowValidation = workflowValidation;
		this.wizardState = wizardState;
		this.element = element;
		this.keys = keys;
		this.connections = connections;
		this.manager = manager;
		this.workflowTraverseContext = WorkflowTraverseContextForConfigure.forConfigurable(manager);
		this.filter =
				WorkflowConfigurationValidations.validMissingParameterFilter(wizardState, keys, connectedKeys, false);
	}

	@Override
	public Optional<Collection<String>> validate(final Activity activity) {
		// Without a validation there is nothing to check, so the element is reported valid.
		if (workflowValidation == null) {
			return Optional.of(CreateList.<String> of());
		}
		return parametersValid(manager, activity);
	}

	@Override
	public boolean willBeDeterminedByReferenceDataSetSelection(final Key<?> key) {
		return WorkflowReferenceDataCommons.willBeDeterminedByReferenceDataSetSelection(element, key,
				connections, workflowTraverseContext);
	}

	private Optional<Collection<String>> parametersValid(WorkbenchManager manager, final Activity activity) {
		final AlgoParameters currentParameters = wizardState.getParameters();
		final AlgoParameters parameters = workflowValidation.getParameters(element, currentParameters);

		// Since we are pulling validation from a certain place, we need to know if that place is the configure
		// or the execution. It could be that we are not trying to validate the current state of the wizard but
		// a different state, such as the one given as input.
		final WorkflowConfigurationFacade wfc = WorkflowConfigurationFacade.getInstance();
		final AlgoInputSelection inputSelection = wizardState.getInputSelection(element);
		final AlgoParameterValidationBeans validationResult =
				wfc.checkConfiguration(element, manager, activity, parameters, keys,
						inputSelection);
		// The stop check runs after the configuration check, so a cancellation during that check
		// discards its result and yields an empty Optional instead of a possibly partial list.
		try {
			activity.checkStop();
		} catch (final InterruptedException e) {
			return Optional.empty();
		}

		// A missing validation result is treated as valid.
		if (validationResult == null) {
			return Optional.of(CreateList.<String> of());
		}

		if (!workflowValidation.isValid(validationResult, filter)) {
			final Collection<String> errors = getHumanReadableMessage(validationResult);
			return Optional.of(errors);
		}
		return Optional.of(CreateList.<String> of());
	}

	private Collection<String> getHumanReadableMessage(final AlgoParameterValidationBeans validation) {
		final Collection<AlgoParameterValidationBean> falseValidations =
				workflowValidation.getFalseValidations(validation, filter);
		final Iterator<AlgoParameterValidationBean> iterator = falseValidations.iterator();
		// isValid and getFalseValidations apply the same filter to the same beans, so an empty
		// list here means the two disagree. This is raised as an error rather than returning no
		// messages.
		if (iterator.hasNext() == false) {
			throw new IllegalStateException("Validation is invalid but has no false validations");
		}
		// Each failing bean is turned into text by WorkflowWorkbenchTool.getError with the element
		// and keys. Beans mapped to null are dropped, and the texts are gathered through
		// CreateSet.from.
		final List<String> mappedList =
				IterableTools.getMappedAndNullFilteredList(falseValidations,
						new Mapper<AlgoParameterValidationBean, String>() {

							@Override
							public String getMappingOf(final AlgoParameterValidationBean source) {
								return WorkflowWorkbenchTool.getError(source, element, keys);
							}

						});
		return CreateSet.from(mappedList);
	}
}
