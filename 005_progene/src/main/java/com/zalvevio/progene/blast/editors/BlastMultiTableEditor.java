/*
 * Shows a set of BLAST results as a table with one row per BLAST output, taken either from a
 * multi-output object or from an output list. initEditorInstance turns the edited object into the
 * multiOutput list. Every button handler, the double-click handler and getSelected index that list
 * by model row after converting view rows. createModelView puts the inherited table above a row of
 * three buttons: open the selected outputs, run consensus extraction on them, and open their query
 * sequences. A selection listener keeps the buttons enabled or disabled to match the selection,
 * and userState carries consensus settings from one click to the next.
 */
package com.zalvevio.progene.blast.editors;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastMultiOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListSequenceConsumer;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.consensussequenceextraction.ExtractConsensusSequenceAlgo;
import com.zalvevio.plugins.editors.BlastTableEditor;
import com.zalvevio.wb.actions.consensussequenceextraction.ExtractConsensusSequenceActionDelegate;
import com.zalvevio.wb.actions.consensussequenceextraction.ExtractConsensusSequenceSelectionAction;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table editor listing the results of a multi BLAST run.
 */
public class BlastMultiTableEditor extends BlastTableEditor {
	public static final String PLUGIN_GROUP = "progene";
	/**
	 * Element i is the BLAST output behind model row i; it stays null until initEditorInstance
	 * runs.
	 */
	protected List<BlastOutput> multiOutput;

    /**
     * Settings of the last consensus extraction action, passed into each new action and read back
     * after it runs.
     */
    private Serializable userState;

    @Override
	protected JComponent createModelView() {
		JPanel topPanel = new JPanel(new BorderLayout());
		// The superclass call builds the table, so table can only be configured after it.
		JComponent tablePanel = super.createModelView();
		table.setDragEnabled(true);
		topPanel.add("Center", tablePanel);
		JPanel buttons = createButtonPanel();
		topPanel.add("South", buttons);

		return topPanel;
	}

	@Override
	public void initEditorInstance(WorkbenchManager manager,
			ClcObject[] models, Workspace ws) {
		super.initEditorInstance(manager, models, ws);
        // Only the first model is used, which matches canEdit accepting exactly one type; any
        // other type raises IllegalArgumentException naming the editor and the class.
        if (models[0] instanceof BlastMultiOutput) {
			multiOutput = ((BlastMultiOutput) models[0]).asList();
        } else if (models[0] instanceof BlastOutputList) {
			multiOutput = ((BlastOutputList) models[0]).asList();
        } else {
            throw new IllegalArgumentException(getName() + " can not edit objects of type " + models[0].getClass().getName());
        }
	}

