/*
 * Supplies the parent persistence structures for intermediate results, and only works them out
 * when get is called. When the save step model asks for a new location, the answer comes from its
 * save-in-folder step, and the select-steps source is never queried. Otherwise the workflow input
 * select steps are fetched, and the first selected object of a batching step becomes the parent.
 * Any other situation is reported as an IllegalStateException.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;

/**
 * Gets the save in folder location from the workflow save step model on demand,
 * but requires workflow inputs if the workflow will use an intermediate save location.
 * This is to prevent dialogs from opening if not needed.
 */
public class WorkflowIntermediateLocationParentSource implements Source<PersistenceStructure[]> {

    private final AlgoSaveWizardStepModel saveStepModel;
    /**
     * Held as a source rather than as a collection, so the select steps are only fetched on the
     * path that needs them.
     */
    private final Source<Collection<? extends WorkflowInputSelectStepModel>> selectStepsSource;

    public WorkflowIntermediateLocationParentSource(AlgoSaveWizardStepModel saveStepModel, Source<Collection<? extends WorkflowInputSelectStepModel>> selectStepsSource) {
        this.saveStepModel = saveStepModel;
        this.selectStepsSource = selectStepsSource;
    }

    @Override
    public PersistenceStructure[] get() {
        if (saveStepModel.saveInNewLocation()) {
            SaveInFolderStep saveInFolderStep = saveStepModel.getSaveInFolderStep();
            return saveInFolderStep.getCurrentPersistenceStructures();
        }
        Collection<? extends WorkflowInputSelectStepModel> selectSteps = selectStepsSource.get();
        if (selectSteps.isEmpty()) {
            throw new IllegalStateException("Select steps have not been created or they have been cleared again");
        }
        boolean hasAnyInBatch = false;
        // Steps are scanned in collection order and the first batching step with a non-empty
        // selection wins. For example, steps A (not batching), B (batching, nothing selected) and
        // C (batching, objects x and y) give a one-element array holding x.
        for (WorkflowInputSelectStepModel selectStep : selectSteps) {
            if (selectStep.isInBatchMode()) {
                hasAnyInBatch = true;
                ClcObject[] selectedObjects = selectStep.getSelectedObjects();
                if (selectedObjects.length > 0) {
                    return new PersistenceStructure[] {selectedObjects[0]};
                }
            }
        }
        if (hasAnyInBatch) {
            throw new IllegalStateException("Had step in batching mode, but it had no input");
        }
        throw new IllegalStateException("Did not expect " + saveStepModel.getSaveAction() + " to be available when no step is batching");
    }
}
