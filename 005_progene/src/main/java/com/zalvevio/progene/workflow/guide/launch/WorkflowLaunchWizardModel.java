/*
 * Builds and drives a launch wizard for a guided workflow, then starts the run when the user
 * finishes. The constructor fills a shared per-element parameter store through the guide
 * workflow's populator. It then links the wizard steps back to front: save step, optional tweak
 * steps, batch preview branching, input selection, an add-on hook, and finally the execution
 * environment step, which is shown first. A wizard listener applies tweaks, sets save options and,
 * on finish, runs the inner executable workflow. Once cloud file handling begins, parameter reads
 * are cached and further populator or tweak edits throw.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheck;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.help.WorkflowGuideWorkflowHelp;
import com.zalvevio.api.clc.workflow.guide.inputelement.InputElementFilter;
import com.zalvevio.api.clc.workflow.guide.parametertweak.ParameterUserTweaks;
import com.zalvevio.api.clc.workflow.guide.parametertweak.ParameterUserTweaksContext;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulatorContext;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironmentProvider;
import com.zalvevio.api.free.algorithm.WorkflowExecutionState;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.algorithm.internal.CloudFilesState;
import com.zalvevio.api.free.algorithm.internal.ExecutableWorkflow;
import com.zalvevio.api.free.algorithm.wizard.ExeEnvStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardAbortFinishException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListener;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInformation;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkflowAlgoFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictor;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;
import com.zalvevio.progene.workflow.execution.AbstractExecutableWorkflow;
import com.zalvevio.progene.workflow.execution.AbstractWorkflowSaveStepModelEnvironment;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.ExecutionWorkflowConfigurationListener;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.WorkflowBatchSetContextImpl;
import com.zalvevio.progene.workflow.execution.WorkflowExecutionWizardTools;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStepModel;
import com.zalvevio.progene.workflow.execution.WorkflowIntermediateLocationParentSource;
import com.zalvevio.progene.workflow.execution.WorkflowSaveStepModel;
import com.zalvevio.progene.workflow.execution.batch.ExternalBatchesToBatchSets;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderException;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;
import com.zalvevio.progene.workflow.execution.batch.preview.IncludePredicateAsInputFilter;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;
import com.zalvevio.progene.workflow.guide.WorkflowGuideAsserts;
import com.zalvevio.progene.workflow.guide.WorkflowGuideHelpIds;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;
import com.zalvevio.progene.workflow.guide.refdata.NoReferenceDataAccessor;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorFactory;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorProviderInput;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JFrame;

/**
 * Several inner classes read exeEnvStepModel and saveStepModel on each call rather than at
 * creation, so they only work once the constructor has assigned both fields.
 */
class WorkflowLaunchWizardModel extends AbstractWorkflowGuideLaunchWizardModel implements AlgoExecutionEnvironmentProvider {

	// Disallow batch on subsequent inputs
	private final static BatchPermissibleCheck DENY_BATCH_SUBSEQUENT_INPUTS = new BatchPermissibleCheck("Can only batch on first input", "When running workflows through 'QIAseq Panel Analysis Assistant', it is only possible to batch on the first input.", BatchPermissibleCheck.Severity.DISALLOW );
    /**
     * Returned for the batchable input step when some input feeds an iterate element, so a run in
     * this wizard cannot both batch and iterate.
     */
    private final static BatchPermissibleCheck DENY_BATCH_ITERATE = new BatchPermissibleCheck("Cannot batch and iterate", "When running workflows through 'QIAseq Panel Analysis Assistant', it is not possible to batch on iterating workflows.", BatchPermissibleCheck.Severity.DISALLOW );

    /**
     * Returned unchanged as the wizard description.
     */
    private final String title;
	private final WorkflowGuideWorkflow guideWorkflow;
	private final Workflow workflow;
	private final Collection<WorkflowLaunchedCallback> launchedCallbacks = new ArrayList<>();
	/**
	 * True when any connection runs from an input action to an iterate action. It decides both
	 * batch permission and whether the preview step is shown.
	 */
	private final boolean hasIterateTakingInputElement;
	private final AlgoAction.WarningReceptorImpl warningReceiver = new AlgoAction.WarningReceptorImpl();
	/**
	 * Built from the guide workflow id plus a fixed suffix: an id X gives X-workbench. It is used
	 * only to look up the execution environments offered in the first step.
	 */
	private final String workflowActionClassKey;

	/**
	 * Key set of the parameter map handed to algoParametersSource. getParametersWithoutCaching
	 * reads from the shared source only for ids in this set.
	 */
	private final Set<String> originalElementUniqueIds;
	/**
	 * Holds the AlgoParameters of each element. The populator, user tweaks, add-ons, the
	 * parameterised workflow and the batch set environment all read or edit it.
	 */
	private final SharedAlgoParametersSource algoParametersSource;
	private final ParameterisedWorkflow pmWorkflow = new WorkflowGuideParameterizedWorkflow();
	/**
	 * Becomes true when cloud file handling starts and never goes back to false. From then on,
	 * pmWorkflow caches beans by unique id and checkCanModifyAlgoParametersSource throws.
	 */
	private boolean pmWorkflowMustCacheParameters = false;
	private final ExecutableWorkflow executableWorkflow = new WorkflowGuideExecutableWorkflow();
	private final WorkflowTraverseContext workflowTraverseContext;
	private final BatchableFilters batchableFilters = new BatchableFilters();
	private final WorkflowConfigurationListener finisher;
	private final ReferenceDataAccessor referenceDataAccessor;