	/**
	 * This methods creates the button panel for this ClcEditor.
	 * 
	 * @return The generated panel
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// All three buttons share these constraint values except gridx, which is incremented
		// before each later button so that they sit side by side in one row.
		int gridx = 0;
		int gridy = 0;
		int gridwidth = 1;
		int gridheight = 1;
		double weightx = 0.0;
		double weighty = 0.0;
		int anchor = GridBagConstraints.WEST;
		int fill = 17;
		int topindent = 15;
		int leftindent = 5;
		int bottomindent = 15;
		int rightindent = 5;
		Insets insets = new Insets(topindent, leftindent, bottomindent,
				rightindent); // Insets
		int ipadx = 0;
		int ipady = 0;

		JButton openBlastOutputButton = new JButton(
				"Open BLAST Output");
		openBlastOutputButton
				.setToolTipText("Opens the selected BLAST result(s) to inspect the alignment and statistics.");

		openBlastOutputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each selected output opens in its own editor in the current workspace.
				for (ClcObject selected : getSelected()) {
					manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{selected});
				}
			}
		});
		panel.add(openBlastOutputButton, new GridBagConstraints(gridx, gridy,
				gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
				ipadx, ipady));

		JButton extractConsensusSequencesButton = new JButton(
				"Extract Consensus");

		extractConsensusSequencesButton
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The anonymous subclass feeds the selected outputs in as input and names
						// the result after the selection count, so three rows give "Multi BLAST(3
						// results selected) consensuses". Its empty addToActionGroup adds this
						// per-click action to no group.
						ExtractConsensusSequenceSelectionAction action = new ExtractConsensusSequenceSelectionAction() {
							public static final String CLASS_KEY = "blast_table_extract_consensus_button_action";

							private static final long serialVersionUID = 1L;

							protected ClcObject[] getInputObjectsFromAction() {
								return getSelected();
							}

							@Override
							public String getName() {
								return "Extract Consensus Sequence";
							}

							@Override
							public String getClassKey() {
								return CLASS_KEY;
							}

							@Override
							public Algo createAlgo() {
								ExtractConsensusSequenceAlgo mAlgo = new ExtractConsensusSequenceAlgo(
										manager);
								mAlgo.setOutputName("Multi BLAST("
										+ getSelected().length
										+ " results selected) consensuses");
								return mAlgo;
							}

							@Override
							protected void addToActionGroup() {
								// Don't
							}
						};
                        // A new action is built on every click, so state is restored before init
                        // and captured after actionPerformed; without this round trip the earlier
                        // settings would be lost.
                        action.setUserState(userState);
                        action.init(getManager());
						action.actionPerformed(e);
                        userState = action.getUserState();
					}

				});
		extractConsensusSequencesButton
				.setToolTipText("Extract Consensus Sequence tool with selected rows as input.");

		gridx++;
		panel.add(extractConsensusSequencesButton,
				new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
						weightx, weighty, anchor, fill, insets, ipadx, ipady));

		JButton openQuerySequencesButton = new JButton("Open Query Sequence");

		openQuerySequencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no selection nothing happens; the selection listener also disables the
				// button in that case.
				if (table.getSelectedRowCount() > 0) {
					// The history entry refers to the edited multi-output, so the extracted
					// sequence or list records its source.
					HistoryEntry entry = new HistoryEntry(
							"Extracted from BLAST", getManager());
					entry.addReferredObject(getEditingObjects(false)[0]);
					// A single row opens one query sequence, while several rows are gathered into
					// one list named "Query sequences".
					if (table.getSelectedRowCount() == 1) {
						BlastOutput bo = multiOutput
								.get(getModelRow(table.getSelectedRows()[0]));
						Sequence querySequence = (Sequence) bo
								.getQuerySequence().createObject();
						querySequence.startNoUndoBlock();
						querySequence.setDirty(true);
						querySequence.addHistory(entry);
						querySequence.endNoUndoBlock();

						manager.getWorkspaceManager().getCurrentWorkspace()
								.edit(new ClcObject[] { querySequence });
					} else {
						SequenceListSequenceConsumer sequenceConsumer = FactoryManager
								.getInstance().getSequenceListFactory()
								.createSequenceConsumer();
						// Each selected view row is mapped to a model row before the output
						// lookup, so sorting does not pick the wrong query.
						for (int i = 0; i < table.getSelectedRowCount(); i++) {
							BlastOutput bo = multiOutput.get(getModelRow(table
									.getSelectedRows()[i]));
							Sequence querySequence = (Sequence) bo
									.getQuerySequence().createObject();
							sequenceConsumer.consume(querySequence);
						}
						SequenceList sequenceList = sequenceConsumer
								.getSequenceList();
						sequenceList.startNoUndoBlock();
						sequenceList.setDirty(true);
						sequenceList.addHistory(entry);
						sequenceList.setName("Query sequences");
						sequenceList.endNoUndoBlock();

						manager.getWorkspaceManager().getCurrentWorkspace()
								.edit(new ClcObject[] { sequenceList });
					}
				}
			}
		});

		// The instance initializer runs changeButtonEnablement when the listener is created, so
		// the buttons start out matching the current selection before any selection event.
		getCLCTable().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					{
						changeButtonEnablement();
					}

					public void valueChanged(ListSelectionEvent e) {
						changeButtonEnablement();
					}

					private void changeButtonEnablement() {
						// Opening outputs and opening query sequences need only a non-empty
						// selection.
						boolean enablement = getCLCTable().getSelectedRows().length != 0;
						openBlastOutputButton.setEnabled(enablement);
                        boolean ecsEnablement = enablement;
                        // The tooltip is reset first so that a later selection without unsupported
                        // outputs clears the earlier explanation.
                        extractConsensusSequencesButton
                                .setToolTipText("Extract Consensus Sequence tool with selected rows as input.");
                        if (ecsEnablement) {
                            // The first selected output that fails the support check disables
                            // consensus extraction and sets the explanatory tooltip, and the loop
                            // stops there.
                            for (int selected : getCLCTable().getSelectedRows()) {
                                BlastOutput bo = multiOutput.get(getModelRow(selected));
                                if (!ExtractConsensusSequenceActionDelegate.blastProgramOutputIsSupported(bo)) {
                                    ecsEnablement = false;
                                    extractConsensusSequencesButton
                                            .setToolTipText("Unable to process Blast results where query and hits are not of the same type.");
                                    break;
                                }
                            }
                        }
                        extractConsensusSequencesButton.setEnabled(ecsEnablement);
						openQuerySequencesButton.setEnabled(enablement);
					}
				});
		gridx++;
		panel.add(openQuerySequencesButton,
				new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
						weightx, weighty, anchor, fill, insets, ipadx, ipady));

		return panel;
	}

	@Override
	public ActionGroup getContextGroup() {
		// The context menu nests the inherited group and an empty extra group inside an untitled
		// area group.
		ActionGroup tmp = new ActionGroup(getManager(), "", "",
				ActionGroup.AREATYPE, null);
		tmp.addActionGroup(super.getContextGroup());

		ActionGroup extra = new ActionGroup(getManager(), "", "",
				ActionGroup.AREATYPE, null);
		tmp.addActionGroup(extra);
		return tmp;
	}

	/**
	 * The view row is mapped to a model row so that a double-click opens the output shown under
	 * the cursor even after sorting.
	 */
	@Override
	protected void handleDoubleClick(int viewRow, int viewColumn) {
		// open corresponding BlastOutput
		manager.getWorkspaceManager().getCurrentWorkspace()
				.edit(new ClcObject[] { (ClcObject) multiOutput.get(getModelRow(viewRow)) });
	}

