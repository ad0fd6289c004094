/*
 * Wraps a lazily built RealignStepModel and exposes its gap, end gap, speed and dissolve settings
 * through delegating getters. Fix points are always reported as not respected.
 * getFirstParameterStep must run before any getter, since each getter reads parameterStep, which
 * is null until then and would raise a NullPointerException.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.actions.wizards.alignment.RealignStepModel;

/**
 * Wizard step model for handling and setting alignment parameters for realignment.
 *
 */

public class RealignWizardStepModel extends ClcWizardStepModel {

    protected RealignStepModel parameterStep = null;

    /**
    * {@inheritDoc}
    */
    public ClcWizardStepModel getFirstParameterStep() {
        if (parameterStep == null) {
            // The anonymous subclass forces respectFixPoints to false, whatever the base step
            // model would return.
            parameterStep = new RealignStepModel() {

                @Override
                public boolean respectFixPoints() {
                    return false;
                }

            };
        }
        return parameterStep;
    }


    /**
    * {@inheritDoc}
    */

    public String getDescription() {
        return "Create Alignment";
    }

    protected String getObjectSelectionDescription() {
        return "Select sequences or alignments of same type";
    }

   public int getGapOpenPenalty() {
       return parameterStep.getGapOpenPenalty();
   }

   public int getGapExtension() {
       return parameterStep.getGapExtension();
   }

   public int getEndGapCost() {
       return parameterStep.getEndGapCost();
   }

   /**
    * Delegates to the overridden step, so this always yields false.
    */
   public boolean respectFixPoints() {
     return parameterStep.respectFixPoints();
   }

   public int getSpeedLevel() {
     return parameterStep.getSpeedLevel();
   }

   public boolean dissolveAlignments() {
     return parameterStep.dissolveAlignments();
   }

   @Override
   public boolean isCommitable() {
	   // Reports the step as not commitable, matching RealignAlgorithm.isCommitable.
	   return false;
   }

   @Override
   public ClcWizardStepModel next() {
       return null;
   }

   @Override
   public String getUniqueStepID() {
       return "RealignWizardModelStep";
   }

   @Override
   public ClcWizardStepView getView() {
       return null;
   }
}
