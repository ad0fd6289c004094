/*
 * Drives the alignment-graph and sequence-graph CSV export actions through their wizards on the
 * display, then reads back the files they write. One launcher is started for both tests and handed
 * to EditorTracksTest, whose sequenceView builds the editor made current before each export. Each
 * test builds an indexer and a graph model by hand and sets them on the action taken from the
 * action manager. It then starts the action and walks the wizard with export, which waits for each
 * step through awaitShown. The alignment test runs the action twice, so its second wizard must be
 * told apart from the first, and that wizard opens on the choices the first run left.
 */
package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.plugins.editors.graphics.gis.actions.ExportAlignmentGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.ExportSequenceGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.EditorTracksTest;
import com.zalvevio.progene.editors.newsequence.actions.FeatureDialogs;
import com.zalvevio.progene.editors.sequence.actions.ProgeneExportAlignmentGraphToCsvAction;
import com.zalvevio.progene.editors.sequence.actions.ProgeneExportSequenceGraphToCsvAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Export Graph to CSV from an alignment and from a sequence view, through the export wizard on the display. */
class AlignmentGraphCsvExportTest {
    static {
        // Runs when the class is initialized, so it is in effect before start() creates the
        // launcher.
        OnDisplay.use();
    }

    /**
     * Set once in start() and shared by both tests.
     */
    private static WorkbenchManager manager;

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        // Both tests then call EditorTracksTest.sequenceView to build the view made current.
        EditorTracksTest.launcher = launcher;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        // The wizard lookups here accept any ClcWizardDialog, so a dialog left open by one test
        // could be taken by the next.
        FeatureDialogs.closeDialogs();
    }

    /**
     * Walks the shown wizard: the gap choice (when asked), then the file step, where the chooser opens on the suggested
     * name (in the folder of the last export, when given), the user picks a folder and types the name.
     */
    static void export(String gapChoice, Path opensIn, Path dir, String name, String expectedSuggestion) throws Exception {
        ClcWizardDialog wizard = OnDisplay.await(ClcWizardDialog.class, w -> true);
        // Null when the wizard has no gap step, as for the sequence graph; otherwise the radio
        // button is matched by its exact text before Next moves on to the file step.
        if (gapChoice != null) {
            OnDisplay.edt(() -> {
                OnDisplay.find(wizard, JRadioButton.class, b -> gapChoice.equals(b.getText())).doClick();
                return null;
            });
            OnDisplay.click(wizard, "Next");
        }
        JTextField nameField = awaitShown(wizard, () -> FeatureDialogs.after(wizard, "Name:", JTextField.class));
        // The suggestion is the name of the current view's sequence: "ref" in the alignment test
        // and "seq1" in the sequence test.
        assertEquals(expectedSuggestion, OnDisplay.edt(nameField::getText));
        JLabel directory = OnDisplay.edt(() -> FeatureDialogs.after(wizard, "Directory:", JLabel.class));
        // Null on a first export, when no earlier folder is expected; otherwise this waits until
        // the Directory label shows the remembered folder.
        if (opensIn != null) {
            awaitShown(wizard, () -> opensIn.toString().equals(directory.getText()) ? directory : null);
        }
        OnDisplay.edt(() -> {
            OnDisplay.find(wizard, JFileChooser.class, c -> true).setCurrentDirectory(dir.toFile());
            nameField.setText(name);
            return null;
        });
        // Waits until the label has followed the chooser to dir, so that Finish is pressed only
        // once the new folder is shown.
        awaitShown(wizard, () -> dir.toString().equals(directory.getText()) ? directory : null);
        OnDisplay.click(wizard, "Finish");
    }

    /**
     * Like a Supplier, but its get may throw checked exceptions, as the FeatureDialogs lookups do.
     */
    interface Lookup<T> {
        T get() throws Exception;
    }

    /**
     * Polls every 50 ms for up to 10 s, running the lookup on the event thread. A result counts
     * when it is non-null and, if it is a Component, when it is showing. AssertionError and
     * NullPointerException from the lookup count as "not there yet". Once time runs out it throws
     * an AssertionError whose message names the file step, whatever was being looked up.
     */
    static <T> T awaitShown(ClcWizardDialog wizard, Lookup<T> lookup) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            T found = OnDisplay.edt(() -> {
                try {
                    T t = lookup.get();
                    // Non-component results, such as a label returned by a text check, are
                    // accepted as soon as they are non-null.
                    return t != null && (!(t instanceof java.awt.Component) || ((java.awt.Component) t).isShowing()) ? t : null;
                } catch (AssertionError | NullPointerException e) {
                    return null;
                }
            });
            if (found != null) {
                // the name the chooser suggests is put in the field in a later turn of the event thread
                OnDisplay.edt(() -> null);
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the wizard's file step did not show");
    }

    @Test
    void alignmentGraphIsWrittenPerColumnWithGapsAndPerReferenceResidueWithout(@TempDir Path dir) throws Exception {
        // Reference ACG over 4 columns, a gap in column 2 (columns 1, 3, 4 hold A, C, G).
        Sequence ref = Sequence.create("ref", "ACG", AlphabetTools.DNATYPE);
        // Maps residue index to column: A, C and G lie in columns 0, 2 and 3, which leaves column
        // 1 as the gap.
        int[] columnOf = {0, 2, 3};
        BasicIndexer main = new BasicIndexer() {
            public Sequence getSequence() {
                return ref;
            }

            public int getViewPosition(int sequencePosition) {
                return columnOf[sequencePosition];
            }

            public int getSequencePosition(int viewPosition) {
                // Inverse of columnOf: column 0 gives 0, column 1 gives -1 for the gap, and
                // columns 2 and 3 give 1 and 2.
                return viewPosition == 1 ? -1 : viewPosition == 0 ? 0 : viewPosition - 1;
            }

            public int getViewLength() {
                return 4;
            }
        };
        // The 4 matches the view length of main.
        MultiIndexer indexer = new MultiIndexer(ref, main, List.of(), 4);
        // The graph: ten times the column number.
        AlignmentPlotInfoProviderModel graph = new AlignmentPlotInfoProviderModel() {
            // The position is a 0-based column and length is ignored: column 0 gives 10 and column
            // 3 gives 40.
            public double getValue(MultiIndexer multiIndexer, int position, int length) {
                return 10 * (position + 1);
            }

            public String getName() {
                return "g";
            }

            public String getId() {
                return "g";
            }

            public Color getGraphColor() {
                return Color.BLACK;
            }

            public AbstractInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
                return this;
            }
        };
        // The view the user exports from; its object names the file.
        manager.getEditorManager().setCurrentEditor(EditorTracksTest.sequenceView(ref));
        // Looked up by the Progene action's class name and used through the API type, whose
        // setInfo takes the indexer and the graph.
        ExportAlignmentGraphAction action = (ExportAlignmentGraphAction) manager.getActionManager()
                .getAction(ProgeneExportAlignmentGraphToCsvAction.class.getName());
        action.setInfo(indexer, graph);

        // With a reference the wizard first asks about gaps (including them at first).
        CompletableFuture<Void> run = FeatureDialogs.start(action);
        ClcWizardDialog wizard = OnDisplay.await(ClcWizardDialog.class, w -> true);
        // On a first run the gap choice starts at "including gaps".
        assertTrue(OnDisplay.edt(() -> OnDisplay.find(wizard, JRadioButton.class, b -> b.getText().equals("Export including gaps")).isSelected()));
        export("Export excluding gaps", null, dir, "without.csv", "ref");
        FeatureDialogs.finished(run);
        // Without gaps there is one row per residue, numbered from 1: the residues sit in columns
        // 0, 2 and 3, giving 10, 30 and 40. The gap column's 20 is dropped.
        assertEquals(List.of("Position,Value", "1,10.0", "2,30.0", "3,40.0"), Files.readAllLines(dir.resolve("without.csv")));

        // The next export opens on the last choices (excluding gaps, the same folder); the user picks another folder.
        run = FeatureDialogs.start(action);
        // Excludes the first wizard so that the new dialog is awaited.
        ClcWizardDialog again = OnDisplay.await(ClcWizardDialog.class, w -> w != wizard);
        // The gap choice from the first run is kept.
        assertTrue(OnDisplay.edt(() -> OnDisplay.find(again, JRadioButton.class, b -> b.getText().equals("Export excluding gaps")).isSelected()));
        Path other = Files.createDirectory(dir.resolve("other"));
        // dir is passed as opensIn, which checks that the chooser opens in the first export's
        // folder before other is picked.
        export("Export including gaps", dir, other, "with.csv", "ref");
        FeatureDialogs.finished(run);
        // With gaps every column is written: columns 1 to 4 give 10 to 40.
        assertEquals(List.of("Position,Value", "1,10.0", "2,20.0", "3,30.0", "4,40.0"), Files.readAllLines(other.resolve("with.csv")));
    }

    @Test
    void sequenceGraphIsWrittenPerResidue(@TempDir Path dir) throws Exception {
        Sequence s = Sequence.create("seq1", "ACGTA", AlphabetTools.DNATYPE);
        // Identity mapping: with no gaps, view and sequence positions are the same.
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
        // The graph: 1 on G or C, 0 elsewhere.
        SequencePlotInfoProviderModel gc = new SequencePlotInfoProviderModel() {
            // Reads the residue at the 0-based position; for ACGTA this gives 0, 1, 1, 0, 0.
            public double getValue(BasicIndexer basicIndexer, int position, int length) {
                char c = basicIndexer.getSequence().getString().charAt(position);
                return c == 'G' || c == 'C' ? 1 : 0;
            }

            public String getName() {
                return "GC";
            }

            public String getId() {
                return "GC";
            }

            public Color getGraphColor() {
                return Color.BLACK;
            }

            public AbstractInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
                return this;
            }
        };
        manager.getEditorManager().setCurrentEditor(EditorTracksTest.sequenceView(s));
        ExportSequenceGraphAction action = (ExportSequenceGraphAction) manager.getActionManager()
                .getAction(ProgeneExportSequenceGraphToCsvAction.class.getName());
        action.setInfo(indexer, gc);
        // No gap step: the wizard opens on the file step.
        CompletableFuture<Void> run = FeatureDialogs.start(action);
        // There is no gap step, so gapChoice is null, and opensIn is null because no folder is
        // expected.
        export(null, null, dir, "gc.csv", "seq1");
        FeatureDialogs.finished(run);
        // Positions are residues numbered from 1, and the values are written as doubles.
        assertEquals(List.of("Position,Value", "1,0.0", "2,1.0", "3,1.0", "4,0.0", "5,0.0"), Files.readAllLines(dir.resolve("gc.csv")));
    }
}
