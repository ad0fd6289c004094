/*
 * Runs the wizard page that decides where an input workflow element may get its data: from the
 * Navigation Area, from on-the-fly import, and, for import, from any compatible importer or only
 * from chosen importers whose parameters are set in advance. updateWidget copies configInput's
 * AlgoParameters into the Swing controls. updateParameters writes the controls back, fills or
 * clears each importer's parameters and roles in wizardState, and then reports errors. Every user
 * change goes through anyChange, which notifies wizardState and refreshes enabledness and warning
 * labels. Two counters mute that path while the code itself sets controls. updateWidget must run
 * before updateParameters or preconfigureParameters, because both read the snapshot it takes.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.algorithm.parameter.ParameterValueDefinition;
import com.zalvevio.api.base.algorithm.parameter.SimpleParameterValueDefinitionBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.WorkflowSettingsForKey;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.input.AutoImportFiltering;
import com.zalvevio.api.clc.base.workflow.control.input.WorkflowInputConfiguredRestrictions;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.clc.gui.components.WarningLabel;
import com.zalvevio.api.clc.gui.components.listselector.DefaultListSelectorModel;
import com.zalvevio.api.clc.gui.components.listselector.ListSelectorComponent;
import com.zalvevio.api.clc.gui.components.listselector.ListSelectorModel;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.clc.workflow.util.InputElementTypeFilter;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.algorithm.wizard.InputError;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowTraverseContextProvider;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredImportMigrations;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredParametersRegistering;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;
import com.zalvevio.progene.workflow.autoimport.ImportAlgoEntriesProvider;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWidgetContainer;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationWizardState;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigInput;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InputPreconfigureWidget implements WizardWidget {

    /**
     * Role given to a preconfigured importer parameter that has no incoming role, is not unlocked
     * by default and is not the files key.
     */
    public static final WorkflowRole DEFAULT_WORKFLOW_ROLE = WorkflowRole.CREATOR;
    public static final WorkflowRole UNLOCKED = WorkflowRole.ENDUSER;
    /**
     * Files parameters of an importer are unlocked (ENDUSER) unless an incoming role says
     * otherwise, so the files can still be chosen when the workflow runs.
     */
    public static final WorkflowRole FILE_KEY_ROLE = UNLOCKED;

    private final WorkflowConfigurationWizardState wizardState;
    private final WorkbenchManager manager;
    private final WorkflowElementConfigInput configInput;
    private final ClcObjectKey inputKey;
    /**
     * Holds exactly one key, the unique key of the key passed to the constructor, and never
     * changes.
     */
    private final Set<String> parameterKeys;
    /**
     * Every importer the provider knows, sorted by name in the constructor. This order drives the
     * selector's contents and the populate-or-clear loop in updatePreconfiguredImportParameters.
     */
    private final List<AutoImportEntry> autoImportEntries;

    private final JPanel rootComponent = new JPanel(new GridBagLayout());

    private final JCheckBox allowPersistedInputCheckBox = new JCheckBox("Allow input from Navigation Area");
    private final WarningLabel allowPersistedInputWarningLabel = WarningLabel.begin().hideIfCleared().finish();

    private final JCheckBox allowAutoImportCheckBox = new JCheckBox("Allow on-the-fly import");
    private final WarningLabel allowPersistedOrAutoImportWarningLabel = WarningLabel.begin().hideIfCleared().finish();

    /**
     * One shared listener for both check boxes and both radio buttons, so each toggle ends in
     * anyChange under the check-box silence counter.
     */
    private final ItemListener allowToggleListener = new AllowToggleListener();

    private final JRadioButton noAutoImportRestrictionRadioButton = new JRadioButton("Allow any compatible importer");
    private final JRadioButton autoImportRestrictionRadioButton = new JRadioButton("Allow selected importers");
    private final ButtonGroup autoImportRestrictionRadioGroup = new ButtonGroup();

    /**
     * Its choice is used only while restriction is active (see getSelectedImportEntries). When
     * restriction is off, the choice stays in the model but is ignored.
     */
    private final ListSelectorModel<AutoImportEntry> autoImportRestrictionModel;
    private final ListSelectorComponent<AutoImportEntry> autoImportRestrictionSelector;
    private final WarningLabel autoImportRestrictionSelectorWarningLabel;

    private final JButton preconfigureButton;

    /**
     * Snapshot of the element's full parameter map and roles, taken on each updateWidget. It seeds
     * the preconfigure dialog and any populate step when the dialog has not yet been used.
     */
    private PreconfiguredImportParameters initialPreconfiguredImportParameters;
    /**
     * Null until preconfigureParameters first runs. After that it holds the latest parameters the
     * dialog returned, and these take precedence over the initial snapshot.
     */
    private PreconfiguredImportParameters preconfiguredImportParameters;
    /**
     * Importer the dialog last focused on. It is reused as the dialog's starting entry only while
     * it is still among the selected importers.
     */
    private AutoImportEntry previousPreconfiguredForEntry;

    // counters suppressing change handling while the widgets are being updated
    private int silenceCount = 0;
    /**
     * Above zero while a toggle event is handled. The check boxes and radio buttons are then not
     * reset from AlgoParameters, which have not yet received the user's new choice.
     */
    private int silenceCheckBoxAndRadioButtons = 0;

    public InputPreconfigureWidget(WorkflowConfigurationWizardState wizardState, WorkbenchManager manager,
                                   WorkflowElementConfigInput configInput, ClcObjectKey inputKey,
                                   Key<?> preSelectedAutoImportKey) {
        this.autoImportRestrictionSelectorWarningLabel = WarningLabel.create();
        this.preconfigureButton = new JButton("Configure Parameters");

        noAutoImportRestrictionRadioButton.setToolTipText("All compatible importers will be displayed as an "
                + "option when running the workflow. All parameters will be fully configurable (unlocked) "
                + "when the workflow is run.");
        autoImportRestrictionRadioGroup.add(noAutoImportRestrictionRadioButton);
        autoImportRestrictionRadioButton.setToolTipText("Only the chosen importers will be displayed as options "
                + "when running the workflow. Parameters must be configured for each importer, and may be locked "
                + "or unlocked when the workflow is run.");
        autoImportRestrictionRadioGroup.add(autoImportRestrictionRadioButton);
        this.wizardState = wizardState;
        this.manager = manager;
        this.configInput = configInput;
        this.inputKey = inputKey;
        // parameterKeys keeps only the unique key string; the key object itself is not stored.
        parameterKeys = Collections.singleton(preSelectedAutoImportKey.getUniqueKey());
        autoImportEntries = ImportAlgoEntriesProvider.getImportAlgoEntries();
        // Sorts the provider's list in place, so the order seen here is alphabetical by name.
        Collections.sort(autoImportEntries, Comparator.comparing(AutoImportEntry::getName));
        // Listeners are attached before init lays the components out and before any updateWidget.
        // Later programmatic setSelected calls will reach anyChange unless silenced.
        allowPersistedInputCheckBox.addItemListener(allowToggleListener);
        allowAutoImportCheckBox.addItemListener(allowToggleListener);
        noAutoImportRestrictionRadioButton.addItemListener(allowToggleListener);
        autoImportRestrictionRadioButton.addItemListener(allowToggleListener);
        autoImportRestrictionModel = new DefaultListSelectorModel<>(autoImportEntries);
        ListSelectorComponent.Builder<AutoImportEntry> selectorBuilder = ListSelectorComponent.begin();
        autoImportRestrictionSelector = selectorBuilder.selectorModel(autoImportRestrictionModel).hideMoveUpDown()
                .finish();
        autoImportRestrictionSelector.setPreferredSize(new Dimension(123, 250));
        // Selecting or deselecting importers goes straight to anyChange without the check-box
        // counter, so updateWidget run during it still resets the toggles.
        autoImportRestrictionModel.addChangeListener(new AutoImportRestrictionSelectorListener());
        preconfigureButton.addActionListener(new PreconfigureParametersListener());
        // The panel is built here, but the controls show their defaults until updateWidget loads
        // the parameters.
        init();
    }

    /**
     * Stacks the controls in a single GridBag column, one per row, in reading order. Each row
     * stretches horizontally, except the importer selector, which also takes all spare vertical
     * space, and the button, which keeps its own size and is centered.
     */
    private void init() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        rootComponent.add(allowPersistedInputCheckBox, constraints);
        constraints.gridy++;
        rootComponent.add(allowPersistedInputWarningLabel, constraints);
        constraints.gridy++;
        rootComponent.add(allowAutoImportCheckBox, constraints);
        constraints.gridy++;
        rootComponent.add(allowPersistedOrAutoImportWarningLabel, constraints);
        constraints.gridy++;
        rootComponent.add(noAutoImportRestrictionRadioButton, constraints);
        constraints.gridy++;
        rootComponent.add(autoImportRestrictionRadioButton, constraints);
        constraints.gridy++;
        // weighty 1.0 applies only to the selector row and is set back to 0.0 at once, so the
        // other rows never grow vertically.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        rootComponent.add(autoImportRestrictionSelector, constraints);
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.0;
        rootComponent.add(autoImportRestrictionSelectorWarningLabel, constraints);
        constraints.gridy++;
        // fill NONE with CENTER keeps the button at its preferred width instead of stretching
        // across the panel.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        rootComponent.add(preconfigureButton, constraints);
        constraints.gridy++;
    }

    /**
     * The supported way to embed the page. The whole panel goes in as one component that expands
     * in both directions.
     */
    public void addToWorkflowContainer(WorkflowConfigurationWidgetContainer wwc) {
        wwc.addComponents(null, null, null, rootComponent, WizardWidgetContainer.Modifier.BOTH_EXPAND);
    }

    @Override
    public void addTo(WizardWidgetContainer wwc) {
        // Plain wizard containers are refused, so the page can only be placed through
        // addToWorkflowContainer.
        throw new UnsupportedOperationException("Use addToWorkflowContainer");
    }

    /**
     * Returns the shared single-element set; callers get the same instance each time.
     */
    public Set<String> getParameterKeys() {
        return parameterKeys;
    }

    /**
     * Loads the controls from configInput's current AlgoParameters and takes a fresh snapshot for
     * preconfiguration.
     */
    @Override
    public void updateWidget() {
        AlgoParameters algoParameters = configInput.getAlgoParameters();
        // While silenceCount is above zero, the listener events fired by setSelected and
        // setSelection return early in anyChange, so loading the page does not report a change to
        // wizardState.
        ++silenceCount;
        try {
            updateAllowPersistenceAndAutoImportWidgets(algoParameters);
            updateRestrictedImporterWidget(algoParameters);
            updateRestrictedToImportersWidget(algoParameters);
            updatePreconfiguredImportParametersWidget(algoParameters);
        } finally {
            --silenceCount;
        }
        // Runs after the counter is released, so enabledness and warnings reflect the state just
        // loaded.
        updateEnabledAndValidate();
    }

    /**
     * Sets both check boxes from the stored allow flags, unless a toggle is being handled at the
     * moment.
     */
    private void updateAllowPersistenceAndAutoImportWidgets(AlgoParameters algoParameters) {
        // During a toggle the user's new state must win over the stored flags, which
        // updateParameters has not written yet.
        if (silenceCheckBoxAndRadioButtons > 0) {
            return;
        }
        boolean allowFromPersistence = WorkflowInputConfiguredRestrictions.isAllowFromPersistence(algoParameters);
        allowPersistedInputCheckBox.setSelected(allowFromPersistence);
        boolean allowFromAutoImport = WorkflowInputConfiguredRestrictions.isAllowFromAutoImport(algoParameters);
        allowAutoImportCheckBox.setSelected(allowFromAutoImport);
    }

    /**
     * Selects exactly one of the two grouped radio buttons. The ButtonGroup deselects the other,
     * which fires a second item event.
     */
    private void updateRestrictedImporterWidget(AlgoParameters algoParameters) {
        if (silenceCheckBoxAndRadioButtons > 0) {
            return;
        }
        boolean restricted = WorkflowInputConfiguredRestrictions.isRestrictedImporters(algoParameters);
        if (restricted) {
            autoImportRestrictionRadioButton.setSelected(true);
        } else {
            noAutoImportRestrictionRadioButton.setSelected(true);
        }
    }

    /**
     * Turns the stored importer command ids back into entries by matching getCommandId. Ids with
     * no known entry are dropped, and the result follows the sorted entry order. For example,
     * stored ids [b, x] with known entries a, b, c select only b.
     */
    private void updateRestrictedToImportersWidget(AlgoParameters algoParameters) {
        Collection<String> restrictedTo = WorkflowInputConfiguredRestrictions.getRestrictedToImporters(algoParameters);
        Collection<AutoImportEntry> selectedImportAlgos = new ArrayList<>(restrictedTo.size());
        for (AutoImportEntry autoImportEntry : autoImportEntries) {
            // contains runs on the returned collection, so one call per known entry.
            if (restrictedTo.contains(autoImportEntry.getCommandId())) {
                selectedImportAlgos.add(autoImportEntry);
            }
        }
        // The selector is made enabled here; updateEnabledness, called after the load, sets its
        // final state.
        autoImportRestrictionSelector.setEnabled(true);
        autoImportRestrictionModel.setSelection(selectedImportAlgos);
    }

    /**
     * Replaces the snapshot each time. Results returned by the dialog and kept in
     * preconfiguredImportParameters are not touched.
     */
    private void updatePreconfiguredImportParametersWidget(AlgoParameters algoParameters) {
        Map<String, Parameter<?>> algoParametersMap = algoParameters.asMap();
        Map<String, WorkflowRole> parameterByRole = configInput.getParametersByRole();
        initialPreconfiguredImportParameters = new PreconfiguredImportParameters(algoParametersMap, parameterByRole);
    }

    private void updateEnabledAndValidate() {
        updateEnabledness();
        updateValidateMessage();
    }

    /**
     * Enables controls in a cascade. Auto-import is possible only when no input is preselected and
     * no role is set. The radio buttons need auto-import, the selector needs the restrict button,
     * and the preconfigure button needs at least one selected importer.
     */
    private void updateEnabledness() {
        boolean inputPreconfigured = isInputPreconfigured();
        if (inputPreconfigured) {
            // The check box keeps its selected state when disabled; only isAutoImportEnabled
            // ignores it.
            allowAutoImportCheckBox.setEnabled(false);
            allowAutoImportCheckBox.setToolTipText("Import will not be available on workflow execution when an "
                    + "input or workflow role is preselected");
        } else {
            allowAutoImportCheckBox.setEnabled(true);
            allowAutoImportCheckBox.setToolTipText(null);
        }
        // These flags are recomputed from the controls each time and are never cached, so each
        // call reflects the current check boxes and selection.
        boolean autoImportEnabled = isAutoImportEnabled();
        noAutoImportRestrictionRadioButton.setEnabled(autoImportEnabled);
        autoImportRestrictionRadioButton.setEnabled(autoImportEnabled);
        boolean autoImportRestrictorEnabled = isAutoImportRestrictorEnabled();
        autoImportRestrictionSelector.setEnabled(autoImportRestrictorEnabled);
        boolean preconfigureEnabled = isPreconfigureEnabled();
        preconfigureButton.setEnabled(preconfigureEnabled);
    }

    /**
     * True when the input key already names objects or carries a role.
     */
    private boolean isInputPreconfigured() {
        return isPersistedInputPreSelected() || isInputRoleSelected();
    }

    private boolean isAutoImportEnabled() {
        return !isInputPreconfigured() && allowAutoImportCheckBox.isSelected();
    }

    private boolean isAutoImportRestrictorEnabled() {
        return isAutoImportEnabled() && autoImportRestrictionRadioButton.isSelected();
    }

    /**
     * Example: restriction active but zero importers selected returns false, so the button stays
     * disabled until one is picked.
     */
    private boolean isPreconfigureEnabled() {
        if (!isAutoImportRestrictorEnabled()) {
            return false;
        }
        ListModel<AutoImportEntry> selectedItems = autoImportRestrictionModel.getSelectedItems();
        int count = selectedItems.getSize();
        return count > 0;
    }

    /**
     * Each of the three labels gets its own check. A null result clears the label and hides it,
     * because the labels are built with hideIfCleared.
     */
    private void updateValidateMessage() {
        String persistedValidateMessage = determineAllowPersistedImportValidateMessage();
        allowPersistedInputWarningLabel.setOrClearMessage(persistedValidateMessage);
        String persistedOrAutoImportValidateMessage = determineAllowPersistedOrAutoImportValidateMessage();
        allowPersistedOrAutoImportWarningLabel.setOrClearMessage(persistedOrAutoImportValidateMessage);
        String autoImportSelectionValidateMessage = determineRestrictAutoImportSelectionValidateMessage();
        autoImportRestrictionSelectorWarningLabel.setOrClearMessage(autoImportSelectionValidateMessage);
    }

    /**
     * Navigation Area input must stay allowed whenever the input key has objects or a role. When
     * both apply, the preselected-input message is the one shown.
     */
    private String determineAllowPersistedImportValidateMessage() {
        boolean allowPersistedInput = allowPersistedInputCheckBox.isSelected();
        if (!allowPersistedInput) {
            // Checked before the role, so the preselected message wins.
            if (isPersistedInputPreSelected()) {
                return "Input from the Navigation Area must be allowed when input is pre-selected";
            }
            if (isInputRoleSelected()) {
                return "Input from the Navigation Area must be allowed when a workflow role is set";
            }
        }
        return null;
    }

    /**
     * Any object already held by the input key counts as preselected input.
     */
    private boolean isPersistedInputPreSelected() {
        return inputKey.getAll().size() > 0;
    }

    /**
     * A non-null role counts as configured even when no objects are held.
     */
    private boolean isInputRoleSelected() {
        return inputKey.getRole() != null;
    }

    /**
     * Fails only when both sources are off; any other combination passes.
     */
    private String determineAllowPersistedOrAutoImportValidateMessage() {
        boolean allowPersistedInput = allowPersistedInputCheckBox.isSelected();
        boolean allowAutoImport = allowAutoImportCheckBox.isSelected();
        if (!allowPersistedInput && !allowAutoImport) {
            return "Input must be allowed from either the Navigation Area or on-the-fly imports or both";
        }
        return null;
    }

    /**
     * Returns the first problem found. An empty selection is reported before incompatible
     * importers, so the two messages never appear together.
     */
    private String determineRestrictAutoImportSelectionValidateMessage() {
        String checkNoImporters = determineRestrictAutoImportToNoSelectionValidateMessage();
        if (checkNoImporters != null) {
            return checkNoImporters;
        }
        String checkIncompatibleImporters = checkRestrictAutoImportToIncompatibleImporters();
        if (checkIncompatibleImporters != null) {
            return checkIncompatibleImporters;
        }
        return null;
    }

    /**
     * Checks the raw check box and radio states, not their enabledness. It still returns null when
     * input is preconfigured, because import is then unavailable anyway.
     */
    private String determineRestrictAutoImportToNoSelectionValidateMessage() {
        if (!shouldValidateRestrictedAutoImporters()) {
            return null;
        }
        // Same test as isInputPreconfigured, written inline.
        boolean inputPreconfigured = isPersistedInputPreSelected() || isInputRoleSelected();
        if (inputPreconfigured) {
            return null;
        }
        ListModel<AutoImportEntry> selectedItems = autoImportRestrictionModel.getSelectedItems();
        int count = selectedItems.getSize();
        if (count > 0) {
            return null;
        }
        return "Select at least one importer";
    }

    /**
     * Checks each selected importer against the type filters of the input element's connections,
     * and returns one combined message or null. This check is not among those validateState
     * reports, so it only shows on the label.
     */
    private String checkRestrictAutoImportToIncompatibleImporters() {
        if (!shouldValidateRestrictedAutoImporters()) {
            return null;
        }
        ListModel<AutoImportEntry> selectedItems = autoImportRestrictionModel.getSelectedItems();
        Collection<? extends WorkflowConnection> connections = wizardState.getConnections();
        // With no connections there is nothing to filter against, so every importer is accepted.
        if (connections.isEmpty()) {
            return null;
        }
        WorkflowTraverseContext traverseContext = WorkflowTraverseContextProvider.forEditableOrInstalled(manager);
        WorkflowElement inputElement = configInput.getElement();
        // The filters come from the element's connections and a context that covers editable or
        // installed workflows; the code recomputes them on every validation.
        Collection<InputElementTypeFilter> filters = WorkflowWorkbenchTool
                .getInputElementTypeFilters(inputElement, connections, traverseContext);
        Collection<String> errorDescriptions = new ArrayList<>();
        for (int i = 0; i < selectedItems.getSize(); i++) {
            AutoImportEntry selectedItem = selectedItems.getElementAt(i);
            String errorDescription = AutoImportFiltering.checkChannelTypesReturnDescription(selectedItem, filters);
            if (errorDescription != null) {
                errorDescriptions.add(errorDescription);
            }
        }
        // Entries that pass add nothing, so an all-compatible selection yields an empty list and a
        // null message.
        return WorkflowWorkbenchTool.toSingleMessageOrNull(errorDescriptions);
    }

    /**
     * Validation of the importer list applies only while on-the-fly import is ticked and the
     * restrict button is chosen.
     */
    private boolean shouldValidateRestrictedAutoImporters() {
        if (!allowAutoImportCheckBox.isSelected()) {
            return false;
        }
        if (!autoImportRestrictionRadioButton.isSelected()) {
            return false;
        }
        return true;
    }

    /**
     * Resets the stored restrictions first, then reloads the controls from them, so the page and
     * parameters agree.
     */
    public void restoreToDefault() {
        AlgoParameters algoParameters = configInput.getAlgoParameters();
        WorkflowInputConfiguredRestrictions.resetToDefault(algoParameters);
        updateWidget();
    }

    /**
     * Writes the page back into configInput's AlgoParameters, then reports blocking errors.
     */
    @Override
    public void updateParameters(WizardErrorHandler errorHandler) {
        AlgoParameters algoParameters = configInput.getAlgoParameters();
        // Runs before the restriction flags are written. It reads the controls through
        // getSelectedImportEntries, so with restriction off every importer is cleared.
        updatePreconfiguredImportParameters(algoParameters);
        updateAllowPersistenceAndAutoImportParameters(algoParameters);
        updateRestrictedImporterParameters(algoParameters);
        updateRestrictToImportersParameters(algoParameters);
        // Writing happens even when validation then reports errors, so the parameters always
        // mirror the controls.
        validateState(errorHandler);
    }

    /**
     * Turns each non-null message into a general InputError. The importer-compatibility check is
     * not included, so it is never put into errorHandler.
     */
    private void validateState(WizardErrorHandler errorHandler) {
        // Arrays.asList keeps the nulls; the loop filters them out.
        Collection<String> possibleValidateMessages = Arrays.asList(determineAllowPersistedImportValidateMessage(),
                determineAllowPersistedOrAutoImportValidateMessage(),
                determineRestrictAutoImportToNoSelectionValidateMessage());
        for (String validateMessage : possibleValidateMessages) {
            if (validateMessage != null) {
                InputError inputError = InputError.createGeneralError(validateMessage);
                errorHandler.put(inputError);
            }
        }
    }

    /**
     * Stores the check box states as they are, even when a box is disabled.
     */
    private void updateAllowPersistenceAndAutoImportParameters(AlgoParameters algoParameters) {
        boolean allowFromPersistence = allowPersistedInputCheckBox.isSelected();
        WorkflowInputConfiguredRestrictions.setAllowFromPersistence(algoParameters, allowFromPersistence);
        boolean allowFromAutoImport = allowAutoImportCheckBox.isSelected();
        WorkflowInputConfiguredRestrictions.setAllowFromAutoImport(algoParameters, allowFromAutoImport);
    }

    /**
     * True only when the restrict button is selected, whatever the auto-import check box says.
     */
    private void updateRestrictedImporterParameters(AlgoParameters algoParameters) {
        boolean restricted = autoImportRestrictionRadioButton.isSelected();
        WorkflowInputConfiguredRestrictions.setRestrictedImporters(algoParameters, restricted);
    }

    /**
     * Stores the command ids of the active selection. With restriction off,
     * getSelectedImportEntries is empty, so an empty list is stored.
     */
    private void updateRestrictToImportersParameters(AlgoParameters algoParameters) {
        List<AutoImportEntry> selectedImportEntries = getSelectedImportEntries();
        Collection<String> restrictedTo = new ArrayList<>(selectedImportEntries.size());
        for (AutoImportEntry importEntry : selectedImportEntries) {
            restrictedTo.add(importEntry.getCommandId());
        }
        WorkflowInputConfiguredRestrictions.setRestrictedToImporters(algoParameters, restrictedTo);
        // Gets the import command's unique key from an interpreter built over empty parameters, so
        // the key name is known without reading this element's values.
        String importCommandKey =
                new InputWorkflowElementInterpreter(new AlgoParameters()).importCommandKey.getUniqueKey();
        try {
            Parameter<String> importCommandParam = algoParameters.getStringParameter(importCommandKey);
            ParameterValueDefinition<? super String> valDef = importCommandParam.getValueDefinition();
            if (valDef instanceof SimpleParameterValueDefinitionBean) {
                SimpleParameterValueDefinitionBean<?> simpleDefinition =
                        (SimpleParameterValueDefinitionBean<?>) valDef;
                // The definition becomes the list's toString form. For ids a and b that is "[a,
                // b]"; for no ids it is "[]".
                simpleDefinition.setDefinition(restrictedTo.toString());
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            // ignored, the import command parameter could not be updated
        }
    }

    /**
     * Walks every known importer, not just the selected ones. Selected importers get their
     * parameters and roles written, and all others get theirs removed, so deselecting an importer
     * also drops its preconfiguration.
     */
    private void updatePreconfiguredImportParameters(AlgoParameters algoParameters) {
        List<AutoImportEntry> selectedImportEntries = getSelectedImportEntries();
        // The order is the sorted order of autoImportEntries.
        for (AutoImportEntry autoImportEntry : autoImportEntries) {
            if (selectedImportEntries.contains(autoImportEntry)) {
                updatePreconfiguredImportParametersPopulate(algoParameters, autoImportEntry);
            } else {
                updatePreconfiguredImportParametersClear(algoParameters, autoImportEntry);
            }
        }
    }

    /**
     * Builds one importer's preconfigured parameters. It starts from the importer's defaults,
     * overlays values from the dialog result or the snapshot, drops hidden keys and assigns each
     * remaining key a role. The parameters are then written into algoParameters and the roles into
     * wizardState.
     */
    private void updatePreconfiguredImportParametersPopulate(AlgoParameters algoParameters,
                                                             AutoImportEntry autoImportEntry) {
        AlgoParameters withDefaults = getAlgoParametersWithDefaults(autoImportEntry);
        Map<String, Parameter<?>> defaultAlgoParametersMap = withDefaults.asMap();
        final Map<String, Parameter<?>> incomingAlgoParametersMap;
        final Map<String, WorkflowRole> incomingParametersByRole;
        // The dialog's result, when there is one, replaces the snapshot as the source. This branch
        // needs initialPreconfiguredImportParameters, so updateWidget must have run first.
        if (preconfiguredImportParameters != null) {
            incomingAlgoParametersMap = preconfiguredImportParameters.getAlgoParametersMap();
            incomingParametersByRole = preconfiguredImportParameters.getParametersByRole();
        } else {
            incomingAlgoParametersMap = initialPreconfiguredImportParameters.getAlgoParametersMap();
            incomingParametersByRole = initialPreconfiguredImportParameters.getParametersByRole();
        }

        // Sets, because the same key may come from several interpreters.
        Collection<String> hiddenParameterKeys = new HashSet<>();
        Collection<String> unlockedByDefaultKeys = new HashSet<>();
        // Interpreters are taken over empty parameters only to list key objects with their group
        // and workflow settings.
        Collection<? extends AlgoParametersInterpreter> interpreters =
                autoImportEntry.getAlgo().getInterpreters(new AlgoParameters());
        for (AlgoParametersInterpreter interpreter : interpreters) {
            Collection<Key<?>> keys = interpreter.getKeyObjects();
            for (Key<?> key : keys) {
                ParameterGroup group = key.getGroup();
                if (ParameterGroup.HIDDEN == group) {
                    hiddenParameterKeys.add(key.getUniqueKey());
                }
                WorkflowSettingsForKey workflowSettings = key.getWorkflowSettings();
                if (workflowSettings != null && workflowSettings.isUnlockedInWorkflowsByDefault()) {
                    unlockedByDefaultKeys.add(key.getUniqueKey());
                }
            }
        }
        // Compared with each default key below to give the files parameter its own role.
        String filesKey = autoImportEntry.getFilesKey();

        // populate parameter values with parameter role from existing or defaults
        Map<String, Parameter<?>> netAlgoParametersMap = new HashMap<>(defaultAlgoParametersMap);
        // Only keys from the importer's defaults get a role; incoming keys that are not defaults
        // are ignored.
        Map<String, WorkflowRole> netParametersByRole = new HashMap<>();
        Set<String> uniqueKeys = defaultAlgoParametersMap.keySet();
        for (String uniqueKey : uniqueKeys) {
            // Hidden keys are removed from the result, even if an incoming value exists, and they
            // get no role.
            if (hiddenParameterKeys.contains(uniqueKey)) {
                PreconfiguredImportMigrations.assertSkipHiddenParameters();
                netAlgoParametersMap.remove(uniqueKey);
                continue;
            }
            // An incoming value overrides the default value, but the role is chosen separately
            // below.
            Parameter<?> incomingParameter = incomingAlgoParametersMap.get(uniqueKey);
            if (incomingParameter != null) {
                netAlgoParametersMap.put(uniqueKey, incomingParameter);
            }
            // Role precedence is incoming role, then unlocked by default, then files key, then
            // DEFAULT_WORKFLOW_ROLE. Example: a files key with no incoming role and not unlocked
            // by default gets FILE_KEY_ROLE, that is ENDUSER.
            WorkflowRole incomingRole = incomingParametersByRole.get(uniqueKey);
            if (incomingRole != null) {
                netParametersByRole.put(uniqueKey, incomingRole);
                continue;
            }
            // Keys whose workflow settings say unlocked by default get ENDUSER unless an incoming
            // role was set.
            if (unlockedByDefaultKeys.contains(uniqueKey)) {
                netParametersByRole.put(uniqueKey, UNLOCKED);
                continue;
            }
            // equals is called on filesKey, so the entry must supply a non-null files key.
            if (filesKey.equals(uniqueKey)) {
                netParametersByRole.put(uniqueKey, FILE_KEY_ROLE);
                continue;
            }
            // Any other key stays locked for the workflow creator.
            netParametersByRole.put(uniqueKey, DEFAULT_WORKFLOW_ROLE);
        }
        // Merges this importer's keys into the element's parameters; restoreFromMap runs once per
        // selected importer.
        algoParameters.restoreFromMap(netAlgoParametersMap);
        // Roles go to wizardState keyed by parameter name, over the importer's default keys only.
        applyRolesToWizardState(autoImportEntry, netParametersByRole);
        Algo importAlgo = autoImportEntry.getAlgo();
        // Marks the parameters as preconfigured for this importer.
        PreconfiguredParametersRegistering.recordPreconfigured(algoParameters, importAlgo);
    }

    /**
     * Undoes populate for one importer. It removes every default key of that importer from
     * algoParameters, clears their roles and unmarks the preconfiguration.
     */
    private void updatePreconfiguredImportParametersClear(AlgoParameters algoParameters, AutoImportEntry autoImportEntry) {
        AlgoParameters withDefaults = getAlgoParametersWithDefaults(autoImportEntry);
        Map<String, Parameter<?>> map = withDefaults.asMap();
        Set<String> uniqueKeys = map.keySet();
        // Keys are taken from a fresh default object, so keys present only in algoParameters are
        // not touched.
        for (String uniqueKey : uniqueKeys) {
            algoParameters.removeParameter(uniqueKey);
        }
        Map<String, WorkflowRole> parametersByRole = Collections.emptyMap();
        // An empty map makes applyRolesToWizardState clear the role of every default key.
        applyRolesToWizardState(autoImportEntry, parametersByRole);
        Algo importAlgo = autoImportEntry.getAlgo();
        PreconfiguredParametersRegistering.clearPreconfigured(algoParameters, importAlgo);
    }

    /**
     * Builds a new default parameter object on each call; populate, clear and
     * applyRolesToWizardState each build their own.
     */
    private AlgoParameters getAlgoParametersWithDefaults(AutoImportEntry autoImportEntry) {
        Algo algo = autoImportEntry.getAlgo();
        return algo.createNewDefaultParameterObject();
    }

    /**
     * For each default key of the importer, sets the role found in the map, or clears it when the
     * map has none. Keys outside the defaults are never touched.
     */
    private void applyRolesToWizardState(AutoImportEntry importEntry, Map<String, WorkflowRole> parametersByRole) {
        AlgoParameters algoParametersWithDefaults = getAlgoParametersWithDefaults(importEntry);
        Map<String, Parameter<?>> map = algoParametersWithDefaults.asMap();
        Set<String> uniqueKeys = map.keySet();
        // Example: defaults {a, b} with map {a: CREATOR} set a to CREATOR and clear b.
        for (String uniqueKey : uniqueKeys) {
            WorkflowRole role = parametersByRole.get(uniqueKey);
            if (role != null) {
                wizardState.setRole(uniqueKey, role);
            } else {
                wizardState.clearRole(uniqueKey);
            }
        }
    }

    /**
     * Common end point for every user edit.
     */
    private void anyChange() {
        // Returns early while updateWidget is loading the controls, so programmatic changes
        // neither notify wizardState nor refresh labels halfway through.
        if (silenceCount > 0) {
            return;
        }
        wizardState.widgetChanged(this);
        updateValidateMessage();
        updateEnabledness();
    }

    /**
     * Returns the importers selected in the model, in the model's order, but only while
     * restriction is active.
     */
    private List<AutoImportEntry> getSelectedImportEntries() {
        // Depends on the controls, not on stored parameters: auto-import ticked and enabled, and
        // the restrict button chosen.
        if (isAutoImportRestrictorEnabled()) {
            ListModel<AutoImportEntry> selectedItems = autoImportRestrictionModel.getSelectedItems();
            int count = selectedItems.getSize();
            List<AutoImportEntry> result = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                AutoImportEntry selectedItem = selectedItems.getElementAt(i);
                result.add(selectedItem);
            }
            return result;
        }
        // Callers get an empty list, so populate is skipped and every importer is cleared.
        return Collections.emptyList();
    }

    /**
     * Package-level accessors drive the controls directly. Each setSelected fires the shared
     * listener and so reaches anyChange.
     */
    void setAllowPersistence(boolean value) {
        allowPersistedInputCheckBox.setSelected(value);
    }

    boolean isAllowPersistence() {
        return allowPersistedInputCheckBox.isSelected();
    }

    void setAllowAutoImport(boolean value) {
        allowAutoImportCheckBox.setSelected(value);
    }

    boolean isAllowAutoImport() {
        return allowAutoImportCheckBox.isSelected();
    }

    /**
     * Grouped radio button: selecting this one deselects the restrict button.
     */
    void setNoRestrictToImporters() {
        noAutoImportRestrictionRadioButton.setSelected(true);
    }

    boolean isNoRestrictToImporters() {
        return noAutoImportRestrictionRadioButton.isSelected();
    }

    void setRestrictToImporters() {
        autoImportRestrictionRadioButton.setSelected(true);
    }

    boolean isRestrictToImporters() {
        return autoImportRestrictionRadioButton.isSelected();
    }

    /**
     * Sets the model selection, which fires AutoImportRestrictionSelectorListener and reaches
     * anyChange unless silenced.
     */
    void setRestrictToSelectedImporters(Collection<? extends AutoImportEntry> importAlgos) {
        autoImportRestrictionModel.setSelection(importAlgos);
    }

    void setRestrictToSelectedImporters(AutoImportEntry... importAlgoEntries) {
        setRestrictToSelectedImporters(Arrays.asList(importAlgoEntries));
    }

    /**
     * Empty when restriction is not active, even if the model still holds a selection.
     */
    Collection<AutoImportEntry> getRestrictToSelectedImporters() {
        return getSelectedImportEntries();
    }

    /**
     * Runs the preconfigure step through the given closure and keeps its result for the next
     * updateParameters. Precondition: restriction is active and at least one importer is selected.
     */
    void preconfigureParameters(PreconfigureParametersUIClosure closure) {
        List<AutoImportEntry> pickAmong = getSelectedImportEntries();
        // Same condition under which the button is disabled by isPreconfigureEnabled.
        if (pickAmong.isEmpty()) {
            throw new IllegalStateException("At least one allowed importer should be selected");
        }
        // The first run starts from the snapshot; later runs start from the last result.
        if (preconfiguredImportParameters == null) {
            preconfiguredImportParameters = initialPreconfiguredImportParameters;
        }
        final AutoImportEntry defaultToEntry;
        // Reuses the last focused importer only if it is still selected. Otherwise the first
        // selected entry is used, for example when the last one was deselected.
        if (previousPreconfiguredForEntry == null || !pickAmong.contains(previousPreconfiguredForEntry)) {
            defaultToEntry = pickAmong.get(0);
        } else {
            defaultToEntry = previousPreconfiguredForEntry;
        }
        PreconfigureImportParametersUI ui = new PreconfigureImportParametersUI(manager, pickAmong,
                preconfiguredImportParameters, defaultToEntry);
        PreconfigureImportParametersUI.Result result = closure.runPreconfigureDialog(ui);
        PreconfiguredImportParameters newParameters = result.getParameters();
        // Compared by reference. If the same object comes back, neither the stored parameters nor
        // the remembered entry change.
        if (newParameters != preconfiguredImportParameters) {
            previousPreconfiguredForEntry = result.getDefaultToEntry();
            preconfiguredImportParameters = newParameters;
        }
    }

    /**
     * Wraps anyChange in the check-box counter, so updateWidget run during this event does not
     * overwrite the toggles.
     */
    private class AllowToggleListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // try/finally brings the counter back to its old value even if anyChange throws.
            ++silenceCheckBoxAndRadioButtons;
            try {
                anyChange();
            } finally {
                --silenceCheckBoxAndRadioButtons;
            }
        }

    }

    /**
     * Reports selection changes without the check-box counter; during updateWidget, silenceCount
     * still mutes them.
     */
    private class AutoImportRestrictionSelectorListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            anyChange();
        }

    }

    /**
     * Opens the preconfigure dialog over the window that holds the button and stores the dialog's
     * result through preconfigureParameters.
     */
    private class PreconfigureParametersListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            preconfigureParameters(ui -> {
                // The button's window ancestor becomes the dialog's owner.
                Window window = SwingUtilities.getWindowAncestor(InputPreconfigureWidget.this.preconfigureButton);
                PreconfigureImportParametersDialog dialog = new PreconfigureImportParametersDialog(window, ui);
                return dialog.configure();
            });
        }

    }

    /**
     * Separates showing the dialog from preconfigureParameters. The button's listener passes a
     * closure that opens PreconfigureImportParametersDialog, and any other closure only has to
     * return a Result.
     */
    interface PreconfigureParametersUIClosure {

        PreconfigureImportParametersUI.Result runPreconfigureDialog(PreconfigureImportParametersUI ui);

    }

}
