/*
 * Swing view that stacks one DistributeDefinitionView per definition in a single GridBag column,
 * with vertical glue taking the leftover height. updateUI refreshes each row only while this step
 * is the wizard's current step. commit writes the model's settings into the element parameters
 * unless the wizard is moving backwards.
 */
package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

class DistributeStepView extends ClcWizardStepView {

    private final JPanel panel;
    private final List<DistributeDefinitionView> distributeViews;

    public DistributeStepView(DistributeStepModel model) {
        super(model);
        this.panel = new JPanel(new GridBagLayout());
        this.panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One shared constraints object; each row fills horizontally with weightx 1, and gridy is
        // advanced after each add to start the next row.
        GridBagConstraints constraints = newConstraints();
        List<CollectDefinition> definitions = model.getDistributeDefinitions();
        // The rows are kept so updateUI can refresh them in definition order.
        this.distributeViews = new ArrayList<DistributeDefinitionView>(definitions.size());
        for (CollectDefinition definition : definitions) {
            DistributeDefinitionView distributeView = new DistributeDefinitionView(model, definition);
            this.distributeViews.add(distributeView);
            JComponent top = distributeView.getComponent();
            this.panel.add(top, constraints);
            constraints.gridy++;
        }
        // The glue row alone gets vertical weight, so the definition rows stay packed at the top.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        Component filler = Box.createVerticalGlue();
        this.panel.add(filler, constraints);
    }

    @Override
    public DistributeStepModel getModel() {
        return (DistributeStepModel) super.getModel();
    }

    /**
     * Always returns true; when moving backwards nothing is written, so settings are only
     * committed when going forward.
     */
    public boolean commit() {
        DistributeStepModel model = getModel();
        if (model.getModel().isMovingBackwards())
            return true;
        model.commitDistributeSettings();
        return true;
    }

    public void updateUI() {
        DistributeStepModel expectModel = getModel();
        ClcWizardModel wizardModel = expectModel.getModel();
        // No update is made before the step belongs to a wizard, nor while another step is
        // current.
        if (wizardModel == null)
            return;
        ClcWizardStepModel currentModel = wizardModel.getCurrentStep();
        if (currentModel != expectModel)
            return;
        for (DistributeDefinitionView each : this.distributeViews)
            each.update();
    }

    @Override
    public JComponent getUI() {
        return this.panel;
    }
    
    private static GridBagConstraints newConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        return constraints;
    }
}
