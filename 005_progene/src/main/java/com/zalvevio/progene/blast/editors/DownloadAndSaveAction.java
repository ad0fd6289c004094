/*
 * Downloads the sequences of the selected BLAST hits into a location the user picks, instead of
 * opening them. execute keeps the first occurrence of each sequence id, shows a wizard-like save
 * panel for a busy placeholder, and builds a DownloadProcess whose placeholder is controlled by
 * that process and aimed at the chosen container. The hit model is reached by unwrapping the
 * table's sorter and search models rather than through the editor's table-model accessor. A null
 * panel ends the action before any process is created, and the panel is cleaned up before the
 * download starts.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.clc.plugins.editors.table.SearchTableModel;
import com.zalvevio.api.clc.plugins.editors.table.TableSorter;
import com.zalvevio.api.clc.search.actions.DownloadProcess;
import com.zalvevio.api.clc.util.bioinformatics.blast.BlastTools;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.BusyClcObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.SaveAsPanel;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

class DownloadAndSaveAction extends DefaultClcAction {

	private final BlastProgeneTableEditor editor;
	private static final long serialVersionUID = 4308470824576162806L;
	
	
    DownloadAndSaveAction(BlastProgeneTableEditor editor) {
    	this.editor = editor;
    }

    public void init(WorkbenchManager manager) {
        super.init(manager);
    }

    public double getVersion() {
        return 1;
    }

    public String getClassKey() {
        return "blast_download_save_action";
    }

    public String getName() {
        return "Download and Save";
    }

    /**
     * Reports that running this action opens a dialog, the save-location panel shown in execute.
     */
    public boolean invokesDialog() {
    	return true;
    }
    
 
    public int getPreferredMenuLocation() {
        return 100;
    }

    protected void execute(ActionEvent e) {
        int[] modelSelection = editor.getModelRows(editor.getCLCTable().getSelectedRows());
        if (modelSelection.length > 0) {
            //Download into navigation folder
            List<String> selIds = new ArrayList<>();
            Map<String, String> ids2Ids = new HashMap<>();
            // The casts require the table's model to be a TableSorter wrapping a SearchTableModel
            // wrapping the hit model; any other arrangement throws ClassCastException.
            TableSorter tableSorter = (TableSorter) editor.getCLCTable().getModel();
            SearchTableModel searchTableModel = (SearchTableModel) tableSorter.getTableModel();
            BlastOutputTableModelHitProperties blastTableModel = (BlastOutputTableModelHitProperties) searchTableModel.getTableModel();
            for (int i = 0; i < modelSelection.length; i++) {
            	int index =  modelSelection[i];
            	String value =  blastTableModel.getSeqId(index);
            	// Duplicate ids are dropped so each sequence is downloaded once; ids X, Y, X
            	// become [X, Y].
            	if (ids2Ids.get(value) == null) {
            		selIds.add( value );
                	ids2Ids.put(value, value);
            	}
            }
            String[] selectedIds = selIds.toArray(new String[0]);
            ids2Ids.clear();
            
            if (selectedIds.length > 0) {
                ClcObject[] currentModels = null;
                BusyClcObject busyModel = BusyClcObject.createNamed();            	
                currentModels = new ClcObject[1];
                currentModels[0] = busyModel;
                // The busy placeholder is passed as the object being saved, so the panel places
                // the download result rather than an existing object.
                SaveAsPanel panel = SaveAsPanel.getWizardLikeSavePanel(manager.getCurrentMainFrame(), currentModels , manager, "Select location for element(s)", false, "");
                // A null panel ends the action with no download process created.
                if (panel == null) {
                    return;
                }
                DownloadProcess process = new DownloadProcess(getManager(), BlastTools.getDatabase((BlastOutput) editor.getObject()), selectedIds, busyModel, selectedIds.length) {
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
              //Set control process
                busyModel.setControllingProcess(process);
                process.setSnp(blastTableModel.isSnp());
                ClcObject[] selectedObjects = panel.getSelectedObjects();
                // A destination is set only when exactly one object is chosen: a folder supplies
                // its own container, any other object its parent, so picking a file saves beside
                // it.
                if (selectedObjects != null && selectedObjects.length == 1) {
                	ClcObject clcObject = selectedObjects[0];
                    PersistenceContainer pc = null;
                    if (clcObject instanceof FolderObject) {
                        pc = ((FolderObject) clcObject).getPersistenceContainer();
                    } else {
                        pc = clcObject.getParent();
                    }
                    busyModel.setDestination(pc);
                }
                // The panel's listeners and navigators are released before the download starts.
                panel.deRegister();
                panel.cleanNavigators();
                panel.cleanup();
                process.start();
            }
        }
    }

    public ClcIcon createIcon(){
        return new DefaultClcIcon("editoractions/download_and_save");
    }
}
