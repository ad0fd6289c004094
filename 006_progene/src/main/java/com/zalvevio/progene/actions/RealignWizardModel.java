/*
 * Builds a realign wizard with a single lazily created ActionStep, whose view is a SelectionView
 * offering one input object: the alignment taken from the RealignAction passed in. The view
 * reaches that alignment through its own model, cast to RealignWizardModel, and its layout holds
 * only the selection panel. isFinishable returns true for any parameters. The description is a
 * string built once in the static initializer.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class RealignWizardModel extends ClcWizardModel {

    // constructors

    public RealignWizardModel(WorkbenchManager manager, RealignAction action, String title) {
        // The base class receives the manager and title, and the action is kept here for
        // getAlignment.
        super(manager, title);
        this.action = action;

    }

    private static final String description;

    public String getDescription() {
        return description;
    }

    /**
     * Built on the first call to getFirstStep and reused after that.
     */
    protected ActionStep firstStep = null;

    protected ClcWizardStepModel getFirstStep() {

        if (firstStep == null) {

            this.firstStep = new ActionStep() {

                @Override
                public ClcWizardStepView getView() {

                    // The view is built once per step and then cached in the step's view field.
                    if (view == null) {

                        this.view = new SelectionView(this) {

                            @Override
                            protected ClcObject[] getInputObjects() {
                                // view.getModel() must be a RealignWizardModel or the cast throws
                                // ClassCastException; the returned array always holds exactly one
                                // element.
                                return new ClcObject[]{((RealignWizardModel) view.getModel()).getAlignment()
                                };
                            }

                            @Override
                            protected void layoutComponents(StandardLayout main) {

                                // Only the selection panel is placed in the layout.
                                main.addComp(selectionPanel);

                            }
                        };
                    }
                    return view;
                }
            };

        }

        return firstStep;

    }

    public boolean isFinishable(ClcStack parameters) {
        // Ignores its parameters, so the wizard counts as finishable at any point.
        return true;
    }



    // primary methods
    public Alignment getAlignment() {
        // Delegates to the action given at construction; nothing is cached here.
        return action.getAlignment();

    }

    // decode the XOR-encoded string literal
    static {
        char[] cArray = ("").toCharArray();
        // Same position-modulo-5 XOR loop, with its own five keys; position 3, for example, uses
        // 34.
        for (int n2 = 0; n2 < cArray.length; n2++) {
            char c = cArray[n2];
            int n;
            switch (n2 % 5) {
                case 0: {
                    n = 101;
                    break;
                }
                case 1: {
                    n = 117;
                    break;
                }
                case 2: {
                    n = 78;
                    break;
                }
                case 3: {
                    n = 34;
                    break;
                }
                default: {
                    n = 75;
                }
            }
            cArray[n2] = (char)(c ^ n);
        }
        // Assigning the final static field here sets it once, at class load.
        description = new String(cArray).intern();
    }

    // fields

    private RealignAction action;
}
