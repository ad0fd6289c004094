/*
 * Lays out a workflow step's parameters as a Swing wizard page. populateComponent walks each group
 * node: beginPanelForKeys starts a fresh GridBag panel, addKeysToView adds the keys of that node
 * and all its descendants that pass keyFilter, and endAndAddPanelForKeys adds the panel under the
 * group's title if anything went into it. The current panel, the shared GridBagConstraints, the
 * indention level and maxFillMode carry state across these calls, so they must run in that order
 * for each group. addComponents places one row of controls per key, and a warning label below all
 * groups shows messages.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ParameterGroupForest;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class WorkflowConfigurationWidgetContainer
        extends AbstractWorkflowConfigurationWidgetContainer {

    /**
     * Blank HTML with line breaks; it is the same text the warning label gets when there is no
     * warning.
     */
    private static final String EMPTY_WARNING = "<html> <br> <br></html>";
    /**
     * Pixels added to the left inset per indention level, applied only for levels above 2.
     */
    private static final int INDENTION = 10;

    private final DefaultClcIcon alertIcon = new DefaultClcIcon("messages/alert_or_warning_1");
    private final Collection<ParameterGroupForest.ParameterGroupNode> groups;
    private final Filter<Key<?>> keyFilter;
    private JPanel panel;
    /**
     * One constraints object is reused for every row, and addComponents resets it after each row.
     */
    private final GridBagConstraints gbc = newConstraints();
    private int indentionLevel = 0;
    /**
     * Reset for each panel and passed to addComponentGroup. BOTH_EXPAND sets it to 1, and the
     * horizontal modifiers set it to 2 unless it is already 1.
     */
    private int maxFillMode = 0;
    protected JLabel warningLabel;

    public WorkflowConfigurationWidgetContainer(WorkflowWizardState state, WorkflowConfigurationValidator validation, boolean showLocks, WizardContentsFactory wcf, Collection<ParameterGroupForest.ParameterGroupNode> groups, Filter<Key<?>> keyFilter) {
        super(validation, state, WorkflowConfigurationMemorizer.NO_MEMORIZER, showLocks, wcf);
        this.groups = groups;
        this.keyFilter = keyFilter;
    }

    protected ClcWizardStepLayout getComponent() {
        return (ClcWizardStepLayout) super.getComponent();
    }

    @Override
    protected void initComponent() {
        this.component = new ClcWizardStepLayout();
        // Clicking the empty area notifies containerClicked and moves keyboard focus to the
        // layout.
        this.component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                containerClicked();
                component.requestFocusInWindow();
            }
        });
        this.warningLabel = new JLabel("<html> <br> <br></html>");
        this.warningLabel.setName("warning");
        this.warningLabel.setForeground(Color.DARK_GRAY);
        // Runs after the warning label is created, because populateComponent adds that label last.
        populateComponent();
    }

    protected static GridBagConstraints newConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        // Rows are separated only by a 3-pixel bottom gap, and the grid starts at column 0, row 0.
        result.insets = new Insets(0, 0, 3, 0);
        result.anchor = 17;
        result.gridx = 0;
        result.gridy = 0;
        return result;
    }

    protected void populateComponent() {
        ClcWizardStepLayout comp = getComponent();
        for (ParameterGroupForest.ParameterGroupNode each : this.groups) {
            beginPanelForKeys();
            addKeysToView(each);
            endAndAddPanelForKeys(each.getGroup().getTitle());
        }
        comp.addSingleComponent(this.warningLabel);
    }

    protected void beginPanelForKeys() {
        this.maxFillMode = 0;
        this.panel = new JPanel(new GridBagLayout());
    }

    protected JPanel getCurrentPanel() {
        if (this.panel == null) {
            throw new IllegalStateException("No current panel");
        }
        return this.panel;
    }

    protected JComponent endAndAddPanelForKeys(String title) {
        ClcWizardStepLayout comp = getComponent();
        // A group whose keys were all filtered out leaves an empty panel, and such a panel is not
        // added; the panel is returned either way.
        if (this.panel.getComponentCount() > 0) {
            comp.addComponentGroup(title, this.panel, this.maxFillMode);
        }
        return this.panel;
    }

    private void addKeysToView(ParameterGroupForest.ParameterGroupNode each) {
        // Depth-first: a node's own keys come before those of its children.
        doAddKeysToView(each);
        for (ParameterGroupForest.ParameterGroupNode child : each.getChildren()) {
            addKeysToView(child);
        }
    }

    private void doAddKeysToView(ParameterGroupForest.ParameterGroupNode each) {
        for (Key<?> key : each.getKeys()) {
            if (!this.keyFilter.doesInclude(key)) {
                continue;
            }
            // Records the level of the node that owns the key, which addComponents uses for
            // indenting.
            this.indentionLevel = each.getLevel();
            addKey(key);
        }
    }

    protected void addKey(Key<?> key) {
        // Each key row starts at column 0.
        this.gbc.gridx = 0;
        super.addKey(key);
    }

    protected void parameterNameChanged() {
        // Only the current panel is laid out again.
        this.panel.invalidate();
        this.panel.revalidate();
    }

    /**
     * Columns run lock at 0 and edit at 1, then the label. A non-checkbox label spans two columns,
     * so the component lands at column 4, while a checkbox label spans one, so the component lands
     * at 3. With no label, the component starts at 2 and spans two columns. A missing lock or edit
     * part becomes an empty label so the columns stay aligned.
     */
    public void addComponents(JComponent lockComponent, JComponent edit, JComponent label, JComponent component, WizardWidgetContainer.Modifier modifier) {
        if (lockComponent == null) {
            lockComponent = new JLabel();
        }
        this.panel.add(lockComponent, this.gbc);
        this.gbc.gridx++;
        if (edit == null) {
            edit = new JLabel();
        }
        this.panel.add(edit, this.gbc);
        this.gbc.gridx++;
        // For example, level 3 adds 30 to the left inset. It is taken off right after the label,
        // or after the row when there is no label, so the next row starts without the indent.
        if (this.indentionLevel > 2) {
            this.gbc.insets.left += INDENTION * this.indentionLevel;
        }
        if (label != null) {
            this.gbc.insets.right = 5;
            addLabelComponent(label);
            this.gbc.insets.right = 0;
            if (this.indentionLevel > 2) {
                this.gbc.insets.left -= INDENTION * this.indentionLevel;
            }
        } else {
            this.gbc.gridwidth = 2;
        }
        if (component != null) {
            if (component instanceof JTextComponent) {
                // Text components span two columns.
                this.gbc.gridwidth = 2;
            }
            this.gbc.weightx = 1.0D;
            setModifierConstraints(modifier);
            this.panel.add(component, this.gbc);
            this.gbc.gridwidth = 1;
            this.gbc.weightx = 0.0D;
        }
        // Resets the constraints so the next row starts with no fill, zero weights, width 1 and
        // column 0 on the next grid row.
        this.gbc.fill = 0;
        this.gbc.weightx = 0.0D;
        this.gbc.weighty = 0.0D;
        this.gbc.gridy++;
        this.gbc.gridwidth = 1;
        if (label == null && this.indentionLevel > 2) {
            this.gbc.insets.left -= INDENTION * this.indentionLevel;
        }
        this.gbc.gridx = 0;
    }

    private void addLabelComponent(JComponent label) {
        // ex is the number of columns the label occupies, and gridx advances by that much.
        int ex = 1;
        if (!(label instanceof JCheckBox)) {
            this.gbc.gridwidth = 2;
            ex = 2;
            // Setting the minimum size to the preferred size keeps the label from being squeezed.
            label.setMinimumSize(label.getPreferredSize());
        }
        this.panel.add(label, this.gbc);
        this.gbc.gridx += ex;
        this.gbc.gridwidth = 1;
    }

    private void setModifierConstraints(WizardWidgetContainer.Modifier modifier) {
        // Modifiers other than these three leave fill at its reset value.
        if (modifier == WizardWidgetContainer.Modifier.HORZ_EXPAND) {
            this.gbc.weightx = 1.0D;
            this.gbc.fill = 2;
            // Once a panel holds a component that expands both ways, later horizontal modifiers no
            // longer lower its fill mode.
            if (this.maxFillMode != 1) {
                this.maxFillMode = 2;
            }
        } else if (modifier == WizardWidgetContainer.Modifier.HORZ_FILL) {
            this.gbc.fill = 2;
            if (this.maxFillMode != 1) {
                this.maxFillMode = 2;
            }
        } else if (modifier == WizardWidgetContainer.Modifier.BOTH_EXPAND) {
            this.gbc.weightx = 1.0D;
            this.gbc.weighty = 1.0D;
            this.gbc.fill = 1;
            this.maxFillMode = 1;
        }
    }

    protected void showWarning(String warning) {
        // Before initComponent the label does not exist, so the call is ignored.
        if (this.warningLabel == null) {
            return;
        }
        // Empty text clears the message, tooltip and icon. Any other text is wrapped in html and
        // shown as both text and tooltip, with the alert icon.
        if (warning.isEmpty()) {
            this.warningLabel.setText("<html> <br> <br></html>");
            this.warningLabel.setToolTipText(null);
            this.warningLabel.setIcon(EmptyIcon.getInstance());
        } else {
            String htmlWarning = "<html>" + warning + "</html>";
            this.warningLabel.setText(htmlWarning);
            this.warningLabel.setToolTipText(htmlWarning);
            this.warningLabel.setIcon(this.alertIcon);
        }
    }
}
