/*
 * Wizard step model that, for each CollectDefinition from the handle, picks a metadata column to
 * group by and maps each value of that column to an output channel, then writes the result into
 * the collect element's parameters on commit. Column and group data come from the
 * DistributeIterateLookup reached through the handle's provider, fetched again on every query.
 * State lives in three maps: the selected column per definition, the column already stored in the
 * element (possibly locked), and group-to-channel mappings per column. loadState must run before
 * the step is entered for saved choices to be used as defaults.
 */
package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.AlgoParametersMutator;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeChannelMapping;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeParameters;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.UpstreamBeginIterate;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.control.common.LockedControlColumnHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DistributeStepModel extends ClcWizardStepModel {
    private static final String STEP_ID = "workflow_control_distribute";
    private static final String DESCRIPTION = "Configure distribution";
    
    private final DistributeHandle handle;
    private final ClcWizardStepModel next;
    private final DistributeStepView view;
    /**
     * Selected group-by column per definition. A missing entry or a null value means nothing is
     * selected; saveState and the commit mutator read this map.
     */
    private final Map<CollectDefinition, String> definitionToColumn = new HashMap<CollectDefinition, String>();
    /**
     * Filled only by checkPreconfiguredColumns, and only for elements whose parameters already
     * name an iterate column. A locked entry forces that exact column in setGroupByColumn.
     */
    private final Map<CollectDefinition, PreconfiguredSelection> definitionToPreconfigured = new HashMap<CollectDefinition, DistributeStepModel.PreconfiguredSelection>();
    /**
     * Group value to output channel, keyed by column name alone, so definitions that select the
     * same column share one mapping. Entries stay when the selection moves to another column, so
     * switching back finds the earlier mapping again.
     */
    private final Map<String, Map<String, String>> columnToGroupNameToChannel = new HashMap<String, Map<String, String>>();
    /**
     * Nesting depth of begin/end silence calls; while above zero, triggerUpdateUI only sets the
     * flag below, and one fireModelChanged follows when the depth returns to zero.
     */
    private int silenceTriggerUpdateOfUICount = 0;
    private boolean requestedTriggerUpdateOfUIWhileSilenced = false;
    /**
     * Stays null until loadState; while null, defaults skip the saved-column and saved-channel
     * branches.
     */
    private DistributeConfigurationUserState userState;
    
    public DistributeStepModel(DistributeHandle handle, ClcWizardStepModel next) {
        this.handle = handle;
        this.next = next;
        setDescription(DESCRIPTION);
        // Runs before the view is built, so the preconfigured map is already filled when the view
        // constructor creates its per-definition views from this model.
        checkPreconfiguredColumns();
        this.view = new DistributeStepView(this);
    }
    
    @Override
    protected void stepEntered() {
        // Defaults are applied only when the step's panel is attached to a root pane, i.e.
        // actually shown.
        if (isStepActuallyEntered())
            setupDefaultsIfNotSet();
        super.stepEntered();
    }
    
    void refresh() {
        // Re-reads preconfigured columns from the elements; entries are overwritten but never
        // removed, then any still-missing selections are filled.
        checkPreconfiguredColumns();
        setupDefaultsIfNotSet();
    }
    
    void setupDefaultsIfNotSet() {
        // Each setGroupByColumn below may request a UI update; silencing collapses them into at
        // most one fireModelChanged, and the finally block restores the depth even if a locked
        // column check throws.
        beginSilenceTriggerUpdateOfUI();
        try {
            List<CollectDefinition> definitions = handle.getDefinitions();
            for (CollectDefinition definition : definitions)
                setupDefaultIfNotSet(definition);
        } finally {
            endSilenceTriggerUpdateOfUI();
        }
    }
    
    /**
     * True only if every definition has a preconfigured column that the lookup currently offers,
     * and every group value of that column names an existing output channel. An empty definition
     * list yields true.
     */
    boolean isPreconfiguredMatchesAll() {
        for (CollectDefinition definition : handle.getDefinitions()) {
            PreconfiguredSelection preconfigured = definitionToPreconfigured.get(definition);
            if (preconfigured == null)
                return false;
            String columnName = preconfigured.getSelection();
            Collection<String> availableColumns = getAvailableColumns(definition);
            if (!availableColumns.contains(columnName))
                return false;
            DistributeIterateLookup lookup = getDistributeIterateLookup();
            UpstreamBeginIterate beginIterate = definition.getUpstreamBeginIterate();
            Collection<String> groupNames = lookup.getMetadataValues(beginIterate, columnName);
            Collection<String> outputChannelNames = getOutputChannelNames(definition);
            if (!outputChannelNames.containsAll(groupNames))
                return false;
        }
        return true;
    }
    
    private boolean isStepActuallyEntered() {
        // The root pane is null while the panel is not inside a window.
        return view.getUI().getRootPane() != null;
    }
    
    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }
    
    @Override
    public ClcWizardStepModel next() {
        return next;
    }
    
    @Override
    public String getShortDescription() {
        return DESCRIPTION;
    }
    
    @Override
    public ClcWizardStepView getView() {
        return view;
    }
    
    @Override
    public boolean isCommitable() {
        // Any definition with a validation message blocks commit before the superclass check is
        // consulted.
        Collection<CollectDefinition> definitions = getDistributeDefinitions();
        for (CollectDefinition definition : definitions) {
            String validateMessage = validateReturnError(definition);
            if (validateMessage != null)
                return false;
        }
        return super.isCommitable();
    }
    
    @Override
    public void loadState(State state) {
        super.loadState(state);
        // Only stored here; the saved columns and channels take effect the next time defaults are
        // set up or a column is selected.
        userState = new DistributeConfigurationUserState(state);
    }
    
    @Override
    public State saveState() {
        State newState = super.saveState();
        DistributeConfigurationUserState saveToState = new DistributeConfigurationUserState(newState);
        // Writes every recorded selection, including null ones, and the current mapping for that
        // column. Null channels left by clearMapToOutputChannel are passed on as they are.
        for (Map.Entry<CollectDefinition, String> entry : definitionToColumn.entrySet()) {
            CollectDefinition definition = entry.getKey();
            String column = entry.getValue();
            saveToState.setColumn(definition, column);
            Map<String, String> groupNameToChannel = columnToGroupNameToChannel.get(column);
            if (groupNameToChannel == null)
                continue;
            for (Map.Entry<String, String> entry2 : groupNameToChannel.entrySet()) {
                String groupName = entry2.getKey();
                String outputChannel = entry2.getValue();
                saveToState.setOutputChannel(definition, column, groupName, outputChannel);
            }
        }
        return newState;
    }
    
    /**
     * Returns the first problem found, or null. A locked column missing from the available list is
     * reported first. Otherwise, when no default output is set, every group must be mapped: for
     * example, groups A and B with only A mapped fail, while the same case with a default output
     * passes.
     */
    public String validateReturnError(CollectDefinition definition) {
        if (isLocked(definition)) {
            Collection<String> columns = getAvailableColumns(definition);
            String selectedColumn = getColumnFromDefinition(definition);
            if (!columns.contains(selectedColumn))
                return LockedControlColumnHelper.describeLockedColumnNotAvailable(columns, selectedColumn);
        }
        DistributeParameters p = getParameters(definition);
        String defaultOutput = p.defaultOutput.get();
        if (defaultOutput == null && !areAllOutputChannelsMapped(definition)) {
            // isAllowRedefineOutputChannelMappingWhenLocked is constant, so the wording depends
            // only on whether the definition is locked.
            if (isLocked(definition) && !isAllowRedefineOutputChannelMappingWhenLocked())
                return "Values must match output channels exactly";
            else
                return "Values must be mapped to output channels";
            
        }
        return null;
    }
    
    public List<CollectDefinition> getDistributeDefinitions() {
        return handle.getDefinitions();
    }
    
    public boolean isLocked(CollectDefinition definition) {
        // Definitions without a preconfigured entry are never locked.
        PreconfiguredSelection preconfigured = definitionToPreconfigured.get(definition);
        if (preconfigured == null)
            return false;
        return preconfigured.isLocked();
    }
    
    public boolean isAllLocked() {
        // Returns true for an empty definition list.
        Collection<CollectDefinition> definitions = getDistributeDefinitions();
        for (CollectDefinition definition : definitions) {
            if (!isLocked(definition))
                return false;
        }
        return true;
    }
    
    /** The output that takes the groups left unmapped, or null. */
    public String getDefaultOutput(CollectDefinition definition) {
        return getParameters(definition).defaultOutput.get();
    }
    
    public List<String> getOutputChannelNames(CollectDefinition definition) {
        // Read through the handle's shared parameter source, not from the element's stored
        // parameters.
        DistributeParameters p = getParameters(definition);
        return p.outputs.getAll();
    }
    
    private DistributeParameters getParameters(CollectDefinition definition) {
        // A new DistributeParameters wrapper is built on every call over the parameters the shared
        // source holds for this element.
        WorkflowElement element = definition.getCollectElement();
        SharedAlgoParametersSource algoParametersSource = handle.getAlgoParametersSource();
        AlgoParameters algoParameters = algoParametersSource.getAlgoParametersForElement(element);
        return new DistributeParameters(algoParameters);
    }
    
    /**
     * Priority: a locked column always wins. Next an existing selection is kept. Then a stored
     * user column that is still available is used. Then an available preconfigured column is
     * used, and finally the lookup's default. An
     * unavailable preconfigured column leaves nothing selected and does not fall back to the
     * lookup default.
     */
    private void setupDefaultIfNotSet(CollectDefinition definition) {
        Collection<String> columns = getAvailableColumns(definition);
        PreconfiguredSelection preconfigured = definitionToPreconfigured.get(definition);
        // The locked column is set even when the lookup no longer offers it; getGroups and the
        // channel mapping step then guard against the missing column.
        if (preconfigured != null && preconfigured.isLocked())
            setGroupByColumn(definition, preconfigured.getSelection());
        else {
            // A saved column is only tried while nothing is selected yet, and only if it is still
            // available.
            if (userState != null && definitionToColumn.get(definition) == null) {
                String byUserState = userState.getColumn(definition);
                if (byUserState != null) {
                    if (columns.contains(byUserState)) {
                        setGroupByColumn(definition, byUserState);
                        return;
                    }
                }
            }
            String selection = definitionToColumn.get(definition);
            if (selection != null)
                return;
            else if (preconfigured != null) {
                String preconfiguredColumn = preconfigured.getSelection();
                if (columns.contains(preconfiguredColumn)) {
                    setGroupByColumn(definition, preconfiguredColumn);
                    return;
                }
            } else {
                DistributeIterateLookup lookup = getDistributeIterateLookup();
                String defaultColumn = lookup.getDefaultColumnName(definition.getUpstreamBeginIterate());
                // The lookup may have no default, which leaves the definition unselected.
                if (defaultColumn == null)
                    return;
                if (columns.contains(defaultColumn)) {
                    setGroupByColumn(definition, defaultColumn);
                    return;
                }
            }
        }
    }
    
    public List<String> getAvailableColumns(CollectDefinition definition) {
        // Fetched from the lookup on each call, so it reflects the current lookup.
        return getAvailableColumnNames(definition.getUpstreamBeginIterate());
    }
    
    public void commitDistributeSettings() {
        SharedAlgoParametersSource algoParametersSource = handle.getAlgoParametersSource();
        commitOnDistributeElements(algoParametersSource);
    }
    
    /**
     * Returns null when nothing is selected or when a locked column is not available; otherwise
     * the lookup's values for the column.
     */
    public List<String> getGroups(CollectDefinition definition) {
        String column = getGroupByColumn(definition);
        if (column == null)
            return null;
        if (isLocked(definition)) {
            Collection<String> availableColumns = getAvailableColumns(definition);
            if (!availableColumns.contains(column))
                return null;
        }
        return getGroups(definition.getUpstreamBeginIterate(), column);
    }
    
    /**
     * For a locked definition any other value throws, including null, so clearGroupByColumn on a
     * locked definition always throws. Setting the current column again does nothing and fires no
     * update.
     */
    public void setGroupByColumn(CollectDefinition definition, String column) {
        PreconfiguredSelection preconfigured = definitionToPreconfigured.get(definition);
        if (preconfigured != null && preconfigured.isLocked()) {
            String preconfiguredSelection = preconfigured.getSelection();
            if (!preconfiguredSelection.equals(column))
                throw new IllegalStateException("Column is locked to " + preconfiguredSelection + ", was attempted set to " + column);
        }
        String oldColumn = definitionToColumn.get(definition);
        if (!Objects.equals(oldColumn, column)) {
            definitionToColumn.put(definition, column);
            // An empty mapping is created first, including under a null key, so
            // setMapToOutputChannel below does not throw "No setup has been selected".
            Map<String, String> groupNameToChannel = columnToGroupNameToChannel.get(column);
            if (groupNameToChannel == null)
                columnToGroupNameToChannel.put(column, new HashMap<String, String>());
            if (column != null)
                mapOutputToChannelNamesByUserStateOrPerfectMatches(definition, column);
            triggerUpdateUI();
        }
    }
    
    public void clearGroupByColumn(CollectDefinition definition) {
        setGroupByColumn(definition, null);
    }
    
    public String getGroupByColumn(CollectDefinition definition) {
        return definitionToColumn.get(definition);
    }
    
    /**
     * Requires a selected column. A null channel is stored as an entry, which
     * areAllOutputChannelsMapped treats as unmapped. An update is requested only when the value
     * changes.
     */
    public void setMapToOutputChannel(CollectDefinition definition, String groupName, String outputChannelName) {
        String column = definitionToColumn.get(definition);
        if (column == null)
            throw new IllegalStateException("No iterate/column selected");
        Map<String, String> groupNameToChannel = columnToGroupNameToChannel.get(column);
        if (groupNameToChannel == null) {
            throw new IllegalStateException("No setup has been selected");
        }
        String oldOutputChannelName = groupNameToChannel.get(groupName);
        if (!Objects.equals(oldOutputChannelName, outputChannelName)) {
            groupNameToChannel.put(groupName, outputChannelName);
            triggerCheckOfCommitable();
        }
    }
    
    public void clearMapToOutputChannel(CollectDefinition definition, String groupName) {
        setMapToOutputChannel(definition, groupName, null);
    }
    
    /**
     * Throws when no column is selected, but returns null when the column simply has no mapping
     * yet.
     */
    public String getMapToOutputChannel(CollectDefinition definition, String groupName) {
        String column = definitionToColumn.get(definition);
        if (column == null)
            throw new IllegalStateException("No iterate/column selected");
        Map<String, String> groupNameToChannel = columnToGroupNameToChannel.get(column);
        if (groupNameToChannel == null) {
            return null;
        }
        return groupNameToChannel.get(groupName);
    }
    
    public String getColumnFromDefinition(CollectDefinition definition) {
        return definitionToColumn.get(definition);
    }
    
    private DistributeIterateLookup getDistributeIterateLookup() {
        return handle.getDistributeIterateLookupProvider().getLookup();
    }
    
    public void triggerCheckOfCommitable() {
        // Goes through the same silencing as other UI updates.
        triggerUpdateUI();
    }
    
    private void beginSilenceTriggerUpdateOfUI() {
        silenceTriggerUpdateOfUICount++;
    }
    
    private void endSilenceTriggerUpdateOfUI() {
        silenceTriggerUpdateOfUICount--;
        // The pending update fires only on the outermost end call.
        if (0 == silenceTriggerUpdateOfUICount && requestedTriggerUpdateOfUIWhileSilenced) {
            triggerUpdateUI();
            requestedTriggerUpdateOfUIWhileSilenced = false;
        }
    }
    
    protected void triggerUpdateUI() {
        // While silenced, the request is recorded and the model change event is deferred.
        if (silenceTriggerUpdateOfUICount > 0) {
            requestedTriggerUpdateOfUIWhileSilenced = true;
            return;
        }
        fireModelChanged();
    }
    
    private List<String> getAvailableColumnNames(UpstreamBeginIterate iterate) {
        DistributeIterateLookup lookup = getDistributeIterateLookup();
        return lookup.getGroupableColumnNames(iterate);
    }
    
    private List<String> getGroups(UpstreamBeginIterate iterate, String columnName) {
        DistributeIterateLookup lookup = getDistributeIterateLookup();
        return lookup.getMetadataValues(iterate, columnName);
    }
    
    /**
     * For each group value: when unlocked, a saved channel that still exists wins, even over an
     * existing mapping. Otherwise an existing mapping is kept, and otherwise a channel with the
     * same name is used. Example: groups A, B, C with outputs A, C, X and nothing saved give A to
     * A and C to C, and leave B unmapped.
     */
    private void mapOutputToChannelNamesByUserStateOrPerfectMatches(CollectDefinition definition, String columnName) {
        boolean locked = isLocked(definition);
        if (locked) {
            Collection<String> availableColumns = getAvailableColumns(definition);
            if (!availableColumns.contains(columnName))
                return;
        }
        DistributeIterateLookup lookup = getDistributeIterateLookup();
        UpstreamBeginIterate beginIterate = definition.getUpstreamBeginIterate();
        List<String> groupNames = lookup.getMetadataValues(beginIterate, columnName);
        List<String> outputChannelNames = getOutputChannelNames(definition);
        for (String groupName : groupNames) {
            if (!locked && userState != null) {
                String userStateOutputChannel = userState.getOutputChannel(definition, columnName, groupName);
                if (userStateOutputChannel != null) {
                    if (outputChannelNames.contains(userStateOutputChannel)) {
                        setMapToOutputChannel(definition, groupName, userStateOutputChannel);
                        continue;
                    }
                }
            }
            String existingOutputChannelName = getMapToOutputChannel(definition, groupName);
            if (existingOutputChannelName != null)
                continue;
            if (outputChannelNames.contains(groupName))
                setMapToOutputChannel(definition, groupName, groupName);
        }
    }
    
    /**
     * False without a column; true when the column has no group values.
     */
    private boolean areAllOutputChannelsMapped(CollectDefinition definition) {
        String column = getGroupByColumn(definition);
        if (column == null)
            return false;
        List<String> allGroupNames = getGroups(definition.getUpstreamBeginIterate(), column);
        for (String groupName : allGroupNames) {
            String outputChannel = getMapToOutputChannel(definition, groupName);
            if (outputChannel == null)
                return false;
        }
        return true;
    }
    
    private void commitOnDistributeElements(SharedAlgoParametersSource algoParametersSource) {
        // Each definition's element is modified through the shared source with its own mutator.
        Collection<CollectDefinition> definitions = getDistributeDefinitions();
        for (CollectDefinition definition : definitions) {
            WorkflowElement element = definition.getCollectElement();
            AlgoParametersMutator mutator = new DistributeAlgoParametersMutator(definition);
            algoParametersSource.modifyAlgoParametersForElement(element, mutator);
        }
    }
    
    private void checkPreconfiguredColumns() {
        Collection<CollectDefinition> definitions = handle.getDefinitions();
        for (CollectDefinition definition : definitions) {
            WorkflowElement distributeElement = definition.getCollectElement();
            // Reads the element's own stored parameters, not the shared source used by
            // getParameters, so edits made through that source are not seen here.
            AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(distributeElement);
            DistributeParameters p = new DistributeParameters(algoParameters);
            String column = p.iterateMetadataColumn.get();
            // Elements without an iterate column get no preconfigured entry.
            if (column == null)
                continue;
            boolean locked = LockedControlColumnHelper.isLocked(distributeElement, p, (Key) p.iterateMetadataColumn);
            PreconfiguredSelection preconfiguredSelection = new PreconfiguredSelection(column, locked);
            definitionToPreconfigured.put(definition, preconfiguredSelection);
        }
    }
    
    /**
     * Constant false; validateReturnError consults it for locked definitions.
     */
    public static boolean isAllowRedefineOutputChannelMappingWhenLocked() {
        return false;
    }
    
    /**
     * Immutable pair of a column taken from the element's parameters and whether that column is
     * locked.
     */
    private static class PreconfiguredSelection {
        private final String selection;
        private final boolean locked;
        
        public PreconfiguredSelection(String selection, boolean locked) {
            this.selection = selection;
            this.locked = locked;
        }
        
        public String getSelection() {
            return selection;
        }
        
        public boolean isLocked() {
            return locked;
        }
        
        @Override
        public String toString() {
            if (locked)
                return selection + " (locked)";
            else
                return selection;
        }
    }
    
    /**
     * Reads the model's maps when modify runs, not when the mutator is created, so the latest
     * selections are committed.
     */
    private class DistributeAlgoParametersMutator implements AlgoParametersMutator {
        private final CollectDefinition definition;
        
        public DistributeAlgoParametersMutator(CollectDefinition definition) {
            this.definition = definition;
        }
        
        @Override
        public void modify(AlgoParameters algoParameters) {
            DistributeParameters p = new DistributeParameters(algoParameters);
            String column = definitionToColumn.get(definition);
            // A definition without a selection leaves its element's parameters untouched.
            if (column == null)
                return;
            String groupByColumn = column;
            // The "Workflow input name" column is not written to iterateMetadataColumn, but its
            // channel mappings are still written below.
            if (!"Workflow input name".equals(groupByColumn)) {
                p.iterateMetadataColumn.put(groupByColumn);
            }
            UpstreamBeginIterate iterate = definition.getUpstreamBeginIterate();
            // Uses the two-argument getGroups, so no locked-availability check applies here.
            List<String> allGroupNames = getGroups(iterate, column);
            Collection<DistributeChannelMapping> channelMappings = new ArrayList<DistributeChannelMapping>(allGroupNames.size());
            // Only mapped groups are written, in the lookup's group order; unmapped ones are left
            // out of the list passed to setChannelMappings.
            for (String groupName : allGroupNames) {
                String outputChannel = getMapToOutputChannel(definition, groupName);
                if (outputChannel != null) {
                    channelMappings.add(new DistributeChannelMapping(groupName, outputChannel));
                }
            }
            p.setChannelMappings(channelMappings);
        }
    }
}
