package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.ExeEnvStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.List;

/**
 * Common base of the guide's launch wizards (a workflow or a single tool). The first step is the
 * choice of execution environment; it is skipped when there is nothing to choose or the user asked
 * to skip it. The wizard's settings are kept per launched entry through loadState/saveState.
 */
public abstract class AbstractWorkflowGuideLaunchWizardModel extends ClcWizardModel {

    private static final String EXE_ENV_SKIP = "exeEnvSkip";
    private static final String STEPS = "steps";

    private State loadedState = new State();
    private boolean skipExeEnvStep = false;

    protected AbstractWorkflowGuideLaunchWizardModel(WorkbenchManager manager, String helpSetName, String helpId) {
        super(manager, helpSetName, helpId);
    }

    protected abstract ExeEnvStepModel getExeEnvStepModel();

    /** The execution environment chosen in the wizard. */
    public AlgoExecutionEnvironment getAlgoExecutionEnvironment() {
        ExeEnvStepModel exeEnvStepModel = getExeEnvStepModel();
        return exeEnvStepModel == null ? null : exeEnvStepModel.getSelectedAlgoExecutionEnvironment();
    }

    /** Makes the wizard open on the step after the execution environment step when that step need not be shown. */
    public void skipExeEnvStepIfSoConfigured() {
        ExeEnvStepModel exeEnvStepModel = getExeEnvStepModel();
        skipExeEnvStep = exeEnvStepModel != null && exeEnvStepModel.shouldSkipThisStepThisTime();
    }

    public boolean isSkippingExeEnvStep() {
        return skipExeEnvStep;
    }

    @Override
    public ClcWizardStepModel start() {
        ClcWizardStepModel first = super.start();
        if (skipExeEnvStep && first == getExeEnvStepModel()) {
            ClcWizardStepModel next = forward();
            return next != null ? next : first;
        }
        return first;
    }

    /** The steps in which the user sets the parameters the guide lets him tweak, leading to nextStep. */
    protected ClcWizardStepModel createUserTweakSteps(List<? extends Key<?>> keys, KeyChecker keyChecker, ClcWizardStepModel nextStep) {
        return WizardFacade.getInstance().createDefaultParameterSteps(keyChecker, keys, nextStep);
    }

    /** Follows the steps from firstStep; the last one before nextStep (firstStep itself when it leads straight there). */
    protected static ClcWizardStepModel findLastUserTweakStep(ClcWizardStepModel firstStep, ClcWizardStepModel nextStep) {
        ClcWizardStepModel current = firstStep;
        while (current != null) {
            ClcWizardStepModel following = current.next();
            if (following == nextStep || following == null) {
                return current;
            }
            current = following;
        }
        return firstStep;
    }

    /** Settings remembered from an earlier launch of the same entry; null means none. */
    public void loadState(State state) {
        loadedState = state == null ? new State() : state;
        ExeEnvStepModel exeEnvStepModel = getExeEnvStepModel();
        if (exeEnvStepModel != null) {
            exeEnvStepModel.setSkipThisStep(loadedState.get(EXE_ENV_SKIP, Boolean.class, Boolean.FALSE));
        }
    }

    public State saveState() {
        State state = new State();
        ExeEnvStepModel exeEnvStepModel = getExeEnvStepModel();
        if (exeEnvStepModel != null) {
            state.put(EXE_ENV_SKIP, exeEnvStepModel.doesUserPreferToSkipThisStep());
        }
        state.putChild(STEPS, saveStepStates());
        return state;
    }

    /** Gives each step, as it is entered, the settings it had at the last launch. */
    protected State getLoadedStepStates() {
        State steps = loadedState.getChild(STEPS);
        return steps == null ? new State() : steps;
    }
}
