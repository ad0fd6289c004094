/*
 * Runs one wizard step in which the user supplies the data for a single workflow input element,
 * either by selecting existing objects (directly, through folders or through a metadata table) or
 * by choosing files for an auto-import tool. The constructor builds a selection panel and an input
 * panel, then keeps an import wizard part in step with the chosen importer through
 * updateImportStepModel, which next, isCommitable and selectionChanged all call again. Leaving the
 * step writes the selection and importer command into the input element's shared algo parameters
 * and reports them to the finisher. At execution time getInputObjectBatches turns the selection
 * into batches, either grouped import files or persistence batches that are cached against the
 * exact selected objects.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapOfLists;
import com.zalvevio.api.base.util.MapperTools;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.input.AutoImportFiltering;
import com.zalvevio.api.clc.base.workflow.control.input.AutoImportersSelection;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.metadata.MetadataAssociatedObjectsCreator;
import com.zalvevio.api.clc.gui.metadata.MetadataInputFacadeImpl;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheck;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleChecker;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheckerRegistry;
import com.zalvevio.api.clc.workflow.util.InputElementTypeFilter;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.BatchSetCreator;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.UnexpectedBatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContexts;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectSettings;
import com.zalvevio.api.free.gui.components.MultiSelectStep;
import com.zalvevio.api.free.gui.components.metadata.MetadataAssociatedObjectsBatchSetCreator;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.api.progene.workflow.WorkflowInputElementType;
import com.zalvevio.api.progene.workflow.WorkflowInputElementTypeDeterminer;
import com.zalvevio.api.progene.workflow.WorkflowInputRestrictor;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.ImportedWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;
import com.zalvevio.progene.workflow.autoimport.AutoImportWizardPart;
import com.zalvevio.progene.workflow.autoimport.ImportAlgoEntriesProvider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderException;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Acts as wizard step model, factory-restorable step and batchable workflow step at once, so the
 * batch mode seen by the wizard and by the batch filters both come from the same input panel.
 */
