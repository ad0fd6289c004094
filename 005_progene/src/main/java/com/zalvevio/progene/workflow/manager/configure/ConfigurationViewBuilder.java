/*
 * Builds wizard step models and views for configuring workflow element parameters, then hands the
 * collected settings to a configuration listener. build either uses the one registered contributor
 * that supports the element, or splits the element's keys into one step per parameter group, or
 * into a single step. Every step's wizard state is created through prepareState, which also
 * records it in the shared states map under its element. finish must be called after all steps are
 * built: it turns that map into a runnable that merges each element's states into one
 * configuration object, reports it, and then signals completion, normally under a busy dialog with
 * progress.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroupForest;
import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Predicate;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.algorithm.parameter.keys.MetadataTableObjectKey;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplier;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.WorkflowElementConfigurationSource;
import com.zalvevio.progene.workflow.execution.batch.MetadataTableSupplierRetriever;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableWorkflowElementConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableWorkflowElementConfigurationStepView;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContext;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContributor;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContributorRegistry;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigInput;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidatorImpl;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Class for building a view for a workflow configuration and managing the
 * arising dialog. The view can then be freely moved around and finished after
 * user interaction.
 * <p/>
 * The workflow to configure is built successively in consecutive steps which
 * can be handy when integrating the configuration into a bigger wizard dialog.
 */
public class ConfigurationViewBuilder {

    /**
     * Decides how the runnable built by finish is executed; the default shows it under a busy
     * dialog, and a caller can supply another one through finish(Activity, FinishCallback).
     */
    public interface FinishCallback {

        /**
         * Receives the ChangeConfigurationRunner; the listener only hears about the configuration
         * if the implementation actually runs r.
         */
        public void execute(Runnable r);
    }

    /**
     * Class that tracks the parameter modification states and rebuilds the
     * state of the configured workflow.
     */
    private static final class ChangeConfigurationRunner implements Runnable {

        /**
         * Iteration order of this collection is the order in which configurationFinished is called
         * per element.
         */
        private final Collection<? extends WorkflowElement> elements;
        private final WorkflowConfigurationListener listener;
        /**
         * The outer builder's states map, held by reference, so its contents are read when run
         * executes, not when the runner is created.
         */
        private final MapOfLists<WorkflowElement, WorkflowWizardState> states;
        private final Activity activity;

        ChangeConfigurationRunner(Collection<? extends WorkflowElement> workflowElements, WorkflowConfigurationListener listener, MapOfLists<WorkflowElement, WorkflowWizardState> states, Activity activity) {
            this.elements = workflowElements;
            this.listener = listener;
            this.states = states;
            this.activity = activity;
        }

        /**
         * Spends the first half of the progress range on the elements and the second half on
         * configurationDone. With 4 elements f is 0.125, so progress starting at 0 reaches 0.5
         * after the loop. With no elements f is Infinity (double division), but the loop body
         * never runs.
         */
        public void run() {
            double f = 0.5 / elements.size();
            for (WorkflowElement workflowElement : elements) {
                try {
                    // A stop request ends the run quietly: elements not yet handled get no
                    // configurationFinished call and configurationDone is never called.
                    activity.checkStop();
                } catch (InterruptedException e) {
                    return;
                }
                // Elements whose state list is empty get no configurationFinished call.
                List<WorkflowWizardState> list = states.get(workflowElement);
                if (!list.isEmpty()) {
                    informElement(workflowElement, list);
                }
                double progress = activity.getProgress() + f;
                activity.setProgress(progress);
            }
            // Set explicitly so the saving phase starts at exactly 0.5, whatever the accumulated
            // sum of f came to.
            activity.setProgress(0.5);
            activity.setCurrentActivity("Saving configuration");
            try {
                activity.checkStop();
            } catch (InterruptedException e) {
                return;
            }
            // Called once, after every element has been reported.
            listener.configurationDone();
            activity.setProgress(1);
        }

