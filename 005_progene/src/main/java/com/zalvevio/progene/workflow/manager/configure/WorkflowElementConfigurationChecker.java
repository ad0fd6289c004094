/*
 * Decides whether a workflow element has at least one parameter that the current role may set
 * during configuration, which determines whether the wizard builds steps for that element.
 * hasKeysToSet first filters the element's keys down to the public ones and gives the input
 * parameter of input actions special handling. Otherwise it looks for any key that no connection
 * feeds, whose stored role the builder's role overrules, and that the workflow settings do not
 * ignore.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowLockingFacade;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.progene.workflow.editor.WorkflowElementConfigurationSource;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WorkflowElementConfigurationChecker {
	private final WorkflowConfigurationBuilderImpl builder;
	private final WorkflowTraverseContext workflowTraverseContext;

	public WorkflowElementConfigurationChecker(WorkflowConfigurationBuilderImpl builder) {
		this.builder = builder;
		// The traverse context used when checking whether reference data selection determines a
		// key.
		workflowTraverseContext = WorkflowTraverseContextForConfigure.forConfigurable(builder.manager);
	}

	public boolean hasKeysToSet(WorkflowElement workflowElement) {
		// Elements whose class does not allow locking never get configuration steps.
		if (!WorkflowLockingFacade.getInstance().allowsLocking(workflowElement.getClassKey()))
			return false;
		Collection<Key<?>> keys = WorkflowWorkbenchTool.getFilteredKeys(workflowElement, builder.manager);
		keys = IterableTools.getFilteredList(keys, WorkflowWorkbenchTool.ONLY_PUBLIC_GROUP);

		if (keys.isEmpty())
			return false;

		Map<String, WorkflowRole> parametersByRole = workflowElement.getParametersByRole();

		// For an input action, when ENDUSER overrules the builder's role, only the input parameter
		// key decides. With no values and no reference data selection, the element has nothing to
		// set; otherwise the builder's role must overrule the key's stored role.
		if (WorkflowRole.ENDUSER.overrule(builder.role) && WorkflowBaseTool.isInputAction(workflowElement)) {
			for (Key<?> key : keys) {
				if (!key.getUniqueKey().equals(WorkflowBaseTool.getUniqueInputParameterKey()))
					continue;
				// An IllegalStateException from these checks skips the key, and when no input key
				// decides, the general check below runs.
				try {
					if (!isPreconfigured(key)) {
						if (!isSetByReferenceDataSetSelection(workflowElement, key)) {
							return false;
						}
					}
					WorkflowRole permissionRole = parametersByRole.get(key.getUniqueKey());
					return builder.role.overrule(permissionRole);
				} catch (IllegalStateException e) {
					// Keys that cannot be checked are skipped
				}
			}
		}

		List<String> keysSetByConnections = WorkflowBaseTool.getKeysSetByConnections(builder.workflowConnections, workflowElement);
		for (Key<?> key : keys) {

			// Keys set by incoming connections cannot be configured here.
			if (keysSetByConnections.contains(key.getUniqueKey())) {
				continue;
			}

			WorkflowRole workflowRole = parametersByRole.get(key.getUniqueKey());
			if (builder.role.overrule(workflowRole)) {
				// A key the role may change counts only if the workflow settings do not ignore it
				// in the current configuration mode.
				if (WorkflowElementConfigurationSource.isIgnoreKeyByWorkflowSettings(key, builder.configurationMode)) {
					continue;
				} else {
					return true;
				}
			}
		}

		return false;
	}

	private boolean isPreconfigured(Key<?> key) {
		// A key counts as preconfigured when it already holds at least one value.
		List<?> all = key.getAll();
		if (!Null.isEmpty(all)) {
			return true;
		}
		return false;
	}

	private boolean isSetByReferenceDataSetSelection(WorkflowElement element, Key<?> key) {
		final Collection<? extends WorkflowConnection> connections = builder.workflowConnections;
		return WorkflowReferenceDataCommons.willBeDeterminedByReferenceDataSetSelection(element, key, connections,
				workflowTraverseContext);
	}
}
