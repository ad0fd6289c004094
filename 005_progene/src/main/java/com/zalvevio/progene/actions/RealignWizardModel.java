/*
 * Supplies a wizard whose first step lets the user set realignment parameters for the alignment
 * held by the given RealignAction. The step model and its view are created lazily on first request
 * and then reused. The view adds the fix points box as an extra component and reports the action's
 * alignment as its only object. isFinishable returns true, so the wizard can finish from that
 * step.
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
import com.zalvevio.progene.actions.wizards.alignment.RealignStepModel;
import com.zalvevio.progene.actions.wizards.alignment.RealignStepView;

/**
 * Class that wraps the <code>clcWizardModel</code> and asks the user for special
 * userinput of the segment the implored alignment algorithm is supposed to work
 * on.
 *
 */
public class RealignWizardModel extends ClcWizardModel {
  protected RealignStepModel parameterStep = null;
  private final RealignAction action;

    public RealignWizardModel(WorkbenchManager manager, RealignAction action, String title) {
        super(manager, title);
        this.action = action;
    }

    public String getDescription() {
        return "Realign Selection";
    }

  /**
   * {@inheritDoc}
   */
    public boolean isFinishable(ClcStack<ClcWizardStepModel> stack) {
        return true;
    }

  public Alignment getAlignment() {
      return action.getAlignment();
  }

  @Override
  protected ClcWizardStepModel getFirstStep() {
    // Reuses the same step model on later calls instead of building a new one.
    if (parameterStep == null) {
      parameterStep = new RealignStepModel() {

            @Override
            public ClcWizardStepView getView() {
                // The view is built once per step model and returned unchanged on later calls.
                if (view == null) {
                    view = new RealignStepView(this) {

                        @Override
                        protected void addExtraComponents(StandardLayout sl) {
                            sl.addComp(fixPointsBox);
                        }

                        @Override
                        protected ClcObject[] getObjects() {
                            // Assumes the step's owning model is this RealignWizardModel; the cast
                            // fails for any other wizard model, and the alignment comes from the
                            // action's stored editor, which setContext must have set.
                            return new ClcObject[]{((RealignWizardModel) model.getModel()).getAlignment()};
                        }

                    };
                }
                return view;
            }

        };
    }

    return parameterStep;
  }

}
