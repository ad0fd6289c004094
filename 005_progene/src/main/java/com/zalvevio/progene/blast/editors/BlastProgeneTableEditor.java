/*
 * Adds a row of buttons and extra context-menu actions to a BLAST hit table, for opening,
 * downloading, saving, looking up or extracting the sequences of the selected hits.
 * initEditorInstance builds the shared action objects from a BlastOutput model. createModelView
 * then wraps the inherited table with the button panel and listens to row selection, which enables
 * buttons and selects the whole sequence of the last selected hit. getContextGroup, the buttons
 * and handleDoubleClick all use the same actions, and the output's RID string decides whether
 * local extraction is offered ("local") or double-click does nothing ("none"). createButtonPanel
 * dereferences the actions and output, so initEditorInstance must have run first.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModelHitProperties;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceCenterSelectionEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.BlastTableEditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BlastProgeneTableEditor extends BlastTableEditor {

	public final static String PLUGIN_GROUP = "progene";
	
	/**
	 * Set only when the first model is a BlastOutput; the RID checks and getSequenceFromIndex read
	 * it.
	 */
	protected BlastOutput output;
    private ExtractAndOpenAction localDbOpenAction;
    private DownloadAndOpenAction andOpenAction;
    private DownloadAndSaveAction andSaveAction;
    private BlastLookupGenbankAction lookupAction;
    private PDBDownloadAndOpenAction pdbopenAction;
    /**
     * All stay null until createButtonPanel runs, and localDbOpenButton stays null unless the RID
     * is "local", so every enable method null-checks them.
     */
    private JButton localDbOpenButton, andOpenButton, andSaveButton, lookupButton, pdbopenButton;
    private AddAnnotationAction addAnnotationAction;
    
    
    @Override
    public void initEditorInstance(WorkbenchManager workbenchManager, ClcObject[] models, Workspace workspace) {
        super.initEditorInstance(workbenchManager, models, workspace);
        // Only the first model is checked and used; a model of another type throws after the
        // superclass has already been initialised.
        if (models[0] instanceof BlastOutput) {
        	this.output = (BlastOutput) models[0];
        	this.localDbOpenAction = new ExtractAndOpenAction(this);
        	this.localDbOpenAction.init(this.getManager());
            this.andOpenAction = new DownloadAndOpenAction(this);
            this.andOpenAction.init(this.getManager());
            this.andSaveAction = new DownloadAndSaveAction(this);
            this.andSaveAction.init(this.getManager());
            this.lookupAction = new BlastLookupGenbankAction(this);
            this.lookupAction.init(this.getManager());
            this.pdbopenAction = new PDBDownloadAndOpenAction(this);
            this.pdbopenAction.init(this.getManager());
            if (this.output != null) {
	            // The annotation action is bound to the output's main sequence, not to a selected
	            // hit.
	            this.addAnnotationAction = new AddAnnotationAction(this, this.output.getMainSequence());
	            this.addAnnotationAction.init(getManager());
            }
        } else {
            throw new IllegalArgumentException(getName() + " can not edit objects of type " + models[0].getClass().getName());
        }
    }

    /**
     * enabled drives the open, save and lookup pairs together, while pdbDownload drives only the
     * PDB pair; each button is kept in step with its action so menu and button agree, and pairs
     * whose button has not been created are skipped.
     */
    protected void enableDownloadButtons(boolean enabled, boolean pdbDownload) {
    	if (andOpenButton != null) {
        	this.andOpenButton.setEnabled(enabled);
        	this.andOpenAction.setEnabled(enabled);
    	}
    	if (andSaveButton != null) {
    		this.andSaveButton.setEnabled(enabled);
    		this.andSaveAction.setEnabled(enabled);
    	}
    	if (lookupButton != null) {
    		this.lookupButton.setEnabled(enabled);
    		this.lookupAction.setEnabled(enabled);
    	}
    	if (pdbopenButton != null) {
    		this.pdbopenButton.setEnabled(pdbDownload);
    		this.pdbopenAction.setEnabled(pdbDownload);
    	}
    }

    
    /**
     * The local-extract button and action follow isHasIndexFiles; this runs once when the panel is
     * built and again on every mouse click over the table.
     */
    protected void enableButton() {
    	if (localDbOpenAction != null) {
    		if (localDbOpenButton != null) {
    			localDbOpenButton.setEnabled(localDbOpenAction.isHasIndexFiles());
    			localDbOpenAction.setEnabled(localDbOpenAction.isHasIndexFiles());
    		}
    	}
    }

    /**
     * Returns the inherited context actions as one nested group followed by a second group of this
     * editor's actions. Local extraction appears only for a "local" RID, and annotation only when
     * its action exists and debug mode is on.
     */
    public ActionGroup getContextGroup() {
        ActionGroup tmp = new ActionGroup(getManager(), "", "", ActionGroup.AREATYPE, null);
        tmp.addActionGroup(super.getContextGroup());
        ActionGroup extra = new ActionGroup(getManager(), "", "", ActionGroup.AREATYPE, null);
        tmp.addActionGroup(extra);
    	if ("local".equals(this.output.getRid())) {
    		extra.addAction(this.localDbOpenAction);
    	}
        extra.addAction(this.andOpenAction);
    	extra.addAction(this.andSaveAction);
        extra.addAction(this.lookupAction);
        extra.addAction(this.pdbopenAction);
        if (this.addAnnotationAction != null && ApplicationContext.DEBUGMODE) extra.addAction(this.addAnnotationAction);
    	
        return tmp;
    }

    @Override
    protected JComponent createModelView() {
        JPanel topPanel = new JPanel(new BorderLayout());
        JComponent tablePanel = super.createModelView();
        topPanel.add(BorderLayout.CENTER, tablePanel);
        
        JPanel buttons = createButtonPanel();
        topPanel.add(BorderLayout.SOUTH, buttons);
        
        tablePanel.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent me) {
        		enableButton();
        	}
        });

        getCLCTable().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Intermediate events during a drag are skipped so the buttons are
                        // recomputed once per finished selection.
                        if (!e.getValueIsAdjusting()) {
                            int[] viewSelection = getCLCTable().getSelectedRows();
                            // Starts true only for a non-empty selection and is cleared if any
                            // selected row lacks a sequence id; rows with ids "A" and null give
                            // false.
                            boolean enabled = viewSelection.length > 0;
                            boolean pdbenabled = false;
                            int numPDBsSelected = 0;
                            for (int i = 0; i < viewSelection.length; i++) {
                            	// Selected rows are view indices and must be mapped to model
                            	// indices, since the table can be sorted.
                            	int index = getModelRow(viewSelection[i]);
                            	enabled &= ((BlastOutputTableModelHitProperties)getTableModel()).getSeqId(index) != null;
                            	if ( ((BlastOutputTableModelHitProperties)getTableModel()).getPDBId(index) != null) {
                            		pdbenabled = true;
                            		numPDBsSelected++;
                            	}
                            }
                            
                            if (viewSelection.length > 0) {
                            	// The last selected hit's sequence gets a selection over its full
                            	// length, e.g. Region(0, 500) for 500 residues, and a
                            	// centre-on-selection event.
                            	Sequence seq = getSequenceFromIndex(getModelRow(viewSelection[viewSelection.length - 1]));
                            	seq.getSelection().setRegion(new Region(0, seq.getLength()));
                            	seq.fireEvent(new SequenceCenterSelectionEvent(seq));
                            }
                            // PDB download needs exactly one selected row carrying a PDB id; two
                            // rows where one has a PDB id give false because the selection length
                            // is 2.
                            pdbenabled = pdbenabled && numPDBsSelected <= 1 && viewSelection.length <=1;
                            enableDownloadButtons(enabled, pdbenabled);
                        }
                    }
                });
        return topPanel;
    }

    /**
     * index is a model row, looked up as a match position in the output.
     */
    protected Sequence getSequenceFromIndex(int index) {
        return output.getMatch(index).getSequence();
    }

    /**
     * Lays the buttons out in one GridBag row; gridx grows with each add, so the local button,
     * when present, shifts the rest one column right. The lookup button gets a wider left inset,
     * and the trailing empty label with weight 1.0 takes the spare width so the buttons stay
     * packed to the left.
     */
    private JPanel createButtonPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());
    	
    	int gridx = 0;
    	//Do not add this if there is no local db
    	if ("local".equals(this.output.getRid())) {
        	this.localDbOpenButton = new JButton(this.localDbOpenAction.getName());
        	this.localDbOpenButton.addActionListener(this.localDbOpenAction);
        	panel.add(this.localDbOpenButton, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
    	}
    	this.andOpenButton = new JButton(this.andOpenAction.getName());
    	this.andOpenButton.addActionListener(this.andOpenAction);
    	panel.add(this.andOpenButton, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
    	this.andSaveButton = new JButton(this.andSaveAction.getName());
    	this.andSaveButton.addActionListener(this.andSaveAction);
    	panel.add(this.andSaveButton, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
    	this.lookupButton = new JButton(this.lookupAction.getName());
    	this.lookupButton.addActionListener(this.lookupAction);
    	panel.add(this.lookupButton, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 5), 0, 0));
    	this.pdbopenButton = new JButton(this.pdbopenAction.getName());
    	this.pdbopenButton.addActionListener(this.pdbopenAction);
    	panel.add(this.pdbopenButton, new GridBagConstraints(gridx++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
    	JLabel spaceRobber = new JLabel();
    	panel.add(spaceRobber, new GridBagConstraints(gridx++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
    	// Nothing is selected yet, so the download and PDB buttons start disabled.
    	this.enableDownloadButtons(false, false);
    	this.enableButton();
    	return panel;
    }

    
    /**
     * A "none" RID does nothing; a "local" RID opens by extraction only when index files exist and
     * otherwise does nothing; any other RID downloads and opens. Both actions read the table's
     * current selection themselves and receive a null event.
     */
    protected void handleDoubleClick(int viewRow, int viewColumn) {
    	if ("none".equals(this.output.getRid())) return;
    	if ("local".equals(this.output.getRid()) && this.localDbOpenAction.isHasIndexFiles()) {
    		this.localDbOpenAction.actionPerformed(null);
    	} else if (!"local".equals(this.output.getRid())) {
    		this.andOpenAction.actionPerformed(null);
    	}
    }

    /**
     * Package-level access to the inherited table, used by the action classes to read the selected
     * rows.
     */
    ClcTable getCLCTable() {
    	return table;
    }

    public int getPreferredLocation() {
        return 10;
    }

    public String getClassKey() {
        return "com.zalvevio.plugins.editors.BlastProgeneTableEditor";
    }

    public String getClcHelpId() {
        return "blast_table";
    }

    public boolean isDefaultEditor() {
        return false;
    }

}
