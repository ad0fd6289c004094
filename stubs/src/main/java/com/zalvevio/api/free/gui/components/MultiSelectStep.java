// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;
import java.awt.Component;

/** A wizard step where the user selects the input objects. */
public class MultiSelectStep extends ClcWizardStepModel {
    private final WorkbenchManager manager;
    private final MultiSelectPanel panel;

    public MultiSelectStep(WorkbenchManager manager, MultiSelectSettings settings) {
        this.manager = manager;
        this.panel = new MultiSelectPanel(manager, settings);
        panel.addChangeListener(e -> fireModelChanged());
        setDescription(settings.getDescription());
    }

    public MultiSelectStep(WorkbenchManager manager, MultiSelectRestrictor restrictor, String description) {
        this(manager, MultiSelectSettings.begin(restrictor, description).done());
    }

    public static void showErrorGettingFromMetadataToObjects(Component parent, Throwable exception) {
        ClcMessages.showError(parent, "Selecting inputs",
                "The data the selected metadata refers to could not be found: " + exception.getMessage());
    }

    public WorkbenchManager getManager() {
        return manager;
    }

    public MultiSelectRestrictor getRestrictor() {
        return panel.getRestrictor();
    }

    public ClcObject[] getSelectedObjects() {
        return panel.getSelectedObjects();
    }

    public void setSelectedObjects(ClcObject[] objects) {
        panel.setSelectedObjects(objects);
    }

    @Override
    public String getUniqueStepID() {
        return "multi_select";
    }

    @Override
    public boolean isCommitable() {
        return panel.verifySelection();
    }

    @Override
    protected void stepEntered() {
        super.stepEntered();
        panel.register();
    }

    @Override
    protected void stepExited() {
        super.stepExited();
        panel.deRegister();
    }

    @Override
    public ClcWizardStepView getView() {
        return new ClcWizardStepView(this) {
            @Override
            public JComponent getUI() {
                return panel;
            }
        };
    }
}
