/*
 * Wraps one external application installed on the server as a workbench action that opens a
 * parameter wizard and runs the application remotely. The action caches the installation and its
 * command reference. Its class key comes only from the application id, so re-registering after an
 * update keeps the same key. In the direct server context, execute fetches the installation again;
 * updateCachedVersion refreshes the cache and re-runs deInitInner and initInner, and then a
 * ServerAlgorithmWizardModel dialog is shown, while other contexts use the inherited execution.
 * The wizard step states and the skip-first-step choice are saved when the user finishes, and
 * getUserState and setUserState persist them.
 */
package com.zalvevio.progene.extapp.actions;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.algovalidation.NoAlgoValidation;
import com.zalvevio.api.clc.base.workflow.control.validate.ControlWorkflowValidationRegistry;
import com.zalvevio.api.clc.base.workflow.control.validate.ValidIteratableAlgoDefinition;
import com.zalvevio.api.clc.graphics.framework.HiDPIScalingUtil;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clientserver.transformation.ExternalAppDefinitions;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationProvider;
import com.zalvevio.api.extapp.ExternalAppDescriptor;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoExecutionEnvironmentFactoryManager;
import com.zalvevio.api.free.gui.components.GlobalRestrictionManager;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.server.command.CommandHelper;
import com.zalvevio.api.server.command.RemoteAlgoExecutionEnvironment;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;
import com.zalvevio.client.thin.model.exceptions.CommandNotFoundException;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.executionenvironment.ServerGridExecutionEnvironment;
import com.zalvevio.plugins.extapp.algos.ExternalAppAlgoParameterInterpreter;
import com.zalvevio.plugins.extapp.algos.ExternalAppBaseAlgo;
import com.zalvevio.progene.extapp.actions.clexe.ServerAlgorithmWizardModel;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class represents a wizard containing a server application and handles its execution on the server
 *
 */
