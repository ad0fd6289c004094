/*
 * Drives one external application from its toolbox action through the wizard shown on the display.
 * The test installs a single server command line, with an integer "threads" argument, through the
 * action factory, attaches a server execution environment to the new action, and makes the current
 * navigator show a server folder. It then fires the action on the event thread and waits for the
 * wizard. It sets the spinner to 8, presses Next and Finish, and waits until the dialog has closed
 * and the server facade has recorded one more sent command. The assertions read that command's
 * application id, output folder and first user argument.
 */
package com.zalvevio.progene.extapp;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider.ExtAppExecutionContext;
import com.zalvevio.api.extapp.ExternalApplicationsActionManagerFactory;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.command.RemoteAlgoExecutionEnvironment;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.master.CommandLineExecuterMasterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.TypeInteger;
import com.zalvevio.client.thin.model.executionenvironment.ServerExecutionEnvironment;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.extapp.actions.ExternalAppActionGroup;
import com.zalvevio.progene.metadata.MetadataDialogs;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** An external application run from its toolbox action through its wizard on the display (entered behind the licence check). */
class ExternalAppWizardTest {
    static {
        // Runs once when the class loads, ahead of any test method.
        OnDisplay.use();
    }

    @Test
    void theParameterPageHandsTheValueTypedToTheCommandSent() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        ActionManager actions = manager.getActionManager();
        // Installed as the initializer does after its licence check (which the stand-in host refuses).
        ServerFacadeImpl server = (ServerFacadeImpl) ServerFacadeImpl.getFacade();
        // No user parameter group name is given, so the action for this command line is placed in
        // the root external-application group.
        CommandLineExecuterParameters line = ExternalAppsTest.commandLine(null, "fasta_import");
        // The only user argument, with default 1, so it sits at index 0, where the last assertion
        // reads the value 8.
        line.getUserArguments().add(new TypeInteger("threads", "Threads", "", 1));
        // The facade comes from a static getter, so clearing it keeps commands added by an earlier
        // test from installing extra actions.
        server.getExternalApplications().clear();
        server.getExternalApplications().add(new InstalledTemplateCommand(new ServerCommandReference("ea-sort", "Sort reads", line), true));
        ExternalApplicationsActionManagerFactory.getInstance(manager).installExternalApplicationActions(server.getExternalApplications(),
            ExternalAppActionGroup.CLASSKEY, ExtAppExecutionContext.CLC_SERVER_DIRECT);
        // The key joins the action class name, a '$' and the command id "ea-sort" given above; it
        // has to match that id.
        String key = "com.zalvevio.plugins.actions.extapp.ExternalAppWfAlgoAction$ea-sort";
        // The braces make an anonymous subclass of the environment; it is the only environment
        // attached to this action.
        actions.attachExecutionEnvironmentForAction(key, new RemoteAlgoExecutionEnvironment(new ServerExecutionEnvironment("server")) {});
        // The navigator shows a server folder: the save step offers it as the place for new elements.
        ServerPersistenceModel serverLocation = (ServerPersistenceModel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ServerPersistenceModel.class}, (proxy, method, args) -> null);
        // Every method of the proxy returns null, so the only thing the folder's location tells
        // the wizard is its ServerPersistenceModel type.
        FolderObject results = new FolderObject("results", serverLocation);
        results.setPersistenceModel(serverLocation);
        manager.getWorkspaceManager().getCurrentWorkspace().setCurrentNavigator(navigatorShowing(results));

        ClcAction sort = actions.getAction(key);
        // Counted before the run, so the wait and the read below look at the command this run
        // adds, at index sent.
        int sent = server.getSentCommands().size();
        // Queued on the event thread with a null event, so this thread stays free to wait for the
        // wizard that the action opens.
        OnDisplay.later(() -> sort.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // The only environment, the server, is passed over; ServerAlgorithmParamView: the user sets 8 threads.
        OnDisplay.until(() -> OnDisplay.find(wizard, JSpinner.class, JSpinner::isShowing) != null);
        OnDisplay.edt(() -> {
            // The value is changed on the event thread, where Swing components are meant to be
            // touched.
            OnDisplay.find(wizard, JSpinner.class, JSpinner::isShowing).setValue(8);
            return null;
        });
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Finish");
        // Waits both for the dialog to close and for exactly one new sent command, so that
        // get(sent) below reads this run's command.
        OnDisplay.until(() -> !wizard.isShowing() && server.getSentCommands().size() == sent + 1);

        CommandLineExecuterMasterParameters master = (CommandLineExecuterMasterParameters) server.getSentCommands().get(sent)
            .getCommandParameters();
        assertEquals("ea-sort", master.getCommandLineExecuterCommandId());
        assertEquals("results", master.getCommandLineOutputInsertionPoint().getResourceName());
        assertEquals(8, ((TypeInteger) master.getCommandLineExecuterParameters().getUserArguments().get(0)).getIntegerValue());
    }

    /**
     * A navigator whose current persistence structures are the given folder alone and which has no
     * current objects.
     */
    static Navigator navigatorShowing(FolderObject folder) {
        return new Navigator() {
            @Override
            public double getVersion() {
                return 1;
            }

            @Override
            public String getClassKey() {
                return "test_navigator";
            }

            @Override
            public String getName() {
                return "Test";
            }

            @Override
            public JComponent getComponent() {
                return new JPanel();
            }

            @Override
            public PersistenceStructure[] getCurrentPersistenceStructures() {
                return new PersistenceStructure[] {folder};
            }

            @Override
            public ClcObject[] getCurrentObjects() {
                return new ClcObject[0];
            }
        };
    }
}
