/*
 * Adds the action that combines several selected reports into one through CombineReportsAlgo.
 * Input selection is limited to Report objects, and each candidate is checked by
 * CombineReportsAlgo.validateReportIsSupported before it can be added. CombineFirstStepFactory
 * builds the first wizard step and receives a supplier of the wizard model. createWizardModel
 * stores each new model in an AtomicReference, so the supplier returns the model once the wizard
 * exists. The selection hint lists supported reports, including the combine tools.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.AliasProvider;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.gui.components.SelectionAdviceProvider;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.actions.wizards.report.CombineFirstStepFactory;
import com.zalvevio.progene.base.algo.report.CombineReportsAlgo;
import com.zalvevio.progene.base.algo.report.CombineReportsParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Action that allows the user to combine several reports into a single report
 */
public class CombineReportsAction extends RemoteAlgoAction implements AliasProvider {

	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	public final static String PLUGIN_GROUP = "progene";

	/**
	 * A single extra name that the action can also be found under.
	 */
	private static final Collection<String> ALIASES = Collections.singleton("Create Combined Report");

 	/**
 	 * Holds the most recently created wizard model. It is null until createWizardModel runs, and
 	 * it is transient, so it is not serialized with the action.
 	 */
 	private final transient AtomicReference<AlgoAction.AlgoWizardModel> currentAlgoWizardModel = new AtomicReference<AlgoAction.AlgoWizardModel>();

	@Override
	public String getClassKey() {
		return "CombinedResequencingReportAction";
	}

	@Override
	protected void addToActionGroup() {
	    // If the report group is missing, the action is added to no group.
	    final ActionGroup g = manager.getActionManager().findActionGroup("com.zalvevio.progene.actions.report_group");
		if (g != null)
			g.addAction(this);
	}

	@Override
	public Algo createAlgo() {
		return new CombineReportsAlgo(getManager());
	}

	@Override
	public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
		// Only Report objects can be selected, and each one must also pass
		// CombineReportsAllowedConstraint before it is added.
		return new MultiSelectClassRestrictor(new Class[]{Report.class}, "Select reports")
		        .allowAddWhen(CombineReportsAllowedConstraint.INSTANCE);
	}

	@Override
	public ClcWizardStepModel getFirstStep(AlgoParameters parameters, final ClcWizardStepModel nextStep) {
		final CombineReportsParameters combineParameters = new CombineReportsParameters(parameters);
		// A method reference is passed instead of the model itself, because createWizardModel
		// receives the first step, so the model is only built after this step exists.
		return CombineFirstStepFactory.createFirstStep(parameters, combineParameters, combineParameters.orderParametersHelper, getManager(), this::getAlgoWizardModel, nextStep);
	}

	private AlgoAction.AlgoWizardModel getAlgoWizardModel() {
	    return currentAlgoWizardModel.get();
	}

	@Override
    protected AlgoAction.AlgoWizardModel createWizardModel(ClcWizardStepModel firstStep, Algo algo, AlgoParameters parameters,
            MultiSelectStep multiSelectStep) {
        AlgoAction.AlgoWizardModel algoWizardModel = super.createWizardModel(firstStep, algo, parameters, multiSelectStep);
        // Replaces any earlier model, so the first step's supplier always sees the model of the
        // latest wizard.
        currentAlgoWizardModel.set(algoWizardModel);
        return algoWizardModel;
    }

    @Override
	protected SelectionAdviceProvider getSelectionAdviceProvider() {
	    // Uses the shared provider whose list includes the combine and sample report tools.
	    return CombinableReportsSelectionAdviceProvider.INCLUDE_COMBINED;
	}

	@Override
	public String getName() {
		return "Combine Reports";
	}

	@Override
	public int getPreferredMenuLocation() {
		return 1;
	}

	@Override
	protected ClcIcon createIcon() {
		return super.createIcon("actions/combine_reports");
	}

	@Override
	public String getHelpID() {
		return "CombineReports";
	}

	@Override
	public String getToolTip() {
		return "Combine reports to a single report containing summary information for all samples.";
	}

	@Override
	public Collection<String> getAliases() {
	    return ALIASES;
	}

	private static class CombineReportsAllowedConstraint implements SelectionAddConstraint {

	    public static final SelectionAddConstraint INSTANCE = new CombineReportsAllowedConstraint();

        @Override
        public void check(ClcObject[] inputObjects, ClcObject[] currentSelectedObjects,
                ClcObject candidateObject, Target<String> errorMessages) {
            // The cast relies on the restrictor admitting only Report objects. A non-null
            // validation message is added as an error and blocks the candidate, while a null
            // message lets it through.
            Report report = (Report) candidateObject;
            String validateMessage = CombineReportsAlgo.validateReportIsSupported(report, false);
            if (validateMessage != null) {
                errorMessages.put(validateMessage);
            }
        }

	}

}
