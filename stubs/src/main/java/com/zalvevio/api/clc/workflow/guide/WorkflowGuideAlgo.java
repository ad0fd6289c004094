// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.clc.workflow.guide.help.WorkflowGuideAlgoHelp;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoParameterUserTweaks;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoParameterUserTweaksContext;
import com.zalvevio.api.clc.workflow.guide.parametertweak.algo.AlgoWizardStepContext;
import com.zalvevio.api.clc.workflow.guide.populate.algo.AlgoPopulator;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collection;

/** A guide entry that runs a single tool. */
public abstract class WorkflowGuideAlgo extends WorkflowGuideExecutable {
    public abstract Algo createAlgo(WorkbenchManager manager);

    /** Class key of the tool's action in the toolbox, or null. */
    public abstract String getAlgoActionClassKey();

    public String getAlgoActionClassKeyForLicenseCheck() {
        return getAlgoActionClassKey();
    }

    public abstract MultiSelectRestrictor createInputRestrictor(AlgoAction.WarningReceptorImpl warningReceptor);

    public WorkflowGuideAlgoHelp getHelp() {
        return WorkflowGuideAlgoHelp.GUIDE;
    }

    public WorkflowGuideReferenceDataSet getReferenceDataSet() {
        return null;
    }

    public AlgoPopulator getPopulator() {
        return AlgoPopulator.NONE;
    }

    public AlgoParameterUserTweaks getParameterUserTweaks(AlgoParameters tweakParameters, AlgoParameters algoParameters,
                                                          AlgoParameterUserTweaksContext context) {
        return AlgoParameterUserTweaks.NONE;
    }

    /** The tool's own steps in front of nextStep; none by default. */
    public ClcWizardStepModel getWizardStep(AlgoParameters algoParameters, ClcWizardStepModel nextStep,
                                            AlgoWizardStepContext context) {
        return nextStep;
    }

    public Collection<Key<?>> getKeysForSaveStep(Collection<? extends AlgoParametersInterpreter> interpreters) {
        Collection<Key<?>> keys = new ArrayList<>();
        for (AlgoParametersInterpreter each : interpreters) {
            keys.addAll(each.getKeyObjects());
        }
        return keys;
    }

    public KeyChecker createKeyCheckerForSaveStep(Collection<? extends AlgoParametersInterpreter> interpreters,
                                                  WorkbenchManager manager) {
        return new KeyChecker(manager);
    }
}
