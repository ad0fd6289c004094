/*
 * Swing view for the batchable step. It adds a "Batch" checkbox and, when the registrant supplies
 * extra keys used only for batching, a titled "Batching" panel that holds the checkbox and those
 * keys. The checkbox is enabled or disabled according to the model's disabled reason, which is
 * checked again on every workflow widget change. Ticking the box switches the extra keys between
 * the end-user and administrator roles and redraws their widgets. The model and the view refer to
 * each other, and the model reads its batching flag from this view.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.WorkflowSingleConfigurationStepView;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BatchableWorkflowElementConfigurationStepView extends WorkflowSingleConfigurationStepView {

    private final Collection<? extends Key<?>> additionalBatchingKeys;
    private JPanel batchingPanel;

    /**
     * True only while initComponent is adding the extra keys. Store uses it to send their widgets
     * to the batching panel.
     */
    private boolean addingBatchingKeys = false;

    private final JCheckBox batchingCheckbox = new JCheckBox("Batch");

    private final BatchableWorkflowElementConfigurationStepModel model;

    public BatchableWorkflowElementConfigurationStepView(Collection<? extends Key<?>> keys,
                                                         Collection<? extends Key<?>> additionalBatchingKeys,
                                                         WorkflowConfigurationWizardState wizardState,
                                                         WorkflowConfigurationValidator configurationValidator,
                                                         WorkflowConfigurationMemorizer memorizer,
                                                         WizardContentsFactory contentsFactory,
                                                         BatchableWorkflowElementConfigurationStepModel model) {
        super(keys, wizardState, configurationValidator, memorizer, false, contentsFactory);
        this.additionalBatchingKeys = additionalBatchingKeys;
        this.model = model;
        // Put the default key in the algo parameters (its WizardWidget may not be put in the component)
        if (additionalBatchingKeys.size() > 0) {
            for (Key<?> additionalKey : additionalBatchingKeys) {
                additionalKey.putDefault();
            }
        }
        // Sync enabled-state from potential user state / changes to workflow
        wizardState.addWorkflowWidgetChangeListener(e -> this.updateBatchingEnabled());
    }

    @Override
    protected void initComponent() {
        // Register action (listener)
        batchingCheckbox.addItemListener(e -> this.updateBatchingKeysEnabled());

        // Add the batching panel
        if (additionalBatchingKeys.size() > 0) {
            batchingPanel = new JPanel(createLayout(0));
            batchingPanel.setBorder(BorderFactory.createTitledBorder("Batching"));
            batchingPanel.add(batchingCheckbox, "");
            batchingPanel.add(Box.createHorizontalGlue(), "");
        }
        // Add the batching keys (handled by super class)
        if (additionalBatchingKeys.size() > 0) {
            addingBatchingKeys = true;
            for (Key<?> key : additionalBatchingKeys) {
                addKey(key);
            }
            addingBatchingKeys = false;
        }

        // Let super class do the initialisation (which will add the keys)
        super.initComponent();

        // Runs once after the superclass has built the widgets, because updateBatchingKeysEnabled
        // looks up each extra key in keysToWidgets.
        updateBatchingKeysEnabled();
    }

    @Override
    protected JComponent asComponent() {
        JComponent panel = super.asComponent();

        // With extra keys, the whole batching panel is added and allowed to grow. Without them,
        // only the bare checkbox is appended.
        if (batchingPanel != null) {
            panel.add(batchingPanel, "grow");
        } else {
            panel.add(batchingCheckbox);
        }
        return panel;
    }

    @Override
    protected void store(Key<?> key, WizardWidget widget) {
        super.store(key, widget);
        // While the extra keys are being added, panelToAddKey is set to the batching panel after
        // the superclass has stored the widget.
        if (addingBatchingKeys) {
            this.panelToAddKey = batchingPanel;
        }
    }

    public boolean isBatching() {
        // A ticked but disabled checkbox counts as not batching. So a restored tick cannot turn
        // batching on while the registrant gives a reason against it.
        return batchingCheckbox.isSelected() && batchingCheckbox.isEnabled();
    }

    public void setBatching(boolean batching) {
        // Only sets the tick. The item listener re-applies the key roles when this actually
        // changes the value.
        this.batchingCheckbox.setSelected(batching);
    }

    private void updateBatchingEnabled() {
        // Any non-null reason disables the checkbox and becomes its tooltip; null enables it and
        // clears the tooltip. The roles are then recomputed, because isBatching also depends on
        // the enabled state.
        String batchingDisabledReason = model.getBatchingDisabledReason();
        if (batchingDisabledReason != null) {
            batchingCheckbox.setEnabled(false);
            batchingCheckbox.setToolTipText(batchingDisabledReason);
        } else {
            batchingCheckbox.setEnabled(true);
            batchingCheckbox.setToolTipText(null);
        }
        updateBatchingKeysEnabled();
    }

    private void updateBatchingKeysEnabled() {
        if (additionalBatchingKeys.size() > 0) {
            // Mimic the hiding-various-keys stuff from the configuration view
            boolean batching = this.isBatching();
            WorkflowConfigurationWizardState wfWizardState = (WorkflowConfigurationWizardState) wizardState;
            // Example: ticked and enabled gives ENDUSER for every extra key. Unticked or disabled
            // gives ADMINISTRATOR, which matches how the configuration view treats keys it hides.
            WorkflowRole role = batching ? WorkflowRole.ENDUSER : WorkflowRole.ADMINISTRATOR;

            for (Key<?> key : additionalBatchingKeys) {
                wfWizardState.setRole(key, role);
            }
            // Temporarily change the wizard state's focus key (so the below calls for updating widgets will not play in this)
            Key<?> currentKey = wizardState.getCurrentKey();
            // The widgets are refreshed between startUpdate and endUpdate, with each extra key
            // made current in turn. The original current key is restored at the end.
            wizardState.startUpdate();
            for (Key<?> key : additionalBatchingKeys) {
                wizardState.setCurrentKey(key);
                WizardWidget widget = keysToWidgets.get(key);
                // Assumes every extra key has a widget in keysToWidgets; a missing one causes a
                // NullPointerException.
                widget.updateWidget();
            }
            wizardState.endUpdate();
            wizardState.setCurrentKey(currentKey);
        }
    }
}