        /**
         * Merges all states of one element, one per built step, into a single configuration
         * object. Only the first state's parameters are used; in build every step of an element is
         * created with the same AlgoParameters object from the configuration data.
         */
        private void informElement(WorkflowElement workflowElement, List<WorkflowWizardState> list) {
            Map<String, WorkflowRole> lockInfo = collectRoleInformation(list);
            WorkflowWizardState firstState = list.get(0);
            AlgoParameters parameters = firstState.getParameters();
            Map<String, String> parameterNames = collectNames(list);
            WorkflowConfigurationObject configurationObject = new WorkflowConfigurationObject(lockInfo, parameters, parameterNames);
            listener.configurationFinished(configurationObject, workflowElement);
        }

        /**
         * Union of the role maps of all states; when two states carry the same parameter key, the
         * state added later to the list wins, because putAll overwrites.
         */
        private Map<String, WorkflowRole> collectRoleInformation(List<WorkflowWizardState> list) {
            Map<String, WorkflowRole> newRoles = CreateMap.of();
            for (WorkflowWizardState each : list) {
                Map<String, WorkflowRole> curParametersByRole = each.getParametersByRole();
                newRoles.putAll(curParametersByRole);
            }
            return newRoles;
        }

        /**
         * Same merge as for roles: later states overwrite earlier names for the same key.
         */
        private Map<String, String> collectNames(List<WorkflowWizardState> list) {
            Map<String, String> newNames = CreateMap.of();
            for (WorkflowWizardState each : list) {
                newNames.putAll(each.getParameterNames());
            }
            return newNames;
        }
    }

    /**
     * Runs the runnable under a busy dialog tied to the same Activity that the runner updates, so
     * the dialog shows its progress and can request a stop.
     */
    private class ShowDialogFinishCallback implements FinishCallback {

        private final Activity activity;

        public ShowDialogFinishCallback(Activity activity) {
            this.activity = activity;
        }

        public void execute(Runnable r) {
            // The dialog is parented to whatever main frame the manager reports at finish time.
            JFrame frame = builder.manager.getCurrentMainFrame();
            BusyDialog.showBusyMessageWithProgress("Configuring workflow", frame, activity, r);
        }
    }

    /**
     * Input handed to contributors. Parameters and role map are fetched on first request and
     * cached, so repeated calls return the same objects and edits to them persist for the lifetime
     * of this input.
     */
    private class WorkflowElementConfigInputImpl implements WorkflowElementConfigInput {

        private final WorkflowElement element;
        private AlgoParameters algoParameters;
        private Map<String, WorkflowRole> parametersByRole;

        public WorkflowElementConfigInputImpl(WorkflowElement element) {
            this.element = element;
        }

        public WorkflowElement getElement() {
            return element;
        }

        public AlgoParameters getAlgoParameters() {
            if (algoParameters == null) {
                // If the source returns null, the cache stays empty and the source is asked again
                // on the next call.
                algoParameters = builder.algoParametersSource.apply(element);
            }
            return algoParameters;
        }

        public Map<String, WorkflowRole> getParametersByRole() {
            if (parametersByRole == null) {
                Map<String, WorkflowRole> originalParametersByRole = builder.getParametersByRoleSource().apply(element);
                // A copy is kept, so entries put into the returned map do not change the map the
                // source returned.
                parametersByRole = new HashMap<String, WorkflowRole>(originalParametersByRole);
            }
            return parametersByRole;
        }

        public String toString() {
            return element.getName();
        }
    }

    /**
     * Context handed to contributors. It exposes the builder's connections, mode and manager, and
     * routes step and state creation back into this outer builder, so states prepared by a
     * contributor also land in states and are reported on finish.
     */
    private class WorkflowElementConfigContextImpl implements WorkflowElementConfigContext {

        private final WizardContentsFactory wcf;

        public WorkflowElementConfigContextImpl(WizardContentsFactory wcf) {
            this.wcf = wcf;
        }

        public Collection<? extends WorkflowConnection> getConnections() {
            return builder.workflowConnections;
        }

        public WorkflowConfigurationMode getConfigurationMode() {
            return builder.configurationMode;
        }

        public WorkbenchManager getManager() {
            return builder.manager;
        }

