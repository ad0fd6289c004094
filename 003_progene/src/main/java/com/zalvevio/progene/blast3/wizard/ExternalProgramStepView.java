/*
 * Wizard step that picks an external BLAST program and a database, with the database list
 * following the program's subject type. getUI builds the two combo boxes once. updateUI picks the
 * program and database lists from the first selected input sequence, then restores the stored
 * program and database. commit writes the chosen program and database key back into the step
 * model's parameters. getUI must run before updateUI or commit, since both use the boxes it
 * creates. Swapping the database model always goes through the database box's setModel override,
 * which selects the first entry.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.ExternalBlastDatabase;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.blast.Btools;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExternalProgramStepView extends ClcWizardStepView {

    private ClcWizardStepLayout panel;
    private JComboBox programComboBox;
    /**
     * The four models are built once per view and swapped in and out, so each one keeps its own
     * selection between swaps.
     */
    private ComboBoxModel proteinInputProgramsModel = new DefaultComboBoxModel(BlastProgram.getProteinInputPrograms().toArray(new BlastProgram[0]));
    private ComboBoxModel nucleotideInputProgramsModel = new DefaultComboBoxModel(BlastProgram.getNucleotideInputPrograms().toArray(new BlastProgram[0]));
    private ComboBoxModel proteinDatabasesModel = new DefaultComboBoxModel(ExternalBlastDatabase.getProteinDatabases().toArray(new ExternalBlastDatabase.DatabaseHolder[0]));
    private ComboBoxModel nucleotideDatabasesModel = new DefaultComboBoxModel(ExternalBlastDatabase.getNucleotideDatabases().toArray(new ExternalBlastDatabase.DatabaseHolder[0]));
    private JComboBox databaseBox;

    /**
     * Used by index: 0 program tooltip, 1 prototype width text, 2 program label, 3 group title, 4
     * database label.
     */
    private static final String[] labelTexts = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Texts are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ExternalProgramStepView(ClcWizardStepModel model, WorkbenchManager manager) {
        super(model);
    }

    /**
     * Wraps the step's parameters, stores the selected program, then gets the external parameters
     * for that program and sets the database key on them. It always returns true and expects a
     * database to be selected, because db.getKey() is called on the selection.
     */
    public boolean commit() {
        ExternalBlastProgramAlgoParameters parameters = new ExternalBlastProgramAlgoParameters(getAlgoParameters());
        BlastProgram program;
        program = (BlastProgram)programComboBox.getSelectedItem();

        parameters.setBlastProgram(program);

        ExternalBlastDatabase.DatabaseHolder db = (ExternalBlastDatabase.DatabaseHolder)databaseBox.getSelectedItem();
        ExternalBlastParameters extParms = BlastParameterFactory.getExternalBlastParameters(program, parameters.getAlgoParameters());
        extParms.setDatabase(db.getKey());
        return true;
    }

    private AlgoParameters getAlgoParameters() {
        AlgoWizardStepModel stepModel = (AlgoWizardStepModel)getModel();
        return stepModel.getParameters();
    }

    @Override
    public JComponent getUI() {
        // The panel and both boxes are created only on the first call and the same panel is
        // returned afterwards.
        if (panel == null) {
            panel = new ClcWizardStepLayout();
            StandardLayout layout = new StandardLayout();
            panel.addComponentGroup(labelTexts[3], layout);
            JLabel programLabel = new JLabel(labelTexts[2]);
            programLabel.setToolTipText(labelTexts[0]);
            programComboBox = new JComboBox(proteinInputProgramsModel) {
                private static final long serialVersionUID = -4089654304775199550L;

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            programComboBox.addItemListener(new ItemListener() {

                // Swing fires DESELECTED for the old item before SELECTED for the new one, so this
                // field holds the program being left.
                BlastProgram previousProgram = null;

                public void itemStateChanged(ItemEvent event) {
                    BlastProgram program = (BlastProgram)event.getItem();
                    int stateChange = event.getStateChange();

                    // A deselection remembers the program being left
                    if (stateChange != ItemEvent.SELECTED) {
                        previousProgram = program;
                        return;
                    }
                    boolean isProteinInputProgram = program.isProteinSubject();
                    // Example: moving from a protein-subject program to a nucleotide-subject one
                    // gives differing flags, so the nucleotide databases are swapped in. With no
                    // previous program, or with the same subject type, the database list stays as
                    // it is.
                    if ((previousProgram != null) && (previousProgram.isProteinSubject() != isProteinInputProgram)) {
                        if (isProteinInputProgram) {
                            databaseBox.setModel(proteinDatabasesModel);
                        } else {
                            databaseBox.setModel(nucleotideDatabasesModel);
                        }
                    }
                }
            });
            // The box's width comes from this prototype text instead of from measuring every
            // program.
            programComboBox.setPrototypeDisplayValue(labelTexts[1]);
            programLabel.setLabelFor(programComboBox);
            layout.addComps(programLabel, programComboBox, StandardLayout.FILL_ACROSS);

            JLabel databaseLabel = new JLabel(labelTexts[4]);
            databaseBox = new JComboBox() {

                private static final long serialVersionUID = 1L;

                @Override
                public void setModel(ComboBoxModel model) {
                    super.setModel(model);
                    if (getModel().getSize() > 0) {
                        setSelectedIndex(0);
                    }
                }
            };

            databaseLabel.setLabelFor(databaseBox);
            layout.addComps(databaseLabel, databaseBox);
        }
        return panel;
    }

    @Override
    public void updateUI() {
        AlgoWizardStepModel stepModel = (AlgoWizardStepModel)getModel();
        // Only the first selected object decides protein versus nucleotide input, so at least one
        // object must be selected.
        boolean proteinInput = Btools.isProteinSequence(stepModel.getSelectedObjects()[0]);

        if (proteinInput) {
            programComboBox.setModel(proteinInputProgramsModel);
            databaseBox.setModel(proteinDatabasesModel);
        } else {
            programComboBox.setModel(nucleotideInputProgramsModel);
            databaseBox.setModel(nucleotideDatabasesModel);
        }

        ExternalBlastProgramAlgoParameters parameters = new ExternalBlastProgramAlgoParameters(getAlgoParameters());
        BlastProgram program = parameters.getBlastProgram();
        // If the stored program is not in this list, the non-editable box keeps its current
        // selection. The next lines therefore base the database list on what is actually selected.
        programComboBox.setSelectedItem(program);
        if (((BlastProgram)programComboBox.getSelectedItem()).isProteinSubject()) {
            databaseBox.setModel(proteinDatabasesModel);
        } else {
            databaseBox.setModel(nucleotideDatabasesModel);
        }
        ExternalBlastParameters extParms = BlastParameterFactory.getExternalBlastParameters(program, parameters.getAlgoParameters());
        // A linear search for the entry whose key equals the stored database. If none matches, the
        // first entry chosen by setModel stays selected.
        int i = 0;
        while (i < databaseBox.getItemCount()) {

            ExternalBlastDatabase.DatabaseHolder ehd = (ExternalBlastDatabase.DatabaseHolder)databaseBox.getItemAt(i);
            if (ehd.getKey().equals(extParms.getDatabase())) {
                databaseBox.setSelectedIndex(i);
                break;
            }
            i++;
        }
    }
}
