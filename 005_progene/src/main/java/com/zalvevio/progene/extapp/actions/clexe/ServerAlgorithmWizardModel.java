/*
 * A wizard that starts a command-line external application on the server. The first step picks an
 * execution environment. Its fixed next step is either the parameter step, the save-location step,
 * or nothing, chosen once in the constructor. On finish the chosen environment, the output folder
 * and the application's command parameters are packed into the master command-line-executer
 * command, which is run through the server facade. When an argument uploads a binary object, the
 * run is wrapped in a busy window.
 */
package com.zalvevio.progene.extapp.actions.clexe;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationProvider;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.ExeEnvStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.dialog.BusyWindow;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.UrlParameterHelper;
import com.zalvevio.api.server.command.RemoteAlgoExecutionEnvironment;
import com.zalvevio.api.server.command.client.PublicCommandKeys;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.master.CommandLineExecuterMasterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.TypeBinaryObject;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.executionenvironment.ServerExecutionEnvironment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerAlgorithmWizardModel extends ClcWizardModel
{
	private final ServerCommandReference ref;
	private final SaveInFolderStep saveStep;
	final private ExeEnvStepModel firstStep;

	/**
	 * Wizard to start an External Application on the Server
	 * -Select from any of the enabled environments
	 * -Enter the input parameters, if there are any
	 * -Select the place for newly created elements on the Server
	 */
	public ServerAlgorithmWizardModel(WorkbenchManager manager, InstalledTemplateCommand externalApplication, List<AlgoExecutionEnvironment> executionEnvironments) throws Exception {
		// The steps are built only after ref and saveStep are assigned, because
		// createNewInputParamStep reads both.
		super(manager);
		this.ref = externalApplication.getNewTemplateCommand();
		this.saveStep = new ServerAlgorithmSaveStepModel();
		
		ExternalApplicationProvider eaProvider = () -> externalApplication;
		
		// There is no export object and no preset exporter, so only the server-persistence check
		// applies, and the restriction text reads "Select Save location for new elements".
		saveStep.setTypeRestrictor(new ServerParameterRestrictor(manager, null, null, "Save location for new elements"));
		ClcWizardStepModel inputParamStep = createNewInputParamStep();                 
		// The next-step provider always returns the step chosen above; a null there makes the
		// environment step the last one.
		firstStep =  new ExeEnvStepModel(executionEnvironments, new ClcWizardStepModel.NextStepProvider(){
			@Override
			public ClcWizardStepModel getNextStep()
			{
				return inputParamStep;
			}
		}, () -> eaProvider);

	}

	
	
	protected String getObjectSelectionDescription()
	{
		return "Select the Input Elements on the Server";
	}

	@Override
	public void finish()
	{
		super.finish();
		// The field is copied into a local here because the local ref declared below shadows it,
		// and the Runnable still needs the command.
		final ServerCommandReference selectedAlgo = ref;
		final ServerExecutionEnvironment selectedExecutionEnvironment =  ((RemoteAlgoExecutionEnvironment)firstStep.getSelectedAlgoExecutionEnvironment()).getExecutionEnvironment();
		
		final ClcUrlParameter ref;
		
		// Only the first selected object counts: a folder is used as the insertion point, and any
		// other object contributes its parent. With no selection the output destination stays
		// null.
		ClcObject[] so = saveStep.getSelectedObjects();
		if (so != null)
		{
			ClcObject firstSelectedObject = so[0];
			PersistenceStructure insertionPoint;
			if(firstSelectedObject instanceof FolderObject)
			{
				insertionPoint = (PersistenceStructure) firstSelectedObject;
			}
			else
			{
				insertionPoint = (PersistenceStructure) firstSelectedObject.getParent();
			}
			ref = UrlParameterHelper.createFrom(insertionPoint);
		}
		else
		{
			ref = null;
		}
		try
		{
			// This catch handles failures from the direct call only. Failures raised inside the
			// Runnable are logged and reported there with their own message.
			if(doesBinaryUpload(selectedAlgo))
			{
				
				BusyWindow.showBusyMessage("Uploading file to server", getManager().getCurrentMainFrame(), new Runnable() {
					@Override
					public void run()
					{
						try
						{
							executeOnserver(selectedExecutionEnvironment, selectedAlgo, ref);
						}
						catch (ServiceException e)
						{
							ClcLogger.getLogger(ClcLogger.Plugin, ServerAlgorithmWizardModel.class).warn("Failed uploading to server "+ e.getMessage());
							ClcMessages.showError(getManager().getCurrentMainFrame(), "Server Process Error", "Could not initiate \"" + selectedAlgo.getName() + "\" on the Server", e, null);
						}
					}
				});
			}
			else
			{
				executeOnserver(selectedExecutionEnvironment, selectedAlgo, ref);
			}
		}
		catch (ServiceException e)
		{
			ClcLogger.getLogger(ClcLogger.Plugin, ServerAlgorithmWizardModel.class).warn("Failed initiating  "+ selectedAlgo.getName() +": "+ e.getMessage());
			ClcMessages.showError(getManager().getCurrentMainFrame(), "Server Process Error", "Could not initiate \"" + selectedAlgo.getName() + "\" on the Server", e, null);
		}

	}
	/**
	 * Returns true only when the parameters are command-line-executer parameters and at least one
	 * user argument is a TypeBinaryObject. Any other parameter type gives false.
	 */
	private boolean doesBinaryUpload(ServerCommandReference selectedAlgo)
	{
		boolean doesBinaryUpload = false;
		ServerCommandParameters params = selectedAlgo.getCommandParameters();
		if(params instanceof CommandLineExecuterParameters)
		{
			CommandLineExecuterParameters cmdParams = (CommandLineExecuterParameters)params;
			List<UserClArg> userArgs = cmdParams.getUserArguments();
			for(UserClArg userClArg : userArgs)
			{
				if(userClArg instanceof TypeBinaryObject)
				{
					doesBinaryUpload= true;
					break;
				}
			}
		}
		return doesBinaryUpload;
	}
		
	/**
	 * The command's parameters must be CommandLineExecuterParameters, because the cast below is
	 * unchecked. The master command is loaded fresh by its public key, and its parameters carry
	 * the environment, the output insertion point (possibly null), the application's own
	 * parameters, and its id and name.
	 */
	private void executeOnserver(ServerExecutionEnvironment selectedExecutionEnvironment, ServerCommandReference serverCommandLineCommandReference, ClcUrlParameter outPutDestination) throws ServiceException
	{
		CommandLineExecuterParameters clExeParams = (CommandLineExecuterParameters) serverCommandLineCommandReference.getCommandParameters();
		
		Set<Map.Entry> genericParams = clExeParams.getParameters().entrySet();
		
		
		ServerCommandReference masterCmd = getCommand(PublicCommandKeys.COMMAND_LINE_EXECUTER_KEY);
		CommandLineExecuterMasterParameters masterParams = (CommandLineExecuterMasterParameters) masterCmd.getCommandParameters();
		// Under the Map contract, clearing the entry set view removes every mapping from the
		// application's generic parameter map before that map travels inside the master
		// parameters.
		genericParams.clear();
		masterParams.setExecutionEnvironment(selectedExecutionEnvironment);
		masterParams.setCommandLineOutputInsertionPoint(outPutDestination);
		masterParams.setCommandLineExecuterParameters(clExeParams);
		masterParams.setCommandLineExecuterCommandId(serverCommandLineCommandReference.getId());
		masterParams.setCommandLineExecuterCommandName(serverCommandLineCommandReference.getName());
		ServerFacadeImpl.getFacade().execute(masterCmd);
	}

	final SaveInFolderStep getSaveStep()
	{
		return saveStep;
	}

	/**
	 * A parameter step with user-visible parameters is shown first. Without them, the save step is
	 * shown if the command imports results. Otherwise null is returned, so the wizard can finish
	 * right after the environment step.
	 */
	private final ClcWizardStepModel createNewInputParamStep()
	{
		ServerAlgorithmParamStepModel paramStep = new ServerAlgorithmParamStepModel(this, ref);
		if(paramStep.getNumberOfUserVisibleParameters() > 0)
		{
			return paramStep;
		}
		else if(paramStep.doesImport()) {
			return getSaveStep();
		} 
		else {
			return null;
		}
	}
	
	
	
	private ServerCommandReference getCommand(String commandID) throws ServiceException
	{
		return ServerFacadeImpl.getFacade().getServerCommandRefLoaded(commandID);
	}
	
	
	public String getDescription()
	{
		return "Run external application - " + ref.getName();
	}
	
	@Override
	protected ClcWizardStepModel getFirstStep()
	{
		return firstStep;
	}
	
	/**
	 * The step history is ignored. Finishing is allowed only on a step with no successor that is
	 * itself committable, for example the save step once a server folder is selected.
	 */
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory)
	{
		return getCurrentStep().next() == null && getCurrentStep().isCommitable();
	}
	
	/**
	 * These three methods delegate the skip preferences and decisions to the environment step.
	 */
	public boolean skipFirstStep()
	{
		return firstStep.doesUserPreferToSkipThisStep();
	}
	
	public boolean shouldSkipFirstStepThisTime()
	{
		return firstStep.shouldSkipThisStepThisTime();
	}
	public void setSkipFirstStep(boolean skip)
	{
		firstStep.setSkipThisStep(skip);
	}
}
