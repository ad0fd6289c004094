/*
 * Opens an editable copy of a workflow for a workflow guide, then fills in its parameters. The
 * constructor resolves the guide's reference data set, which may be null, and passes it to the
 * base opener together with a filter that accepts every workflow role. After the copy is added to
 * the editor, it is renamed to the title. Each element's parameters then go through the guide's
 * populator, which reads reference data through an accessor built from the guide's data set and a
 * fresh guide state. A history entry records the template workflow's name and the title.
 */
package com.zalvevio.progene.workflow.guide.opencopy;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulatorContext;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.copy.CopyOfWorkflowWithReferenceDataOpener;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorFactory;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorProviderInput;

import java.awt.Window;
import java.util.Collection;
import java.util.function.Predicate;

public class WorkflowGuideCopyOfWorkflowOpener extends CopyOfWorkflowWithReferenceDataOpener {

	/**
	 * Accepts every role string, so no workflow role is filtered out.
	 */
	private static final Predicate<String> ALL_WORKFLOW_ROLES_PREDICATE = (role) -> true;
	private final WorkflowGuideWorkflow guideWorkflow;

	public WorkflowGuideCopyOfWorkflowOpener(WorkbenchManager manager, WorkflowGuideWorkflow guideWorkflow, Workflow workflow, String fullTitle, Window owner) {
		// The reference data set is resolved by a static helper because instance fields cannot be
		// used until the super constructor call completes.
		super(manager, workflow, getReferenceDataSetOrNull(guideWorkflow), ALL_WORKFLOW_ROLES_PREDICATE, fullTitle, owner);
		this.guideWorkflow = guideWorkflow;
	}

	@Override
	protected HistoryEntry createHistoryEntry() {
		// Records the source workflow's name and the title given to the copy as parameters of the
		// history entry.
		HistoryEntry historyEntry = new HistoryEntry("Created from QIAseq Panel Analysis Assistant", manager);
		historyEntry.addParameterEntry("Template workflow", workflow.getName());
		historyEntry.addParameterEntry("Analysis", title);
		return historyEntry;
	}

	/**
	 * Gets the {@link ReferenceDataSet} for a {@link WorkflowGuideWorkflow}.
	 * @return The reference data set. May return null, if the guide workflow
	 * does not specify one.
	 */
	private static ReferenceDataSet getReferenceDataSetOrNull(WorkflowGuideWorkflow guideWorkflow) {
		WorkflowGuideReferenceDataSet guideReferenceDataSet = guideWorkflow.getReferenceDataSet();
		if (guideReferenceDataSet != null) {
			ReferenceDataFacade facade = ReferenceDataFacadeManager.getReferenceDataFacade();
			// Looks up the data set by the guide's name and version through the global reference
			// data facade.
			return facade.getQiagenReferenceDataSet(guideReferenceDataSet.getName(), guideReferenceDataSet.getVersion());
		}
		return null;
	}

	@Override
	protected void additionalAfterAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {
		// Runs the base step first, so the populator works on the copy as the base opener leaves
		// it.
		super.additionalAfterAddingToEditor(sourceWorkflow, editableWorkflow);
		WorkflowPopulator populator = guideWorkflow.getPopulator();

		OpenCopyWorkflowReferenceDataAccessorProviderInput referenceDataProviderInput = new OpenCopyWorkflowReferenceDataAccessorProviderInput();
		// The accessor is built from the guide's reference data set and a new, empty guide state,
		// and all elements in the loop below share it.
		ReferenceDataAccessor referenceDataAccessor = ReferenceDataAccessorFactory.createReferenceDataAccessor(referenceDataProviderInput);
		WorkflowPopulatorContext populatorContext = new OpenCopyWorkflowPopulatorContext(referenceDataAccessor);

		// The rename and all parameter changes happen inside one no-undo block, which is closed
		// after the last element.
		editableWorkflow.startNoUndoBlock();
		editableWorkflow.setName(title);
		Collection<EditableWorkflowElement> allElements = editableWorkflow.getAllElements();
		for (EditableWorkflowElement element : allElements) {
			WorkflowElementBeanParameterInternal parameters = element.getParameters();
			AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parameters);
			// Each element's bean parameters are converted to AlgoParameters for the populator,
			// and they are passed to onModifiedParameters only when the populator reports a
			// change.
			boolean modified = populator.modifyParameters(element, algoParameters, populatorContext);
			if (modified) {
				onModifiedParameters(element, algoParameters);
			}
		}
		editableWorkflow.endNoUndoBlock();
	}

	private static class OpenCopyWorkflowPopulatorContext implements WorkflowPopulatorContext {

		private final ReferenceDataAccessor referenceDataAccessor;

		public OpenCopyWorkflowPopulatorContext(ReferenceDataAccessor referenceDataAccessor) {
			this.referenceDataAccessor = referenceDataAccessor;
		}

		public ReferenceDataAccessor getReferenceDataAccessor() {
			return referenceDataAccessor;
		}
	}

	private class OpenCopyWorkflowReferenceDataAccessorProviderInput implements ReferenceDataAccessorProviderInput {

		/**
		 * Created once per input object, so each population run starts from a new state.
		 */
		private final WorkflowGuideState state = new WorkflowGuideState();

		@Override
		public WorkflowGuideReferenceDataSet getReferenceDataSet() {
			return guideWorkflow.getReferenceDataSet();
		}

		@Override
		public WorkflowGuideState getGuideState() {
			return state;
		}
	}
}
