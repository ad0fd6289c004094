package com.zalvevio.progene.workflow.execution.control.common;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.control.iterateunit.IterateUnitsException;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A class for determining the currently "passed" objects to an Input
 * controlled by a wizard step model.
 */

public class InputObjectsProvider {

	private final WorkbenchManager manager = WorkbenchManager.getSharedInstance();
	private final SharedAlgoParametersSource algoParametersSource;
	private final boolean multipleConfigurableInputs;

	/**
	 * @param algoParametersSource
	 *            used to analyse the configured inputs when there are multiple batchable inputs
	 * @param multipleConfigurableInputs
	 *            if false, we will take the easy route and only look at the objects
	 *            currently specified in the wizard and completely ignore any
	 *            complexities arising from multiple inputs of the same data type
	 */
	public InputObjectsProvider(SharedAlgoParametersSource algoParametersSource,
			                          boolean multipleConfigurableInputs) {
		this.algoParametersSource = algoParametersSource;
		this.multipleConfigurableInputs = multipleConfigurableInputs;
	}

    /** 
     * Lookup objects passed to the input controlled by the given step model.
     * When there is a single configurable input, the target wizard model is
     * expected to be a {@link AlgoAction.SelectObjectsWizardModel}.
     *
     * @param inputElement the associated input element 
     * @param stepModel the step model currently affecting the target model
     * @return a list of target objects passed to the target model
     */
    public List<ClcObject> getObjectsPassedToInput(WorkflowElement inputElement, ClcWizardStepModel stepModel) {
        List<ClcObject> objects;
        // With multiple configurable inputs the objects come from the input key of the parameters
        // stored for this element, not from the wizard selection. The step model is not consulted
        // on this path.
        if (multipleConfigurableInputs) {
            AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(inputElement);

            InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
            objects = interpreter.inputKey.getClcObjects(manager);
        } else {
            // the wizard model must be a SelectObjectsWizardModel
            ClcWizardModel wizardModel = stepModel.getModel();
            if (wizardModel instanceof AlgoAction.SelectObjectsWizardModel selectionModel) {
                ClcObject[] selectedObjects = selectionModel.getSelectedObjects();
                if (null != selectedObjects) {
                    // Arrays.asList returns a fixed-size list backed by the selection array, so
                    // callers must not add or remove elements.
                    objects = Arrays.asList(selectedObjects);
                } else {
                    // A null selection gives an empty immutable list rather than null, so callers
                    // can always iterate the result.
                    objects = Collections.emptyList();
                }
            } else {
                // Any other model type is rejected, because this path has no other way to find the
                // selected objects.
                throw new IterateUnitsException("Unexpected wizard model");
            }
        }
        return objects;
    }
}
