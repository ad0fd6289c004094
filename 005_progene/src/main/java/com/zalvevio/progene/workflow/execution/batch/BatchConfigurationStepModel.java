/*
 * Holds the choices of the batching wizard step and keeps them consistent with each other.
 * Entering the step rebuilds the batch unit graph from the handle, restarts the fetch of input
 * objects and fills in the mode, primary inputs, metadata sources and columns that are still
 * unset, preferring values from the loaded user state. Choices live in maps keyed by cluster key,
 * selection key or input element, and rebuilds never clear them. Each setter resets the batch
 * sets, derives the default columns again, asks the validator to re-check the keys it affects and
 * fires a model change. isCommitable and commitIterateSettings read these maps to decide whether
 * the step can finish, and commitIterateSettings also writes upstream grouping columns into the
 * workflow parameters.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.parameter.MetadataValueSourceType;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSource;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetProvider;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.metadata.IterateMetadataValueSourceLoader;
import com.zalvevio.progene.base.workflow.metadata.MetadataTableAsValueSource;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueException;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataIterateCommons;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataParameters;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;
import com.zalvevio.progene.workflow.execution.batch.upstream.UpstreamDefinedColumnSelectionKey;
import com.zalvevio.progene.workflow.metadata.MetadataValueSourceSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.swing.SwingUtilities;

/**
 * Wizard step that decides how the workflow inputs are split into batch units: by the batches of
 * the inputs (simple), by a metadata column of each input (metadata), or by columns an upstream
 * element supplies (upstream). The batch units form a graph of external batching and Iterate
 * elements (see {@link BatchUnitGraph}); for each cluster of it the user picks the primary input
 * and, in metadata mode, the columns.
 */
public class BatchConfigurationStepModel extends ClcWizardStepModel {

    /**
     * STARTING until the first fetch, RUNNING while objects are read, then DONE, or FAILED when
     * reading threw.
     */
    public enum FetchStatus {
        STARTING, RUNNING, DONE, FAILED
    }

    /**
     * Of these, getNoAvailableColumnsReason here gives UNEXPECTED_REASON,
     * TABLE_NOT_SELECTED_FOR_PRIMARY_INPUT, TABLE_NOT_SELECTED and FAILED_TO_GET_COLUMNS.
     */
    public enum MetadataColumnsUnavailableReason {
        TABLE_NOT_SELECTED,
        TABLE_NOT_SELECTED_FOR_PRIMARY_INPUT,
        NO_COMMON_COLUMNS,
        NO_UNUSED_COLUMNS,
        FAILED_TO_GET_COLUMNS,
        FAILED_TO_GET_COLUMNS_FOR_PRIMARY,
        UNEXPECTED_REASON
    }

    private static final String STEP_ID = "workflow_batch_configuration";
    private static final String DESCRIPTION = "Configure batching";

    /**
     * The mode is held by the handle, not by this model, together with the workflow, the input
     * select steps and the parameter sources.
     */
    private final BatchConfigurationHandle handle;
    private final ClcWizardStepModel next;
    /**
     * Keyed by the cluster's equality key rather than the cluster object, so a choice survives a
     * graph rebuild for any cluster whose key is equal.
     */
    private final Map<BatchUnitGraph.NodeCluster.EqualityKey, WorkflowElement> clusterToPrimaryInput = new HashMap<>();
    /**
     * Never cleared on a rebuild; setupDefaultColumns only fills keys that have no column.
     */
    private final Map<MetadataColumnSelectionKey, String> selectedColumns = new HashMap<>();
    /**
     * Filled from metadata tables in setupDefaults, and otherwise only through
     * setMetadataValueSource.
     */
    private final Map<WorkflowElement, MetadataValueSource> metadataValueSources = new HashMap<>();
    /**
     * Insertion-ordered, so empty inputs are reported in read order; cleared when a fetch starts
     * and filled only by fetched.
     */
    private final Map<WorkflowElement, List<? extends WorkflowInputObject>> inputObjects = new LinkedHashMap<>();
    /**
     * The inner subclass reads this model's maps, so validation always sees the current choices.
     */
    private final ColumnSelectionValidator validator = new ModelColumnSelectionValidator();
    /**
     * Given loadIterateMetadata as its loader; reset after every change of choices so batch sets
     * are derived again.
     */
    private final WorkflowBatchSetProvider workflowBatchSets;
    private final BatchMetadatas batchMetadatas;

    private BatchConfigurationStepView view;
    private BatchUnitGraph batchUnitGraph;
    private BatchConfigurationUserState userState;
    private FetchStatus fetchStatus = FetchStatus.STARTING;
    /**
     * True only while isCommitable runs; finally resets it even when a check throws.
     */
    private boolean checkingCommitable = false;

    public BatchConfigurationStepModel(BatchConfigurationHandle handle, ClcWizardStepModel next) {
        this.handle = handle;
        this.next = next;
        setDescription(DESCRIPTION);
        // Iterate metadata is resolved through this model, so it follows the current mode and
        // primary inputs.
        IterateMetadataValueSourceLoader<MetadataValueSource> loader = this::loadIterateMetadata;
        workflowBatchSets = new BatchConfigurationStepModelAsWorkflowBatchSets(this, handle, loader, handle.getManager());
        batchMetadatas = new WorkflowBatchSetProviderAsBatchMetadatas(workflowBatchSets);
    }

