/*
 * Algorithm action for the iterate control element, kept out of ordinary action groups through
 * AbstractControlAlgoAction. initInner registers a factory so IterateChannelIndexKey parameters
 * get a channel dropdown, and getFirstStep builds default wizard steps from the IterateParameters
 * keys. createAlgo returns an IterateAlgo built with the action's manager.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateChannelIndexKey;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateParameters;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.algo.IterateAlgo;

import java.util.Collection;

/**
 *
 * Algorithm action for an iterate workflow control element.
 *
 */
public class IterateAlgoAction extends AbstractControlAlgoAction {

    private static final long serialVersionUID = 1L;

    /** Key. */
    public static final String CLASS_KEY = "workflow_control_iterate";

    /** Plugin group. */
    public static final String PLUGIN_GROUP = "progene";

    /** Icon. */
    public static final ClcIcon ITERATE_ICON = new DefaultClcIcon("workflows/iteration_wfc");

    /**
     * Preferred menu location, placing the iterate action first.
     */
    public static final int PREFERRED_LOCATION = 0;

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    public int getPreferredMenuLocation() {
        return PREFERRED_LOCATION;
    }

    @Override
    public Algo createAlgo() {
        return new IterateAlgo(getManager());
    }

    @Override
    public String getName() {
        return "Iterate";
    }
    
    @Override
    public String getHelpID() {
        return "Control_flow_elements";
    }
    
    @Override
    public ClcIcon createIcon() {
        return ITERATE_ICON;
    }

    @Override
    protected void initInner() {
        // super.initInner() is called first so the inherited initialisation still happens;
        // dropping it would skip that setup.
        super.initInner();

        // Register the wizard widget for IterateChannelIndexKey:
        //   A dropdown menu with available input channels
        //   The user selects the input channel to be iterated over
        WizardFacade.getInstance().registerDefaultWizardWidget(IterateChannelIndexKey.class,
                new IterateChannelIndexWizardWidgetFactory());
    }

    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        // Delegates to AbstractControlAlgoAction, which returns null, so this override behaves the
        // same as not overriding.
        return super.createRestrictor(warningReceptor);
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        // IterateParameters wraps the given parameters and supplies both the key checker and the
        // key collection, so the steps cover exactly its keys.
        IterateParameters p = new IterateParameters(parameters);
        KeyChecker checker = p.createKeyChecker(getManager());
        final Collection<Key<?>> keys = p.getKeyObjects();
        // Once initInner has registered the dropdown factory as the default widget for
        // IterateChannelIndexKey, that key is edited through it in these generated steps.
        nextStep = WizardFacade.getInstance().createDefaultParameterSteps(checker, keys, nextStep);
        return nextStep;
    }

}
