// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// The enzyme page: the host's enzymes, each to tick; the ticked ones are the step's output enzymes.
public class RestrictionSitesStepView1 extends ClcWizardStepView {
    /** Common enzymes: name, recognition site, cut after this many bases on the plus strand, and on the minus strand. */
    private static final Object[][] ENZYMES = {
        {"AluI", "AGCT", 2, 2}, {"BamHI", "GGATCC", 1, 5}, {"EcoRI", "GAATTC", 1, 5}, {"EcoRV", "GATATC", 3, 3},
        {"HaeIII", "GGCC", 2, 2}, {"HindIII", "AAGCTT", 1, 5}, {"KpnI", "GGTACC", 5, 1}, {"MboI", "GATC", 0, 4},
        {"NcoI", "CCATGG", 1, 5}, {"NdeI", "CATATG", 2, 4}, {"NotI", "GCGGCCGC", 2, 6}, {"PstI", "CTGCAG", 5, 1},
        {"SacI", "GAGCTC", 5, 1}, {"SalI", "GTCGAC", 1, 5}, {"SmaI", "CCCGGG", 3, 3}, {"TaqI", "TCGA", 1, 3},
        {"XbaI", "TCTAGA", 1, 5}, {"XhoI", "CTCGAG", 1, 5}};

    private final JPanel panel = new JPanel(new GridLayout(0, 3));
    private final JScrollPane ui = new JScrollPane(panel);

    public RestrictionSitesStepView1(RestrictionSitesAlgorithmStep1 model) {
        super(model);
        SequenceCutterList ticked = new SequenceCutterList();
        model.setOutputEnzymes(ticked);
        for (Object[] e : ENZYMES) {
            SequenceCutter cutter = new SequenceCutter((String) e[0], (String) e[1], new int[] {(Integer) e[2]}, new int[] {(Integer) e[3]});
            JCheckBox box = new JCheckBox(cutter.getName() + " (" + cutter.getPattern() + ")");
            box.addActionListener(a -> {
                if (box.isSelected()) {
                    ticked.add(cutter);
                } else {
                    ticked.remove(cutter);
                }
            });
            panel.add(box);
        }
    }

    @Override
    public JComponent getUI() {
        return ui;
    }
}
