/*
 * Builds the linked chain of wizard steps that configure a workflow's elements, then gives the
 * wizard framework its first step, a description and finish handling. The elements are ordered by
 * their connections and walked from last to first. Each element's steps are built to lead to the
 * steps of the element after it, so the head of the chain ends up at the earliest configurable
 * element. The ConfigurationViewBuilder creates the steps and later finishes them, the shared
 * checker decides which elements get steps at all, and elements placed right after an input action
 * are recorded in the builder's inputElements.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

final class WorkflowConfigurationWizardModel extends ClcWizardModel {

	private final WorkflowConfigurationBuilderImpl builder;
	private final WorkflowElementConfigurationChecker elementConfigurationChecker;

	private ClcWizardStepModel firstStep;
	private String description = "";

	private final ConfigurationViewBuilder configurationBuilder;

	WorkflowConfigurationWizardModel(WorkflowConfigurationBuilderImpl builder) {
		super(builder.manager);
		this.builder = builder;
		elementConfigurationChecker = builder.getElementConfigurationChecker();
		configurationBuilder = new ConfigurationViewBuilder(builder);
		// buildModel reads the checker and the view builder, so it must run after both fields are
		// assigned.
		buildModel();
	}

	@Override
	public void finish() {
		super.finish();
		// The framework model is finished first, then the steps created by the view builder.
		configurationBuilder.finish();
	}

	int getSteps() {
		return configurationBuilder.getNumberOfSteps();
	}

	private void buildModel() {
		Stack<WorkflowElement> stack = new Stack<WorkflowElement>();

		Collection<? extends WorkflowElement> workflowElements = getOrderedWorkflowElements();

		// Pushing in workflow order leaves the last element on top, so pops run from the end of
		// the workflow back to its start; for order [Input, A, B], B is popped first.
		for (WorkflowElement workflowElement : workflowElements) {
			stack.push(workflowElement);
		}

		// Only a workflow with exactly one element gets a description, that element's name;
		// otherwise it stays empty.
		if (stack.size() == 1)
			description = stack.peek().getName();

		WorkflowElement first = firstElementWithSettableParameters(stack);

		// No element has settable keys, so the wizard starts at the builder's next step, which the
		// first-step provider may still wrap.
		if (first == null) {
			firstStep = builder.nextStep;
			buildFirstStep();
			return;
		}

		// The steps of the last configurable element lead to builder.nextStep; if it yields no
		// steps, nextStep itself becomes the head.
		Collection<? extends WorkflowConfigurationStepModel> firstSteps = configurationBuilder.build(first, builder.nextStep);
		Iterator<? extends WorkflowConfigurationStepModel> firstStepsIterator = firstSteps.iterator();
		if (!firstStepsIterator.hasNext()) {
			firstStep = builder.nextStep;
		} else {
			firstStep = firstStepsIterator.next();
		}

		// Each earlier element's steps are built to lead to the current head and then become the
		// new head, so steps are prepended. In [Input, A, B], A's steps point to B's, and A is
		// recorded as an input element because Input lies below it.
		while (stack.size() > 0) {
			WorkflowElement workflowElement = stack.pop();

			if (hasKeysToSet(workflowElement)) {
				Collection<? extends WorkflowConfigurationStepModel> subsequentSteps = configurationBuilder.build(workflowElement, firstStep);
				if (subsequentSteps.size() > 0)
					firstStep = subsequentSteps.iterator().next();
			}

			if (isNextElementInput(stack)) {
				builder.inputElements.add(workflowElement.getUniqueId());
			}

		}

		buildFirstStep();
	}

	private Collection<? extends WorkflowElement> getOrderedWorkflowElements() {
		Collection<? extends WorkflowElement> unorderedElements = builder.workflowElements;
		Collection<? extends WorkflowConnection> connections = builder.workflowConnections;
		return WorkflowElementOrderer.getOrderedWorkflowElements(unorderedElements, connections);
	}

	/**
	 * An optional provider may put its own step in front of the chain; a null result keeps the
	 * current head.
	 */
	private void buildFirstStep() {
		if (builder.firstStepProvider != null) {
			ClcWizardStepModel buildFirstStep = builder.firstStepProvider.buildFirstStep(firstStep);
			if (buildFirstStep != null)
				firstStep = buildFirstStep;
		}
	}

	private WorkflowElement firstElementWithSettableParameters(Stack<WorkflowElement> stack) {
		WorkflowElement current = stack.pop();
		while (stack.size() > 0 && !hasKeysToSet(current))
			current = stack.pop();

		if (!hasKeysToSet(current))
			return null;

		if (isNextElementInput(stack)) {
			builder.inputElements.add(current.getUniqueId());
		}

		return current;
	}

	private boolean isNextElementInput(Stack<WorkflowElement> stack) {
		return stack.size() > 0 && WorkflowBaseTool.isInputAction(stack.peek());
	}

	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {

		// A null or empty history, or a null top step, is not finishable; otherwise the latest
		// step's commitable flag decides.
		if (stepHistory == null || stepHistory.size() == 0)
			return false;

		ClcWizardStepModel peek = stepHistory.peek();

		return peek != null && peek.isCommitable();
	}

	@Override
	public ClcWizardStepModel getFirstStep() {
		return firstStep;
	}

	public String getDescription() {
		return description;
	}

	private boolean hasKeysToSet(WorkflowElement workflowElement) {
		return elementConfigurationChecker.hasKeysToSet(workflowElement);
	}
}
