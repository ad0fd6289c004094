/*
 * Side panel showing the snippet tree for the editable workflow manager in a fixed-height scroll
 * pane, with an "Install from file" button below it. The button opens a single-file chooser
 * limited to workflow files and directories. The chooser starts in the directory stored in user
 * settings under KEY. After a file is chosen, the panel saves its parent directory under KEY,
 * deserializes the file into a workflow and installs it as a snippet through the workbench
 * workflow manager, showing an error dialog on duplicates. The panel and tree are built on the
 * first getComponent call, and cleanup releases the tree only if it was built.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import com.zalvevio.progene.workflow.manager.snippets.SnippetFacade;
import com.zalvevio.progene.workflow.manager.snippets.SnippetTree;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class WorkflowEditorSnippetView extends SidePanelView {

    /**
     * Handles the install button: choose a file, remember its directory, then import it.
     */
    private final class InstallSnippetAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Null when no directory has been stored yet.
            File startDir = getStartDir();
            FileChooserFactory.JFileChooserBuilder builder = new FileChooserFactory.JFileChooserBuilder();
            JFileChooser fc = builder.setDirectory(startDir).setReadOnly(true).done();
            fc.setDialogTitle("Install a workflow from file");
            fc.setMultiSelectionEnabled(false);
            fc.setFileFilter(
                    new FileFilter() {
                        @Override
                        public String getDescription() {
                            return "Snippet";
                        }

                        @Override
                        public boolean accept(File f) {
                            // Directories are accepted too, so the user can navigate into them;
                            // files must pass the workflow file filter.
                            return WorkflowBaseTool.WORKFLOW_FILE_FILTER.accept(f) || f.isDirectory();
                        }
                    });
            fc.setApproveButtonText("Install");
            // Removes the accept-all option, so only the snippet filter applies.
            fc.setAcceptAllFileFilterUsed(false);

            // Opens the dialog against the current main frame; only the approve result leads to an
            // import.
            int res = fc.showOpenDialog(workbenchManager.getCurrentMainFrame());
            if (res == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                if (file != null) {
                    // The parent directory is stored before the import runs, so it is kept for the
                    // next dialog even if the import fails.
                    String path = file.getParent();
                    workbenchManager.getUserSettingsManager().putObject(KEY, path);
                    doImportFile(file);
                }
            }
        }
    }

    private static final long serialVersionUID = 1759874290036162734L;

    /**
     * User-settings key holding the directory last used for snippet installs.
     */
    private static final String KEY = "snippet-workflow-dir";

    private final WorkbenchManager workbenchManager;
    private final EditableWorkflowManager editableWorkflowManager;
    /**
     * Null until getComponent first runs; cleanup checks for this.
     */
    private SnippetTree snippetTree;
    private JPanel panel;

    public WorkflowEditorSnippetView(
            final SidePanelModel model, final WorkbenchManager workbenchManager, final EditableWorkflowManager editableWorkflowManager) {
        super(model);
        this.workbenchManager = workbenchManager;
        this.editableWorkflowManager = editableWorkflowManager;
    }


    @Override
    public JComponent getComponent() {
        // Built once; later calls return the same panel and tree.
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            final SnippetFacade instance = SnippetFacade.getInstance();
            snippetTree = instance.getSnippetTreeComponent(editableWorkflowManager);

            JScrollPane comp =
                    new JScrollPane(snippetTree) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public Dimension getPreferredSize() {
                            // Fixes the preferred height at 100 pixels and keeps the width the
                            // content asks for.
                            return new Dimension(super.getPreferredSize().width, 100);
                        }
                    };
            panel.add(comp, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel();
            JButton installButton = new JButton("Install from file");

            installButton.addActionListener(new InstallSnippetAction());
            buttonPanel.add(installButton);

            panel.add(buttonPanel, BorderLayout.SOUTH);
        }
        return panel;
    }

    private File getStartDir() {
        // The stored value is cast to String; null means nothing has been stored yet.
        String path = (String) workbenchManager.getUserSettingsManager().getObject(KEY);
        if (path == null) return null;
        return new File(path);
    }

    /**
     * No model state drives this view.
     */
    @Override
    public void updateUI(SidePanelModel model) {

    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The tree exists only if getComponent was called, hence the null guard.
        if (snippetTree != null) {
            snippetTree.cleanup();
        }
    }

    /**
     * Runs deserialize, then converts the bean to an installable workflow, then calls
     * installSnippet. The workbench's workflow manager must be a WorkbenchWorkflowManager, or the
     * cast throws ClassCastException.
     */
    private void doImportFile(File file) {
        WorkflowBean deserialize = new WorkflowSerializer().deserialize(file);
        final InstallableWorkflow workflow
                = WorkflowWorkbenchTool.getInstalledWorkflowFromBean(deserialize);
        WorkflowInstallation snippet = ((WorkbenchWorkflowManager) workbenchManager.getWorkflowManager()).installSnippet(workflow);
        // Only duplicate installs are reported; their errors are joined with ", " into one
        // message.
        if (snippet.isDuplicate()) {
            ClcMessages.showError(workbenchManager.getCurrentMainFrame(), "Duplicate", IterableTools.toString(snippet.errors(), ", "));
        }
    }
}
