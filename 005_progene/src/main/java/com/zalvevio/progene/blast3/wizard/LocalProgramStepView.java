/*
 * Wizard step for choosing a local BLAST program and what to search against: either sequences
 * picked through a dialog, or an existing BLAST database found by a scan. getUI builds the panel
 * once, scans for databases and creates the program and database combos. updateUI then fits the
 * combo models to the query objects and the stored parameters. commit writes the program and
 * target into a LocalBlastProgramAlgoParameters wrapper over the step model's AlgoParameters. The
 * browse dialog and the label helpers each build their own wrapper over those same parameters, and
 * getUI must run before updateUI, buttonCheckState or commit because the combos are created there.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastDatabaseEntry;
import com.zalvevio.api.base.algorithm.blast.BlastDatabaseType;
import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.LocalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.datatypes.bioinformatics.blastdb.BlastDb;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.toolbar.ActionIconLabel;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.NucleotideSequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.ProteinSequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.GlobalRestrictionManager;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;

public class LocalProgramStepView extends ClcWizardStepView {

    /**
     * Used only to log failures while scanning for databases.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, LocalProgramStepView.class.getSimpleName());
    /**
     * Model key under which commit stores the label of the chosen database entry, so
     * selectLastSelectedDB can pick it again later.
     */
    private static final String BM_ENTRY_NAME = "BLAST Manager entry name";
    /**
     * Null until getUI first runs; it is also the parent of the error dialogs shown by commit.
     */
    private ClcWizardStepLayout panel;
    private JComboBox<BlastProgram> programComboBox;
    /**
     * Read-only display of the chosen target objects; commit turns it red when the subject is
     * empty, and buttonCheckState or a confirmed selection sets it back to normalColor.
     */
    final JTextField databaseTextField = new JTextField();
    /**
     * The program combo starts on the union model below; updateUI switches it to the protein or
     * nucleotide list once the query objects are known.
     */
    @SuppressWarnings("unchecked")
    private final DefaultComboBoxModel<BlastProgram> proteinInputPrograms
            = new DefaultComboBoxModel<BlastProgram>((BlastProgram[]) BlastProgram.getProteinInputPrograms().toArray(new BlastProgram[]{}));
    @SuppressWarnings("unchecked")
    private final DefaultComboBoxModel<BlastProgram> nucleotideInputPrograms
            = new DefaultComboBoxModel<BlastProgram>((BlastProgram[]) BlastProgram.getNucleotideInputPrograms().toArray(new BlastProgram[]{}));
    @SuppressWarnings("unchecked")
    private final DefaultComboBoxModel<BlastProgram> nucleotideAndProteinInputPrograms
            = new DefaultComboBoxModel<BlastProgram>((BlastProgram[]) BlastProgram.getProteinAndNucleotideInputPrograms().toArray(new BlastProgram[]{}));
    /**
     * Union database model shown first; updateAccordingToProgram replaces it with proteinDbModel
     * or nucleotideDbModel.
     */
    private DefaultComboBoxModel<BlastDbComboElm> nucleotideAndProteinDbModel;
    private final WorkbenchManager manager;
    private JComboBox<BlastDbComboElm> existingDbBox;
    private final JRadioButton existingDbButton = new JRadioButton("BLAST database");
    private final JRadioButton clcObjectSubjectButton = new JRadioButton("Sequences");
    private DefaultComboBoxModel<BlastDbComboElm> nucleotideDbModel;
    private DefaultComboBoxModel<BlastDbComboElm> proteinDbModel;
    /**
     * Background of the text field captured in getUI before any state check can recolour it.
     */
    Color normalColor;

    /**
     * With Sequences selected, the browse action and text field are enabled; with BLAST database
     * selected, the database combo is enabled. If neither radio is selected, only the background
     * is reset.
     */
    public void buttonCheckState() {

        databaseTextField.setBackground(normalColor);

        if (existingDbButton.isSelected()) {
            browseAction.setEnabled(false);
            databaseTextField.setEnabled(false);
            existingDbBox.setEnabled(true);
        } else if (clcObjectSubjectButton.isSelected()) {
            browseAction.setEnabled(true);
            databaseTextField.setEnabled(true);
            existingDbBox.setEnabled(false);
        }
    }

    /**
     * The manager is kept for building parameter wrappers, opening dialogs and scanning databases.
     */
    public LocalProgramStepView(ClcWizardStepModel model, WorkbenchManager m) {
        super(model);

        manager = m;
    }

    /**
     * Returns false to keep the wizard on this step. In Sequences mode it checks the size and
     * emptiness of the subject and clears any database; in database mode it stores the chosen path
     * and entry label and sets the subject to null.
     */
    public boolean commit() {
        LocalBlastProgramAlgoParameters algoParameters = new LocalBlastProgramAlgoParameters(getAlgoParameters(), manager);

        algoParameters.setBlastProgram((BlastProgram) programComboBox.getSelectedItem());

        if (clcObjectSubjectButton.isSelected()) {
            List<ClcObject> subject = algoParameters.getSubject();

            // Example: two lists of 60000 sequences each give 120000 and are rejected; one list of
            // 60000 plus three other objects give 60003 and pass.
            int cnt = 0;
            for (ClcObject obj : subject) {
                if (obj instanceof BasicSequenceAccessible) {//this will cover both, the NucleotideSequenceList and ProteinSequenceList SequenceCluster cases
                    cnt += ((BasicSequenceAccessible) obj).getBasicSequenceAccessor().getBasicSequenceCount(SequenceType.ALL);
                } else {
                    cnt++;
                }
            }

            // The test is strictly greater than, so exactly 100000 sequences is accepted.
            if (cnt > 100000) {
                ClcMessages.showError(panel, "Error", "You have selected too many sequences for use as Database. Use Create BLAST Database with the sequences first and then use"
                        + " the created database for running BLAST.");
                return false;
            }

            // Clears the database location and name so that a database stored by an earlier commit
            // does not remain set alongside the chosen objects.
            splitPathIntoLocationAndName(algoParameters, null);
            if (subject.isEmpty()) {
                ClcMessages.showError(panel, "Oops", "Please make sure you have selected one or more sequences or a database.");
                databaseTextField.setBackground(Color.RED);
            }
            return !subject.isEmpty();
        } else {
            // Index -1 means nothing is selected, for example when the scan found no database of
            // the required type.
            int selectedIndex = existingDbBox.getSelectedIndex();
            if (selectedIndex < 0) {
                ClcMessages.showError(panel, "Oops", "Please make sure you have selected a BLAST database.");
                return false;
            }
            algoParameters.setSubject(null);
            BlastDbComboElm selectedItem = (BlastDbComboElm) existingDbBox.getSelectedItem();
            String path = selectedItem.db.getLocation();
            // The path is split into a directory URL and a database name by the static helpers of
            // LocalBlastProgramAlgoParameters.
            splitPathIntoLocationAndName(algoParameters, path);
            // Stores the visible label rather than the path; selectLastSelectedDB compares against
            // this label, so a change in how labels are built means the stored value no longer
            // matches.
            setSelectedBlastManagerDatabaseEntryName((existingDbBox.getSelectedItem()).toString());
            return true;
        }
    }

    /**
     * A null path means Sequences mode, giving a null location and an empty name.
     */
    private void splitPathIntoLocationAndName(LocalBlastProgramAlgoParameters algoParameters, String path) {
        if (path == null) {
            algoParameters.setBlastDbLocation(null);
            algoParameters.setBlastDbName("");
        } else {
            algoParameters.setBlastDbLocation(getFileUrl(LocalBlastProgramAlgoParameters.getDbLocationFromPath(path)));
            algoParameters.setBlastDbName(LocalBlastProgramAlgoParameters.getDbNameFromPath(path));
        }
    }

    /**
     * A relative path is resolved against the working directory before it becomes a local file
     * URL.
     */
    protected ClcFileUrl getFileUrl(String path) {
        File f = new File(path);
        path = f.getAbsolutePath();
        return ClcUrlFactory.getLocalFileUrl(path);
    }

    /**
     * The step model must be an AlgoWizardStepModel, otherwise this cast fails.
     */
    final AlgoParameters getAlgoParameters() {
        return ((AlgoWizardStepModel) getModel()).getParameters();
    }

    @Override
    public JComponent getUI() {

        // Built once: later calls return the same panel, so the listeners and the database scan
        // run only on the first call.
        if (panel == null) {
            panel = new ClcWizardStepLayout();

            normalColor = databaseTextField.getBackground();

            //first part - blast program
            StandardLayout compPanel = new StandardLayout();
            panel.addComponentGroup("BLAST program", compPanel);

            // Makes the two target radios exclusive; neither is selected at first, and updateUI
            // picks one.
            final ButtonGroup bg = new ButtonGroup();

            JLabel programLabel = new JLabel("Program:");
            programLabel.setToolTipText("Select which BLAST program to use");
            // Keeping the minimum size equal to the preferred size stops the layout from squeezing
            // the combo below the width of its content.
            programComboBox = new JComboBox<BlastProgram>(nucleotideAndProteinInputPrograms) {
                private static final long serialVersionUID = 3119146598534898742L;

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            programLabel.setLabelFor(programComboBox);
            compPanel.addComps(programLabel, programComboBox, StandardLayout.FILL_ACROSS);

            //second part - subjects (target)
            StandardLayout subjectPanel = new StandardLayout();

            bg.add(clcObjectSubjectButton);
            subjectPanel.addRubberComp(clcObjectSubjectButton, false);
            // Must run after programComboBox exists, since it copies that combo's preferred size
            // and adds a listener to it.
            createDBui(subjectPanel);

            bg.add(existingDbButton);
            clcObjectSubjectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    buttonCheckState();
                }
            });
            existingDbButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    buttonCheckState();
                }
            });
            panel.addComponentGroup("Target", subjectPanel);
            subjectPanel.addComp(new JLabel(" ")); //Gives a little space

            subjectPanel.addRubberComp(existingDbButton, false);
            // Scans and creates existingDbBox; this has to happen before buttonCheckState, which
            // enables or disables that combo.
            addBlastDBSelectionUI(subjectPanel);
            buttonCheckState();
        }
        return panel;
    }

    /**
     * Pairs a database entry with its label. toString returns the label, so the combo shows it and
     * the label matching in selectLastSelectedDB compares against it.
     */
    private static class BlastDbComboElm {

        BlastDatabaseEntry db;
        String desc;

        private BlastDbComboElm(BlastDatabaseEntry db, String desc) {
            this.db = db;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Scans for databases under a progress dialog and sorts the entries into protein and DNA
     * lists; entries of any other type are dropped. It then builds the three database models and
     * adds the combo to the layout.
     */
    private void addBlastDBSelectionUI(StandardLayout layout) {
        final ArrayList<BlastDatabaseEntry> blastDatabasesFromLocations = new ArrayList<BlastDatabaseEntry>();

        final ProgressMeasurer progressMeasurer = new ProgressMeasurer();
        // Any exception from the scan is only logged, leaving the list empty and the combos
        // without items; the list is read right after this call.
        BusyDialog.showBusyMessageWithProgress("Scanning available databases", manager.getCurrentMainFrame(), progressMeasurer, new Runnable() {
            @Override
            public void run() {
                try {
                    BlastFactory blastFactory = getBlastFactory();
                    blastDatabasesFromLocations.addAll(blastFactory.getDatabaseEntries(manager, progressMeasurer));
                } catch (Exception e) {
                    LOGGER.error("", e);
                }
            }
        });


        List<BlastDbComboElm> proteinDbs = new ArrayList<BlastDbComboElm>();
        List<BlastDbComboElm> nucleotideDbs = new ArrayList<BlastDbComboElm>();

        // First pass: a name seen a second time goes into duplicates. A name seen three times is
        // added twice, which does no harm because duplicates is only used with contains.
        HashSet<String> lookForDuplicates = new HashSet<String>();
        ArrayList<String> duplicates = new ArrayList<String>();
        for (BlastDatabaseEntry blastDB : blastDatabasesFromLocations) {
            String name = blastDB.getName();
            if (lookForDuplicates.contains(name)) {
                duplicates.add(name);
            } else {
                lookForDuplicates.add(name);
            }
        }

        // Duplicate names show the location instead of the description so that they can be told
        // apart. The text is cut to 50 characters and gets "..." when longer: a 62-character
        // description shows its first 50 characters plus "...", while a 50-character one is shown
        // whole.
        for (BlastDatabaseEntry blastDB : blastDatabasesFromLocations) {
            String name = blastDB.getName();
            String desc = "";
            if (duplicates.contains(name)) {
                desc = blastDB.getLocation();
            } else {
                desc = blastDB.getDescription();
            }
            String append = "";
            if (desc.length() > 50) {
                append = "...";
            }

            BlastDatabaseType type = blastDB.getType();
            if (type == BlastDatabaseType.Protein) {
                proteinDbs.add(new BlastDbComboElm(blastDB, name + " (" + type + ") - " + desc.substring(0, Math.min(desc.length(), 50)) + append));
            } else if (type == BlastDatabaseType.DNA) {
                nucleotideDbs.add(new BlastDbComboElm(blastDB, name + " (" + type + ") - " + desc.substring(0, Math.min(desc.length(), 50)) + append));
            }
        }
        // Protein and DNA entries together form the initial combo model.
        Collection<BlastDbComboElm> nucleotidesAndProteinsDbBoxElms = CreateSet.asUnionOf(proteinDbs, nucleotideDbs);
        BlastDbComboElm proteinDbBoxElms[] = proteinDbs.toArray(new BlastDbComboElm[proteinDbs.size()]);
        BlastDbComboElm nucleotideDbBoxElms[] = nucleotideDbs.toArray(new BlastDbComboElm[nucleotideDbs.size()]);

        proteinDbModel = new DefaultComboBoxModel<BlastDbComboElm>(proteinDbBoxElms);
        nucleotideDbModel = new DefaultComboBoxModel<BlastDbComboElm>(nucleotideDbBoxElms);
        nucleotideAndProteinDbModel = new DefaultComboBoxModel<BlastDbComboElm>(nucleotidesAndProteinsDbBoxElms.toArray(
                new BlastDbComboElm[nucleotidesAndProteinsDbBoxElms.size()]));
        existingDbBox = new JComboBox<BlastDbComboElm>(nucleotideAndProteinDbModel);
        layout.addRubberComp(existingDbBox, false);
        selectLastSelectedDB();
    }

    /**
     * All items are checked and the last match wins, so with two equal labels the later index is
     * selected. No stored label, or no match, leaves the current selection as it is. This runs
     * after each model swap because each model keeps its own selection.
     */
    public void selectLastSelectedDB() {
        int shallSelect = -1;
        String lookFor = getSelectedBlastManagerDatabaseEntryName();
        if (lookFor == null) {
            return;
        }
        for (int i = 0; i < existingDbBox.getItemCount(); i++) {
            if (lookFor.equals(existingDbBox.getItemAt(i).toString())) {
                shallSelect = i;
            }
        }
        if (shallSelect != -1) {
            existingDbBox.setSelectedIndex(shallSelect);
        }
    }

    /**
     * Null until a commit in database mode has stored a label.
     */
    private String getSelectedBlastManagerDatabaseEntryName() {
        return ((String) ((AlgoWizardStepModel) super.getModel()).getValue(BM_ENTRY_NAME));
    }

    private void setSelectedBlastManagerDatabaseEntryName(String string) {
        ((AlgoWizardStepModel) super.getModel()).putValue(BM_ENTRY_NAME, string);
    }

    /**
     * Opens a modal object picker limited by getDbRestrictor for the current program. On confirm
     * it writes the chosen objects as the subject and refreshes the text field.
     */
    final DefaultClcAction browseAction = new DefaultClcAction() {
        private static final long serialVersionUID = -4779144101648207126L;

        @Override
        public String getName() {
            return "Browse and select one or more sequences";
        }

        @Override
        public String getClassKey() {
            return "lksdjf";
        }

        public double getVersion() {
            return 1.0;
        }

        public ClcIcon createIcon() {
            return browseIcon;
        }

        protected void execute(ActionEvent e) {

            // The restrictor reflects the program selected at the moment of the click.
            MultiSelectRestrictor msr = getDbRestrictor();
            ObjectSelectorDialog dialog = new ObjectSelectorDialog(manager.getCurrentMainFrame(), "OK", "Cancel", manager, msr) {
                private static final long serialVersionUID = -2830351645039195244L;

                @Override
                protected void confirmPressed() {
                    super.confirmPressed();
                    ClcObject[] selectedObjects = getSelectedObjects();
                    LinkedList<ClcObject> tmplist = new LinkedList<ClcObject>();
                    // If the first chosen object is a BlastDb, only that object becomes the
                    // subject and the others are dropped; otherwise every chosen object is kept in
                    // order.
                    if (BlastDb.class.isAssignableFrom(selectedObjects[0].getClass())) {
                        tmplist.add(selectedObjects[0]);
                    } else {
                        for (int i = 0; i < selectedObjects.length; i++) {
                            tmplist.add(selectedObjects[i]);
                        }
                    }
                    // Stored in the step's parameters, so the two label helpers below, which build
                    // their own wrappers, read this new list.
                    new LocalBlastProgramAlgoParameters(getAlgoParameters(), manager).setSubject(tmplist);
                    databaseTextField.setText(getChosenSequencesLabel());
                    databaseTextField.setToolTipText(showSequenceNames());
                    // Clears the red marking left by a failed commit.
                    databaseTextField.setBackground(normalColor);
                }
            };
            // Modal, so execute returns only after the dialog is closed.
            dialog.setModal(true);
            dialog.setSize(520, 640);
            dialog.setLocationRelativeTo(manager.getCurrentMainFrame());
            dialog.setTitle(msr.getRestrictionDescription());
            dialog.setVisible(true);
        }
    };
    /**
     * Icon returned by browseAction's createIcon.
     */
    final ClcIcon browseIcon = new DefaultClcIcon("actions/browse");

    /**
     * Builds the read-only field and browse icon in one row, sized to the program combo. It also
     * hooks the program combo so that each newly selected program reruns updateAccordingToProgram.
     */
    private void createDBui(StandardLayout compPanel) {
        databaseTextField.setEditable(false);
        databaseTextField.setPreferredSize(programComboBox.getPreferredSize());
        databaseTextField.setMinimumSize(databaseTextField.getPreferredSize());
        databaseTextField.setColumns(30);

        // The action is initialised with the manager before the icon label wraps it.
        browseAction.init(manager);
        ActionIconLabel addDBButton = new ActionIconLabel(browseAction);
        addDBButton.setSize(ClcIconSize.size16);

        JPanel dbPanel = new JPanel();
        BoxLayout bl = new BoxLayout(dbPanel, BoxLayout.LINE_AXIS);
        dbPanel.setLayout(bl);
        dbPanel.add(databaseTextField);
        dbPanel.add(addDBButton);

        compPanel.addComp(dbPanel);

        programComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox also fires DESELECTED for the old item; reacting only to SELECTED
                // avoids running the update twice per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    BlastProgram blastProgram = (BlastProgram) programComboBox.getSelectedItem();
                    updateAccordingToProgram(blastProgram);
                }
            }
        });
    }

    /**
     * Brings the step in line with the model's query objects and stored parameters. It does
     * nothing until the model knows the selected objects.
     */
    public void updateUI() {
        AlgoWizardStepModel model = (AlgoWizardStepModel) super.getModel();
        if (!model.knowsSelectedObjects()) {
            return;
        }

        //first update to protein - then we update back
        programComboBox.setModel(proteinInputPrograms);
        // The database combo starts on the protein list; updateAccordingToProgram below swaps it
        // to the nucleotide list when the program needs that.
        existingDbBox.setModel(proteinDbModel);

        // The query type is judged from the first selected object only.
        ClcObject clcObject = model.getSelectedObjects()[0];
        boolean isProtein = Btools.isProtein(clcObject);

        // p comes from the protein list just installed; a nucleotide query switches the combo to
        // the nucleotide program list.
        BlastProgram p = programComboBox.getItemAt(0);
        //update only, if selection should change
        if (isProtein && !p.isProteinQuery()) {
            programComboBox.setModel(proteinInputPrograms);
        } else if (!isProtein && p.isProteinQuery()) {
            programComboBox.setModel(nucleotideInputPrograms);
        }

        LocalBlastProgramAlgoParameters localBlastAlgoParameters = new LocalBlastProgramAlgoParameters(this.getAlgoParameters(), manager);
        BlastProgram blastProgram = localBlastAlgoParameters.getBlastProgram();
        // A non-editable JComboBox ignores an item that is not in its model, so a stored program
        // from the other list leaves the current item selected.
        programComboBox.setSelectedItem(blastProgram);

        BlastProgram selectedItem = (BlastProgram) programComboBox.getSelectedItem();
        // Called directly because no SELECTED event fires when the selected item does not change.
        updateAccordingToProgram(selectedItem);
        String blastDbPath = localBlastAlgoParameters.getBlastDbPathNoExtension();

        // No stored database path means Sequences mode; otherwise the database radio is chosen and
        // the combo entry with the same location is selected.
        if (blastDbPath == null) {//no database so called subject, so selecting objects
            clcObjectSubjectButton.setSelected(true);
        } else {
            if (blastDbPath != null) {
                for (int i = 0; i < existingDbBox.getItemCount(); i++) {
                    BlastDbComboElm itemAt = existingDbBox.getItemAt(i);
                    String itemDbPath = (itemAt.db).getLocation();
                    if (blastDbPath.equals(itemDbPath)) {
                        existingDbBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
            existingDbButton.setSelected(true);
        }

        // Enables the widgets that belong to the radio chosen above.
        buttonCheckState();
    }

    /**
     * Protein-subject programs allow protein sequences, protein lists and BlastOutput; other
     * programs allow clusters, nucleotide sequences and nucleotide lists. Both reject a candidate
     * whose protein status differs from the first object already chosen, and any sequence of
     * length zero.
     */
    final MultiSelectRestrictor getDbRestrictor() {
        BlastProgram p = (BlastProgram) programComboBox.getSelectedItem();
        if (p.isProteinSubject()) {
            return new MultiSelectClassRestrictor(new Class[]{ProteinSequence.class, ProteinSequenceList.class, BlastOutput.class},
                    "Select Protein Sequences") {
                @Override
                public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                    if (currentSelectedObjects != null && (currentSelectedObjects.length > 0)) {
                        if (Btools.isProtein(currentSelectedObjects[0]) && !Btools.isProtein(candidateObject)) {
                            return false;
                        }
                        if (!Btools.isProtein(currentSelectedObjects[0]) && Btools.isProtein(candidateObject)) {
                            return false;
                        }
                    }
                    if (candidateObject instanceof Sequence) {
                        if (((Sequence) candidateObject).getLength() == 0) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        } else {
            return new MultiSelectClassRestrictor(new Class[]{SequenceCluster.class, NucleotideSequence.class, NucleotideSequenceList.class},
                    "Select Nucleotide Sequences or Contigs") {
                @Override
                public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {

                    if (currentSelectedObjects != null && (currentSelectedObjects.length > 0)) {
                        if (Btools.isProtein(currentSelectedObjects[0]) && !Btools.isProtein(candidateObject)) {
                            return false;
                        }
                        if (!Btools.isProtein(currentSelectedObjects[0]) && Btools.isProtein(candidateObject)) {
                            return false;
                        }
                    }

                    if (candidateObject instanceof Sequence) {
                        if (((Sequence) candidateObject).getLength() == 0) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }
    }

    /**
     * Builds an HTML tooltip of subject names, with a BlastDb shown by its database name. A null,
     * empty or over-1000 subject gives a prompt instead.
     */
    final String showSequenceNames() {
        final StringBuffer tmp = new StringBuffer();
        List<ClcObject> targetSeqs = new LocalBlastProgramAlgoParameters(getAlgoParameters(), manager).getSubject();
        if (targetSeqs == null || targetSeqs.isEmpty() || targetSeqs.size() > 1000) {
            return "<html>Select one or more sequences or one BLAST database you want to search against.</html>";
        }

        int wrapCounter = 0;
        tmp.append("<html>");
        for (int i = 0; i < targetSeqs.size(); i++) {
            String seqName;
            final ClcObject clcObject = targetSeqs.get(i);
            if (clcObject instanceof BlastDb) {
                seqName = "DB name: " + ((BlastDb) clcObject).getDbName();
            } else {
                seqName = clcObject.getName();
            }

            // A break is inserted before every ninth name: ten names give eight, then <br>, then
            // two.
            if (wrapCounter == 8) {
                tmp.append("<br>");
                wrapCounter = 0;
            }
            tmp.append(seqName + ", ");
            wrapCounter++;
        }
        // Cuts the final ", "; the list is not empty here, so at least one name was appended.
        String res = tmp.toString().substring(0, tmp.length() - 2);
        res += "</html>";
        return res;
    }

    /**
     * Null or empty subject gives an empty string, more than three objects give a count such as "5
     * items selected", two or three are joined as "a, b", and a single BlastDb gets the suffix "
     * (database)".
     */
    final String getChosenSequencesLabel() {
        StringBuilder res = new StringBuilder();

        List<ClcObject> chosenObjects = new LocalBlastProgramAlgoParameters(getAlgoParameters(), manager).getSubject();
        if (chosenObjects == null) {
            return res.toString();
        }

        if (chosenObjects.size() > 3) {
            return chosenObjects.size() + " items selected";
        }

        // Appends every name but the last with a separator; the last is added below only when
        // there are at least two.
        for (int i = 0; i < chosenObjects.size() - 1; i++) {
            res.append(chosenObjects.get(i).getName()).append(", ");
        }
        if (chosenObjects.size() > 1) {
            ClcObject get = chosenObjects.get(chosenObjects.size() - 1);
            res.append(get.getName());
        } else if (chosenObjects.size() == 1) {
            ClcObject clcObject = chosenObjects.get(0);

            if (BlastDb.class.isAssignableFrom(clcObject.getClass())) {
                return clcObject.getName() + " (database)";
            } else {
                return clcObject.getName();
            }
        }

        return res.toString();
    }

    /**
     * Filters the subject through the global restrictor and empties it when its first object's
     * kind no longer fits the program. It then swaps the database model to the matching type,
     * refreshes the text field and reselects any stored database path.
     */
    private void updateAccordingToProgram(BlastProgram blastProgram) {
        boolean newIsProteinSubject = blastProgram.isProteinSubject();
        LocalBlastProgramAlgoParameters localBlastAlgoParameters = new LocalBlastProgramAlgoParameters(getAlgoParameters(), manager);

        restrictSubjects(localBlastAlgoParameters);

        List<ClcObject> subject = localBlastAlgoParameters.getSubject();

        if ((subject != null) && (!subject.isEmpty())) {
            ClcObject co = subject.get(0);
            boolean oldSubjectProtein = Btools.isProtein(co);
            if (newIsProteinSubject && !oldSubjectProtein) {
                // An empty list rather than null, so the field label becomes empty and the tooltip
                // shows the prompt.
                localBlastAlgoParameters.setSubject(new ArrayList<ClcObject>());
            } else if (!newIsProteinSubject && oldSubjectProtein) {
                localBlastAlgoParameters.setSubject(new ArrayList<ClcObject>());
            }
        }

        // Models are compared by identity against the three fields built in addBlastDBSelectionUI.
        ComboBoxModel<BlastDbComboElm> model = existingDbBox.getModel();
        // The union model is also replaced, whatever the subject kind. Once replaced, it is not
        // shown again.
        if (newIsProteinSubject && (model == nucleotideDbModel || model == nucleotideAndProteinDbModel)) {
            existingDbBox.setModel(proteinDbModel);
            selectLastSelectedDB();
        } else if (!newIsProteinSubject && (model == proteinDbModel || model == nucleotideAndProteinDbModel)) {
            existingDbBox.setModel(nucleotideDbModel);
            selectLastSelectedDB();
        }

        databaseTextField.setText(getChosenSequencesLabel());
        databaseTextField.setToolTipText(showSequenceNames());
        // After a model swap, a stored path that matches an entry's location overrides the
        // selection chosen by label.
        String blastDbPath = localBlastAlgoParameters.getBlastDbPathNoExtension();
        if (blastDbPath != null) {
            for (int i = 0; i < existingDbBox.getItemCount(); i++) {
                BlastDbComboElm itemAt = existingDbBox.getItemAt(i);
                String itemDbPath = itemAt.db.getLocation();
                if (blastDbPath.equals(itemDbPath)) {
                    existingDbBox.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Drops null entries and every object the global restrictor refuses when tested alone with no
     * current selection, then writes back a new list. A null or empty subject is left untouched.
     */
    private void restrictSubjects(LocalBlastProgramAlgoParameters localBlastAlgoParameters) {

        List<ClcObject> tmpSubj = localBlastAlgoParameters.getSubject();
        if (tmpSubj == null || tmpSubj.isEmpty()) {
            return;
        }
        MultiSelectRestrictor globalRestrictor = GlobalRestrictionManager.getRestrictor();

        List<ClcObject> tmp = new ArrayList<ClcObject>();
        for (ClcObject s : tmpSubj) {
            if (s == null) {
                continue;
            }
            if (globalRestrictor.canAddObject(null, s)) {
                tmp.add(s);
            }
        }
        localBlastAlgoParameters.setSubject(tmp);
    }

    /**
     * Protected so that a subclass can supply another factory for the database scan.
     */
    protected BlastFactory getBlastFactory() {
        return BlastFactory.getInstance();
    }
}
