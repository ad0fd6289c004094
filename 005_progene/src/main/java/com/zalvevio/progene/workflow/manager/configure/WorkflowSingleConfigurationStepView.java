/*
 * Builds the Swing view for one wizard step that configures a workflow element's parameter keys.
 * initComponent creates a locked and an unlocked MigLayout panel and adds each key; store picks
 * the target panel for a key through panelToAddKey, and addComponents places that key's lock,
 * edit, label and editor components there. asComponent then stacks the panels, folding locked keys
 * into a collapsed section when showAll is set. On commit, beforeCommit memorizes the keys and
 * hands the wizard state, with the element given through setElement, to the optional
 * parameterFinisher. When parameters are not editable, locked keys and factory restores take their
 * values from the element's own filtered keys.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.MapperTools;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardWidget;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.framework.navigation.NavigatorToolbar;
import com.zalvevio.api.free.gui.components.FlippingTitleComponent;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class WorkflowSingleConfigurationStepView extends AbstractWorkflowConfigurationWidgetContainer {
    /**
     * Cleared by the three-argument constructor and set by the full one; initComponent uses it to
     * decide on a scroll pane, and asComponent uses it to decide whether unlocked keys are shown
     * and locked keys collapsed.
     */
    private boolean showAll;
    private final Collection<? extends Key<?>> keys;
    private WorkflowConfigurationListener parameterFinisher;
    private WorkflowElement element;
    /**
     * Keys whose lock is not enabled go to lockedPanel and all others to unlockedPanel, as decided
     * in store; both are created in initComponent before any key is added.
     */
    private JPanel unlockedPanel, lockedPanel;
    /**
     * Reassigned per key in store and read by addComponents and parameterNameChanged, so it stays
     * null until store has run for a key.
     */
    protected JPanel panelToAddKey;
    /**
     * Starts empty, so setKeyToElementConfiguration finds no match and changes nothing until
     * setElement is called.
     */
    private Collection<Key<?>> elementKeys = CreateList.of();

    public WorkflowSingleConfigurationStepView(
            Collection<? extends Key<?>> keys,
            WorkflowWizardState wizardState,
            WorkflowConfigurationValidator configurationValidator) {

        // Uses no memorizer, no lock column and the shared wizard contents factory.
        this(keys, wizardState, configurationValidator, WorkflowConfigurationMemorizer.NO_MEMORIZER, false, WizardFacade.getInstance().getWizardContentsFactory());
        // Overrides the true that the delegated constructor set, so this variant shows no scroll
        // pane and only the locked panel.
        this.showAll = false;
    }

    public WorkflowSingleConfigurationStepView(
            final Collection<? extends Key<?>> keys,
            WorkflowWizardState wizardState,
            WorkflowConfigurationValidator configurationValidator,
            WorkflowConfigurationMemorizer memorizer,
            boolean showLocks,
            WizardContentsFactory wizardContentsFactory) {

        super(configurationValidator, wizardState, memorizer, showLocks, wizardContentsFactory);
        this.keys = keys;
        showAll = true;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setParameterFinisher(WorkflowConfigurationListener parameterFinisher) {
        this.parameterFinisher = parameterFinisher;
    }

    /**
     * The filtered keys come from the element's algorithm parameters via the workbench manager;
     * they are the source values for every later reset to the element's configuration.
     */
    void setElement(WorkflowElement element, WorkbenchManager manager) {
        this.element = element;
        elementKeys = WorkflowWorkbenchTool.getFilteredKeys(element, WorkflowBaseTool.toAlgoParameters(element), manager);
    }

    /**
     * Runs the inherited step first, then memorizes the keys so that their values are recorded
     * before listeners are notified.
     */
    @Override protected void beforeCommit() {
        super.beforeCommit();
        memorizer.memorize(keys);
        configurationFinished();
    }

    /**
     * Skipped when no listener is set; the object bundles the wizard state's role, parameter and
     * name data and is passed along with the element from setElement.
     */
    private void configurationFinished() {
        if (parameterFinisher != null) {
            WorkflowConfigurationObject configurationObject = new WorkflowConfigurationObject(wizardState.getParametersByRole(), wizardState.getParameters(), wizardState.getParameterNames());
            parameterFinisher.configurationFinished(configurationObject, element);
        }
    }

    @Override protected void initComponent() {
        // The 10-pixel top border separates the locked section from the configurable one above it.
        lockedPanel = new JPanel(createLayout(0));
        lockedPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        unlockedPanel = new JPanel(createLayout(0));
        // Both panels must exist before this loop, because store and addComponents write into them
        // for each key.
        for (Key<?> key : keys)
            addKey(key);

        if (this.showAll) {
            JScrollPane scrollPane = new JScrollPane(asComponent());
            // A unit increment of 10 pixels makes wheel and arrow scrolling move by a usable step.
            scrollPane.getVerticalScrollBar().setUnitIncrement(10);
            component = scrollPane;
        }
        else {
            component = asComponent();
        }
    }

    /**
     * Adds one "Apply" group with an action for each memorized configuration the memorizer knows
     * for currentKey; with an empty list the group is disabled, which also switches its tooltip.
     */
    private NavigatorToolbar createConfigurationToolbar() {
        NavigatorToolbar toolbar = new NavigatorToolbar();
        List<WorkflowConfigurationMemorizer.MemorizerObject> knowsAbout = memorizer.knowsAbout(currentKey);
        ActionGroup applyPreviousConfiguration = new ApplyConfigurationActionGroup();
        applyPreviousConfiguration.setEnabled(knowsAbout.size() > 0);
        for (WorkflowConfigurationMemorizer.MemorizerObject memo : knowsAbout) {
            ApplyConfigurationAction action = new ApplyConfigurationAction(currentKey, memo);
            applyPreviousConfiguration.addAction(action);
        }
        toolbar.addActionGroup(applyPreviousConfiguration);
        return toolbar;
    }

    private static final class ApplyConfigurationActionGroup extends ActionGroup {
        public ApplyConfigurationActionGroup() {
            super(WorkbenchManager.getSharedInstance(), "apply-config", "Apply", AREATYPE, null, new DefaultClcIcon("navigator/collapse"), new DefaultClcIcon("navigator/collapse"));
        }

        @Override public String getToolTip() {
            if (isEnabled()) {
                return "Applies previously set parameters";
            }
            else {
                return "Nothing can be applied for this parameter";
            }
        }
    }

    private final class ApplyConfigurationAction extends DefaultClcAction {

        private static final long serialVersionUID = 1L;
        private final Key<?> theKey;
        private final WorkflowConfigurationMemorizer.MemorizerObject memo;
        private final String text;

        private ApplyConfigurationAction(Key<?> key, WorkflowConfigurationMemorizer.MemorizerObject m) {
            this.theKey = key;
            this.memo = m;
            // Joins the names of the memorized URLs with ", "; for two files named a and b the
            // action name reads "Set a, b".
            this.text = IterableTools.toString(m.getUrls(), ", ", MapperTools.nameMapper());
        }

        @Override public String getClassKey() {
            // Each call returns a new random UUID string, so no two calls yield the same class
            // key.
            return UUID.randomUUID().toString();
        }

        @Override public String getName() {
            return "Set " + text;
        }

        protected void execute(ActionEvent e) throws Exception {
            // The wizard's current key is saved so it can be put back after the action's key has
            // been made current.
            Key<?> key = wizardState.getCurrentKey();

            // The widget is refreshed only when the memorizer reports that it applied the values;
            // updateWidget runs while the action's key is current.
            if (memorizer.apply(this.theKey, this.memo)) {
                WizardWidget wizardWidget = keysToWidgets.get(this.theKey);
                wizardState.setCurrentKey(this.theKey);
                wizardWidget.updateWidget();
            }
            // Restores the saved key whether or not the apply succeeded.
            wizardState.setCurrentKey(key);
        }

        @Override public String getToolTip() {
            if (isEnabled()) {
                return "Apply currently set values";
            }
            else {
                return "Nothing can be applied";
            }
        }
    }

    /**
     * Column count is 3 plus extraColumns, plus one for the lock icon and one for modifier
     * buttons. With extraColumns 0, showLocks true and uneditable parameters, size is 4, giving
     * "gapy 4, wrap 4, insets 5 0 0 0" and columns "[][][][fill, grow]5", so only the last column
     * stretches.
     */
    protected MigLayout createLayout(int extraColumns) {
        int size = 3 + extraColumns;
        if (showLocks)
            size++; // column for lock icon
        if (wizardState.areParametersEditable())
            size++; // make room for the modifier buttons
        final String migLayoutString = "gapy " + size + ", wrap " + size + ", insets 5 0 0 0";
        StringBuilder migLayoutC = new StringBuilder();
        for (int i = 0; i < size - 1; i++) {
            migLayoutC.append("[]");
        }
        final String migLayoutConstraints = migLayoutC.append("[fill, grow]5").toString();
        return new MigLayout(migLayoutString, migLayoutConstraints, "");
    }

    /**
     * Editable parameters use the inherited restore; otherwise each key is reset to the element's
     * configuration and parameter names are left as they are.
     */
    @Override protected void restoreToFactory() {
        if (wizardState.areParametersEditable())
            super.restoreToFactory();
        else {
            doRestore(new WorkflowConfigurationRestorable() {

                public void restoreParameter(Key<?> key) {
                    WorkflowSingleConfigurationStepView.this.setKeyToElementConfiguration(key);
                }

                public void restorParameterNames() {
                }
            });
        }
    }

    @Override protected void store(Key<?> key, WizardWidget widget) {
        super.store(key, widget);
        // After the inherited store, a key that is locked, in a non-editable state and not set by
        // the reference data set selection is reset to the element's value.
        if (wizardState.isLocked(key) && !wizardState.areParametersEditable() && !wizardState.isDeterminedByReferenceDataSetSelection(key)) {
            setKeyToElementConfiguration(key);
        }
        if (!wizardState.isLockEnabled(key))
            panelToAddKey = lockedPanel;
        else
            panelToAddKey = unlockedPanel;
    }

    /**
     * With showAll, the unlocked panel comes first; if any locked keys exist, the unlocked panel
     * gets a title, a 10-pixel spacer follows and the disabled locked panel sits in a collapsed
     * flipping section. Without showAll, only the locked panel is added, under a layout that fills
     * vertically, so the result is an empty panel when no key is locked.
     */
    protected JComponent asComponent() {

        JPanel jPanel = new JPanel();
        jPanel.setLayout(new MigLayout("gapy 1, wrap 1, insets 2 10 0 2", "[grow,fill]", ""));
        if (this.showAll) {
            jPanel.add(unlockedPanel, "grow");
        }
        if (lockedPanel.getComponentCount() > 0) {
            lockedPanel.setEnabled(false);
            if (this.showAll) {
                unlockedPanel.setBorder(BorderFactory.createTitledBorder("Configurable Parameters"));
                jPanel.add(Box.createVerticalStrut(10), "grow");
                FlippingTitleComponent ftc = new FlippingTitleComponent("Locked Settings", lockedPanel, 0, true, true, false, false);
                ftc.getTitleLabel().setIcon(EmptyIcon.getInstance());
                ftc.setOpen(false);
                jPanel.add(ftc, "grow");
            } else {
                jPanel.setLayout(new MigLayout("filly, gapy 1, wrap 1, insets 2 10 0 2", "[grow,fill]", ""));
                jPanel.add(lockedPanel, "grow");
            }

        }
        return jPanel;
    }

    @Override protected void parameterNameChanged() {
        // Re-lays out the panel currently receiving keys and returns focus to it after a parameter
        // name change.
        panelToAddKey.invalidate();
        panelToAddKey.validate();
        panelToAddKey.requestFocusInWindow();
    }

    @Override protected void addComponents(JComponent lockComponent, JComponent edit, JComponent label, JComponent component, WizardWidgetContainer.Modifier modifier) {
        String constraint = "";
        // Scroll panes and text areas are aligned to the top of their row, since they are taller
        // than a single line.
        if (component instanceof JScrollPane || component instanceof JTextArea) {
            constraint = "top";
        }
        if (showLocks && lockComponent != null) {
            panelToAddKey.add(lockComponent, constraint);
        }
        if (edit != null) {
            panelToAddKey.add(edit, constraint);
        }
        // Order per row is the lock icon (only when showLocks), the edit control, an empty spacer
        // label, then label and editor; when the label is a JCheckBox the two swap places, so the
        // checkbox appears after its component.
        panelToAddKey.add(new JLabel());
        if (label != null) {
            if (label instanceof JCheckBox) {
                panelToAddKey.add(component, constraint);
            } else {
                panelToAddKey.add(label, constraint);
            }
        }

        if (component != null) {
            if (label instanceof JCheckBox) {
                panelToAddKey.add(label, constraint);
            } else {
                panelToAddKey.add(component, constraint);
            }
        }
    }

    /**
     * Warnings produce no output in this view.
     */
    @Override protected void showWarning(String warning) {
    }

    /**
     * Copies values from the first element key with the same unique key and stops there; if no
     * element key matches, the key is left unchanged.
     */
    private void setKeyToElementConfiguration(Key<?> key) {
        for (Key<?> each : elementKeys) {
            if (each.getUniqueKey().equals(key.getUniqueKey())) {
                List all = each.getAll();
                try {
                    key.putAll(all);
                }
                catch(IllegalArgumentException e) {
                    // When the element's values are rejected, a ClcObjectKey is cleared with an
                    // empty list instead, and any other key type is left as it was and the failure
                    // logged.
                    if (each instanceof ClcObjectKey) {
                        List empty = CreateList.of();
                        key.putAll(empty);
                    } else {
                        ClcLogger.Workflow.error("failed to reset configuration for " + each, e);
                    }
                }

                break;
            }
        }
    }

}
