/*
 * Builds a guided wizard for launching an algorithm and runs the algorithm when the user finishes.
 * The constructor first fills default parameters through the guide's populator. It then links the
 * steps from last to first, each step being given the one that follows it: save branch, optional
 * user-tweak steps, the guide's own step, input selection, add-on steps, and the
 * execution-environment step. A listener reacts to step changes by setting remote mode, applying
 * tweaks and refreshing the save step. On finish it schedules batch or single execution and then
 * notifies launched callbacks. Inner classes give guide and add-on code access to the shared
 * parameters, reference data accessor and guide state.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.clc.workflow.guide.help.WorkflowGuideAlgoHelp;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoParameterUserTweaks;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoParameterUserTweaksContext;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoWizardStepContext;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.ExposeUnderlyingAlgoParameterUserTweaks;
import com.zalvevio.api.clc.workflow.guide.populate.algo.AlgoPopulator;
import com.zalvevio.api.clc.workflow.guide.populate.algo.AlgoPopulatorContext;
import com.zalvevio.api.clc.workflow.guide.refdata.ReferenceDataAccessor;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoCreator;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.AlgoInputProvider;
import com.zalvevio.api.free.algorithm.AlgoMultiSelectStep;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.algorithm.internal.AlgoInputProviderTools;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.algorithm.wizard.ExeEnvStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListener;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.RecentItemsManager;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.progene.workflow.guide.WorkflowGuideHelpIds;
import com.zalvevio.progene.workflow.guide.WorkflowGuideState;
import com.zalvevio.progene.workflow.guide.launch.AbstractWorkflowGuideLaunchWizardModel;
import com.zalvevio.progene.workflow.guide.launch.GuideSaveBranchStepModel;
import com.zalvevio.progene.workflow.guide.refdata.NoReferenceDataAccessor;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorFactory;
import com.zalvevio.progene.workflow.guide.refdata.ReferenceDataAccessorProviderInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class AlgoLaunchWizardModel extends AbstractWorkflowGuideLaunchWizardModel implements AlgoInputProvider {
	/**
	 * Static, so it is shared by every wizard model in the process: it holds the algo class keys
	 * for which a synthetic action has already been initialized, letting createExeEnvStepModel
	 * create each such action only once.
	 */
	private static final Set<String> HAS_REGISTERED_SYNTHETIC_ALGO_CLASS_KEYS = new HashSet<>();

	private final String title;
	private final WorkflowGuideAlgo guideAlgo;
	private final Algo algo;
	private final Collection<AlgoLaunchedCallback> launchedCallbacks = new ArrayList<>();
	private final AlgoAction.WarningReceptorImpl warningReceiver = new AlgoAction.WarningReceptorImpl();
	private final AlgoParameters algoParameters;
	private final ReferenceDataAccessor referenceDataAccessor;
	private final AlgoSaveWizardStepModel saveStepModel;
	private final AlgoParameterUserTweaks tweaks;
	/**
	 * Null when the tweaks have no keys; otherwise the listener applies the tweaks when the user
	 * moves forward off this step.
	 */
	private final ClcWizardStepModel lastUserTweakStep;
	private final AlgoMultiSelectStep inputStepModel;
	private final ExeEnvStepModel exeEnvStepModel;
	/**
	 * Either the execution-environment step or, when exactly one environment is available,
	 * whatever step follows it.
	 */
	private final ClcWizardStepModel firstStep;
	/**
	 * One instance is shared by the reference data provider input and the add-on input, so both
	 * see the same guide state.
	 */
	private final WorkflowGuideState guideState = new WorkflowGuideState();

	public AlgoLaunchWizardModel(
			final WorkbenchManager manager,
			final String title,
			final WorkflowGuideAlgo guideAlgo,
			final Algo algo
	) {
		// Help set and help id come from static helpers because the super call runs before any
		// field of this instance is assigned.
		super(manager, getHelpSetName(manager, guideAlgo), getHelpId(manager, guideAlgo));
		this.title = title;
		this.guideAlgo = guideAlgo;
		this.algo = algo;
		// This single parameters object is changed by the populator and by the tweaks, edited by
		// the guide's step, and finally passed to execution.
		algoParameters = algo.createNewDefaultParameterObject();
		WorkflowGuideReferenceDataSet rds = guideAlgo.getReferenceDataSet();
		// Without a reference data set, the NO_INSTANCE accessor is used, so the contexts below
		// return an accessor object rather than null.
		if (rds != null) {
			// The input reads guideAlgo and guideState, and both are already set here: guideState
			// by its field initializer and guideAlgo a few lines above.
			ReferenceDataAccessorProviderInput input = new ExecuteAlgoReferenceDataAccessorProviderInput();
			referenceDataAccessor = ReferenceDataAccessorFactory.createReferenceDataAccessor(input);
		} else {
			referenceDataAccessor = NoReferenceDataAccessor.NO_INSTANCE;
		}
		ExposeUnderlyingAlgoParameterUserTweaks.assertParametersPopulatedBeforeCreatingTweaks();
		// Must run before createSaveStepModel, which derives its interpreters from the populated
		// algoParameters.
		populateParametersAccordingToGuideAlgo();
		saveStepModel = createSaveStepModel();
		// The save branch is the tail of the chain. getExeEnv reads exeEnvStepModel only when it
		// is called, so the field, which is assigned further down, is in place by the time the
		// wizard uses it.
		ClcWizardStepModel nextStep = new GuideSaveBranchStepModel(saveStepModel) {
			@Override
			protected AlgoExecutionEnvironment getExeEnv() {
				return AlgoLaunchWizardModel.this.exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
			}

			@Override
			protected Supplier<List<List<ClcUrlParameter>>> getAllSelectedDataClcUrlsRetriever() {
				return new AlgoAllSelectedDataClcUrlsSupplier();
			}
		};
		// The tweaks get their own empty parameters object alongside the algo's real parameters.
		AlgoParameters tweakAlgoParameters = new AlgoParameters();
		AlgoParameterUserTweaksContext parameterUserTweaksContext =
				new ExecutionAlgoParameterUserTweaksContext();
		tweaks = guideAlgo.getParameterUserTweaks(tweakAlgoParameters, algoParameters, parameterUserTweaksContext);
		if (!tweaks.getKeys().isEmpty()) {
			ClcWizardStepModel firstUserTweakStep = createUserTweakSteps(tweaks, nextStep);
			// The last tweak step is kept so the listener can tell when the user leaves the tweak
			// sequence.
			lastUserTweakStep = findLastUserTweakStep(firstUserTweakStep, nextStep);
			nextStep = firstUserTweakStep;
		} else {
			lastUserTweakStep = null;
		}
		AlgoWizardStepContext algoWizardStepContext = new AlgoWizardStepContextImpl();
		// The guide may wrap or replace the step chain; whatever it returns becomes the step after
		// input selection.
		nextStep = guideAlgo.getWizardStep(algoParameters, nextStep, algoWizardStepContext);
		inputStepModel = createInputSelectStepModel(nextStep);
		nextStep = inputStepModel;
		AlgoLaunchWizardAddOnProvider addOnProvider = AlgoLaunchWizardAddOns.getAddOnProvider();
		AlgoLaunchWizardAddOnInput addOnInput = new AlgoLaunchWizardAddOnInputImpl();
		// Add-ons may insert steps that come after the execution-environment choice and before
		// input selection.
		nextStep = addOnProvider.getAfterExecutionEnvironment(addOnInput, nextStep);
		exeEnvStepModel = createExeEnvStepModel(nextStep);
		// The save step's type restriction is taken from the execution-environment step, so the
		// save options follow the chosen environment.
		saveStepModel.setTypeRestrictorSupplier(exeEnvStepModel.asSaveTypeRestrictorSupplier());
		List<AlgoExecutionEnvironment> availableExecutionEnvironments = exeEnvStepModel.getAvailableExecutionEnvironments(false);
		// With exactly one environment the step is left out of the chain, although exeEnvStepModel
		// still supplies that environment. For example, with two environments the wizard opens on
		// the environment choice, and with one it opens on the add-on or input step.
		if (availableExecutionEnvironments.size() != 1) {
			nextStep = exeEnvStepModel;
		}
		firstStep = nextStep;
		// The listener is added only after every step field is assigned, because its callbacks
		// compare against those fields.
		addListener(new WorkflowGuideAlgoWizardModelListener());
	}

	@Override
	protected ClcWizardStepModel getFirstStep() {
		return firstStep;
	}

	@Override
	protected ExeEnvStepModel getExeEnvStepModel() {
		return exeEnvStepModel;
	}

	public String getDescription() {
		return title;
	}

	private AlgoSaveWizardStepModel createSaveStepModel() {
		// The keys and key checker for the save step depend on the interpreters of the already
		// populated parameters.
		Collection<? extends AlgoParametersInterpreter> interpreters = algo.getInterpreters(algoParameters);
		Collection<Key<?>> keysForSaveStep = guideAlgo.getKeysForSaveStep(interpreters);
		KeyChecker keyChecker = guideAlgo.createKeyCheckerForSaveStep(interpreters, getManager());
		return WizardFacade.getInstance().createDefaultSaveStepModel(keyChecker, keysForSaveStep);
	}

	private ClcWizardStepModel createUserTweakSteps(
			final AlgoParameterUserTweaks tweaks,
			final ClcWizardStepModel nextStep
	) {
		List<? extends Key<?>> keys = tweaks.getKeys();
		KeyChecker keyChecker = tweaks.createKeyChecker();
		return createUserTweakSteps(keys, keyChecker, nextStep);
	}

	private AlgoMultiSelectStep createInputSelectStepModel(final ClcWizardStepModel nextStep) {
		MultiSelectRestrictor restrictor = guideAlgo.createInputRestrictor(warningReceiver);
		// The input step receives its following step through a supplier that returns the fixed
		// step captured here.
		return new AlgoMultiSelectStep(getManager(), restrictor, () -> nextStep);
	}

	/**
	 * Picks the action key used to look up execution environments. When the guide gives no action
	 * key, the algo's class key is used, and a synthetic action is initialized for it. Throws
	 * IllegalStateException when the action manager reports no environments, which aborts
	 * construction of the wizard.
	 */
	private ExeEnvStepModel createExeEnvStepModel(final ClcWizardStepModel nextStep) {
		String algoActionClassKeyForExecution;
		String algoActionClassKey = guideAlgo.getAlgoActionClassKey();
		if (algoActionClassKey != null) {
			algoActionClassKeyForExecution = algoActionClassKey;
		} else {
			// Without an action class key, a synthetic action is registered once per algo class key
			algoActionClassKeyForExecution = algo.getClassKey();
			if (!HAS_REGISTERED_SYNTHETIC_ALGO_CLASS_KEYS.contains(algoActionClassKeyForExecution)) {
				SyntheticWorkbenchWorkflowGuideAlgoAction algoAction = new SyntheticWorkbenchWorkflowGuideAlgoAction(
						algoActionClassKeyForExecution,
						guideAlgo
				);
				algoAction.init(getManager());
				HAS_REGISTERED_SYNTHETIC_ALGO_CLASS_KEYS.add(algoActionClassKeyForExecution);
			}
		}
		ActionManager actionManager = getManager().getActionManager();
		List<AlgoExecutionEnvironment> executionEnvironments = actionManager.getExecutionEnvironmentsForAction(
				algoActionClassKeyForExecution
		);
		if (executionEnvironments.isEmpty()) {
			throw new IllegalStateException("Found no execution environments for " + algoActionClassKeyForExecution);
		}
		return new ExeEnvStepModel(executionEnvironments, () -> nextStep, null);
	}

	public boolean isInBatchMode() {
		return inputStepModel.isInBatchMode();
	}

	/**
	 * These three accessors implement AlgoInputProvider by delegating to the input selection step.
	 */
	public ClcObject[] getSelectedObjects() {
		return inputStepModel.getSelectedObjects();
	}

	public ClcObject[] getBatchPrototypeObjects() {
		return AlgoInputProviderTools.getBatchPrototypeObjects(inputStepModel);
	}

	/**
	 * Callbacks run in the order they were added, once per finish.
	 */
	public void addLaunchedCallback(final AlgoLaunchedCallback launchedCallback) {
		launchedCallbacks.add(launchedCallback);
	}

	/**
	 * Also reachable from add-ons through runParameterPopulator, so it can run again after
	 * construction and change the same parameters object.
	 */
	private void populateParametersAccordingToGuideAlgo() {
		AlgoPopulator populator = guideAlgo.getPopulator();
		AlgoPopulatorContext context = new ExecutionAlgoPopulatorContext();
		populator.modifyParameters(algoParameters, context);
	}

	private void applyUserTweaks() {
		tweaks.apply();
	}

	/**
	 * GUIDE gives no help set. ACTION gives the registered AlgoAction's help set, or null when the
	 * key is missing or the action is not an AlgoAction. A given help supplies its own help set.
	 * Any other value throws, which makes the constructor fail.
	 */
	private static String getHelpSetName(final WorkbenchManager manager, final WorkflowGuideAlgo guideAlgo) {
		WorkflowGuideAlgoHelp help = guideAlgo.getHelp();
		if (WorkflowGuideAlgoHelp.GUIDE == help) {
			return null;
		} else if (WorkflowGuideAlgoHelp.ACTION == help) {
			String algoActionClassKey = guideAlgo.getAlgoActionClassKey();
			if (algoActionClassKey == null) {
				return null;
			}
			ActionManager actionManager = manager.getActionManager();
			ClcAction action = actionManager.getAction(algoActionClassKey);
			if (action instanceof AlgoAction algoAction) {
				return algoAction.getHelpSetName();
			}
			return null;
		} else if (help instanceof WorkflowGuideAlgoHelp.GivenWorkflowGuideAlgoHelp given) {
			return given.getHelpSetName();
		} else {
			throw new IllegalArgumentException("Don't know how to handle help " + help);
		}
	}

	/**
	 * Mirrors getHelpSetName but falls back to LAUNCH_ALGO_HELP_ID wherever that method returns
	 * null.
	 */
	private static String getHelpId(final WorkbenchManager manager, final WorkflowGuideAlgo guideAlgo) {
		WorkflowGuideAlgoHelp help = guideAlgo.getHelp();
		if (WorkflowGuideAlgoHelp.GUIDE == help) {
			return WorkflowGuideHelpIds.LAUNCH_ALGO_HELP_ID;
		} else if (WorkflowGuideAlgoHelp.ACTION == help) {
			String algoActionClassKey = guideAlgo.getAlgoActionClassKey();
			if (algoActionClassKey == null) {
				return WorkflowGuideHelpIds.LAUNCH_ALGO_HELP_ID;
			}
			ActionManager actionManager = manager.getActionManager();
			ClcAction action = actionManager.getAction(algoActionClassKey);
			if (action instanceof AlgoAction algoAction) {
				return algoAction.getHelpID();
			}
			return WorkflowGuideHelpIds.LAUNCH_ALGO_HELP_ID;
		} else if (help instanceof WorkflowGuideAlgoHelp.GivenWorkflowGuideAlgoHelp given) {
			return given.getHelpId();
		} else {
			throw new IllegalArgumentException("Don't know how to handle help " + help);
		}
	}

	private class WorkflowGuideAlgoWizardModelListener extends ClcWizardListenerAdapter {
		@Override
		public void currentStep(
				final ClcWizardStepModel oldStep,
				final ClcWizardStepModel newStep
		) {
			super.currentStep(oldStep, newStep);
			// When navigating backwards nothing is done, so tweaks are not applied again and the
			// save step is not refreshed on the way back.
			if (isMovingBackwards()) {
				return;
			}
			// Remote mode is set only when leaving the environment step. When that step is left
			// out because there is one environment, this branch never runs.
			if (oldStep == exeEnvStepModel) {
				AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
				setRemote(exeEnv.isRemote());
			}
			if (lastUserTweakStep != null && oldStep == lastUserTweakStep) {
				applyUserTweaks();
			}
			if (newStep == saveStepModel) {
				AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
				boolean inBatchMode = isInBatchMode();
				// Saving into the input folder is offered only in batch mode.
				boolean baseSupportSaveInInputFolder = inBatchMode;
				AlgoAction.updateSaveStepModel(saveStepModel, exeEnv, algo, inBatchMode, baseSupportSaveInInputFolder);
			}
		}

		@Override
		public void userFinishes() {
			super.userFinishes();
			AlgoExecutionEnvironment exeEnv = exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
			// The chosen environment is handed the save step before execution starts.
			AlgoAction.setAlgoSaveWizardStepModel(exeEnv, saveStepModel);
			// The builder is started here but finished inside the execution task, after the
			// single-mode branch sets grouped output.
			AlgoExecutionState.Builder executionStateBuilder = AlgoExecutionState.begin();
			executionStateBuilder.useSeparateFolders(saveStepModel.useSeparateFolders());
			WorkbenchManager manager = getManager();
			ClcObject[] selectedObjectsResolveMetadata = inputStepModel.getSelectedObjectsResolveMetadata();
			// Taken once at finish, so the execution task and the recent-items loop work on the
			// same objects.
			List<ClcObject> selectedObjects = List.of(selectedObjectsResolveMetadata);
			manager.getUsageInformationCollector().algoScheduled(algo, true, exeEnv.getName());
			AlgoAction.startExecution(
					manager,
					() -> {
						if (inputStepModel.isInBatchMode()) {
							PersistenceStructureBatchSet batchSet = AlgoAction.createBatchSet(
									inputStepModel,
									saveStepModel,
									manager
							);
							AlgoExecutionState algoExecutionState = executionStateBuilder.finish();
							// Batch execution gets a creator that asks the guide for an algo,
							// rather than the algo instance held by this model.
							AlgoCreator algoCreator = () -> guideAlgo.createAlgo(manager);
							exeEnv.executeBatch(manager, algoCreator, batchSet, algoParameters, algoExecutionState);
						} else {
							boolean useGroupedOutput = saveStepModel.useSeparateFolders();
							executionStateBuilder.useGroupedOutput(useGroupedOutput);
							AlgoExecutionState algoExecutionState = executionStateBuilder.finish();
							PersistenceContainer pc;
							// A destination is passed only when the user chose a new location and
							// these parameters need a save location; otherwise null is passed.
							if (saveStepModel.saveInNewLocation() && saveStepModel.saveLocationNeeded(algoParameters)) {
								pc =  saveStepModel.getDestination();
							} else {
								pc = null;
							}
							exeEnv.execute(
									manager,
									algo,
									selectedObjects,
									algoParameters,
									pc,
									algoExecutionState
							);
						}
					}
			);
			// Runs once startExecution returns. AlgoLauncher registers its state-saving callback
			// before the caller's callback.
			for (AlgoLaunchedCallback launchedCallback : launchedCallbacks) {
				launchedCallback.onAlgoStarted();
			}
			RecentItemsManager recentItemsManager = manager.getRecentItemsManager();
			// Each selected object is recorded as a recent item used by an action.
			for (ClcObject clcObject : selectedObjects) {
				recentItemsManager.insertStructure(clcObject, RecentItemsManager.ItemUser.ACTION);
			}
		}

		@Override
		public void userCancels() {
			super.userCancels();
			// On cancel, the save step's navigators are cleaned, and no execution or callback
			// takes place.
			saveStepModel.cleanNavigators();
		}
	}

	private class AlgoAllSelectedDataClcUrlsSupplier implements Supplier<List<List<ClcUrlParameter>>> {
		@Override
		public List<List<ClcUrlParameter>> get() {
			// Computed on each get call, so it reflects the parameters as they stand at save time.
			return AlgoAction.getAllSelectedDataClcUrls(algoParameters);
		}
	}

	/**
	 * Context for the guide's own wizard step; every value is read at call time rather than
	 * captured.
	 */
	private class AlgoWizardStepContextImpl implements AlgoWizardStepContext {
		public boolean isInBatchMode() {
			return inputStepModel.isInBatchMode();
		}

		public ApplicationContext getApplicationContext() {
			return getManager();
		}

		public WorkbenchManager getManager() {
			return AlgoLaunchWizardModel.this.getManager();
		}

		public ReferenceDataAccessor getReferenceDataAccessor() {
			return referenceDataAccessor;
		}
	}

	private class ExecutionAlgoPopulatorContext implements AlgoPopulatorContext {
		public ReferenceDataAccessor getReferenceDataAccessor() {
			return referenceDataAccessor;
		}
	}

	private class ExecuteAlgoReferenceDataAccessorProviderInput implements ReferenceDataAccessorProviderInput {
		@Override
		public WorkflowGuideReferenceDataSet getReferenceDataSet() {
			return guideAlgo.getReferenceDataSet();
		}

		@Override
		public WorkflowGuideState getGuideState() {
			return guideState;
		}
	}

	/**
	 * Gives add-ons the selected environment, a way to rerun the populator, listener registration,
	 * the guide algo and the shared guide state.
	 */
	private class AlgoLaunchWizardAddOnInputImpl implements AlgoLaunchWizardAddOnInput {
		@Override
		public AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
			return exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
		}

		@Override
		public void runParameterPopulator() {
			populateParametersAccordingToGuideAlgo();
		}

		@Override
		public void addWizardListener(final ClcWizardListener wizardListener) {
			AlgoLaunchWizardModel.this.addListener(wizardListener);
		}

		@Override
		public WorkflowGuideAlgo getGuideAlgo() {
			return guideAlgo;
		}

		@Override
		public WorkflowGuideState getGuideState() {
			return guideState;
		}
	}

	/**
	 * Tweak code receives only the application context, which is the workbench manager.
	 */
	private class ExecutionAlgoParameterUserTweaksContext implements AlgoParameterUserTweaksContext {
		public ApplicationContext getApplicationContext() {
			return AlgoLaunchWizardModel.this.getManager();
		}
	}
}
