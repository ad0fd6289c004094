package com.zalvevio.progene.actions.modeltest;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.clc.gui.wizard.WizardBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardConstraint;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardGroupBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardStepBuilder;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.modeltest.ModelTestingAlgo;
import com.zalvevio.progene.base.algo.modeltest.ModelTestingParameters;

import java.awt.Component;
import java.util.Set;

public class ModelTestingAction extends RemoteAlgoAction {
    private static final long serialVersionUID = -2907985052723855737L;
    public static final String PLUGIN_GROUP = "progene";
    /**
     * Alignment length above which adding an alignment shows a warning. For example, a length of
     * 10001 warns and a length of 10000 does not.
     */
    protected static final int UPPER_LIMIT = 10000;
    
    /**
     * The class key is a globally unique identifier for this action class.
     * This key is used to bind controls in the CLC Workbench to this action class.
     */
    @Override
    public String getClassKey() {
        return ModelTestingAction.class.getName();
    }

    /**
     * In this method the action is added to an action group.
     * Actions added to the same action group will show up in a common place in all
     * menus and toolbars within the CLC Workbench.
     */
    protected void addToActionGroup() {
        manager.getActionManager().findActionGroup(PublicActionGroupKeys.ALIGNMENTS_AND_TREES_ACTIONGROUP_KEY).addAction(this);
    }

    /**
     * @return a new instance of the ModelTestingAlgo
     */
    @Override
    public Algo createAlgo() {
        return new ModelTestingAlgo(getManager());
    }

    /**
     * Accepts exactly one alignment. Its first sequence must be a nucleotide sequence.
     */
    public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
        return new MultiSelectClassRestrictor(new Class[] {Alignment.class}, "Select one nucleotide alignment") {

            @Override
            public boolean verifySelection(ClcObject[] objs) {
                // A null or empty selection is rejected, and so is a selection of more than one
                // object.
                return objs != null && objs.length == 1;
            }

            @Override
            public boolean canAddObject(final ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                // Once one object is selected, nothing more can be added, so the selection never
                // grows past one.
                if (currentSelectedObjects.length > 0) {
                    return false;
                } else if (candidateObject instanceof Alignment) {
                    Alignment al = (Alignment) candidateObject;
                    // Only the first sequence is inspected to decide whether the alignment is
                    // nucleotide.
                    Sequence seq = al.getSequence(0);
                    if (!(seq instanceof NucleotideSequence)) {
                        return false;
                    }
                    
                    // The warning does not block the selection; the alignment is still accepted
                    // below. For example, 31 sequences or a length of 10001 warns, while 30
                    // sequences of length 10000 do not.
                    if (al.getSequenceCount() > 30 || al.getLength() > UPPER_LIMIT) {
                        warningReceptor.showAddingWarning("Running model tests for the selected sequences " +
                                "may take a long time and may require a large amount of memory.");
                    }
                    return true;
                }
                
                return false;
            }
        };
    }
    
    protected static final ParameterFactory PF = ParameterFactoryManager.getParameterFactory();

    /**
     * Builds the single parameter page, with the base tree method and the four model tests.
     */
    private void createStep(WizardStepBuilder wsb, WizardContentsFactory wcf) {
        final WizardState state = wsb.getState();
        final ModelTestingParameters p = new ModelTestingParameters(state.getParameters());

        WizardGroupBuilder startGroup = wsb.appendGroup("Select base tree construction method");
        startGroup.appendWidget(wcf.widget(state, (Key) p.startTreeAlgo));

        WizardGroupBuilder hLRTGroup = wsb.appendGroup("Hierarchical likelihood ratio test (hLRT) parameters");
        hLRTGroup.appendWidget(wcf.widget(state, (Key) p.dohLRT));
        // The confidence widget is enabled only while the hLRT box is checked.
        final WizardState usehLRT = state.enabledWhen((Source) p.dohLRT);
        hLRTGroup.appendWidget(wcf.widget(usehLRT, (Key) p.hLRTConfidence));

        WizardGroupBuilder bicGroup = wsb.appendGroup("Bayesian information criterion (BIC) parameters");
        bicGroup.appendWidget(wcf.widget(state, (Key) p.doBIC));

        WizardGroupBuilder aicGroup = wsb.appendGroup("Minimum theoretical information criterion (AIC) parameters");
        aicGroup.appendWidget(wcf.widget(state, (Key) p.doAIC));
        aicGroup.appendWidget(wcf.widget(state, (Key) p.doAICc));

        wsb.addConstraint(new WizardConstraint() {

            public Set<String> getParameterKeys() {
                return CreateSet.of(p.dohLRT.getUniqueKey());
            }

            @Override
            public void checkValidity(WizardErrorHandler errHandler) {
                // A disabled step reports no error.
                if (!state.isEnabled()) {
                    return;
                }
               
                // At least one of the four tests must be selected. If none is, the error is
                // reported and the wizard cannot continue.
                if (!p.doAIC.get() &&
                        !p.dohLRT.get() &&
                        !p.doAICc.get() &&
                        !p.doBIC.get()) {
                    errHandler.put(InputError.createIllegalInputError("You must select at least one of hLRT, BIC, AIC and AICc",
                            new Component[0]));
                }
            }
        });
    }

    /**
     * Must setup the first step in the wizard, for the first page of parameters.
     * @param parameters the params that needs wizard input suppliments.
     * @param nextStep the next step model to connect the step to
     * @return the model for the first wizard-step
     */
    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        WizardContentsFactory wcf = WizardFacade.getInstance().getWizardContentsFactory();
        WizardBuilder builder = WizardFacade.getInstance().createWizardBuilder(parameters, nextStep, new String[0]);
        // Prepending puts this step before nextStep, so getFirstStep below returns it.
        WizardStepBuilder paramsStepBuilder = builder.prependStep("model_test_wizard", "Model Testing");//stepid should be unique
        createStep(paramsStepBuilder, wcf);
        return builder.getFirstStep();
    }

    /**
     * The name of this action is the title of this step in the CLC
     * Workbench menus, toolbars and dialogs.
     */
    @Override
    public String getName() {
        return "Model Testing";//the display name
    }

    /**
     * The tooltip is displayed when hovering over this action within menus
     * and dialogs within the CLC Workbench application.
     */
    @Override
    public String getToolTip() {
        return "Determine best substitutional model";
    }

    /**
     * The icon is shown as the icon for this action within menus and dialogs
     * inside the CLC Workbench.
     */
    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/model_test");
    }

    public int getPreferredMenuLocation() {
        // Position of this action within its menu group.
        return 60;
    }

    public String getHelpPropertyID() {
        return "Model_Testing";
    }

    
}
