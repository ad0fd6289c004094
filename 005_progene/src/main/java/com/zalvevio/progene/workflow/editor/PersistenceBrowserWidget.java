/*
 * Wizard widget that binds a ClcObjectKey parameter to a PersistenceBrowser built with the given
 * restrictor. updateWidget copies the key's objects and the wizard's enabled state into the
 * browser, plus the role when the workflow-role flag is on. updateParameters goes the other way:
 * it stores the browser's selection as URL beans resolved to references where possible, plus the
 * role under the same flag. Each browser change is reported to the wizard state through an inner
 * listener.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PersistenceBrowserWidget extends AbstractKeyWizardWidget<ClcUrlBean, ClcObjectKey> {
    private final WorkbenchManager manager;
    protected final PersistenceBrowser browser;

    public PersistenceBrowserWidget(WizardState state, ClcObjectKey key, WorkbenchManager manager, MultiSelectRestrictor restrictor) {
        super(state, key);
        this.manager=manager;
        this.browser = PersistenceBrowser.withRestrictor(manager, restrictor);
        // The browser is named after the key's unique key.
        browser.setName(key.getUniqueKey());
        browser.addChangeListener(new PersistenceBrowserChangeListener(state));
    }

    @Override
    public void addTo(WizardWidgetContainer wwc) {
        wwc.addLabeled(key.getShortDescription(), browser, WizardWidgetContainer.Modifier.HORZ_EXPAND);
    }

    @Override
    public void updateWidget() {
        // The key's objects are fetched through the workbench manager and passed to the browser as
        // an array.
        ClcObject[] selectedObjects = key.getClcObjects(manager).toArray(new ClcObject[0]);
        browser.setSelectedObjects(selectedObjects);
        browser.setEnabled(state.isEnabled());
        
        // The role is synced only when the workflow-role flag is on, the same condition
        // updateParameters uses, so both directions agree.
        if(WorkflowReferenceDataFlags.isWorkflowRoleOnObjectSelector())
          browser.setRole(key.getRole());
    }

    @Override
    public void updateParameters(WizardErrorHandler errorHandler) {
      List<ClcUrlBean> urlBeans = browser.getSelectedUrlsTryResolveToReferences();
        // Stores the resolved beans, one per selected object, into the key.
        key.putAll(urlBeans);
        if(WorkflowReferenceDataFlags.isWorkflowRoleOnObjectSelector()) {
          String role=browser.getRole();
          key.setRole(role);
        }
    }
    
    public void overrideNavigatorUsageContext(NavigatorUsageContext navigatorUsageContext) {
      browser.overrideNavigatorUsageContext(navigatorUsageContext);
    }

    private class PersistenceBrowserChangeListener implements ChangeListener {
        private final WizardState state;

        public PersistenceBrowserChangeListener(WizardState state) {
            this.state = state;
        }

        public void stateChanged(ChangeEvent e) {
            // Passes the outer widget, so the wizard state learns which widget changed.
            state.widgetChanged(PersistenceBrowserWidget.this);
        }

    }

    
}
