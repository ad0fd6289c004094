// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.wizard;

import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

// The save step: a choice between opening the results and saving them.
public class AlgoSaveWizardStepView extends ClcWizardStepView {
    protected final ClcWizardStepLayout panel = new ClcWizardStepLayout();
    // Options about the results, below the save choice.
    protected final StandardLayout resultPanel = new StandardLayout();
    private final JRadioButton open = new JRadioButton("Open");
    private final JRadioButton save = new JRadioButton("Save");
    private boolean saveOnly;

    public AlgoSaveWizardStepView(AlgoSaveWizardStepModel model) {
        super(model);
        ButtonGroup g = new ButtonGroup();
        g.add(open);
        g.add(save);
        panel.addSingleComponent(open);
        panel.addSingleComponent(save);
        panel.addComponentGroup("Result handling", resultPanel);
        save.setSelected(model.getSaveAction() != AlgoSaveWizardStepModel.SaveAction.OPEN);
        open.setSelected(!save.isSelected());
    }

    @Override
    public AlgoSaveWizardStepModel getModel() {
        return (AlgoSaveWizardStepModel) super.getModel();
    }

    @Override
    public JComponent getUI() {
        return panel;
    }

    public void setSaveOnly(boolean saveOnly) {
        this.saveOnly = saveOnly;
        open.setEnabled(!saveOnly);
        if (saveOnly) {
            save.setSelected(true);
        }
    }

    public boolean isSaveOnly() {
        return saveOnly;
    }

    @Override
    public boolean commit() {
        getModel().setSaveAction(save.isSelected() ? AlgoSaveWizardStepModel.SaveAction.SAVE_NEW_LOCATION
                : AlgoSaveWizardStepModel.SaveAction.OPEN);
        return true;
    }
}
