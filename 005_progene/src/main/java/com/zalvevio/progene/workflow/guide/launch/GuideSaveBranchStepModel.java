package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;

import java.util.List;
import java.util.function.Supplier;

/**
 * Leads to the save step, through the pre-save step of the chosen execution environment when it
 * has one (e.g. a step to confirm the upload of the selected data).
 */
public abstract class GuideSaveBranchStepModel extends BranchingClcWizardStepModel {

    private static final String STEP_ID = "guide_save_branch_step";

    private final AlgoSaveWizardStepModel saveStepModel;

    public GuideSaveBranchStepModel(AlgoSaveWizardStepModel saveStepModel) {
        this.saveStepModel = saveStepModel;
    }

    protected abstract AlgoExecutionEnvironment getExeEnv();

    /** The data selected in the wizard, per parameter; read only when the environment asks. */
    protected abstract Supplier<List<List<ClcUrlParameter>>> getAllSelectedDataClcUrlsRetriever();

    @Override
    public ClcWizardStepModel next() {
        AlgoExecutionEnvironment exeEnv = getExeEnv();
        if (exeEnv != null) {
            ClcWizardStepModel preSaveStep = exeEnv.getPreSaveStep(getAllSelectedDataClcUrlsRetriever(), saveStepModel);
            if (preSaveStep != null) {
                return preSaveStep;
            }
        }
        return saveStepModel;
    }

    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }
}
