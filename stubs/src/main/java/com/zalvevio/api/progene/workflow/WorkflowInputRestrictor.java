// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.restrict.WorkflowRestriction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a workflow input accepts: objects every channel it feeds takes, in the number they take. */
public class WorkflowInputRestrictor {
    private final WorkflowElement inputElement;
    private final List<WorkflowRestriction> restrictions;
    private final DoubleInt multiplicity;
    private final boolean checkMultiplicity;
    private final AlgoAction.WarningReceptor warningReceptor;

    public WorkflowInputRestrictor(WorkflowElement inputElement, List<? extends WorkflowRestriction> restrictions,
                                   DoubleInt multiplicity, boolean checkMultiplicity,
                                   AlgoAction.WarningReceptor warningReceptor) {
        this.inputElement = inputElement;
        this.restrictions = new ArrayList<>(restrictions);
        this.multiplicity = multiplicity;
        this.checkMultiplicity = checkMultiplicity;
        this.warningReceptor = warningReceptor;
    }

    public WorkflowElement getInputElement() {
        return inputElement;
    }

    public List<WorkflowRestriction> getRestrictions() {
        return Collections.unmodifiableList(restrictions);
    }

    public DoubleInt getMultiplicity() {
        return multiplicity;
    }

    /** Null when the object fits every channel, else why not. */
    public String checkObject(ClcObject object) {
        for (WorkflowRestriction each : restrictions) {
            if (!each.accepts(object.getClass())) {
                return object.getName() + " cannot be used: " + each.getDescription() + " is required";
            }
        }
        return null;
    }

    public MultiSelectRestrictor getRestrictor() {
        return new MultiSelectRestrictor("Select data for " + inputElement.getName()) {
            @Override
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                if (candidateObject == null) {
                    return false;
                }
                String problem = checkObject(candidateObject);
                if (problem == null && checkMultiplicity && currentSelectedObjects != null
                    && currentSelectedObjects.length >= multiplicity.n2) {
                    problem = "At most " + multiplicity.n2 + " elements can be selected";
                }
                if (problem != null && warningReceptor != null) {
                    warningReceptor.showAddingWarning(problem);
                }
                return problem == null;
            }

            @Override
            public boolean verifySelection(ClcObject[] selectedObjects) {
                if (selectedObjects == null) {
                    return false;
                }
                if (checkMultiplicity && (selectedObjects.length < Math.max(1, multiplicity.n1)
                    || selectedObjects.length > multiplicity.n2)) {
                    return false;
                }
                for (ClcObject each : selectedObjects) {
                    if (checkObject(each) != null) {
                        return false;
                    }
                }
                return selectedObjects.length > 0 || !checkMultiplicity;
            }
        };
    }
}