        /**
         * Contributor steps are always created without a parameter group.
         */
        public WorkflowConfigurationStepModel createStepModel(WorkflowElement element, AlgoParameters parameters, ClcWizardStepModel nextStep) {
            ParameterGroup group = null;
            return ConfigurationViewBuilder.this.createStepModel(element, parameters, nextStep, group);
        }

        public WorkflowConfigurationWizardState prepareState(WorkflowElement element, WorkflowConfigurationStepModel stepModel, Collection<Key<?>> keys, Collection<KeyChecker> checkers) {
            return ConfigurationViewBuilder.this.prepareState(element, stepModel, keys, checkers);
        }

        public WorkflowConfigurationValidator createValidator(WorkflowElement element, Collection<Key<?>> keys, WorkflowConfigurationWizardState state) {
            return ConfigurationViewBuilder.this.createValidation(element, keys, state);
        }

        public WizardContentsFactory getWizardContentsFactory() {
            return wcf;
        }
    }
    /**
     * Every prepared wizard state, listed per element in creation order; filled by prepareState
     * and consumed by finish.
     */
    private final MapOfLists<WorkflowElement, WorkflowWizardState> states = MapOfLists.createEmpty();
    protected final WorkflowConfigurationBuilderImpl builder;
    /**
     * Number of step models produced by build calls; it accumulates across calls and is never
     * reset. Batchable steps are not counted.
     */
    private int steps;

    /**
     * Creates a new view building process based on the given params.
     *
     * @param builder with all necessary setup
     */
    public ConfigurationViewBuilder(WorkflowConfigurationBuilderImpl builder) {
        this.builder = builder;
    }

    /**
     * Performs the necessary post-processing after the final state of the
     * configured content has been reached. This will in most cases entail the
     * transfer of the configured workflow state back to the workflow manager.
     */
    public void finish() {
        // One ProgressMeasurer is shared by the dialog and the runner, so both see the same
        // progress and stop state.
        Activity activity = new ProgressMeasurer();
        FinishCallback callback = new ShowDialogFinishCallback(activity);
        finish(activity, callback);
    }

    /**
     * Lets a caller choose the Activity and how the runnable executes, for example without a
     * dialog.
     */
    protected void finish(Activity activity, FinishCallback callback) {
        ChangeConfigurationRunner runnable = new ChangeConfigurationRunner(builder.workflowElements, builder.configurationListener, states, activity);
        callback.execute(runnable);
    }

    public int getNumberOfSteps() {
        return steps;
    }

    /**
     * Builds the view with the stepModel as the last step.
     *
     * @param element the element the state is generated for
     * @param nextStep the successor of the created step(s)
     * @return a collection of state models required for displaying this
     * configuration
     */
    public Collection<? extends WorkflowConfigurationStepModel> build(WorkflowElement element, ClcWizardStepModel nextStep) {
        // Lets a matching contributor supply the steps.
        return build(element, nextStep, true);
    }

    /**
     * Always uses the grouped or single-step path, even if a contributor would support the
     * element.
     */
    public Collection<? extends WorkflowConfigurationStepModel> buildIgnoringContributors(WorkflowElement element, ClcWizardStepModel nextStep) {
        return build(element, nextStep, false);
    }