public class WorkflowInputSelectStepModel extends ClcWizardStepModel implements WorkflowInputSelectStep,
        FactoryRestorable, BatchableWorkflowStep {

    /**
     * Logs only the restore-to-factory case where a current parameter key has no matching default
     * key.
     */
    private static final Logger LOGGER = ClcLogger
            .getLogger(ClcLogger.Core, WorkflowInputSelectStepModel.class);
    /**
     * Keys under which saveState stores the chosen import command id and the import step's own
     * state; loadState reads the same keys, so renaming one breaks restoring earlier saved states.
     */
    private static final String STATE_COMMAND_KEY = "Command";
    private static final String STATE_COMMAND_STATE_KEY = "CommandState";
    /**
     * Passed to the multi-select settings so the panel does not keep per-user navigator states.
     */
    private static final boolean STORE_NAVIGATOR_USER_STATES = false;

    public static final String STEP_ID = "workflow_input_select_step";
    /**
     * The panel that lists existing objects; it is created before inputSelectPanel and wrapped by
     * it, so its callbacks can run while inputSelectPanel is still null.
     */
    private final MultiSelectPanel multiSelectPanel;
    /**
     * Worst result from the registered batch checkers, or null when none of them returned a check;
     * isCommitable skips the batch test in the null case.
     */
    private final BatchPermissibleCheck batchPermissibleCheck;
    private final WorkflowInputSelectPanel inputSelectPanel;
    /**
     * Created lazily by getView and then reused for the life of the model.
     */
    private ClcWizardStepView view;
    private final WorkbenchManager manager;
    /**
     * Step shown after this one when not importing; in import mode it is handed to the import part
     * as that part's next step instead.
     */
    private final ClcWizardStepModel nextModel;
    private final WorkflowElement inputElement;
    private final Workflow workflow;
    /**
     * Shared store of per-element algo parameters; this step reads and rewrites the input
     * element's entry there, so other steps see the changes.
     */
    private final SharedAlgoParametersSource algoParametersSource;
    private final WorkflowConfigurationListener finisher;
    private final MultiSelectRestrictor restrictor;
    private final WorkflowRole role;
    private final WorkflowConfigurationValidation validation;

    private final BatchableFilters batchableFilters;

    private final WorkflowTraverseContext workflowTraverseContext;
    /**
     * Passed to each import wizard part to decide the roles of the import element's parameters,
     * with the input element's roles taking precedence.
     */
    private final Function<WorkflowElement, Map<String, WorkflowRole>> parameterByRoleSource = new WorkflowInputSelectStepModelParametersByRoleSourceSource();

    /**
     * Importer for which autoImportWizardPart was last built; updateImportStepModel compares the
     * panel's current entry with it to decide whether to rebuild the part.
     */
    private AutoImportEntry selectedAutoImportEntry;
    private AutoImportWizardPart autoImportWizardPart;

    /** Receives warnings that are shown to the user. */
    private AlgoAction.WarningReceptorImpl warningReceptor;

    /**
     * Last selection and the raw batch set built from it; getRawBatches returns the stored set
     * when the selected objects are equal element by element, avoiding a second scan of folders or
     * metadata.
     */
    private Pair<ClcObject[], PersistenceStructureBatchSet> cachedBatches;

    /**
     * Field order matters here: workflow and inputElement must be set before the selection panel
     * is built, because that panel's constructor calls isIterate, and the restrictor must be set
     * before the settings use it.
     */
    public WorkflowInputSelectStepModel(
            WorkbenchManager manager,
            WorkflowElement inputElement,
            Workflow wf,
            WorkflowInputRestrictor wfInputRestrictor,
            ClcWizardStepModel next,
            SharedAlgoParametersSource algoParametersSource,
            WorkflowConfigurationListener finisher,
            BatchableFilters batchableFilters,
            WorkflowRole role,
            WorkflowConfigurationValidation validation,
            WorkflowTraverseContext workflowTraverseContext,
            AlgoAction.WarningReceptorImpl warningReceptor) {
        this.manager = manager;
        this.inputElement = inputElement;
        this.workflow = wf;
        this.finisher = finisher;
        this.nextModel = next;
        this.algoParametersSource = algoParametersSource;
        this.restrictor = wfInputRestrictor.getRestrictor();
        this.batchableFilters = batchableFilters;
        this.workflowTraverseContext = workflowTraverseContext;
        this.role = role;
        this.validation = validation;
        this.warningReceptor = warningReceptor;
        // Batching is switched off in the object selector itself; batch mode is offered through
        // the surrounding input panel instead.
        MultiSelectSettings settings = MultiSelectSettings.begin(this.restrictor,
                        this.restrictor.getRestrictionDescription())
                .storeNavigatorUserStates(STORE_NAVIGATOR_USER_STATES)
                .canDoBatch(false)
                .navigatorUsageContext(determineNavigatorUsageContext())
                .metadataInputFacade(new MetadataInputFacadeImpl())
                .done();
        multiSelectPanel = new WorkflowPersistenceSelectPanel(manager, settings);
        multiSelectPanel.setName("multi.select");
        multiSelectPanel.setNavigatorUserStateFromCurrentWorkspace();
                    
        // Evaluated once at construction, so later changes to the workflow are not reflected in
        // the batch check.
        batchPermissibleCheck = determineBatchPermissible();

        // Narrows all known importers to those whose output fits the types the input element feeds
        // and whose parameters fit the element's current parameters.
        List<AutoImportEntry> allImportAlgoEntries = ImportAlgoEntriesProvider.getImportAlgoEntries();
        Collection<InputElementTypeFilter> importTypeFilters = WorkflowWorkbenchTool
                .getInputElementTypeFilters(wf, inputElement, workflowTraverseContext);
        AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(inputElement);
        AutoImportersSelection<AutoImportEntry> supportedImporters = AutoImportFiltering
                .selectSupportedImporters(allImportAlgoEntries, importTypeFilters, algoParameters);
        inputSelectPanel = new WorkflowInputSelectPanel(this,
                multiSelectPanel,
                batchPermissibleCheck,
                supportedImporters,
                algoParameters);

        // Runs last because it reads the chosen importer from inputSelectPanel, which has just
        // been assigned.
        updateImportStepModel();
    }

    @Override
    public WorkflowElement getInputElement() {
        return inputElement;
    }

    @Override
    public InputMode getInputMode() {
        return inputSelectPanel.getInputMode();
    }

    private boolean isImport() {
        return getInputMode() == InputMode.IMPORT;
    }

    /**
     * Only valid in metadata mode, where the first selected object is taken to be the metadata
     * table; any other mode throws IllegalStateException.
     */
    @Override
    public MetadataTableObject getMetadataTable() {
        if (getInputMode() != InputMode.METADATA) {
            throw new IllegalStateException();
        }

        return (MetadataTableObject)inputSelectPanel.getSelectedObjects()[0];
    }

    /**
     * Syncs the import part first so that in import mode the returned step belongs to the importer
     * currently chosen, not a stale one.
     */
    @Override
    public ClcWizardStepModel next() {
        updateImportStepModel();
        if (isImport()) {
            WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();
            return importStepModel.next();

        } else {
            return nextModel;
        }
    }

    /**
     * The input object type decides the source: IMPORTED reads grouped files from parameters,
     * CLC_OBJECT resolves the selection into persistence batches; any other value reaches the
     * default branch and throws.
     */
    @Override
    public List<? extends WorkflowInputObjectBatch> getInputObjectBatches(BatchSetCallback callback)
            throws WorkflowInputObjectBatchException, BatchSetCancelledException {
        WorkflowInputObjectType inputObjectType = getInputObjectType();

        List<? extends WorkflowInputObjectBatch> importInputObjectBatches;
        switch (inputObjectType) {
        case IMPORTED:
            importInputObjectBatches = getImportInputObjectBatches();
            break;

        case CLC_OBJECT:
            importInputObjectBatches = getPersistenceInputObjectBatches(callback);
            break;

        default:
            throw new IncompatibleClassChangeError();
        }
        return importInputObjectBatches;
    }

    /**
     * Wraps persistence failures as batch exceptions; a cancellation from the callback passes
     * through unchanged.
     */
    private List<PersistenceWorkflowInputObjectBatch> getPersistenceInputObjectBatches(BatchSetCallback callback)
            throws WorkflowInputObjectBatchException, BatchSetCancelledException {
        try {
            return getBatches(callback);
        } catch (PersistenceException e) {
            throw new WorkflowInputObjectBatchException(e);
        }
    }

    /**
     * Builds import batches by grouping the selected file URLs with ImportFileGrouper using the
     * input element's parameters, then applying the batch filter if one is set. A group whose
     * files are all excluded is dropped rather than producing an empty batch, so three groups with
     * one fully filtered out yield two batches.
     */
    private List<ImportedWorkflowInputObjectBatch> getImportInputObjectBatches() throws WorkflowInputObjectBatchException {
        List<ImportedWorkflowInputObject> importInputObjects = getImportInputObjects();

        AlgoLookup algoLookup = new WorkbenchAlgoLookup(new WorkbenchWorkflowAlgoProvider(manager));
        AlgoParameters inputElementParams = algoParametersSource.getOrCreate(inputElement);
        ImportFileGrouper importFileGrouper = new ImportFileGrouper(algoLookup, inputElementParams);
        ImportFileGroups inputObjectsPerGroup;
        try {
            inputObjectsPerGroup = importFileGrouper.getInputObjectsPerGroup(importInputObjects);
        } catch (ImportFileGrouperException e) {
            throw new WorkflowInputObjectBatchException(e.getMessage(), e);
        }
        List<ImportFileGroup> groups = inputObjectsPerGroup.getGroups();
        List<ImportedWorkflowInputObjectBatch> result = new ArrayList<>(groups.size());

        // apply filter
        BatchableFilters.InputFilter inputFilter = batchableFilters.getFilterIfSet(this);
        for (ImportFileGroup group : groups) {
            List<ImportedWorkflowInputObject> inputObjects = group.getInputObjects();

            List<ImportedWorkflowInputObject> filteredInputObjects = new ArrayList<>();
            for (ImportedWorkflowInputObject inputObject : inputObjects) {
                if (inputFilter != null && !inputFilter.include(inputObject)) {
                    continue;

                }
                filteredInputObjects.add(inputObject);
            }
            if (filteredInputObjects.isEmpty()) {
                continue;

            }
            ImportedWorkflowInputObjectBatch batch = new ImportedWorkflowInputObjectBatch(group.getName(), filteredInputObjects);
            result.add(batch);
        }
        return result;
    }

    /**
     * Reads the file URLs from the parameter named by the chosen importer's files key and wraps
     * each as an input object tagged with that key, keeping their order. Throws if not in import
     * mode, and throws with the available parameter keys listed if the files parameter is missing.
     */
    public List<ImportedWorkflowInputObject> getImportInputObjects() {
        if (!isImport()) {
            throw new IllegalStateException("This method cannot be called unless import has been selected");
        }

        AutoImportEntry autoImportEntry = inputSelectPanel.getAutoImportEntry();
        String filesKey = autoImportEntry.getFilesKey();
        AlgoParameters inputElementParams = algoParametersSource.getOrCreate(inputElement);
        Parameter<ClcUrlBean> filesParameter = inputElementParams.getClcUrl(filesKey);
        if (filesParameter == null) {
            String msg = "No parameter " + filesKey + " on " + inputElement.getName() + "; got " + inputElementParams.asMap().keySet();
            throw new IllegalStateException(msg);

        }
        List<ClcUrlBean> values = filesParameter.getValues();
        List<ImportedWorkflowInputObject> result = new ArrayList<>(values.size());
        for (ClcUrlBean fileUrl : values) {
            result.add(new ImportedWorkflowInputObject(fileUrl, filesKey));

        }
        return result;
    }

    /**
     * Rebuilds the import wizard part only when the panel's chosen importer differs from the one
     * last used; Objects.equals makes two null entries count as unchanged, so nothing is built
     * when no importer was ever chosen. The old part is cleaned up before the new one replaces it.
     */
    private void updateImportStepModel() {
        AutoImportEntry autoImportEntry = inputSelectPanel.getAutoImportEntry();
        if (!Objects.equals(autoImportEntry, selectedAutoImportEntry)) {
            if (autoImportWizardPart != null) {
                autoImportWizardPart.cleanup();
                autoImportWizardPart = null;
            }

            selectedAutoImportEntry = autoImportEntry;

            // existing file list parameters from the tool
            AlgoParameters inputElementParams = algoParametersSource.getOrCreate(inputElement);
            Algo importAlgo = autoImportEntry.getAlgo();

            // Adds the importer's default parameters to the input element's parameters without
            // overwriting existing ones; for example, if the element already has a files value and
            // the importer's defaults have files and one option, the element keeps its files value
            // and gains the option.
            HashMap<String, Parameter<?>> inputElementParamsMap = new HashMap<>(inputElementParams.asMap());
            HashMap<String, Parameter<?>> importerParams = importAlgo.createNewDefaultParameterObject().asMap();
            for (Map.Entry<String, Parameter<?>> entry : importerParams.entrySet()) {
                inputElementParamsMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
            inputElementParams.restoreFromMap(inputElementParamsMap);

            autoImportWizardPart = AutoImportWizardPart.begin(manager, role, autoImportEntry)
                    .configurationMode(WorkflowConfigurationMode.EXECUTE)
                    .algoParametersSource(algoParametersSource)
                    .parametersByRoleSource(parameterByRoleSource)
                    .workflowConfigurationValidation(validation)
                    .importElementId(inputElement.getUniqueId())
                    .importElementName(importAlgo.getName() + " (" + inputElement.getName() + ")")
                    .nextStep(nextModel)
                    .finish();
            // The new part's component replaces the previous import view in the input panel.
            inputSelectPanel.setImportView(autoImportWizardPart.getComponent());
            WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();

            // Any change in the import step is forwarded as a change of this step, so the wizard
            // rechecks isCommitable and refreshes buttons.
            importStepModel.addListener(new ClcWizardListenerAdapter() {
                public void update() {
                    WorkflowInputSelectStepModel.this.fireModelChanged();
                }
            });

            // The import step model is wired to the same wizard model, given an empty state and
            // entered, as if the wizard had just moved to it.
            importStepModel.setModel(getModel());
            importStepModel.loadState(new State());
            importStepModel.stepEntered();
            fireModelChanged();
        }
    }

    /**
     * Syncs the import part first, then decides: in import mode only the import settings count;
     * otherwise batch mode with a DISALLOW severity blocks the step, and in every remaining case
     * the object panel's own selection check decides.
     */
    @Override
    public boolean isCommitable() {
        updateImportStepModel();

        if (isImport()) {
            if (!autoImportWizardPart.isSettingsValid()) {
                return false;
            }
            return true;
        }

        if (inputSelectPanel.isInBatchMode() && batchPermissibleCheck != null) {
            BatchPermissibleCheck.Severity severity = batchPermissibleCheck.getSeverity();

            // If this is batch mode and we should prohibit batching, we will inhibit the "next" button
            if (BatchPermissibleCheck.Severity.DISALLOW == severity) {
                return false;
            }
        }

        return multiSelectPanel.verifySelection();

    }

    /**
     * Registers the object panel, routes warnings to it and restores a previous selection from the
     * input element's parameters by mapping each stored object to its identifier; an empty stored
     * list leaves the panel's selection alone.
     */
    @Override
    protected void stepEntered() {
        super.stepEntered();
        multiSelectPanel.register();

        if (warningReceptor != null) {
            // Warnings may arrive on any thread, so showing them is passed to the Swing event
            // thread.
            warningReceptor.setAddingWarningReceiver((warning) -> SwingUtilities.invokeLater(() -> multiSelectPanel.showWarning(warning)));
        }

        AlgoParameters algoParameters = algoParametersSource.getOrCreate(inputElement);
        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
        List<ClcObject> clcObjects = interpreter.inputKey.getClcObjects(manager);

        if (clcObjects.size() > 0) {
            List<String> mappedList = IterableTools.getMappedList(clcObjects, MapperTools.identifiedMapper());
            multiSelectPanel.setSelectedObjects(mappedList.toArray(new String[mappedList.size()]));
        }

        // An existing import part is re-attached to the wizard model and re-entered, mirroring
        // what stepExited undoes.
        if (autoImportWizardPart != null) {
            WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();
            importStepModel.setModel(getModel());
            importStepModel.stepEntered();
        }
    }

    /**
     * In import mode the saved state holds the importer's command id and the import step's state;
     * the files parameter is dropped from that nested "Algo parameters" state, so the selected
     * files are not part of the saved state. Outside import mode only the base state is saved.
     */
    @Override
    public State saveState() {
        State state = super.saveState();

        if (isImport()) {
            state.put(STATE_COMMAND_KEY, inputSelectPanel.getAutoImportEntry().getCommandId());
            WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();
            State importState = importStepModel.saveState();

            // remove unnecessary files key param
            State subState = importState.getChild("Algo parameters");
            AutoImportEntry autoImportEntry = inputSelectPanel.getAutoImportEntry();
            String filesKey = autoImportEntry.getFilesKey();
            // The parameters child is rebuilt from a map copy only when it actually holds the
            // files key.
            if (subState.containsKey(filesKey)) {
                Map<String, Serializable> subStateMap = subState.asMap();
                subStateMap.remove(autoImportEntry.getFilesKey());
                importState.putChild("Algo parameters", State.fromSerializable((Serializable)subStateMap));
            }

            state.putChild(STATE_COMMAND_STATE_KEY, importState);
        }

        return state;
    }

    /**
     * Setting the import algorithm on the panel comes first; the nested import state is then
     * loaded only if an import part exists at that point.
     */
    @Override
    public void loadState(State state) {
        super.loadState(state);

        if (state.containsKey(STATE_COMMAND_KEY)) {
            inputSelectPanel.setImportAlgo((String) state.get(STATE_COMMAND_KEY, String.class));

            if (autoImportWizardPart != null) {
                State importParametersState = state.getChild(STATE_COMMAND_STATE_KEY);
                WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();
                importStepModel.loadState(importParametersState);
            }
        }
    }

    /**
     * Restoring to factory settings only applies to importer parameters, so it is offered only in
     * import mode.
     */
    public boolean canRestore() {
        return isImport();
    }

    /**
     * Help comes from the chosen importer's action when it supports help; outside import mode,
     * with no importer chosen, or for an action without help, null is returned.
     */
    protected String getHelpId() {
        ClcAction action = tryGetImportAction();
        if (action instanceof HelpUser) {
            return ((HelpUser)action).getHelpID();
        }

        return null;
    }

    protected String getHelpSetName() {
        ClcAction action = tryGetImportAction();
        if (action instanceof HelpUser) {
            return ((HelpUser)action).getHelpSetName();
        }

        return null;
    }

    /**
     * Returns null unless in import mode with an importer already chosen by updateImportStepModel.
     */
    private ClcAction tryGetImportAction() {
        if (!isImport()) {
            return null;
        }

        if (selectedAutoImportEntry == null) {
            return null;
        }

        return selectedAutoImportEntry.getAction();
    }

    /**
     * Resets the importer's parameters to net defaults: the importer's own defaults overlaid with
     * the values preconfigured on the input element (putAll makes preconfigured values win).
     * Interpreters on those net defaults give a map from unique key to default key, and each key
     * of the current parameters copies its default values. When the copy is rejected with
     * IllegalArgumentException, or no default key matches, the key falls back to its own default.
     */
    public void restoreToFactory() {
        if (!isImport()) {
            return;
        }

        if (selectedAutoImportEntry == null) {
            return;
        }

        Algo importAlgo = selectedAutoImportEntry.getAlgo();
        AlgoParameters preconfiguredImportParameters = WorkflowBaseTool.toAlgoParameters(inputElement);
        Map<String, Parameter<?>> preconfiguredImportParametersMap = preconfiguredImportParameters.asMap();
        AlgoParameters defaultImportParameters = importAlgo.createNewDefaultParameterObject();
        Map<String, Parameter<?>> defaultImportParametersMap = defaultImportParameters.asMap();

        HashMap<String, Parameter<?>> netDefaultParametersMap = new HashMap<>(defaultImportParametersMap);
        netDefaultParametersMap.putAll(preconfiguredImportParametersMap);

        AlgoParameters netDefaultParameters = new AlgoParameters();
        netDefaultParameters.restoreFromMap(netDefaultParametersMap);

        HashMap<String, Key<?>> uniqueKeyToDefaultKey = new HashMap<>();
        Collection<? extends AlgoParametersInterpreter> interpretersWithDefault = importAlgo.getInterpreters(netDefaultParameters);
        for (AlgoParametersInterpreter interpreter : interpretersWithDefault) {
            Collection<Key<?>> keyObjects = interpreter.getKeyObjects();
            for (Key<?> key : keyObjects) {
                uniqueKeyToDefaultKey.put(key.getUniqueKey(), key);
            }
        }

        AlgoParameters currentInputElementParams = algoParametersSource.getOrCreate(inputElement);
        Collection<? extends AlgoParametersInterpreter> interpreters = importAlgo.getInterpreters(currentInputElementParams);
        for (AlgoParametersInterpreter interpreter : interpreters) {
            Collection<Key<?>> keyObjects = interpreter.getKeyObjects();
            for (Key<?> key : keyObjects) {
                Key<?> defaultKey = uniqueKeyToDefaultKey.get(key.getUniqueKey());
                if (defaultKey != null) {
                    List defaultValues = defaultKey.getAll();
                    try {
                        key.putAll(defaultValues);
                    } catch (IllegalArgumentException e) {
                        key.putDefault();
                    }

                } else {
                    LOGGER.warn("Had no default for " + key);
                    key.putDefault();
                }
            }
        }
    }

    @Override
    protected void stepExited() {
        super.stepExited();

        // The object panel is deregistered and its navigator states stored before the selection is
        // read below.
        multiSelectPanel.deRegister();
        multiSelectPanel.storeNavigatorStates();

        if (autoImportWizardPart != null) {
            WorkflowConfigurationStepModel importStepModel = autoImportWizardPart.getImportStepModel();
            importStepModel.stepExited();
        }

        AlgoParameters algoParameters = algoParametersSource.getOrCreate(inputElement);

        InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
        // The selected objects are always written into the input key, even in import mode, and the
        // import command is reset to its default before possibly being set, so a previous
        // importer's command does not survive a switch to object selection.
        ClcObject[] clcObjects = getSelectedObjects();
        interpreter.inputKey.putClcObjects(Arrays.asList(clcObjects));
        interpreter.importCommandKey.putDefault();

        if (isImport()) {
            AutoImportEntry autoImportEntry = inputSelectPanel.getAutoImportEntry();
            interpreter.importCommandKey.put(autoImportEntry.getCommandId());
            Algo algo = autoImportEntry.getAlgo();
            Collection<? extends AlgoParametersInterpreter> interpreters = algo.getInterpreters(algoParameters);
            // In import mode the importer's interpreters also define which parameters stay in use;
            // outside import mode only the input interpreter's keys do.
            removeUnusedParams(algoParameters, interpreter, interpreters);

        } else {
            removeUnusedParams(algoParameters, interpreter, Collections.emptyList());
        }

        // The finisher receives the element's roles, the updated parameters and the parameter
        // names, and records this element's configuration.
        WorkflowConfigurationObject configurationObject = new WorkflowConfigurationObject(
                inputElement.getParametersByRole(),
                algoParameters,
                inputElement.getParameterNames());
        finisher.configurationFinished(configurationObject, inputElement);
    }

    /**
     * Collects the unique keys of the input interpreter and the given import interpreters, then
     * empties the values of any other parameter whose first value is a file URL. Such parameters
     * are kept but hold no files; for example an unused files parameter with two URLs ends up
     * empty, while an unused text option is left as it is.
     */
    private void removeUnusedParams(AlgoParameters algoParameters,
            InputWorkflowElementInterpreter interpreter,
            Collection<? extends AlgoParametersInterpreter> importInterpreters) {

        Set<String> keysToKeep = new HashSet<>();
        interpreter.getKeyObjects().stream()
                .map(Key::getUniqueKey)
                .forEach(keysToKeep::add);

        for (AlgoParametersInterpreter importInterpreter : importInterpreters) {
            importInterpreter.getKeyObjects().stream()
                    .map(Key::getUniqueKey)
                    .forEach(keysToKeep::add);
        }

        HashMap<String, Parameter<?>> paramsMap = new HashMap<>(algoParameters.asMap());
        for (Map.Entry<String, Parameter<?>> entry : paramsMap.entrySet()) {
            if (!keysToKeep.contains(entry.getKey())) {
                // a parameter that will be lost
                if (entry.getValue().getValue() instanceof ClcUrlBean) {
                    // a parameter that may contain files
                    entry.getValue().setValues(Collections.emptyList());
                }
            }
        }

        algoParameters.restoreFromMap(paramsMap);
    }

    @Override
    public String getShortDescription() {
        return "Select " + inputElement.getName();
    }

    /**
     * True when the input is batched from the panel or feeds only iterate tools, which are the
     * cases where the metadata pre-check runs.
     */
    @Override
    public boolean isExternalBatchOrIterate() {
        return isInBatchMode() || isIterate();
    }

    @Override
    public final boolean isInBatchMode() {
        return inputSelectPanel.isInBatchMode();
    }

    public final MultiSelectRestrictor getRestrictor() {
        return restrictor;
    }

    @Override
    public void cleanup() {
        multiSelectPanel.cleanup();
        if (autoImportWizardPart != null) {
            autoImportWizardPart.cleanup();
        }

        super.cleanup();
    }

    public String getDescription() {
        return restrictor.getRestrictionDescription();
    }

    /**
     * The element name is appended directly, so an element named Reads gives
     * workflow_input_select_stepReads; two inputs with the same name share one id.
     */
    @Override
    public String getUniqueStepID() {
        return STEP_ID + inputElement.getName();
    }

    public final ClcObject[] getSelectedObjects() {
        return inputSelectPanel.getSelectedObjects();
    }

    /**
     * Created on first use only.
     */
    @Override
    public final ClcWizardStepView getView() {
        if (view == null) {
            view = new WorkflowInputSelectStepView(this);
        }

        return view;
    }

    /**
     * Returns the objects of all batches from "getBatches",
     * i.e. if a folder is selected, the objects in the folder are returned.
     */
    public List<ClcObject> getResolvedSelection() throws StayInWizardWorkflowBatchDeciderException {
        try {
            List<PersistenceWorkflowInputObjectBatch> batches = getBatches(NullBatchSetCallback.NULL_INSTANCE);
            return batches.stream()
                    .flatMap(batch -> batch.getClcObjects().stream())
                    .toList();
        } catch (PersistenceException e) {
            JFrame frame = manager.getCurrentMainFrame();
            ClcMessages.showError(frame, "Error", "Error when getting selected objects", e, BugSubmission.CLC_URL);
            throw new StayInWizardWorkflowBatchDeciderException();
        } catch (BatchSetCancelledException e) {
            throw new UnexpectedBatchSetCancelledException(e);
        }
    }

    /**
     * Returns the selected import file URLs grouped by their files key.
     */
    public Map<String, List<ClcUrlBean>> getResolvedFileSelection() {
        MapOfLists<String, ClcUrlBean> filesKeyToUrls = MapOfLists.createEmpty();
        List<ImportedWorkflowInputObjectBatch> batches;
        try {
            batches = getImportInputObjectBatches();
        } catch (WorkflowInputObjectBatchException e) {
            throw new RuntimeException("Failed to get import input objects: " + e.getMessage(), e);
        }

        for (ImportedWorkflowInputObjectBatch batch : batches) {
            List<ImportedWorkflowInputObject> objects = batch.getObjects();
            for (ImportedWorkflowInputObject each : objects) {
                String filesKey = each.getFilesKey();
                filesKeyToUrls.add(filesKey, each.getFileUrl());
            }
        }
        return filesKeyToUrls.asMap();
    }

    /**
     * Builds the raw batch set in a FutureTask: on the Swing event thread it is handed to the busy
     * dialog with the main frame, elsewhere it runs in the calling thread. get then either returns
     * the set or rethrows the task's failure, unwrapping cancellation, persistence and runtime
     * exceptions as themselves and wrapping anything else.
     */
    private List<PersistenceWorkflowInputObjectBatch> getBatches(BatchSetCallback callback)
            throws PersistenceException, BatchSetCancelledException {
        JFrame frame = manager.getCurrentMainFrame();

        FutureTask<PersistenceStructureBatchSet> createBatchSetTask = new FutureTask<>(() -> getRawBatches(callback));
        if (SwingUtilities.isEventDispatchThread()) {
            BusyDialog.showBusyMessageIfNecessary("Collecting batches for " + inputElement.getName(), frame, createBatchSetTask);
        } else {
            createBatchSetTask.run();
        }

        PersistenceStructureBatchSet batchSet;
        try {
            batchSet = createBatchSetTask.get();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (ExecutionException ee) {
            Throwable exception = ee.getCause();
            if (exception instanceof BatchSetCancelledException ce) {
                throw ce;
            } if (exception instanceof PersistenceException pe) {
                throw pe;

            } else if (exception instanceof RuntimeException re) {
                throw re;

            } else {
                throw new IllegalStateException(exception);
            }
        }
        // Each raw batch is filtered object by object; a batch left empty is skipped without
        // error.
        BatchableFilters.InputFilter inputFilter = batchableFilters.getFilterIfSet(this);
        List<PersistenceWorkflowInputObjectBatch> batches = new ArrayList<>(batchSet.size());
        for (PersistenceStructureBatchSet.PersistenceStructureBatch batch : batchSet) {
            List<ClcObject> inputs = new ArrayList<>();

            Iterator iterator = batch.getClcObjectIteratorProvider().iterator();
            while (iterator.hasNext()) {
                ClcObject input = (ClcObject)iterator.next();

                if (inputFilter != null && !inputFilter.include(new ClcObjectAsWorkflowInputObject(input))) {
                    continue;

                }

                inputs.add(input);
            }

            if (inputs.isEmpty()) {
                // do not add empty batches, but dont fail
                continue;

            }

            // A batch based on a selected folder keeps that folder's name; any other batch is
            // named after its first remaining input and marked as determined by a single input
            // object. For example, a batch whose inputs after filtering are s2 and s3 is named s2.
            boolean fromFolder = batch.getBasedOnSelectedContainer() != null;

            PersistenceContainer batchContainer = batch.getPersistenceContainer();
            String batchName = fromFolder ? batch.getName() : inputs.get(0).getName();
            boolean determinedBySingletonInputObject = !fromFolder;
            PersistenceWorkflowInputObjectBatch inputObjectBatch = new PersistenceWorkflowInputObjectBatch(
                    batchName, inputs, batchContainer, determinedBySingletonInputObject);
            batches.add(inputObjectBatch);
        }
        return batches;
    }

    /**
     * Returns the cached batch set when the selection is unchanged; otherwise builds it according
     * to the input mode and caches it with that selection. Import mode has no persistence batches
     * and throws; metadata mode finds the objects linked to the selected metadata; object mode
     * builds batches from the selected objects and folders, restricted by the restrictor.
     */
    PersistenceStructureBatchSet getRawBatches(BatchSetCallback callback) throws PersistenceException, BatchSetCancelledException {
        Edt.assertOff();

        final ClcObject[] selectedObjects = getSelectedObjects();
        // The field is read once into a local so the check and the returned value come from the
        // same pair.
        Pair<ClcObject[], PersistenceStructureBatchSet> cacheValue = cachedBatches;
        if (cacheValue != null && Arrays.equals(selectedObjects, cacheValue.left())) {
            return cacheValue.right();
        }

        List<ClcObject> folderOrElements = Arrays.asList(selectedObjects);
        MultiSelectRestrictor restrictor = getRestrictor();

        final InputMode inputMode = getInputMode();

        PersistenceStructureBatchSet batchSet;
        switch (inputMode) {
        case IMPORT:
            throw new IllegalStateException("Persistence input expected");

        case METADATA:
            // handled by a different batch set constructor
            batchSet = MetadataAssociatedObjectsBatchSetCreator.createPersistenceStructureBatchSet(
                    cb -> MetadataAssociatedObjectsCreator.findObjects(folderOrElements, restrictor, cb),
                    callback);
            break;

        case OBJECTS:
            batchSet = BatchSetCreator.createBatchSet(folderOrElements, restrictor, callback);
            break;

        default:
            throw new IncompatibleClassChangeError();
        }

        cachedBatches = Pair.of(selectedObjects, batchSet);
        return batchSet;
    }

    /**
     * Does the input go into an iterate tool only?
     */
    public boolean isIterate() {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        boolean inputToIterate = false;
        boolean inputToOthers = false;
        for (WorkflowConnection connection : connections) {
            if (!inputElement.equals(connection.getSource())) {
                continue;

            }
            WorkflowElement target = connection.getTarget();
            if ("workflow_control_iterate".equals(target.getClassKey())) {
                inputToIterate = true;
            } else {
                inputToOthers = true;
            }
        }

        WorkflowWizardAsserts.assertInputFolderForIterateOnlySupportIfNotConnectedToSomethingElse();
        return inputToIterate && !inputToOthers;
    }

    /**
     * Chooses the navigator context from whether the element's input type may be reference data.
     */
    private NavigatorUsageContext determineNavigatorUsageContext() {
        WorkflowInputElementType inputElementType = WorkflowInputElementTypeDeterminer
                .determineInputElementType(inputElement, workflow, workflowTraverseContext);
        if (inputElementType.isPotentialReferenceData()) {
            return NavigatorUsageContexts.WORKFLOW_INPUT_POTENTIAL_REFERENCE_DATA;
        } else {
            return NavigatorUsageContexts.WORKFLOW_INPUT_NOT_REFERENCE_DATA;
        }
    }

    /**
     * A call arriving before the constructor has assigned inputSelectPanel, such as during that
     * panel's construction, is ignored; otherwise the import part is synced and listeners are
     * notified.
     */
    void selectionChanged() {
        if (inputSelectPanel == null) {
            return;
        }

        updateImportStepModel();
        fireModelChanged();
    }

    /**
     * Asks every registered checker and keeps the worst non-null result; on equal severity the
     * earlier check stays. Returns null when no checker produced a check.
     */
    protected BatchPermissibleCheck determineBatchPermissible() {
        BatchPermissibleCheck worst = null;
        for (BatchPermissibleChecker checker : BatchPermissibleCheckerRegistry.getCheckers()) {
            BatchPermissibleCheck check = checker.checkBatchPermissible(workflow, inputElement);
            if (check == null) {
                continue;

            } else if (worst == null) {
                worst = check;

            } else {
                BatchPermissibleCheck.Severity thisSeverity = check.getSeverity();
                BatchPermissibleCheck.Severity worstSeverity = worst.getSeverity();
                if (thisSeverity.isWorseThan(worstSeverity)) {
                    worst = check;
                }
            }
        }
        return worst;
    }

    /**
     * Only when batching or iterating, in metadata mode and moving forwards does this resolve the
     * metadata into objects under a busy dialog; every other case passes. A resolution error is
     * shown on the object panel and keeps the user on the step. A successful run also fills
     * cachedBatches, so a later getRawBatches for the same selection reuses it.
     */
    private boolean preCheckIfInputIsMetadata() {
        if (!isExternalBatchOrIterate()) {
            return true;
        }

        final InputMode inputMode = getInputMode();
        if (InputMode.METADATA != inputMode) {
            return true;
        }

        if (!getModel().isMovingForwards()) {
            return true;
        }

        JFrame window = manager.getCurrentMainFrame();
        FutureTask<PersistenceStructureBatchSet> getRawBatchesTask = new FutureTask<>(() -> getRawBatches(NullBatchSetCallback.NULL_INSTANCE));
        BusyDialog.showBusyMessageIfNecessary("Command", window, getRawBatchesTask);

        try {
            getRawBatchesTask.get();
            return true;

        } catch (InterruptedException e) {
            throw new IllegalStateException(e);

        } catch (ExecutionException e) {
            Throwable exception = e.getCause();

            // Cancellation is not shown as a selection error; it is rethrown wrapped as an
            // unexpected cancellation.
            if (exception instanceof BatchSetCancelledException cancelledException) throw new UnexpectedBatchSetCancelledException(cancelledException);

            MultiSelectStep.showErrorGettingFromMetadataToObjects(multiSelectPanel, exception);
            return false;
        }
    }

    /**
     * Starts from the import element's parameter roles and, for each key the input element also
     * has, replaces the role with the input element's one; keys only the input element has are not
     * added. For example, import roles a and b with input roles b and c give a from the import
     * element and b from the input element.
     */
    private class WorkflowInputSelectStepModelParametersByRoleSourceSource implements Function<WorkflowElement, Map<String, WorkflowRole>> {
        @Override
        public Map<String, WorkflowRole> apply(WorkflowElement importElement) {
            Map<String, WorkflowRole> inputParametersByRole = inputElement.getParametersByRole();
            Map<String, WorkflowRole> importParametersByRole = importElement.getParametersByRole();
            HashMap<String, WorkflowRole> result = new HashMap<>(importParametersByRole);

            for (Map.Entry<String, WorkflowRole> entry : inputParametersByRole.entrySet()) {
                String parameterKey = entry.getKey();
                if (importParametersByRole.containsKey(parameterKey)) {
                    WorkflowRole roleByInput = entry.getValue();
                    result.put(parameterKey, roleByInput);
                }
            }

            return result;
        }
    }

    @SuppressWarnings("javadoc")
    static class StayInWizardWorkflowBatchDeciderException extends WorkflowBatchDeciderException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Object selection panel whose iterated mode follows either the workflow structure or the
     * input panel's batch mode, and which notifies the step model of selection changes.
     */
    private class WorkflowPersistenceSelectPanel extends MultiSelectPanel {

        private static final long serialVersionUID = 2629242905138829887L;
        private final boolean iteratedInput;

        public WorkflowPersistenceSelectPanel(
                WorkbenchManager manager,
                MultiSelectSettings settings) {
            super(manager, settings);
            // Computed once at construction from the workflow connections, which is why the outer
            // constructor assigns workflow and inputElement before creating this panel.
            iteratedInput = WorkflowInputSelectStepModel.this.isIterate();
        }

        protected boolean canBeInIteratedMode() {
            return true;
        }


        /**
         * The null check is needed because this panel exists before inputSelectPanel is assigned;
         * until then only the workflow structure decides.
         */
        protected boolean isInIteratedMode() {
            return iteratedInput
                    || WorkflowInputSelectStepModel.this.inputSelectPanel != null
                    && WorkflowInputSelectStepModel.this.inputSelectPanel.isInBatchMode();
        }

        @Override
        protected void selectionChanged() {
            super.selectionChanged();
            WorkflowInputSelectStepModel.this.fireModelChanged();
        }

    }

    /**
     * View whose UI is the input panel and whose commit either delegates to the import part's view
     * or runs the metadata pre-check.
     */
    private class WorkflowInputSelectStepView extends ClcWizardStepView {

        public WorkflowInputSelectStepView(ClcWizardStepModel model) {
            super(model);
        }

        /**
         * Only the import part's view is refreshed here; the input panel is not.
         */
        public void updateUI() {
            if (autoImportWizardPart != null) {
                autoImportWizardPart.getView().updateUI();
            }
        }

        @Override
        public JComponent getUI() {
            return inputSelectPanel.getView();
        }

        /**
         * Import mode commits through the import part's view; otherwise the step commits unless
         * the metadata pre-check fails.
         */
        public boolean commit() {
            if (WorkflowInputSelectStepModel.this.isImport()) {
                return autoImportWizardPart.getView().commit();
            }

            if (!WorkflowInputSelectStepModel.this.preCheckIfInputIsMetadata()) {
                return false;
            }

            return true;
        }
    }
}
