package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInformation;
import com.zalvevio.progene.workflow.editor.graph.DefaultWorkflowGraphMarkable;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphComponentFacade;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * View for showing a preview of a workflow
 */
public final class WorkflowPreview {

    /**
     * Descriptor keys shown in the Information tab, mapped to their labels. Keys not listed here
     * and not handled in buildInformation are never displayed.
     */
    private static final Map<String, String> DESCRIPTOR_KEYS_TO_UI_NAMES;

    static {
        DESCRIPTOR_KEYS_TO_UI_NAMES = Map.of(
                "name", "Workflow name",
                "vendor_name", "Author name",
                "vendor_email", "Author email",
                "vendor_homepage", "Author homepage",
                "vendor_id", "Author organization",
                "version", "Workflow version",
                "build_id", "Workflow build ID",
                "referenced_data", "Referenced data");
    }

    private final JTabbedPane tabbedPane;
    private final WorkbenchManager workbenchManager;
    private final String folderName;

    WorkflowPreview(WorkbenchManager workbenchManager, String folderName) {
        this.workbenchManager = workbenchManager;
        this.tabbedPane = new JTabbedPane();
        this.folderName = folderName;
        tabbedPane.setOpaque(true);
        tabbedPane.setBorder(new EmptyBorder(10, 5, 10, 10));
        // Builds the same three tabs, in the same order, that showWorkflowPreview rebuilds, but
        // with empty content until a workflow is set.
        initTextArea("", "Description");
        initPreview(null);
        initJEditorPane(buildInformation(null), "Information");
    }

    private void initTextArea(final String text, final String title) {
        JTextArea textArea = new JTextArea(text);
        textArea.setAutoscrolls(true);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        tabbedPane.addTab(title, new JScrollPane(textArea));
    }

    private void initJEditorPane(final String text, final String title) {
        JEditorPane editorPane = new JEditorPane("text/html", text);
        editorPane.setAutoscrolls(true);
        editorPane.setEditable(false);
        tabbedPane.addTab(title, new JScrollPane(editorPane));
    }

    private String buildInformation(Workflow workflow) {
        if (workflow == null) {
            // Returns an empty string for no workflow, so the Information tab is blank.
            return "";
        }
        
        WorkflowInformation information = workbenchManager.getWorkflowManager().getWorkflowInformation(workflow);
        final StringBuilder builder = new StringBuilder();

        builder.append("<html><pre>");
        
        // Parts default to "0" so that a descriptor giving only some of them still prints. For
        // example, major 22 alone gives "22.0.0".
        String wbApiMajor = "0";
        String wbApiMinor = "0";
        String wbApiPatch = "0";
        boolean hasWorkbenchApiVersion = false;
        
        // There are some information in the descriptor we really do not want to show in the UI 
        for (Map.Entry<String, Object> entry : information) {
            String key = entry.getKey();
            
            String uiName = DESCRIPTOR_KEYS_TO_UI_NAMES.get(key);
            
            if (uiName != null) {
                buildInformationAppend(builder, uiName, entry.getValue());
            } else if ("workflow_toolbox_group".equals(key)) {
                // The label takes the folder name given to the constructor. For example, folder
                // "Workflows" gives "Workflows subfolder".
                buildInformationAppend(builder, folderName + " subfolder", entry.getValue());
            } else if (key.equals("workbench_api_major_version")) {
                wbApiMajor = String.valueOf(entry.getValue());
                hasWorkbenchApiVersion = true;
            } else if (key.equals("workbench_api_minor_version")) {
                wbApiMinor = String.valueOf(entry.getValue());
                hasWorkbenchApiVersion = true;
            } else if (key.equals("workbench_api_rev_version")) {
                wbApiPatch = String.valueOf(entry.getValue());
                hasWorkbenchApiVersion = true;
            }
            
        }
        
        // The version line is added once, after the loop, and only if at least one of the three
        // parts was present.
        if(hasWorkbenchApiVersion) {
            buildInformationAppend(builder, "Created using Workbench version", String.format("%s.%s.%s", wbApiMajor, wbApiMinor, wbApiPatch));
        }

        builder.append("</pre></html>");
        return builder.toString();
    }

    private static void buildInformationAppend(final StringBuilder builder, final String key, final Object value) {
        // Each entry becomes "label = value" with the value in blue. The <br> ends the line inside
        // the surrounding <pre>.
        builder.append(key).append(" = <font color='blue'>").append(value).append("</font><br>");
    }

    /**
     * Falls back to the empty panel both for no workflow and when the facade returns no view.
     */
    private void initPreview(Workflow workflow) {
        if (workflow != null) {
            WorkflowGraphComponentFacade facade = new WorkflowGraphComponentFacade();
            DefaultWorkflowGraphMarkable simpleView;
            simpleView = facade.createSimpleWorkflowView(workflow);
            if (simpleView != null) {
                tabbedPane.addTab("Preview", simpleView.getGraphComponent());
                return;
            }
        }

        tabbedPane.addTab("Preview", showEmptyPreview());
    }

    /**
     * @return The JComponent corresponding to the preview tab.
     */
    JComponent asComponent() {
        return tabbedPane;
    }

    /**
     * Sets the workflow which is to be shown in the preview panels.
     *
     * @param workflow the workflow to show
     */
    void showWorkflowPreview(Workflow workflow) {
        // All tabs are dropped and re-added in a fixed order, so tab positions stay Description,
        // Preview, Information.
        tabbedPane.removeAll();
        initTextArea(workflow != null ? workflow.getDescription() : "", "Description");
        initPreview(workflow);
        initJEditorPane(buildInformation(workflow), "Information");
    }
    
    /**
     * One instance is shared by every call. GridBagLayout copies constraints when a component is
     * added.
     */
    private static final GridBagConstraints CONSTRAINTS =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(2, 2, 2, 2), 0, 0);

    public static JPanel showEmptyPreview() {
        final JPanel emptyPanel = new JPanel(new GridBagLayout());
        emptyPanel.setOpaque(false);

        JLabel headline = new JLabel("No preview available", SwingConstants.CENTER);
        headline.setOpaque(false);
        headline.setFont(headline.getFont().deriveFont(Font.BOLD));
        emptyPanel.add(headline, CONSTRAINTS);

        return emptyPanel;
    }
}
