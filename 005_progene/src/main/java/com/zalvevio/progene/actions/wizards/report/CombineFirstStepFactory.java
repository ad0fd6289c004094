package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.ReportOrderParametersHelper;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates the first step in the combine report wizard. This step may branch to
 * two different subsequent steps as follows:
 * <ul>
 * <li>Order step. To decide the order of which report parameters are copied to
 * the output report.
 * <li>Non-order step. This step handles the remaining parameters.
 * </ul>
 * Whether the order step or non-order step comes after first step is determined
 * at runtime, based on whether there are at least two types of combinable
 * reports in the input.
 */
public class CombineFirstStepFactory {

    /**
     * Creates the first step in the report generation.
     * 
     * @param parameters The parameters.
     * @param interpreter The interpreter. Must not be <code>null</code>.
     * @param orderParametersHelper Helps with generation of order parameters.
     *            Must not be <code>null</code>.
     * @param manager The manager.
     * @param wizardModelSource Gets the wizard model for the other wizard to be
     *            created. This wizard may be used to retrieve selected objects.
     *            Must not be null.
     * @param nextStep The step following the parameter steps.
     * @return A first step. Not <code>null</code>.
     */
    public static ClcWizardStepModel createFirstStep(AlgoParameters parameters, AlgoParametersInterpreter interpreter, ReportOrderParametersHelper orderParametersHelper, WorkbenchManager manager, Source<AlgoAction.AlgoWizardModel> wizardModelSource, ClcWizardStepModel nextStep) {
        final WizardFacade wf = WizardFacade.getInstance();
        final KeyChecker keyChecker = interpreter.createKeyChecker(manager);
        final Collection<Key<?>> keys = interpreter.getKeyObjects();

        final List<? extends Key<?>> orderKeys = orderParametersHelper.getOrderKeys();
        // A LinkedHashSet keeps the interpreter's key order and drops duplicates. For example,
        // keys a, b, c, d with order keys b, d leave a, c as non-order keys.
        final Collection<Key<?>> nonOrderKeys = new LinkedHashSet<Key<?>>(keys);
        nonOrderKeys.removeAll(orderKeys);

        // The steps are built back to front, because each step needs its successor. At run time
        // the flow is order step, then non-order step, then nextStep.
        final ClcWizardStepModel nonOrderParametersStep = wf.createDefaultParameterSteps(keyChecker, nonOrderKeys, nextStep);
        final ClcWizardStepModel orderParametersStep = wf.createDefaultParameterSteps(keyChecker, orderKeys, nonOrderParametersStep);

        // The first step itself has no parameters. It only chooses at run time which step follows.
        return new BranchingReportOrderWizardStepModel(wizardModelSource, orderParametersStep, nonOrderParametersStep);
    }

    /**
     * Dynamically decides whether the order parameters are relevant for these
     * report combination kinds.
     */
    private static class BranchingReportOrderWizardStepModel extends BranchingClcWizardStepModel {

        /**
         * Gets the wizard model in the encompassing, parent wizard. This allows
         * access to selected objects.
         */
        private final Source<AlgoAction.AlgoWizardModel> wizardModelSource;

        /** The optional order parameters step. */
        private final ClcWizardStepModel orderParametersStep;

        /** The step without order parameters. */
        private final ClcWizardStepModel nonOrderParametersStep;

        /**
         * Constructor.
         * 
         * @param wizardModelSource Gets the wizard model for the parent wizard.
         * @param orderParametersStep The step for order parameters.
         * @param nonOrderParametersStep The step without order parameters.
         */
        public BranchingReportOrderWizardStepModel(Source<AlgoAction.AlgoWizardModel> wizardModelSource, ClcWizardStepModel orderParametersStep, ClcWizardStepModel nonOrderParametersStep) {
            this.wizardModelSource = wizardModelSource;
            this.orderParametersStep = orderParametersStep;
            this.nonOrderParametersStep = nonOrderParametersStep;
        }

        /**
         * Decides whether the order parameters step should be
         * returned or the non-order step.
         */
        @Override
        public ClcWizardStepModel next() {
            // Choosing the order step still leads on to the non-order step, so the non-order
            // parameters are never skipped.
            if (isOrderRelevant()) {
                return orderParametersStep;
            }

            return nonOrderParametersStep;
        }

        /**
         * Decides dynamically whether the order parameters are relevant for
         * these report kinds.
         * 
         * @return <code>true</code> if the order parameters are relevant,
         *         otherwise <code>false</code>.
         */
        private boolean isOrderRelevant() {
            // Retrieve the selected report objects from the parent wizard model.
            final AlgoAction.AlgoWizardModel model = wizardModelSource.get();
            // Without a parent wizard model there is no selection to inspect, so the order step is
            // skipped.
            if (model == null) {
                return false;
            }

            final ClcObject[] selectedObjects = model.getSelectedObjectsOrBatchPrototype();
            final Set<CombinableReportType> distinctReportTypes = new HashSet<CombinableReportType>();
            for (ClcObject object : selectedObjects) {
                // Every selected object is cast to Report. Any other type throws
                // ClassCastException here.
                final Report report = (Report)object;
                // Reports that are not valid combinable reports are ignored and do not count as a
                // type.
                if (CombinableReportType.isValid(report)) {
                    // Determine the report type, so that we can see if this is a combinable report type.
                    final CombinableReportType reportType = CombinableReportType.forReport(report);
                    // A single combined or sample report disables ordering for the whole
                    // selection, whatever the other reports are.
                    if (CombinableReportType.isCombinedOrSample(reportType)) {
                        // Special case: this report has already been combined, or it is part of a sample - do not
                        // allow order parameters.
                        return false;
                    }

                    distinctReportTypes.add(reportType);
                }
            }

            // At least two distinct types are needed. Types A, A, B give 2, so the order step is
            // shown. A, A gives 1, and an empty selection gives 0, so it is skipped.
            return distinctReportTypes.size() > 1;
        }

        @Override
        public String getUniqueStepID() {
            // Fixed id, independent of the step chosen next.
            return "BranchingReportOrderWizardStepModel";
        }
    }
}