    /**
     * Builds exactly one step for a batchable element. It uses the passed parameters rather than
     * the configuration data's, applies no key filter and no group, and shows the registrant's
     * additional keys as well. The state still goes through prepareState, so it is reported on
     * finish.
     */
    public BatchableWorkflowElementConfigurationStepModel createForBatchableWorkflowElement(WorkflowElement element, ClcWizardStepModel nextStep, AlgoParameters algoParameters, BatchableElementInput batchableElementInput, BatchableElementRegistrant batchableRegistrant, BatchableFilters batchableFilters) {
        WorkflowElementConfigurationSource configurationSource = createWorkflowElementConfigurationSource();
        WizardContentsFactory wcf = createWizardContentsFactory(element);
        WorkflowElementConfigurationSource.WorkflowElementConfigurationObject configurationData = configurationSource.getConfigurationData(element);
        Collection<? extends Key<?>> additionalKeys = batchableRegistrant.getAdditionalKeysWhenBatching(batchableElementInput);
        BatchableWorkflowElementConfigurationStepModel step = new BatchableWorkflowElementConfigurationStepModel(algoParameters, nextStep, element, null, builder.allowEmpytObjects, builder.role, builder.parametersSetViaReferenceDataSelection, batchableElementInput, batchableRegistrant, batchableFilters);
        Collection<Key<?>> keys = configurationData.getKeys();
        Collection<KeyChecker> keyCheckers = configurationData.getKeyCheckers();
        WorkflowConfigurationWizardState state = prepareState(element, step, keys, keyCheckers);
        WorkflowConfigurationValidator validator = createValidation(element, keys, state);
        BatchableWorkflowElementConfigurationStepView view = new BatchableWorkflowElementConfigurationStepView(keys, additionalKeys, state, validator, builder.memorizer, wcf, step);
        finishSingleStepView(view, element, state);
        // Step and view reference each other: the view was built with the step, and the step now
        // gets the view.
        step.setView(view);
        return step;
    }

    /**
     * Contributor path first: exactly one supporting contributor supplies all steps and they are
     * counted; more than one makes findContributor throw IllegalStateException; none falls through
     * to the built-in paths below.
     */
    private Collection<? extends WorkflowConfigurationStepModel> build(WorkflowElement element, ClcWizardStepModel nextStep, boolean considerContributors) {
        WorkflowElementConfigurationSource configurationSource = createWorkflowElementConfigurationSource();
        WizardContentsFactory wcf = createWizardContentsFactory(element);
        WorkflowElementConfigInput configInput = new WorkflowElementConfigInputImpl(element);
        if (considerContributors) {
            WorkflowElementConfigContext configCtx = new WorkflowElementConfigContextImpl(wcf);
            WorkflowElementConfigContributor configContributor = findContributor(configInput, configCtx);
            if (configContributor != null) {
                Collection<? extends WorkflowConfigurationStepModel> configurationSteps = configContributor.getConfigurationSteps(configInput, configCtx, nextStep);
                steps += configurationSteps.size();
                return configurationSteps;
            }
        }
        WorkflowElementConfigurationSource.WorkflowElementConfigurationObject configurationData = configurationSource.getConfigurationData(element);
        // Groups are handled in reverse, each new step pointing to the one made before it. For
        // groups A, B, C the reversed list is C, B, A: C links to nextStep, B to C, A to B.
        // Pushing C, B, A makes the deque iterate A, B, C, matching the chain A to B to C to
        // nextStep.
        Deque<WorkflowConfigurationStepModel> stack = new ArrayDeque<WorkflowConfigurationStepModel>();
        final AlgoParameters algoParameters = configurationData.getParameters();
        List<ParameterGroupForest.ParameterGroupNode> groupedParameters = ParameterGroupForest.buildFull(configurationData.getKeys());
        Collections.reverse(groupedParameters);
        Collection<KeyChecker> keyCheckers = configurationData.getKeyCheckers();

        // Group steps are only built for roles other than ENDUSER and only when the keys are
        // grouped; otherwise one step covers all keys.
        if (builder.role != WorkflowRole.ENDUSER && !WorkflowWorkbenchTool.isNonGrouped(groupedParameters)) {
            WorkflowConfigurationStepModel next = null;
            for (ParameterGroupForest.ParameterGroupNode parameterGroupNode : groupedParameters) {
                if(parameterGroupNode.getGroup().getId() == null) {
                    // skip groups without an id
                    continue;
                }
                Collection<Key<?>> keysRecursive = parameterGroupNode.getKeysRecursive();
                // Keys of nested groups count toward this group, after the builder's key filter.
                Collection<Key<?>> groupKeys = IterableTools.getFilteredList(keysRecursive, builder.keyFilter);
                // A group with nothing the role can set gets no step, and the chain links past it.
                // If all groups are skipped, the returned collection is empty and steps is
                // unchanged.
                if (WorkflowWorkbenchTool.hasKeysToSet(groupKeys, element, builder.role)) {
                    ParameterGroup group = parameterGroupNode.getGroup();
                    // The first step created, for the last group, links to the caller's nextStep.
                    next = createStepModel(element, algoParameters, next == null ? nextStep : next, group);
                    Collection<ParameterGroupForest.ParameterGroupNode> children = parameterGroupNode.getChildren();
                    // A leaf group gets a single-step view; a group with children gets a widget
                    // container that is also handed the child nodes.
                    if (children.isEmpty()) {
                        WorkflowSingleConfigurationStepView view = buildSingleStepView(element, next, groupKeys, keyCheckers, wcf);
                        next.setView(view);
                    } else {
                        ClcWizardStepView view = createView(element, next, groupKeys, keyCheckers, children, wcf);
                        next.setView(view);
                    }
                    stack.push(next);
                    steps++;
                }
            }
        } else {
            // Single-step path: all of the element's keys, after the key filter, in one ungrouped
            // step.
            Collection<Key<?>> keys = configurationData.getKeys();
            Collection<Key<?>> filteredKeys = IterableTools.getFilteredList(keys, builder.keyFilter);
            WorkflowConfigurationStepModel step = createStepModel(element, algoParameters, nextStep, null);
            WorkflowSingleConfigurationStepView view = buildSingleStepView(element, step, filteredKeys, keyCheckers, wcf);
            step.setView(view);
            steps++;
            stack.push(step);
        }
        return stack;
    }

