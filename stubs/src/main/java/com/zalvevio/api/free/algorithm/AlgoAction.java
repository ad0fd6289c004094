// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocal;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.algorithm.internal.ExecutableWorkflow;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.gui.components.SelectionAdviceProvider;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

// An action that runs an algo: it names the algo, the input it accepts, its wizard steps and its action group.
public abstract class AlgoAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    // Marks the wizard step that shows the batch units.
    public interface AlgoBatchStep {
        // Hands the step the batches the user defined.
        interface ExternalBatchSetSource {
            PersistenceStructureBatchSet getExternalBatchSet(com.zalvevio.api.free.algorithm.batchset.BatchSetCallback callback)
                    throws com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
        }

        ClcWizardStepModel getStepModel();

        // Which of the batched input objects the user keeps.
        java.util.function.Predicate<ClcObject> getClcObjectIncludePredicate();
    }

    // Marks the wizard step that shows objects found through metadata.
    public interface AlgoMetadataAssociatedObjectsStep {
        // Hands the step the metadata rows and their objects.
        interface MetadataAssociatedObjectsSource {
            com.zalvevio.api.free.gui.components.metadata.MetadataAssociatedObjects getMetadataAssociatedObjects();
        }
    }

    // Starting an executable workflow failed; the user has been told why.
    public static class ExecutableWorkflowStartException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExecutableWorkflowStartException() {
            super("The workflow could not be started");
        }
    }

    // Receives warnings while the user selects input.
    public static class WarningReceptor {
        private final List<String> warnings = new ArrayList<>();

        public void showAddingWarning(String warning) {
            warnings.add(warning);
        }

        public List<String> getWarnings() {
            return Collections.unmodifiableList(warnings);
        }
    }

    // A warning receptor that hands each warning on.
    public static class WarningReceptorImpl extends WarningReceptor {
        private Consumer<String> receiver;

        public void setAddingWarningReceiver(Consumer<String> receiver) {
            this.receiver = receiver;
        }

        @Override
        public void showAddingWarning(String warning) {
            super.showAddingWarning(warning);
            if (receiver != null) {
                receiver.accept(warning);
            }
        }
    }

    // A wizard whose input objects are known.
    public abstract static class SelectObjectsWizardModel extends ClcWizardModel {
        protected SelectObjectsWizardModel(WorkbenchManager manager) {
            super(manager);
        }

        public abstract ClcObject[] getSelectedObjects();

        // The sequences of the selection, lists and alignments opened up.
        public Sequence[] getSelectedObjectsRecursive() {
            List<Sequence> out = new ArrayList<>();
            for (ClcObject o : getSelectedObjects()) {
                if (o instanceof Sequence) {
                    out.add((Sequence) o);
                } else {
                    for (ClcObject c : o.getContainedObjects()) {
                        if (c instanceof Sequence) {
                            out.add((Sequence) c);
                        }
                    }
                }
            }
            return out.toArray(new Sequence[0]);
        }
    }

    // The wizard of an algo action: the algo, its parameters and the input step.
    public static class AlgoWizardModel extends SelectObjectsWizardModel {
        private final ClcWizardStepModel firstStep;
        private final Algo algo;
        private final AlgoParameters parameters;
        private final MultiSelectStep multiSelectStep;
        private ClcObject[] selectedObjects = new ClcObject[0];

        public AlgoWizardModel(WorkbenchManager manager, ClcWizardStepModel firstStep, Algo algo, AlgoParameters parameters,
                MultiSelectStep multiSelectStep) {
            super(manager);
            this.firstStep = firstStep;
            this.algo = algo;
            this.parameters = parameters;
            this.multiSelectStep = multiSelectStep;
        }

        @Override
        protected ClcWizardStepModel getFirstStep() {
            return firstStep;
        }

        public Algo getAlgo() {
            return algo;
        }

        public AlgoParameters getParameters() {
            return parameters;
        }

        public MultiSelectStep getMultiSelectStep() {
            return multiSelectStep;
        }

        public void setSelectedObjects(ClcObject[] objects) {
            this.selectedObjects = objects == null ? new ClcObject[0] : objects.clone();
        }

        @Override
        public ClcObject[] getSelectedObjects() {
            // none set: what the user picked in the input step
            return selectedObjects.length == 0 && multiSelectStep != null ? multiSelectStep.getSelectedObjects() : selectedObjects.clone();
        }

        // The selection, or in batch mode the objects of the first batch.
        public ClcObject[] getSelectedObjectsOrBatchPrototype() {
            return getSelectedObjects();
        }
    }

    // The work that starts an execution.
    public interface ExecutionStart {
        void run() throws Exception;
    }

    // Hands out accessors that pin one execution of the action.
    public static final class ExecutionLocalHandle {
        public ExecutionLocalAccessor createAccessor() {
            return new ExecutionLocalAccessor() {
            };
        }
    }

    protected final transient ExecutionLocalHandle executionLocalHandle = new ExecutionLocalHandle();
    private AlgoExecutionEnvironment selectedEnvironment = new AlgoExecutionEnvironment();
    private transient ExecutableWorkflow executableWorkflow;
    private transient MultiSelectStep multiSelectStep;

    @Override
    public void init(WorkbenchManager manager) {
        // initInner comes before the name is read (an action may take its name from what initInner makes).
        this.manager = manager;
        initInner();
        super.init(manager);
        addToActionGroup();
    }

    protected void initInner() {
    }

    protected void deInitInner() {
    }

    public abstract Algo createAlgo();

    public abstract MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor);

    protected abstract void addToActionGroup();

    // The first wizard step for the algo's parameters; none by default.
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        return nextStep;
    }

    protected AlgoWizardModel createWizardModel(ClcWizardStepModel firstStep, Algo algo, AlgoParameters parameters,
            MultiSelectStep multiSelectStep) {
        this.multiSelectStep = multiSelectStep;
        return new AlgoWizardModel(getManager(), firstStep, algo, parameters, multiSelectStep);
    }

    // The input step of the wizard last made.
    protected MultiSelectStep getMultiSelectStep() {
        return multiSelectStep;
    }

    // A value kept per execution of the action, made by the supplier on first use.
    protected <T> ExecutionLocal<T> createExecutionLocal(Supplier<? extends T> initial) {
        return new ExecutionLocal<T>(initial) {
        };
    }

    // A value kept per execution of the action, to be put before it is read.
    protected <T> ExecutionLocal<T> createExecutionLocal() {
        return createExecutionLocal(null);
    }

    // The workflow this action runs, when it runs one.
    protected void setExecutableWorkflow(ExecutableWorkflow executableWorkflow) {
        this.executableWorkflow = executableWorkflow;
    }

    public ExecutableWorkflow getExecutableWorkflow() {
        return executableWorkflow;
    }

    protected ClcWizardDialog createWizardDialog(ClcWizardModel wizardModel) {
        return new ClcWizardDialog(getManager() == null ? null : getManager().getCurrentMainFrame(), wizardModel);
    }

    // The objects the action runs on when it is started from an editor rather than the wizard's selection.
    protected ClcObject[] getInputObjectsFromAction() {
        return null;
    }

    // Other names the action is known by (e.g. in workflows).
    public Collection<String> getAliases() {
        return Collections.emptyList();
    }

    protected boolean canDoBatchExecution() {
        return true;
    }

    protected String getHelpPropertyID() {
        return getClassKey();
    }

    public String getHelpID() {
        return getHelpPropertyID();
    }

    public String getHelpSetName() {
        return null;
    }

    protected AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters parameters) {
        return new AlgoSaveWizardStepModel(parameters);
    }

    protected ClcWizardStepModel getPreSaveStep(AlgoParameters parameters, ClcWizardStepModel saveStep) {
        return null;
    }

    protected AlgoExecutionEnvironment.StepProvider getStepProvider() {
        return null;
    }

    protected SelectionAdviceProvider getSelectionAdviceProvider() {
        return null;
    }

    protected AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment() {
        return selectedEnvironment;
    }

    public void setSelectedAlgoExecutionEnvironment(AlgoExecutionEnvironment environment) {
        this.selectedEnvironment = environment;
    }

    // The history entry for an algo's log; none by default.
    protected HistoryEntry getLogHistoryEntry(AlgoLog algoLog, Algo algo) {
        return null;
    }

    protected void configureResultHandling(AlgoParameters parameters, AlgoActionResultHandlingOptions options) {
    }

    protected void addAdditionalInformationToHistoryEntry(HistoryEntry historyEntry) {
    }

    // Number of objects a run will produce; unknown (-1) by default.
    protected int getOutputObjectsCount(AlgoParameters parameters, ClcObject[] selectedObjects) {
        return -1;
    }

    // True when the action may run: it needs no licence, or its licence is in force (never granted here).
    public boolean checkLicenseOrReportMissing() {
        try {
            checkLicense();
            return true;
        } catch (com.zalvevio.api.base.license.LicenseOperationException e) {
            return false;
        }
    }

    // The action applies when every selected type fits one of the algo's inputs.
    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        if (typeList == null || typeList.length == 0) {
            return false;
        }
        Algo algo = createAlgo();
        if (algo == null) {
            return false;
        }
        for (Class<?> t : typeList) {
            boolean fits = false;
            for (InputChannel<? extends ClcObject> c : algo.getInputChannels()) {
                if (c.getType().isAssignableFrom(t)) {
                    fits = true;
                    break;
                }
            }
            if (!fits) {
                return false;
            }
        }
        return true;
    }

    // On a display the workbench's wizard opens. Without one, an action started from an editor on its
    // own input runs with its defaults and its results are opened; otherwise nothing happens.
    @Override
    protected void execute(ActionEvent e) throws Exception {
        ClcObject[] own = getInputObjectsFromAction();
        if (getManager() != null && !java.awt.GraphicsEnvironment.isHeadless()) {
            runWizard(own != null && own.length > 0 ? java.util.Arrays.asList(own) : null);
        } else if (own != null && own.length > 0 && getManager() != null) {
            List<ClcObject> out = run(java.util.Arrays.asList(own), null);
            if (!out.isEmpty()) {
                getManager().getWorkspaceManager().getCurrentWorkspace().edit(out.toArray(new ClcObject[0]));
            }
        }
    }

    // The input step (none when the action restricts no input or has its own), then the action's own
    // steps (the stand-in has no save step); Finish runs the algo on a thread of its own and opens what it made.
    private void runWizard(List<ClcObject> own) {
        Algo algo = createAlgo();
        AlgoParameters parameters = algo.createNewDefaultParameterObject();
        MultiSelectRestrictor restrictor = own != null ? null : createRestrictor(new WarningReceptor());
        ClcWizardStepModel[] ownSteps = new ClcWizardStepModel[1];
        MultiSelectStep inputStep = restrictor == null ? null : new MultiSelectStep(getManager(), restrictor, "Select input") {
            @Override
            public ClcWizardStepModel next() {
                return ownSteps[0];
            }
        };
        AlgoWizardModel wizard = inputStep == null ? null : createWizardModel(inputStep, algo, parameters, inputStep);
        ownSteps[0] = getFirstStep(parameters, null);
        Runnable start = () -> {
            List<ClcObject> inputs = inputStep != null ? java.util.Arrays.asList(inputStep.getSelectedObjects()) : own != null ? own : new ArrayList<>();
            startExecution(getManager(), () -> {
                List<ClcObject> out = run(inputs, parameters);
                if (!out.isEmpty()) {
                    getManager().getWorkspaceManager().getCurrentWorkspace().edit(out.toArray(new ClcObject[0]));
                }
            });
        };
        if (wizard == null) {
            if (ownSteps[0] == null) {
                start.run();
                return;
            }
            wizard = createWizardModel(ownSteps[0], algo, parameters, null);
        }
        wizard.addListener(new com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter() {
            @Override
            public void userFinishes() {
                start.run();
            }
        });
        createWizardDialog(wizard).setVisible(true);
        wizard.cleanup();
    }

    // Runs the action's algo with the given parameters (its defaults when null) on the input (when
    // null: the objects the action was started on in an editor) and returns what it produced.
    public List<ClcObject> run(List<? extends ClcObject> inputs, AlgoParameters parameters) throws Exception {
        if (inputs == null && getInputObjectsFromAction() != null) {
            inputs = java.util.Arrays.asList(getInputObjectsFromAction());
        }
        Algo algo = createAlgo();
        AlgoParameters p = parameters != null ? parameters : algo.createNewDefaultParameterObject();
        AlgoExecutionState state = AlgoExecutionState.begin().finish();
        getSelectedAlgoExecutionEnvironment().execute(getManager(), algo, inputs, p, null, state);
        return state.getOutputObjects();
    }

    public static void startExecution(WorkbenchManager manager, ExecutionStart start) {
        Thread t = new Thread(() -> {
            try {
                start.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, "algo execution");
        t.start();
    }

    public static void setAlgoSaveWizardStepModel(AlgoExecutionEnvironment environment, AlgoSaveWizardStepModel saveStepModel) {
        saveStepModel.disableLogOption(environment.disableLogOption());
        saveStepModel.forceSubfolderCreationPerBatch(environment.forceSubfolderCreationPerBatch());
    }

    public static void updateSaveStepModel(AlgoSaveWizardStepModel saveStepModel, AlgoExecutionEnvironment environment,
            Algo algo, boolean inBatchMode, boolean supportSaveInInputFolder) {
        saveStepModel.setUseSeparateFoldersOption(inBatchMode);
        setAlgoSaveWizardStepModel(environment, saveStepModel);
    }

    public static PersistenceStructureBatchSet createBatchSet(AlgoMultiSelectStep step, AlgoSaveWizardStepModel saveStepModel,
            WorkbenchManager manager) throws Exception {
        List<ClcObject> selected = new ArrayList<>();
        Collections.addAll(selected, step.getSelectedObjectsResolveMetadata());
        return BatchSetCreator.createBatchSet(selected, step.getRestrictor(), NullBatchSetCallback.NULL_INSTANCE);
    }

    public static String getBatchDestinationName(String baseName) {
        return baseName + " (batch)";
    }

    // A subfolder for one batch unit.
    public static PersistenceContainer createBatchDestination(PersistenceContainer destination, String baseName) {
        try {
            return destination.createContainerBefore(getBatchDestinationName(baseName), null, null);
        } catch (PersistenceException e) {
            throw new IllegalStateException("Could not create the folder " + baseName, e);
        }
    }

    // Data chosen inside the parameters, as location URLs per parameter; none are recorded here.
    public static List<List<ClcUrlParameter>> getAllSelectedDataClcUrls(AlgoParameters parameters) {
        return Collections.emptyList();
    }
}
