// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.KnownEndIterator;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.Identified;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

// Where algos run. This one runs them in this process, at once, and keeps what they produce in the
// execution state; server environments extend it.
public class AlgoExecutionEnvironment {
    // Gives the wizard step an action shows for this environment.
    public interface StepProvider {
        ClcWizardStepModel getNextStep(AlgoExecutionEnvironment environment, AlgoParameters parameters,
                ClcWizardStepModel previous, ClcWizardStepModel nextFromParent);
    }

    // One run of a workflow in a batch.
    public interface WorkflowBatch {
        String getName();

        Algo createAlgo();

        ParameterisedWorkflow getParameterisedWorkflow();

        PersistenceContainer getDestination();

        Collection<PersistenceStructure> getInputs();
    }

    // The runs of a workflow in a batch.
    public interface WorkflowBatchSet {
        String getName();

        PersistenceContainer getBatchSetDestination();

        Collection<? extends WorkflowBatch> getBatches();

        void finished();

        Collection<? extends Identified> getObjectsProducedByBatchSet();
    }

    private final String name;

    protected AlgoExecutionEnvironment() {
        this("Workbench");
    }

    public AlgoExecutionEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRemote() {
        return false;
    }

    public boolean canUseServerResources() {
        return false;
    }

    public boolean isBinaryUploadAllowed() {
        return true;
    }

    public boolean isSupportCreateResultMetadataSelection() {
        return true;
    }

    public boolean disableLogOption() {
        return false;
    }

    public boolean forceSubfolderCreationPerBatch() {
        return false;
    }

    // A step to show before the save step; none for this environment.
    public ClcWizardStepModel getPreSaveStep(Supplier<?> selectedData, ClcWizardStepModel saveStep) {
        return null;
    }

    // Runs the algo on the inputs with the parameters; its output objects go into the destination (when
    // given) and are kept in the state.
    public void execute(WorkbenchManager manager, Algo algo, List<? extends ClcObject> inputs, AlgoParameters parameters,
            PersistenceContainer destination, AlgoExecutionState state) throws Exception {
        if (parameters != null) {
            algo.setParameters(parameters);
        }
        algo.setInputObjects(inputs);
        final List<ClcObject> produced = new ArrayList<>();
        algo.calculate(new OutputHandler() {
            @Override
            public void postOutputObjects(List<? extends ClcObject> objects, Algo source) {
                produced.addAll(objects);
            }

            @Override
            public void postMessage(String message, Algo source) {
                System.err.println(source.getName() + ": " + message);
            }
        }, new CallableExecutor() {
            @Override
            public <T> T execute(Callable<T> callable) throws Exception {
                return callable.call();
            }
        });
        if (destination != null) {
            for (ClcObject o : produced) {
                destination.insertBefore(o, null, null);
            }
        }
        if (state != null) {
            state.addOutputObjects(produced);
        }
    }

    // Runs a fresh algo on each batch of the set.
    public void executeBatch(WorkbenchManager manager, AlgoCreator algoCreator, PersistenceStructureBatchSet batchSet,
            AlgoParameters parameters, AlgoExecutionState state) throws Exception {
        for (PersistenceStructureBatchSet.PersistenceStructureBatch batch : batchSet) {
            List<ClcObject> inputs = new ArrayList<>();
            KnownEndIterator<? extends ClcObject> it = batch.getClcObjectIteratorProvider().iterator();
            while (it.hasNext()) {
                inputs.add(it.next());
            }
            execute(manager, algoCreator.createAlgo(), inputs, parameters, batch.getPersistenceContainer(), state);
        }
    }

    public void executeWorkflow(WorkbenchManager manager, ParameterisedWorkflow workflow, AlgoCreator algoCreator,
            List<? extends ClcObject> inputs, AlgoParameters parameters, PersistenceContainer destination,
            AlgoExecutionState state) throws Exception {
        execute(manager, algoCreator.createAlgo(), inputs, parameters, destination, state);
    }

    public void executeWorkflowInBatch(WorkbenchManager manager, WorkflowBatchSet batchSet, AlgoExecutionState state)
            throws Exception {
        for (WorkflowBatch batch : batchSet.getBatches()) {
            execute(manager, batch.createAlgo(), Collections.<ClcObject>emptyList(), null, batch.getDestination(), state);
        }
        batchSet.finished();
    }

    @Override
    public String toString() {
        return name;
    }
}