    /**
     * Protected so that subclasses can supply another configuration source.
     */
    protected WorkflowElementConfigurationSource createWorkflowElementConfigurationSource() {
        return new WorkflowElementConfigurationSource(builder.manager, builder.configurationMode, builder.algoParametersSource, builder.inputElementMultiplicitySource);
    }

    /**
     * Protected factory for the widgets a step view uses; built once per element in each build
     * call.
     */
    protected WizardContentsFactory createWizardContentsFactory(WorkflowElement element) {
        return new WorkflowWizardContentsFactory(element, builder.objectOptionsProvider, builder.manager, builder.workflowConnections, builder.allowEmpytObjects, builder.configurationMode, builder.algoParametersSource);
    }

    /**
     * A null group means the step is not tied to a parameter group.
     */
    private WorkflowConfigurationStepModel createStepModel(WorkflowElement element, AlgoParameters parameters, ClcWizardStepModel nextStepModel, ParameterGroup group) {
        return new WorkflowConfigurationStepModel(parameters, nextStepModel, element, group, builder.allowEmpytObjects, builder.role, builder.parametersSetViaReferenceDataSelection);
    }

    /**
     * Prepares and records a state, builds its validator and a widget container for the group's
     * children, and registers the container to hear widget changes on that state.
     */
    private ClcWizardStepView createView(
            WorkflowElement element,
            WorkflowConfigurationStepModel stepModel,
            Collection<Key<?>> keys,
            Collection<KeyChecker> checkers,
            Collection<ParameterGroupForest.ParameterGroupNode> children,
            WizardContentsFactory wcf) {
        WorkflowConfigurationWizardState state = prepareState(element, stepModel, keys, checkers);
        WorkflowConfigurationValidator validation = createValidation(element, keys, state);
        final WorkflowConfigurationWidgetContainer view = new WorkflowConfigurationWidgetContainer(
                state,
                validation,
                builder.showLocks,
                wcf,
                children,
                builder.keyFilter);
        state.addWorkflowWidgetChangeListener(view);
        return view;
    }

    /**
     * The validator is told which of this element's keys are set by workflow connections, computed
     * from the builder's connection list.
     */
    protected WorkflowConfigurationValidator createValidation(WorkflowElement element, Collection<Key<?>> keys, WorkflowWizardState state) {
        List<String> connections = WorkflowBaseTool.getKeysSetByConnections(builder.workflowConnections, element);
        return new WorkflowConfigurationValidatorImpl(builder.validatorProvider, state, element, keys, connections, builder.workflowConnections, builder.manager);
    }

