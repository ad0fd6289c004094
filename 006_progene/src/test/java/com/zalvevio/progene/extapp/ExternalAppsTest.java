/*
 * Checks external-application support in two ways. Under the launcher's limited licence, the
 * plugin initializer is loaded but leaves the external-application action group empty. The second
 * test starts past that check: it fills the server facade's list with two command-line commands
 * and one plain command, reads the list back through the template-command configuration, and
 * installs actions through the factory. It then checks action names, their grouping, and that the
 * plain command gets no action. Finally it steps the sort command's wizard model without a
 * display, sets a spinner, a combo box and a server folder, and inspects the command the facade
 * records as sent.
 */
package com.zalvevio.progene.extapp;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.clientserver.transformation.ExternalApplicationContextProvider.ExtAppExecutionContext;
import com.zalvevio.api.extapp.ExternalApplicationsActionManagerFactory;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.command.RemoteAlgoExecutionEnvironment;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.client.thin.model.admin.configuration.ServerConfigurationModule;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.InstalledTemplateCommand;
import com.zalvevio.client.thin.model.admin.configuration.subsystem.templatecommand.TemplateCommandManagerConfiguration;
import com.zalvevio.client.thin.model.command.ServerCommandParameters;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.master.CommandLineExecuterMasterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.TypeCsvEnum;
import com.zalvevio.client.thin.model.command.clexe.types.TypeInteger;
import com.zalvevio.client.thin.model.executionenvironment.ServerExecutionEnvironment;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.extapp.actions.ExternalAppActionGroup;
import com.zalvevio.progene.extapp.actions.ExternalAppPluginInitializer;
import com.zalvevio.progene.extapp.actions.clexe.ServerAlgorithmWizardModel;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** External applications: installing them is gated behind the licence, which the stand-in host does not grant. */
class ExternalAppsTest {
    @Test
    void externalApplicationsStayRefusedWithoutALicence() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        // Confirms that the initializer is loaded, so the empty group below comes from its licence
        // handling and not from a plugin that never ran.
        assertTrue(launcher.getPlugins().stream().anyMatch(p -> p instanceof ExternalAppPluginInitializer));
        // Limited licence: the initializer installs no application actions and waits for no server login.
        ActionGroup group = launcher.getManager().getActionManager().findActionGroup(ExternalAppActionGroup.CLASSKEY);
        // The deep listing includes nested subgroups, so no action is installed anywhere under the
        // group.
        assertTrue(group.getContainedActionsDeep().isEmpty());
    }

    /**
     * Builds a command line with the given user-parameter group name (null means no group) and the
     * standard-out import plugin key (null for none); callers add the user arguments afterwards.
     */
    static CommandLineExecuterParameters commandLine(String groupName, String importer) {
        CommandLineExecuterParameters p = new CommandLineExecuterParameters();
        p.setUserParameterActionGroupName(groupName);
        p.getStandardOutImporter().setImportPluginClassKey(importer);
        return p;
    }

    /**
     * Begins behind the licence check: calls what the initializer calls after it (the factory's installer, with the
     * command list the stand-in server lists), then runs one application's wizard to the command sent to the server.
     */
    @Test
    void installsOneActionPerServerCommandLineAndSendsTheWizardsCommand() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        ActionManager actions = manager.getActionManager();
        ServerFacadeImpl server = (ServerFacadeImpl) ServerFacadeImpl.getFacade();
        CommandLineExecuterParameters sortParams = commandLine(null, "fasta_import");
        // Argument order matters: threads is index 0 and the enum is index 1, and the final
        // assertions read them by these indexes.
        sortParams.getUserArguments().add(new TypeInteger("threads", "Threads", "", 1));
        // Enum values "asc,desc" with the labels "Ascending,Descending" and "asc" as the default,
        // so index 0 is asc and index 1 is desc.
        sortParams.getUserArguments().add(new TypeCsvEnum("order", "Order", "", "asc,desc", "Ascending,Descending", "asc"));
        ServerCommandReference sort = new ServerCommandReference("ea-sort", "Sort reads", sortParams);
        // The facade comes from a static getter, so clearing it drops commands left behind by the
        // other tests.
        server.getExternalApplications().clear();
        // Three commands: sort has no group, trim names the group "QC tools", and the third
        // carries plain ServerCommandParameters rather than a command line.
        server.getExternalApplications().addAll(List.of(new InstalledTemplateCommand(sort, true),
            new InstalledTemplateCommand(new ServerCommandReference("ea-trim", "Trim reads", commandLine("QC tools", null)), true),
            new InstalledTemplateCommand(new ServerCommandReference("not-a-command-line", "Other", new ServerCommandParameters()), true)));

        // The installer is fed from what the configuration module reports, not from the list built
        // above.
        TemplateCommandManagerConfiguration listed = ServerFacadeImpl.getFacade()
            .getServerConfiguration(ServerConfigurationModule.SUBSYSTEM_TEMPLATE_COMMAND);
        // The returned list holds the commands that were not installed; the plain command is
        // expected to be skipped without being listed here.
        List<InstalledTemplateCommand> notInstalled = ExternalApplicationsActionManagerFactory.getInstance(manager)
            .installExternalApplicationActions(listed.getInstalledTemplateCommands(), ExternalAppActionGroup.CLASSKEY,
                ExtAppExecutionContext.CLC_SERVER_DIRECT);

        // One action per command line: "Sort reads" in the root group, "Trim reads" in its own subgroup; the other skipped.
        assertTrue(notInstalled.isEmpty());
        // Action keys are this prefix followed by the command id.
        String key = "com.zalvevio.plugins.actions.extapp.ExternalAppWfAlgoAction$";
        ActionGroup root = actions.findActionGroup(ExternalAppActionGroup.CLASSKEY);
        // The deep listing holds both names in install order, while the root itself directly holds
        // only the ungrouped sort action.
        assertEquals(List.of("Sort reads", "Trim reads"), root.getContainedActionsDeep().stream().map(ClcAction::getName).toList());
        assertEquals(List.of(actions.getAction(key + "ea-sort")), root.getContainedActions());
        // A group name becomes a subgroup whose key is the root key, an underscore and the name,
        // here ExternalAppActionGroup.CLASSKEY + "_QC tools".
        assertEquals(List.of(actions.getAction(key + "ea-trim")),
            actions.findActionGroup(ExternalAppActionGroup.CLASSKEY + "_QC tools").getContainedActions());
        assertNull(actions.getAction(key + "not-a-command-line"));

        // The wizard, as the action opens it: the app read from the server, the server environment a login attaches.
        RemoteAlgoExecutionEnvironment onServer = new RemoteAlgoExecutionEnvironment(new ServerExecutionEnvironment("server")) {};
        actions.attachExecutionEnvironmentForAction(key + "ea-sort", onServer);
        // The model gets the sort command as the facade lists it and the environments attached to
        // its action, here the single server one.
        ServerAlgorithmWizardModel wizard = new ServerAlgorithmWizardModel(manager, server.externalApplicationList("ea-sort"),
            actions.getExecutionEnvironmentsForAction(key + "ea-sort"));
        wizard.start();
        // start followed by one nextStep reaches the parameter step.
        wizard.nextStep();
        // The parameter step: the user sets 8 threads and the second order.
        Container parameters = (Container) wizard.getCurrentStep().getView().getUI();
        // find walks depth first, so the first spinner and the first combo box found are taken as
        // threads and order.
        find(parameters, JSpinner.class).setValue(8);
        // Index 1 of "asc,desc" is "desc", which the last assertion expects.
        find(parameters, JComboBox.class).setSelectedIndex(1);
        wizard.nextStep();
        // The save step: a folder on the server (only the kind of its location is read).
        ServerPersistenceModel serverLocation = (ServerPersistenceModel) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ServerPersistenceModel.class}, (proxy, method, args) -> null);
        FolderObject results = new FolderObject("results", serverLocation);
        results.setPersistenceModel(serverLocation);
        ((SaveInFolderStep) wizard.getCurrentStep()).setSelectedStructures(new PersistenceStructure[] {results});
        // Finishing requires the folder to be selected; the check is made against the steps
        // visited so far.
        assertTrue(wizard.isFinishable(wizard.getStepHistory()));
        wizard.finish();

        // The most recently sent command is the one this finish produced.
        ServerCommandReference sent = server.getSentCommands().get(server.getSentCommands().size() - 1);
        CommandLineExecuterMasterParameters master = (CommandLineExecuterMasterParameters) sent.getCommandParameters();
        // The outer command id is the command-line executer's; the application's own id sits
        // inside its parameters.
        assertEquals("command_line_executer", sent.getId());
        assertEquals("ea-sort", master.getCommandLineExecuterCommandId());
        assertEquals("Sort reads", master.getCommandLineExecuterCommandName());
        // assertSame checks identity: the command carries the attached environment's instance
        // itself.
        assertSame(onServer.getExecutionEnvironment(), master.getExecutionEnvironment());
        assertEquals("results", master.getCommandLineOutputInsertionPoint().getResourceName());
        CommandLineExecuterParameters sentLine = master.getCommandLineExecuterParameters();
        assertEquals(8, ((TypeInteger) sentLine.getUserArguments().get(0)).getIntegerValue());
        assertEquals("desc", ((TypeCsvEnum) sentLine.getUserArguments().get(1)).getValue());
    }

    /**
     * Searches depth first in child order: a direct child of the type wins, otherwise the result
     * is the first container whose subtree holds one; null when nothing matches.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // The matching subtree is searched again to return its result; both walks see the same
            // children in the same order.
            if (child instanceof Container && find((Container) child, type) != null) {
                return find((Container) child, type);
            }
        }
        return null;
    }
}
