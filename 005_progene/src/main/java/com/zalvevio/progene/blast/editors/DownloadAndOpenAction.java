/*
 * Downloads the sequences of the selected BLAST hits and opens them in a busy placeholder shown in
 * a bottom split of the current editor area. execute maps the editor's selected view rows to model
 * rows, keeps the first row for each distinct sequence id, and builds a DownloadProcess against
 * the database BlastTools derives from the output. It passes on the SNP flag and, when the table
 * model exposes HSPs, one hit region per kept row before starting the process. The table editor
 * shares one instance across its button, context menu and double-click.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.clc.search.actions.DownloadProcess;
import com.zalvevio.api.clc.util.bioinformatics.blast.BlastTools;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.BusyClcObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.editors.framework.EditorArea;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

class DownloadAndOpenAction extends DefaultClcAction {

	private final BlastProgeneTableEditor editor;
	private static final long serialVersionUID = 5146378659658850571L;
	
    DownloadAndOpenAction(BlastProgeneTableEditor editor) {
    	this.editor = editor;
    }

    public void init(WorkbenchManager manager) {
        super.init(manager);
    }

    public double getVersion() {
        return 1;
    }

    public String getClassKey() {
        return "blast_download_open_action";
    }

    public String getName() {
        return "Download and Open";
    }

 
    public int getPreferredMenuLocation() {
        return 100;
    }

    /**
     * Does nothing when no row is selected.
     */
    protected void execute(ActionEvent e) {
        BlastOutput blastOutput = (BlastOutput) this.editor.getObject();
        int[] modelSelection = this.editor.getModelRows(this.editor.getCLCTable().getSelectedRows());
        if (modelSelection.length > 0) {
            BlastOutputTableModelHitProperties blastTableModel = (BlastOutputTableModelHitProperties) this.editor.getTableModel();
            List<String> selIds = new ArrayList<>();
            List<Integer> selRows = new ArrayList<>();
            // Used as a seen-set so each id is requested once; for rows 3, 5, 7 with ids X, Y, X
            // the lists become [X, Y] and [3, 5], and selRows stays parallel to selIds.
            Map<String, String> ids2Ids = new HashMap<>();
            for (int i = 0; i < modelSelection.length; i++) {
            	int index =  modelSelection[i];
            	String value =  blastTableModel.getSeqId(index);
            	if (ids2Ids.get(value) == null) {
            		selIds.add( value );
            		selRows.add( index );
                	ids2Ids.put(value, value);
            	}
            }
            String[] selectedIds = selIds.toArray(new String[0]);
            ids2Ids.clear();
            if (selectedIds.length > 0) {
                BusyClcObject busyModel = BusyClcObject.createNamed();            	
            	// The placeholder and the id count go to the process; the overrides label it with
            	// the ids joined by ", ", e.g. "Downloading X, Y", with the tooltip adding the
            	// source.
            	DownloadProcess process = new DownloadProcess(getManager(), BlastTools.getDatabase(blastOutput), selectedIds, busyModel, selectedIds.length) {
            		public String getDescription() {
                        StringJoiner idStrings = new StringJoiner(", ");
                        for (int i = 0; i < selectedIds.length; i++) {
                            idStrings.add(selectedIds[i]);
                        }
                        return "Downloading " + idStrings.toString();
            		}

            		public String getDescToolTip() {
                        StringJoiner idStrings = new StringJoiner(", ");
                        for (int i = 0; i < selectedIds.length; i++) {
                            idStrings.add(selectedIds[i]);
                        }
                        return "Downloading " + idStrings.toString() + " from NCBI";
            		}
                };
                process.setSnp(blastTableModel.isSnp());
                // When the model exposes HSPs, a region is built for the first selected row of
                // every unique id.
                if (blastTableModel instanceof BlastOutputTableModel) {
                	Region[] regs = new Region[selRows.size()];
                	for (int i=0;i < selRows.size();i++) {
                		BlastHsp hsp =  ((BlastOutputTableModel)blastTableModel).getBlastHsp(selRows.get(i));
                		
                        // A hit whose from position exceeds its to position is on the minus
                        // strand, so the ends are swapped; hitFrom 200, hitTo 101 becomes MINUS
                        // with start 101, end 200, and start-1 turns the 1-based first position
                        // into the 0-based Region(100, 200).
                        int start = hsp.getHitFrom();
                        int end = hsp.getHitTo();
                        Region.Strand s = Region.Strand.PLUS;
                        if (start > end) {
                        	s = Region.Strand.MINUS;
                        	int tmp = start;
                        	start = end;
                        	end = tmp;
                        }
                        regs[i] = new Region(start-1, end, s);
                	} 
                	process.setSequenceSelections(regs);
                }
                ClcObject[] co = new ClcObject[1];
                co[0] = busyModel;
                // The placeholder is shown only if a current editor area exists; the download
                // starts either way.
                final EditorArea ea = getManager().getWorkspaceManager().getCurrentWorkspace().getCurrentEditorArea();
                if (ea != null) {
                	ea.doBottomSplit(co);
                }
                
                // Started last, after the placeholder and regions are in place.
                process.start();
            }
        }
    }

    public ClcIcon createIcon(){
        return new DefaultClcIcon("editoractions/download_and_open");
    }
}