	/**
	 * The array follows selection order and is empty when nothing is selected; the consensus
	 * output name then reports 0.
	 */
	private ClcObject[] getSelected() {
		ClcObject[] selectedObjects = new ClcObject[table
				.getSelectedRowCount()];
		for (int i = 0; i < table.getSelectedRowCount(); i++) {
			
			selectedObjects[i] = (ClcObject) multiOutput.get(getModelRow(table.getSelectedRows()[i]));
		}
		return selectedObjects;
	}

	@Override
	public boolean canEdit(Class<?>[] types) {
		// Accepts exactly one type that is a multi-output, an output list or a subtype of either;
		// null or several types are rejected.
		if (types != null
                && types.length == 1
                && (BlastMultiOutput.class.isAssignableFrom(types[0]) || BlastOutputList.class.isAssignableFrom(types[0]))) {
			return true;
		} else {
			return false;
		}
	}

	ClcTable getCLCTable() {
		return table;
	}

	@Override
	public int getPreferredLocation() {
		return 10;
	}

	@Override
	public ClcIcon getMenuIcon() {
		return new DefaultClcIcon("actions/blast");
	}

    @Override
	public boolean isDefaultEditor() {
		return true;
	}

	@Override
	public String getName() {
		return "Multi BLAST Table";
	}

	@Override
	public String getClassKey() {
		return "com.zalvevio.plugins.editors.BlastMultiTableEditor";
	}

	@Override
	public String getClcHelpId() {
		return "multi_blast_table";
	}

}
