/*
 * Adds a table action that opens the PDB structure of one selected BLAST hit. execute reads the
 * PDB ids of the selected rows from the editor's table model. When exactly one id is found, it
 * registers and starts a PDBProcess with the workbench process manager. The process downloads the
 * entry over HTTP in the background, imports it into a new Project and hands that project to the
 * current workspace for editing on the Swing event thread. Stop requests are polled between the
 * download, import and open steps, and IO and URL errors are logged and shown in a dialog instead
 * of being thrown.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.clc.util.WebTools;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.util.bugsubmission.BugSubmission;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.io.pdb.PdbImporter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

@SuppressWarnings({"nls"})
class PDBDownloadAndOpenAction extends DefaultClcAction {

    private static final Logger LOGGER = Logger.getLogger(PDBDownloadAndOpenAction.class.getName());
    // Editor whose table selection and table model supply the hit rows; execute casts its model to
    // BlastOutputTableModelHitProperties to read PDB ids.
    private final BlastProgeneTableEditor editor;

    private static final long serialVersionUID = 5146378659658850571L;

    PDBDownloadAndOpenAction(BlastProgeneTableEditor editor) {

        this.editor = editor;
    }

    public void init(WorkbenchManager manager) {
        super.init(manager);

    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return "blast_pdb_download_open_action";
    }

    public String getName() {
        return "Open Structure";
    }

    public int getPreferredMenuLocation() {
        return 100;
    }

    protected void execute(ActionEvent e) {
        // The selected rows are passed through the editor's getModelRows, and those results are
        // what index the table model below.
        int[] selection = editor.getModelRows(editor.getCLCTable().getSelectedRows());
        if(selection.length > 0) {
            List<String> selectedIds = new ArrayList<String>();
            for (int i = 0; i < selection.length; i++) {
                int index = selection[i];
                String value = ((BlastOutputTableModelHitProperties)editor.getTableModel()).getPDBId(index);
                // Hits without a PDB entry give null and are skipped, so selecting three rows
                // where only one has an id still leaves exactly one id to open.
                if(value != null)
                    selectedIds.add(value);                
            }
            // Only one structure may be opened per run; with two or more ids no process is started
            // at all.
            if(selectedIds.size() > 1) {
                ClcMessages.showError(manager.getCurrentMainFrame(),
                        "Cannot open multiple structures",
                    "Only one structure may be downloaded and opened at a time");
            }
            else if(selectedIds.size() > 0) {
                // The process is registered with the process manager before it is started.
                ClcProcess process = new PDBProcess(manager, selectedIds.toArray(new String[0]));
                manager.getProcessManager().addProcess(process);
                process.start();
            }
        }
        else
        {
            ClcMessages.showWarning(manager.getCurrentMainFrame(),"None of the selected hits had a PDB entry","Warning");
        }
    }

    class PDBProcess extends ClcProcess {
        private String[] ids;
        /**
         * Stays -1 while work runs and is set to 100 on each normal or stopped exit of run.
         */
        private int progress = -1;


        public PDBProcess(WorkbenchManager manager, String[] ids) {
            super(manager);
            this.ids = ids;
        }

        public int getProgress() {
            return progress;
        }

        public String getDescription() {
            return "Download structure";
        }

        public String getDescToolTip() {
            return "Downloading structure from PDB";
        }

        public boolean isStoppable() {
            return true;
        }

        public boolean isSuspendable() {
            return false;
        }

        /**
         * Drops the id array; run reads ids, so cleanup must not happen before run has finished.
         */
        public void cleanup() {
            ids = null;
        }

        public void run() {
            super.run();
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];                
                // Null ids and ids of one character or fewer are skipped without any message.
                if(id != null && id.length() > 1) {
                    try {
                        // isDone is checked before connecting, after the stream opens and after
                        // the import, so a stop request ends the run at the next checkpoint with
                        // progress set to 100.
                        if (isDone()) {
                            progress = 100;
                            doStop();
                            return;
                        }
                        String url = System.getProperty("progene.pdb.url", "http://files.rcsb.org/download/") + id + ".pdb";
                        URL pdbUrl = new URL(url);
                        InputStream downloadStream = pdbUrl.openStream();
                        try {
                            if (isDone()) {
                                progress = 100;
                                doStop();
                                return;
                            }
                            final Project project = new Project();
                            final PdbImporter importer = new PdbImporter(project);
                            importer.readFromStream(downloadStream, id);
                            // Name, description and history are set inside a no-undo block, so
                            // these setup edits are not recorded as undoable steps.
                            project.startNoUndoBlock();
                            importer.setNameDescriptionAndHistory(project, id,
                                    WorkbenchManager.getSharedInstance());
                            project.endNoUndoBlock();
                            if (!isDone()) {

                                // Opening the editor touches Swing components, so it is queued on
                                // the event dispatch thread while this background thread
                                // continues.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        PDBDownloadAndOpenAction.this.manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{project});
                                    }
                                });
                            } else {
                                progress = 100;
                                doStop();
                                return;
                            }
                        } finally {
                            // Closes the stream on every path out of the try, including the early
                            // returns for a stop request.
                            downloadStream.close();
                        }
                    } catch (MalformedURLException e) {
                        final String errorMsg = "The submittet URL is not legal.";
                        LOGGER.log(Level.SEVERE, errorMsg, e);
                        ClcMessages.showError(PDBDownloadAndOpenAction.this.getManager().getCurrentMainFrame(), "Error",
                                errorMsg, e, BugSubmission.CLC_URL);
                    } catch (IOException e) {
                        final String errorMsg =
                                WebTools.parseIOExceptionMessages(e, "PDB"); //$NON-NLS-1$
                        LOGGER.log(Level.SEVERE, errorMsg, e);
                        ClcMessages.showError(PDBDownloadAndOpenAction.this.getManager().getCurrentMainFrame(), "Error",
                                errorMsg, e, BugSubmission.CLC_URL);
                    }
                }

            }
            progress = 100;
            doStop();
        }
    }
}
