package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.blast.BlastDatabaseEntry;
import com.zalvevio.api.base.algorithm.blast.BlastDatabaseType;
import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.clc.actions.ActionsKeys;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.ExportSequenceGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.blast.service.LocalNcbiService;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.EditorTracksTest;
import com.zalvevio.progene.editors.newsequence.actions.FeatureDialogs;
import com.zalvevio.progene.editors.sequence.actions.ProgeneExportSequenceGraphToCsvAction;
import com.zalvevio.progene.metadata.MetadataDialogs;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Toolbox jobs run from their actions through their wizards on the display, with one setting changed in the step view. */
class MoreWizardsTest {
    static {
        OnDisplay.use();
    }

    private static WorkbenchManager manager;

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        EditorTracksTest.launcher = launcher;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        FeatureDialogs.closeDialogs();
    }

    static ClcWizardDialog open(String key) throws Exception {
        AlgoAction action = (AlgoAction) manager.getActionManager().getAction(key);
        assertTrue(action != null, "no action " + key);
        OnDisplay.later(() -> action.actionPerformed(null));
        return MetadataDialogs.wizard();
    }

    @Test
    void annotateWithGffTakesTheFileTypeNameQualifierAndDuplicateChoiceFromTheStep(@TempDir Path dir) throws Exception {
        File gff = dir.resolve("a.gff3").toFile();
        // Two genes at 2..9 on the minus strand, alike once named by their locus: kept once as duplicates are ignored.
        Files.writeString(gff.toPath(), "##gff-version 3\nchr1\tsrc\tgene\t2\t9\t.\t-\t.\tID=g1;Name=alpha;locus=L7\n"
                + "chr1\tsrc\tgene\t2\t9\t.\t-\t.\tID=g2;Name=beta;locus=L7\n");
        Sequence chr1 = Sequence.create("chr1", "ACGT".repeat(5), AlphabetTools.DNATYPE);
        OnDisplay.edt(() -> manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] {chr1}));

        ClcWizardDialog wizard = open("AnnotateWithGffAlgoAction3");
        MetadataDialogs.moveToSelected(wizard, chr1);
        MetadataDialogs.press(wizard, "Next");
        // The file is picked with Browse; the step shows its path.
        AbstractButton browse = OnDisplay.edt(() -> OnDisplay.find(wizard, AbstractButton.class, b -> "Browse".equals(b.getText()) && b.isShowing()));
        OnDisplay.click(wizard, "Browse");
        MetadataDialogs.approveInFileChooser(gff);
        assertEquals(gff.getPath(), OnDisplay.edt(() -> OnDisplay.find(browse.getParent(), JTextField.class, f -> true).getText()));
        OnDisplay.edt(() -> {
            OnDisplay.find(wizard, JRadioButton.class, b -> b.getText().startsWith("Replace all annotation types")).doClick();
            FeatureDialogs.after(wizard, "Replace all annotation types with:", JTextField.class).setText("mygene");
            OnDisplay.find(wizard, JRadioButton.class, b -> b.getText().startsWith("Replace all annotation names")).doClick();
            FeatureDialogs.after(wizard, "Replace all annotation names with this qualifier (if exists):", JTextField.class).setText("locus");
            OnDisplay.find(wizard, JCheckBox.class, b -> "Ignore duplicate annotation".equals(b.getText())).doClick();
            return null;
        });
        int opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects().size();
        MetadataDialogs.press(wizard, "Finish");
        // Done when the annotated sequence is opened again.
        OnDisplay.until(() -> !wizard.isShowing() && manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects().size() > opened);

        assertEquals(1, chr1.getFeatureCount());
        Feature f = chr1.getFeatures().get(0);
        assertEquals("mygene L7 complement(2..9)", f.getType() + " " + f.getName() + " " + f.getRegion().toUserString());
    }

    @Test
    void structureDatabaseIsMadeInTheLocationChosenInTheStep(@TempDir Path dir) throws Exception {
        File first = dir.resolve("db1").toFile();
        File second = dir.resolve("db2").toFile();
        File site = dir.resolve("site").toFile();
        assertTrue(first.mkdirs() && second.mkdirs() && site.mkdirs());
        Files.writeString(new File(site, "pdb_seqres.txt").toPath(),
            ">1abc_A mol:protein length:10  TEST\nMKTAYIAKQR\n>1abc_B mol:na length:8  DNA\nACGTACGT\n");
        String[] locations = GenerateDatabaseInformation.getDatabaseLocations();
        GenerateDatabaseInformation.setDatabaseLocations(new String[] {first.getPath(), second.getPath()});
        LocalNcbiService service = LocalNcbiService.start(site);
        System.setProperty("progene.pdb.seqres.url", service.getPdbUrl() + "pdb_seqres.txt");
        try {
            ClcWizardDialog wizard = open(ActionsKeys.DOWNLOAD_SEQUENCE_TO_STRUCTURE_DATABASE_ACTIONKEY);
            // The step offers the BLAST database locations, the first one chosen; the user picks the second.
            OnDisplay.edt(() -> {
                @SuppressWarnings("unchecked")
                JComboBox<String> box = OnDisplay.find(wizard, JComboBox.class, c -> c.isShowing());
                assertEquals(List.of(first.getPath(), second.getPath()), List.of(box.getItemAt(0), box.getItemAt(1)));
                assertEquals(first.getPath(), box.getSelectedItem());
                box.setSelectedIndex(1);
                return null;
            });
            MetadataDialogs.press(wizard, "Finish");
            OnDisplay.until(() -> !wizard.isShowing() && !databasesIn(second).isEmpty());

            List<BlastDatabaseEntry> made = databasesIn(second);
            assertEquals("structure_sequences", made.get(0).getName());
            assertEquals(BlastDatabaseType.Protein, made.get(0).getType());
            assertTrue(databasesIn(first).isEmpty());
        } finally {
            service.stop();
            GenerateDatabaseInformation.setDatabaseLocations(locations);
        }
    }

    @Test
    void graphExportAsksBeforeOverwritingAndKeepsTheFileOnNo(@TempDir Path dir) throws Exception {
        Sequence s = Sequence.create("seq1", "ACGTA", AlphabetTools.DNATYPE);
        BasicIndexer indexer = new BasicIndexer() {
            public Sequence getSequence() {
                return s;
            }

            public int getViewPosition(int sequencePosition) {
                return sequencePosition;
            }

            public int getSequencePosition(int viewPosition) {
                return viewPosition;
            }

            public int getViewLength() {
                return s.getLength();
            }
        };
        // The graph: the 1-based position.
        SequencePlotInfoProviderModel graph = new SequencePlotInfoProviderModel() {
            public double getValue(BasicIndexer basicIndexer, int position, int length) {
                return position + 1;
            }

            public String getName() {
                return "pos";
            }

            public String getId() {
                return "pos";
            }

            public Color getGraphColor() {
                return Color.BLACK;
            }

            public AbstractInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
                return this;
            }
        };
        Path file = Files.writeString(dir.resolve("g.csv"), "old\n");
        manager.getEditorManager().setCurrentEditor(EditorTracksTest.sequenceView(s));
        ExportSequenceGraphAction action = (ExportSequenceGraphAction) manager.getActionManager()
                .getAction(ProgeneExportSequenceGraphToCsvAction.class.getName());
        action.setInfo(indexer, graph);
        CompletableFuture<Void> run = FeatureDialogs.start(action);
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // The file step: the folder of the existing file and its name.
        OnDisplay.until(() -> OnDisplay.find(wizard, JFileChooser.class, c -> c.isShowing()) != null);
        OnDisplay.edt(() -> {
            OnDisplay.find(wizard, JFileChooser.class, c -> true).setCurrentDirectory(dir.toFile());
            return null;
        });
        OnDisplay.until(() -> dir.toString().equals(FeatureDialogs.after(wizard, "Directory:", JLabel.class).getText()));
        OnDisplay.edt(() -> {
            FeatureDialogs.after(wizard, "Name:", JTextField.class).setText("g.csv");
            return null;
        });

        // No keeps the wizard on the file step and the file as it was; Yes writes it.
        String no = UIManager.getString("OptionPane.noButtonText");
        for (String answer : List.of(no, UIManager.getString("OptionPane.yesButtonText"))) {
            OnDisplay.click(wizard, "Finish");
            JDialog ask = OnDisplay.await(JDialog.class, d -> "File exists".equals(d.getTitle()));
            OnDisplay.click(ask, answer);
            OnDisplay.until(() -> !ask.isShowing());
            if (answer.equals(no)) {
                assertTrue(OnDisplay.edt(wizard::isShowing));
                assertEquals(List.of("old"), Files.readAllLines(file));
            }
        }
        FeatureDialogs.finished(run);
        assertFalse(OnDisplay.edt(wizard::isShowing));
        assertEquals(List.of("Position,Value", "1,1.0", "2,2.0", "3,3.0", "4,4.0", "5,5.0"), Files.readAllLines(file));
    }

    static List<BlastDatabaseEntry> databasesIn(File folder) {
        List<BlastDatabaseEntry> found = new ArrayList<>();
        for (BlastDatabaseEntry e : BlastFactory.getInstance().getDatabaseEntries(manager)) {
            if (new File(e.getLocation()).getParentFile().equals(folder.getAbsoluteFile())) {
                found.add(e);
            }
        }
        return found;
    }
}
