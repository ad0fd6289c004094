package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.plugins.editors.graphics.gis.actions.ExportAlignmentGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.editors.sequence.actions.ExportGraphicsWizardModel;
import com.zalvevio.progene.editors.sequence.actions.ProgeneExportAlignmentGraphToCsvAction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JRadioButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Export Graph to CSV from an alignment view. The wizard's dialog cannot open without a display: its model is
 * answered through its gap step's view, and the export the action runs after Finish is called directly.
 */
class AlignmentGraphCsvExportTest {

    @Test
    void graphIsWrittenPerColumnWithGapsAndPerReferenceResidueWithout(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        // Reference ACG over 4 columns, a gap in column 2 (columns 1, 3, 4 hold A, C, G).
        Sequence ref = Sequence.create("ref", "ACG", AlphabetTools.DNATYPE);
        int[] columnOf = {0, 2, 3};
        BasicIndexer main = new BasicIndexer() {
            public Sequence getSequence() {
                return ref;
            }

            public int getViewPosition(int sequencePosition) {
                return columnOf[sequencePosition];
            }

            public int getSequencePosition(int viewPosition) {
                return viewPosition == 1 ? -1 : viewPosition == 0 ? 0 : viewPosition - 1;
            }

            public int getViewLength() {
                return 4;
            }
        };
        MultiIndexer indexer = new MultiIndexer(ref, main, List.of(), 4);
        // The graph: ten times the column number.
        AlignmentPlotInfoProviderModel graph = new AlignmentPlotInfoProviderModel() {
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
        ExportAlignmentGraphAction action = (ExportAlignmentGraphAction) manager.getActionManager()
                .getAction(ProgeneExportAlignmentGraphToCsvAction.class.getName());
        action.setInfo(indexer, graph);

        // With a reference the wizard first asks about gaps; "excluding" is what Finish then reads.
        ExportGraphicsWizardModel wizard = new ExportGraphicsWizardModel(manager, "ExportGraphics", true);
        wizard.start();
        ClcWizardStepView gapView = wizard.getCurrentStep().getView();
        JRadioButton exclude = (JRadioButton) MotifListEditorTest.find(gapView.getUI(), "Export excluding gaps");
        gapView.updateUI();
        assertTrue(wizard.includeGaps());
        exclude.setSelected(true);
        assertTrue(gapView.commit());
        assertFalse(wizard.includeGaps());

        File without = dir.resolve("without.csv").toFile();
        File with = dir.resolve("with.csv").toFile();
        for (String[] call : new String[][] {{"exportWithoutGaps", without.getPath()}, {"exportWithGaps", with.getPath()}}) {
            Method m = ProgeneExportAlignmentGraphToCsvAction.class.getDeclaredMethod(call[0], File.class);
            m.setAccessible(true);
            m.invoke(action, new File(call[1]));
        }
        assertEquals(List.of("Position,Value", "1,10.0", "2,30.0", "3,40.0"), Files.readAllLines(without.toPath()));
        assertEquals(List.of("Position,Value", "1,10.0", "2,20.0", "3,30.0", "4,40.0"), Files.readAllLines(with.toPath()));
    }
}
