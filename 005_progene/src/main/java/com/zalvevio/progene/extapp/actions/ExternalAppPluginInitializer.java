/*
 * Adds external applications configured on the server to the workbench as actions for each login
 * session and removes them again on logout and before exit, except in limited licence mode. The
 * init step gets an external-application action manager from its factory and only then registers a
 * login listener, a logout listener and this object as an exit listener, so every callback finds
 * the manager field set. After a successful login, the enabled entries of the server's
 * template-command configuration go to the manager under the "external_applications_group" root.
 * Entries the manager skips because an action with the same key already exists are listed in an
 * information dialog the user can turn off.
 */
package com.zalvevio.progene.extapp.actions;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider;
import com.zalvevio.api.extapp.ExternalApplicationsActionManager;
import com.zalvevio.api.extapp.ExternalApplicationsActionManagerFactory;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.ExitListener;
import com.zalvevio.api.free.workbench.ExitVetoException;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.api.server.facade.model.SecurityWarnings;
import com.zalvevio.api.server.facade.model.login.LogOutVeto;
import com.zalvevio.api.server.facade.model.login.LoginListener;
import com.zalvevio.api.server.facade.model.login.LoginManager;
import com.zalvevio.api.server.facade.model.login.LogoutListener;
import com.zalvevio.client.thin.model.CLCClientSession;
import com.zalvevio.client.thin.model.admin.configuration.ServerConfigurationModule;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.TemplateCommandManagerConfiguration;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public final class ExternalAppPluginInitializer extends PluginInitializer implements ExitListener {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Plugin, ExternalAppPluginInitializer.class);
	private ExternalApplicationsActionManager externalApplicationsActionInstaller;
	
    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return "com.zalvevio.genomics.actions.export.ExportAlgoPluginInitializer";
    }

    @Override
    protected void init(WorkbenchManager manager) {
    	// In limited mode no manager is created and no listeners are registered, so nothing is
    	// installed.
    	if (manager.getLicenseManager().isLimited()) {
    		LOGGER.info("External Apps disabled in limited mode");
    	} else {
    		try {
				// If the factory throws, initInner is skipped, so no listener is registered and
				// none can reach the unset field.
				this.externalApplicationsActionInstaller = ExternalApplicationsActionManagerFactory.getInstance(manager);
				initInner(manager);
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException
					| ClassNotFoundException e) {
				LOGGER.error("Unable to initialize external applications", e);
			}
    	}
       
    }

	private void initInner(WorkbenchManager manager) {
		LoginManager loginManager = ServerFacadeImpl.getFacade().getLoginManager();
        loginManager.addListener(new LoginListener() {
			@Override
			public void loginSucceeded(CLCClientSession clientSession, SecurityWarnings warnings) {
				loadExternalApplications(clientSession);
			}

			@Override
			public void loginFailedServiceException(ServiceException serviceException) {
			}

			@Override
			public void loginFailedNotAuthorized(ServiceException serviceException) {
			}
		});
        
        loginManager.addListener(new LogoutListener() {
			@Override
			public LogOutVeto logoutImminent(CLCClientSession clientSession) {
				// Logout is never vetoed; the empty reason goes with the false flag.
				return new LogOutVeto(false, "");
			}

			@Override
			public void logoutSucceeded() {
				// Uninstall goes through Edt.execute, the same call installActions is handed to,
				// so installing and removing actions go through the same route.
				Edt.execute(() -> {
					externalApplicationsActionInstaller.unInstallExternalAppActions("external_applications_group");
				});
			}

			@Override
			public void logoutFailed(Throwable caught) {
			}
        	
		});
        getManager().addExitListener(this);
	}

	private final void loadExternalApplications(CLCClientSession clientSession) {
		try {
			// Fetched on the thread that delivered the login callback; only the installation is
			// handed to Edt.execute.
			TemplateCommandManagerConfiguration configuredExternalApps = ServerFacadeImpl.getFacade().<TemplateCommandManagerConfiguration>getServerConfiguration(ServerConfigurationModule.SUBSYSTEM_TEMPLATE_COMMAND);
			
			// Disabled entries are dropped here, so installActions and the dialog only ever see
			// enabled applications.
			List<InstalledTemplateCommand> enabledExternalApps = configuredExternalApps.getInstalledTemplateCommands().stream().filter(ea -> ea.isEnabled()).collect(Collectors.toList());
			Edt.execute(() -> {
				installActions(enabledExternalApps, clientSession);
			});
			
		} catch (ServiceException e) {
			// A failed fetch is only logged, so the session runs with no external-application
			// actions and no dialog.
			LOGGER.info("Failed to retrieve external applications from the server: " + e.getMessage());
		}
	}
    
	private final void installActions(List<InstalledTemplateCommand> externalApps, CLCClientSession clientSession) {
		
		// The returned list holds the configurations the manager skipped; the dialog is built only
		// when it is non-empty.
		var nonInstalled = externalApplicationsActionInstaller.installExternalApplicationActions(externalApps, "external_applications_group", ExternalApplicationContextProvider.ExtAppExecutionContext.CLC_SERVER_DIRECT);
		
		if (!nonInstalled.isEmpty()) {
			boolean one = nonInstalled.size() == 1;
			// The server name and app names are inserted into a format string, so any "%" in them
			// is doubled to print literally, and the names are joined with "%n" so each goes on
			// its own line. With one skipped app the arguments give "This external application
			// from "S" was not installed because it is already present…", with several "These
			// external applications … were … they are…".
			String msgParam = "%1$s external application%2$s from "
					+ "\"" + String.valueOf(clientSession.getServerName()).replace("%", "%%") + "\" %3$s not installed because %4$s already present in "
					+ "your workbench from another source:%n%n" 
					+ nonInstalled.stream().map(e -> String.valueOf(e.getNewTemplateCommand().getName()).replace("%", "%%")).collect(Collectors.joining("%n"));
			String message;
			if (one) {
				message = String.format(msgParam, "This", "", "was", "it is");
			} else {
				message = String.format(msgParam, "These", "s", "were", "they are");
			}
			String neverShowDialogAgainKey = "ext_apps_not_installed_key";
			ClcMessages.NeverShowAgainResult neverShowDialogAgain = new ClcMessages.NeverShowAgainResult();
			// The dialog appears only while the stored setting for this key allows it.
			if (getManager().getUserSettingsManager().shouldDialogShow(neverShowDialogAgainKey)) {
				ClcMessages.showInformation(
						getManager().getCurrentMainFrame(),
						message,
						"External application" + (one ? "" : "s") + " not installed", neverShowDialogAgain
						);
				// The stored flag is the inverse of the "never show again" tick, so ticking it
				// suppresses every later dialog.
				getManager().getUserSettingsManager().setDialogShouldShow(neverShowDialogAgainKey, !neverShowDialogAgain.isSet());
			}
		}
		
	}

	/**
	 * @see com.zalvevio.api.free.workbench.ExitListener#prepareExit()
	 */
	@Override
	public void prepareExit() throws ExitVetoException {
		// Removes the actions under the root group before the workbench exits; this method never
		// throws the veto exception.
		externalApplicationsActionInstaller.unInstallExternalAppActions("external_applications_group");
	}
	
	/**
	 * @see com.zalvevio.api.free.workbench.ExitListener#exit()
	 */
	@Override
	public void exit() {
	}
}
