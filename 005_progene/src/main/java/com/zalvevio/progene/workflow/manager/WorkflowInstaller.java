/*
 * Installs a workflow package file either into the local workbench or onto the server the client
 * is logged in to. Both paths first look for an installed workflow with the same id. If one is
 * found and installation is not forced, the user is asked whether to replace it, and a forced run
 * uninstalls the old workflow before installing. Local installation runs as a ClcProcess
 * registered with the workbench process manager, and may first ask for a folder for bundled
 * reference data. Server installation runs on its own thread: it uploads the file through the
 * plugin management command, polls until the command is done and reports the outcome in dialogs on
 * the event thread. The package file is resolved lazily and cached, so subclasses can supply it
 * through getInstallationFile.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.base.process.ProcessListener;
import com.zalvevio.api.base.process.ProcessListenerAdapter;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.persistence.readonly.ReadOnlyPersistenceContainer;
import com.zalvevio.api.clc.workflow.WorkflowServerTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.clientserver.session.facade.CommandOutputDestiller;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.server.command.CommandHelper;
import com.zalvevio.api.server.command.client.PublicCommandKeys;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.api.server.facade.model.CLCServerFacade;
import com.zalvevio.client.thin.interpretation.QualificationInterpreter;
import com.zalvevio.client.thin.model.CLCClientSession;
import com.zalvevio.client.thin.model.ServerInformation;
import com.zalvevio.client.thin.model.command.ServerCommandOutput;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.plugin.ServerPluginManagementCommandReference;
import com.zalvevio.client.thin.model.command.plugin.ServerPluginManagementParameters;
import com.zalvevio.client.thin.model.exceptions.CommandNotFoundException;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.client.thin.model.exceptions.ThinException;
import com.zalvevio.client.thin.model.modules.PrivilegedModuleName;
import com.zalvevio.client.thin.model.processes.ClcProcessReflection;
import com.zalvevio.client.thin.model.qualification.QualificationReport;
import com.zalvevio.client.thin.model.qualification.QualificationReportWorkflow;
import com.zalvevio.server.model.SOAPBinaryData;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JOptionPane;

import org.slf4j.Logger;

/**
 * A helper class that installs a workflow on a workbench or on a server
 */
