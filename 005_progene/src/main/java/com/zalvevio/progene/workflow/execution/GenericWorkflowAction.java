package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algo.cloud.CloudDownloads;
import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.KnownEndIterator;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.OutputHandlerAsMessageHandler;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.math.misc.Triple;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MessageHandler;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.clcurl.ClcCloudFileUrl;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.base.transfer.CloudFileTransferWorkbenchHelperImpl;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.clc.workflow.outputdirectory.AlgoWithOutputDirectoryRegistrant;
import com.zalvevio.api.clc.workflow.outputdirectory.AlgoWithOutputDirectoryRegistry;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributor;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorInput;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorRegistry;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.DefaultParametersRetrieval;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocal;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoExecutionEnvironmentFactoryManager;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.UnexpectedBatchSetCancelledException;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.algorithm.internal.CloudFilesState;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.transfer.CloudFileTransferWorkbenchHelper;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowInformation;
import com.zalvevio.api.free.workbench.WorkflowLocation;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;
import com.zalvevio.api.progene.workflow.WorkflowAlgoFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictor;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictorTool;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinitions;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationHandle;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationStepProvider;
import com.zalvevio.progene.workflow.execution.batch.DelegatingBatchMetadatas;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowInputObjectsSource;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableElementInputImpl;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableElementRegistrantLookup;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableWorkflowElementConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;
import com.zalvevio.progene.workflow.execution.batch.preview.BatchPreviewBranchStepModel;
import com.zalvevio.progene.workflow.execution.batch.upstream.UpstreamBatchConfigurationSourceHolder;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeHandle;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeIterateLookupProvider;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeStepProvider;
import com.zalvevio.progene.workflow.execution.refdata.SelectReferenceDataSetStepProvider;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceDataCommons;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.zalvevio.progene.workflow.manager.configure.ConfigurationViewBuilder;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationBuilderImpl;
import com.zalvevio.progene.workflow.manager.configure.WorkflowElementConfigurationChecker;
import com.zalvevio.progene.workflow.manager.configure.WorkflowElementOrderer;
import com.zalvevio.progene.workflow.manager.configure.objectoptions.InstallableWorkflowObjectOptionsProvider;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GenericWorkflowAction extends AlgoAction {

    private static final long serialVersionUID = 8700761395942713824L;

    /**
     * Workflow this action runs; it supplies the action's name, server compatibility version,
     * elements, connections and reference data mapping.
     */
    private final Workflow workflow;
    /**
     * Listeners passed to every GenericWorkflowAlgo this action creates and returned to batch-set
     * context environments; this one list serves all executions, unlike the ExecutionLocal
     * holders.
     */
    private final List<WorkflowExecutionListener> workflowExecutionListeners;
    /**
     * Command id that initInner registers for classKey in ActionToCommandTranslationMap.
     */
    private final String serverCommandId;
    /**
     * Key returned by getClassKey, under which the command translation and the remote execution
     * registration are made in initInner.
     */
    private final String classKey;

    // holds the user's parameter settings per execution, keyed by element unique id
    private final transient ExecutionLocal<Map<String, WorkflowElementBeanParameterInternal>> parametersHolder = createExecutionLocal(this::cloneWorkflowParameters);
    /**
     * Filters for one execution, handed to every input-select step, batchable-element step and the
     * batch preview step built in that execution, so all of them work on the same instance.
     */
    private final transient ExecutionLocal<BatchableFilters> batchableFiltersHolder = createExecutionLocal(BatchableFilters::new);

    /**
     * Input-select steps built during one execution; the step providers add to it, and
     * findForInputElement, isSupportSaveInInputFolder, the executable workflow and the cleanup
     * loop at the end of execute read it.
     */
    private final transient ExecutionLocal<Collection<WorkflowInputSelectStepModel>> multiConfigurableInputsSelectStepsHolder = createExecutionLocal(ArrayList::new);
    /**
     * Has no default value; execute puts a SelectStepsSource here that wraps the select-step
     * collection, and createIntermediateLocationParentSource reads it.
     */
    private final transient ExecutionLocal<SelectStepsSource> selectStepsSourceHolder = createExecutionLocal();

    /**
     * Starts as WorkflowBatchDecider.NULL_INSTANCE and is replaced when the batch configuration
     * handle passes a decider to WorkflowBatchDeciderConsumerImpl.
     */
    private final transient ExecutionLocal<WorkflowBatchDecider> workflowBatchDeciderHolder = createExecutionLocal(() -> WorkflowBatchDecider.NULL_INSTANCE);
    /**
     * Starts as RewriteByInputOrganizationDecider.NULL_INSTANCE and is replaced through
     * RewriteByInputOrganizationDeciderConsumerImpl during batch configuration.
     */
    private final transient ExecutionLocal<RewriteByInputOrganizationDecider> rewriteByInputOrganizationDeciderHolder = createExecutionLocal(() -> RewriteByInputOrganizationDecider.NULL_INSTANCE);
    /**
     * Has no default value; getAlgoSaveWizardStepModel fills it. createAlgo reads it with
     * getUsingAccessor and skips post-creation setup when it yields null, while
     * GenericExecutableWorkflow and the batch-set environment use the failing getters.
     */
    private final transient ExecutionLocal<WorkflowSaveStepModel> saveStepModelHolder = createExecutionLocal();
    /**
     * Set by execute and null before its first call; in that case
     * MultipleConfigurableInputsStepProvider adds no input steps. Like warningReceptor and
     * inputMultiplicities this is a plain field, so it holds what the latest execute call
     * computed.
     */
    private List<? extends WorkflowExecutionWizardTools.InputElementAndRestrictor> inputRestrictors;
    /**
     * Created anew in every execute call, filled while input restrictors are determined, then
     * given to each input-select step.
     */
    private WarningReceptorImpl warningReceptor;
    /**
     * Multiplicity per input element, computed from the connections in execute; getFirstStep puts
     * an empty map here if it is still null, and lookups in that map give null.
     */
    private Map<WorkflowElement, DoubleInt> inputMultiplicities;

    /**
     * Filled on first use by getWorkflowInformation and kept from then on.
     */
    private WorkflowInformation workflowInformation = null;

    /**
     * Null.check requires serverCommandId and classKey to be non-null; the listener list starts
     * empty and fills through addWorkflowExecutionListener.
     */
    GenericWorkflowAction(Workflow workflow, String serverCommandId, String classKey) {
        Null.check(serverCommandId, classKey);
        this.workflow = workflow;
        workflowExecutionListeners = CreateList.of();
        this.classKey = classKey;
        this.serverCommandId = serverCommandId;
    }

    /**
     * Taken from the cached workflow information; addToActionGroup accepts a null result.
     */
    protected ActionGroup getActionGroup() {
        return getWorkflowInformation().getWorkflowActionGroup();
    }

    public int getPreferredMenuLocation() {
        return getWorkflowInformation().getWorkflowPreferredMenuLocation();
    }

    /**
     * The server compatibility version is the workflow's own version; initInner registers it for
     * remote execution under the class key.
     */
    protected double getServerCompatibleVersion() {
        return workflow.getVersion();
    }

    protected void checkUserSettings(HashMap stepMaps) {
    }

    /**
     * Listeners added here are in the list that createAlgo passes to
     * WorkflowAlgoFacade.createWorkflowAlgo and that getWorkflowExecutionListeners returns.
     */
    public final void addWorkflowExecutionListener(WorkflowExecutionListener listener) {
        workflowExecutionListeners.add(listener);
    }

    @Override
    public final String getName() {
        return workflow.getName();
    }

    public final Workflow getWorkflow() {
        return workflow;
    }

    @Override
    public final String getClassKey() {
        return classKey;
    }

    @Override
    protected final ClcIcon createIcon() {
        // Uses the installed-workflow default icon when getWorkflowIcon returns null, which the
        // implementation in this class always does.
        ClcIcon workflowIcon = getWorkflowIcon();
        return workflowIcon == null ? new DefaultClcIcon("actions/installed_workflow_action") : workflowIcon;
    }

    /**
     * Returns null here so that createIcon uses the default icon; an override can supply a
     * workflow-specific one.
     */
    protected ClcIcon getWorkflowIcon() {
        return null;
    }

    @Override
    public final String getToolTip() {
        // An enabled action shows the tooltip of the workflow's location, or that of the custom
        // workflow location when the manager has no location for this workflow; a disabled action
        // shows a fixed hint.
        if (isEnabled()) {
            WorkflowLocation location = manager.getWorkflowManager().getLocation(workflow);
            if (location == null) {
                return WorkbenchWorkflowManager.customWorkflowLocation().getToolTip(workflow);
            } else {
                return location.getToolTip(workflow);
            }
        } else {
            return "This workflow is disabled. Go to Help->Workflows to configure the workflow.";
        }
    }

    @Override
    public final boolean appliesTo(Class<?>[] typeList) {
        // A disabled workflow applies to no selection at all; an enabled one uses AlgoAction's
        // type check.
        if (!isEnabled()) {
            return false;
        }
        return super.appliesTo(typeList);
    }

    /**
     * Reads the parameters for one element in the execution that the accessor refers to. An entry
     * under the element's unique id in the parameter map wins; without one, the parameters stored
     * on the element are used via getFrom. getOrFailUsingAccessor throws when that execution has
     * no parameter map.
     */
    WorkflowElementBeanParameterInternal readParameters(WorkflowElement element, ExecutionLocalAccessor accessor) {
        Map<String, WorkflowElementBeanParameterInternal> parametersMap = parametersHolder.getOrFailUsingAccessor(accessor);
        String uniqueId = element.getUniqueId();
        if (!parametersMap.containsKey(uniqueId)) {
            return WorkflowElementBeanParameterInternal.getFrom(element);
        } else {
            return parametersMap.get(uniqueId);
        }
    }

    @Override
    public final Algo createAlgo() {
        ExecutionLocalAccessor accessor = ExecutionLocalAccessor.NULL_INSTANCE;
        WorkflowParametersRetrieval wfParametersRetrieval = new DefaultParametersRetrieval();
        return createAlgo(workflow, wfParametersRetrieval, accessor);
    }

    /**
     * Asks the workflow manager only once and keeps the result; getHelpSetName and
     * getHelpPropertyID go to the manager on each call instead.
     */
    private WorkflowInformation getWorkflowInformation() {
        if (workflowInformation == null) {
            workflowInformation = manager.getWorkflowManager().getWorkflowInformation(workflow);
        }
        return workflowInformation;
    }

    /**
     * Used by GenericExecutableWorkflow: the parameterised workflow gives both the workflow and
     * the parameter retrieval for the new algorithm.
     */
    private com.zalvevio.api.base.algorithm.Algo createAlgo(ParameterisedWorkflow pmWorkflow, ExecutionLocalAccessor accessor) {
        Workflow wf = pmWorkflow.getWorkflow();
        return createAlgo(wf, pmWorkflow, accessor);
    }

    /**
     * The intermediate-location parent source is built from this execution's save step and select
     * steps before the algorithm is created; when a save step exists,
     * postCreateWorkbenchWorkflowAlgo then applies it to the new algorithm.
     */
    private Algo createAlgo(Workflow wf, WorkflowParametersRetrieval wfParametersRetrieval, ExecutionLocalAccessor accessor) {
        Source<PersistenceStructure[]> ilParentSource = createIntermediateLocationParentSource(accessor);
        GenericWorkflowAlgo algo = WorkflowAlgoFacade.createWorkflowAlgo(manager, wfParametersRetrieval, wf, ilParentSource, workflowExecutionListeners);
        WorkflowSaveStepModel saveStepModel = saveStepModelHolder.getUsingAccessor(accessor);
        if (saveStepModel != null) {
            WorkflowExecutionWizardTools.postCreateWorkbenchWorkflowAlgo(algo, saveStepModel);
        }
        return algo;
    }

    /**
     * Both holders are read with getUsingAccessor, which does not fail, so the source can receive
     * null for a save step or select-step source that was never stored for that execution.
     */
    private Source<PersistenceStructure[]> createIntermediateLocationParentSource(ExecutionLocalAccessor accessor) {
        WorkflowSaveStepModel saveStepModel = saveStepModelHolder.getUsingAccessor(accessor);
        SelectStepsSource selectStepsSource = selectStepsSourceHolder.getUsingAccessor(accessor);
        return new WorkflowIntermediateLocationParentSource(saveStepModel, selectStepsSource);
    }

    /**
     * Factory for parametersHolder: each execution's parameter map comes from
     * createCloneOfWorkflowParameters on this action's workflow.
     */
    private Map<String, WorkflowElementBeanParameterInternal> cloneWorkflowParameters() {
        return WorkflowExecutionWizardTools.createCloneOfWorkflowParameters(workflow);
    }

    /**
     * Builds the wizard for one execution by collecting FirstStepProviders in display order: input
     * steps (split around a reference data set selector when that is shown), plugin upstream
     * steps, batchable-element steps, batch configuration, an optional distribute step and the
     * batch preview. Elements that get no batchable step are configured by the standard builder.
     * Returns null when running the workflow migration reports migrations, so no wizard is built.
     */
    @Override
    public final ClcWizardStepModel getFirstStep(final AlgoParameters params, final ClcWizardStepModel nextStep) {
        // let the listener be called when all wizards are finished or if the user "just presses finish".
        // in the last case we have to listener be called with defaults

        if (WorkflowActionFacade.getInstance().runWorkflowMigration(workflow, manager).hasMigrations()) {
            return null;
        }


        if (inputMultiplicities == null) { // inputMultiplicities is computed when calling execute()
            // avoid NPE in case wizard step called differently
            inputMultiplicities = Collections.emptyMap();
        }
        // getOrFail throws when the current execution has no parameter map; this one map backs the
        // finisher and the shared parameters source, so edits from every step end up in it.
        Map<String, WorkflowElementBeanParameterInternal> parametersMap = parametersHolder.getOrFail();
        final WorkflowConfigurationListener finisher = new ExecutionWorkflowConfigurationListener(parametersMap);

        // Accessor for the current execution; the batch configuration handle gets it so it can
        // reach this execution's holders.
        ExecutionLocalAccessor accessor = executionLocalHandle.createAccessor();

        // One parameters source shared by all step providers, the validation, the object options
        // and the builder.
        SharedAlgoParametersSource algoParametersSource = new SharedAlgoParametersSource(parametersMap);
        List<WorkflowConfigurationBuilder.FirstStepProvider> firstStepProviders = new ArrayList<>();

        // With the reference data selector shown, inputs not mapped to reference data are offered
        // first, then the reference data set selection, then the mapped inputs, so mapped inputs
        // are chosen after the data set.
        boolean showReferenceDatasetSelector = WorkflowReferenceDataCommons.isShowReferenceDataSelector(workflow);
        if (showReferenceDatasetSelector) {
            // Requires isSkipWorkflowInputMappingIfOnlyOneInputElement to be true whenever the
            // selector is shown; it is only checked when assertions are enabled.
            assert WorkflowReferenceDataFlags.isSkipWorkflowInputMappingIfOnlyOneInputElement();
            firstStepProviders.add(new InputsWithoutReferenceBehaviourStepProvider(algoParametersSource, finisher));
            firstStepProviders.add(new NormalExecutionWorkflowReferenceDataSetStepProvider(algoParametersSource));
            firstStepProviders.add(new InputsWithReferenceBehaviourStepProvider(algoParametersSource, finisher));
        } else {
            firstStepProviders.add(new MultipleConfigurableInputsStepProvider(algoParametersSource, finisher));
        }

        // Mutable copy of all elements given to the builder; batchable elements are removed from
        // this same collection after the builder is created.
        Collection<? extends WorkflowElement> allElements = getAllWorkflowElements();
        Collection<WorkflowElement> standardBuilderElements = new ArrayList<>(allElements);
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        ClcObjectKeyBasedMemorizer memorizer = new ClcObjectKeyBasedMemorizer(manager);
        // The cast gives access to withBatchMetadatas and getElementConfigurationChecker used
        // below. Multiplicity lookups go to inputMultiplicities, which may be the empty map set
        // above, and the builder's next step is the nextStep passed in.
        WorkflowConfigurationBuilderImpl builder = (WorkflowConfigurationBuilderImpl) WorkflowConfigurationFacade.getInstance().getConfigurationBuilder(standardBuilderElements, manager, getRole())
                .inputFrom(new WorkflowInputSelectionFromAction())
                .nextStepIs(nextStep)
                .validateWith(WorkflowConfigurationValidations.newExecutionValidation(algoParametersSource))
                .whenFinished(finisher)
                .memorize(memorizer)
                .connections(connections)
                .algoParametersSource(algoParametersSource)
                .inputElementMultiplicitySource(inputMultiplicities::get)
                .parametersSetViaReferenceDataSelection(algoParametersSource::isSetViaReferenceDataSelection);
        // One DelegatingBatchMetadatas instance is shared by the builder and the batch
        // configuration handle.
        DelegatingBatchMetadatas batchMetadatas = new DelegatingBatchMetadatas();
        builder.withBatchMetadatas(batchMetadatas);

        // Object options come from the installable workflow only when reference data is not
        // selected during execution and the workflow is installable; in every other case the
        // shared parameters source supplies them.
        if (!WorkflowReferenceDataFlags.isReferenceDataSelectionDuringWorkflowExecution() && workflow instanceof InstallableWorkflow) {
            builder.objectOptionsProvider(new InstallableWorkflowObjectOptionsProvider((InstallableWorkflow) workflow));
        } else {
            builder.objectOptionsProvider(algoParametersSource);
        }

        // upstream of batch operation provided by plugins
        UpstreamBatchConfigurationSourceHolder upstreamBatchConfigurationSourceHolder = new UpstreamBatchConfigurationSourceHolder();
        ConfigurationViewBuilder configurationViewBuilder = new ConfigurationViewBuilder(builder);
        WorkflowElementConfigurationChecker elementConfigurationChecker = builder.getElementConfigurationChecker();
        // The contributor input receives the firstStepProviders list at this point, after the
        // input step providers, together with the view builder, the element checker and the holder
        // that the batch handle reads later.
        UpstreamOfBatchContributorInput upstreamContributorInput = new UpstreamOfBatchContributorInputImpl(workflow, algoParametersSource, upstreamBatchConfigurationSourceHolder, firstStepProviders, 
            configurationViewBuilder,elementConfigurationChecker);
        // Every registered contributor is called; each one decides itself whether its steps apply.
        Collection<UpstreamOfBatchContributor> upstreamOfBatchContributors = UpstreamOfBatchContributorRegistry.getContributors();
        for (UpstreamOfBatchContributor upstreamOfBatchContributor : upstreamOfBatchContributors) {
            upstreamOfBatchContributor.addWizardStepsIfApplicable(upstreamContributorInput);
        }

        // batchable elements
        Map<WorkflowElement, Triple<AlgoParameters, BatchableElementInput, BatchableElementRegistrant>> elementToBatchableInputs = new HashMap<>();
        // An element counts as batchable only when a registrant is found for it with its current
        // parameters; the others stay with the standard builder. The map's order does not matter
        // because the orderer below sorts its keys by the connections.
        for (WorkflowElement element : allElements) {
            AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(element);
            BatchableElementInput batchableElementInput = new BatchableElementInputImpl(element, algoParameters);
            BatchableElementRegistrant batchableElementRegistrant = BatchableElementRegistrantLookup.getBatchableElementRegistrantIfGiven(batchableElementInput);

            if (batchableElementRegistrant != null) {
                elementToBatchableInputs.put(element, Triple.of(algoParameters, batchableElementInput, batchableElementRegistrant));
            }
        }

        BatchableFilters batchableFilters = batchableFiltersHolder.getOrFail();
        final Collection<BatchableWorkflowElementConfigurationStepModel> batchableElementSteps;
        // With no batchable elements the step collection is an empty set and no provider adding to
        // it is registered.
        if (elementToBatchableInputs.size() > 0) {
            batchableElementSteps = new ArrayList<>();

            Collection<? extends WorkflowElement> orderedBatchables = WorkflowElementOrderer.getOrderedWorkflowElements(elementToBatchableInputs.keySet(), connections);
            for (final WorkflowElement batchableElement : orderedBatchables) {
                Triple<AlgoParameters, BatchableElementInput, BatchableElementRegistrant> batchableInputs = elementToBatchableInputs.get(batchableElement);
                AlgoParameters algoParameters = batchableInputs.left();
                BatchableElementInput batchableElementInput = batchableInputs.middle();
                BatchableElementRegistrant batchableElementRegistrant = batchableInputs.right();

                // Each provider builds its step only when the chain calls it with the next step,
                // and records the step in batchableElementSteps then, so that collection fills
                // while the wizard is built.
                firstStepProviders.add((WorkflowConfigurationBuilder.FirstStepProvider) next -> {
                    BatchableWorkflowElementConfigurationStepModel batchableElementStep = 
                            configurationViewBuilder.createForBatchableWorkflowElement(
                                    batchableElement, next, algoParameters, batchableElementInput, batchableElementRegistrant, batchableFilters);
                            batchableElementSteps.add(batchableElementStep);
                            return batchableElementStep;
                                });

                // so that the standard builder does not add a step for this element as well
                standardBuilderElements.remove(batchableElement);
            }
        } else {
            batchableElementSteps = Collections.emptySet();
        }

        // Input-select steps and batchable-element steps together form the batchable steps given
        // to the batch handle; both collections fill only when their providers build steps.
        Collection<? extends WorkflowInputSelectStep> workflowInputSelectSteps = multiConfigurableInputsSelectStepsHolder.getOrFail();
        Iterable<? extends BatchableWorkflowStep> batchableWorkflowSteps = IterableTools.flatten(List.of(
                workflowInputSelectSteps, batchableElementSteps));

        // The two consumers write the deciders chosen in batch configuration into this execution's
        // holders; the remote decider asks the selected execution environment on every call.
        BatchConfigurationHandle.WorkflowBatchDeciderConsumer workflowBatchDeciderConsumer = new WorkflowBatchDeciderConsumerImpl();
        BatchConfigurationHandle.RewriteByInputOrganizationDeciderConsumer rewriteByInputOrganizationDeciderConsumer = new RewriteByInputOrganizationDeciderConsumerImpl();
        BatchConfigurationHandle.RemoteDecider remoteDecider = new RemoteDeciderImpl();

        // Shared by the batch configuration handle and the distribute handle.
        DistributeIterateLookupProvider distributeIterateLookupProvider = new DistributeIterateLookupProvider();
        BatchConfigurationHandle batchHandle = new BatchConfigurationHandle(
                workflow,
                batchableWorkflowSteps,
                algoParametersSource,
                new WorkflowInputObjectsSourceImpl(),
                upstreamBatchConfigurationSourceHolder,
                workflowBatchDeciderConsumer,
                rewriteByInputOrganizationDeciderConsumer,
                remoteDecider,
                manager,
                accessor,
                distributeIterateLookupProvider,
                batchMetadatas);

        BatchConfigurationStepProvider batchConfigurationStepProvider = new BatchConfigurationStepProvider(batchHandle);

        // Batch configuration comes after the input, reference data, upstream and
        // batchable-element steps already in the list.
        firstStepProviders.add(batchConfigurationStepProvider);

        WorkflowWizardStepModelLookup stepModelLookup = new WorkflowWizardStepModelLookup();

        // A distribute step is added only when the workflow has distribute definitions; it shares
        // stepModelLookup with the preview step.
        List<CollectDefinition> distributeDefinitions = CollectDefinitions.getDistributeDefinitions(workflow);

        if (distributeDefinitions.size() > 0) {
            DistributeHandle distributeHandle = new DistributeHandle(distributeDefinitions, 
                distributeIterateLookupProvider, algoParametersSource);
            firstStepProviders.add(new DistributeStepProvider(distributeHandle,stepModelLookup));
        }

        // The batch preview provider is added last, so its step is the last one the chain builds
        // before the builder's next step.
        firstStepProviders.add((WorkflowConfigurationBuilder.FirstStepProvider) next -> new BatchPreviewBranchStepModel(batchHandle, stepModelLookup, batchableFilters, next));

        // One provider is given to the builder directly; several are wrapped in a
        // FirstStepProviderChain that keeps their list order.
        if (firstStepProviders.size() > 0) {
            if (firstStepProviders.size() == 1) {
                WorkflowConfigurationBuilder.FirstStepProvider firstStepProvider = firstStepProviders.get(0);
                builder.firstStepIs(firstStepProvider);
            } else {
                FirstStepProviderChain chain = new FirstStepProviderChain(firstStepProviders);
                builder.firstStepIs(chain);
            }
        }

        return builder.done();
    }

    private Collection<? extends WorkflowElement> getAllWorkflowElements() {
        return WorkflowExecutionWizardTools.getAllWorkflowElements(workflow);
    }

    /**
     * Builds one input-select step for each input element that passes isIncludeStepFor and records
     * each step in the execution's select-step collection. Each new step gets the previously built
     * one as its next step, so the last input in inputRestrictors comes first in the wizard.
     */
    private class MultipleConfigurableInputsStepProvider implements WorkflowConfigurationBuilder.FirstStepProvider {

        private final SharedAlgoParametersSource algoParametersSource;
        private final WorkflowConfigurationListener finisher;

        public MultipleConfigurableInputsStepProvider(SharedAlgoParametersSource algoParametersSource, WorkflowConfigurationListener finisher) {
            this.algoParametersSource = algoParametersSource;
            this.finisher = finisher;
        }

        @Override
        public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
            if (inputRestrictors == null) {
                // just in case.
                return step;
            }
            // first step dynamically created
            Collection<WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps = multiConfigurableInputsSelectStepsHolder.getOrFail();
            BatchableFilters batchableFilters = batchableFiltersHolder.getOrFail();

            // One validation and one traverse context are shared by all select steps built in this
            // call.
            WorkflowConfigurationValidation configurationValidation = WorkflowConfigurationValidations.newExecutionValidation(algoParametersSource);

            WorkflowTraverseContext workflowTraverseContext = createWorkflowTraverseContext();
            ClcWizardStepModel n = step;
            // Loop through inputs, and add one step per input
            for (WorkflowExecutionWizardTools.InputElementAndRestrictor inputAndRestrictor : inputRestrictors) {
                final WorkflowElement element = inputAndRestrictor.getInputElement();
                if (isIncludeStepFor(element)) {
                    WorkflowInputRestrictor restrictor = inputAndRestrictor.getRestrictor();
                    WorkflowInputSelectStepModel wfSelectStep = new WorkflowInputSelectStepModel(manager, element, workflow, restrictor, n,
                            algoParametersSource, finisher, batchableFilters, getRole(), 
                            configurationValidation, workflowTraverseContext, warningReceptor);
                    multiConfigurableInputsSelectSteps.add(wfSelectStep);
                    n = wfSelectStep; // subsequent steps will get the new wizard step as their nextStep
                }
            }

            // Example: with inputs A and B and incoming step S, A's step leads to S, B's step
            // leads to A's, and B's step is returned, giving B, A, S; with no included input, S is
            // returned unchanged.
            return n;
        }

        /**
         * Includes every input; the two subclasses below narrow this to inputs that are or are not
         * mapped to reference data.
         */
        protected boolean isIncludeStepFor(WorkflowElement workflowInputElement) {
            return true;
        }
    }

    /**
     * Input steps for inputs without a reference data mapping; getFirstStep places these before
     * the reference data set selection.
     */
    private class InputsWithoutReferenceBehaviourStepProvider extends MultipleConfigurableInputsStepProvider {

        public InputsWithoutReferenceBehaviourStepProvider(SharedAlgoParametersSource algoParametersSource, WorkflowConfigurationListener finisher) {
            super(algoParametersSource, finisher);
        }

        @Override
        protected boolean isIncludeStepFor(WorkflowElement workflowInputElement) {
            return !isWorkflowInputReferenceDataMapped(workflowInputElement);
        }

    }

    /**
     * Input steps for inputs that have a reference data mapping; getFirstStep places these after
     * the reference data set selection.
     */
    private class InputsWithReferenceBehaviourStepProvider extends MultipleConfigurableInputsStepProvider {

        public InputsWithReferenceBehaviourStepProvider(SharedAlgoParametersSource algoParametersSource, WorkflowConfigurationListener finisher) {
            super(algoParametersSource, finisher);
        }

        @Override
        protected boolean isIncludeStepFor(WorkflowElement workflowInputElement) {
            return isWorkflowInputReferenceDataMapped(workflowInputElement);
        }
    }

    /**
     * True when the workflow's reference data mapping has any element mapping for this input; the
     * mapping is fetched again on every call.
     */
    private boolean isWorkflowInputReferenceDataMapped(WorkflowElement workflowInputElement) {
        // no execution environment is known at this point, so the mapping is looked up without progress reporting
        Activity activity = NullActivity.INSTANCE;
        WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow, activity);
        return mapping.hasAnyElementMappingFor(workflowInputElement);
    }

    /**
     * Reference data set selection bound to this action's workflow, its selected execution
     * environment and the shared parameters source.
     */
    private class NormalExecutionWorkflowReferenceDataSetStepProvider extends SelectReferenceDataSetStepProvider {

        private final SharedAlgoParametersSource algoParametersSource;

        public NormalExecutionWorkflowReferenceDataSetStepProvider(SharedAlgoParametersSource algoParametersSource) {
            super(workflow);
            this.algoParametersSource = algoParametersSource;
        }

        @Override
        protected AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
            return GenericWorkflowAction.this.getSelectedAlgoExecutionEnvironment();
        }

        @Override
        protected SharedAlgoParametersSource getAlgoParametersSource() {
            return algoParametersSource;
        }
    }

    /**
     * Role used for the configuration builder and for every input-select step; the end-user role
     * here, and overridable.
     */
    protected WorkflowRole getRole() {
        return WorkflowRole.ENDUSER;
    }

    @Override
    protected boolean canDoBatchExecution() {
        return super.canDoBatchExecution();
    }

    /**
     * Returns the workflow's own element list, while getAllWorkflowElements goes through
     * WorkflowExecutionWizardTools.
     */
    protected Collection<? extends WorkflowElement> getWorkflowElements() {
        return workflow.getWorkflowElements();
    }

    /**
     * Does nothing when the workflow information has no action group.
     */
    protected void addToActionGroup() {
        ActionGroup actionGroup = getActionGroup();
        if (actionGroup != null) {
            actionGroup.addAction(this);
        }
    }

    /**
     * Each registration is preceded by an unregistration for the same class key, so a repeated
     * initInner starts from a cleared entry for the command id and the remote execution
     * registration.
     */
    @Override
    protected final void initInner() {
        super.initInner();

        ActionToCommandTranslationMap.unregisterCommandIDforAction(getClassKey());
        ActionToCommandTranslationMap.registerCommandIDforAction(getClassKey(), serverCommandId);

        RemoteAlgoExecutionEnvironmentFactoryManager.unregisterForRemoteExecution(getClassKey());
        RemoteAlgoExecutionEnvironmentFactoryManager.registerForRemoteExecution(getClassKey(), getServerCompatibleVersion(), null);

        // The icon will not be created here but rather when needed on first call to createIcon.
    }

    /**
     * Prepares the state that getFirstStep and the step providers read, then delegates to
     * AlgoAction.execute only if the license check for the workflow passes. The select steps
     * collected during the run are cleaned up afterwards whether or not the check passed.
     */
    @Override
    protected void execute(ActionEvent e) throws Exception {
        // First setup things we need in the wizard steps
        setExecutableWorkflow(new GenericExecutableWorkflow());
        Collection<WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps = multiConfigurableInputsSelectStepsHolder.getOrFail();
        // The source wraps the same collection that input steps are added to later, so it sees
        // steps created while the wizard is built.
        selectStepsSourceHolder.put(new SelectStepsSource(multiConfigurableInputsSelectSteps));
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();

        // Determine the workflow input restrictors, and multiplicity
        warningReceptor = new WarningReceptorImpl();
        inputRestrictors = WorkflowExecutionWizardTools.determineInputsWithRestrictors(workflow, warningReceptor, getManager());
        WorkflowTraverseContext traverseContext = createWorkflowTraverseContext();
        // Multiplicities come from the connections using a fresh traverse context; getFirstStep
        // passes them to the builder.
        inputMultiplicities = WorkflowInputRestrictorTool.determineMultiplicities(connections, traverseContext);
        if (WorkflowLicenseChecker.checkLicensesForWorkflows(workflow, getManager())) {
            super.execute(e);
        }

        // reset input selection
        for (WorkflowInputSelectStepModel multiConfigurableInputsSelectStep : multiConfigurableInputsSelectSteps) {
            multiConfigurableInputsSelectStep.cleanup();
        }
    }

    /**
     * Determine if input can be edited in this input selection step.
     */
    public static boolean isUnsetOrEditable(WorkflowElement inputElement, ApplicationContext context) {
        // An input with no object key is always editable; otherwise only the ENDUSER role allows
        // editing, so a key with no role entry counts as not editable.
        AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(inputElement);
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
        ClcObjectKey inputKey = interpreter.inputKey;
        if (inputKey.getAll().isEmpty()) {
            return true;
        }
        WorkflowRole role = (WorkflowRole) inputElement.getParametersByRole().get(inputKey.getUniqueKey());
        return role == WorkflowRole.ENDUSER;
    }

    /**
     * The new step is stored for the current execution; createAlgo, the batch-set context
     * environments and the executable workflow read it back from the holder.
     */
    protected final AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters parameters) {
        // keep reference to the parameters we got and return a single step wizard step
        WorkflowSaveStepModel saveStepModel = new WorkflowSaveStepModel(parameters, new WorkflowSaveStepModelEnvironmentImpl(), workflow);
        saveStepModelHolder.put(saveStepModel);
        return saveStepModel;
    }

    /**
     * Returns null when no execution environment is selected. Otherwise the environment gets a
     * supplier that computes the selected data URLs only when called, from parameters read through
     * a parameterised workflow bound to the current execution's accessor.
     */
    protected ClcWizardStepModel getPreSaveStep(AlgoParameters parameters, ClcWizardStepModel saveStep) {
        AlgoExecutionEnvironment environment = getSelectedAlgoExecutionEnvironment();
        if (environment != null) {
            ExecutionLocalAccessor accessor = executionLocalHandle.createAccessor();
            ParameterisedWorkflow retrieval = getParameterisedWorkflow(accessor);
            return environment.getPreSaveStep(() -> getAllSelectedDataClcUrls(retrieval), saveStep);
        } else {
            return null;
        }
    }

    /**
     * Only parameters of type WorkflowElementBeanParameterInternal take part; the internal algo
     * parameters of each are passed to addUrlParameters, which adds their URL parameters to
     * dataSelections.
     */
    private List<List<ClcUrlParameter>> getAllSelectedDataClcUrls(ParameterisedWorkflow retrieval) {
        Collection<? extends WorkflowElement> workflowElements = getAllWorkflowElements();
        List<WorkflowElementBeanParameterInternal> beanInternalParams = workflowElements.
                stream().
                map(e -> retrieval.getParameters(e)).
                filter(p -> p instanceof WorkflowElementBeanParameterInternal).
                map(p -> (WorkflowElementBeanParameterInternal) p).
                collect(Collectors.toList());

        List<List<ClcUrlParameter>> dataSelections = new ArrayList<>();
        for (WorkflowElementBeanParameterInternal beanInternalParam : beanInternalParams) {
            Map<String, Parameter<?>> cmdP = beanInternalParam.getInternalAlgoParameters();
            WorkflowExecutionWizardTools.addUrlParameters(cmdP.values(), dataSelections);
        }
        return dataSelections;
    }

    /**
     * Captures the accessor of the execution that creates it, so its later calls read that
     * execution's batch decider and parameters even when made outside the execution.
     */
    private class WorkflowSaveStepModelEnvironmentImpl extends AbstractWorkflowSaveStepModelEnvironment {

        private final ExecutionLocalAccessor accessor;

        public WorkflowSaveStepModelEnvironmentImpl() {
            this.accessor = executionLocalHandle.createAccessor();
        }

        @Override
        protected WorkflowBatchDecider getWorkflowBatchDecider() {
            return workflowBatchDeciderHolder.getOrFailUsingAccessor(accessor);
        }

        @Override
        protected WorkflowBatchDecider.WorkflowBatchSetContext createBatchSetContext() {
            GenericWorkflowBatchSetContextEnvironment ctxEnv = new GenericWorkflowBatchSetContextEnvironment(accessor);
            return new WorkflowBatchSetContextImpl(ctxEnv, null, accessor);
        }

        @Override
        public AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
            return GenericWorkflowAction.this.getSelectedAlgoExecutionEnvironment();
        }

        @Override
        public WorkbenchManager getManager() {
            return GenericWorkflowAction.this.manager;
        }

        @Override
        public ParameterisedWorkflow getParameterisedWorkflow() {
            return GenericWorkflowAction.this.getParameterisedWorkflow(accessor);
        }

    }

    public final MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor) {
        return null;
    }

    @Override
    public final String getHelpSetName() {
        return manager.getWorkflowManager().getWorkflowInformation(workflow).getHelpSetName();
    }

    protected final String getHelpPropertyID() {
        return manager.getWorkflowManager().getWorkflowInformation(workflow).getWorkflowHelpId();
    }

    /**
     * True when the batch decider chosen for the current execution uses external batching.
     */
    protected boolean isInBatchModeForSaving() {
        WorkflowBatchDecider workflowBatchDecider = workflowBatchDeciderHolder.getOrFail();
        return workflowBatchDecider.isExternalBatching();
    }

    /**
     * Saving into the input folder needs simple external batching, at least one input-select step
     * and every select step taking CLC objects; for example a single select step with imported
     * files makes it false.
     */
    protected boolean isSupportSaveInInputFolder() {
        WorkflowBatchDecider workflowBatchDecider = workflowBatchDeciderHolder.getOrFail();
        if (!workflowBatchDecider.isExternalBatching()) {
            return false;
        }
        if (!workflowBatchDecider.isSimpleExternalBatching()) {
            return false;
        }
        Collection<WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps = multiConfigurableInputsSelectStepsHolder.getOrFail();
        if (multiConfigurableInputsSelectSteps.isEmpty()) {
            return false;
        }
        // check that all inputs are of type persistence objects
        for (WorkflowInputSelectStep selectStep : multiConfigurableInputsSelectSteps) {
            if (selectStep.getInputObjectType() != WorkflowInputObjectType.CLC_OBJECT) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches this execution's select steps by element equality and returns the first match;
     * throws IllegalStateException naming the element when no step was built for it, for example
     * when inputRestrictors was null while the wizard was built.
     */
    WorkflowInputSelectStepModel findForInputElement(WorkflowElement inputElement, ExecutionLocalAccessor accessor) {
        Collection<WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps = multiConfigurableInputsSelectStepsHolder.getOrFailUsingAccessor(accessor);
        for (WorkflowInputSelectStepModel selectStepModel : multiConfigurableInputsSelectSteps) {
            if (inputElement.equals(selectStepModel.getInputElement())) {
                return selectStepModel;
            }
        }
        throw new IllegalStateException("Found no select-step for " + inputElement.getName());
    }

    /**
     * Prepares cloud transfers for one run of a GenericWorkflowAlgo, the only algorithm type
     * accepted by the cast. For each element and workflow input, parameters named by a matching
     * output-directory registrant are collected as directories to upload, and every other
     * parameter is scanned for files to download. Upload directories are paired with temporary
     * local ones, downloads are fetched and attached to the algorithm, the parameters of the
     * affected elements are written back, and the returned state carries the upload pairs and the
     * activities.
     */
    static CloudFilesState workflowHandleCloudFiles(com.zalvevio.api.base.algorithm.Algo algo, OutputHandler outputHandler, Activity progressMeasurer) throws ServiceException, InterruptedException {
        GenericWorkflowAlgo genericWorkflowAlgo = (GenericWorkflowAlgo) algo;
        ParameterisedWorkflow pmWorkflow = genericWorkflowAlgo.getParameterisedWorkflow();
        Workflow wf = pmWorkflow.getWorkflow();

        Collection<? extends WorkflowElement> workflowElements = wf.getWorkflowElements();
        // workflow inputs are visited in addition to the regular workflow elements
        Collection<? extends WorkflowElement> workflowInputs = wf.getWorkflowInputs();

        // Inputs are visited after the regular elements; the list is sized for both.
        Collection<WorkflowElement> elementsToVisit = new ArrayList<>(workflowElements.size() + workflowInputs.size());
        elementsToVisit.addAll(workflowElements);
        elementsToVisit.addAll(workflowInputs);

        CloudFileTransferWorkbenchHelperImpl cloudFileTransferHelper = CloudFileTransferWorkbenchHelperImpl.getInstance();
        Map<String, Map<String, List<ClcCloudFileUrl>>> elementIdToParameterIdToUploadList = new HashMap<>();
        Map<String, Map<String, List<ClcCloudFileUrl>>> elementIdToParameterIdToDownloadList = new HashMap<>();
        Map<String, AlgoParameters> elementIdToAlgoParameters = new HashMap<>();
        // The element's command id is matched against the registrants in registry order, and the
        // first registrant that supports it is used.
        for (WorkflowElement workflowElement : elementsToVisit) {
            String algoClassKey = workflowElement.getCommandId();
            Collection<? extends AlgoWithOutputDirectoryRegistrant> registrants = AlgoWithOutputDirectoryRegistry.getRegistrants();
            AlgoWithOutputDirectoryRegistrant registrant = null;
            for (AlgoWithOutputDirectoryRegistrant testRegistrant : registrants) {
                if (testRegistrant.supports(algoClassKey)) {
                    registrant = testRegistrant;
                    break;
                }
            }
            // Each element's parameters must be WorkflowElementBeanParameterInternal, otherwise
            // the cast throws ClassCastException.
            WorkflowElementBeanParameterInternal parametersInternal = (WorkflowElementBeanParameterInternal) pmWorkflow.getParameters(workflowElement);
            AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(parametersInternal);

            Map<String, List<ClcCloudFileUrl>> parameterIdToUploadList = new HashMap<>();
            Map<String, List<ClcCloudFileUrl>> parameterIdToDownloadList = new HashMap<>();
            Map<String, Parameter<?>> algoParametersMap = algoParameters.asMap();
            Collection<String> uploadDirectoryUniqueIds;

            // Without a registrant no parameter is an upload directory, so every parameter of the
            // element is checked for downloads.
            if (registrant != null) {
                uploadDirectoryUniqueIds = registrant.getOutputDirectoryFileKeys(algoClassKey, algoParametersMap.keySet());
            } else {
                uploadDirectoryUniqueIds = Collections.emptySet();
            }

            for (Map.Entry<String, Parameter<?>> entry : algoParametersMap.entrySet()) {
                String uniqueId = entry.getKey();
                Parameter<?> parameter = entry.getValue();
                // Example: if a registrant names "out" for an element with parameters "out" and
                // "in", "out" is checked for directories to upload and "in" for files to download;
                // each parameter ends up in at most one list.
                if (uploadDirectoryUniqueIds.contains(uniqueId)) {
                    List<ClcCloudFileUrl> forUpload = cloudFileTransferHelper.getClcCloudFileUrlsFromAlgoParameter(parameter, CloudFileTransferWorkbenchHelper.CloudFileType.DIRECTORY_FOR_UPLOAD);
                    // Only non-empty lists are kept, so the outer maps hold only elements that
                    // have something to transfer.
                    if (forUpload.size() > 0) {
                        parameterIdToUploadList.put(uniqueId, forUpload);
                    }
                } else {
                    List<ClcCloudFileUrl> forDownload = cloudFileTransferHelper.getClcCloudFileUrlsFromAlgoParameter(parameter, CloudFileTransferWorkbenchHelper.CloudFileType.FILE_FOR_DOWNLOAD);
                    if (forDownload.size() > 0) {
                        parameterIdToDownloadList.put(uniqueId, forDownload);
                    }
                }
            }
            String elementId = workflowElement.getUniqueId();
            // The parameters of every visited element are kept, even when nothing is transferred,
            // because the download call receives the whole map.
            elementIdToAlgoParameters.put(elementId, algoParameters);
            if (parameterIdToUploadList.size() > 0) {
                elementIdToParameterIdToUploadList.put(elementId, parameterIdToUploadList);
            }
            if (parameterIdToDownloadList.size() > 0) {
                elementIdToParameterIdToDownloadList.put(elementId, parameterIdToDownloadList);
            }
        }

        final Activity cloudUploadActivity;
        final Collection<Pair<ClcCloudFileUrl, File>> cloudAndLocalFolders;
        // Uploads first require the file transfer manager to be reachable, then take 10% of the
        // progress.
        if (elementIdToParameterIdToUploadList.size() > 0) {
            cloudFileTransferHelper.checkFileTransferManagerReachable();
            cloudUploadActivity = progressMeasurer.getChildActivity(0.1);
            cloudAndLocalFolders = new ArrayList<>();
            for (Map.Entry<String, Map<String, List<ClcCloudFileUrl>>> elementIdAndParameterIdToUploadList : elementIdToParameterIdToUploadList.entrySet()) {
                String elementId = elementIdAndParameterIdToUploadList.getKey();
                AlgoParameters parameters = elementIdToAlgoParameters.get(elementId);
                Map<String, List<ClcCloudFileUrl>> parameterIdToCloudFiles = elementIdAndParameterIdToUploadList.getValue();
                for (Map.Entry<String, List<ClcCloudFileUrl>> parameterIdAndUploadList : parameterIdToCloudFiles.entrySet()) {
                    String uniqueId = parameterIdAndUploadList.getKey();
                    List<ClcCloudFileUrl> files = parameterIdAndUploadList.getValue();
                    // Each cloud directory returned by the helper is paired with its local
                    // temporary directory for the returned state.
                    Map<ClcCloudFileUrl, File> uploadMap = cloudFileTransferHelper.replaceCloudFileUrlDirectoriesWithTempDirectories(files, parameters, uniqueId);
                    for (Map.Entry<ClcCloudFileUrl, File> cloudAndLocalFolder : uploadMap.entrySet()) {
                        cloudAndLocalFolders.add(Pair.of(
                                cloudAndLocalFolder.getKey(), cloudAndLocalFolder.getValue()));
                    }
                }
            }
        } else {
            cloudUploadActivity = null;
            cloudAndLocalFolders = Collections.emptySet();
        }

        final Activity cloudDownloadActivity;
        if (elementIdToParameterIdToDownloadList.size() > 0) {
            // Downloads take another 10% of the progress, and their messages go to the output
            // handler on behalf of the algorithm.
            cloudDownloadActivity = progressMeasurer.getChildActivity(0.1);
            MessageHandler messageHandler = new OutputHandlerAsMessageHandler(outputHandler, algo);
            Map<ClcCloudFileUrl, File> downloadMap = cloudFileTransferHelper.downloadCloudFileUrls(elementIdToAlgoParameters, elementIdToParameterIdToDownloadList, cloudDownloadActivity, messageHandler);
            CloudDownloads cloudDownloads = CloudDownloads.fromDownloadMap(downloadMap);
            genericWorkflowAlgo.setCloudDownloads(cloudDownloads);
        } else {
            cloudDownloadActivity = null;
        }

        // Only elements with an upload or a download are written back: their AlgoParameters map
        // replaces the internal parameters in the parameterised workflow, so the run sees any
        // change the transfer helper made to them.
        if (elementIdToParameterIdToUploadList.size() > 0 || elementIdToParameterIdToDownloadList.size() > 0) {
            Set<String> unionOfElementIds = new HashSet<>();
            unionOfElementIds.addAll(elementIdToParameterIdToUploadList.keySet());
            unionOfElementIds.addAll(elementIdToParameterIdToDownloadList.keySet());
            // Maps unique id to element over all visited elements; when two share an id, the one
            // visited later is kept.
            Map<String, WorkflowElement> elementIdToElement = new HashMap<>();
            for (WorkflowElement element : elementsToVisit) {
                elementIdToElement.put(element.getUniqueId(), element);
            }
            for (String elementId : unionOfElementIds) {
                WorkflowElement element = elementIdToElement.get(elementId);
                WorkflowElementBeanParameterInternal parametersInternal = (WorkflowElementBeanParameterInternal) pmWorkflow.getParameters(element);
                AlgoParameters parameters = elementIdToAlgoParameters.get(elementId);
                parametersInternal.setInternalAlgoParameters(parameters.asMap());
            }
        }

        // Progress split: with uploads and downloads 0.1 + 0.1 + 0.8, with only one of them 0.1 +
        // 0.9, and with neither the algorithm gets the whole activity.
        final Activity algoActivity;
        if (cloudUploadActivity != null && cloudDownloadActivity != null) {
            algoActivity = progressMeasurer.getChildActivity(0.8);
        } else if (cloudUploadActivity != null || cloudDownloadActivity != null) {
            algoActivity = progressMeasurer.getChildActivity(0.9);
        } else {
            algoActivity = progressMeasurer;
        }

        return new CloudFilesState(cloudAndLocalFolders, cloudUploadActivity, algoActivity);
    }

    private WorkflowTraverseContext createWorkflowTraverseContext() {
        return WorkflowExecutionWizardTools.createTraverseContext(getManager());
    }

    /**
     * Executable workflow for one execute call. Its parameterised workflow is bound to the
     * accessor of the execution that created it, while createAlgo and the batch-set environment
     * use the accessor taken from the execution state in execute; calling either before execute
     * throws IllegalStateException.
     */
    private final class GenericExecutableWorkflow extends AbstractExecutableWorkflow {

        private final ParameterisedWorkflow pmWorkflow;

        /**
         * Set by execute from the execution state and null until then.
         */
        private ExecutionLocalAccessor executionAccessor;

        public GenericExecutableWorkflow() {
            ExecutionLocalAccessor accessor = executionLocalHandle.createAccessor();
            this.pmWorkflow = getParameterisedWorkflow(accessor);
        }

        @Override
        protected AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
            return GenericWorkflowAction.this.getSelectedAlgoExecutionEnvironment();
        }

        @Override
        protected WorkflowSaveStepModel getSaveStepModel() {
            // These getters read the holders of the current execution directly and throw when they
            // hold no value.
            return saveStepModelHolder.getOrFail();
        }

        @Override
        protected WorkflowBatchDecider getWorkflowBatchDecider() {
            return workflowBatchDeciderHolder.getOrFail();
        }

        @Override
        public ParameterisedWorkflow get() {
            return pmWorkflow;
        }

        @Override
        public WorkbenchManager getManager() {
            return GenericWorkflowAction.this.getManager();
        }

        @Override
        public Workflow getWorkflow() {
            return workflow;
        }

        @Override
        protected Collection<? extends WorkflowInputSelectStepModel> getInputSelectionSteps() {
            return multiConfigurableInputsSelectStepsHolder.getOrFail();
        }

        @Override
        protected RewriteByInputOrganizationDecider getRewriteByInputOrganizationDecider() {
            return rewriteByInputOrganizationDeciderHolder.getOrFail();
        }

        @Override
        protected WorkflowBatchSetContextImpl.Environment createBatchSetContextEnvironment() {
            checkExecutionAccessorSet();
            return new GenericWorkflowBatchSetContextEnvironment(executionAccessor);
        }

        @Override
        protected Algo createAlgo(ParameterisedWorkflow pmWorkflow) {
            checkExecutionAccessorSet();
            return GenericWorkflowAction.this.createAlgo(pmWorkflow, executionAccessor);
        }

        private void checkExecutionAccessorSet() {
            if (executionAccessor == null) {
                throw new IllegalStateException("The accessor has not been set");
            }
        }

        @Override
        public void execute(AlgoExecutionEnvironment env, List<? extends ClcObject> inputs, AlgoParameters parameters,
                PersistenceContainer destination, AlgoExecutionState executionState) throws InterruptedException, Exception {
            // The accessor is stored before delegating, so calls made during super.execute find it
            // set.
            executionAccessor = executionState.getAccessor();
            super.execute(env, inputs, parameters, destination, executionState);
        }
    }

    /**
     * Turns an input element's wizard selection into input objects: imported files come from the
     * select step unchanged, and CLC objects are expanded from the step's raw batches.
     */
    public class WorkflowInputObjectsSourceImpl implements WorkflowInputObjectsSource {

        @Override
        public List<? extends WorkflowInputObject> getInputObjects(WorkflowElement inputElement, ExecutionLocalAccessor accessor, Activity activity) throws PersistenceException {
            WorkflowInputSelectStepModel forInput = findForInputElement(inputElement, accessor);
            WorkflowInputObjectType inputType = forInput.getInputObjectType();

            // The switch covers both input object types, IMPORTED and CLC_OBJECT.
            return switch (inputType) {
                case IMPORTED -> getImportInputObjects(inputElement, forInput, activity);
                case CLC_OBJECT -> getPersistenceInputObjects(inputElement, forInput, activity);
            };
        }

        private List<ImportedWorkflowInputObject> getImportInputObjects(WorkflowElement inputElement, WorkflowInputSelectStepModel forInput, Activity activity) {
            activity.setCurrentActivity("Getting files to import for " + inputElement.getName());
            return forInput.getImportInputObjects();
        }

        private List<ClcObjectAsWorkflowInputObject> getPersistenceInputObjects(WorkflowElement inputElement, WorkflowInputSelectStepModel forInput, Activity activity) throws PersistenceException {
            activity.setCurrentActivity("Creating batch set");
            PersistenceStructureBatchSet batchSet;
            try {
                // Uses a callback that does nothing; if the batch set is still cancelled, the
                // exception is rethrown wrapped as UnexpectedBatchSetCancelledException.
                batchSet = forInput.getRawBatches(NullBatchSetCallback.NULL_INSTANCE);
            } catch (BatchSetCancelledException e) {
                throw new UnexpectedBatchSetCancelledException(e);
            }
            // Progress reaches 0.7 once the batch set exists and 1.0 after every batch's objects
            // have been read.
            activity.setProgress(0.7);
            List<ClcObjectAsWorkflowInputObject> result = new ArrayList<>();
            // Objects from all batches are put into one list, batch by batch in iteration order.
            for (PersistenceStructureBatchSet.PersistenceStructureBatch batch : batchSet) {
                KnownEndIterator<? extends ClcObject> iterator = batch.getClcObjectIteratorProvider().iterator();
                while (iterator.hasNext()) {
                    ClcObject object = iterator.next();
                    result.add(new ClcObjectAsWorkflowInputObject(object));
                }
            }
            activity.setProgress(1.0);
            return result;
        }
    }

    /**
     * Gives a batch-set context access to the action's workflow, listeners and the holders of one
     * execution, read through the accessor it was built with.
     */
    private class GenericWorkflowBatchSetContextEnvironment implements WorkflowBatchSetContextImpl.Environment {

        private final ExecutionLocalAccessor accessor;

        public GenericWorkflowBatchSetContextEnvironment(ExecutionLocalAccessor accessor) {
            this.accessor = accessor;
        }

        @Override
        public WorkbenchManager getManager() {
            return GenericWorkflowAction.this.getManager();
        }

        @Override
        public Workflow getWorkflow() {
            return workflow;
        }

        @Override
        public WorkflowInputSelectStepModel findForInput(WorkflowElement inputElement) {
            return findForInputElement(inputElement, accessor);
        }

        @Override
        public WorkflowSaveStepModel getSaveStepModel() {
            return saveStepModelHolder.getOrFailUsingAccessor(accessor);
        }

        @Override
        public WorkflowBatchDecider getWorkflowBatchDecider() {
           return workflowBatchDeciderHolder.getOrFailUsingAccessor(accessor);
        }

        @Override
        public List<? extends WorkflowExecutionListener> getWorkflowExecutionListeners() {
            // Returns the action's shared listener list, the same for every execution.
            return workflowExecutionListeners;
        }

        @Override
        public Map<String, WorkflowElementBeanParameterInternal> getUniqueIdToParameters() {
            // Parameter map of the bound execution, keyed by element unique id; throws when that
            // execution has none.
            return GenericWorkflowAction.this.getCache(accessor);
        }
    }

    /**
     * Builds a new view on every call, bound to this action's workflow and the given accessor.
     */
    private ParameterisedWorkflow getParameterisedWorkflow(ExecutionLocalAccessor accessor) {
        return new GenericWorkflowActionParameterisedWorkflow(accessor);
    }

    /**
     * ParameterisedWorkflow whose parameters come from readParameters with the bound accessor:
     * edited values for that execution, otherwise the values stored on the element.
     */
    class GenericWorkflowActionParameterisedWorkflow implements ParameterisedWorkflow {

        private final Workflow currentWorkflow;
        private final ExecutionLocalAccessor accessor;

        public GenericWorkflowActionParameterisedWorkflow(ExecutionLocalAccessor accessor) {
            this(workflow, accessor);
        }

        public GenericWorkflowActionParameterisedWorkflow(Workflow currentWorkflow, ExecutionLocalAccessor accessor) {
            this.currentWorkflow = currentWorkflow;
            this.accessor = accessor;
        }

        @Override
        public Object getParameters(WorkflowElement element) {
            return readParameters(element, accessor);
        }

        @Override
        public Workflow getWorkflow() {
            return currentWorkflow;
        }
    }

    /**
     * Wraps the select-step collection so createIntermediateLocationParentSource can pass it on as
     * a Source.
     */
    private static class SelectStepsSource implements Source<Collection<? extends WorkflowInputSelectStepModel>> {

        private final Collection<? extends WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps;

        public SelectStepsSource(Collection<? extends WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps) {
            this.multiConfigurableInputsSelectSteps = multiConfigurableInputsSelectSteps;
        }

        @Override
        public Collection<? extends WorkflowInputSelectStepModel> get() {
            return multiConfigurableInputsSelectSteps;
        }
    }

    /**
     * Puts the decider into the holder of the current execution; later reads such as
     * isInBatchModeForSaving see it.
     */
    private class WorkflowBatchDeciderConsumerImpl implements BatchConfigurationHandle.WorkflowBatchDeciderConsumer {

        @Override
        public void accept(WorkflowBatchDecider wfBatchDecider) {
            workflowBatchDeciderHolder.put(wfBatchDecider);
        }
    }

    /**
     * Puts the rewrite decider into the holder of the current execution, where the executable
     * workflow reads it.
     */
    private class RewriteByInputOrganizationDeciderConsumerImpl implements BatchConfigurationHandle.RewriteByInputOrganizationDeciderConsumer {

        @Override
        public void accept(RewriteByInputOrganizationDecider rewriteDecider) {
            rewriteByInputOrganizationDeciderHolder.put(rewriteDecider);
        }
    }

    /**
     * Asks the selected execution environment on every call, so an environment must be selected
     * when batch configuration calls isRemote.
     */
    private class RemoteDeciderImpl implements BatchConfigurationHandle.RemoteDecider {

        @Override
        public boolean isRemote() {
            return getSelectedAlgoExecutionEnvironment().isRemote();
        }

    }

    /**
     * Reads the decider of the execution that the accessor refers to; throws when that execution
     * has none.
     */
    public WorkflowBatchDecider getWorkflowBatchDecider(ExecutionLocalAccessor accessor) {
        return workflowBatchDeciderHolder.getOrFailUsingAccessor(accessor);
    }

    public List<WorkflowExecutionListener> getWorkflowExecutionListeners() {
        return workflowExecutionListeners;
    }

    /**
     * Per-execution parameter map, the same one readParameters looks up; throws when the
     * accessor's execution has none.
     */
    public Map<String, WorkflowElementBeanParameterInternal> getCache(ExecutionLocalAccessor accessor) {
        return parametersHolder.getOrFailUsingAccessor(accessor);
    }

    /**
     * Save step of the accessor's execution; throws when getAlgoSaveWizardStepModel has not stored
     * one for it.
     */
    public WorkflowSaveStepModel getSaveStepModel(ExecutionLocalAccessor accessor) {
        return saveStepModelHolder.getOrFailUsingAccessor(accessor);
    }

}
