// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions.wizards.restrictionsites;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import javax.swing.JComponent;
import javax.swing.JLabel;

// The gel parameters page (not rebuilt: the gel uses its defaults).
public class GelParamStepModel extends ClcWizardStepModel {
    private final WorkbenchManager manager;
    private ClcWizardStepView view;

    public GelParamStepModel(WorkbenchManager manager) {
        this.manager = manager;
    }

    @Override
    public String getUniqueStepID() {
        return "GelParamStepModel";
    }

    @Override
    public ClcWizardStepView getView() {
        if (view == null) {
            view = new ClcWizardStepView(this) {
                private final JLabel label = new JLabel("Gel simulation with default settings");

                @Override
                public JComponent getUI() {
                    return label;
                }
            };
        }
        return view;
    }
}
