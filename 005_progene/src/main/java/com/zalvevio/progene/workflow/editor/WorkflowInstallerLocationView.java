/*
 * Wizard step that lets the user choose where the edited workflow is installed: on this Workbench,
 * as a .cpw installer file, or on the CLC Server. The radio buttons share one group, and an item
 * listener copies the selected button's action command into WorkflowExportLocationModel. updateUI
 * restores the selection from that model, and commit performs the chosen installation through
 * WorkflowDirectInstaller. The server option is enabled only when logged in to a server that
 * supports workflows and grants permission; an optional login button refreshes that state once
 * login completes. The components are built lazily by getUI, so commit and updateUI rely on it
 * having been called first.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.server.facade.impl.login.LoginManagerImpl;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.WorkflowInstallerModel.WorkflowExportLocationModel;
import com.zalvevio.progene.workflow.manager.LocalWorkflowInstallAdapter;
import com.zalvevio.progene.workflow.manager.WorkflowInstaller;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

class WorkflowInstallerLocationView extends ClcWizardStepView {

    WorkflowInstallerLocationView(ClcWizardStepModel model, EditableWorkflow workflow, WorkbenchManager manager) {
        super(model);
        this.workflow = workflow;
        this.manager = manager;
    }

    private ClcWizardStepLayout component;
    private StandardLayout layout;
    private JRadioButton localButton;
    private JRadioButton remoteButton;
    private JRadioButton serverButton;
    private JButton serverLoginButton;
    private final WorkbenchManager manager;
    private final EditableWorkflow workflow;

    private static final String INSTALL_SERVER_TOOLTIP_ENABLED = "Install the workflow on your CLC Server. It will then be available in the Toolbox "
        + "when logged in to the CLC Server.";
    private static final String INSTALL_SERVER_TOOLTIP_DISABLED = "Currently not logged in to a CLC Server.";

    /**
     * Moving back through the wizard returns true straight away, so Back never starts an
     * installation. Otherwise the chosen location is stored and the installer's result is
     * returned.
     */
    public boolean commit() {

        if (model().getModel().isMovingBackwards()) {
            return true;
        }

        WorkflowExportLocationModel model = model();
        // The enclosing wizard window is passed as the parent for the installer's own dialogs.
        Dialog wizardDialog = (Dialog)SwingUtilities.getWindowAncestor(getUI());

        WorkflowDirectInstaller installer = new WorkflowDirectInstaller(workflow, manager, model.getInstallationData(), wizardDialog);

        if (localButton.isSelected()) {
            model.setLocation(localButton.getActionCommand());
            return installer.installLocal(new LocalWorkflowInstallAdapter(manager));
        } else if (remoteButton.isSelected()) {
            model.setLocation(remoteButton.getActionCommand());
            return installer.installRemote();
        } else if (serverButton != null && serverButton.isSelected()) {
            model.setLocation(serverButton.getActionCommand());
            return installer.installOnServer();
        }

        // When no option is selected, nothing is installed and the step still commits.
        return true;
    }

    private WorkflowExportLocationModel model() {
        return (WorkflowExportLocationModel)getModel();
    }

    /**
     * Selects the button whose action command matches the stored location, with the first match
     * winning. It then refreshes the server option. If the server option is selected but the user
     * is no longer logged in or lacks permissions, the selection falls back to local.
     */
    public void updateUI() {
        WorkflowExportLocationModel model = model();

        for (JRadioButton each : Arrays.asList(localButton, remoteButton, serverButton)) {
            if (each != null && each.getActionCommand().equals(model.getLocation())) {
                each.setSelected(true);
                break;
            }
        }

        if (serverButton != null) {
            enableServerButtons();
        }
        if (serverButton != null && serverButton.isSelected()) {

            if (!WorkflowInstaller.isLoggedIn() || !WorkflowInstaller.hasServerPermissions()) {
                localButton.setSelected(true);
            }
        }
    }

    @Override
    public JComponent getUI() {
        if (component == null) {
            initUI();
        }
        return component;
    }

    private void initUI() {

        component = new ClcWizardStepLayout();

        layout = new StandardLayout();

        // Only SELECTED events update the model, so the DESELECTED event of the previously chosen
        // button cannot overwrite the new location.
        ItemListener updateModel = e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                AbstractButton source = (AbstractButton)e.getSource();
                WorkflowExportLocationModel model = model();
                model.setLocation(source.getActionCommand());
            }
        };

        ButtonGroup buttonGroup = new ButtonGroup();

        // Local installation is the initial selection.
        localButton = new JRadioButton("Install workflow on this CLC Workbench", true);
        localButton.setToolTipText("Install the workflow on this Workbench. It will then be available in the Toolbox.");
        localButton.setActionCommand("local-computer");
        localButton.setName("local-computer");
        localButton.addItemListener(updateModel);
        buttonGroup.add(localButton);
        layout.addComp(localButton);

        // Adds the server option between the local and installer-file options.
        addServerButtons(updateModel, buttonGroup);

        remoteButton = new JRadioButton("Create a workflow installer file (.cpw)");
        remoteButton.setToolTipText(
            "Create a workflow installer file (.cpw) that can be used to install the workflow on compatible CLC Workbench or CLC Server software.");
        remoteButton.setActionCommand("remote-computer");
        remoteButton.addItemListener(updateModel);
        buttonGroup.add(remoteButton);
        layout.addComp(remoteButton);

        component.addComponentGroup("Install location", layout);
    }

    private void addServerButtons(ItemListener updateModel, ButtonGroup buttonGroup) {
        serverButton = new JRadioButton("Install workflow on the CLC Server");
        serverButton.setToolTipText(INSTALL_SERVER_TOOLTIP_ENABLED);
        serverButton.setActionCommand("server");
        serverButton.addItemListener(updateModel);
        buttonGroup.add(serverButton);
        // The manager is taken from the wizard model here, not from the field passed to the
        // constructor.
        WorkbenchManager manager = getModel().getModel().getManager();
        ClcAction serverLoginAction = manager.getActionManager().getAction(PublicActionKeys.SERVER_LOGIN_ACTION_KEY);
        // A login button is offered only when a server login action exists and the user is not yet
        // logged in.
        if (serverLoginAction != null && !WorkflowInstaller.isLoggedIn()) {
            serverLoginButton = new JButton("Log in to Server");
            serverLoginButton.setToolTipText(" Log in to a CLC Server. Permissions relevant for managing workflows are needed.");
            serverLoginButton.addActionListener(e -> doLogin(e, serverLoginAction));
            layout.addComps(serverButton, serverLoginButton);
        } else {
            layout.addComp(serverButton);
        }
        // Sets the initial enabled state and tooltip of the server option before the step is
        // shown.
        enableServerButtons();
    }

    private void doLogin(ActionEvent e, ClcAction serverLoginAction) {
        // The one-time callback is registered before the login action runs, so it is in place when
        // login completes. It refreshes the buttons on the event thread, and only while this step
        // is still showing.
        LoginManagerImpl.getManager().addOneTimeLoginCallBack(() -> Edt.execute(() -> {
            if (layout.isShowing()) {
                enableServerButtons();
            }
        }));
        serverLoginAction.actionPerformed(e);
    }

    /**
     * Three states. When not logged in, the server option is disabled and any login button stays
     * enabled. When logged in to a server that supports workflows, the option follows the
     * permission check and the login button is removed. When the server does not support
     * workflows, the option is disabled with an explanatory tooltip.
     */
    private void enableServerButtons() {
        if (WorkflowInstaller.isLoggedIn()) {
            serverButton.setToolTipText(INSTALL_SERVER_TOOLTIP_ENABLED);
            if (WorkflowInstaller.serverSupportsWorkflows()) {
                boolean hasPermission = WorkflowInstaller.hasServerPermissions();
                serverButton.setEnabled(hasPermission);
                if (!hasPermission) {
                    serverButton.setToolTipText("You do not have the permissions to install the workflow on the server or upload is not allowed");
                }
                if (serverLoginButton != null) {
                    // Once logged in, the login button is taken out of the layout, and revalidate
                    // re-lays out the remaining components.
                    layout.remove(serverLoginButton);
                    layout.revalidate();
                }
            } else {
                serverButton.setEnabled(false);
                serverButton.setToolTipText("The server does not support workflows");
            }
        } else {
            serverButton.setEnabled(false);
            serverButton.setToolTipText(INSTALL_SERVER_TOOLTIP_DISABLED);
            if (serverLoginButton != null) {
                serverLoginButton.setEnabled(true);
            }
        }
    }
}
