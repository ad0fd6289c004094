/*
 * Wizard widget that shows an object parameter as a single compact selector instead of a browser
 * and a role field. Editing happens in the selector's own dialog, and the selector notifies this
 * widget only when the user confirms a change there. updateWidget pushes the key's objects,
 * enabled state and role into the selector, and updateParameters reads them back into the key. The
 * role is not validated here because the dialog's confirm button is enabled only for a valid role.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;

import java.util.List;

class WorkflowObjectParameterConfigurationWidget extends AbstractKeyWizardWidget<ClcUrlBean, ClcObjectKey> {
    private final WorkbenchManager manager;
    private final WorkflowObjectParameterSelector selector;

    public WorkflowObjectParameterConfigurationWidget(WizardState state,
            ClcObjectKey key, WorkbenchManager manager, MultiSelectRestrictor restrictor) {

        super(state, key);
        this.manager = manager;

        // The selector receives the key, manager and restrictor so that it can open a dialog
        // configured the same way as this widget.
        selector = new WorkflowObjectParameterSelector(key, manager, restrictor);
        selector.addListener(new SelectorChangeListener(state));
    }

    @Override
    public void addTo(WizardWidgetContainer wwc) {
        wwc.addLabeled(key.getShortDescription(), selector, WizardWidgetContainer.Modifier.HORZ_EXPAND);
    }

    @Override
    public void updateWidget() {
        final List<ClcObject> objects = key.getClcObjects(manager);
        // The array is sized to the list, so toArray fills it directly.
        final ClcObject[] currentObjects = objects.toArray(new ClcObject[objects.size()]);
        // Setting objects and role on the selector only refreshes its display and does not fire
        // its listener, so updating the widget does not loop back into the wizard.
        selector.setSelectedObjects(currentObjects);
        selector.setEnabled(state.isEnabled());
        selector.setRole(key.getRole());
    }

    @Override
    public void updateParameters(WizardErrorHandler errorHandler) {
        final List<ClcUrlBean> urlBeans =
                selector.getSelectedUrlsTryResolveToReferences();
        // Objects are resolved to reference URLs where possible before being stored in the key.
        key.putAll(urlBeans);

        final String role = selector.getRole();
        // The role is stored as is, including null when none was chosen.
        key.setRole(role);
    }

    private class SelectorChangeListener implements WorkflowObjectParameterSelector.Listener {
        private final WizardState state;

        public SelectorChangeListener(WizardState state) {
            this.state = state;
        }

        @Override
        public void onSelectionChanged() {
            // Tells the wizard state that this widget's value changed.
            state.widgetChanged(WorkflowObjectParameterConfigurationWidget.this);
        }
    }
}
