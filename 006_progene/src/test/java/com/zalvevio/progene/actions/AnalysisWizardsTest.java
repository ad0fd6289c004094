/*
 * Drives analysis jobs end to end through their wizards on the display, with one started launcher
 * and a stub navigator shared by every test. inputStep fills the shared shown list, which the
 * navigator hands out as its current objects, fires the toolbox action, waits for the wizard and
 * moves the input into the selection; throughInputStep then presses Next to reach the job's own
 * step. After a setting is changed with type, click or a direct component edit, finish presses
 * Finish, waits for the wizard to close and polls the workspace until the job has opened the
 * expected number of new objects. Each test then checks a value that only the changed setting
 * would give.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.algorithms.translation.CodonFrequencyTableStdDB;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.translation.CodonFrequencyTable;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.SimpleDotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison.PairwiseComparison;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.algorithms.pairwisecomparison.PairwiseComparisonCalculator.PairwiseComparisonTable;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.actions.modeltest.ModelTestingAction;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.newsequence.actions.FeatureDialogs;
import com.zalvevio.progene.metadata.MetadataDialogs;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The analysis jobs run from their toolbox actions through their wizards on the display: the input picked in the
 * input step, one setting changed in the job's own step view, Finish, and the result shows that setting.
 */
class AnalysisWizardsTest {
    static {
        // Runs at class load, before start, so it comes ahead of any launcher or dialog made in
        // this class.
        OnDisplay.use();
    }

    private static WorkbenchManager manager;
    private static DataLocation location;
    /**
     * The objects the stub navigator reports as current; inputStep replaces its contents before
     * each wizard, so the input step sees exactly the test's input.
     */
    private static final List<ClcObject> shown = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
        // Replaces the current navigator with a stub whose only live data is the shown list; its
        // other methods return fixed values.
        manager.getWorkspaceManager().getCurrentWorkspace().setCurrentNavigator(new Navigator() {
            @Override
            public double getVersion() {
                return 1;
            }

            @Override
            public String getClassKey() {
                return "test_navigator";
            }

            @Override
            public String getName() {
                return "Test";
            }

            @Override
            public JComponent getComponent() {
                return new JPanel();
            }

            @Override
            public PersistenceStructure[] getCurrentPersistenceStructures() {
                return new PersistenceStructure[0];
            }

            @Override
            public ClcObject[] getCurrentObjects() {
                return shown.toArray(new ClcObject[0]);
            }
        });
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @AfterEach
    void closeDialogs() throws Exception {
        FeatureDialogs.closeDialogs();
    }

