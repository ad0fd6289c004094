/*
 * Builds the Swing panel for a pending workflow update: a two-column table of migration rows with
 * OK and Cancel buttons below it. buildMigrationTable groups the migrations by source element,
 * sorted by name, and buildElementEntries splits each group by new version. For each version it
 * writes a heading row from the first migration, then message or error rows for every migration in
 * that version, with a blank row between elements. OK runs EditableWorkflowMigrationApplier and is
 * disabled when the migration has errors. Cancel only fires a MIGRATION change event. The editor
 * subclass replaces the standard top panel with its own explanatory header.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.tools.HtmlString;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.migration.MigrationParameterHandler;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.clc.migration.executors.MigrationApplicable;
import com.zalvevio.api.clc.plugins.editors.table.GeneralTableEditor;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.plugins.workflow.InputWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.event.WorkflowChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the details of an available workflow update. A workflow could consist of multiple
 * elements that each could have its own set of updates. To account for this the updates are
 * grouped per element and per new version, so the user easily can perceive what is happening
 * on element level for the workflow.
 */
final class WorkflowMigrationView {
    
    /**
     * US symbols keep the decimal separator a dot whatever the default locale is. "#.##" prints at
     * most two decimals and drops trailing zeros, so 2.5 prints as "2.5" and 3.0 as "3".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    /**
     * Passed to HtmlString so error headings and error lines are shown in red.
     */
    private static final String[] RED_COLORED = {"font color='red'"};

    private static final String MIGRATION_HEADER = "workflow must be updated";

    /**
     * The left column holds the element label; the right column holds the heading text and the
     * message or error lines.
     */
    private static final String[] COLUMN_NAMES = {"To be updated", "Details"};
    
    JComponent getView(EditableWorkflow workflow, WorkflowMigration workflowMigration,
            WorkbenchManager manager, Workspace workspace) {
        JPanel migrationPanel = new JPanel(new BorderLayout());
        migrationPanel.setName("migration.panel");
        // Only non-empty migrations are listed, so elements with nothing to change get no rows.
        migrationPanel.add(buildMigrationTable(workflowMigration.getNonEmptyMigrations(), manager, workspace).getModelView(), BorderLayout.CENTER);
        migrationPanel.add(createButtonPanel(workflow, workflowMigration, manager), BorderLayout.SOUTH);
        return migrationPanel;
    }

    private JPanel createButtonPanel(EditableWorkflow workflow, 
            WorkflowMigration workflowMigration, WorkbenchManager manager) {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        JButton okButton = new JButton("OK");
        okButton.setName("migration.ok.button");
        // The listener is still attached below, but a disabled button does not fire, so an
        // erroneous migration cannot be applied from here.
        if(workflowMigration.hasErrors()) {
            okButton.setEnabled(false);
            okButton.setToolTipText("The workflow cannot be updated. Please update the workflow manually.");
        } else {
            okButton.setToolTipText("Update the workflow");
        }
        okButton.addActionListener(new WorkflowMigrationView.DoMigrationAction(workflow, workflowMigration, manager));
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Leave the workflow as it is. Workflow must be updated manually.");
        cancelButton.addActionListener(new WorkflowMigrationView.CancelMigrationAction(workflow));
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }
    
    private GeneralTableEditor buildMigrationTable(final Collection<MigrationApplicable> migration, WorkbenchManager manager, Workspace workspace) {
        GeneralTableEditor editor = new WorkflowMigrationViewEditor();
        final GeneralClcTabular.Builder builder = GeneralClcTabular.createBuilder("workflow update", MIGRATION_HEADER, COLUMN_NAMES);
        final Map<Named, List<MigrationApplicable>> sorted = sortAndGroup(migration);

        {
            Iterator<Map.Entry<Named, List<MigrationApplicable>>> elements = sorted.entrySet().iterator();
            while (elements.hasNext()) {
                Map.Entry<Named, List<MigrationApplicable>> element = elements.next();
                buildElementEntries(builder, element.getKey().getName(), element.getValue());
                
                // The separator goes only between elements, so no blank row follows the last one.
                if (elements.hasNext()) {
                    builder.addRow("", new HtmlString(""));//add the empty line of table
                }
            }
        }
        
        // The finished tabular is the single object the editor shows.
        editor.init(manager, new ClcObject[]{builder.finish()}, workspace);
        return editor;
    }

