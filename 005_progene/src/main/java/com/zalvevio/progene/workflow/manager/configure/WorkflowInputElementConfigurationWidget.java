/*
 * Wizard widget that edits one object parameter through two controls: a persistence browser for
 * the default input data and a reference-data role selector. The constructor wires both controls
 * so that any change is reported to the wizard state. It also starts filling the role list with
 * known roles and links the two controls so that a role is inferred from the browser selection.
 * updateWidget copies the key's objects and role into the controls, and updateParameters writes
 * them back. A role that fails validation is reported as an input error instead of being stored.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;
import com.zalvevio.progene.refdata.KnownRolesPopulator;
import com.zalvevio.progene.refdata.ReferenceDataRoleSelector;
import com.zalvevio.progene.refdata.ReferenceDataRoleSelectorBrowserLinking;
import com.zalvevio.progene.workflow.editor.PersistenceBrowser;

import java.awt.Component;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WorkflowInputElementConfigurationWidget extends AbstractKeyWizardWidget<ClcUrlBean, ClcObjectKey> {

    private final WorkbenchManager manager;
    private final PersistenceBrowser browser;
    private final ReferenceDataRoleSelector roleSelector;

    public WorkflowInputElementConfigurationWidget(WizardState state, ClcObjectKey key, WorkbenchManager manager, MultiSelectRestrictor restrictor) {
        super(state, key);
        this.manager = manager;
        // The browser limits selectable data through the given restrictor.
        browser = PersistenceBrowser.withRestrictor(manager, restrictor);

        browser.setName(key.getUniqueKey());
        browser.setToolTipText("<html>The Workflow Input is the default, which will be used when running the workflow<br>without a Reference Data Set, or when a \"Workflow role\" is not specified.<br>If you select data from a Reference Data Set, the \"Workflow role\" will be filled in automatically.</html>");
        // Forwarding browser changes to the wizard state lets the wizard re-run validation and
        // refresh dependent widgets.
        browser.addChangeListener(new PersistenceBrowserChangeListener(state));

        roleSelector = new ReferenceDataRoleSelector();
        roleSelector.addRoleSelectorListener(new RoleSelectorChangeListener());
        roleSelector.setToolTipText("<html>The Workflow Role will be used when running the workflow using a Reference Data Set.<br>The element with the matching Workflow Role in the Reference Data Set will be used.<br>If empty, the value in the \"Workflow input\" will be used.</html>");

        // Both calls start ongoing behaviour on the role selector, so they come after the selector
        // and its listener are set up.
        KnownRolesPopulator.startPopulating(roleSelector);
        ReferenceDataRoleSelectorBrowserLinking.beginInferRoleFromBrowserSelection(roleSelector, browser);
    }

    @Override
    public void addTo(WizardWidgetContainer wwc) {
        wwc.addLabeled(key.getShortDescription(), browser, WizardWidgetContainer.Modifier.HORZ_EXPAND);
        wwc.addLabeled("Workflow role", roleSelector.getWidget(), WizardWidgetContainer.Modifier.HORZ_EXPAND);
    }

    @Override
    public void updateWidget() {
        // The key resolves its stored URLs to objects through the workbench manager before they
        // are shown in the browser.
        final ClcObject[] selectedObjects = (ClcObject[]) key.getClcObjects(manager).toArray(new ClcObject[0]);
        browser.setSelectedObjects(selectedObjects);
        // The browser follows the wizard state's enabled flag each time the widget is refreshed.
        browser.setEnabled(state.isEnabled());
        final String role = key.getRole();
        roleSelector.setSelectedRole(role);

    }

    @Override
    public void updateParameters(WizardErrorHandler errorHandler) {
        // Selected data is resolved to reference URLs where possible and stored even when the role
        // turns out to be invalid.
        final List<ClcUrlBean> urlBeans = browser.getSelectedUrlsTryResolveToReferences();
        key.putAll(urlBeans);

        // With an invalid role, the key keeps its previous role and the error points at the role
        // widget so the wizard can highlight it.
        if (roleSelector.isValidSelection()) {
            final String selectedRole = roleSelector.getSelectedRole();
            key.setRole(selectedRole);
        } else {
            final InputError inputError = InputError.createIllegalInputError("Roles may only contain letters, numbers, dash (-), underscore (_) and parentheses.", new Component[]{roleSelector.getWidget()});
            errorHandler.put(inputError);
        }
    }

    private class PersistenceBrowserChangeListener implements ChangeListener {
        private final WizardState state;


        public PersistenceBrowserChangeListener(WizardState state) {
            this.state = state;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Reports the outer widget, not the listener, as the one that changed.
            state.widgetChanged(WorkflowInputElementConfigurationWidget.this);
        }
    }

    private class RoleSelectorChangeListener implements MultiSelectPanel.RoleSelectorListener {
        public RoleSelectorChangeListener() {
        }

        @Override
        public void onRoleChanged() {
            // Role changes trigger the same wizard notification as browser changes.
            state.widgetChanged(WorkflowInputElementConfigurationWidget.this);
        }
    }
}
