/*
 * Provides the table editor for a motif list, where each row holds a name, motif pattern,
 * description and motif type. initEditorInstance takes the list from the first model and builds
 * four actions: add, edit, delete and import from a FASTA file. createModelView places those
 * actions as buttons under the inherited table, and doPopup shows them as a context menu through a
 * shared action group. Every change runs inside the list's undo-and-event block, and a history
 * entry is added before the block is closed, so each user step is grouped as one unit. The table
 * is limited to single-row selection, and the edit and delete paths act on that one selected row.
 */
package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.base.io.ImportPlugin;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.plugins.editors.table.GeneralTableEditor;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.RegExpField;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.focus.ClcFocusPanel;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;

public final class MotifListEditor extends GeneralTableEditor {
	
    /**
     * Shared logger under the user-interface category; the import path writes file read failures
     * to it.
     */
    static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface,"MotifListEditor");
    public static final String PLUGIN_GROUP = "progene";

    /**
     * Path of the last file chosen for FASTA import, or null before the first choice. It is passed
     * back to the file chooser as its start location on the next import. It is set as soon as a
     * file is approved, even if reading that file then fails.
     */
    String importLocation = null;

    private JPanel topPanel;

    /**
     * The motif list being edited, taken from the first model in initEditorInstance. Every action
     * reads and changes it through its name, motif, description and type lists, which share one
     * row index.
     */
    MotifList mList;

    private ClcAction addAction;

    private ClcAction editAction;

    private ClcAction removeAction;

    private ClcAction importAction;
    
    /**
     * Holds the four actions so doPopup can show them as one popup menu.
     */
    private ActionGroup actionGroup;
    
    /**
     * createModelView uses the actions built here, so this has to run first. Only models[0] is
     * used and it is cast to MotifList, matching the single MotifList type that canEdit accepts.
     */
    public void initEditorInstance(WorkbenchManager manager, ClcObject[] models, Workspace ws) {
        super.initEditorInstance(manager, models, ws);
        mList = (MotifList)models[0];

        // Adds a new motif: shows a modal dialog with a type choice and three text fields, and
        // appends the motif only if it validates as the chosen type.
        addAction = new ClcAction() {
        	
            private static final long serialVersionUID = -243066304385352681L;

            public boolean appliesTo(Class<?>[] typeList) {
                return true;
            }

            protected void execute(ActionEvent e) throws Exception {
                JRadioButton simple = new JRadioButton(MotifType.SIMPLE.getTitle());
                JRadioButton java = new JRadioButton(MotifType.JAVA.getTitle());
                JRadioButton prosite = new JRadioButton(MotifType.PROSITE.getTitle());
                ButtonGroup bg = new ButtonGroup();
                bg.add(simple);
                bg.add(java);
                bg.add(prosite);
                // Simple is preselected so the group always has one button chosen, which
                // getSelection needs in order not to throw.
                simple.setSelected(true);
                final JRadioButton[] radioButtons = new JRadioButton[] { simple, java, prosite };
                final JTextField nameField = new JTextField();
                nameField.setColumns(30);
                final RegExpField motifField = new RegExpField("");
                motifField.setColumns(30);
                final JTextField descField = new JTextField();
                descField.setColumns(30);
                ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "OK", "Cancel", "Help") {

                    private static final long serialVersionUID = 7760611183123203461L;

                    // Runs on OK. The type is found by mapping the selected button's text back to
                    // a MotifType and taking its name, the same form stored in the list.
                    // super.confirmPressed is reached only after validation passes; on failure an
                    // error is shown and the list is left as it was.
                    protected void confirmPressed() {
                        final String newName = nameField.getText();
                        final String newMotif = motifField.getText();
                        final String newDescription = descField.getText();
                        final String newType = MotifType.getType(MotifListEditor.this.getSelection(radioButtons)).getName();
                        if (MotifType.validates(newMotif,newType)) {
                            super.confirmPressed();
                            mList.startUndoAndEventBlock("Add Motif");
                            // Inserting at index size places the motif at the end: with three
                            // motifs already present, the new one goes to index 3.
                            mList.add(mList.getNames().size(), newName, newMotif, newDescription, newType);
                            // The history entry is added inside the undo block, so the addition
                            // and its record form one step.
                            final HistoryEntry historyEntry = new HistoryEntry("Motif added", manager);
                            historyEntry.addParameterEntry("Name", newName);
                            historyEntry.addParameterEntry("Motif", newMotif);
                            historyEntry.addParameterEntry("Description", newDescription);
                            historyEntry.addParameterEntry("Type", newType);
                            mList.addHistory(historyEntry);
                            mList.endUndoAndEventBlock();
                        } else  {
                            ClcMessages.showError(manager.getCurrentMainFrame(), "Illegal motif",
                            "The entered motif does not validate as type "+newType+".");
                        }
                    }

                };
                // The Help button opens the same help reference that getClassKey returns.
                HelpBroker broker = this.getManager().getHelpBroker();
                broker.enableHelpOnButton(dialog.getHelpButton(), HelpFetcher.fetchHelpReference("motiflisteditor"), broker.getHelpSet());
                StandardLayout standardLayout = new StandardLayout();
                standardLayout.addComps(new JLabel(), simple);
                simple.setToolTipText("Define motif using only IUPAC characters");
                standardLayout.addComps(new JLabel(), java);
                java.setToolTipText("Define motif using Java regular expression syntax");
                standardLayout.addComps(new JLabel(), prosite);
                prosite.setToolTipText("<HTML>Define motif using Prosite regular expression syntax. <br> Only valid for protein sequences</HTML>");

                standardLayout.addComps(new JLabel("Name"), nameField, StandardLayout.FILL_ACROSS);
                standardLayout.addComps(new JLabel("Motif"), motifField, StandardLayout.FILL_ACROSS);
                standardLayout.addComps(new JLabel("Description"), descField, StandardLayout.FILL_ACROSS);

                dialog.setComponent(standardLayout);
                dialog.setTitle("Add motif");
                // Because the dialog is modal, setVisible blocks until it is dismissed, so execute
                // returns only after the user closes it.
                dialog.setModal(true);
                dialog.setSize(420, 320);
                dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
                dialog.setVisible(true);
            }

			// Menu metadata for Add: first menu position, shown in the menu but not the toolbar,
			// with the add icon, version 0 and no class key.
			@Override
			public String getName() {
				return "Add";
			}

			@Override
			public int getPreferredMenuLocation() {
				return 0;
			}

			@Override
			public boolean isInMenu() {
				return true;
			}

			@Override
			public boolean isInToolBar() {
				return false;
			}

			@Override
			public double getVersion() {
				return 0;
			}

			@Override
			public ClcIcon createIcon() {
				return new DefaultClcIcon("actions/add");
			}

			@Override
			public String getClassKey() {
				return null;
			}
        };

        // Edits the selected row. The dialog is prefilled from that row, and the row is replaced
        // in place on a valid OK; with no selection the action does nothing.
        editAction = new ClcAction(){

            private static final long serialVersionUID = -3408312151161433139L;

            public boolean appliesTo(Class<?>[] typeList) {
                return true;
            }

            protected void execute(ActionEvent e) throws Exception {
                JRadioButton simple = new JRadioButton(MotifType.SIMPLE.getTitle());
                JRadioButton java = new JRadioButton(MotifType.JAVA.getTitle());
                JRadioButton prosite = new JRadioButton(MotifType.PROSITE.getTitle());
                ButtonGroup bg = new ButtonGroup();
                bg.add(simple);
                bg.add(java);
                bg.add(prosite);
                simple.setSelected(true);
                final JRadioButton[] radioButtons = new JRadioButton[] { simple, java, prosite };
                int selectedRow = table.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                } else {
                    // The view row is mapped to a model row because the table's display order can
                    // differ from the list order. actualRow is fixed here and is used later by
                    // confirmPressed.
                    final int actualRow = getModelRow(selectedRow);
                    final JTextField nameField = new JTextField((String) mList.getNames().get(actualRow));
                    nameField.setColumns(30);
                    final RegExpField motifField = new RegExpField((String) mList.getMotifs().get(actualRow));
                    motifField.setColumns(30);
                    final JTextField descField = new JTextField((String) mList.getDescriptions().get(actualRow));
                    descField.setColumns(30);
                    // Preselects the stored type. Any type that maps to neither SIMPLE nor JAVA
                    // selects the Prosite button.
                    Object type = mList.getTypes().get(actualRow);
                    if (MotifType.getType((String) type).equals(MotifType.SIMPLE)) {
                        simple.setSelected(true);
                    } else if (MotifType.getType((String) type).equals(MotifType.JAVA)) {
                        java.setSelected(true);
                    } else {
                        prosite.setSelected(true);
                    }

                    ClcDialog dialog = new ClcDialog(manager.getCurrentMainFrame(), "OK", "Cancel", "Help") {

                        private static final long serialVersionUID = -1869716103664867582L;

                        protected void confirmPressed() {
                            final String newName = nameField.getText();
                            final String newMotif = motifField.getText();
                            final String newDescription = descField.getText();
                            final String newType = MotifType.getType(MotifListEditor.this.getSelection(radioButtons)).getName();
                            // Follows the same rule as adding: the row at actualRow changes only
                            // if the new motif validates as the chosen type.
                            if (MotifType.validates(newMotif,newType)) {
                                super.confirmPressed();
                                mList.startUndoAndEventBlock("Edit Motif");
                                mList.edit(actualRow, newName, newMotif, newDescription, newType);
                                final HistoryEntry historyEntry = new HistoryEntry("Motif changed", manager);
                                historyEntry.addParameterEntry("Name", newName);
                                historyEntry.addParameterEntry("Motif", newMotif);
                                historyEntry.addParameterEntry("Description", newDescription);
                                historyEntry.addParameterEntry("Type", newType);
                                mList.addHistory(historyEntry);
                                mList.endUndoAndEventBlock();
                            } else {
                                ClcMessages.showError(manager.getCurrentMainFrame(), "Illegal motif",
                                "The entered motif does not validate as type "+newType+".");
                            }
                        }

                    };
                    HelpBroker broker = this.getManager().getHelpBroker();
                    broker.enableHelpOnButton(dialog.getHelpButton(), HelpFetcher.fetchHelpReference("motiflisteditor"), broker.getHelpSet());

                    StandardLayout standardLayout = new StandardLayout();
                    standardLayout.addComps(new JLabel(), simple);
                    standardLayout.addComps(new JLabel(), java);
                    standardLayout.addComps(new JLabel(), prosite);
                    standardLayout.addComps(new JLabel("Name"), nameField, StandardLayout.FILL_ACROSS);
                    standardLayout.addComps(new JLabel("Motif"), motifField, StandardLayout.FILL_ACROSS);
                    standardLayout.addComps(new JLabel("Description"), descField, StandardLayout.FILL_ACROSS);

                    dialog.setComponent(standardLayout);
                    dialog.setTitle("Edit motif");
                    dialog.setModal(true);
                    dialog.setSize(420, 320);
                    dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
                    dialog.setVisible(true);
                }
            }

			// Edit sits at menu position 1, in the menu only.
			@Override
			public String getName() {
				return "Edit";
			}

			@Override
			public int getPreferredMenuLocation() {
				return 1;
			}

			@Override
			public boolean isInMenu() {
				return true;
			}

			@Override
			public ClcIcon createIcon() {
				return new DefaultClcIcon("actions/edit");
			}

			@Override
			public boolean isInToolBar() {
				return false;
			}

			@Override
			public double getVersion() {
				return 0;
			}

			@Override
			public String getClassKey() {
				return null;
			}

        };

        // Deletes the single selected row, converting the view row to a model row first; with no
        // selection it does nothing.
        removeAction = new ClcAction(){

            private static final long serialVersionUID = -2877913410154246393L;

            public boolean appliesTo(Class<?>[] typeList) {
                return true;
            }

            protected void execute(ActionEvent e) throws Exception {
                int selectedRow = table.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                } else {
                    final int actualRow = getModelRow(selectedRow);
                    mList.startUndoAndEventBlock("Delete Motif");
                    // The row's values are read before removal so the history entry can still
                    // describe what was deleted.
                    String name = (String) mList.getNames().get(actualRow);
                    String motif = (String) mList.getMotifs().get(actualRow);
                    String desc = (String) mList.getDescriptions().get(actualRow);
                    String type = (String) mList.getTypes().get(actualRow);
                    mList.remove(actualRow);

                    final HistoryEntry historyEntry = new HistoryEntry("Motif deleted", this.manager);
                    historyEntry.addParameterEntry("Name", name);
                    historyEntry.addParameterEntry("Motif", motif);
                    historyEntry.addParameterEntry("Description", desc);
                    historyEntry.addParameterEntry("Type", type);
                    mList.addHistory(historyEntry);
                    mList.endUndoAndEventBlock();

                }
            }

			// Delete sits at menu position 2, in the menu only.
			@Override
			public String getName() {
				return "Delete";
			}

			@Override
			public int getPreferredMenuLocation() {
				return 2;
			}

			@Override
			public ClcIcon createIcon() {
				return new DefaultClcIcon("actions/delete_document_2");
			}

			@Override
			public boolean isInMenu() {
				return true;
			}

			@Override
			public boolean isInToolBar() {
				return false;
			}

			@Override
			public double getVersion() {
				return 0;
			}

			@Override
			public String getClassKey() {
				return null;
			}

        };

        // Imports motifs from a FASTA file chosen through a read-only file chooser. The reading
        // and adding happen in the chooser's selection approver, not after showOpenDialog returns.
        importAction = new ClcAction(){

            private static final long serialVersionUID = -854164954611160874L;

            public boolean appliesTo(Class<?>[] typeList) {
                return true;
            }

            protected void execute(ActionEvent e) {

                JFileChooser fastaFileChooser = new FileChooserFactory.JFileChooserBuilder()
                        .setDirectory(importLocation)
                        .setReadOnly(true)
                        .setSelectionApprover(new FileChooserFactory.SelectionApprover() {

                            @Override
                            public void approveSelection(JFileChooser fileChooser) {

                                // Reads the file with the workbench's fasta import plugin and
                                // flattens the result. Single Sequence objects are taken as they
                                // are, SequenceList objects are expanded in order, and other
                                // object types are skipped.
                                final ImportPlugin fastaImportPlugin = getManager().getImportPluginManager().getImportPlugin(getManager(), "fasta");
                                final File file = fileChooser.getSelectedFile();
                                importLocation = file.getAbsolutePath();
                                final List<Sequence> fastaSequences = new ArrayList<Sequence>();
                                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                                    final ClcObject[] imported = fastaImportPlugin.doImport(in, "", NullActivity.INSTANCE);
                                    for (int i = 0; i < imported.length; i++) {
                                        if (imported[i] instanceof Sequence) {
                                            fastaSequences.add((Sequence) imported[i]);
                                        } else if (imported[i] instanceof SequenceList) {
                                            final SequenceList importedList = (SequenceList) imported[i];
                                            for (int j = 0; j < importedList.size(); j++) {
                                                fastaSequences.add(importedList.getSequence(j));
                                            }
                                        }
                                    }
                                } catch (IOException | ParseException | PersistenceException | InterruptedException e) {
                                    LOGGER.error("", e);
                                    ClcMessages.showError(manager.getCurrentMainFrame(), "Import failed",
                                    "The selected file could not be read as a fasta file.");
                                    return;
                                }
                                // Each sequence becomes a Simple motif, with its name, residue
                                // string and description filling the three fields. A sequence that
                                // fails validation is skipped with its own error message and the
                                // loop goes on, so one bad record does not stop the others.
                                mList.startUndoAndEventBlock("Add Motif");
                                for (final Sequence seq : fastaSequences) {
                                    final String newName = seq.getName();
                                    final String newMotif = seq.getString();
                                    final String newDescription = seq.getDescription();
                                    final String newType = "Simple";
                                    if (MotifType.validates(newMotif,newType)) {
                                        mList.add(mList.getNames().size(), newName, newMotif, newDescription, newType);
                                    } else  {
                                        ClcMessages.showError(manager.getCurrentMainFrame(), "Illegal motif",
                                        "The entered motif does not validate as type "+newType+".");
                                    }
                                }
                                final HistoryEntry historyEntry = new HistoryEntry("Imported fasta file added as motif", manager);
                                historyEntry.addParameterEntry("Fasta file ", file.getAbsolutePath());
                                // The count is taken over all sequences read from the file,
                                // including any skipped in the loop above: 5 read and 1 rejected
                                // still records 5.
                                historyEntry.addParameterEntry("Number of motifs ", ""+fastaSequences.size());
                                mList.addHistory(historyEntry);
                                mList.endUndoAndEventBlock();
                            }

                        })
                        .done();
                fastaFileChooser.setDialogTitle("Select Fasta file");
                // The chooser filters on the fasta plugin's format. showOpenDialog then waits for
                // the user's choice, and the approver above does the import.
                fastaFileChooser.setFileFilter(getManager().getImportPluginManager().getImportPlugin(getManager(), "fasta").getImportFormat());
                fastaFileChooser.showOpenDialog(panel);
            }

			// Import shares menu position 0 with Add, in the menu only.
			@Override
			public String getName() {
				return "Import From Fasta File";
			}

			@Override
			public int getPreferredMenuLocation() {
				return 0;
			}

			@Override
			public boolean isInMenu() {
				return true;
			}

			@Override
			public boolean isInToolBar() {
				return false;
			}

			@Override
			public double getVersion() {
				return 0;
			}

			@Override
			public ClcIcon createIcon() {
				return new DefaultClcIcon("actions/browse");
			}

			@Override
			public String getClassKey() {
				return null;
			}

        };

        // Each action is initialised with the manager before it joins the group. createModelView
        // initialises the actions again before building the buttons.
        addAction.init(getManager());
        editAction.init(getManager());
        removeAction.init(getManager());
        importAction.init(getManager());
        actionGroup = new ActionGroup(getManager(), "", "", ActionGroup.AREATYPE, null);
        actionGroup.addAction(addAction);
        actionGroup.addAction(editAction);
        actionGroup.addAction(removeAction);
        actionGroup.addAction(importAction);
    }

    /**
     * Returns the text of the first selected button, which is a MotifType title that
     * MotifType.getType maps back to a type. Throws IllegalStateException when no button is
     * selected; the dialogs here preselect Simple, so they always have a selection.
     */
    final String getSelection(JRadioButton[] rs) {
        for (int i = 0; i < rs.length; i++) {
            JRadioButton button = rs[i];
            if (button.isSelected()) {
                return button.getText();
            }
        }
        throw new IllegalStateException("Nothing selected.");
    }

    // overrides popup
    protected void doPopup(MouseEvent event) {
        // Selects the row under the pointer first, so Edit and Delete in the popup act on the row
        // that was clicked rather than on an earlier selection.
        table.getSelectionModel().setSelectionInterval(table.rowAtPoint(event.getPoint()),
                table.rowAtPoint(event.getPoint()));
        actionGroup.getPopup().show(table, event.getX(), event.getY());
    }
    
    public boolean canEdit(Class<?>[] types) {
        // Accepts only a single type that is MotifList or a subclass of it; null or several types
        // are refused.
        return types != null && types.length == 1 && MotifList.class.isAssignableFrom(types[0]);
    }

    // opens the edit dialog for the double-clicked row
    protected void handleDoubleClick(int viewRow, int viewColumn) {
        // After the inherited handling, the edit dialog opens for the selected row. The null event
        // is passed on, and the edit action's execute does not read its event argument.
        super.handleDoubleClick(viewRow, viewColumn);
        editAction.actionPerformed(null);
    }

    public void deleteSelection() {
        // After the inherited deletion step, the remove action deletes the one selected row.
        super.deleteSelection();
        removeAction.actionPerformed(null);
    }
    
    protected boolean canDeleteModelRows(int[] rows) {
        // Deletion is offered for any non-null, non-empty set of rows.
        return rows != null && rows.length > 0;
    }

    protected void deleteModelRows(int[] rows) {
        // Deletion goes through removeAction, which works from the table's current selected row;
        // with the single selection set in createModelView, that is at most one row.
        removeAction.actionPerformed(null);
    }

    public boolean isDefaultEditor() {
        return true;
    }

    public String getName() {
        return "Motif List editor";
    }

    protected JComponent createModelView() {
        // The inherited table view fills the centre of a border layout, and the four action
        // buttons sit in one row below it.
        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JComponent superComponent = super.createModelView();
        topPanel.add(superComponent, BorderLayout.CENTER);
        ClcFocusPanel southPanel = new ClcFocusPanel();
        // The actions are initialised before the buttons are built from them; each button runs its
        // action when pressed.
        addAction.init(manager);
        editAction.init(manager);
        removeAction.init(manager);
        importAction.init(manager);
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton removeButton = new JButton(removeAction);
        JButton importButton = new JButton(importAction);
        // Grid columns 1 to 4 on row 1 keep the buttons in Add, Edit, Delete, Import order from
        // left to right, with 15-pixel top and bottom insets and 5-pixel side insets.
        southPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
        southPanel.add(editButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
        southPanel.add(removeButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
        southPanel.add(importButton , new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 5, 15, 5), 0, 0));
        topPanel.add(southPanel, BorderLayout.SOUTH);
        // Single selection matches the edit and delete actions, which each read only
        // getSelectedRow.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return topPanel;
    }

    protected boolean canCutModelRows(int[] rows) {

        // Cutting rows is never offered.
        return false;
    }

    public String getClassKey() {
        // This key is also the editor's help ID and matches the help reference used by the
        // dialogs' Help buttons.
        return "motiflisteditor";
    }

    public String getClcHelpId() {
        return getClassKey();
    }
}
