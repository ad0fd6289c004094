// Stand-in for the absent workbench host.
package com.zalvevio.framework;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.HashMap;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** A wizard step holding a value handed on from an earlier step; a map value is loaded into the step. */
public abstract class StepModel extends ClcWizardStepModel {
    private Object value;
    private ClcWizardStepView view;

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("rawtypes")
    public void setValue(Object value) {
        this.value = value;
        if (value instanceof HashMap) {
            loadModel((HashMap) value);
        }
    }

    /** Takes the settings of the map into the step. */
    @SuppressWarnings("rawtypes")
    public void loadModel(HashMap model) {
    }

    @Override
    public String getUniqueStepID() {
        return getClass().getName();
    }

    /** A plain view showing the step's description. */
    @Override
    public ClcWizardStepView getView() {
        if (view == null) {
            view = new ClcWizardStepView(this) {
                private final JLabel label = new JLabel(getDescription() == null ? "" : getDescription());

                @Override
                public JComponent getUI() {
                    return label;
                }
            };
        }
        return view;
    }
}
