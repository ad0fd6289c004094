/*
 * Runs a wizard step where the user either keeps the workflow's preconfigured reference data
 * values or applies a reference data set to it. The constructor snapshots the workflow's current
 * values and derives the hard and soft roles from its reference data mapping. getDataSetGroups
 * builds a tree of data sets usable with the workflow and caches it per execution environment
 * object. getSelectorMode and getSelectedDataSet fill in defaults lazily, only once that tree
 * exists. The two apply methods write parameters through the shared parameter source and rebuild
 * later configuration steps when the shape of the options may have changed.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.cloud.CloudExecutionInformationProvider;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacade;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.clc.referencedata.ReferenceDataSet;
import com.zalvevio.api.clc.referencedata.ReferenceDataSetGroup;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.progene.workflow.refdata.ReferenceDataExecutionUtils;
import com.zalvevio.progene.refdata.ReferenceDataLocationOrdering;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMapping;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowReferenceDataMappings;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.mutable.MutableInt;
import org.slf4j.Logger;

public class WorkflowReferenceDataSetStepModel extends ClcWizardStepModel {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowReferenceDataSetStepModel.class);

    public static final String STEP_ID = "workflow_reference_dataset_selection";

    /**
     * Key in the wizard State under which the selector mode's enum name is saved and read back.
     */
    private static final String SELECTOR_MODE_USER_STATE_KEY = "selectorMode";

    /**
     * Key under which lastSelectedDataSetIdentifier is stored; saveState and loadState must use
     * the same spelling.
     */
    private static final String DATA_SET_IDENTIFIER_USER_STATE_KEY = "dataSetIdentfier";

    /**
     * Sentinel held by totalReferenceDataSetCount until determineReferenceDataSetGroups has
     * counted the data sets.
     */
    static final int TOTAL_REFERENCE_DATA_SET_COUNT_UNDETERMINED = -1;

    private final Workflow workflow;

    private final ClcWizardStepModel next;

    private final Source<AlgoExecutionEnvironment> executionEnvironmentSource;

    private final SharedAlgoParametersSource algoParametersSource;

    /**
     * Taken once in the constructor; applyPreconfiguredValues restores from it, and the
     * NO_SELECTION checks and tooltip query it against the valid locations.
     */
    private final WorkflowReferenceDataSnapshot preconfiguredReferenceDataValues;

    /**
     * Null until built, and reset to null whenever the execution environment differs from
     * envWhenSelectingDataSets; getAllDataSets throws while it is null.
     */
    private Collection<WorkflowReferenceDataSetGroup> dataSetGroups;

    /**
     * Environment the current groups were built for, compared by identity; it also supplies the
     * valid download locations, so those stay empty until the first build with a non-null
     * environment.
     */
    private AlgoExecutionEnvironment envWhenSelectingDataSets;

    /**
     * One usage per role whose mapping requires the data set to match, in sorted role order.
     */
    private final Collection<WorkflowReferenceDataUsage> usagesHard;

    private final Collection<WorkflowReferenceDataUsage> usagesSoft;

    private final WorkflowReferenceDataSetStepView view;

    private WorkflowReferenceDataSetStepModel.SelectorMode selectorMode;

    /**
     * Null means not chosen yet; getSelectedDataSet fills it lazily, while loadState and a rebuild
     * that no longer contains it clear it.
     */
    private WorkflowReferenceDataSet selectedDataSet;

    /**
     * Compared with the next data set to be applied, to detect a change in which roles carry
     * multiple items.
     */
    private WorkflowReferenceDataSet lastAppliedDataSet;

    /**
     * Holds the result of the last checkCommitable call; isCommitable does not recompute it.
     */
    private boolean commitable;

    private int totalReferenceDataSetCount = TOTAL_REFERENCE_DATA_SET_COUNT_UNDETERMINED;

    /**
     * Persisted through the wizard state so that findPreviouslyUsed can restore the user's earlier
     * choice by identifier.
     */
    private String lastSelectedDataSetIdentifier;

    private Set<String> distinctRolesHard;

    private Set<String> distinctRolesSoft;

    /**
     * Null before any apply, so the first apply of either kind never forces a rebuild because of a
     * mode switch.
     */
    private ApplyMode lastApplyMode;

    public WorkflowReferenceDataSetStepModel(Workflow workflow, ClcWizardStepModel next, Source<AlgoExecutionEnvironment> executionEnvironmentSource,
        SharedAlgoParametersSource algoParametersSource) {
        this.workflow = workflow;
        this.next = next;
        this.executionEnvironmentSource = executionEnvironmentSource;
        this.algoParametersSource = algoParametersSource;

        // record the workflow's preconfigured reference data values so they can be restored later
        preconfiguredReferenceDataValues = WorkflowReferenceDataSnapshot.takeSnapshot(workflow);

        // compute these
        usagesHard = determineUsages(getDistinctRolesHard());
        usagesSoft = determineUsages(getDistinctRolesSoft());

        // The view is created last, so it receives a model whose workflow, snapshot and usages are
        // already set.
        view = new WorkflowReferenceDataSetStepView(this);
        setDescription("Select which reference data set to use");
    }

    public ClcWizardStepModel next() {
        return next;
    }

    public String getUniqueStepID() {
        return STEP_ID;
    }

    public ClcWizardStepView getView() {
        return view;
    }

    public String getShortDescription() {
        return "Select reference data set";
    }

    public boolean isCommitable() {
        return commitable;
    }

    @Override
    protected void stepEntered() {
        super.stepEntered();
        getDataSetGroups();  // triggers construction in case not already done
        // The groups may just have been rebuilt for a new environment, which can clear
        // selectedDataSet, so commitability is recomputed afterwards; the view only starts
        // displaying when it is attached to a root pane.
        checkCommitable(selectedDataSet);

        if (isStepActuallyEntered()) {
            view.beginDisplaying();
        }
    }

    @Override
    protected void stepExited() {
        view.endDisplaying();
        super.stepExited();
    }

    /**
     * The step counts as shown only when the view's UI component has a root pane; otherwise
     * stepEntered skips beginDisplaying.
     */
    private boolean isStepActuallyEntered() {
        return view.getUI().getRootPane() != null;
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        String selectorModeString = (String)state.get(SELECTOR_MODE_USER_STATE_KEY, String.class);
        if (selectorModeString != null) {
            selectorMode = SelectorMode.getFromString(selectorModeString);
        }

        boolean selectedDataSetIdentifierChanged = false;
        String newLastSelectedDataSetIdentifier = (String)state.get(DATA_SET_IDENTIFIER_USER_STATE_KEY, String.class);
        if (newLastSelectedDataSetIdentifier != null) {
            String oldLastSelectedDataSetIdentifier = lastSelectedDataSetIdentifier;

            if (!newLastSelectedDataSetIdentifier.equals(oldLastSelectedDataSetIdentifier)) {
                lastSelectedDataSetIdentifier = newLastSelectedDataSetIdentifier;
                selectedDataSetIdentifierChanged = true;
            }
        }

        // forces the selected data set to be looked up again from the stored identifier
        if (selectedDataSetIdentifierChanged) {
            selectedDataSet = null;
        }
    }

    @Override
    public State saveState() {
        State state = super.saveState();

        if (selectorMode != null) {
            state.put(SELECTOR_MODE_USER_STATE_KEY, selectorMode.getAsString());
        }
        if (lastSelectedDataSetIdentifier != null) {
            state.put(DATA_SET_IDENTIFIER_USER_STATE_KEY, lastSelectedDataSetIdentifier);
        }
        return state;
    }

    /**
     * Public entry point that recomputes commitability and then notifies listeners;
     * checkCommitable alone does not fire a change.
     */
    public void checkCanCommit(WorkflowReferenceDataSet wfDataSet) {
        checkCommitable(wfDataSet);
        fireModelChanged();
    }

    /**
     * Without a mode the step is never commitable; NO_SELECTION always is; SELECT_DATASET needs a
     * non-null data set whose relevant elements exist on some valid location.
     */
    private void checkCommitable(WorkflowReferenceDataSet wfDataSet) {
        if (selectorMode == null) {
            this.commitable = false;
        } else {
            switch (selectorMode) {
                case NO_SELECTION:
                    commitable = true;
                    break;
                case SELECT_DATASET:
                    if (wfDataSet == null) {
                        this.commitable = false;
                    } else {
                        this.commitable = isDataSetAvailable(wfDataSet);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected selector-mode " + selectorMode);
            }
        }
    }

    /**
     * Uses the locations of envWhenSelectingDataSets, which are an empty list before the groups
     * have been built.
     */
    public boolean isDataSetAvailable(WorkflowReferenceDataSet wfDataSet) {
        Collection<ReferenceDataLocation> validDownloadLocations = getValidDownloadLocations();
        return wfDataSet.areRelevantElementsAvailableOnAny(validDownloadLocations);
    }

    public Collection<WorkflowReferenceDataSetGroup> getDataSetGroups() {
        // A null environment yields an empty set without touching the cache, so the previous
        // groups survive until an environment is available again.
        AlgoExecutionEnvironment curEnv = executionEnvironmentSource.get();
        if (curEnv == null) {
            return Collections.emptySet();
        }
        if (curEnv != envWhenSelectingDataSets) {
            dataSetGroups = null;
        }
        if (dataSetGroups == null) {
            dataSetGroups = determineReferenceDataSetGroups();

            // Rebuilt groups contain new WorkflowReferenceDataSet objects, so the old selection is
            // kept only if its identifier is still present; otherwise it is cleared for lazy
            // re-resolution.
            if (!isSelectedStillAvailable()) {
                selectedDataSet = null;
            }
            envWhenSelectingDataSets = curEnv;
        }
        return dataSetGroups;
    }

    /**
     * Matches by identifier rather than by object, because each rebuild creates fresh data set
     * wrappers.
     */
    private boolean isSelectedStillAvailable() {
        if (selectedDataSet == null) {
            return false;
        }
        Collection<WorkflowReferenceDataSet> allDataSets = getAllDataSets();

        for (WorkflowReferenceDataSet each : allDataSets) {
            if (each.getIdentifier().equals(selectedDataSet.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    public Collection<WorkflowReferenceDataUsage> getUsagesHard() {
        return usagesHard;
    }

    public Collection<WorkflowReferenceDataUsage> getUsagesSoft() {
        return usagesSoft;
    }

    /**
     * Before the groups exist this returns the stored mode unchanged, possibly null. Afterwards a
     * mode that is no longer available is dropped and a default is chosen; getSelectedDataSet may
     * set selectedDataSet as a side effect, and commitability is recomputed for the new mode.
     */
    public WorkflowReferenceDataSetStepModel.SelectorMode getSelectorMode() {
        if (dataSetGroups != null) {
            if (selectorMode != null && !isSelectorModeAvailable(selectorMode)) {
                selectorMode = null;
            }

            if (selectorMode == null) {
                Collection<WorkflowReferenceDataSet> allDataSets = getAllDataSets();
                selectorMode = findStartingPointSelectorMode(allDataSets);
                if (selectorMode != null) {
                    WorkflowReferenceDataSet ds = getSelectedDataSet();
                    checkCommitable(ds);
                }
            }
        }
        return selectorMode;
    }

    // precondition must have dataSetGroups
    private Collection<WorkflowReferenceDataSet> getAllDataSets() {
        if (dataSetGroups == null) {
            throw new IllegalStateException("This cannot be called when dataset groups have not been identified");
        }
        return WorkflowReferenceDataSetGroup.getAllDataSets(dataSetGroups);
    }

    /**
     * Only NO_SELECTION can be unavailable: no locked element may be left unset and every
     * preconfigured value must exist on a valid location. SELECT_DATASET is reported available
     * even when there are no data sets.
     */
    public boolean isSelectorModeAvailable(WorkflowReferenceDataSetStepModel.SelectorMode testFor) {
        if (WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION == testFor) {
            List<ReferenceDataLocation> validDataLocations = getValidDownloadLocations();
            return getUnsetLockedElements(validDataLocations).isEmpty() && getMissingPreconfiguredValues(validDataLocations).isEmpty();
        }
        return true;
    }

    /**
     * Builds an HTML tooltip only for NO_SELECTION and returns null for other modes. Blocking
     * problems are shown in red. The missing and existing lists skip repeated descriptions, but
     * the unset locked list does not, and isAvailable chooses the heading of the existing list.
     */
    public String getToolTip(WorkflowReferenceDataSetStepModel.SelectorMode testFor, boolean isAvailable) {
        if (WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION == testFor) {
            List<ReferenceDataLocation> validDataLocations = getValidDownloadLocations();
            Collection<WorkflowReferenceDataSnapshotUnsetElement> unsetLockedElements = getUnsetLockedElements(validDataLocations);
            Collection<WorkflowReferenceDataSnapshotElement> missing = getMissingPreconfiguredValues(validDataLocations);
            Collection<WorkflowReferenceDataSnapshotElement> existing = getExistingPreconfiguredValues(validDataLocations);

            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            if (unsetLockedElements.size() > 0) {
                sb.append("<p style=\"color:red\"> " + "Locked mandatory reference parameters don't have preconfigured elements available:<ul>");
                for (WorkflowReferenceDataSnapshotUnsetElement each : unsetLockedElements) {
                    sb.append("<li style=\"color:red\">").append(each.getDescription()).append("</li>");
                }
                sb.append("</ul></p>");
            }
            if (missing.size() > 0) {
                Set<String> visitedDescriptions = new HashSet<String>();
                sb.append("<p>Reference data configured in the workflow must be available in the reference data area for this option to be " +
                    "enabled.</p><p style=\"color:red\">The data elements not currently available are:<ul>");
                for (WorkflowReferenceDataSnapshotElement each : missing) {
                    String description = each.getDescription();
                    if (visitedDescriptions.contains(description)) {
                        continue;
                    }
                    sb.append("<li style=\"color:red\">").append(description).append("</li>");
                    visitedDescriptions.add(description);
                }
                sb.append("</ul></p>");
            }
            if (existing.size() > 0) {
                Set<String> visitedDescriptions = new HashSet<String>();
                if (isAvailable) {
                    sb.append("If selected, the following reference data elements will be used:<ul>");
                } else {
                    sb.append("The data elements available are:<ul>");
                }
                for (WorkflowReferenceDataSnapshotElement each : existing) {
                    String description = each.getDescription();
                    if (visitedDescriptions.contains(description)) {
                        continue;
                    }
                    sb.append("<li>").append(description).append("</li>");
                    visitedDescriptions.add(description);
                }
                sb.append("</ul>");
            }
            sb.append("</html>");
            return sb.toString();
        }
        return null;
    }

    /**
     * Resolves a default only once groups exist; it can stay null when no usable data set was
     * found.
     */
    public WorkflowReferenceDataSet getSelectedDataSet() {
        if (selectedDataSet == null && dataSetGroups != null) {
            Collection<WorkflowReferenceDataSet> allDataSets = getAllDataSets();
            selectedDataSet = findStartingPointDataSet(allDataSets);
        }
        return selectedDataSet;
    }

    /**
     * Restores the snapshot for the current valid locations. Coming back from a data set,
     * multiple-object options are discarded and later pages rebuilt, because their layout may have
     * followed the data set's item counts.
     */
    public void applyPreconfiguredValues() {
        List<ReferenceDataLocation> validDownloadLocations = getValidDownloadLocations();
        preconfiguredReferenceDataValues.restoreSnapshot(algoParametersSource, validDownloadLocations);

        if (lastApplyMode == ApplyMode.SELECT_DATASET) {
            algoParametersSource.discardMultipleObjectOptions();
            forceRebuildSubsequentWizardPages();
        }
        lastApplyMode = ApplyMode.PRECONFIGURED;
    }

    public boolean hasSelectedDataSet() {
        return selectedDataSet != null;
    }

    /**
     * Precondition: selectedDataSet is non-null, since it is dereferenced without a check. Later
     * pages are rebuilt when the roles with multiple items differ from the last applied set, or
     * when preconfigured values were applied last. For example, role X with 2 items before and 1
     * item now gives {X} versus {}, so the pages are rebuilt.
     */
    public void applySelectedDataSet() {
        boolean anyMultiplicityChanged;
        if (lastAppliedDataSet != null) {
            anyMultiplicityChanged = isAnyObjectOptionMultiplicityChanged(lastAppliedDataSet, selectedDataSet);
        } else {
            anyMultiplicityChanged = false;
        }

        ReferenceDataSet refDataSet = selectedDataSet.getReferenceDataSet();
        // Uses the environment the groups were built for, not the source's current value, so the
        // locations match those used when the set was offered.
        List<ReferenceDataLocation> refDataLocations = getValidDownloadLocations(envWhenSelectingDataSets);

        // The begin and done calls bracket the apply, so the parameter source can tell that these
        // changes come from reference data selection.
        algoParametersSource.beginSetViaReferenceDataSelection();
        WorkflowReferenceDataApplier.apply(workflow, refDataSet, refDataLocations, WorkflowReferenceDataApplierSettings.DEFAULT, algoParametersSource);
        algoParametersSource.doneSetViaReferenceDataSelection();
        if (anyMultiplicityChanged || lastApplyMode == ApplyMode.PRECONFIGURED) {
            forceRebuildSubsequentWizardPages();
        }
        lastAppliedDataSet = selectedDataSet;
        lastApplyMode = ApplyMode.SELECT_DATASET;
    }

    /**
     * Compares sets of role names, so element order and item counts above one do not matter.
     */
    private boolean isAnyObjectOptionMultiplicityChanged(WorkflowReferenceDataSet lhs, WorkflowReferenceDataSet rhs) {
        Set<String> lhsMultiple = getRolesWhereDataSetHasMultipleItems(lhs);
        Set<String> rhsMultiple = getRolesWhereDataSetHasMultipleItems(rhs);
        return !lhsMultiple.equals(rhsMultiple);
    }

    /**
     * Collects each role that has at least one relevant element with more than one item.
     */
    private Set<String> getRolesWhereDataSetHasMultipleItems(WorkflowReferenceDataSet rds) {
        Collection<ReferenceDataElement> relevantElements = rds.getRelevantElements();
        Set<String> result = new HashSet<String>();
        for (ReferenceDataElement relevantElement : relevantElements) {
            if (relevantElement.getItemCount() > 1) {
                result.add(relevantElement.getRole());
            }
        }
        return result;
    }

    /**
     * Walks the chain of following steps, skipping those that are not configuration steps, and
     * stops at the first configuration step whose rebuild reports no effect.
     */
    private void forceRebuildSubsequentWizardPages()  {
        ClcWizardStepModel stepModel = next();
        while (stepModel != null) {
            if (stepModel instanceof WorkflowConfigurationStepModel) {
                boolean anyEffect = ((WorkflowConfigurationStepModel) stepModel).triggerRebuildView();
                if (!anyEffect) {
                    return;
                }
            }
            stepModel = stepModel.next();
        }
    }

    /**
     * Neither mode setter recomputes commitability; callers use checkCanCommit for that.
     */
    public void setSelectNoDataSet() {
        selectorMode = WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION;
    }

    public void setUseDataSet() {
        selectorMode = WorkflowReferenceDataSetStepModel.SelectorMode.SELECT_DATASET;
    }

    /**
     * Passing null clears the selection but keeps lastSelectedDataSetIdentifier, so a later lazy
     * lookup can return to the earlier identifier.
     */
    public void setSelectedDataSet(WorkflowReferenceDataSet selectedDataSet) {
        this.selectedDataSet = selectedDataSet;
        if (selectedDataSet != null) {
            lastSelectedDataSetIdentifier = selectedDataSet.getIdentifier();
        }
    }

    public int getTotalReferenceDataSetCount() {
        return totalReferenceDataSetCount;
    }

    private Collection<WorkflowReferenceDataSnapshotUnsetElement> getUnsetLockedElements(List<ReferenceDataLocation> validDataLocations) {
        return preconfiguredReferenceDataValues.getUnsetLockedElements(validDataLocations);
    }

    private Collection<WorkflowReferenceDataSnapshotElement> getMissingPreconfiguredValues(List<ReferenceDataLocation> validDataLocations) {
        return preconfiguredReferenceDataValues.getMissingElements(validDataLocations);
    }

    private Collection<WorkflowReferenceDataSnapshotElement> getExistingPreconfiguredValues(List<ReferenceDataLocation> validDataLocations) {
        return preconfiguredReferenceDataValues.getExistingElements(validDataLocations);
    }

    /**
     * Queries the facade for all groups, converts each one and drops those left empty. The shared
     * counter collects the total across the whole recursion and is stored in
     * totalReferenceDataSetCount as a side effect.
     */
    private Collection<WorkflowReferenceDataSetGroup> determineReferenceDataSetGroups() {
        ReferenceDataFacade rdm = ReferenceDataFacadeManager.getReferenceDataFacade();
        Collection<ReferenceDataSetGroup> refDataSetGroups = rdm.getReferenceDataSetGroups(NullActivity.INSTANCE);
        Collection<WorkflowReferenceDataSetGroup> result = new ArrayList<WorkflowReferenceDataSetGroup>();
        MutableInt totalReferenceDataSetCountHolder = new MutableInt();

        for (ReferenceDataSetGroup refDataSetGroup : refDataSetGroups) {
            WorkflowReferenceDataSetGroup wfRefGroup = createWorkflowReferenceDataSetGroupIfNotEmpty(refDataSetGroup, totalReferenceDataSetCountHolder);
            if (wfRefGroup != null) {
                result.add(wfRefGroup);
            }
        }
        totalReferenceDataSetCount = totalReferenceDataSetCountHolder.getValue();
        return result;
    }

    // keeps only the data sets usable with the workflow and recurses into sub groups; returns null when nothing remains
    private WorkflowReferenceDataSetGroup createWorkflowReferenceDataSetGroupIfNotEmpty(ReferenceDataSetGroup group, MutableInt totalReferenceDataSetCountHolder) {
        Collection<? extends ReferenceDataSet> refDataSets = group.getDataSets();

        Collection<WorkflowReferenceDataSet> wfRefDataSets = new ArrayList<WorkflowReferenceDataSet>();
        WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);

        for (ReferenceDataSet each : refDataSets) {
            // Counted before the usability check, so the total includes rejected sets. For
            // example, a group with 3 sets of which 1 is usable, plus a sub group of 2 unusable
            // sets, gives 5 while only one set is offered.
            totalReferenceDataSetCountHolder.add(1);
            if (!WorkflowReferenceDataChecker.canBeUsedWith(mapping, each)) {
                continue;
            }

            int softMatchCount = WorkflowReferenceDataChecker.getSoftMatchCount(mapping, each);

            // The role union is rebuilt for every data set; relevant elements are those whose role
            // is one of the workflow's hard or soft roles.
            Set<String> roles = new HashSet<String>();
            roles.addAll(getDistinctRolesSoft());
            roles.addAll(getDistinctRolesHard());

            Collection<? extends ReferenceDataElement> elements = each.getElements(NullActivity.INSTANCE);

            Collection<ReferenceDataElement> relevantElements = new ArrayList<ReferenceDataElement>(roles.size());
            for (ReferenceDataElement element : elements) {
                if (roles.contains(element.getRole())) {
                    relevantElements.add(element);
                }
            }
            wfRefDataSets.add(new WorkflowReferenceDataSet(each, relevantElements, softMatchCount));
        }

        Collection<? extends ReferenceDataSetGroup> refSubGroups = group.getSubGroups();
        Collection<WorkflowReferenceDataSetGroup> wfRefSubGroups = new ArrayList<WorkflowReferenceDataSetGroup>();

        for (ReferenceDataSetGroup refSubGroup : refSubGroups) {
            WorkflowReferenceDataSetGroup wfRefSubGroup = createWorkflowReferenceDataSetGroupIfNotEmpty(refSubGroup, totalReferenceDataSetCountHolder);

            if (wfRefSubGroup != null) {
                wfRefSubGroups.add(wfRefSubGroup);
            }
        }

        // A group is kept if it has a usable set of its own or any kept sub group, and it keeps
        // the caption of the source group.
        if (wfRefDataSets.size() > 0 || wfRefSubGroups.size() > 0) {
            return new WorkflowReferenceDataSetGroup(group.getCaption(), wfRefDataSets, wfRefSubGroups);
        }
        return null;
    }

    /**
     * A data set the workflow already uses forces SELECT_DATASET; otherwise NO_SELECTION is
     * preferred when available. The stored identifier plays no part in choosing the mode.
     */
    private WorkflowReferenceDataSetStepModel.SelectorMode findStartingPointSelectorMode(Collection<WorkflowReferenceDataSet> lookAmong) {
        WorkflowReferenceDataSet currentlyApplied = findFirstCurrentlyApplied(lookAmong);
        if (currentlyApplied != null) {
            return WorkflowReferenceDataSetStepModel.SelectorMode.SELECT_DATASET;
        }

        if (isSelectorModeAvailable(WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION)) {
            return WorkflowReferenceDataSetStepModel.SelectorMode.NO_SELECTION;
        }

        return WorkflowReferenceDataSetStepModel.SelectorMode.SELECT_DATASET;
    }

    /**
     * Order of preference: the stored identifier, then the best currently used set, then the first
     * set in iteration order, otherwise null.
     */
    private WorkflowReferenceDataSet findStartingPointDataSet(Collection<WorkflowReferenceDataSet> lookAmong) {
        WorkflowReferenceDataSet previouslyUsed = findPreviouslyUsed(lookAmong);
        if (previouslyUsed != null) {
            return previouslyUsed;
        }

        WorkflowReferenceDataSet currentlyApplied = findFirstCurrentlyApplied(lookAmong);
        if (currentlyApplied != null) {
            return currentlyApplied;
        }

        if (lookAmong.size() > 0) {
            return lookAmong.iterator().next();
        }

        return null;
    }

    /**
     * When the identifier matches several sets, a warning is logged and the first one in iteration
     * order is returned.
     */
    private WorkflowReferenceDataSet findPreviouslyUsed(Collection<WorkflowReferenceDataSet> lookAmong) {
        if (lastSelectedDataSetIdentifier == null) {
            return null;
        }

        Collection<WorkflowReferenceDataSet> matches = new ArrayList<WorkflowReferenceDataSet>();

        for (WorkflowReferenceDataSet each : lookAmong) {
            if (lastSelectedDataSetIdentifier.equals(each.getIdentifier())) {
                matches.add(each);
            }
        }

        if (matches.size() > 0) {
            if (matches.size() > 1) {
                LOGGER.warn("Multiple reference datasets with identifier " + lastSelectedDataSetIdentifier + ", picking the first among " + matches);
            }

            return matches.iterator().next();
        }

        return null;
    }

    private WorkflowReferenceDataSet findFirstCurrentlyApplied(Collection<WorkflowReferenceDataSet> lookAmong) {
        // among the data sets currently used by the workflow, pick the one with the highest soft use count
        WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);
        WorkflowReferenceDataSet bestSoFar = null;
        // Starting at -1 lets a currently used set with a soft count of 0 still be chosen; on ties
        // the earlier set is kept because the comparison is strict.
        int bestSoftCount = -1;

        for (WorkflowReferenceDataSet each : lookAmong) {
            ReferenceDataSet referenceDataSet = each.getReferenceDataSet();

            if (WorkflowReferenceDataChecker.isCurrentlyUsedWith(mapping, referenceDataSet)) {
                int softCount = WorkflowReferenceDataChecker.getSoftUseCount(mapping, referenceDataSet);
                if (softCount > bestSoftCount) {
                    bestSoFar = each;
                    bestSoftCount = softCount;
                }
            }
        }

        return bestSoFar;
    }

    /**
     * Empty before the first build for a non-null environment.
     */
    public List<ReferenceDataLocation> getValidDownloadLocations() {
        if (envWhenSelectingDataSets == null) {
            return Collections.emptyList();
        }
        return getValidDownloadLocations(envWhenSelectingDataSets);
    }

    /**
     * Whether the user is moving backwards in the wizard
     *
     * @return  whether the user is moving backwards in the wizard
     */
    public boolean isMovingBackwards() {
        // Delegates to the wizard model owning this step.
        return getModel().isMovingBackwards();
    }

    /**
     * Keeps the locations available for execution that are also relevant for the environment, then
     * applies the preferred ordering. For example, available [LOCAL, SERVER] with relevant
     * [SERVER] gives [SERVER].
     */
    private List<ReferenceDataLocation> getValidDownloadLocations(AlgoExecutionEnvironment curEnv) {
        // which locations are relevant for the execution environment?
        Collection<ReferenceDataLocation> relevantLocations = getRelevantLocations(curEnv);

        // which of those are available for execution
        ReferenceDataFacade rdm = ReferenceDataFacadeManager.getReferenceDataFacade();
        Collection<ReferenceDataLocation> availableDataLocations = rdm.getAvailableDataLocationsForExecution();
        Collection<ReferenceDataLocation> validLocations = new ArrayList<ReferenceDataLocation>(availableDataLocations);
        validLocations.retainAll(relevantLocations);
        // order them
        return ReferenceDataLocationOrdering.getInPreferredOrder(validLocations);
    }

    /**
     * The cloud rule applies only when some reference parameter is unlocked and the environment is
     * a CloudExecutionInformationProvider: with server resources only SERVER is relevant,
     * otherwise only LOCAL. All other cases delegate to ReferenceDataExecutionUtils.
     */
    private Collection<ReferenceDataLocation> getRelevantLocations(AlgoExecutionEnvironment curEnv) {
        if (isAnyReferenceParameterUnlocked() && (Object) curEnv instanceof CloudExecutionInformationProvider) {
            if (curEnv.canUseServerResources()) {
                ReferenceDataLocation.assumeCloudFromServerMustHaveReferenceDataOnServer();
                return Collections.singletonList(ReferenceDataLocation.SERVER);
            }
            return Collections.singletonList(ReferenceDataLocation.LOCAL);
        } else {
            return ReferenceDataExecutionUtils.getRelevantDataLocations(curEnv);
        }
    }

    /**
     * Returns true at the first element mapping that is not locked, and false for a mapping
     * without elements.
     */
    private boolean isAnyReferenceParameterUnlocked() {
        WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);
        Collection<WorkflowElementReferenceDataMapping> elementMappings = mapping.getElementMappings();
        for (WorkflowElementReferenceDataMapping elementMapping : elementMappings) {
            if (!elementMapping.isLocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts a copy of the roles and creates one usage per role, so the result follows alphabetical
     * role order.
     */
    private Collection<WorkflowReferenceDataUsage> determineUsages(Collection<String> roles) {
        List<String> ordered = new ArrayList<String>(roles);
        Collections.sort(ordered);

        Collection<WorkflowReferenceDataUsage> result = new ArrayList<WorkflowReferenceDataUsage>(ordered.size());
        for (String role : ordered) {
            result.add(new WorkflowReferenceDataUsage(role));
        }

        return result;
    }

    /**
     * Roles whose mapping requires the data set to match. They are computed once from the mapping
     * at the first call, so later mapping changes are not picked up.
     */
    private Set<String> getDistinctRolesHard() {
        if (distinctRolesHard == null) {
            Set<String> result = new TreeSet<String>();
            WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);

            for (WorkflowElementReferenceDataMapping each : mapping) {
                if (each.isDataSetMustMatch()) {
                    result.add(each.getRole());
                }
            }
            distinctRolesHard = result;
        }
        return distinctRolesHard;
    }

    /**
     * Complement of the hard roles: roles whose mapping does not require the data set to match,
     * cached the same way.
     */
    private Set<String> getDistinctRolesSoft() {
        if (distinctRolesSoft == null) {
            Set<String> result = new TreeSet<String>();
            WorkflowReferenceDataMapping mapping = WorkflowReferenceDataMappings.getMappingFor(workflow);

            for (WorkflowElementReferenceDataMapping each : mapping) {
                if (!each.isDataSetMustMatch()) {
                    result.add(each.getRole());
                }
            }
            distinctRolesSoft = result;
        }
        return distinctRolesSoft;
    }

    /**
     * Records which apply method ran last, to decide whether later pages must be rebuilt.
     */
    private enum ApplyMode {
        PRECONFIGURED, SELECT_DATASET
    }

    public static enum SelectorMode {
        /**
         * Selection mode where the values preconfigured in the workflow are used instead of a reference data set.
         */
        NO_SELECTION,
        /**
         * Selection mode where a reference data set is to be selected, and thereby the corresponding values to be set as the parameter values.
         */
        SELECT_DATASET;

        /**
         * The string form is the enum constant's name, which getFromString turns back into the
         * constant.
         */
        public String getAsString() {
            return name();
        }

        /**
         * SelectorMode.valueOf throws IllegalArgumentException for a name that matches no
         * constant.
         */
        public static WorkflowReferenceDataSetStepModel.SelectorMode getFromString(String s) {
            return valueOf(s);
        }

        /**
         * Fixed-size list in declaration order.
         */
        public static Collection<WorkflowReferenceDataSetStepModel.SelectorMode> getAll() {
            return Arrays.asList(WorkflowReferenceDataSetStepModel.SelectorMode.values());
        }
    }
}
