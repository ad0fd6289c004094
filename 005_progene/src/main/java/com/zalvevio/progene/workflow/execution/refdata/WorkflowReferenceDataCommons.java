package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyHavingRole;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.gui.components.MultiLineLabels;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.progene.workflow.WorkflowInputElementType;
import com.zalvevio.api.progene.workflow.WorkflowInputElementTypeDeterminer;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTextArea;

/**
 * Shared helpers for deciding when and where reference data set selection applies.
 */
public class WorkflowReferenceDataCommons {

	/**
	 * True only when selection during execution is enabled and the workflow's mapping has any
	 * reference data.
	 */
	public static boolean isShowReferenceDataSelector(Workflow workflow) {
		if (! WorkflowReferenceDataFlags.isReferenceDataSelectionDuringWorkflowExecution()) {
			return false;
		}
		Activity activity = NullActivity.INSTANCE;
		WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow, activity );
		return mapping.hasAnyReferenceData();
	}

	/**
	 * Get the elements of the workflow that can possibly have reference data matching:
	 * the workflow elements together with the workflow inputs.
	 */
	public static Collection<WorkflowElement> getElementsPossiblyHavingReferenceData(Workflow workflow) {
		Collection<? extends WorkflowElement> workflowElements = workflow.getWorkflowElements();
		Collection<? extends WorkflowElement> workflowInputs = workflow.getWorkflowInputs();
		// Elements come first, then inputs. The list is sized to hold both without growing.
		Collection<WorkflowElement> result = new ArrayList<WorkflowElement>(workflowElements.size() + workflowInputs.size());
		result.addAll(workflowElements);
		result.addAll(workflowInputs);
		return result;
	}

	
	/**
	 * Check whether the given key will, if the flags are set to indicate it, be determined by the reference data
	 * set selection that will occur when running a workflow, rather than by selecting objects from the client. 
	 */
	public static boolean willBeDeterminedByReferenceDataSetSelection(WorkflowElement wfElement, Key<?> key, Collection<? extends WorkflowConnection> workflowConnections, WorkflowTraverseContext traverseContext) {
		if (! WorkflowReferenceDataFlags.isReferenceDataSelectionDuringWorkflowExecution()) {
			return false;
		}
		if (!(key instanceof KeyHavingRole)) {
			return false;
		}
		String role = ((KeyHavingRole) key).getRole();
		if (role == null) {
			return false;
		}
		// Checks run in order. With the role on the object selector, every element with a role is
		// decided by the set. Otherwise non-input elements follow the extra-field flag, and inputs
		// follow their determined input type.
		if (WorkflowReferenceDataFlags.isWorkflowRoleOnObjectSelector()) {
			return true;
		}
		if (! WorkflowBaseTool.isInputAction(wfElement)) {
			return WorkflowReferenceDataFlags.isWorkflowRoleExtraFieldOnParameters();
		}
		WorkflowInputElementType inputElementType = WorkflowInputElementTypeDeterminer.determineInputElementType(wfElement, workflowConnections, traverseContext);
		return inputElementType.isPotentialReferenceData();
	}

	/**
	 * Check if reference data will be determined by set selection. This is done just based
	 * on the config flags and the role information in the key.
	 */
	public static boolean willBeDeterminedByReferenceDataSetSelection(Key<?> key) {
		// Unlike the overload taking an element, this ignores the element kind and the object
		// selector flags, so it can give true where that one gives false.
		if (! WorkflowReferenceDataFlags.isReferenceDataSelectionDuringWorkflowExecution()) {
			return false;
		}
		if (key instanceof KeyHavingRole ) {
			String role = ((KeyHavingRole) key).getRole();
			return role != null;
		} else {
			return false;
		}
	}
	
	public static JTextArea createMultilineText(String s) {
		return MultiLineLabels.create(s);
	}

	public static JTextArea createMultilineText() {
		return createMultilineText("");
	}
	
	

}