	private final WorkflowSaveStepModel saveStepModel;
	private final ExeEnvStepModel exeEnvStepModel;
	/**
	 * Null when the guide workflow has no tweak keys. The listener compares the step being left
	 * against it to know when to apply tweaks.
	 */
	private final ClcWizardStepModel lastUserTweakStep;
	private final GuideBatchPreviewStepModel batchPreviewStep;
	/**
	 * Filled in creation order by createInputSelectionSteps. The last entry is the step shown
	 * first, and batching is bound to it.
	 */
	private final Collection<WorkflowInputSelectStepModel> inputSelectSteps = new ArrayList<>();
	private final ParameterUserTweaks tweaks;
	private final ClcWizardStepModel firstStep;
	/**
	 * Delegates external batching decisions back to this model's batchable input select step.
	 */
	private WorkflowBatchDecider batchDecider = new GuideWorkflowBatchDecider();
	/**
	 * Fixed to the null instance; the executable workflow receives it through
	 * getRewriteByInputOrganizationDecider.
	 */
	private RewriteByInputOrganizationDecider rewriteByInputOrganizationDecider = RewriteByInputOrganizationDecider.NullRewriteByInputOrganizationDecider.NULL_INSTANCE;

	private final WorkflowGuideState guideState = new WorkflowGuideState();
	/**
	 * Empty and unmodifiable, so batch set contexts receive no execution listeners from this
	 * model.
	 */
	private final List<? extends WorkflowExecutionListener> workflowExecutionListeners = Collections.emptyList();

    public WorkflowLaunchWizardModel(WorkbenchManager manager, String title, WorkflowGuideWorkflow guideWorkflow, Workflow workflow) {
		// The help set and help id come from static helpers because instance fields cannot be used
		// before the super constructor call.
		super(manager, getHelpSetName(manager, guideWorkflow, workflow), getHelpId(manager, guideWorkflow, workflow));
	    this.title = title;
	    this.guideWorkflow = guideWorkflow;
		this.workflow = workflow;
		hasIterateTakingInputElement = hasIterateTakingInputElement(workflow);
		workflowActionClassKey = guideWorkflow.getWorkflowId() + "-workbench";
		
		Map<String, WorkflowElementBeanParameterInternal> elementUniqueIdToBeanParameters = WorkflowExecutionWizardTools.createMapOfWorkflowParameters(workflow);
		// Shares the map's key set, so the ids here are exactly the elements whose parameters live
		// in algoParametersSource.
		originalElementUniqueIds = elementUniqueIdToBeanParameters.keySet();
		algoParametersSource = new SharedAlgoParametersSource(elementUniqueIdToBeanParameters);
		workflowTraverseContext = WorkflowExecutionWizardTools.createTraverseContext(manager);
		finisher = new ExecutionWorkflowConfigurationListener(elementUniqueIdToBeanParameters);
		// A reference data accessor is created only when the guide workflow declares a reference
		// data set. Otherwise NO_INSTANCE is used, so populators and tweaks never receive a null
		// accessor.
		if (guideWorkflow.getReferenceDataSet() != null) {
			referenceDataAccessor = ReferenceDataAccessorFactory.createReferenceDataAccessor(new ExecutionReferenceDataAccessorProviderInput());
		} else {
			referenceDataAccessor = NoReferenceDataAccessor.NO_INSTANCE;
		}

		// Must run after algoParametersSource and referenceDataAccessor are assigned. The
		// populator context hands out referenceDataAccessor, which would still be null before this
		// point, and the populate loop writes into algoParametersSource.
		populateParametersAccordingToGuideWorkflow();

		WorkflowGuideAsserts.assertNoBatchConfigurationStep();
		// Steps are built back to front, each new step leading to the one built before it, so the
		// save step is created first and reached last.
		saveStepModel = createSaveStepModel();

		// The anonymous overrides read exeEnvStepModel on each call. That field is assigned later
		// in this constructor, so these overrides must not be called before that assignment.
		ClcWizardStepModel nextStep = new GuideSaveBranchStepModel(saveStepModel) {
			@Override
			protected AlgoExecutionEnvironment getExeEnv() {
				return exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
			}

			@Override
			protected Supplier<List<List<ClcUrlParameter>>> getAllSelectedDataClcUrlsRetriever() {
				return new WorkflowAllSelectedDataClcUrlsSupplier();
			}
		};
		
		AlgoParameters tweakAlgoParameters = new AlgoParameters();
		ParameterUserTweaksContext parameterUserTweaksContext = new ExecutionParameterUserTweaksContext();
		// The tweaks get a fresh AlgoParameters for their own keys, plus a context that reaches
		// each element's parameters by unique id.
		tweaks = guideWorkflow.getParameterUserTweaks(tweakAlgoParameters, parameterUserTweaksContext);
		// With no tweak keys, no tweak steps are added and lastUserTweakStep stays null, so
		// applyUserTweaks is never triggered.
		if (!tweaks.getKeys().isEmpty()) {
			ClcWizardStepModel firstUserTweakStep = createUserTweakSteps(tweaks, nextStep);
			// The tweak chain ends at nextStep. Its last step is remembered so the listener can
			// apply the tweaks when the user moves forward off it.
			lastUserTweakStep = findLastUserTweakStep(firstUserTweakStep, nextStep);
			nextStep = firstUserTweakStep;
		}	else {
			lastUserTweakStep = null;
		}

		// The preview step continues to the first tweak step or, when there are no tweaks, to the
		// save branch.
		batchPreviewStep = new GuideBatchPreviewStepModel(nextStep);
		// This branch and the one from createBatchPreviewStep each route either to
		// batchPreviewStep or to the step passed in, depending on batching and iteration.
		nextStep = new GuideBatchPreviewBranchStepModel(nextStep);
		nextStep = createBatchPreviewStep(nextStep);
		// Input select steps are placed before the preview branch, so batch mode is already chosen
		// when the branch decides where to go.
		nextStep = createInputSelectionSteps(nextStep);
		
		// The add-on provider receives the chain built so far and returns the step to follow the
		// execution environment step. Through addOnInput it can read parameters, rerun the
		// populator or add listeners.
		WorkflowLaunchWizardAddOnProvider addOnProvider = WorkflowLaunchWizardAddOns.getAddOnProvider();
		WorkflowLaunchWizardAddOnInput addOnInput = new WorkflowLaunchWizardAddOnInputImpl();
		nextStep = addOnProvider.getAfterExecutionEnvironment(addOnInput, nextStep);

		exeEnvStepModel = createExeEnvStepModel(nextStep);
		// The save step's allowed types follow the environment selected in the first step.
		saveStepModel.setTypeRestrictorSupplier(exeEnvStepModel.asSaveTypeRestrictorSupplier());
		nextStep = exeEnvStepModel;
		// The execution environment step heads the chain and is what getFirstStep returns.
		firstStep = nextStep;

		addListener(new WorkflowGuideWizardModelListener());
	}

