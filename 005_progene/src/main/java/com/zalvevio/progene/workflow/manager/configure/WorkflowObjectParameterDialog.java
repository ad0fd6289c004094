/*
 * Modal dialog for picking the default input data and the workflow role of one object parameter,
 * with OK, Cancel and Help buttons. The constructor builds a two-row form with labels on the left
 * and the browser and role selector on the right. It then sizes and centres the dialog and links
 * the Help button to a help topic. Callers seed the dialog with the setters, call open, which
 * blocks until the dialog closes, and read the results with the getters after checking the user's
 * response. The confirm button is re-enabled or disabled whenever the role changes, depending on
 * whether the role is valid.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.refdata.KnownRolesPopulator;
import com.zalvevio.progene.refdata.ReferenceDataRoleSelector;
import com.zalvevio.progene.refdata.ReferenceDataRoleSelectorBrowserLinking;
import com.zalvevio.progene.workflow.editor.PersistenceBrowser;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class WorkflowObjectParameterDialog extends ClcDialog {


    private static final long serialVersionUID = 1L;

    private static final String HELP_KEY = "WorkflowConfigureInputs";

    private final PersistenceBrowser browser;
    private final ReferenceDataRoleSelector roleSelector = new ReferenceDataRoleSelector();



    public WorkflowObjectParameterDialog(Window owner, ClcObjectKey key, WorkbenchManager manager, MultiSelectRestrictor restrictor) {
        // The three strings are the button labels, and the third becomes the help button fetched
        // below.
        super(owner, "OK", "Cancel", "Help");
        setTitle("Configure " + key.getShortDescription() + " and/or its workflow role");
        // The browser is created before init, because init lays it out and links it to the role
        // selector.
        browser = PersistenceBrowser.withRestrictor(manager, restrictor);

        // Being modal is what makes open block until the user closes the dialog.
        setModal(true);
        init();
        setSize(new Dimension(500, 400));
        setLocationRelativeTo(owner);

        JButton helpButton = getHelpButton();
        // The help topic is looked up by a fixed key and shown through the workbench's help broker
        // and its help set.
        String helpReference = HelpFetcher.fetchHelpReference(HELP_KEY);
        final HelpBroker helpBroker = manager.getHelpBroker();
        final HelpSet helpSet = helpBroker.getHelpSet();

        helpBroker.enableHelpOnButton(helpButton, helpReference, helpSet);
    }

    private void init() {
        roleSelector.setToolTipText("<html>The Workflow Role will be used when running the workflow using a Reference Data Set.<br>The element with the matching Workflow Role in the Reference Data Set will be used.<br>If empty, the value in the \"Workflow input\" will be used.</html>");
        roleSelector.addRoleSelectorListener(new ValidateOnRoleSelectorListener());

        final JPanel contents = new JPanel();
        contents.setLayout(new GridBagLayout());

        final GridBagConstraints constraints = new GridBagConstraints();
        // Shared constraints are reused for each cell: weightx 0 keeps the labels at their natural
        // width, and weightx 1 gives all extra width to the controls.
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0;

        contents.add(new JLabel("Workflow Input"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        browser.setToolTipText("<html>The Workflow Input is the default, which will be used when running the workflow<br>without a Reference Data Set, or when a \"Workflow role\" is not specified.<br>If you select data from a Reference Data Set, the \"Workflow role\" will be filled in automatically.</html>");

        contents.add(browser, constraints);
        // Moves to the second row and resets to the label column.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        contents.add(new JLabel("Workflow role"), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        contents.add(roleSelector.getWidget(), constraints);

        setComponent(contents);

        // Role population and the browser-to-role inference start only after both controls are in
        // the layout.
        KnownRolesPopulator.startPopulating(roleSelector);
        ReferenceDataRoleSelectorBrowserLinking.beginInferRoleFromBrowserSelection(roleSelector, browser);
    }

    public void setSelectedObjects(ClcObject[] currentObjects) {
        browser.setSelectedObjects(currentObjects);
    }

    public void setSelectedRole(String role) {
        roleSelector.setSelectedRole(role);
    }

    public ClcObject[] getSelectedObjects() {
        return browser.getSelectedObjects();
    }

    public String getSelectedRole() {

        // The role comes straight from the selector, even if it is invalid, but the dialog cannot
        // be confirmed while the role is invalid.
        return roleSelector.getSelectedRole();
    }

    public void open() {
        setVisible(true); // blocks until the dialog is finished
    }

    private void checkCanConfirm() {
        final boolean roleValid = roleSelector.isValidSelection();
        // OK is usable only while the role passes the selector's validation, so a confirmed dialog
        // carries a valid role.
        getConfirmButton().setEnabled(roleValid);
    }


    private class ValidateOnRoleSelectorListener implements MultiSelectPanel.RoleSelectorListener {

        @Override
        public void onRoleChanged() {
            checkCanConfirm();
        }
    }
}