    /**
     * The TreeMap orders groups by String.compareTo on the element names. That order is
     * case-sensitive, so names starting with an upper-case letter come before lower-case ones.
     */
    private Map<Named, List<MigrationApplicable>> sortAndGroup(final Collection<MigrationApplicable> migration) {
        // Groups the migrations by workflow element, sorted by element name
        Map<Named, List<MigrationApplicable>> sorted = new TreeMap<>(new Comparator<Named>(){
            public int compare(Named o1, Named o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        sorted.putAll(CollectionTools.groupIntoListsBy(migration, ELEMENT_BASED));
        return sorted;
    }

    private void buildElementEntries(GeneralClcTabular.Builder builder, String name, List<MigrationApplicable> elementMigrations) {
        Map<Double, List<MigrationApplicable>> versionBased = CollectionTools.groupIntoListsBy(elementMigrations, VERSION_BASED);
        Iterator<Map.Entry<Double, List<MigrationApplicable>>> iterator = versionBased.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, List<MigrationApplicable>> newVersionIt = iterator.next();
            // A new version of -1 or lower leaves the " to version" text out of the heading.
            double newVersion = newVersionIt.getKey();
            // The version is adjusted before formatting; for example, an adjusted value of 2.0
            // reads "to version 2".
            String printedVersion = DECIMAL_FORMAT.format(WorkflowTool.adjustVersion(newVersionIt.getKey()));
            Iterator<MigrationApplicable> migrationsPerVersion = newVersionIt.getValue().iterator();
            // Only the first migration of each version group produces the heading row. The same
            // iterator then goes to buildRemainingRows, so that first migration is not listed
            // twice.
            if (migrationsPerVersion.hasNext()) {
                MigrationApplicable migrationApplicable = migrationsPerVersion.next();
                if (migrationApplicable.getErrors().isEmpty()) {
                    // The heading depends on the source type: the workflow itself and input
                    // elements get fixed texts, and any other element gets the version text.
                    if (migrationApplicable.getSource() instanceof Workflow) {
                        builder.addRow("Workflow: " + name, new HtmlString("will be updated so it can be run on this version of the software"));
                    } else if (migrationApplicable.getSource() instanceof InputWorkflowElement) {
                        builder.addRow("Input: " + name, new HtmlString("will be updated"));
                    } else {
                        builder.addRow(name, new HtmlString("will be updated"
                                + (newVersion > -1 ? " to version " + printedVersion : "")));//semi dynamic version string
                    }
                    buildMessageRows(builder, migrationApplicable);
                } else {
                    // The error heading is shown in red and ends with a period whether or not a
                    // version is shown.
                    builder.addRow(name, new HtmlString("cannot be updated"
                            + (newVersion > -1 ? " to version " + printedVersion + "." : "."), RED_COLORED));
                    buildErrorRows(builder, migrationApplicable);
                }
                buildRemainingRows(builder, migrationsPerVersion);
            }
        }
    }

    private void buildRemainingRows(GeneralClcTabular.Builder builder, Iterator<MigrationApplicable> migrationsPerVersion) {
        while (migrationsPerVersion.hasNext()) {
            MigrationApplicable migrationApplicable = migrationsPerVersion.next();
            if (migrationApplicable.getErrors().isEmpty()) {
                buildMessageRows(builder, migrationApplicable);
            } else {
                buildErrorRows(builder, migrationApplicable);
            }
        }
    }

    private void buildErrorRows(GeneralClcTabular.Builder builder, MigrationApplicable migrationApplicable) {
        for (String string : migrationApplicable.getErrors()) {
            builder.addRow("", new HtmlString(string, RED_COLORED));
        }
    }
    
    /**
     * For parameter handlers, messages follow the order of the algorithm's parameter keys.
     * Messages left for keys outside that set are added afterwards, in the iteration order of the
     * handler's map. Other migrations print their plain message list.
     */
    private void buildMessageRows(GeneralClcTabular.Builder builder, MigrationApplicable migrationApplicable) {
        if (migrationApplicable instanceof MigrationParameterHandler) {
            MigrationParameterHandler mph = (MigrationParameterHandler) migrationApplicable;
            // The map is copied so that removing keys below does not change the handler's own map.
            Map<String, Set<String>> messagesPerKey = new LinkedHashMap<String, Set<String>>(mph.getMessagesPerKey());
            // The cast requires the source of a parameter handler to be an
            // EditableWorkflowElement; any other source throws ClassCastException.
            EditableWorkflowElement source = (EditableWorkflowElement) migrationApplicable.getSource();
            //Give the messages in the same order as the parameters, working on a copy of the messages
            Algo algo = new WorkbenchWorkflowAlgoProvider(WorkbenchManager.getSharedInstance()).getAlgo(source);
            Collection<Key<?>> allKeys = Keys.getAllKeys(algo, WorkflowBaseTool.toAlgoParameters(source));
            for (Key<?> key : allKeys) {
                // A key is removed before the hidden check, so messages for hidden parameters are
                // dropped here and do not come back in the leftover loop.
                Set<String> set = messagesPerKey.remove(key.getUniqueKey());//this value is allow to be null, if a key does not contain messages
                if (Null.isEmpty(set) || key.getGroup()==ParameterGroup.HIDDEN) {//So we actually make a quick null check here first
                    continue;
                }
                printHtmlRow(builder, set);
            }
            //then make sure the other messages arent left out
            for (Set<String> set : messagesPerKey.values()) {
                printHtmlRow(builder, set);
            }
        } else {
            printHtmlRow(builder, migrationApplicable.getMessages());
        }
    }

    /**
     * Each string becomes its own row with an empty left column, so it reads as part of the
     * heading row above it.
     */
    private void printHtmlRow(GeneralClcTabular.Builder builder, final Iterable<String> list) {
        for (String string : list) {
            builder.addRow("", new HtmlString(string));
        }
    }
    
    private static final class CancelMigrationAction implements ActionListener {

        private final EditableWorkflow workflow;

        private CancelMigrationAction(EditableWorkflow workflow) {
            this.workflow = workflow;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            workflow.startNoUndoBlock();
            // Fires a MIGRATION change without altering the workflow. endNoUndoBlock must follow
            // so the block opened just before is closed.
            workflow.fireEvent(WorkflowChangeEvent.simpleChange(workflow, WorkflowChangeEvent.ChangeType.MIGRATION));
            workflow.endNoUndoBlock();
        }
    }

    private static final class DoMigrationAction implements ActionListener {

        private final EditableWorkflow workflow;

        private final WorkflowMigration workflowMigration;

        private final WorkbenchManager manager;

        private DoMigrationAction(EditableWorkflow workflow, WorkflowMigration workflowMigration, WorkbenchManager manager) {
            this.workflow = workflow;
            this.workflowMigration = workflowMigration;
            this.manager = manager;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EditableWorkflowMigrationApplier.apply(workflow, workflowMigration, manager);
        }
    }

    /**
     * Groups migrations by their source element, which serves as the element's name key in
     * sortAndGroup.
     */
    private static final Mapper<MigrationApplicable, Named> ELEMENT_BASED = new Mapper<MigrationApplicable, Named>() {
        public Named getMappingOf(final MigrationApplicable source) {
            return source.getSource();
        }
    };

    /**
     * Groups migrations by the version their source would be updated to.
     */
    private static final Mapper<MigrationApplicable, Double> VERSION_BASED = new Mapper<MigrationApplicable, Double>() {
        public Double getMappingOf(final MigrationApplicable source) {
            return source.getNewVersion();
        }
    };

    /**
     * Table editor with the right-click popup turned off and the default top panel replaced by
     * createMigrationTopPanel.
     */
    private static final class WorkflowMigrationViewEditor extends GeneralTableEditor {
        
        protected void doPopup(MouseEvent event) {
        }
        
        protected void createTopPanel() {
        } //we create one ourselves

        @Override
        protected JComponent createModelView() {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(createMigrationTopPanel(), BorderLayout.NORTH);
            JComponent tableView = super.createModelView();
            // The border is removed because the table now sits inside the wrapping panel.
            tableView.setBorder(null);
            panel.add(tableView, BorderLayout.CENTER);
            return panel;
        }

        private  JComponent createMigrationTopPanel() {
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));
            JLabel header =new JLabel("Updates are available for your workflow");
            Color grey = new java.awt.Color(75, 75, 75);
            header.setForeground(grey);
            // The header font is derived at 20 points from the label's own font.
            header.setFont(header.getFont().deriveFont(20f));
            topPanel.add(header, BorderLayout.NORTH);
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            // The lines are joined with <br/> inside one html block, so a single JLabel shows them
            // on three lines.
            StringJoiner htmlJoiner = new StringJoiner("<br/>", "<html>", "</html>");
            htmlJoiner.add("Click on the OK button to update this workflow so it is compatible with this Workbench version.");
            htmlJoiner.add("The updated workflow can be saved with a new name, leaving the original workflow unaffected.");
            htmlJoiner.add("Changes can be reverted using the menu option Edit | Undo.");
            String updateText = htmlJoiner.toString();
            JLabel firstLabel = new JLabel(updateText);
            firstLabel.setForeground(grey);
            mainPanel.add(firstLabel);
            topPanel.add(mainPanel, BorderLayout.CENTER);
            return topPanel;
        }
    }
}