    /**
     * Builds the view for one step. In the auto-import case without lock display, only the first
     * key is used and it is cast to FileKey, so that branch needs a non-empty key collection
     * starting with a FileKey. A locked file key gets the generic view limited to that key with
     * showAll off; an unlocked one gets the dedicated file-key view.
     */
    private WorkflowSingleConfigurationStepView buildSingleStepView(
            WorkflowElement element,
            WorkflowConfigurationStepModel stepModel,
            Collection<Key<?>> keys,
            Collection<KeyChecker> checkers,
            WizardContentsFactory wcf) {
        WorkflowConfigurationWizardState state = prepareState(element, stepModel, keys, checkers);
        final WorkflowConfigurationValidator validator = createValidation(element, keys, state);
        WorkflowSingleConfigurationStepView view;
        if (builder.clcFormatAutoImport && !builder.showLocks) {
            FileKey fileKey = (FileKey) keys.iterator().next();
            if (state.isLocked(fileKey)) {
                view = new WorkflowSingleConfigurationStepView(List.of(fileKey), state, validator, builder.memorizer, builder.showLocks, wcf);
                view.setShowAll(false);
            } else {
                view = new WorkflowSingleFileKeyConfigurationStepView(fileKey, state, validator, builder.memorizer, wcf);
            }
        } else {
            view = new WorkflowSingleConfigurationStepView(keys, state, validator, builder.memorizer, builder.showLocks, wcf);
        }
        finishSingleStepView(view, element, state);
        return view;
    }

    /**
     * Binds the view to the element and manager, lets it pass finished parameters to the
     * configuration listener, and subscribes it to widget changes on the state.
     */
    private void finishSingleStepView(WorkflowSingleConfigurationStepView view, WorkflowElement element, WorkflowConfigurationWizardState state) {
        view.setElement(element, builder.manager);
        view.setParameterFinisher(builder.configurationListener);
        state.addWorkflowWidgetChangeListener(view);
    }

    /**
     * Order matters: the state is created, given metadata support if any, subscribed to by the
     * step model, and then recorded in states. Recording it is what makes finish report it.
     */
    private WorkflowConfigurationWizardState prepareState(WorkflowElement element, WorkflowConfigurationStepModel stepModel, Collection<Key<?>> keys, Collection<KeyChecker> checkers) {
        WorkflowConfigurationWizardState state = createWizardState(stepModel, element, checkers, keys);
        addMetadataSupport(element, keys, state);
        state.addWorkflowWidgetChangeListener(stepModel);
        states.add(element, state);
        return state;
    }

    private WorkflowConfigurationWizardState createWizardState(AlgoWizardStepModel stepModel, WorkflowElement element, Collection<KeyChecker> checkers, Collection<Key<?>> keys) {
        // Role and name maps are keyed by unique key strings, so the keys are mapped to those
        // strings for filtering.
        List<String> relevantKeys = IterableTools.getMappedList(keys, TO_UNIQUE_KEY);
        Map<String, WorkflowRole> elementParametersByRole = builder.getParametersByRoleSource().apply(element);
        // keep only the entries for the relevant keys
        Map<String, WorkflowRole> parametersByRole = WorkflowWorkbenchTool.filter(elementParametersByRole, relevantKeys);
        // Parameter names are narrowed to the same relevant keys as the roles.
        Map<String, String> parameterNames = WorkflowWorkbenchTool.filter(element.getParameterNames(), relevantKeys);
        final WorkflowConfigurationWizardState.WorkflowConfigurationWizardStateBuilder stateBuilder = WorkflowConfigurationWizardState.WorkflowConfigurationWizardStateBuilder.newState().model(stepModel).deduct(builder, element).roles(parametersByRole).names(parameterNames).keyCheckers(checkers);
        // The reference-data predicate is attached only when the builder has one configured.
        if (builder.parametersSetViaReferenceDataSelection != null) {
            stateBuilder.keysSetViaReferenceDataSelection(new SetViaReferenceDataSelectionPredicate(element));
        }
        // Original names are supplied only when a CREATOR configures an editable element.
        if (builder.role == WorkflowRole.CREATOR && element instanceof EditableWorkflowElement) {
            stateBuilder.originalNames(((EditableWorkflowElement) element).getOriginalNames());
        }
        return stateBuilder.done();
    }