	/**
	 * GUIDE help returns null so the default help set is used. TEMPLATE_WORKFLOW asks the workflow
	 * manager for the workflow's own set, and a given help carries its own name. Any other kind
	 * throws IllegalArgumentException.
	 */
	private static String getHelpSetName(WorkbenchManager manager, WorkflowGuideWorkflow guideWorkflow, Workflow workflow) {
		WorkflowGuideWorkflowHelp help = guideWorkflow.getHelp();
		if (WorkflowGuideWorkflowHelp.GUIDE == help) {
			return null;	// Use default
		}
		if (WorkflowGuideWorkflowHelp.TEMPLATE_WORKFLOW == help) {
			WorkflowInformation workflowInformation = manager.getWorkflowManager().getWorkflowInformation(workflow);
			return workflowInformation.getHelpSetName();
		}
		if (help instanceof WorkflowGuideWorkflowHelp.GivenWorkflowGuideWorkflowHelp given) {
			return given.getHelpSetName();
		}

		throw new IllegalArgumentException("Don't know how to handle help " + help);
	}

	/**
	 * Mirrors getHelpSetName: GUIDE uses the launch help id, a template workflow uses its workflow
	 * help id, and a given help uses its own id. Any other kind throws.
	 */
	private static String getHelpId(WorkbenchManager manager, WorkflowGuideWorkflow guideWorkflow, Workflow workflow) {
		WorkflowGuideWorkflowHelp help = guideWorkflow.getHelp();
		if (WorkflowGuideWorkflowHelp.GUIDE == help) {
			return WorkflowGuideHelpIds.LAUNCH_WORKFLOW_HELP_ID;
		}
		if (WorkflowGuideWorkflowHelp.TEMPLATE_WORKFLOW == help) {
			WorkflowInformation workflowInformation = manager.getWorkflowManager().getWorkflowInformation(workflow);
			return workflowInformation.getWorkflowHelpId();
		}
		if (help instanceof WorkflowGuideWorkflowHelp.GivenWorkflowGuideWorkflowHelp given) {
			return given.getHelpId();
		}

		throw new IllegalArgumentException("Don't know how to handle help " + help);
	}

	public String getDescription() {
	    return title;
    }
	
	private void populateParametersAccordingToGuideWorkflow() {
		WorkflowPopulator populator = guideWorkflow.getPopulator();
		WorkflowPopulatorContext populatorContext = new ExecutionWorkflowPopulatorContext();
		Collection<? extends WorkflowElement> allElements = WorkflowExecutionWizardTools.getAllWorkflowElements(workflow);		// Yes, 'workflow', not 'pmWorkflow'. 'pmWorkflow' should not be accessed at this point

		// Throws once cloud file handling has started, so populating cannot change parameters that
		// are already cached for execution.
		checkCanModifyAlgoParametersSource();
		for (WorkflowElement element : allElements) {
			// Each element's parameters are edited in place inside the shared source. The same
			// populator context, and thus the same reference data accessor, serves every element.
			algoParametersSource.modifyAlgoParametersForElement(element, algoParameters -> populator.modifyParameters(element, algoParameters, populatorContext));
		}
	}

	private WorkflowSaveStepModel createSaveStepModel() {
		// The save step receives a fresh AlgoParameters. The environment supplies pmWorkflow, the
		// manager, the selected environment and the batch decider.
		AlgoParameters dontCare = new AlgoParameters();
		WorkflowSaveStepModel.Environment environment = new WorkflowGuideSaveStepModelEnvironmentImpl();
		WorkflowSaveStepModel newSaveStepModel = new WorkflowSaveStepModel(dontCare, environment, workflow); 
		// Configured for saving only, without the option to save into the input folder.
		newSaveStepModel.setSaveOnly(true);
		newSaveStepModel.setSaveInInputFolderEnabled(false);
		return newSaveStepModel;
	}

	/**
	 * Splits the tweaks into their keys and a key checker for the overload that builds the tweak
	 * step chain ending at nextStep.
	 */
	private ClcWizardStepModel createUserTweakSteps(ParameterUserTweaks tweaks, ClcWizardStepModel nextStep) {
		List<? extends Key<?>> keys = tweaks.getKeys();
		KeyChecker keyChecker = tweaks.createKeyChecker();
		return createUserTweakSteps(keys, keyChecker, nextStep);
	}

	/**
	 * Create a batch preview branch step leading to 'nextStep'.
	 */
	private ClcWizardStepModel createBatchPreviewStep(ClcWizardStepModel nextStep) {
		return new GuideBatchPreviewBranchStepModel(nextStep);
	}	
	
	/**
	 * Create select input steps leading to 'nextStep'.
	 * The returned step model is the first select input step of the wizard
	 */
	private ClcWizardStepModel createInputSelectionSteps(ClcWizardStepModel nextStep) {
		ClcWizardStepModel n = nextStep;
		Activity activity = NullActivity.INSTANCE;
		// Inputs that have a reference data mapping are filled automatically and get no select
		// step.
		WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow, activity);
		List<? extends WorkflowExecutionWizardTools.InputElementAndRestrictor> inputsAndRestrictors = WorkflowExecutionWizardTools.determineInputsWithRestrictors(workflow, warningReceiver, getManager());
		
		// One validation instance over the shared parameter source serves all the select steps.
		WorkflowConfigurationValidation configurationValidation = WorkflowConfigurationValidations.newExecutionValidation(algoParametersSource);
		
