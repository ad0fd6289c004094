/*
 * Builds the lock icon shown beside a workflow parameter and keeps its tooltip in step with
 * renames. The label is created on the first getComponent call from the wizard state's lock status
 * and lock-enabled flag, and only an enabled lock gets a click handler and tooltip. A click flips
 * the icon, records the change in the wizard state and, if a widget was given, refreshes it for
 * this parameter. As a name-change listener, it rewrites the tooltip with the new name.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.progene.workflow.WorkflowParameterNameChangeListener;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class LockComponent implements WorkflowParameterNameChangeListener {

    private static final ClcIcon LOCKED = new DefaultClcIcon("editors/lockclosed");
    private static final ClcIcon UNLOCKED = new DefaultClcIcon("editors/lockopen");

    // Instance variables
    private final Key<?> key;
    private final WorkflowWizardState wizardState;
    private HighlightIconLabel highlightIconLabel;

    LockComponent(Key<?> key, WorkflowWizardState wizardState) {
        this.key = key;
        this.wizardState = wizardState;
    }

    /**
     * The label is built once, so the widget passed on the first call is the one that later clicks
     * refresh.
     */
    JLabel getComponent(WizardWidget widget) {
        if (highlightIconLabel == null) {
            highlightIconLabel = createLockLabel(widget);
        }
        return highlightIconLabel.getComponent();
    }

    private HighlightIconLabel createLockLabel(WizardWidget widget) {
        final ClcIcon imageIcon = wizardState.isLocked(key) ? LOCKED : UNLOCKED;
        final boolean lockEnabled = wizardState.isLockEnabled(key);
        highlightIconLabel = new HighlightIconLabel(imageIcon, lockEnabled);

        final JLabel component = highlightIconLabel.getComponent();
        component.setName(key.getUniqueKey() + ".lock");
        if (lockEnabled) {
            highlightIconLabel.addMouseListener(new HighlightIconLabel.HighlightLabelMouseAdapter(component) {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!component.isEnabled()) {
                        return;
                    }
                    // The icon is compared by identity with the shared LOCKED constant to choose
                    // the one to show next.
                    component.setIcon(component.getIcon() == LOCKED ? UNLOCKED : LOCKED);
                    wizardState.updateLock(key);
                    if (widget != null) {
                        // updateWidget works on the wizard state's current key, so this key is set
                        // for the refresh and the previous key is restored afterwards.
                        Key<?> storeKey = wizardState.getCurrentKey();
                        wizardState.setCurrentKey(key);
                        widget.updateWidget();
                        wizardState.setCurrentKey(storeKey);
                    }
                }
            });
            component.setToolTipText("Lock/Unlock the value of " + wizardState.getParameterName(key));
        }

        return highlightIconLabel;
    }


    @Override
    public void nameChanged(Key<?> key, String newName) {
        // getComponent must run before this listener fires, since the label is only created there.
        final JLabel component = highlightIconLabel.getComponent();
        if (component.isEnabled()) {
            component.setToolTipText("Lock/Unlock the value of " + newName);

        }
    }

}