    static Sequence protein(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.PROTEINTYPE);
    }

    static Sequence dna(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.DNATYPE);
    }

    /**
     * The int array gets one zero entry per row; in residues, true marks a column holding a
     * residue and false a gap.
     */
    static Alignment alignment(String name, Sequence[] rows, boolean[][] residues) {
        Alignment a = new Alignment(rows, new int[rows.length], residues);
        a.setName(name);
        return a;
    }

    /** Starts the toolbox action, picks the input in its input step and moves on to the job's own step. */
    static ClcWizardDialog throughInputStep(String key, ClcObject... input) throws Exception {
        ClcWizardDialog wizard = inputStep(key, input);
        MetadataDialogs.press(wizard, "Next");
        return wizard;
    }

    /** Starts the toolbox action and picks the input in its input step. */
    static ClcWizardDialog inputStep(String key, ClcObject... input) throws Exception {
        // Cleared first so that input from an earlier test does not stay among the navigator's
        // current objects.
        shown.clear();
        shown.addAll(Arrays.asList(input));
        ClcAction action = manager.getActionManager().getAction(key);
        OnDisplay.later(() -> action.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.moveToSelected(wizard, input);
        return wizard;
    }

    /** Finishes the wizard and returns what the job opened in the workspace. */
    static List<ClcObject> finish(ClcWizardDialog wizard, int outputs) throws Exception {
        // Counts the opened objects before Finish, so only those the job adds afterwards are
        // returned, however many were open already.
        int before = opened().size();
        MetadataDialogs.press(wizard, "Finish");
        OnDisplay.until(() -> !wizard.isShowing());
        // Returns null until at least outputs new objects are open, which keeps waitFor polling;
        // any further objects opened by then are included in the list.
        return waitFor(() -> opened().size() >= before + outputs ? opened().subList(before, opened().size()) : null);
    }

    static List<ClcObject> opened() {
        return manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
    }

    /** The value once the job running on its own thread has made it (up to 60 s). */
    static <T> T waitFor(Callable<T> result) throws Exception {
        // Polls every 50 ms. A non-null value ends the wait at once, and after 60 s without one
        // the test fails with an AssertionError. An exception thrown by the callable ends the wait
        // and reaches the test.
        long end = System.currentTimeMillis() + 60_000;
        T value;
        while ((value = result.call()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the job gave no result in time");
            }
            Thread.sleep(50);
        }
        return value;
    }

    /**
     * Sets the text field that FeatureDialogs.after finds for the label, inside OnDisplay.edt; the
     * callable returns null only because edt expects a value.
     */
    static void type(ClcWizardDialog wizard, String label, String text) throws Exception {
        OnDisplay.edt(() -> {
            FeatureDialogs.after(wizard, label, JTextField.class).setText(text);
            return null;
        });
    }

    static void click(ClcWizardDialog wizard, String text) throws Exception {
        MetadataDialogs.press(wizard, text);
    }

    @Test
    void complexityPlotUsesTheWindowSizeOfTheStep() throws Exception {
        ClcWizardDialog wizard = throughInputStep("progene.complexityplotaction2",
                dna("d", "AAAAAAAAAAAAAAAAAAAAACGTACGTACGTACGTACGTA"));
        type(wizard, "Number of residues - must be odd:", "3");
        FunctionPlotImpl plot = (FunctionPlotImpl) finish(wizard, 1).get(0);
        // 41 residues, window 3: 39 windows plus a copied value at each end (33 values with the default 11).
        assertEquals(41, plot.getData().get(0).getY().length);
    }

    @Test
    void hydrophobicityPlotAddsTheScaleTickedInTheStep() throws Exception {
        // Eleven identical residues give the same mean in every window, so the whole Hopp-Woods
        // series must be -1.8 whatever the window size.
        ClcWizardDialog wizard = throughInputStep("progene.hydroplotaction2", protein("p", "IIIIIIIIIII"));
        click(wizard, "Hopp-Woods");
        List<DataSeries> data = ((FunctionPlotImpl) finish(wizard, 1).get(0)).getData();
        // Kyte-Doolittle (the default) gives I 4.5, the ticked Hopp-Woods I -1.8, over every window.
        assertEquals(2, data.size());
        assertEquals(4.5, data.get(0).getY()[0], 1e-6);
        // The array is sized from the series itself, so the check does not depend on how many
        // windows there are.
        double[] hoppWoods = new double[data.get(1).getY().length];
        Arrays.fill(hoppWoods, -1.8);
        assertArrayEquals(hoppWoods, data.get(1).getY(), 1e-6);
    }

    @Test
    void dotPlotScoresWindowsOfTheLengthSetInTheStep() throws Exception {
        ClcWizardDialog wizard = throughInputStep("DotplotAction3", protein("a", "WWWWWWWWWWA"), protein("b", "WWWWWWWWWW"));
        type(wizard, "Window size:", "3");
        SimpleDotPlot plot = (SimpleDotPlot) finish(wizard, 1).get(0);
        // BLOSUM62: W-W 11, A-W -3; windows of three (99 with the default nine).
        assertEquals(33, plot.getScore(0, 0));
        // Offset 8 in a covers its last three residues, WWA, and offset 7 in b covers WWW: 2 * 11
        // - 3 = 19.
        assertEquals(19, plot.getScore(8, 7));
    }

    @Test
    void reverseTranslationUsesTheCodonModelChosenInTheStep() throws Exception {
        ClcWizardDialog wizard = throughInputStep("reversetranslation_action2", protein("pep", "MWKLLSA"));
        // Only the codon model is changed; the codon table is left as the step shows it.
        click(wizard, "Use only the most frequent codon");
        Sequence dna = (Sequence) finish(wizard, 1).get(0);
        // Most frequent human codons (the table the step starts with): ATG TGG AAG CTG CTG AGC GCC.
        assertEquals("ATGTGGAAGCTGCTGAGCGCC", dna.getString());

        // A table picked in the step's tree is the one used: its only codons give ATG TGG AAA TTA TTA TCT GCT.
        CodonFrequencyTable other = new CodonFrequencyTable("Test organism", 1);
        for (String codon : new String[] {"ATG", "TGG", "AAA", "TTA", "TCT", "GCT"}) {
            other.setFrequency(codon, 10);
        }
        // Added before the second wizard opens, so that wizard's tree can list the table.
        CodonFrequencyTableStdDB.getDB().addTable(other.getName(), other);
        ClcWizardDialog again = throughInputStep("reversetranslation_action2", protein("pep", "MWKLLSA"));
        click(again, "Use only the most frequent codon");
        // Selects each tree row whose last path element prints as Test organism; setSelectionRow
        // replaces the selection, so with several matches the last one stays selected.
        OnDisplay.edt(() -> {
            JTree tree = OnDisplay.find(again, JTree.class, t -> true);
            for (int row = 0; row < tree.getRowCount(); row++) {
                if ("Test organism".equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
                    tree.setSelectionRow(row);
                }
            }
            return null;
        });
        assertEquals("ATGTGGAAATTATTATCTGCT", ((Sequence) finish(again, 1).get(0)).getString());
    }

    @Test
    void patternDiscoveryPredictsAsManyPatternsAsSetInTheStepAndSearchesWithAChosenModel() throws Exception {
        ClcWizardDialog wizard = throughInputStep("HmmPatternDiscoveryAction", PatternDiscoveryJobTest.planted("s"));
        OnDisplay.edt(() -> {
            // The item 2 is passed as an Integer to the pattern count combo box.
            FeatureDialogs.after(wizard, "Number of patterns to predict:", JComboBox.class).setSelectedItem(2);
            return null;
        });
        // Three outputs are awaited: the table and one model for each of the two patterns.
        List<ClcObject> out = finish(wizard, 3);
        // The table, then one model per pattern.
        assertEquals(List.of("Model 1", "Model 2"), List.of(out.get(1).getName(), out.get(2).getName()));

        // Use existing model: the saved Model 1, browsed for in the step, marks the same pattern and makes no new model.
        location.insertBefore(out.get(1), null, null);
        Sequence[] again = PatternDiscoveryJobTest.planted("t");
        ClcWizardDialog reuse = throughInputStep("HmmPatternDiscoveryAction", again);
        click(reuse, "Use existing model");
        // The browse control is a JLabel found by its tooltip. A MOUSE_CLICKED event is dispatched
        // to it through OnDisplay.later, and the test then waits for the selector with await.
        JLabel browse = OnDisplay.edt(() -> OnDisplay.find(reuse, JLabel.class, l -> "Browse for models".equals(l.getToolTipText())));
        OnDisplay.later(() -> browse.dispatchEvent(new MouseEvent(browse, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        ObjectSelectorDialog selector = OnDisplay.await(ObjectSelectorDialog.class, d -> true);
        MetadataDialogs.moveToSelected(selector, out.get(1));
        OnDisplay.click(selector, "OK");
        OnDisplay.until(() -> !selector.isShowing());
        // One new object is awaited and exactly one is expected: the table, with no fresh model.
        List<ClcObject> table = finish(reuse, 1);
        assertEquals(1, table.size());
        PatternDiscoveryJobTest.assertPatternFoundAtPlantedSite(again);
    }

    @Test
    void joinAlignmentsFollowsTheOrderSetInTheStep() throws Exception {
        Alignment first = alignment("first", new Sequence[] {dna("x", "ACG"), dna("y", "AG")},
                new boolean[][] {{true, true, true}, {true, false, true}});
        Alignment second = alignment("second", new Sequence[] {dna("y", "TT")}, new boolean[][] {{true, true}});
        ClcWizardDialog wizard = throughInputStep("join_alignment_action", first, second);
        OnDisplay.edt(() -> {
            // Row 1 of the order table holds the second alignment, and it is selected so that the
            // arrow button moves it up.
            OnDisplay.find(wizard, JTable.class, t -> t.isShowing()).setRowSelectionInterval(1, 1);
            return null;
        });
        click(wizard, "\u2191");
        Alignment joined = (Alignment) finish(wizard, 1).get(0);
        // second before first: y comes first, x has gaps where second stood.
        assertEquals("TTA-G", joined.getGappedString(0));
        assertEquals("--ACG", joined.getGappedString(1));
    }

    @Test
    void joinAlignmentsRefusesAProteinAlignmentWithANucleotideOne() throws Exception {
        Alignment nucleotide = alignment("nucleotide", new Sequence[] {dna("x", "ACG")}, new boolean[][] {{true, true, true}});
        Alignment peptide = alignment("peptide", new Sequence[] {protein("p", "MKW")}, new boolean[][] {{true, true, true}});
        // Only inputStep is used, because the wizard must stay on the input step and show the type
        // error there.
        ClcWizardDialog wizard = inputStep("join_alignment_action", nucleotide, peptide);
        assertTrue(MetadataDialogs.labels(wizard).contains("All selected elements must be of the same type"));
        // The showing list with one element is the selection list; it holds the nucleotide
        // alignment alone, so the peptide alignment was not accepted.
        JList<?> chosen = OnDisplay.edt(() -> OnDisplay.find(wizard, JList.class, l -> l.isShowing() && l.getModel().getSize() == 1));
        assertEquals(nucleotide, chosen.getModel().getElementAt(0));
    }

    @Test
    void pairwiseComparisonLeavesOutTheComparisonUntickedInTheStep() throws Exception {
        Alignment a = alignment("aln", new Sequence[] {dna("s1", "ACGTAC"), dna("s2", "ACCTA")},
                new boolean[][] {{true, true, true, true, true, true}, {true, true, true, true, true, false}});
        ClcWizardDialog wizard = throughInputStep("PairwiseComparisonAction", a);
        // Clicking Gaps unticks that comparison, so the result holds no gaps table.
        click(wizard, "Gaps");
        PairwiseComparison c = (PairwiseComparison) finish(wizard, 1).get(0);
        assertNull(c.getTable("gaps"));
        // s1/s2 share A, C, T, A.
        assertEquals(4.0, ((PairwiseComparisonTable) c.getTable("identity")).getValue(0, 1), 1e-9);
    }

    @Test
    void maximumLikelihoodWizardBootstrapsWhenTickedInItsStep() throws Exception {
        ClcWizardDialog wizard = throughInputStep("mlalgophylogeny2", TreeJobsTest.alignment(AlphabetTools.DNATYPE, TreeJobsTest.DNA_ROWS));
        // A second Next, because the bootstrap settings are on the step after the job's first one.
        click(wizard, "Next");
        // The replicates are enabled by the bootstrap box.
        JTextField replicates = OnDisplay.edt(() -> FeatureDialogs.after(wizard, "Replicates", JTextField.class));
        assertFalse(OnDisplay.edt(replicates::isEnabled));
        OnDisplay.edt(() -> {
            // doClick ticks the box, which enables the replicates field before its text is set to
            // 10.
            FeatureDialogs.after(wizard, "Perform bootstrap analysis", JCheckBox.class).doClick();
            replicates.setText("10");
            return null;
        });
        PhyloTree tree = (PhyloTree) finish(wizard, 1).get(0);
        // The description is passed as the failure message, so a mismatch shows the whole text.
        assertTrue(tree.getDescription().contains("bootstrap values in % of 10 replicates"), tree.getDescription());
    }

    @Test
    void modelTestingLeavesOutTheHierarchicalTestsUntickedInItsStep() throws Exception {
        ClcWizardDialog wizard = throughInputStep(ModelTestingAction.class.getName(),
                TreeJobsTest.alignment(AlphabetTools.DNATYPE, TreeJobsTest.DNA_ROWS));
        // The level field starts enabled because the hLRT box starts ticked; unticking it must
        // disable the field.
        JTextField level = OnDisplay.edt(() -> FeatureDialogs.after(wizard, "Significance level of each LRT", JTextField.class));
        assertTrue(OnDisplay.edt(level::isEnabled));
        OnDisplay.edt(() -> {
            FeatureDialogs.after(wizard, "Hierarchical likelihood ratio test (hLRT)", JCheckBox.class).doClick();
            return null;
        });
        assertFalse(OnDisplay.edt(level::isEnabled));
        GeneralClcTabular table = (GeneralClcTabular) finish(wizard, 1).get(0);
        // BIC must stay in the header while hLRT is gone; the header is passed as the failure
        // message.
        assertTrue(table.getHeader().contains("BIC: ") && !table.getHeader().contains("hLRT"), table.getHeader());
    }

    @Test
    void realignSelectionUsesTheGapOpenCostOfTheStep() throws Exception {
        Alignment a = alignment("aln", new Sequence[] {dna("s1", "ACGT"), dna("s2", "CGTA")},
                new boolean[][] {{true, true, true, true}, {true, true, true, true}});
        // Selects the region on both rows, which is what Realign works on.
        a.getSelection().setRegion(new Region(0, 4));
        a.getSelection().setSequenceSelected(0, true);
        a.getSelection().setSequenceSelected(1, true);
        RealignAction realign = (RealignAction) manager.getActionManager().getAction("RealignAction");
        // The action is given an editor of a as its context before it fires, and the test then
        // goes straight to typing the gap cost without passing any input.
        realign.setContext(EditorActionJobsTest.editorOf(a), null, null);
        OnDisplay.later(() -> realign.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // Gap cost 1 (10 with the default): three matches and two gaps (+30 - 20) beat four mismatches (-40).
        type(wizard, "Gap open cost:", "1.0");
        MetadataDialogs.press(wizard, "Finish");
        OnDisplay.until(() -> !wizard.isShowing());
        // Realign changes a in place and opens nothing, so finish cannot be used; the wait ends
        // once a has grown to five columns.
        waitFor(() -> a.getLength() == 5 ? a : null);
        assertEquals("ACGT-", a.getGappedString(0));
        assertEquals("-CGTA", a.getGappedString(1));
    }
}
