package com.zalvevio.progene.workflow.copy;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.guide.opencopy.OpenCopyOfWorkflowAddOn;
import com.zalvevio.progene.workflow.guide.opencopy.OpenCopyOfWorkflowAddOnProvider;
import com.zalvevio.progene.workflow.guide.opencopy.OpenCopyOfWorkflowAddOnProviderInput;
import com.zalvevio.progene.workflow.guide.opencopy.OpenCopyOfWorkflowAddOns;

import java.awt.Window;
import java.util.function.Predicate;

/**
 * An opener of a copy of a workflow where it also takes into account the possibility of applying reference data.
 */
public class CopyOfWorkflowWithReferenceDataOpener extends CopyOfWorkflowOpener {

    /**
     * The workbench manager
     */
    protected final WorkbenchManager manager;

    /**
     * The workflow that serves as the base for the copy/duplicate.
     */
    protected final Workflow workflow;

    /**
     * The reference data passed on to the add-on.
     */
    protected final ReferenceDataSet referenceDataSet;

    /**
     * The predicate that determines which workflow roles should accept possible reference data
     */
    private final Predicate<String> workflowRolePredicate;

    /**
     * The full title of the copy/duplicate.
     */
    protected final String title;

    /**
     * The owner that this opener belongs to.
     */
    private final Window owner;

    /**
     * The add on that will be used for this copy of workflow
     */
    private final OpenCopyOfWorkflowAddOn addOn;

    /**
     * Construct a copy/duplicate of the specified workflow.
     *
     * @param manager             the workbench manager
     * @param workflow            the workflow to use as the copy base
     * @param referenceDataSet    the reference data set (perhaps null)
     * @param workflowRolePredicate the predicate that determines which workflow roles should accept possible reference data
     * @param title               the full title of the copy
     * @param owner               the owner of this copy of workflow
     */
    public CopyOfWorkflowWithReferenceDataOpener(WorkbenchManager manager, Workflow workflow, ReferenceDataSet referenceDataSet, Predicate<String> workflowRolePredicate, String title, Window owner) {
        super(manager);
        // Kept in its own field because the base class field is private.
        this.manager = manager;
        this.workflow = workflow;
        this.referenceDataSet = referenceDataSet;
        this.workflowRolePredicate = workflowRolePredicate;
        this.title = title;
        this.owner = owner;

        final OpenCopyOfWorkflowAddOnProvider addOnProvider = OpenCopyOfWorkflowAddOns.getAddOnProvider();
        final OpenCopyOfWorkflowAddOnProviderInput addOnProviderInput = new OpenCopyOfWorkflowAddOnProviderInputImpl();
        // The add-on is created here, so it exists before run() and afterOpen(). The input object
        // reads this opener's fields, which are all assigned above.
        addOn = addOnProvider.instantiateAddOn(addOnProviderInput);
    }

    /**
     * Opens the copy if the add-on allows it.
     */
    public void run() {
        // When the add-on declines, nothing is opened and no error is raised.
        boolean proceed = addOn.beforeOpen();
        if(proceed) {
            // the workbench action key is derived from the workflow id
            final String workflowId = workflow.getUniqueId();
            // For example, a workflow with id "abc" is looked up under the action key
            // "abc-workbench".
            final String classKey = workflowId + "-workbench";
            final ClcAction workflowAction = manager.getActionManager().getAction(classKey);
            if(workflowAction == null) {
                // Thrown only after the add-on has agreed to proceed, so anything beforeOpen did
                // has already happened.
                throw new IllegalStateException("Workflow does not correspond to a workbench action");
            }
            openCopyOfWorkflow(workflow, workflowAction);
        }
    }

    @Override
    protected void additionalAfterAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {
        // Does not call super; an override of this method must call super to keep the add-on's
        // afterOpen.
        addOn.afterOpen(editableWorkflow);
    }

    /**
     * Implementation of the input for add-ons
     */
    private class OpenCopyOfWorkflowAddOnProviderInputImpl implements OpenCopyOfWorkflowAddOnProviderInput {

        @Override
        public ReferenceDataSet getReferenceDataSet() {
            return referenceDataSet;
        }

        @Override
        public Predicate<String> getWorkflowRolePredicate() {
            return workflowRolePredicate;
        }

        @Override
        public Workflow getWorkflow() {
            return workflow;
        }

        @Override
        public String getFullTitle() {
            return title;
        }

        @Override
        public WorkbenchManager getManager() {
            return manager;
        }

        @Override
        public Window getOwner() {
            return owner;
        }
    }
}