public final class ExternalAppAlgoAction extends RemoteAlgoAction 
implements ExternalApplicationProvider, ExternalApplicationContextProvider
{

	private final static long serialVersionUID = -4030408516351761848L;
	/**
	 * Reference to the server application, stored as a field instead of being passed around as parameters.
	 */
	private final ServerCommandReference cachedExternalApp;
	/**
	 * Keys under which getUserState stores the wizard states and the skip flag, and setUserState
	 * reads them back.
	 */
	private static final String UKEY_STEPSTATES = "UKEY_STEPSTATES";
	private static final String SKIP_EXE_ENV = "SKIP_EXE_ENV";
	/**
	 * Wizard step states from the last finished run, loaded into each new wizard; null until a
	 * wizard finishes or setUserState runs.
	 */
	private State stepStates;
	/**
	 * Whether the wizard skips its first step; false by default and updated when the user finishes
	 * the wizard.
	 */
	private boolean skipExeEnv;
	private String toolTip;
	
	private InstalledTemplateCommand cachedExternalAppInstallation;
	/**
	 * execute uses this to choose between the direct server path and the inherited execution.
	 */
	private ExtAppExecutionContext executionContext;
	
	
	/**
	 * <p/>
	 * One should use local reference to the server object when creating this object. This to make sure to create an action 
	 * to a newly gotten server version (might have been changed after log on)
	 * @param ref
	 * @param executionContext
	 */
	public ExternalAppAlgoAction(final InstalledTemplateCommand ref, final ExtAppExecutionContext executionContext) {
		// Both the installation and its new template command are cached; the command reference is
		// final, so updateCachedVersion changes its contents through setters instead of replacing
		// it.
		cachedExternalAppInstallation = ref;
		cachedExternalApp = ref.getNewTemplateCommand();
		toolTip = null;
		this.executionContext = executionContext;
	}
	
	@Override
	public String getToolTip() 
	{
		// Built on first request and reused until the cached version is updated.
		if (toolTip == null)
			toolTip = ExternalAppDescriptor.createShortDescription(cachedExternalAppInstallation);
		
		return toolTip;
	}
	
	@Override
	public String getClassKey() { return generateClassKey(cachedExternalApp); }
	
	private static String generateClassKey(final ServerCommandReference cachedExternalApp) 
	{
		// The key depends only on the application id, e.g. id 42 gives
		// "com.zalvevio.plugins.actions.extapp.ExternalAppWfAlgoAction$42". A re-register after an
		// update therefore keeps the same key.
		return "com.zalvevio.plugins.actions.extapp.ExternalAppWfAlgoAction$" + cachedExternalApp.getId();
	}
	
	protected void addToActionGroup() {
		// Do nothing not to add it to the default action group
		
	}
	
	@Override
	public Algo createAlgo() 
	{
		// The algo receives the cached reference, so it sees the name and parameters most recently
		// copied in by updateCachedVersion.
		return new ExternalAppWbAlgo(getManager(), cachedExternalApp.getName(), cachedExternalApp);		
	}
	
	
	public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor)  { return null; }
	
	
	@Override
	public String getName() { return cachedExternalApp.getName(); }
	
	@Override
	protected ClcIcon createIcon() {
		
		// Uses the container icon when the installation requires containerization and the plain
		// external application icon otherwise; the lambda supplies the currently cached
		// installation.
		if (ExternalAppDefinitions.requiresContainerization(() -> cachedExternalAppInstallation).isPresent()) 
			return new HiDPIScalingUtil.ClcIcon16HiRes("actions/ext_app_container");
		
		return new HiDPIScalingUtil.ClcIcon16HiRes("actions/ext_app");
	}
	
	/**
	 * Left empty, so this action registers no workbench execution environment of its own.
	 */
	protected void registerWorkbenchExecutionEnvironment() {
		
	}
	
	@Override
	public ClcWizardStepModel getFirstStep(final AlgoParameters parameters, final ClcWizardStepModel nextStep) 
	{
		// The interpreter binds the wizard parameters to the cached command, and the facade builds
		// the default parameter steps from its key checker and key objects, ending with nextStep.
		final AlgoParametersInterpreter p = new ExternalAppAlgoParameterInterpreter(parameters, cachedExternalApp, getManager());
		final WizardFacade facade = WizardFacade.getInstance();
		return facade.createDefaultParameterSteps(p.createKeyChecker(getManager()), p.getKeyObjects(), nextStep);
	}
	
	@Override
	protected void initInner() {
		super.initInner();
		// The cast assumes the cached command holds command-line executer parameters;
		// updateCachedVersion copies in parameters only of that type.
		final CommandLineExecuterParameters extAppParams = (CommandLineExecuterParameters) cachedExternalApp.getCommandParameters();

		// Update the execution environments
		updateExecutionEnvironments(extAppParams, cachedExternalApp.getName());
		
		// Registration uses getClassKey, which stays the same for this application id, so running
		// initInner again after deInitInner registers the same key.
		registerForIteration();
	}

	/**
	 * Register for iteration
	 */
	private void registerForIteration() 
	{
		// Register onlySimpleIterate for iteration
		final ValidIteratableAlgoDefinition validUpstreamSimple = ValidIteratableAlgoDefinition
				.begin()
				.algoClassKey(getClassKey())
				.onlySimpleIterate()
				.finish();
		ControlWorkflowValidationRegistry.registerIteratableAlgo(validUpstreamSimple);
	}
	
	public void deInitInner()  
	{		
		// Removes the command mapping and the remote-execution registration under this key;
		// updateCachedVersion calls this just before initInner.
		ActionToCommandTranslationMap.unregisterCommandIDforAction(getClassKey());
		RemoteAlgoExecutionEnvironmentFactoryManager.unregisterForRemoteExecution(getClassKey());
	}
	
	/**
	 * Check if the external application is allowed to run on grid.
	 * Returns true if allowed, false otherwise
	 */
	private boolean executesOnGrid(final CommandLineExecuterParameters commandParameters) 
	{
		// No container execution
		if (commandParameters.getExecuteAsContainerizedCommand() == null) 
			return commandParameters.getUserSetSharedWorkDir() != null;
		else
			return true;
	}

	
	@Override
	protected void execute(final ActionEvent e) throws Exception 
	{
		if (executionContext.equals(ExtAppExecutionContext.CLC_SERVER_DIRECT)) {
			// The installation is read again from the server by id, so the wizard uses the
			// server's current version and not the one cached at construction.
			final InstalledTemplateCommand readFromServer = ServerFacadeImpl.getFacade().externalApplicationList(cachedExternalApp.getId());
			executeInner(readFromServer);
		}
		else {
			super.execute(e);
		}
	}

	private void executeInner(final InstalledTemplateCommand externalApplication) throws Exception
	{
		// Before we do anything we need to make sure we have the current version
		updateCachedVersion(externalApplication);

		// currentRef comes from the freshly fetched installation and not from cachedExternalApp,
		// so the wizard works on the server's latest command.
		final ServerCommandReference currentRef = externalApplication.getNewTemplateCommand();

		final ServerCommandParameters parameters = currentRef.getCommandParameters();
		final CommandLineExecuterParameters extAppParams = (CommandLineExecuterParameters) parameters;
		
		// Rebuilds the parameter map of this fresh command before the wizard model reads it.
		calculateParameters(extAppParams);

		
		// The block is ended in finally, so an exception while building or showing the wizard
		// cannot leave restrictions blocked.
		GlobalRestrictionManager.startBlock();
		try {
			
			final List<AlgoExecutionEnvironment> executionEnvironments = manager
					.getActionManager()
					.getExecutionEnvironmentsForAction(getClassKey());
	
			final ServerAlgorithmWizardModel wizModel = new ServerAlgorithmWizardModel(manager,
					externalApplication,
					executionEnvironments
			);
	
			// Restores the steps from the previous finished run; on first use this passes null.
			wizModel.loadStepStates(stepStates);
	
			wizModel.addListener(new ClcWizardListenerAdapter() {
	
				@Override
				public void userFinishes() 
				{
					super.userFinishes();
					// States are saved only on finish, so cancelling keeps those of the last
					// finished run.
					stepStates = wizModel.saveStepStates();
					skipExeEnv = wizModel.skipFirstStep();
				}
			});
	
			wizModel.setSkipFirstStep(skipExeEnv);
	
			// Queued on the Swing event thread rather than run during model setup, so the optional
			// skip past the first step happens through the event loop after the dialog below is
			// created; a failure to advance is logged and leaves the wizard on its first step.
			SwingUtilities.invokeLater(new Runnable() {
	
				@Override
				public void run() {
	
					if (wizModel.shouldSkipFirstStepThisTime()) {
						try {
							if (wizModel.canProgressNext())
								wizModel.nextStep();
						} catch (ClcWizardException e) {
							ClcLogger.getLogger(ClcLogger.Plugin, ExternalAppAlgoAction.class).warn(
									"Unable to skip exe step: " + e.getMessage());
						}
					}
				}
			});
			
			final ClcWizardDialog wDialog = new ClcWizardDialog(manager.getCurrentMainFrame(), wizModel);
			
			wDialog.setVisible(true);
		}
		finally {
			GlobalRestrictionManager.endBlock();
		}
	}

	/**
	 * Update the cached version of the external application
	 * 
	 * @param currentRef
	 *            the reference for the external application
	 * @throws AlgoException
	 *             if the external application does not match the cached external application
	 * @throws CommandNotFoundException
	 *             from server communication
	 * @throws ServiceException
	 *             from server communication
	 */
	private void updateCachedVersion(final InstalledTemplateCommand currentRef) throws AlgoException, CommandNotFoundException,
			ServiceException {
		
		// First update the cached external application installation
		cachedExternalAppInstallation = currentRef;
		// Cleared so that getToolTip rebuilds it from the new installation.
		toolTip = null;
		// Update the cached external application command parameters
		final ServerCommandReference updatedExtApp = cachedExternalAppInstallation.getNewTemplateCommand();
		final ServerCommandParameters parameters = updatedExtApp.getCommandParameters();
		// For example, a refreshed command with id 42, matching the cached id 42 and carrying
		// command-line parameters, updates the cache in place; a different id or another parameter
		// type throws.
		if (parameters instanceof CommandLineExecuterParameters && updatedExtApp.getId().equals(cachedExternalApp.getId())) {
			
			cachedExternalApp.setCommandParameters(parameters);
			cachedExternalApp.setVersion(updatedExtApp.getVersion());
			cachedExternalApp.setName(updatedExtApp.getName());
			
			// Re-register this action
			deInitInner();
			// deInitInner just before this drops the old registrations; initInner then applies the
			// grid removal and the iteration registration again with the new parameters.
			initInner();
			
			// Also update the command helper
			CommandHelper.getInstance().updateCachedServerCommandReference(updatedExtApp.getId());
			// The command helper is refreshed under both the application id and the class key of
			// an algo built from the updated reference.
			final Algo externalAppAlgo = createAlgo();
			CommandHelper.getInstance().updateCachedServerCommandReference(externalAppAlgo.getClassKey());
			
		} else
			throw new AlgoException(
					"This External Application does no longer match any server application."
							+ "Please re-login to the server to fully update your External Applications.");
	}
	
	
	private void updateExecutionEnvironments(final CommandLineExecuterParameters extAppParams, final String externalAppName) 
	{
		final boolean doesExecuteOnGrid = executesOnGrid(extAppParams);
	
		// Remove the grid execution
		if (!doesExecuteOnGrid) 
		{
			// Environments are only ever removed here; an application allowed on grid keeps
			// whatever environments are already attached.
			removeGridExecution(getManager().getActionManager(), getClassKey());
		}
	}
	
	public void setUserState(final Serializable s) 
	{
		// Restores the wizard states and skip flag saved by getUserState, using the same two keys.
		final State state = State.fromSerializable(s);
		stepStates = state.getChild(UKEY_STEPSTATES);
		skipExeEnv = (Boolean) state.get(SKIP_EXE_ENV, Boolean.class);
	}
	
	public Serializable getUserState()
	{
		final State state = new State();
		state.put(UKEY_STEPSTATES, stepStates);
		// skipExeEnv is stored as a Boolean, matching the Boolean type that setUserState reads
		// back.
		state.put(SKIP_EXE_ENV, skipExeEnv);
		return state.asSerializable();
	}
	
	@NoAlgoValidation
	private final static class ExternalAppWbAlgo extends ExternalAppBaseAlgo
	{
		public ExternalAppWbAlgo(final ApplicationContext applicationContext, final String name, final ServerCommandReference ref)
		{
			super(applicationContext, name, ref);
			createChannels();
		}

		public void calculate(final OutputHandler handler, final CallableExecutor objectModificationExecutor)
				throws AlgoException, InterruptedException
		{
			// Local calculation always throws, so results can come only from remote execution.
			throw new AlgoException("Execution on workbench not supported");
		}
	}

	/**
	 * Remove grid execution for the selected algorithm
	 */
	private static void removeGridExecution(final ActionManager actionManager, final String classKey) 
	{

		// Iterates over a copy, so unattaching environments inside the loop does not change the
		// list being walked.
		final List<AlgoExecutionEnvironment> envs = new ArrayList<>(
				actionManager.getExecutionEnvironmentsForAction(classKey)
		);

		for (AlgoExecutionEnvironment executionEnvironment : envs) {
			if (executionEnvironment instanceof RemoteAlgoExecutionEnvironment) {
				
				// Only remote environments backed by a server grid are unattached; other remote
				// environments and local ones stay.
				if (((RemoteAlgoExecutionEnvironment) executionEnvironment).getExecutionEnvironment() instanceof ServerGridExecutionEnvironment) {
					actionManager.unattachExecutionEnvironmentForAction(classKey, executionEnvironment);
				}
				
			}
		}
	}
	
	/**
	 * Calculate what parameters to use during the execution of the external application
	 */
	private static void calculateParameters(final CommandLineExecuterParameters params) {
		
		// User arguments are added first and post-processing-only ones after them, so when both
		// share an id the later put wins; for example, two arguments with id a leave only the
		// post-processing one in the map.
		final List<UserClArg> allUserArgs = new ArrayList<>();
		
		allUserArgs.addAll(params.getUserArguments());
		allUserArgs.addAll(params.getUserArgumentsForPostProcessingOnly());
		
		final HashMap<String, Object> allParams = new HashMap<>();
		// Override the current parameters in the parameters with the calculated parameters 
		params.setParameters(allParams);
			
		for (UserClArg userClArg : allUserArgs) {
			final String key = userClArg.getId();
			allParams.put(key, userClArg);
		}
	}

	@Override
	public InstalledTemplateCommand getExternalApplication() {
		// Returns the installation last set by the constructor or by updateCachedVersion.
		return cachedExternalAppInstallation;
	}

	public ExtAppExecutionContext getExecutionContext() {
		return executionContext;
	}
	
}
