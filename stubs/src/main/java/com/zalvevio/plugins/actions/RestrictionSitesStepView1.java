// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

// The enzyme chooser page is not rebuilt: an empty panel.
public class RestrictionSitesStepView1 extends ClcWizardStepView {
    private final JPanel panel = new JPanel();

    public RestrictionSitesStepView1(RestrictionSitesAlgorithmStep1 model) {
        super(model);
        panel.add(new JLabel("Enzymes"));
    }

    @Override
    public JComponent getUI() {
        return panel;
    }
}
