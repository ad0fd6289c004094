/*
 * Puts the "Modify Report Type" action into the Reports submenu, and running it creates a
 * SetReportTypeAlgo. Selection takes one Report at a time, and a report is accepted only when
 * ReportRetyping's validation returns no message. The wizard's first parameter pages are then
 * built from the keys of SetReportTypeParameters and chained to the step the framework passes in.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.report.retype.ReportRetyping;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.SelectionAdviceProvider;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.report.SetReportTypeAlgo;
import com.zalvevio.progene.base.algo.report.SetReportTypeParameters;

import java.util.Collection;

public class SetReportTypeAction extends RemoteAlgoAction {

    private static final long serialVersionUID = 1L;

    public static final String PLUGIN_GROUP = "progene";

    protected void addToActionGroup() {
        // The Reports group is looked up by its ID. If that lookup returns null, the action is not
        // added to any group and no error is raised.
        ActionGroup g = manager.getActionManager().findActionGroup(ReportsActionGroup.ID);
        if (g != null) {
            g.addAction(this);
        }
    }

    public String getClassKey() {
        return "set_report_type";
    }

    protected SelectionAdviceProvider getSelectionAdviceProvider() {
        return CombinableReportsSelectionAdviceProvider.EXCLUDE_COMBINED;
    }

    public String getName() {
        return "Modify Report Type";
    }

    public String getToolTip() {
        return "Change the type of the report for use with other report tools";
    }

    public Algo createAlgo() {
        return new SetReportTypeAlgo(getManager());
    }

    protected ClcIcon createIcon() {
        return createIcon("actions/modify_reports");
    }

    public String getHelpID() {

        return "SetReportType";
    }

    public int getPreferredMenuLocation() {
        // With value 3, this action comes after positions 1 and 2 in the Reports submenu.
        return ReportsActionGroup.RETYPE_REPORT_MENU_LOCATION;
    }

    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // The class restrictor limits candidates to Report. Two extra constraints are attached
        // with allowAddWhen: SINGLE_ELEMENT, then the retype validation defined below.
        return new MultiSelectClassRestrictor(new Class[]{Report.class}, "Select report")
                .allowAddWhen(SelectionAddConstraint.SINGLE_ELEMENT)
                .allowAddWhen(SetReportTypeAllowedConstraint.INSTANCE);
    }


    /**
     * A stateless check shared through INSTANCE. When validateReportTypeReport returns a message,
     * that message is put into errorMessages. A null result leaves errorMessages untouched, so
     * this constraint raises nothing for that report.
     */
    private static class SetReportTypeAllowedConstraint implements SelectionAddConstraint {

        public static final SelectionAddConstraint INSTANCE = new SetReportTypeAllowedConstraint();

        public void check(ClcObject[] inputObjects, ClcObject[] currentSelectedObjects, ClcObject candidateObject, Target<String> errorMessages) {
            // The cast relies on candidates being Report objects, which is what the class
            // restrictor in createRestrictor is set up for.
            Report report = (Report) candidateObject;
            String validateMessage = ReportRetyping.validateReportTypeReport(report, false);
            if (validateMessage != null) {
                errorMessages.put(validateMessage);
            }
        }
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        // Wraps the generic parameters in the typed view, whose key checker and key set drive the
        // default parameter pages. nextStep is passed through so that the wizard continues past
        // these pages.
        SetReportTypeParameters params = new SetReportTypeParameters(parameters);
        KeyChecker keyChecker = params.createKeyChecker(getManager());
        Collection<Key<?>> keys = params.getKeyObjects();
        return WizardFacade.getInstance().createDefaultParameterSteps(keyChecker, keys, nextStep);
    }
}