		List<WorkflowExecutionWizardTools.InputElementAndRestrictor> exposeInputAndRestrictors = new ArrayList<>();
		for (WorkflowExecutionWizardTools.InputElementAndRestrictor inputAndRestrictor : inputsAndRestrictors) {
			WorkflowElement inputElement = inputAndRestrictor.getInputElement();
			if (mapping.hasAnyElementMappingFor(inputElement)) {
				continue;	// This input will be automatically provided
			}
			exposeInputAndRestrictors.add(inputAndRestrictor);
		}

		// Counts only exposed inputs, so reference-mapped inputs do not shift the batch rule in
		// determineBatchPermissible.
		int inputStepCount = exposeInputAndRestrictors.size();
		final InputElementFilter inputElementFilter = guideWorkflow.getInputElementFilter();
		// Each new step leads to the previous n, so the step for the highest index ends up first
		// in the wizard and is the returned n. For three exposed inputs that all pass the filter,
		// the steps appear in the order 2, 1, 0.
		for (int inputStepIndex = 0; inputStepIndex < inputStepCount; inputStepIndex++) {
			WorkflowExecutionWizardTools.InputElementAndRestrictor inputAndRestrictor = exposeInputAndRestrictors.get(inputStepIndex);
			
			WorkflowElement inputElement = inputAndRestrictor.getInputElement();
			
			if (!mapping.hasAnyElementMappingFor(inputElement)) {
				// Inputs rejected by the guide workflow's filter get no step and are never shown
				// to the user.
				if ( inputElementFilter.isIncludeInputElement(inputElement) ) {
                    WorkflowInputRestrictor restrictor = inputAndRestrictor.getRestrictor();
					// Computed outside the anonymous class so that each step captures its own
					// result.
					BatchPermissibleCheck guideBatchPermissible = determineBatchPermissible(inputStepIndex, inputStepCount);
                    // Each step shares batchableFilters, finisher, the parameter source and the
                    // traverse context with the rest of the wizard. Its batch permission is fixed
                    // by the override below.
                    WorkflowInputSelectStepModel wfSelectStep = new WorkflowInputSelectStepModel(getManager(), inputElement, workflow, restrictor, n, algoParametersSource, finisher, batchableFilters, WorkflowRole.ENDUSER, configurationValidation, workflowTraverseContext, warningReceiver) {
						@Override
						protected BatchPermissibleCheck determineBatchPermissible() {
							return guideBatchPermissible;
						}
					};
					// Added in creation order; getBatchableInputSelectStep relies on the last
					// entry being the step shown first.
					inputSelectSteps.add(wfSelectStep);
	                n = wfSelectStep;
                }
			}
		}
		 
