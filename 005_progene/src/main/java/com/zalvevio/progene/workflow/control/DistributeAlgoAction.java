/*
 * Algorithm action for the collect-and-distribute control element, built on
 * AbstractControlAlgoAction so it joins no ordinary action group and returns no restrictor. It
 * supplies the key, name, icon, help topic and menu position, and createAlgo returns a
 * DistributeAlgo built with the action's manager. getFirstStep wraps the given parameters in
 * DistributeParameters and asks the wizard facade to build default parameter steps for its keys,
 * passing the supplied next step along.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeParameters;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.algo.DistributeAlgo;

import java.util.Collection;

/**
 *
 * Algorithm action for a distribute workflow control element.
 *
 */
public class DistributeAlgoAction extends AbstractControlAlgoAction {

    private static final long serialVersionUID = 1L;

    /** Key. */
    public static final String CLASS_KEY = "workflow_control_distribute";

    /** Plugin group. */
    public static final String PLUGIN_GROUP = "progene";

    /** Icon. */
    public static final DefaultClcIcon DISTRIBUTE_ICON = new DefaultClcIcon("workflows/distribute_wfc");

    /**
     * Preferred menu location, placing the distribute action after the iterate action.
     */
    public static final int PREFERRED_LOCATION = 1;

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    public int getPreferredMenuLocation() {
        return PREFERRED_LOCATION;
    }

    @Override
    public Algo createAlgo() {
        return new DistributeAlgo(getManager());
    }

    @Override
    public String getName() {
        return "Collect and Distribute";
    }
    
    @Override
    public ClcIcon createIcon() {
        return DISTRIBUTE_ICON;
    }
    
    @Override
    public String getHelpID() {
        return "Control_flow_elements";
    }
    
    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        DistributeParameters p = new DistributeParameters(parameters);
        // The checker and the key objects both come from the same wrapper, so the generated steps
        // cover exactly the keys that DistributeParameters exposes.
        KeyChecker checker = p.createKeyChecker(getManager());
        final Collection<Key<?>> keys = p.getKeyObjects();
        // The reassigned nextStep is what gets returned; the step passed in is only handed to the
        // facade as its continuation.
        nextStep = WizardFacade.getInstance().createDefaultParameterSteps(checker, keys, nextStep);
        return nextStep;
    }
}
