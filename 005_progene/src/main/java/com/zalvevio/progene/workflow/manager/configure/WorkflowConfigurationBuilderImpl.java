/*
 * Collects the settings for a workflow configuration wizard and produces that wizard from them.
 * The constructor gives every optional setting a default, and the fluent setters replace those
 * defaults. getModel creates a WorkflowConfigurationWizardModel from this builder on first request
 * and returns the same instance afterwards, so getNumberOfSteps, done and both public
 * finishAndShowDialog methods all work on one model. The fields are package-private, and both the
 * model and the WorkflowElementConfigurationChecker are constructed with the builder itself.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListenerAdapter;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptionsProvider;
import com.zalvevio.progene.workflow.WorkflowUnknownInputSelection;
import com.zalvevio.progene.workflow.editor.WorkflowElementConfigurationSource;
import com.zalvevio.progene.workflow.execution.batch.BatchMetadatas;
import com.zalvevio.progene.workflow.manager.configure.objectoptions.NullWorkflowObjectOptionsProvider;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.Dialog;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class WorkflowConfigurationBuilderImpl implements WorkflowConfigurationBuilder {

    final Collection<? extends WorkflowElement> workflowElements;
    final WorkflowRole role;
    final WorkbenchManager manager;
    /**
     * Starts as an empty list rather than null, and is only replaced when connections is called.
     */
    Collection<? extends WorkflowConnection> workflowConnections = Collections.emptyList();
    /**
     * nextStep, firstStepProvider and validatorProvider have no default and stay null until their
     * setters are called.
     */
    ClcWizardStepModel nextStep;
    WorkflowObjectOptionsProvider objectOptionsProvider;
    FirstStepProvider firstStepProvider;
    WorkflowConfigurationListener configurationListener;
    WorkflowConfigurationValidation validatorProvider;
    WorkflowConfigurationMemorizer memorizer;
    /**
     * Derived from the role in the constructor; afterwards disableLocks can only switch it off.
     */
    boolean showLocks;
    AlgoInputSelection inputSelection;
    /**
     * Spelled as it stands; defaults to true and is written by allowEmptyObjects.
     */
    boolean allowEmpytObjects;
    WorkflowConfigurationMode configurationMode;
    /**
     * The checker and the model are both created lazily by their getters and then kept for the
     * life of the builder.
     */
    private WorkflowElementConfigurationChecker elementConfigurationChecker;
    private WorkflowConfigurationWizardModel model;
    final List<String> inputElements;
    Function<WorkflowElement, AlgoParameters> algoParametersSource;
    /**
     * No default: stays null unless parametersSetViaReferenceDataSelection is called.
     */
    Predicate<Pair<WorkflowElement, String>> parametersSetViaReferenceDataSelection;
    Function<WorkflowElement, DoubleInt> inputElementMultiplicitySource;
    Function<WorkflowElement, Map<String, WorkflowRole>> parametersByRoleSource;
    /**
     * Only withBatchMetadatas sets this, so it stays null otherwise.
     */
    BatchMetadatas batchMetadatas;
    Filter<Key<?>> keyFilter;
    boolean clcFormatAutoImport;

    /**
     * Private, so builders are made only through createFor. It installs the defaults: the null
     * object options provider, a listener adapter, no memorizer, an unknown input selection, empty
     * objects allowed, EXECUTE mode, the default element sources and the public-group key filter.
     */
    private WorkflowConfigurationBuilderImpl(Collection<? extends WorkflowElement> workflowElements, WorkbenchManager workbenchManager, WorkflowRole role) {
        this.objectOptionsProvider = NullWorkflowObjectOptionsProvider.INSTANCE;
        this.configurationListener = new WorkflowConfigurationListenerAdapter();
        this.memorizer = WorkflowConfigurationMemorizer.NO_MEMORIZER;
        this.inputSelection = (new WorkflowUnknownInputSelection());
        this.allowEmpytObjects = true;
        this.configurationMode = WorkflowConfigurationMode.EXECUTE;
        // The field is final, so this list is never swapped for another.
        this.inputElements = CreateList.of();
        this.algoParametersSource = new WorkflowElementConfigurationSource.DefaultAlgoParametersSource();
        this.inputElementMultiplicitySource = new WorkflowElementConfigurationSource.DefaultInputElementMultiplicitySource();
        this.parametersByRoleSource = new DefaultParameterByRoleSource();
        this.keyFilter = WorkflowWorkbenchTool.ONLY_PUBLIC_GROUP;
        this.workflowElements = workflowElements;
        this.manager = workbenchManager;
        this.role = role;
        // Lock controls are shown for every role except ENDUSER; for example, role CREATOR gives
        // showLocks true and role ENDUSER gives false.
        this.showLocks = (this.role != WorkflowRole.ENDUSER);
    }

    /**
     * Static entry point; callers chain setters on the returned builder and then show or finish
     * it.
     */
    public static WorkflowConfigurationBuilderImpl createFor(Collection<? extends WorkflowElement> workflowElements, WorkbenchManager workbenchManager, WorkflowRole role) {
        return new WorkflowConfigurationBuilderImpl(workflowElements, workbenchManager, role);
    }

    @Override
    public WorkflowConfigurationBuilder allowEmptyObjects(boolean allow) {
        this.allowEmpytObjects = allow;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder configurationMode(WorkflowConfigurationMode configurationMode) {
        this.configurationMode = configurationMode;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder connections(Collection<? extends WorkflowConnection> connections) {
        this.workflowConnections = connections;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder inputFrom(AlgoInputSelection selection) {
        this.inputSelection = selection;
        return this;
    }

    /**
     * Only ever turns locks off; no method in this class turns them back on.
     */
    public WorkflowConfigurationBuilder disableLocks() {
        this.showLocks = false;
        return this;
    }

    public WorkflowConfigurationBuilder objectOptionsProvider(WorkflowObjectOptionsProvider objectOptionsProvider) {
        this.objectOptionsProvider = objectOptionsProvider;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder memorize(WorkflowConfigurationMemorizer memorizer) {
        this.memorizer = memorizer;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder validateWith(WorkflowConfigurationValidation provider) {
        this.validatorProvider = provider;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder firstStepIs(FirstStepProvider first) {
        this.firstStepProvider = first;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder nextStepIs(ClcWizardStepModel next) {
        this.nextStep = next;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder whenFinished(WorkflowConfigurationListener finisher) {
        this.configurationListener = finisher;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder algoParametersSource(Function<WorkflowElement, AlgoParameters> source) {
        this.algoParametersSource = source;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder inputElementMultiplicitySource(Function<WorkflowElement, DoubleInt> source) {
        this.inputElementMultiplicitySource = source;
        return this;
    }

    public WorkflowConfigurationBuilder parametersByRoleSource(Function<WorkflowElement, Map<String, WorkflowRole>> source) {
        this.parametersByRoleSource = source;
        return this;
    }

    @Override
    public WorkflowConfigurationBuilder parametersSetViaReferenceDataSelection(Predicate<Pair<WorkflowElement, String>> ignoreParametersInUserState) {
        this.parametersSetViaReferenceDataSelection = ignoreParametersInUserState;
        return this;
    }

    public WorkflowConfigurationBuilder keyFilter(Filter<Key<?>> filter) {
        this.keyFilter = filter;
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it cannot sit in the middle of a call chain.
     */
    public void withBatchMetadatas(BatchMetadatas metadatas) {
        this.batchMetadatas = metadatas;
    }

    public WorkflowConfigurationBuilder clcFormatAutoImport(boolean clcFormatAutoImport) {
        this.clcFormatAutoImport = clcFormatAutoImport;
        return this;
    }

    public Function<WorkflowElement, AlgoParameters> getAlgoParametersSource() {
        return this.algoParametersSource;
    }

    public Function<WorkflowElement, Map<String, WorkflowRole>> getParametersByRoleSource() {
        return this.parametersByRoleSource;
    }

    public WorkflowConfigurationMode getConfigurationMode() {
        return this.configurationMode;
    }

    /**
     * Reads the first step before calling cleanup on the model, then returns that step; the cached
     * model object itself stays in the field.
     */
    public ClcWizardStepModel done() {
        ClcWizardStepModel firstStep = getModel().getFirstStep();
        getModel().cleanup();
        return firstStep;
    }

    /**
     * Uses the workbench manager's current main frame as the dialog owner.
     */
    @Override
    public void finishAndShowDialog(String title) {
        finishAndShowDialog(title, new Function<ClcWizardModel, ClcWizardDialog>() {
            @Override
            public ClcWizardDialog apply(ClcWizardModel wizard) {
                return new ClcWizardDialog(manager.getCurrentMainFrame(), wizard);
            }
        });
    }

    @Override
    public void finishAndShowDialog(String title, Dialog owner) {
        if (owner != null) {
            finishAndShowDialog(title, new Function<ClcWizardModel, ClcWizardDialog>() {
                @Override
                public ClcWizardDialog apply(ClcWizardModel wizard) {
                    return new ClcWizardDialog(owner, wizard);
                }
            });
        } else {
            finishAndShowDialog(title);
        }
    }

    /**
     * Shared path for both public variants; the producer only decides which window owns the
     * dialog.
     */
    private void finishAndShowDialog(String title, Function<ClcWizardModel, ClcWizardDialog> dialogProducer) {
        WorkflowConfigurationWizardModel model = getModel();
        int steps = model.getSteps();
        // A model with zero steps shows no dialog at all.
        if (steps == 0) {
            return;
        }
        ClcWizardDialog wizardDialog = dialogProducer.apply(model);
        // An empty title leaves the dialog's own title in place.
        if (StringTools.isNotEmpty(title)) {
            wizardDialog.setTitle(title);
        }
        // Exactly one step marks the dialog as single-step; for example, steps 1 gives true and
        // steps 3 gives false.
        wizardDialog.setSingleStep(steps == 1);
        wizardDialog.setVisible(true);
    }

    @Override
    public int getNumberOfSteps() {
        return getModel().getSteps();
    }

    @Override
    public WorkflowConfigurationWizardModel getModel() {
        // Built from this builder once and cached, so later calls return the same object.
        if (this.model == null) {
            this.model = new WorkflowConfigurationWizardModel(this);
        }
        return this.model;
    }

    public WorkflowElementConfigurationChecker getElementConfigurationChecker() {
        // Same lazy pattern as getModel, giving one checker per builder.
        if (this.elementConfigurationChecker == null) {
            this.elementConfigurationChecker = new WorkflowElementConfigurationChecker(this);
        }
        return this.elementConfigurationChecker;
    }

    /**
     * Default for parametersByRoleSource, which takes the parameters-by-role map straight from the
     * element.
     */
    private static class DefaultParameterByRoleSource implements Function<WorkflowElement, Map<String, WorkflowRole>> {
        @Override
        public Map<String, WorkflowRole> apply(WorkflowElement element) {
            return element.getParametersByRole();
        }
    }
}
