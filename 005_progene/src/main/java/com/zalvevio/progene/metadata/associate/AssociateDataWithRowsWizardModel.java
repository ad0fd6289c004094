/*
 * Two-step wizard: a multi-select step limited to ClcObject instances, whose next step is a
 * MetadataRoleStepModel. Finishing requires both steps to be commitable. Once the user finishes,
 * the action hands this model to the process, which reads getObjects and getRole.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectSettings;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.Collection;
import java.util.List;

/**
 * Wizard model for associating data with a row selection.
 * <p>
 * The wizard specifies the desired association type for the objects, and
 * the selected row is associated with the table.
 */
class AssociateDataWithRowsWizardModel extends ClcWizardModel {
    public static final String HELP_ID = "AssociateDataEditorRowAction";

    private final MultiSelectStep objectSelectionStep;
    private final MetadataRoleStepModel roleStep = new MetadataRoleStepModel();

    /**
     * A single restrictor instance is shared by every wizard model.
     */
    private static final MultiSelectRestrictor RESTRICTOR = new AssociatableRestrictor();

    /**
     * @param manager the workbench manager
     */
    public AssociateDataWithRowsWizardModel(WorkbenchManager manager) {
        super(manager, "ZalveVioHelp", HELP_ID);
        MultiSelectSettings multiSelectSettings = MultiSelectSettings.begin(RESTRICTOR).done();
        // Anonymous subclass that only overrides next, chaining the object selection step to the
        // role step.
        objectSelectionStep = new MultiSelectStep(manager, multiSelectSettings) {
            @Override
            public ClcWizardStepModel next() {
                return roleStep;
            }
        };
    }

    /**
     * The step history is ignored; only the two steps' commitable states decide.
     */
    public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
        return objectSelectionStep.isCommitable() && roleStep.isCommitable();
    }

    @Override
    protected ClcWizardStepModel getFirstStep() {
        return objectSelectionStep;
    }

    public String getDescription() {
        return AssociateDataWithRowsAction.NAME;
    }

    public Collection<? extends ClcObject> getObjects() {
        ClcObject[] selectedObjects = objectSelectionStep.getSelectedObjects();
        // List.of builds an unmodifiable list and throws NullPointerException if the array or any
        // element in it is null.
        return List.of(selectedObjects);
    }

    public MetadataRole getRole() {
        String roleString = roleStep.getRole();
        // valueOf needs the exact name of a MetadataRole constant; any other string makes it throw
        // IllegalArgumentException, and null makes it throw NullPointerException.
        return MetadataRole.valueOf(roleString);
    }

    /**
     * Restricts the objects to all {@link ClcObject}.
     */
    private static class AssociatableRestrictor extends MultiSelectClassRestrictor {

        public AssociatableRestrictor() {
            // Only ClcObject is allowed, and the message tells the user what may be picked.
            super(new Class<?>[]{ClcObject.class}, "Select data elements (not folders)");
        }
    }
}