		return n;
	}

	/**
	 * Batching is allowed only at the highest exposed index, which is the first select step shown.
	 * With inputStepCount 3, indexes 0 and 1 get DENY_BATCH_SUBSEQUENT_INPUTS. Index 2 gets
	 * DENY_BATCH_ITERATE if an input feeds an iterate element, and otherwise null, meaning
	 * batching is permitted.
	 */
	private BatchPermissibleCheck determineBatchPermissible(int inputStepIndex, int inputStepCount) {
		WorkflowGuideAsserts.assertNoBatchConfigurationStep();
		if ( inputStepIndex < inputStepCount - 1 ) {
			return DENY_BATCH_SUBSEQUENT_INPUTS;
		} else if ( hasIterateTakingInputElement ) {
			return DENY_BATCH_ITERATE;
		} else {
			return null;	// Batch permissible
		}
	}

	/**
	 * Checks direct connections only and returns true as soon as one connection's source is an
	 * input action and its target an iterate action. A workflow with no connections gives false.
	 */
	private static boolean hasIterateTakingInputElement(Workflow workflow) {
		Collection<? extends WorkflowConnection> workflowConnections = workflow.getWorkflowConnections();
		for (WorkflowConnection connection : workflowConnections) {
			if ( WorkflowBaseTool.isInputAction(connection.getSource()) && WorkflowBaseTool.isIterateAction( connection.getTarget()) ) {
				return true;
			}
		}
		return false;
	}

	private ExeEnvStepModel createExeEnvStepModel(ClcWizardStepModel nextStep) {
		// Offers the environments registered for workflowActionClassKey; the supplier always
		// yields the same next step.
		List<AlgoExecutionEnvironment> executionEnvironmentsForAction = getManager().getActionManager().getExecutionEnvironmentsForAction(workflowActionClassKey);
		return new ExeEnvStepModel(executionEnvironmentsForAction, () -> nextStep, executableWorkflow);
	}

	@Override
    protected ClcWizardStepModel getFirstStep() {
	    return firstStep;
    }

	@Override
	protected ExeEnvStepModel getExeEnvStepModel() {
		return exeEnvStepModel;
	}

	/**
	 * Runs each time the user moves forward off the last tweak step, applying the tweaks to every
	 * element's parameters in the shared source.
	 */
	private void applyUserTweaks() {
		Collection<? extends WorkflowElement> allElements = WorkflowExecutionWizardTools.getAllWorkflowElements(workflow);

		// As with populating, tweaks cannot be applied once the parameters are cached.
		checkCanModifyAlgoParametersSource();
		for (WorkflowElement element : allElements) {
			algoParametersSource.modifyAlgoParametersForElement(element, algoParameters -> tweaks.apply(element, algoParameters));
		}
	}
	
	/**
	 * With no input select step there is nothing to batch on; this check also keeps
	 * getBatchableInputSelectStep from running on an empty list.
	 */
	private boolean isExternalBatching() {
		if (inputSelectSteps.isEmpty()) {
			return false;
		} else {
			WorkflowInputSelectStepModel inputSelectStep = getBatchableInputSelectStep();
			return inputSelectStep.isInBatchMode();
		}
	}

	/**
	 * Assumes that at least one input select step exists
	 */
	private WorkflowInputSelectStepModel getBatchableInputSelectStep() {
		WorkflowGuideAsserts.assertNoBatchConfigurationStep();
		// Returns the last step added to inputSelectSteps, the one for the highest exposed index
		// that passed the filter. On an empty list, Iterator.next throws NoSuchElementException.
		Iterator<WorkflowInputSelectStepModel> iterator = inputSelectSteps.iterator();
		WorkflowInputSelectStepModel result = iterator.next();
		while (iterator.hasNext()) {
			result = iterator.next();
		}
		return result;
	}
	
	/**
	 * Guards the populator and tweak loops, which both call it before editing parameters in place.
	 */
	private void checkCanModifyAlgoParametersSource() {
		if (pmWorkflowMustCacheParameters) {
			throw new IllegalStateException("Did not expect parameters to be modified this late");
		}
	}
	
	/**
	 * Callbacks run in registration order, and only after the workflow has started without an
	 * exception.
	 */
	public void addLaunchedCallback(WorkflowLaunchedCallback callback) {
		launchedCallbacks.add(callback);
	}

	/**
	 * Lists inputs first, then inner elements, then outputs. Nothing is deduplicated, and the list
	 * is rebuilt on each call.
	 */
	private Collection<? extends WorkflowElement> getAllElements() {
		Collection<WorkflowElement> result = new ArrayList<>();
		result.addAll(workflow.getWorkflowInputs());
		result.addAll(workflow.getWorkflowElements());
		result.addAll(workflow.getWorkflowOutputs());
		return result;
	}

	/**
	 * Save step environment that exposes this model's parameterised workflow, manager, selected
	 * environment and batch decider.
	 */
	private class WorkflowGuideSaveStepModelEnvironmentImpl extends AbstractWorkflowSaveStepModelEnvironment {
		@Override
		public WorkbenchManager getManager() {
			return WorkflowLaunchWizardModel.this.getManager();
		}

		@Override
		public ParameterisedWorkflow getParameterisedWorkflow() {
			return pmWorkflow;
		}

		@Override
		public AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
			return exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
		}

		@Override
		protected WorkflowBatchDecider getWorkflowBatchDecider() {
			return batchDecider;
		}

		@Override
        protected WorkflowBatchDecider.WorkflowBatchSetContext createBatchSetContext() {
			throw new UnsupportedOperationException("Implement me");
        }
		
	}
	
	/**
	 * Execution side of the wizard: it hands pmWorkflow, the chosen environment, the save step and
	 * the input steps to the shared execution base class, and creates the algo that runs the
	 * workflow.
	 */
	private class WorkflowGuideExecutableWorkflow extends AbstractExecutableWorkflow {

		@Override
		public ParameterisedWorkflow get() {
			return pmWorkflow;
		}

		@Override
		protected Workflow getWorkflow() {
			return workflow;
		}

		@Override
		protected AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
			return exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
		}

		@Override
		protected WorkflowSaveStepModel getSaveStepModel() {
			return saveStepModel;
		}

		@Override
		protected WorkflowBatchDecider getWorkflowBatchDecider() {
			return batchDecider;
		}

		@Override
		protected WorkbenchManager getManager() {
			return WorkflowLaunchWizardModel.this.getManager();
		}

		@Override
		protected Collection<? extends WorkflowInputSelectStepModel> getInputSelectionSteps() {
			return inputSelectSteps;
		}

		@Override
		protected RewriteByInputOrganizationDecider getRewriteByInputOrganizationDecider() {
			return rewriteByInputOrganizationDecider;
		}
		
		@Override
        protected WorkflowBatchSetContextImpl.Environment createBatchSetContextEnvironment() {
			return new WorkflowGuideBatchSetContextEnvironment();
        }
		
		@Override
        protected void populateWorkflowExecutionStateBuilder(WorkflowExecutionState.Builder wfExecutionStateBuilder) {
			super.populateWorkflowExecutionStateBuilder(wfExecutionStateBuilder);
			// Set after the base population so that the state refers to this executable workflow.
			wfExecutionStateBuilder.executableWorkflow(this);
        }

		@Override
        protected Algo createAlgo(ParameterisedWorkflow pmWorkflow) {
	        return createWorkflowAlgo(pmWorkflow);	
        }
		
		@Override
		public CloudFilesState handleCloudFiles(Algo algo, OutputHandler outputHandler,
				Activity progressMeasurer) throws ServiceException, InterruptedException {
			// Set before the base call, so every pmWorkflow read during and after cloud file
			// handling returns one cached bean per element, and later attempts to populate or
			// tweak throw.
			pmWorkflowMustCacheParameters = true;
			return super.handleCloudFiles(algo, outputHandler, progressMeasurer);
		}
		
		private Algo createWorkflowAlgo(ParameterisedWorkflow usingPmWorkflow) {
			// The supplier lambda reads inputSelectSteps when it is asked, not when the algo is
			// built.
			Source<PersistenceStructure[]> ilParentSource = new WorkflowIntermediateLocationParentSource(saveStepModel, () -> inputSelectSteps);
			GenericWorkflowAlgo algo = WorkflowAlgoFacade.createWorkflowAlgo(getManager(), usingPmWorkflow, workflow, ilParentSource, Collections.emptyList());
			// The new algo is post-processed with the save step before it is returned.
			WorkflowExecutionWizardTools.postCreateWorkbenchWorkflowAlgo(algo, saveStepModel);
			return algo;
		}
	}

	/**
	 * Parameterised view of the workflow whose parameters come from the shared source rather than
	 * from the elements themselves.
	 */
	private class WorkflowGuideParameterizedWorkflow implements ParameterisedWorkflow {
		private final Map<String, WorkflowElementBeanParameterInternal> uniqueIdToParameters = new HashMap<>();	// Needed to assure consistent identities for getParameters() calls

		@Override
        public WorkflowElementBeanParameterInternal getParameters(WorkflowElement element) {
			// Before caching, each call builds a fresh bean from the current AlgoParameters, so
			// edits by populators or tweaks are visible. After caching, the first bean built for a
			// unique id is reused.
			if (pmWorkflowMustCacheParameters) {
				return getParametersWithCaching(element);
			} else {
				return getParametersWithoutCaching(element);
			}
        }

		private WorkflowElementBeanParameterInternal getParametersWithCaching(WorkflowElement element) {
			String uniqueId = element.getUniqueId();
			WorkflowElementBeanParameterInternal cached = uniqueIdToParameters.get(uniqueId);
			if (cached != null) {
				return cached;
			} else {
				WorkflowElementBeanParameterInternal parameters = getParametersWithoutCaching(element);
				uniqueIdToParameters.put(uniqueId, parameters);
				return parameters;
			}
		}

		/**
		 * Elements known when the wizard was created read from the shared source; others fall back
		 * to the element's own parameters.
		 */
		private WorkflowElementBeanParameterInternal getParametersWithoutCaching(WorkflowElement element) {
			String uniqueId = element.getUniqueId();
			if (originalElementUniqueIds.contains(uniqueId)) {
				AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(element);
				return WorkflowElementBeanParameterInternal.createFrom(algoParameters);
			} else {
				// Should not happen, but last resort, get parameters from element
				return WorkflowElementBeanParameterInternal.getFrom(element);
			}
		}
		
		@Override
        public Workflow getWorkflow() {
	        return workflow;
        }

	}
	
	/**
	 * Reacts to forward navigation, finishing and cancelling.
	 */
	private class WorkflowGuideWizardModelListener extends ClcWizardListenerAdapter {
		@Override
		public void currentStep(ClcWizardStepModel oldStep, ClcWizardStepModel newStep) {
			super.currentStep(oldStep, newStep);

			// Backward moves skip all updates, so the remote flag, tweaks and save options change
			// only when the user moves forward.
			if (isMovingBackwards()) {
				return;
			}
			// Leaving the environment step records whether the selected environment is remote.
			if (oldStep == exeEnvStepModel) {
				AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
				setRemote(exeEnv.isRemote());
			}
			// Tweaks are reapplied on each forward pass off the last tweak step, so changing a
			// tweak and moving forward again overwrites the earlier result.
			if (lastUserTweakStep != null && oldStep == lastUserTweakStep) {
				applyUserTweaks();
			}
			// Entering the save step refreshes its options: the separate folders option follows
			// external batching, and the log and per-batch subfolder options follow the chosen
			// environment.
			if (newStep == saveStepModel) {
				saveStepModel.setUseSeparateFoldersOption(batchDecider.isExternalBatching());
				AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
				saveStepModel.disableLogOption(exeEnv.disableLogOption());
				saveStepModel.forceSubfolderCreationPerBatch(exeEnv.forceSubfolderCreationPerBatch());
			}
		}

		/**
		 * Starts the run with the chosen environment and save destination. Any failure to start
		 * aborts finishing by throwing ClcWizardAbortFinishException.
		 */
		@Override
		public void userFinishes() {
			super.userFinishes();
			AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
			// The environment is tied to the save step before execution.
			AlgoAction.setAlgoSaveWizardStepModel(exeEnv, saveStepModel);
			
			// The inputs and parameters passed to execute are empty. The executable workflow is
			// given the select steps and pmWorkflow through its overrides.
			List<? extends ClcObject> dontCareInputObjects = Collections.emptyList();
			AlgoParameters dontCareAlgoParameters = new AlgoParameters();
			PersistenceContainer destination;
			// When the save-in-folder step is skipped, the destination passed on is null.
			if (!saveStepModel.isSkipSaveInFolderStep()) {
				destination = saveStepModel.getDestination();
			} else {
				destination = null;
			}

			AlgoExecutionState.Builder algoExecutionStateBuilder = AlgoExecutionState.begin();
			// The executable workflow fills the builder first; the separate folders choice from
			// the save step is added afterwards.
			executableWorkflow.populateExecutionStateBuilder(algoExecutionStateBuilder);
			algoExecutionStateBuilder.useSeparateFolders(saveStepModel.useSeparateFolders());
			AlgoExecutionState algoExecutionState = algoExecutionStateBuilder.finish();

			try {
				executableWorkflow.execute(exeEnv, dontCareInputObjects, dontCareAlgoParameters, destination, algoExecutionState);
			} catch (AlgoAction.ExecutableWorkflowStartException e) {
				throw new ClcWizardAbortFinishException();
			} catch (Exception e) {
				JFrame frame = WorkflowLaunchWizardModel.this.getManager().getCurrentMainFrame();
				ClcMessages.showEndUserError(frame, "Error starting workflow", "There was an error starting the workflow", e, null);
				throw new ClcWizardAbortFinishException();
			}
			for (WorkflowLaunchedCallback launchedCallback : launchedCallbacks) {
				launchedCallback.onWorkflowStarted();
			}
	    }

		@Override
		public void userCancels() {
			// Cancelling cleans up the save step's navigators.
			super.userCancels();
			saveStepModel.cleanNavigators();
		}

	}

	/**
	 * Lets add-ons read the guide and the workflow, the selected environment and per-element
	 * parameters, rerun the populator, register listeners and share the guide state.
	 */
	private class WorkflowLaunchWizardAddOnInputImpl implements WorkflowLaunchWizardAddOnInput {

		@Override
        public WorkflowGuideWorkflow getGuideWorkflow() {
			return guideWorkflow;
        }

		@Override
        public Workflow getWorkflow() {
			return workflow;
        }

		@Override
        public AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
			return exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
        }

		@Override
        public void runParameterPopulator() {
			// Reruns the populator over all elements; it throws IllegalStateException if cloud
			// file handling has already started.
			populateParametersAccordingToGuideWorkflow();
        }

		@Override
        public AlgoParameters getAlgoParameters(WorkflowElement element) {
			return algoParametersSource.getAlgoParametersForElement(element);
        }
		@Override
        public void addWizardListener(ClcWizardListener wizardListener) {
			WorkflowLaunchWizardModel.this.addListener(wizardListener);

        }

		@Override
        public WorkflowGuideState getGuideState() {
			return guideState;
        }
		
	}
	
	/**
	 * Supplies the reference data set and the shared guide state to the accessor factory.
	 */
	private class ExecutionReferenceDataAccessorProviderInput implements ReferenceDataAccessorProviderInput {

		@Override
		public WorkflowGuideReferenceDataSet getReferenceDataSet() {
			return guideWorkflow.getReferenceDataSet();
		}

		@Override
		public WorkflowGuideState getGuideState() {
			return guideState;
		}
		
	}
	
	/**
	 * Context handed to the populator, giving it the model's reference data accessor.
	 */
	private class ExecutionWorkflowPopulatorContext implements WorkflowPopulatorContext {

		public ReferenceDataAccessor getReferenceDataAccessor() {
			return referenceDataAccessor;
		}
		
	}

	/**
	 * Gives tweaks access to any element's parameters by unique id, along with the manager and the
	 * reference data accessor.
	 */
	private class ExecutionParameterUserTweaksContext implements ParameterUserTweaksContext {
		private Map<String, WorkflowElement> uniqueIdToElement;
		
		@Override
		public AlgoParameters getAlgoParametersForElementByUniqueId(String elementUniqueId) {
			// Unknown ids yield null rather than an exception.
			WorkflowElement element = getUniqueIdToElement().get(elementUniqueId);
			if (element == null) {
				return null;
			} else {
				return algoParametersSource.getAlgoParametersForElement(element);				
			}
		}

		@Override
		public ApplicationContext getApplicationContext() {
			return getManager();
		}

		@Override
		public ReferenceDataAccessor getReferenceDataAccessor() {
			return referenceDataAccessor;
		}

		/**
		 * Built lazily on first use from getAllElements and never rebuilt afterwards. If two
		 * elements share an id, the one later in input, element, output order wins.
		 */
		private Map<String, WorkflowElement> getUniqueIdToElement() {
			if (uniqueIdToElement == null) {
				Map<String, WorkflowElement> result = new HashMap<>();
				Collection<? extends WorkflowElement> allElements = getAllElements();
				for (WorkflowElement element : allElements) {
					result.put(element.getUniqueId(), element);
				}
				uniqueIdToElement = result;
			}
			return uniqueIdToElement;
		}

	}

	/**
	 * Batch set environment backed by this model's select steps, save step and batch decider.
	 */
	private class WorkflowGuideBatchSetContextEnvironment implements WorkflowBatchSetContextImpl.Environment {
		private final Map<String, WorkflowElementBeanParameterInternal> uniqueIdToParameters = new HashMap<>();	// Mapping from element uniqueId to beans (if any)
		
		/**
		 * A bean is built from each element's current parameters when the environment is created,
		 * and getUniqueIdToParameters returns those beans.
		 */
		public WorkflowGuideBatchSetContextEnvironment() {
			Collection<? extends WorkflowElement> allElements = getAllElements();
			for (WorkflowElement element : allElements) {
				AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(element);
				WorkflowElementBeanParameterInternal parameters = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
				uniqueIdToParameters.put(element.getUniqueId(), parameters);
			}
		}
		
		@Override
		public WorkbenchManager getManager() {
			return WorkflowLaunchWizardModel.this.getManager();
		}

		@Override
		public Workflow getWorkflow() {
			return workflow;
		}

		/**
		 * Linear search by equals over the select steps. An input without a step, such as one
		 * filled from reference data or filtered out, throws IllegalStateException.
		 */
		@Override
		public WorkflowInputSelectStepModel findForInput(WorkflowElement inputElement) {
			Iterator<? extends WorkflowInputSelectStepModel> iterator = inputSelectSteps.iterator();
			while (iterator.hasNext()) {
				WorkflowInputSelectStepModel inputSelectStep = iterator.next();
				if (inputElement.equals(inputSelectStep.getInputElement())) {
					return inputSelectStep;
				}
			}
			throw new IllegalStateException("Found no select-step for " + inputElement);
		}

		@Override
		public WorkflowSaveStepModel getSaveStepModel() {
			return saveStepModel;
		}

		@Override
		public WorkflowBatchDecider getWorkflowBatchDecider() {
			return batchDecider;
		}
		
		@Override
		public List<? extends WorkflowExecutionListener> getWorkflowExecutionListeners() {
			return workflowExecutionListeners;
		}

		@Override
        public Map<String, WorkflowElementBeanParameterInternal> getUniqueIdToParameters() {
			return uniqueIdToParameters;
		}
		
	}

	/**
	 * Batch decider that ties external batching to the batchable select step.
	 */
	private class GuideWorkflowBatchDecider implements WorkflowBatchDecider {
		@Override
		public boolean isExternalBatching() {
			return WorkflowLaunchWizardModel.this.isExternalBatching();
		}

		@Override
        public boolean isSimpleExternalBatching() {
	        return true;
        }

		/**
		 * Batches only on the batchable step's input, in simple mode, and builds the batch set
		 * with a lookup backed by the workbench workflow algo provider.
		 */
		@Override
		public AlgoExecutionEnvironment.WorkflowBatchSet createBatchSet(WorkflowBatchSetContext ctx) throws WorkflowBatchDeciderException {
			WorkflowInputSelectStepModel inputSelectStep = getBatchableInputSelectStep();
			WorkflowElement inputElement = inputSelectStep.getInputElement();
			
			ExternalBatchSplitterInput input = new GuideExternalBatchSplitterInput(inputElement, ctx);
			AlgoLookup algoLookup = new WorkbenchAlgoLookup(new WorkbenchWorkflowAlgoProvider(getManager()));
			return ExternalBatchesToBatchSets.createBatchSet(List.of(inputElement), input, ctx, algoLookup);
		}

		/**
		 * Describes a single batch input in simple mode to the external batch splitter.
		 */
		private class GuideExternalBatchSplitterInput implements ExternalBatchSplitterInput {
			private final WorkflowElement inputElement;
			private final WorkflowBatchSetContext ctx;

			public GuideExternalBatchSplitterInput(WorkflowElement inputElement, WorkflowBatchSetContext ctx) {
				this.inputElement = inputElement;
				this.ctx = ctx;
			}

			@Override
			public Collection<WorkflowElement> getBatchOnInputs() {
				return List.of(inputElement);
			}

			@Override
			public List<? extends WorkflowInputObjectBatch> getBatches(WorkflowElement inputElement) {
				// Batches come from the context for whichever element is asked, not only the
				// stored one.
				return ctx.getObjectBatches(inputElement);
			}

			@Override
			public ExternalBatchMode getBatchMode() {
				return ExternalBatchMode.SIMPLE;
			}

			@Override
			public boolean isPrimaryInput(WorkflowElement inputElement) {
				// Every input is treated as primary, consistent with there being a single batch
				// input.
				return true;
			}

			@Override
			public String getColumnName(WorkflowElement inputElement) {
				throw new UnsupportedOperationException("Did not expect this to be called for simple batching");
			}

			@Override
			public MetadataValueSource getMetadataValueSource(WorkflowElement inputElement) {
				throw new UnsupportedOperationException("Did not expect this to be called for simple batching");
			}
		}
	}

	/**
	 * On each get, collects the URL parameters from all elements' current parameters for the save
	 * branch.
	 */
	private class WorkflowAllSelectedDataClcUrlsSupplier implements Supplier<List<List<ClcUrlParameter>>> {
		@Override
		public List<List<ClcUrlParameter>> get() {
			List<List<ClcUrlParameter>> result = new ArrayList<>();
			Collection<? extends WorkflowElement> allElements = getAllElements();
			for (WorkflowElement element : allElements) {
				AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(element);
				Collection<Parameter<?>> parameters = algoParameters.asMap().values();
				WorkflowExecutionWizardTools.addUrlParameters(parameters, result);
			}
			return result;
		}
	}
	
	/**
	 * Branch step that decides whether the batch preview is shown.
	 */
	private class GuideBatchPreviewBranchStepModel extends BranchingClcWizardStepModel {
		private static final String STEP_ID = "guide_batch_preview_branch_step";
		private final ClcWizardStepModel next;
		
		public GuideBatchPreviewBranchStepModel(ClcWizardStepModel next) {
			this.next = next;
		}

		@Override
		public ClcWizardStepModel next() {
			// The preview is shown when batching externally or when an input feeds an iterate
			// element, and its include predicate is then installed as the filter for the batchable
			// step. Otherwise the filters are cleared, so a filter from an earlier pass does not
			// linger.
			if (isExternalBatching() || hasIterateTakingInputElement) {
				WorkflowInputSelectStepModel batchableInputSelectStep = getBatchableInputSelectStep();
				batchableFilters.setFilter(batchableInputSelectStep, batchPreviewStep.asInputFilterSupplier());
				return batchPreviewStep;
			} else {
				batchableFilters.clear();
				return next;
			}
		}

		@Override
		public String getUniqueStepID() {
			return STEP_ID;
		}

	}

	/**
	 * Preview step for the batchable input; its include predicate also feeds the input filter.
	 */
	private class GuideBatchPreviewStepModel extends AbstractBatchPreviewStepModel {
		private final Supplier<BatchableFilters.InputFilter> inputFilterSupplier = new BatchPreviewStepModelAsInputFilterSupplier();
		
		public GuideBatchPreviewStepModel(ClcWizardStepModel next) {
	        super(next);
        }

		/**
		 * Builds one overview for the batchable input, using the external supplier when batching
		 * externally and the iterate path otherwise. Input batching errors are rethrown as
		 * BatchSetException.
		 */
		@Override
        protected List<BatchOverview> createBatchOverviews(BatchSetCallback callback) throws BatchSetCancelledException {
			WorkflowGuideAsserts.assertNoBatchConfigurationStep();
			
			WorkflowInputSelectStepModel inputSelectStep = getBatchableInputSelectStep();
			List<? extends WorkflowInputObjectBatch> inputObjectBatches;
			try {
				inputObjectBatches = inputSelectStep.getInputObjectBatches(callback);
			} catch (WorkflowInputObjectBatchException e) {
				throw new BatchSetException(e.getMessage(), e);
			}
			Predicate<WorkflowInputObject> includePredicate = getIncludePredicate();
			IterateBatchSetSupplier iterateBatchSetSupplier;
			if (isExternalBatching()) {
				iterateBatchSetSupplier = new GuideExternalBatchSetSupplier(inputSelectStep, inputObjectBatches, includePredicate);
			} else {
				WorkflowGuideAsserts.assertIterateMustBeFirstInput();
				WorkflowElement inputElement = inputSelectStep.getInputElement();
				WorkflowElement iterateElement = getIterateElement(inputElement);
				// If no iterate element is connected directly from this input, a failure overview
				// is returned instead of batches.
				if (iterateElement == null) {
					return List.of(new BatchOverviewFailure("Unexpected workflow configuration - iterate should be connected to the first workflow input (" + inputElement.getName() + ")"));
				}
				
				iterateBatchSetSupplier = new GuideIterateBatchSetSupplier(inputSelectStep, inputObjectBatches, includePredicate, iterateElement);
			}
			
			BatchOverview batchOverview = getBatchOverview("Workflow-level batching", "workflow", iterateBatchSetSupplier, callback);
			return List.of(batchOverview);
        }

		/**
		 * Returns the target of the first connection from this input to an iterate action, or null
		 * when there is none.
		 */
		private WorkflowElement getIterateElement(WorkflowElement inputElement) {
			Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
			for (WorkflowConnection connection : connections) {
				if (inputElement.equals(connection.getSource())) {
					if (WorkflowBaseTool.isIterateAction(connection.getTarget())) {
						return connection.getTarget();
					}
				}
			}
			return null;
		}
		
		/**
		 * The same supplier instance is returned each time. Its get builds a new filter from the
		 * current include predicate, so later changes in the preview are reflected.
		 */
		public Supplier<BatchableFilters.InputFilter> asInputFilterSupplier() {
			return inputFilterSupplier;
		}
		
		private class BatchPreviewStepModelAsInputFilterSupplier implements Supplier<BatchableFilters.InputFilter> {
			@Override
			public BatchableFilters.InputFilter get() {
				Predicate<WorkflowInputObject> includePredicate = getIncludePredicate();
				return new IncludePredicateAsInputFilter(includePredicate);
			}
		}
	}
	
}