    /** Never checks anything: the view asks isValid again after a mode has been picked. */
    public static void assertNeedsLaterCheckOfIsValid() {
    }

    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }

    @Override
    public String getShortDescription() {
        return DESCRIPTION;
    }

    @Override
    public ClcWizardStepModel next() {
        return next;
    }

    @Override
    public ClcWizardStepView getView() {
        // Created on first request; until then view stays null, which is why each refresh call
        // checks it.
        if (view == null) {
            view = new BatchConfigurationStepView(this);
        }
        return view;
    }

    @Override
    protected void stepEntered() {
        // The graph is rebuilt on every entry, so input selections changed on earlier steps are
        // picked up before the base class handles the entry.
        refreshBatchUnitGraph();
        super.stepEntered();
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        // Saved choices are only a fallback, read when defaults are filled at the next rebuild.
        userState = new BatchConfigurationUserState(state);
    }

    @Override
    public State saveState() {
        State state = super.saveState();
        // The wrapper writes into the same state object that is returned.
        BatchConfigurationUserState toSave = new BatchConfigurationUserState(state);
        // An unset mode is not saved.
        if (handle.getConfigurationMode() != null) {
            toSave.setBatchConfigurationMode(handle.getConfigurationMode());
        }
        for (Map.Entry<MetadataColumnSelectionKey, String> entry : selectedColumns.entrySet()) {
            toSave.setColumn(entry.getKey(), entry.getValue());
        }
        // Primary inputs are saved only when a graph has been built.
        if (batchUnitGraph != null) {
            for (BatchUnitGraph.NodeCluster cluster : batchUnitGraph.getClusters()) {
                WorkflowElement primary = clusterToPrimaryInput.get(cluster.getKey());
                if (primary != null) {
                    // Saved by element name, because setupDefaults restores by matching names.
                    toSave.setPrimaryInputElementName(cluster, primary.getName());
                }
            }
        }
        return state;
    }

    @Override
    public boolean isCommitable() {
        checkingCommitable = true;
        try {
            BatchConfigurationMode mode = getConfigurationMode();
            // The mode checks run first and are the cheapest.
            if (mode == null || !isValid(mode) || getBatchUnitValidationErrorMessage() != null) {
                return false;
            }
            // While any validation is pending the step cannot finish; onValidated later fires a
            // model change.
            if (validator.hasPendingValidation()) {
                return false;
            }
            for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
                for (MetadataColumnSelectionKey key : getColumnSelectionKeys(cluster)) {
                    // In metadata and upstream mode, primary keys need a column, while join keys
                    // may stay blank.
                    if (isRequiresColumnSelections() && key instanceof PrimaryColumnSelectionKey && getSelectedColumn(key) == null) {
                        return false;
                    }
                    // Any key with a validation message blocks, in every mode.
                    if (validator.getValidationMessage(key) != null) {
                        return false;
                    }
                }
            }
            return super.isCommitable();
        } finally {
            checkingCommitable = false;
        }
    }

    public boolean isCheckingCommitable() {
        return checkingCommitable;
    }

    @Override
    public void cleanup() {
        validator.cleanup();
        super.cleanup();
    }

    // The batch unit graph

    public BatchUnitGraph getBatchUnitGraph() {
        // Builds the graph on first use.
        refreshBatchUnitGraphIfNotBuilt();
        return batchUnitGraph;
    }

    public void refreshBatchUnitGraphIfNotBuilt() {
        if (batchUnitGraph == null) {
            refreshBatchUnitGraph();
        }
    }

    /**
     * Rebuilds the graph from the current input selections, fetches the input objects again and
     * sets the defaults (mode, primary inputs, columns) that are not set yet.
     */
    private void refreshBatchUnitGraph() {
        // Only the graph is replaced; the choice maps keep their entries.
        batchUnitGraph = BatchUnitGraphCreator.create(handle);
        // Reset before the fetch, since batch sets depend on the graph.
        workflowBatchSets.reset();
        // On the event thread the fetch runs in the background, so setupDefaults then sees no
        // input objects yet.
        fetchInputObjects();
        setupDefaults();
        fireModelChanged();
    }

    /**
     * The objects are read off the event thread: on it (as when the wizard enters the step) they are
     * read in the background and the page is updated once they are there.
     */
    private void fetchInputObjects() {
        // Clearing first means that, while reading, every input looks empty.
        fetchStatus = FetchStatus.RUNNING;
        inputObjects.clear();
        // The graph is captured so fetched can tell that a rebuild happened in between.
        BatchUnitGraph graph = batchUnitGraph;
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event thread the objects are read synchronously; refreshBatchUnitGraph fires
            // the change afterwards.
            fetched(graph, readInputObjects(graph));
            return;
        }
        // The result is handed to the event thread with invokeLater before it touches the model.
        new Thread(() -> {
            Map<WorkflowElement, List<? extends WorkflowInputObject>> read = readInputObjects(graph);
            SwingUtilities.invokeLater(() -> {
                fetched(graph, read);
                // Needed here because the caller fired its change before the objects arrived.
                fireModelChanged();
            });
        }, "Batch input objects").start();
    }

    /** The objects of each input of the graph, or null when they cannot be read. */
    private Map<WorkflowElement, List<? extends WorkflowInputObject>> readInputObjects(BatchUnitGraph graph) {
        // An input shared by several clusters is read only once; insertion order follows the
        // clusters.
        Map<WorkflowElement, List<? extends WorkflowInputObject>> read = new LinkedHashMap<>();
        try {
            for (BatchUnitGraph.NodeCluster cluster : graph.getClusters()) {
                for (WorkflowElement inputElement : cluster.getInputElements()) {
                    if (!read.containsKey(inputElement)) {
                        // Each result is copied into a new list.
                        read.put(inputElement, new ArrayList<>(handle.getWorkflowInputObjectsSource().getInputObjects(
                                inputElement, handle.getAccessor(), NullActivity.INSTANCE)));
                    }
                }
            }
            return read;
        } catch (Exception e) {
            ClcLogger.Workflow.error("Failed to load input elements", e);
            return null;
        }
    }

    /** Keeps what was read, unless the graph has been rebuilt since (which reads again). */
    private void fetched(BatchUnitGraph graph, Map<WorkflowElement, List<? extends WorkflowInputObject>> read) {
        // A stale result is dropped; the fetch started by the rebuild sets the status.
        if (graph != batchUnitGraph) {
            return;
        }
        fetchStatus = read == null ? FetchStatus.FAILED : FetchStatus.DONE;
        if (read != null) {
            inputObjects.putAll(read);
        }
        // Batch sets may depend on the objects, so they are derived again.
        workflowBatchSets.reset();
    }

    private void setupDefaults() {
        // A set mode that is still visible is kept; otherwise the saved mode if visible and valid,
        // then UPSTREAM if a source is set and valid, else SIMPLE. For example, a saved METADATA
        // with no metadata-capable input is invalid, so it falls through.
        if (handle.getConfigurationMode() == null || !getVisibleModes().contains(handle.getConfigurationMode())) {
            BatchConfigurationMode byUser = userState != null ? userState.getBatchConfigurationMode() : null;
            if (byUser != null && getVisibleModes().contains(byUser) && isValid(byUser)) {
                handle.setConfigurationMode(byUser);
            } else if (handle.getUpstreamBatchConfigurationSourceHolder().isSet() && isValid(BatchConfigurationMode.UPSTREAM)) {
                handle.setConfigurationMode(BatchConfigurationMode.UPSTREAM);
            } else {
                handle.setConfigurationMode(BatchConfigurationMode.SIMPLE);
            }
        }
        // Only inputs without a source get one, so a source the user chose is kept.
        for (WorkflowElement inputElement : getInputElementsWithMetadataSelection()) {
            if (metadataValueSources.containsKey(inputElement)) {
                continue;
            }
            WorkflowInputSelectStep selectStep = handle.getWorkflowInputSelectStepFor(inputElement);
            // inputs selected through a metadata table are described by that table
            MetadataTableObject table = selectStep != null && selectStep.getInputMode() == WorkflowInputSelectStep.InputMode.METADATA
                    ? selectStep.getMetadataTable() : null;
            // Inputs chosen by file or folder get no default source.
            if (table != null) {
                metadataValueSources.put(inputElement, MetadataTableAsValueSource.fromTableObject(handle.getManager(), table));
            }
        }
        for (BatchUnitGraph.NodeCluster cluster : batchUnitGraph.getClusters()) {
            // The default primary is the first input of the cluster, replaced by the input whose
            // name was saved; if several share the name, the last one wins. Clusters without
            // inputs get no entry.
            if (!clusterToPrimaryInput.containsKey(cluster.getKey()) && !cluster.getInputElements().isEmpty()) {
                WorkflowElement primary = cluster.getInputElements().get(0);
                String byUser = userState != null ? userState.getPrimaryInputElementName(cluster) : null;
                for (WorkflowElement each : cluster.getInputElements()) {
                    if (each.getName().equals(byUser)) {
                        primary = each;
                    }
                }
                clusterToPrimaryInput.put(cluster.getKey(), primary);
            }
        }
        // Columns come last because the selection keys depend on the primary inputs.
        setupDefaultColumns();
    }

    private void setupDefaultColumns() {
        for (BatchUnitGraph.NodeCluster cluster : batchUnitGraph.getClusters()) {
            for (MetadataColumnSelectionKey key : getColumnSelectionKeys(cluster)) {
                // Keys that already have a column are left alone.
                if (selectedColumns.get(key) != null) {
                    continue;
                }
                Collection<String> available = getAvailableColumnsFor(key);
                String byUser = userState != null ? userState.getColumn(key) : null;
                // A saved column is used only if the key still offers it.
                if (byUser != null && available.contains(byUser)) {
                    selectedColumns.put(key, byUser);
                } else if (key instanceof UpstreamDefinedColumnSelectionKey && !available.isEmpty()) {
                    selectedColumns.put(key, available.iterator().next());
                }
            }
        }
    }

    public List<BatchUnitGraph.NodeClusterGroup> getTopLevelGroups() {
        return getBatchUnitGraph().getClusterGroups();
    }

    public Collection<BatchUnitGraph.NodeCluster> getAllClusters() {
        return getBatchUnitGraph().getClusters();
    }

    /** The cluster holding the Iterate node of the given control element (or the external batching of the given input). */
    public BatchUnitGraph.NodeCluster findNodeClusterWith(WorkflowElement element) {
        // Returns the first matching cluster, or null when no node refers to the element.
        for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
            for (BatchUnitGraph.Node node : cluster.getMembers()) {
                if (node instanceof BatchUnitGraph.IterateNode && ((BatchUnitGraph.IterateNode) node).getControlElement().equals(element)) {
                    return cluster;
                }
                if (node instanceof BatchUnitGraph.ExternalBatchNode && ((BatchUnitGraph.ExternalBatchNode) node).getInputElement().equals(element)) {
                    return cluster;
                }
            }
        }
        return null;
    }

    public BatchUnitGraph.NodeClusterGroup findClusterGroupWith(BatchUnitGraph.NodeCluster cluster) {
        for (BatchUnitGraph.NodeClusterGroup group : getTopLevelGroups()) {
            for (BatchUnitGraph.NodeCluster each : group.getClusters()) {
                // Compared by key, since the group may hold other cluster objects for the same
                // cluster.
                if (each.getKey().equals(cluster.getKey())) {
                    return group;
                }
            }
        }
        return null;
    }

    /** The cluster of the workflow-level batching; throws when no input is batched. */
    public BatchUnitGraph.NodeCluster getExternalBatchNodeCluster() {
        for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
            // Only the cluster's representative member is inspected.
            if (cluster.getRepresentativeMember() instanceof BatchUnitGraph.ExternalBatchNode) {
                return cluster;
            }
        }
        throw new IllegalStateException("No workflow-level batching configured");
    }

    public ExternalBatchSplitterInput.ExternalBatchMode getExternalBatchMode() {
        // Upstream mode maps to SIMPLE here.
        return getConfigurationMode() == BatchConfigurationMode.METADATA
                ? ExternalBatchSplitterInput.ExternalBatchMode.METADATA
                : ExternalBatchSplitterInput.ExternalBatchMode.SIMPLE;
    }

    // Modes

    public BatchConfigurationMode getConfigurationMode() {
        return handle.getConfigurationMode();
    }

    public void setConfigurationMode(BatchConfigurationMode mode) {
        // Choosing the current mode again changes nothing.
        if (mode == getConfigurationMode()) {
            return;
        }
        handle.setConfigurationMode(mode);
        workflowBatchSets.reset();
        // Column keys differ per mode, so defaults and validation are redone.
        setupDefaultColumns();
        requestValidateAll();
        fireModelChanged();
    }

    /** Upstream mode is offered only when an upstream element supplies columns. */
    public List<BatchConfigurationMode> getVisibleModes() {
        List<BatchConfigurationMode> result = new ArrayList<>();
        for (BatchConfigurationMode mode : BatchConfigurationMode.getAll()) {
            // Every mode except UPSTREAM is listed, in the order given by getAll.
            if (mode != BatchConfigurationMode.UPSTREAM || handle.getUpstreamBatchConfigurationSourceHolder().isSet()) {
                result.add(mode);
            }
        }
        return result;
    }

    public String getConfigurationModeCaption(BatchConfigurationMode mode) {
        switch (mode) {
            case UPSTREAM:
                UpstreamBatchConfigurationSource source = handle.getUpstreamBatchConfigurationSourceHolder().getSource();
                // The caption names the source when there is one.
                return source != null ? "Use " + source.getSourceCaption() : "Use upstream metadata";
            case SIMPLE:
                return "Use organization of input data";
            case METADATA:
                return "Use metadata";
            default:
                throw new IllegalArgumentException("Unexpected mode " + mode);
        }
    }

    public String getConfigurationModeDescription(BatchConfigurationMode mode) {
        switch (mode) {
            case UPSTREAM:
                return "Batch units are defined by columns supplied by an upstream workflow element";
            case SIMPLE:
                return "Each folder or sequence list selected as input defines a batch unit";
            case METADATA:
                return "Batch units are defined by the values of a metadata column";
            default:
                throw new IllegalArgumentException("Unexpected mode " + mode);
        }
    }

    /** Null when the mode can be used, otherwise why not. */
    public String checkValid(BatchConfigurationMode mode) {
        switch (mode) {
            case UPSTREAM:
                // Upstream mode needs a source that supplies columns to at least one Iterate node
                // of the graph.
                UpstreamBatchConfigurationSource source = handle.getUpstreamBatchConfigurationSourceHolder().getSource();
                if (source == null) {
                    return "No upstream element supplies metadata";
                }
                // Asking for the graph builds it if needed.
                for (BatchUnitGraph.Node node : getBatchUnitGraph().getNodes()) {
                    if (node instanceof BatchUnitGraph.IterateNode
                            && source.isSupplyingIterateColumns(((BatchUnitGraph.IterateNode) node).getControlElement())) {
                        return null;
                    }
                }
                return source.getSourceCaption() + " does not supply columns to any iteration";
            case SIMPLE:
                return null;
            case METADATA:
                // This list is empty until the graph is built, so METADATA is invalid before then.
                if (getInputElementsWithMetadataSelection().isEmpty()) {
                    return "No input can be batched by metadata";
                }
                return null;
            default:
                throw new IllegalArgumentException("Unexpected mode " + mode);
        }
    }

    public boolean isValid(BatchConfigurationMode mode) {
        return checkValid(mode) == null;
    }

    public boolean isRequiresColumnSelections() {
        BatchConfigurationMode mode = getConfigurationMode();
        // SIMPLE and a null mode need no columns.
        return mode == BatchConfigurationMode.METADATA || mode == BatchConfigurationMode.UPSTREAM;
    }

    // Input objects

    public FetchStatus getInputObjectFetchStatus() {
        return fetchStatus;
    }

    /** Names of the batched inputs that hold no objects. */
    public List<String> getEmptyInputElements() {
        List<String> result = new ArrayList<>();
        // Before the fetch is done the map is empty, so nothing is listed.
        for (Map.Entry<WorkflowElement, List<? extends WorkflowInputObject>> entry : inputObjects.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                result.add(entry.getKey().getName());
            }
        }
        return result;
    }

    /** Null when the batch units can be formed, otherwise why not. */
    public String getBatchUnitValidationErrorMessage() {
        // The only failure is a graph with no clusters.
        if (getAllClusters().isEmpty()) {
            return "There is nothing to batch: no input is batched and the workflow has no iteration";
        }
        return null;
    }

    // Per input element iteration

    /** An Iterate fed by several workflow inputs takes one batch unit per input element. */
    public boolean isPerInputElementIteration(BatchUnitGraph.NodeCluster cluster) {
        if (cluster == null) {
            // Null gives false.
            return false;
        }
        for (BatchUnitGraph.Node node : cluster.getMembers()) {
            // One qualifying Iterate member is enough.
            if (node instanceof BatchUnitGraph.IterateNode && isOwnInputsMoreThanOne((BatchUnitGraph.IterateNode) node)) {
                return true;
            }
        }
        return false;
    }

    private boolean isOwnInputsMoreThanOne(BatchUnitGraph.IterateNode node) {
        // An Iterate fed directly by another Iterate never counts as per-input.
        for (BatchUnitGraph.Node upstream : getBatchUnitGraph().getImmediateUpstream(node)) {
            if (upstream instanceof BatchUnitGraph.IterateNode) {
                return false;
            }
        }
        // For example, an Iterate fed by inputs A and B, neither of them batched at workflow
        // level, gives true; with one input, or if A is in batch mode, it gives false.
        return node.getInputElements().size() > 1 && !isExternallyBatchedInput(node.getInputElements());
    }

    private boolean isExternallyBatchedInput(Collection<WorkflowElement> inputElements) {
        for (WorkflowElement inputElement : inputElements) {
            WorkflowInputSelectStep step = handle.getWorkflowInputSelectStepFor(inputElement);
            // An input counts as externally batched when its select step is in batch mode.
            if (step != null && step.isInBatchMode()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNestedInPerInputElementIteration(BatchUnitGraph.NodeCluster cluster) {
        // A cluster outside every top-level group is never nested.
        BatchUnitGraph.NodeClusterGroup group = findClusterGroupWith(cluster);
        if (group == null) {
            return false;
        }
        // Only clusters before this one in the group's list are considered; reaching the cluster
        // itself ends the search.
        for (BatchUnitGraph.NodeCluster each : group.getClusters()) {
            if (each.getKey().equals(cluster.getKey())) {
                return false;
            }
            if (isPerInputElementIteration(each)) {
                return true;
            }
        }
        return false;
    }

    // Primary inputs

    public WorkflowElement getPrimaryInputElement(BatchUnitGraph.NodeCluster cluster) {
        // Null when no primary is chosen.
        return clusterToPrimaryInput.get(cluster.getKey());
    }

    public void setPrimaryInputElement(BatchUnitGraph.NodeCluster cluster, WorkflowElement inputElement) {
        // put returns the previous value, so the change work runs only on a real change.
        WorkflowElement old = clusterToPrimaryInput.put(cluster.getKey(), inputElement);
        if (!Objects.equals(old, inputElement)) {
            workflowBatchSets.reset();
            // Column keys are built from the primary input, so defaults and validation are redone.
            setupDefaultColumns();
            requestValidateAll();
            if (view != null) {
                view.refreshForCluster(cluster);
            }
            fireModelChanged();
        }
    }

    public void clearPrimaryInputElement(BatchUnitGraph.NodeCluster cluster) {
        // Removing an absent choice fires nothing.
        if (clusterToPrimaryInput.remove(cluster.getKey()) != null) {
            workflowBatchSets.reset();
            fireModelChanged();
        }
    }

    public boolean isPrimaryInputElementLocked(BatchUnitGraph.NodeCluster.EqualityKey key) {
        // Never locks a primary input.
        return false;
    }

    WorkflowElement getPrimaryInputElementOrFail(BatchUnitGraph.NodeCluster cluster) {
        WorkflowElement primary = getPrimaryInputElement(cluster);
        if (primary == null) {
            throw new IllegalStateException("No primary input selected for " + cluster.getCaption());
        }
        return primary;
    }

    // Column selections

    /**
     * The column selections of a cluster, in declaration order: per member node the primary column
     * followed by a join column for each other input (used in metadata mode; in simple mode they
     * only tell the primary input); in upstream mode a column per node whose Iterate gets columns
     * from upstream. None for a cluster that iterates per input element.
     */
    public List<MetadataColumnSelectionKey> getColumnSelectionKeys(BatchUnitGraph.NodeCluster cluster) {
        List<MetadataColumnSelectionKey> result = new ArrayList<>();
        BatchConfigurationMode mode = getConfigurationMode();
        // Per-input clusters and those nested in them get no column keys.
        if (isPerInputElementIteration(cluster) || isNestedInPerInputElementIteration(cluster)) {
            return result;
        }
        if (mode == BatchConfigurationMode.UPSTREAM) {
            // In upstream mode, each Iterate member whose control element gets columns from the
            // source gets one key; without a source there are none.
            UpstreamBatchConfigurationSource source = handle.getUpstreamBatchConfigurationSourceHolder().getSource();
            for (BatchUnitGraph.Node node : cluster.getMembers()) {
                if (source != null && node instanceof BatchUnitGraph.IterateNode) {
                    WorkflowElement control = ((BatchUnitGraph.IterateNode) node).getControlElement();
                    if (source.isSupplyingIterateColumns(control)) {
                        result.add(new UpstreamDefinedColumnSelectionKey(node, source.getIterateColumns(control)));
                    }
                }
            }
            return result;
        }
        WorkflowElement primary = getPrimaryInputElement(cluster);
        // In metadata and simple mode, no primary means no keys.
        if (primary == null) {
            return result;
        }
        for (BatchUnitGraph.Node node : cluster.getMembers()) {
            // Members not fed by the primary add nothing. A member with inputs A (primary), B and
            // C adds Primary(A), then Join(B, A) and Join(C, A).
            if (!node.getInputElements().contains(primary)) {
                continue;
            }
            result.add(new PrimaryColumnSelectionKey(node, primary));
            for (WorkflowElement other : node.getInputElements()) {
                if (!other.equals(primary)) {
                    result.add(new JoinColumnSelectionKey(node, other, primary));
                }
            }
        }
        return result;
    }

    public String getSelectedColumn(MetadataColumnSelectionKey key) {
        // Null when no column is chosen.
        return selectedColumns.get(key);
    }

    public String getSelectedColumnOrFail(MetadataColumnSelectionKey key) {
        String column = getSelectedColumn(key);
        if (column == null) {
            throw new IllegalStateException("No column selected for " + key);
        }
        return column;
    }

    /** Sets the column on the key and on every other key of the same origin. */
    public void setSelectedColumn(MetadataColumnSelectionKey key, String column) {
        // Insertion order keeps the given key first.
        Set<MetadataColumnSelectionKey> affected = new LinkedHashSet<>();
        affected.add(key);
        for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
            for (MetadataColumnSelectionKey other : getColumnSelectionKeys(cluster)) {
                // Only keys of exactly the same class share a column, so a join key never takes
                // over a primary key's choice.
                if (other.getClass() == key.getClass() && other.isForSameOriginAs(key)) {
                    affected.add(other);
                }
            }
        }
        boolean changed = false;
        for (MetadataColumnSelectionKey each : affected) {
            // put returns the old value; one difference marks the change. Setting null stores
            // null, which reads as unset.
            if (!Objects.equals(selectedColumns.put(each, column), column)) {
                changed = true;
            }
        }
        if (changed) {
            workflowBatchSets.reset();
            for (MetadataColumnSelectionKey each : affected) {
                if (view != null) {
                    view.refreshForMetadataColumnSelection(each);
                }
            }
            // Every affected key is validated again, together with all keys of the same top-level
            // groups.
            validator.requestValidate(joinKeysInSameGroups(affected));
            fireModelChanged();
        }
    }

    public void clearSelectedColumn(MetadataColumnSelectionKey key) {
        // Removing an absent column fires nothing.
        if (selectedColumns.remove(key) != null) {
            workflowBatchSets.reset();
            fireModelChanged();
        }
    }

    public boolean isSelectionLocked(MetadataColumnSelectionKey key) {
        // Never locks a selection; the validator consults this.
        return false;
    }

    public boolean isSelectedColumnValidationPending(MetadataColumnSelectionKey key) {
        return validator.isPendingValidation(key);
    }

    public String getSelectedColumnValidationMessage(MetadataColumnSelectionKey key) {
        return validator.getValidationMessage(key);
    }

    /** The columns the key can be set to: those of its input's metadata that are not used by an upstream level. */
    public Collection<String> getAvailableColumnsFor(MetadataColumnSelectionKey key) {
        // Upstream keys offer the columns their source supplies; keys not linked to an input offer
        // none.
        if (key instanceof UpstreamDefinedColumnSelectionKey) {
            return ((UpstreamDefinedColumnSelectionKey) key).getUpstreamDefinedIterateColumns().getColumns();
        }
        if (!(key instanceof InputElementLinkedColumnSelectionKey)) {
            return Collections.emptyList();
        }
        MetadataValueSource source = getMetadataValueSource(((InputElementLinkedColumnSelectionKey) key).getInputElement());
        if (source == null) {
            return Collections.emptyList();
        }
        try {
            // The list is copied; a runtime failure gives no columns, which
            // getNoAvailableColumnsReason reports as FAILED_TO_GET_COLUMNS when a source exists.
            return new ArrayList<>(source.getColumnNames());
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    public MetadataColumnsUnavailableReason getNoAvailableColumnsReason(MetadataColumnSelectionKey key) {
        if (!(key instanceof InputElementLinkedColumnSelectionKey)) {
            return MetadataColumnsUnavailableReason.UNEXPECTED_REASON;
        }
        WorkflowElement inputElement = ((InputElementLinkedColumnSelectionKey) key).getInputElement();
        // For a join key, a missing source on the primary input is reported before one on its own
        // input.
        if (key instanceof JoinColumnSelectionKey
                && getMetadataValueSource(((JoinColumnSelectionKey) key).getPrimaryInputElement()) == null) {
            return MetadataColumnsUnavailableReason.TABLE_NOT_SELECTED_FOR_PRIMARY_INPUT;
        }
        if (getMetadataValueSource(inputElement) == null) {
            return MetadataColumnsUnavailableReason.TABLE_NOT_SELECTED;
        }
        return MetadataColumnsUnavailableReason.FAILED_TO_GET_COLUMNS;
    }

    // Metadata

    /** The batched inputs that take metadata (in metadata mode), in execution order. */
    public List<WorkflowElement> getInputElementsWithMetadataSelection() {
        Set<WorkflowElement> result = new LinkedHashSet<>();
        // Reads the field without building the graph, so before a build this is empty.
        if (batchUnitGraph == null) {
            return new ArrayList<>(result);
        }
        for (BatchUnitGraph.NodeCluster cluster : batchUnitGraph.getClusters()) {
            // The set drops inputs shared by clusters and keeps cluster order.
            result.addAll(cluster.getInputElements());
        }
        return new ArrayList<>(result);
    }

    public Collection<MetadataValueSourceType> getSupportedMetadataValueSourceTypes(WorkflowElement inputElement) {
        WorkflowInputSelectStep step = handle.getWorkflowInputSelectStepFor(inputElement);
        // Inputs being imported accept only a file as metadata.
        if (step != null && step.getInputMode() == WorkflowInputSelectStep.InputMode.IMPORT) {
            return EnumSet.of(MetadataValueSourceType.FILE);
        }
        return EnumSet.allOf(MetadataValueSourceType.class);
    }

    public MetadataValueSource getMetadataValueSource(WorkflowElement inputElement) {
        return metadataValueSources.get(inputElement);
    }

    public MetadataValueSource getMetadataValueSourceOrFail(WorkflowElement inputElement) {
        MetadataValueSource source = getMetadataValueSource(inputElement);
        if (source == null) {
            throw new IllegalStateException("No metadata selected for " + inputElement.getName());
        }
        return source;
    }

    /** Sets the metadata of an input (a table or a file); null removes it. */
    public void setMetadataValueSource(WorkflowElement inputElement, MetadataValueSource source) {
        // Null removes the entry; either way the previous source is kept to detect a change.
        MetadataValueSource old = source == null ? metadataValueSources.remove(inputElement) : metadataValueSources.put(inputElement, source);
        if (!MetadataValueSource.areSame(old, source)) {
            workflowBatchSets.reset();
            // New metadata changes the available columns, so defaults and validation are redone.
            setupDefaultColumns();
            requestValidateAll();
            fireModelChanged();
        }
    }

    public MetadataValueSourceSelector.SelectionUpdateCallback getMetadataTableChangedCallback(WorkflowElement inputElement) {
        // Selecting stores the source; validation checks it against the fetched objects of the
        // same input.
        return new MetadataValueSourceSelector.SelectionUpdateCallback() {
            @Override
            public void metadateTableSelected(MetadataValueSource selectedSource) {
                setMetadataValueSource(inputElement, selectedSource);
            }

            @Override
            public String validateMetadataSource(MetadataValueSource selectedSource) {
                return validateMetadataFor(inputElement, selectedSource);
            }
        };
    }

    /** Null when the metadata has a row for at least one of the input's objects. */
    private String validateMetadataFor(WorkflowElement inputElement, MetadataValueSource source) {
        List<String> columns = source.getColumnNames();
        // Metadata with no columns is rejected at once.
        if (columns.isEmpty()) {
            return "The metadata has no columns";
        }
        List<? extends WorkflowInputObject> objects = inputObjects.get(inputElement);
        // With no fetched objects there is nothing to check against, so the metadata is accepted.
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        // Only the first column is probed; the first object it describes accepts the metadata, and
        // a MetadataValueException moves on to the next object.
        for (WorkflowInputObject object : objects) {
            try {
                source.getMetadataValue(object, columns.get(0));
                return null;
            } catch (MetadataValueException e) {
                // try the next object
            }
        }
        return "None of the inputs of " + inputElement.getName() + " is described by the metadata";
    }

    /** How the given input is batched: by its metadata in metadata mode, otherwise by its objects. */
    public InputElementBatching getInputElementBatching(WorkflowElement inputElement) {
        MetadataValueSource source = getMetadataValueSource(inputElement);
        // Metadata is used only in metadata mode with a source; otherwise the fetched objects are
        // used, or an empty list if none were fetched.
        if (getConfigurationMode() == BatchConfigurationMode.METADATA && source != null) {
            return new InputElementBatchingWithMetadata(source);
        }
        List<? extends WorkflowInputObject> objects = inputObjects.get(inputElement);
        return new InputElementBatchingWithoutMetadata(objects == null ? Collections.emptyList() : objects, inputElement);
    }

    /**
     * The metadata an Iterate is split by: that of its cluster's primary input, in metadata mode;
     * in upstream mode that of the Import Metadata element feeding it.
     */
    private MetadataValueSource loadIterateMetadata(WorkflowElement iterateElement) throws MetadataValueException {
        if (getConfigurationMode() == BatchConfigurationMode.UPSTREAM) {
            // In upstream mode the metadata comes from the parameters of the Import Metadata
            // element feeding the Iterate; with none there is no metadata.
            WorkflowElement importMetadata = ImportMetadataIterateCommons.getImportMetadataFeeding(iterateElement, handle.getWorkflow().getWorkflowConnections());
            try {
                return importMetadata == null ? null
                        : new ImportMetadataParameters(handle.getAlgoParametersSource().getAlgoParametersForElement(importMetadata)).readMetadata();
            } catch (ImportableMetadataException e) {
                // The import failure is passed on as a MetadataValueException carrying the same
                // message.
                throw new MetadataValueException(e.getMessage());
            }
        }
        if (getConfigurationMode() != BatchConfigurationMode.METADATA) {
            // Simple mode has no Iterate metadata.
            return null;
        }
        // Cluster, then primary input, then its source; each missing step gives null.
        BatchUnitGraph.NodeCluster cluster = findNodeClusterWith(iterateElement);
        if (cluster == null) {
            return null;
        }
        WorkflowElement primary = getPrimaryInputElement(cluster);
        return primary == null ? null : getMetadataValueSource(primary);
    }

    public WorkflowBatchSetProvider getWorkflowBatchSets() {
        return workflowBatchSets;
    }

    public BatchMetadatas getBatchMetadatas() {
        return batchMetadatas;
    }

    /**
     * Checks that the choices can define the iterations: in metadata mode each level needs a
     * primary input with metadata and a selected column, and no column may be reported invalid.
     */
    public void commitIterateSettings() {
        // All problems are collected so they are reported together.
        List<String> messages = new ArrayList<>();
        if (getConfigurationMode() == null) {
            messages.add("Select how to define batch units");
        } else if (!isValid(getConfigurationMode())) {
            messages.add(checkValid(getConfigurationMode()));
        } else if (isRequiresColumnSelections()) {
            for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
                // Per-input clusters need no choices.
                if (isPerInputElementIteration(cluster) || isNestedInPerInputElementIteration(cluster)) {
                    continue;
                }
                WorkflowElement primary = getPrimaryInputElement(cluster);
                // In metadata mode, a cluster with no primary or no metadata gets one message and
                // is not checked further.
                if (getConfigurationMode() == BatchConfigurationMode.METADATA
                        && (primary == null || getMetadataValueSource(primary) == null)) {
                    messages.add("No metadata selected for " + cluster.getCaption());
                    continue;
                }
                for (MetadataColumnSelectionKey key : getColumnSelectionKeys(cluster)) {
                    String column = getSelectedColumn(key);
                    // Join keys may stay blank, but a set join column is still validated below.
                    if (column == null && !(key instanceof JoinColumnSelectionKey)) {
                        messages.add("No column selected for " + cluster.getCaption() + ": " + key.getDescription());
                    }
                    String invalid = validator.getValidationMessage(key);
                    if (invalid != null) {
                        messages.add(invalid);
                    }
                }
            }
        }
        if (!messages.isEmpty()) {
            // The exception is thrown before any parameters are changed, so a failed commit leaves
            // them as they were.
            throw new CommitIterateSettingsException(messages);
        }
        // the column chosen for an Iterate fed by Import Metadata groups the data when the workflow runs
        for (WorkflowConnection each : handle.getWorkflow().getWorkflowConnections()) {
            // For each connection from Import Metadata to an Iterate, the upstream column of the
            // target, non-null only in upstream mode, becomes the grouping column of the source
            // element.
            String column = ImportMetadataIterateCommons.isImportMetadataToIterate(each) ? getUpstreamIterateColumn(each.getTarget()) : null;
            if (column != null) {
                handle.getAlgoParametersSource().modifyAlgoParametersForElement(each.getSource(),
                        parameters -> new ImportMetadataParameters(parameters).groupingColumn.put(column));
            }
        }
        // The batch sets are derived again after the parameters changed.
        workflowBatchSets.reset();
    }

    /** In upstream mode, the column selected to make the batch units of the Iterate; otherwise null. */
    public String getUpstreamIterateColumn(WorkflowElement iterateElement) {
        // Outside upstream mode, or for an Iterate in no cluster, this gives null.
        BatchUnitGraph.NodeCluster cluster = getConfigurationMode() == BatchConfigurationMode.UPSTREAM ? findNodeClusterWith(iterateElement) : null;
        if (cluster == null) {
            return null;
        }
        for (MetadataColumnSelectionKey key : getColumnSelectionKeys(cluster)) {
            BatchUnitGraph.Node node = key.getBatchUnitNode();
            // The key whose node is the Iterate of this element gives the column.
            if (key instanceof UpstreamDefinedColumnSelectionKey && node instanceof BatchUnitGraph.IterateNode
                    && ((BatchUnitGraph.IterateNode) node).getControlElement().equals(iterateElement)) {
                return getSelectedColumn(key);
            }
        }
        return null;
    }

    private void requestValidateAll() {
        // Validates every key of every cluster.
        List<MetadataColumnSelectionKey> keys = new ArrayList<>();
        for (BatchUnitGraph.NodeCluster cluster : getAllClusters()) {
            keys.addAll(getColumnSelectionKeys(cluster));
        }
        validator.requestValidate(keys);
    }

    /** Join columns depend on the primary columns before them, so they are checked again too. */
    private Collection<MetadataColumnSelectionKey> joinKeysInSameGroups(Collection<MetadataColumnSelectionKey> keys) {
        // The set drops duplicates and keeps the given keys first.
        Set<MetadataColumnSelectionKey> result = new LinkedHashSet<>(keys);
        for (MetadataColumnSelectionKey key : keys) {
            result.addAll(findSelectionKeysInSameTopLevelGroup(key));
        }
        return result;
    }

    private List<MetadataColumnSelectionKey> findSelectionKeysInSameTopLevelGroup(MetadataColumnSelectionKey key) {
        // Returns the keys of the first top-level group containing the key, in cluster order, or
        // none.
        for (BatchUnitGraph.NodeClusterGroup group : getTopLevelGroups()) {
            List<MetadataColumnSelectionKey> inGroup = new ArrayList<>();
            for (BatchUnitGraph.NodeCluster cluster : group.getClusters()) {
                inGroup.addAll(getColumnSelectionKeys(cluster));
            }
            if (inGroup.contains(key)) {
                return inGroup;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Adapter giving the validator access to this model's choices; its callbacks post view updates
     * with invokeLater, so they run on the event thread whichever thread reports.
     */
    private class ModelColumnSelectionValidator extends ColumnSelectionValidator {

        @Override
        protected Collection<? extends WorkflowInputObject> getInputObjects(WorkflowElement primaryInputElement) {
            // Null for an input whose objects are not fetched.
            return inputObjects.get(primaryInputElement);
        }

        @Override
        protected String getSelectedColumn(MetadataColumnSelectionKey selectionKey) {
            return BatchConfigurationStepModel.this.getSelectedColumn(selectionKey);
        }

        @Override
        protected boolean isSelectionLocked(MetadataColumnSelectionKey selectionKey) {
            return BatchConfigurationStepModel.this.isSelectionLocked(selectionKey);
        }

        @Override
        protected boolean isSelectionLockedToBlank(MetadataColumnSelectionKey selectionKey) {
            // No selection is ever locked to blank.
            return false;
        }

        @Override
        protected Collection<String> getAvailableColumns(MetadataColumnSelectionKey selectionKey) {
            return getAvailableColumnsFor(selectionKey);
        }

        @Override
        protected MetadataValueSource getMetadataValueSource(WorkflowElement primaryInputElement) {
            return BatchConfigurationStepModel.this.getMetadataValueSource(primaryInputElement);
        }

        @Override
        protected List<MetadataColumnSelectionKey> findSelectionKeysInSameTopLevelGroupAs(MetadataColumnSelectionKey selectionKey) {
            return findSelectionKeysInSameTopLevelGroup(selectionKey);
        }

        @Override
        protected void onValidating(MetadataColumnSelectionKey selectionKey) {
            refreshValidation(selectionKey);
        }

        @Override
        protected void onValidated(MetadataColumnSelectionKey selectionKey, String message) {
            refreshValidation(selectionKey);
            // Only a finished validation fires a model change, so checks such as isCommitable are
            // made again; the other callbacks only refresh the view.
            javax.swing.SwingUtilities.invokeLater(BatchConfigurationStepModel.this::fireModelChanged);
        }

        @Override
        protected void onValidatedNoChange(MetadataColumnSelectionKey selectionKey) {
            refreshValidation(selectionKey);
        }

        private void refreshValidation(MetadataColumnSelectionKey selectionKey) {
            // The view is checked when posting; the posted task reads it later.
            if (view != null) {
                javax.swing.SwingUtilities.invokeLater(() -> view.refreshForMetadataColumnValidation(selectionKey));
            }
        }
    }
}
