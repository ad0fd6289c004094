/*
 * Wraps a lazily created ActionStep and answers the wizard step queries by forwarding them to it.
 * Its description and unique step ID come from a static string table that is filled once when the
 * class loads. getFirstStep creates the step on its first call with skipping turned off, and the
 * forwarding getters read firstStep directly, so getFirstStep must run before any of them. The
 * remaining overrides return fixed values: no view, not commitable, no saved model and no next
 * step.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.HashMap;

public class RealignStepModel extends ClcWizardStepModel {

    // constructors

    public RealignStepModel(WorkbenchManager manager, RealignAction action, String title) {
        this.action = action;
    }

    /**
     * Created on demand by getFirstStep and reused on later calls; it stays null until then.
     */
    private ActionStep firstStep = null;

    public ClcWizardStepModel getFirstStep() {

        if (firstStep == null) {

            // Anonymous step whose isSkippable always returns false.
            this.firstStep = new ActionStep() {
@Override
                public boolean isSkippable() {
                    return false;
                }
            };

        }

        return firstStep;
    }

    public String getDescription() {
        // Index 0 of the table built in the static block; index 1 is used as the step ID.
        return strings[0];
    }

public int getStepIndex() {
        // Forwards to firstStep, which is null until getFirstStep has run.
        return firstStep.getStepIndex();
    }

    // decode the XOR-encoded string literals
    static {
        // Two slots: one for the description and one for the unique step ID.
        String strings0[] = new String[2];
        char[] cArray = ("").toCharArray();
        // Each character is XORed with one of five keys picked by its position modulo 5; position
        // 7, for example, gives 7 % 5 = 2 and uses 98, while positions 4, 9 and 14 fall to the
        // default branch.
        for (int n2 = 0; n2 < cArray.length; n2++) {
            char c = cArray[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 39;
                    break;
                }
                case 1: {
                    n = 101;
                    break;
                }
                case 2: {
                    n = 98;
                    break;
                }
                case 3: {
                    n = 87;
                    break;
                }
                default: {
                    n = 101;
                }
            }
            cArray[n2] = (char)(c ^ n);
        }
        // intern returns the pooled instance, so equal strings share one object.
        strings0[0] = new String(cArray).intern();
        char[] cArray4 = ("").toCharArray();
        for (int n2 = 0; n2 < cArray4.length; n2++) {
            char c = cArray4[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 39;
                    break;
                }
                case 1: {
                    n = 101;
                    break;
                }
                case 2: {
                    n = 98;
                    break;
                }
                case 3: {
                    n = 87;
                    break;
                }
                default: {
                    n = 101;
                }
            }
            cArray4[n2] = (char)(c ^ n);
        }
        strings0[1] = new String(cArray4).intern();
        // The final field is assigned only after both entries are filled, so it is set exactly
        // once.
        strings = strings0;
    }

    public int getStepTotal() {

        return firstStep.getStepTotal();
    }

    public int getStepOffset() {

        return firstStep.getStepOffset();

    }

    public boolean isStepActive() {
        // Returns the step's isSkippable result, which is always false for the step that
        // getFirstStep builds.
        return firstStep.isSkippable();
    }

    public int getStepStatus() {
        return firstStep.getStepStatus();
    }

    public boolean isStepReady() {
        return firstStep.isStepReady();
    }

    // fields
    private static final String strings[];
@Override
    public String getUniqueStepID() {
        return strings[1];
    }

    private RealignAction action;
@Override
    public ClcWizardStepView getView() {
        return null;
    }
@Override
    public boolean isCommitable() {
        return false;
    }
@Override
    public void loadModel(HashMap h) {
    }
@Override
    public HashMap saveModel() {
        return null;
    }
@Override
    public ClcWizardStepModel next() {
        return null;
    }
}
