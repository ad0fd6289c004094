/*
 * Collects copy settings through chained setters and then, in open(), builds a private
 * CopyOfWorkflowWithReferenceDataOpener subclass that opens the copy in the editor. Once the copy
 * is in the editor, that subclass renames it, replaces URL parameter values by role and runs the
 * element populators, all inside one no-undo block. The role predicate tells the reference-data
 * add-on which roles may still receive reference data. Configure everything before open(), since
 * the opener reads these fields when it is built; a workflow must be set.
 */
package com.zalvevio.progene.workflow.copy;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.workflow.CopyOfWorkflowPopulator;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CopyOfWorkflowPopulatorImpl implements CopyOfWorkflowPopulator {

    /**
     * Defaults to the shared instance; manager(...) replaces it for this populator only.
     */
    private WorkbenchManager manager = WorkbenchManager.getSharedInstance();

    private Workflow workflow;

    private String name;

    private ReferenceDataSet referenceDataSet;

    private HistoryEntry historyEntry;

    private Window owner;

    private final List<ElementPopulator> elementPopulators = new ArrayList<>();

    /**
     * Calling setWhenWorkflowRole again with the same role replaces the earlier list.
     */
    private final Map<String, List<? extends ClcUrlBean>> roleToUrlBeans = new HashMap<>();

    @Override
    public CopyOfWorkflowPopulator workflow(Workflow workflow) {
        this.workflow = workflow;
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator applyReferenceData(ReferenceDataSet referenceDataSet) {
        this.referenceDataSet = referenceDataSet;
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator setWhenWorkflowRole(String workflowRole, List<? extends ClcUrlBean> clcUrlBeans) {
        this.roleToUrlBeans.put(workflowRole, clcUrlBeans);
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator addElementPopulator(ElementPopulator elementPopulator) {
        this.elementPopulators.add(elementPopulator);
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator historyEntry(HistoryEntry historyEntry) {
        this.historyEntry = historyEntry;
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator manager(WorkbenchManager manager) {
        this.manager = manager;
        return this;
    }

    @Override
    public CopyOfWorkflowPopulator owner(Window owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public void open() {
        // Fails before any opener or add-on is created, so nothing is opened or recorded for an
        // incomplete setup.
        if(workflow == null) {
            throw new IllegalStateException("A workflow must be set");
        }

        // The title goes to the add-on as the full title; without a name it falls back to the
        // source workflow's own name.
        final String title;
        if(name != null) {
            title = name;
        } else {
            title = workflow.getName();
        }

        Window actualOwner;
        // A null owner falls back to the manager's current main frame, so the add-on always gets a
        // window to attach to.
        if(owner == null) {
            actualOwner = manager.getCurrentMainFrame();
        } else {
            actualOwner = owner;
        }

        // A new opener is built on each call, and its constructor already asks the add-on provider
        // for an add-on.
        final CopyOfWorkflowPopulatorAsOpener opener = new CopyOfWorkflowPopulatorAsOpener(title, actualOwner);
        opener.run();
    }

    private class CopyOfWorkflowPopulatorAsOpener extends CopyOfWorkflowWithReferenceDataOpener {

        public CopyOfWorkflowPopulatorAsOpener(String title, Window owner) {
            // The predicate is a fresh inner instance that reads roleToUrlBeans live, not a
            // snapshot.
            super(CopyOfWorkflowPopulatorImpl.this.manager, CopyOfWorkflowPopulatorImpl.this.workflow, CopyOfWorkflowPopulatorImpl.this.referenceDataSet, new CopyOfWorkflowPopulatorRolePredicate(), title, owner);
        }

        /**
         * A supplied entry is used as is, and the same instance is reused if open() runs again;
         * otherwise the base "Workflow created" entry is made.
         */
        protected HistoryEntry createHistoryEntry() {
            if(CopyOfWorkflowPopulatorImpl.this.historyEntry != null) {
                return CopyOfWorkflowPopulatorImpl.this.historyEntry;
            }
            return super.createHistoryEntry();
        }

        @Override
        protected void additionalAfterAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {
            // The add-on's afterOpen runs first, so the name, role values and populator changes
            // below are applied on top of what the add-on did.
            super.additionalAfterAddingToEditor(sourceWorkflow, editableWorkflow);

            // All edits below form one no-undo block, so none of them becomes an undo step.
            editableWorkflow.startNoUndoBlock();

            // This overrides the "Copy of <source name>" name that the base opener set.
            if(name != null) {
                editableWorkflow.setName(name);
            }

            // For example, a role "reads" mapped to two beans turns every parameter with role
            // "reads" into a copy of itself holding exactly those two values.
            if(roleToUrlBeans.size() > 0) {
                Collection<EditableWorkflowElement> allElements = editableWorkflow.getAllElements();
                for(EditableWorkflowElement element : allElements) {
                    WorkflowElementBeanParameterInternal parameters = element.getParameters();
                    AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parameters);
                    boolean modified = false;
                    Map<String, Parameter<?>> map = algoParameters.asMap();
                    for (Map.Entry<String, Parameter<?>> entry : map.entrySet()) {
                        Parameter<?> parameter = entry.getValue();
                        String role = parameter.getRole();
                        if(role == null) {
                            continue;
                        }
                        List<? extends ClcUrlBean> urlBeans = roleToUrlBeans.get(role);
                        if(urlBeans == null) {
                            continue;
                        }
                        Parameter<ClcUrlBean> urlParameter = (Parameter<ClcUrlBean>)parameter;
                        ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
                        // The beans are copied into a new list, so later changes to the caller's
                        // list do not reach the parameter.
                        Parameter<ClcUrlBean> newParameter = pf.copyParameter(urlParameter).values(new ArrayList<>(urlBeans)).finish();
                        algoParameters.putClcUrl(entry.getKey(), newParameter);
                        modified = true;
                    }
                    if(modified) {
                        // Parameters are written back at most once per element, and only when at
                        // least one parameter on it was replaced.
                        onModifiedParameters(element, algoParameters);
                    }
                }
            }

            if(elementPopulators.size() > 0) {
                // Elements and parameters are read again, so populators see the role replacements
                // already written back above.
                Collection<EditableWorkflowElement> allElements = editableWorkflow.getAllElements();
                for(EditableWorkflowElement element : allElements) {
                    WorkflowElementBeanParameterInternal parameters = element.getParameters();
                    AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parameters);
                    // Every populator shares the same AlgoParameters, so later populators see
                    // earlier edits, and each populator that reports a change triggers another
                    // write-back.
                    for(ElementPopulator elementPopulator : elementPopulators) {
                        boolean modified = elementPopulator.modifyParameters(element, algoParameters);
                        if(modified) {
                            onModifiedParameters(element, algoParameters);
                        }
                    }
                }
            }

            editableWorkflow.endNoUndoBlock();

        }
    }

    /**
     * An internal implementation of a predicate for workflow roles
     */
    private class CopyOfWorkflowPopulatorRolePredicate implements Predicate<String> {

        @Override
        public boolean test(String role) {
            // Returns true for unmapped roles or when any mapped URL is a reference URL; a role
            // mapped only to non-reference URLs, or to an empty list, gives false.
            List<? extends ClcUrlBean> urlBeans = roleToUrlBeans.get(role);
            if(urlBeans == null) {
                return true;
            }
            for(ClcUrlBean urlBean : urlBeans) {
                if(WorkflowReferencePersistenceFacade.isReferenceUrl(urlBean.getUrl())) {
                    return true;
                }
            }
            return false;
        }
    }
}