    /**
     * Does nothing unless batch metadata is configured, the keys include metadata-table keys, and
     * a supplier is found for this element. Otherwise it gives the state the supplier and gives
     * each metadata-table key a provider backed by that supplier.
     */
    private void addMetadataSupport(WorkflowElement element, Collection<Key<?>> keys, WorkflowConfigurationWizardState state) {
        if (builder.batchMetadatas == null) {
            return;
        }
        Collection<MetadataTableObjectKey> mtoKeys = new ArrayList<MetadataTableObjectKey>();
        for (Key<?> key : keys) {
            if (key instanceof MetadataTableObjectKey) {
                MetadataTableObjectKey mtoKey = (MetadataTableObjectKey) key;
                mtoKeys.add(mtoKey);
            }
        }
        if (mtoKeys.isEmpty()) {
            return;
        }
        MetadataTableSupplier mtoSupplier = MetadataTableSupplierRetriever.tryGetMetadataSupplier(
                element,
                builder.workflowElements,
                builder.workflowConnections,
                builder.batchMetadatas,
                builder.algoParametersSource);
        if (mtoSupplier == null) {
            return;
        }
        state.addMetadataSupport(mtoSupplier);
        for (MetadataTableObjectKey mtoKey : mtoKeys) {
            mtoKey.setMetadataProvider(new MetadataTableSupplierAsMetadataTableProvider(mtoSupplier));
        }
    }
    /**
     * Maps a key to its unique key string, the form used by the role and name maps.
     */
    private static final Mapper<Key<?>, String> TO_UNIQUE_KEY = new Mapper<Key<?>, String>() {

        public String getMappingOf(Key<?> source) {
            return source.getUniqueKey();
        }
    };

    /**
     * Adapter that asks the supplier for the table on each get call instead of storing a table.
     */
    private static class MetadataTableSupplierAsMetadataTableProvider implements MetadataTableObjectKey.MetadataTableProvider {

        private final MetadataTableSupplier mtoSupplier;

        public MetadataTableSupplierAsMetadataTableProvider(MetadataTableSupplier mtoSupplier) {
            this.mtoSupplier = mtoSupplier;
        }

        public MetadataTable get() {
            return mtoSupplier.getMetadataTable();
        }
    }

    /**
     * Asks every registered contributor. None supporting returns null, exactly one returns it, and
     * more than one throws IllegalStateException naming the element.
     */
    private WorkflowElementConfigContributor findContributor(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx) {
        Collection<WorkflowElementConfigContributor> candidates = new ArrayList<WorkflowElementConfigContributor>();
        Collection<WorkflowElementConfigContributor> contributors = WorkflowElementConfigContributorRegistry.getContributors();
        for (WorkflowElementConfigContributor contributor : contributors) {
            if (contributor.supports(input, ctx)) {
                candidates.add(contributor);
            }
        }
        if (candidates.size() > 1) {
            throw new IllegalStateException("Multiple contributors for wizard step for " + input.getElement().getName());
        }
        if (candidates.size() == 1) {
            return candidates.iterator().next();
        }
        return null;
    }

    /**
     * Tells the wizard state which keys of this element are set through reference data selection.
     */
    private class SetViaReferenceDataSelectionPredicate implements Predicate<String> {

        private final WorkflowElement element;

        public SetViaReferenceDataSelectionPredicate(WorkflowElement element) {
            this.element = element;
        }

        /**
         * True only when the builder's predicate is set and accepts the pair of this element and
         * the key string t; an unset predicate gives false.
         */
        public boolean isSatisfiedBy(String t) {
            java.util.function.Predicate<Pair<WorkflowElement, String>> p = builder.parametersSetViaReferenceDataSelection;
            if (p == null) {
                return false;
            }
            Pair<WorkflowElement, String> pair = Pair.of(element, t);
            return p.test(pair);
        }
    }
}