public class WorkflowInstaller<T extends Workflow> {
	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowInstaller.class.getSimpleName());
	public static final String NO_PERMISSIONS = "You do not have the permissions to install the workflow on the server or upload is not allowed";
    public static final String NO_SERVER_SUPPORT_OF_WORKFLOWS = "The server does not support workflows";

	private static final String UNINSTALLING_TEXT = "Uninstalling the currently installed workflow";
	private static final String INSTALLING_TEXT = "Installing the new workflow";
	/**
	 * Supplies the process manager, workflow manager, action manager and main frame used for
	 * dialogs.
	 */
	protected WorkbenchManager manager;
	/**
	 * May be null after construction; checkInstallationFile fills it once from getInstallationFile
	 * and then keeps that value for every later step.
	 */
	private File installationFile;
	/**
	 * The local duplicate check allows this to be null, but the server path calls its methods, so
	 * server installation needs a non-null workflow.
	 */
	protected final T workflow;
	/**
	 * Parent window of the wizard that asks where bundled reference data should go.
	 */
	private final Dialog owner;
	/**
	 * Base for installation processes. errors stays null unless an installation failure stores its
	 * messages there.
	 */
	abstract static class InstallationProcess extends ClcProcess {
		List<String> errors;
		private InstallationProcess(ApplicationContext applicationContext){
			super(applicationContext);
		}

		public final List<String> getErrors() {
			return errors;
		}
	}
	/**
	 * Starts without a package file, so the file is later obtained through getInstallationFile.
	 */
	protected WorkflowInstaller(WorkbenchManager manager, T workflow, Dialog owner) {
		this(null, manager, workflow, owner);
	}

	@SuppressWarnings("unused")
	WorkflowInstaller(File installFile, WorkbenchManager manager, T workflow, Dialog owner) {
		installationFile = installFile;
		this.manager = manager;
		this.workflow = workflow;
		this.owner = owner;
	}


	/**
	 * Called by checkInstallationFile only while the cached file is null. This default returns the
	 * same field, so without an override a missing file stays missing.
	 */
	protected File getInstallationFile(T workflow) {
		return installationFile;
	}

	/**
	 * Handles the low-level installation of a workflow
	 *
	 * @param forceInstallation - forces the installation, uninstalling an already installed workflow with the same id
	 */
	private WorkflowInstallation installLocal(final boolean forceInstallation, ProcessListener listener) {
		// The duplicate check reads the workflow id from the package itself, not from the workflow
		// field.
		Workflow alreadyInstalledLocally = isAlreadyInstalledLocally();
		if (alreadyInstalledLocally != null && !forceInstallation) {
			// When workflow is null this is false, so the duplicate is reported as a different
			// version.
			boolean sameVersion = workflow != null && workflow.getVersion() == alreadyInstalledLocally.getVersion();
			return WorkflowInstallation.duplicate(CreateList.of(), sameVersion, alreadyInstalledLocally);
		}

		//check and possibly get additional reference data
		PersistenceContainer insertionPoint = null;

		// Only packages with bundled data need a target folder. Cancelling that choice returns a
		// failed result before any process is created.
		if (WorkflowBaseTool.hasBundledData(checkInstallationFile())) {
			insertionPoint = getInsertionPointForBundledData();
			if (insertionPoint == null) {
				return WorkflowInstallation.failed("nothing selected");
			}
		}

		// The process is registered before it starts so it appears in the process manager. This
		// method returns at once with a "process" result, so the caller learns only that
		// installation began.
		ClcProcess process = new LocalInstallProcess(manager, forceInstallation, alreadyInstalledLocally, insertionPoint, listener);
		manager.getProcessManager().addProcess(process);
		process.start();
		return WorkflowInstallation.process(WorkflowInstallation.Location.LOCAL);
	}

	/**
	 * Shows a single-step wizard for picking a folder. Returns the container of the first selected
	 * object, or null if the user cancels or selects nothing.
	 */
	private PersistenceContainer getInsertionPointForBundledData() {
		SaveInFolderStep saveInFolderStep = new SaveInFolderStep();
		// Read-only containers are hidden because bundled data cannot be written into them.
		saveInFolderStep.setTypeRestrictor(new MultiSelectClassRestrictor(new Class<?>[]{ClcObject.class}, "Save in folder") {
			@Override
			public boolean showContainer(PersistenceContainer container) {
				//cannot insert data into read only container
				return !(container instanceof ReadOnlyPersistenceContainer);
			}
		});
		ClcWizardDialog cwd = new ClcWizardDialog(owner, new ClcWizardModel(manager) {
			@Override
			public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
				// Finish stays disabled until at least one object is selected.
				return !Null.isEmpty(saveInFolderStep.getSelectedObjects());
			}

			@Override
			protected ClcWizardStepModel getFirstStep() {
				return saveInFolderStep;
			}

			@Override
			public String getDescription() {
				return "Location for bundled reference data";
			}
		});
		cwd.setSingleStep(true);
		cwd.setVisible(true);
		if (!cwd.userHasApproved()) {
			return null;
		}
		ClcObject[] selectedObjects = saveInFolderStep.getSelectedObjects();
		if (!Null.isEmpty(selectedObjects)) {
			// Only the first selection counts: if two folders are chosen, data goes into the
			// first.
			return PersistenceUtil.asContainer(selectedObjects[0]);
		}
		return null;
	}

	/**
	 * Scans the zip entries until it finds workflow.properties. That entry is copied to a temp
	 * file marked for deletion on exit, and its "id" property is looked up in the workflow
	 * manager. Returns null when the entry is missing, when reading fails (the error is logged),
	 * or when no workflow with that id is installed.
	 */
	private Workflow isAlreadyInstalledLocally() {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(checkInstallationFile()))) {
			ZipEntry e;
			String entryName;
			while ((e = zin.getNextEntry()) != null) {
				if ((entryName = e.getName()).equals("workflow.properties")) {
					File f = new File(FileUtil.getTempDir(), entryName);
					f.deleteOnExit();
					FileUtil.streamToFile(zin, f);
					Properties props = WorkflowBaseTool.readWorkflowProperties(f);
					return manager.getWorkflowManager().getWorkflow(props.getProperty("id"));
				}
			}
		} catch (IOException e1) {
			LOGGER.error("", e1);
		}
		return null;
	}

	/**
	 * Resolves the package file lazily, so the subclass hook runs at most once while it keeps
	 * returning a non-null file.
	 */
	private File checkInstallationFile() {
		if (installationFile == null) {
			installationFile = getInstallationFile(workflow);
		}
		return installationFile;
	}

	/**
	 * Here the duplicate reported is the workflow being installed, and the version check compares
	 * it with the server's reference.
	 */
	private WorkflowInstallation installOnServer(final boolean forceInstallation) {
		ServerCommandReference isAlreadyinstalled = isAlreadyInstalledOnServer();
		if (isAlreadyinstalled != null && !forceInstallation) {
			return WorkflowInstallation.duplicate(CreateList.of(), workflow.getVersion() == isAlreadyinstalled.getVersion(), workflow);
		}

		// ServerInstaller runs on a new plain thread, so the caller gets a "process" result before
		// the upload starts.
		new Thread(new ServerInstaller(forceInstallation, isAlreadyinstalled)).start();
		return WorkflowInstallation.process(WorkflowInstallation.Location.SERVER);
	}

	/**
	 * Server ids are plugin ids, so the workflow's simple id is converted before matching. A
	 * ServiceException is logged and treated as "not installed", which returns null.
	 */
	private ServerCommandReference isAlreadyInstalledOnServer() {
		try {
			return IterableTools.filter(WorkflowServerTool.getInstalledWorkflows(), new Filter<ServerCommandReference>() {
				@Override
				public boolean doesInclude(ServerCommandReference serverCommandReference) {
					return serverCommandReference.getId().equals(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId()));
				}
			});
		} catch (ServiceException e) {
			LOGGER.error("", e);
		}
		return null;
	}

	/**
	 * Installs a workflow locally
	 *
	 * @return true if the installation was "successful". NOTE: this method might return true even if the user has to wait for the install process to finish :-)
	 */
	public boolean installLocal(ProcessListener listener) {
		WorkflowInstallation installLocal = installLocal(false, listener);
		if (installLocal.isDuplicate()) {
			if (shallForceInstallation(installLocal.getDuplicate())) {
				installLocal(true, listener);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Installs a workflow on the linked server.
	 *
	 * @return true if the installation was "successful".
	 * NOTE: this method might return true even if the user has to wait for the install process to finish :-)
	 */
	public boolean installOnServer() {
		// The login, permission and workflow-support checks run in this order. The first one that
		// fails shows an error and stops installation.
		if (!isLoggedIn()) {
			ClcMessages.showError(
					manager.getCurrentMainFrame(),
					"Not logged in",
					"You are not logged in to a CLC Server"
			);
			return false;
		}
		if (!hasServerPermissions()) {
			ClcMessages.showError(
					manager.getCurrentMainFrame(),
					"Not authorized",
					NO_PERMISSIONS
			);
			return false;
		}
        if (!serverSupportsWorkflows()) {
            ClcMessages.showError(
                    manager.getCurrentMainFrame(),
                    "Not supported",
                    NO_SERVER_SUPPORT_OF_WORKFLOWS
            );
            return false;
        }
		// Same duplicate handling as the local path: a non-forced attempt first, then a forced
		// attempt only after the user confirms.
		if (installOnServer(false).isDuplicate()) {
			if (shallForceInstallation(workflow)) {
				installOnServer(true);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Permission needs four things: a login session, known server information, binary upload
	 * allowed, and the WORKFLOWS privileged module among the session's modules. If any is missing
	 * the method returns false.
	 */
	public static boolean hasServerPermissions() {
		LoginManagerImpl loginManager = LoginManagerImpl.getManager();
		CLCClientSession loginSession = loginManager.getLoginSession();
		ServerInformation si = loginManager.getServerInformation();
		if (loginSession != null && si != null && si.isBinaryUploadAllowed()) {
			Set<PrivilegedModuleName> accessibleModules = loginSession.getSessionPrivilegedModules();
			return accessibleModules != null && accessibleModules.contains(PrivilegedModuleName.WORKFLOWS);
		}
		return false;
	}

    public static boolean isLoggedIn() {
        return ServerFacadeImpl.getFacade().getLoginManager().isLoggedIn();
    }

    /**
     * Missing server information counts as "not supported". Otherwise only the product id
     * "clcbioinformaticsdb" is rejected.
     */
    public static boolean serverSupportsWorkflows() {
        ServerInformation serverInformation = LoginManagerImpl.getManager().getServerInformation();
        if (serverInformation == null) {
            ClcLogger.Workflow.warn("Failed to detect if server supports workflows");
            return false;
        }
        String productId = serverInformation.getProductId();
        boolean isBioDB = "clcbioinformaticsdb".equals(productId);
        return !isBioDB;
    }

    /**
     * Hook that LocalInstallProcess calls after a successful local install. The server path never
     * calls it, and the default does nothing.
     */
    protected void installationWasSuccessful(WorkflowInstallation.Location local) {
	}


	/**
	 * The id shown to the user is converted back to the simple id. The method returns true only
	 * when the confirm dialog returns the value 3.
	 */
	private boolean shallForceInstallation(Workflow duplicate) {
		String uniqueId = WorkflowIdClassification.getSimpleIdFromPluginId(duplicate.getUniqueId());
		int confirm = ClcMessages.showConfirm(
				manager.getCurrentMainFrame(),
				"A workflow with the id " + uniqueId + " is already installed.\nDo you want to force the installation, which uninstalls the existing workflow?\nBe aware that the configuration of the existing workflow will then be gone!",
				"Workflow is already installed",
				JOptionPane.YES_NO_OPTION,
				ClcMessages.getDimensionForLongMessage(),
				null
		);
		return confirm == 3;
	}


	/**
	 * Local installation process. It reports progress through a ProgressMeasurer and forwards
	 * state changes to the caller's listener.
	 */
	private final class LocalInstallProcess extends InstallationProcess {
		private final boolean forceInstallation;

		private final Workflow alreadyInstalledLocally;

		private final Activity activity;

		private final PersistenceContainer insertionPoint;

		private LocalInstallProcess(ApplicationContext applicationContext, boolean forceInstallation, Workflow alreadyInstalledLocally, PersistenceContainer insertionPoint, ProcessListener listener) {
			super(applicationContext);
			this.forceInstallation = forceInstallation;
			this.alreadyInstalledLocally = alreadyInstalledLocally;
			this.insertionPoint = insertionPoint;
			activity = new ProgressMeasurer();


			// The listener is attached to the process manager as a whole, so events are filtered
			// to pass on only those for this process instance.
			if (listener != null) {
				manager.getProcessManager().addProcessListener(new ProcessListenerAdapter() {
					@Override
					public void currentProcessStateChanged(ClcProcess process) {
						if (process == LocalInstallProcess.this) {
							listener.currentProcessStateChanged(process);
						}
					}
				});
			}


		}

		/**
		 * Progress runs from 0.1 at the start, to 0.2 if an old workflow is uninstalled, through a
		 * child activity weighted 0.8 for the install itself, and reaches 1.0 only on success.
		 */
		@Override
		public void run() {

			WorkflowManager workflowManager = manager.getWorkflowManager();
			File wfFile = checkInstallationFile();


			activity.setCurrentActivity(INSTALLING_TEXT);
			activity.setProgress(0.1);

			// then we uninstall if the user wants to force the installation
			if (alreadyInstalledLocally != null) {
				// Uninstalling needs both an existing installation and a forced run. In practice
				// the non-forced path returns earlier and never reaches this process with a
				// duplicate.
				if (forceInstallation) {
					activity.setCurrentActivity(UNINSTALLING_TEXT);
					activity.setProgress(0.2);
					workflowManager.uninstallWorkflow(alreadyInstalledLocally);
				}
			}

			activity.setCurrentActivity(INSTALLING_TEXT);
			try {
				// The install can still fail without throwing. Failure messages come back in the
				// returned installation result and are copied into errors.
				WorkflowInstallation installWorkflow = workflowManager.installWorkflow(wfFile, activity.getChildActivity(0.8), insertionPoint);
				if (installWorkflow.isSuccess()) {
					installationWasSuccessful(WorkflowInstallation.Location.LOCAL);
					setTerminationReason(ClcProcess.TerminationReason.FINISHED_NORMALLY);
					activity.setProgress(1d);
				} else {
					setTerminationReason(ClcProcess.TerminationReason.ERROR_OCCURRED);
					errors = installWorkflow.errors();
					activity.setCurrentActivity(IterableTools.toString(installWorkflow.errors(), ", "));
				}


			} catch (Throwable t) {
				LOGGER.error("Failed to install workflow", t);
				setTerminationReason(ClcProcess.TerminationReason.ERROR_OCCURRED);
				String message = t.getMessage();
				if(message == null){
					message = t.toString();
				}
				errors = List.of(message);
				activity.setCurrentActivity(message);
			}
			// Runs after both the success and the error branch, so the process is always stopped.
			doStop();


		}

		@Override
		public void cleanup() {
			activity.stopProcess();
		}

		@Override
		public boolean isSuspendable() {
			return false;
		}

		@Override
		public boolean isStoppable() {
			return true;
		}

		@Override
		public String getStatusDescription() {
			return activity.getCurrentActivity();
		}

		/**
		 * Turns the fraction into a truncated percent, for example 0.555 becomes 55.
		 */
		@Override
		public int getProgress() {
			return (int) (activity.getProgress() * 100d);
		}

		@Override
		public String getDescription() {
			return "Install workflow";
		}

		@Override
		public String getDescToolTip() {
			return getDescription();
		}
	}

	/**
	 * Runs the server install in three phases: an optional uninstall, an upload and execute, then
	 * polling for the result. Each phase returns early when it fails.
	 */
	private final class ServerInstaller implements Runnable {
		private final boolean forceInstallation;
		private final ServerCommandReference isAlreadyinstalled;

		private ServerInstaller(boolean forceInstallation, ServerCommandReference isAlreadyinstalled) {
			this.forceInstallation = forceInstallation;
			this.isAlreadyinstalled = isAlreadyinstalled;
		}


		/**
		 * Fetches the plugin management command reference, wraps the local file as SOAP binary
		 * data under the file's name, and sets the INSTALL_PLUGIN operation on that reference's
		 * parameters.
		 */
		private ServerPluginManagementCommandReference prepareServerCommand(File localTmpFile) throws CommandNotFoundException, ServiceException {
			ServerPluginManagementCommandReference pluginCmd = (ServerPluginManagementCommandReference) CommandHelper.getInstance().getServerCommandReference(PublicCommandKeys.PLUGIN_MANAGEMENT_COMMAND_KEY);
			ServerPluginManagementParameters cmdParams = pluginCmd.getCommandParameters();
			//package up the file for the install command
			SOAPBinaryData bd = new SOAPBinaryData();
			bd.dataHandler = new DataHandler(new FileDataSource(localTmpFile));
			bd.setDataName(localTmpFile.getName());
			cmdParams.setOperation(ServerPluginManagementParameters.Operation.INSTALL_PLUGIN);
			cmdParams.setCpaFileToInstall(bd);
			return pluginCmd;
		}

		@Override
		public void run() {
			final CLCServerFacade facade = ServerFacadeImpl.getFacade();


			File wfFile = checkInstallationFile();

			try {
				String id = workflow.getUniqueId();

				// first we uninstall the existing workflow if the installation is forced
				if (isAlreadyinstalled != null) {
					if (forceInstallation) {
						facade.workflowManagerUnInstall(isAlreadyinstalled.getId());
						// The client-side action for the old server workflow is registered under
						// the simple id plus "-server", so it is removed here along with the
						// server workflow.
						manager.getActionManager().deRegisterAction(id + "-server");
					}
				}

			} catch (ServiceException e) {
				msgFail("Failed to uninstall workflow", e);
				return;
			}

			// Stays empty unless execute succeeds. If the install call fails, the method returns
			// before the cleanup block below, so nothing is cleaned up.
			String executeId = "";
			// then we install
			try {
				ServerPluginManagementCommandReference cmd = prepareServerCommand(wfFile);
				executeId = facade.execute(cmd);


			} catch (ServiceException e) {
				msgFail("Failed to install workflow", e);
				return;
			}

			try {
				ClcProcessReflection sessionProcess = facade.getSessionProcess(executeId);

				// Iterate until done
				while (!sessionProcess.isDone()) {
					Thread.sleep(1000);
					sessionProcess = facade.getSessionProcess(executeId);
				}
				// The install counts as successful only when the finished process has no
				// exceptions. Otherwise only the first exception is checked here.
				ThinException exception = Null.firstFromCollection(sessionProcess.getProcessExceptions());
				if (exception == null) {
					String installedWorkflowId = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());
					String messageOK = "Installation was successful.\nPlease log out"+
					" of the server and back in again to make the workflow available"+
					" for use via the Workbench Toolbox menu.";
					
					
					// A qualification check chooses the message. Both messages report success, but
					// the second adds that server-side configuration is still needed.
					if(checkWorkflowServerInstallationStatusOK(facade, installedWorkflowId)) {
						msgOK(messageOK);				
					} else {
						msgOK(messageOK + "\n\nFurther configuration will be needed before it can be launched on the server. " +
								"Please contact your server administrator to check the installation of this workflow on the server.");
					}
				} else {
					ServerCommandOutput po = facade.getProcessOutput(executeId);
					CommandOutputDestiller cod = new CommandOutputDestiller(po);
					// Exceptions are read from the process output and rebuilt with the plugin
					// class loader, so they can be shown in the error dialog.
					List<Throwable> deserializedExceptions = cod.getExceptions(ApplicationContext.PLUGIN_CLASS_LOADER);
					msgFail("Failed to install workflow due to error on server", deserializedExceptions.toArray(new Throwable[0]));
				}
			} catch (ServiceException e) {
				msgFail("Failed to install workflow", e);
			} catch (InterruptedException e) {
				try {
					facade.doStopProcess(executeId);
					msgOK("The workflow installation was stopped.");
				} catch (ServiceException e1) {
					msgFail("Failed to stop workflow installation", e1);
				}
			} finally {
				try {
					// Removes the finished server process after success, failure or interruption.
					// A failure here is only logged at info level.
					facade.doRemoveTerminatedProcess(executeId);
				} catch (Exception e) {
					ClcLogger.Workflow.info("Failed to cleanup after installed workflow", e);
				}
			}


		}


		/**
		 * Logs the error first, then shows the dialog on the event dispatch thread, because this
		 * code runs on a background thread.
		 */
		private void msgFail(final String message, final Throwable... exceptions) {
			ClcLogger.Workflow.error(message, (Object[])exceptions);
			Edt.execute(new Runnable() {
				@Override
				public void run() {
					ClcMessages.showError(manager.getCurrentMainFrame(), "Workflow installation", message, Arrays.asList(exceptions), BugSubmission.CLC_URL);
				}
			});
		}

		private void msgOK(final String message) {
			Edt.execute(new Runnable() {
				@Override
				public void run() {
					ClcMessages.showInformation(manager.getCurrentMainFrame(), message, "Workflow installation");
				}
			});
		}

	}
	
	/**
	 * Loads the installed workflow's command reference and asks the server to qualify it. A
	 * ServiceException makes the method return false.
	 */
	public static boolean checkWorkflowServerInstallationStatusOK(CLCServerFacade facade, String installedWorkflowId) {

		try {
			ServerCommandReference serverWorkflow = facade.getServerCommandRefLoaded(installedWorkflowId);
			QualificationReport qualificationReport = facade.qualify(serverWorkflow);

			return configurationOk((QualificationReportWorkflow) qualificationReport);
		} catch (ServiceException e1) {
			return false;
		}
	}
	
	/**
	 * The configuration is fine only when the execution qualification refers to an installed
	 * command and the workflow parameters are valid for the administrator role.
	 */
	private static boolean configurationOk(QualificationReportWorkflow wReport) {

		if(QualificationInterpreter.refersToInstalledCommand(wReport.getExecutionQualification())) {			
			return QualificationInterpreter.parametersAreValidForRole(wReport.getWorkflowParameterCommons(), WorkflowRole.ADMINISTRATOR);
		} else {
			return false;
		}
	}

}
