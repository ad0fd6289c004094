/*
 * Starts the program once through a Launcher, with its log going to standard error, and keeps the
 * toolbox printout. The tests check that printout for menus, toolbox groups and annotation-table
 * actions. They look up the editors offered for a BLAST result and the workspace's navigators
 * through the launcher's manager. Jobs are run through the launcher's command-line entry, in the
 * same way as ./progene JOB, and their printed text is compared with expected text. The tests
 * share the launcher and the toolbox text, both set once before any test runs.
 */
package com.zalvevio.progene;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.persistence.file.PackedFile;
import com.zalvevio.api.clc.persistence.file.PackedFileImpl;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.navigation.ProGenePersistenceModelNavigator;
import com.zalvevio.progene.refdata.ReferenceDataNavigator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the program as the README does and checks what the plug-in registered, and runs jobs as ./progene JOB does. */
class StartTest {
    /**
     * Shared by every test; run() and the lookups of editors and navigators all go through it.
     */
    private static Launcher launcher;
    /**
     * The printed action tree, read once; group headers appear in brackets and their actions are
     * indented below them.
     */
    private static String toolbox;

    @BeforeAll
    static void start() throws Exception {
        // Start-up output goes straight to standard error here, so it stays visible in the build
        // log and is not checked.
        launcher = new Launcher();
        launcher.start(System.err);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        launcher.printToolbox(new PrintStream(out, true, StandardCharsets.UTF_8));
        toolbox = out.toString(StandardCharsets.UTF_8);
    }

    /** What ./progene JOB ARGS... prints. */
    static String run(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Exit code 0 is required; when a job fails, the assertion message carries everything the
        // job printed.
        assertEquals(0, launcher.run(args, new PrintStream(out, true, StandardCharsets.UTF_8)), out.toString(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void newMenuHoldsTheCreateActions() {
        // The New menu must hold both the motif list action and the workflow action, and the
        // workflow action is printed under its full class name.
        assertTrue(toolbox.contains("[New]"), toolbox);
        assertTrue(toolbox.contains("Motif List (NewMotifListAction)"), toolbox);
        assertTrue(toolbox.contains("Workflow (com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction)"), toolbox);
    }

    @Test
    void toolboxHoldsTheAnalysisActions() {
        assertTrue(toolbox.contains("[Sequence Analysis]"), toolbox);
        assertTrue(toolbox.contains("Create Motif List (CreateMotifListAction)"), toolbox);
    }

    @Test
    void annotationTableActionsStandInTheGroupsTheyName() {
        // Each group name is printed in brackets at the start of a line, with its actions indented
        // two spaces on the lines below, in registration order.
        assertTrue(toolbox.contains("[SequenceAnnotationEditorMultiSelectionActionGroup]\n"
                + "  Export Selection to GFF3 File (ExportToGffMultipleSequenceFeatureAction)\n"
                + "  Copy Sequence Names (CopySequenceNamesMultipleSequenceFeatureAction)\n"), toolbox);
        assertTrue(toolbox.contains("  Advanced Rename (RenameMultipleSequenceFeatureAction)\n"
                + "  Advanced Retype (RetypeMultipleSequenceFeatureAction)\n"
                + "  Delete Annotations (DeleteMultipleSequenceFeatureAction)\n"), toolbox);
        assertTrue(toolbox.contains("[SequenceAnnotationEditorSingleSelectionActionGroup]\n"
                + "  Edit Annotation (EditAnnotationMultipleSequenceFeatureAction)\n"), toolbox);
    }

    @Test
    void aBlastResultIsOfferedBothBlastTables() {
        // Asks for the editors that can open a BlastOutput, and compares them by display name
        // only.
        List<String> offered = launcher.getManager().getEditorManager().getSuitableEditors(new Class<?>[] {BlastOutput.class})
                .stream().map(Editor::getName).toList();
        assertTrue(offered.contains("BLAST Hit Table"), offered.toString());
        assertTrue(offered.contains("BLAST Table"), offered.toString());
    }

    @Test
    void bothNavigatorsAreInitialisedInTheWorkspaceAndTheNavigationAreaIsCurrent() {
        Workspace workspace = launcher.getManager().getWorkspaceManager().getCurrentWorkspace();
        List<Navigator> navigators = workspace.getNavigators();
        // Exactly two navigators: the persistence-model navigator first, then the reference-data
        // navigator.
        assertEquals(2, navigators.size(), navigators.toString());
        assertInstanceOf(ProGenePersistenceModelNavigator.class, navigators.get(0));
        assertInstanceOf(ReferenceDataNavigator.class, navigators.get(1));
        for (Navigator n : navigators) {
            // Both navigators must have been given the launcher's own manager.
            assertSame(launcher.getManager(), n.getManager());
        }
        // The reference-data navigator's toolbar is made in init.
        assertEquals(List.of("Collapse All", "Update All"), List.of(navigators.get(1).getNavigatorToolbar().getComponents()).stream()
                .filter(c -> c instanceof javax.swing.AbstractButton).map(c -> ((javax.swing.AbstractButton) c).getAction().getValue("Name")).toList());
        // The first navigator is the current one, and the test checks it is the same object, not
        // just an equal one.
        assertSame(navigators.get(0), workspace.getCurrentNavigator());
    }

    @Test
    void olderStyleAlignmentJobsReadAnEqualLengthFastaAsOneAlignment(@TempDir Path dir) throws Exception {
        // The rows of file a are ten characters long and those of file b four, each file with
        // gaps, so each file reads as one alignment.
        Path a = Files.writeString(dir.resolve("a.fa"), ">s1\nACGT-ACGTA\n>s2\nACGTTACG-A\n");
        Path b = Files.writeString(dir.resolve("b.fa"), ">s1\nGGCC\n>s2\nGG-C\n");
        // Rows of the same name are joined.
        assertEquals("== Alignment \"joined alignment\"\ns1\tACGT-ACGTAGGCC\ns2\tACGTTACG-AGG-C\n", run("join_alignment_action", a.toString(), b.toString()));
        // The comparison takes its name from the file name without its extension.
        String comparison = run("PairwiseComparisonAction", a.toString());
        assertTrue(comparison.startsWith("== PairwiseComparison \"a comparison\"\n"), comparison);
        // s1 and s2 have eight residues in common, and differ only where one has a gap.
        assertTrue(comparison.contains("Identity\ns1\t9.0\t8.0\ns2\t8.0\t9.0\n"), comparison);
    }

    @Test
    void aJobsInputStepRefusesWhatItsRestrictorRefuses(@TempDir Path dir) throws Exception {
        // The file of DNA rows and the file of protein rows are each valid on their own; only
        // taken together are they of mixed type.
        Path dna = Files.writeString(dir.resolve("dna.fa"), ">a\nACGT\n>b\nACGA\n");
        Path protein = Files.writeString(dir.resolve("prot.fa"), ">a\nMKWL\n>b\nMKWE\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Join Alignments takes alignments of one type only.
        assertEquals(2, launcher.run(new String[] {"join_alignment_action", dna.toString(), protein.toString()}, new PrintStream(out, true, StandardCharsets.UTF_8)));
        assertEquals("progene: All selected elements must be of the same type\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void importJobsTakeTheirFilesAsTheImportWizardHandsThemOver(@TempDir Path dir) throws Exception {
        File packed = dir.resolve("saved.clc").toFile();
        // try-with-resources closes the packed file, so it is complete on disk before the import
        // job reads it.
        try (PackedFile pf = PackedFileImpl.getPackedFile(packed)) {
            pf.writeMainObject(Sequence.create("s2", "GGCC", AlphabetTools.DNATYPE));
        }
        // The file can be passed as a bare path, or as the import parameter key followed by "="
        // and the path; both give the same sequence.
        assertEquals("== NucleotideSequence \"s2\"\nGGCC\n", run("ClcFormatImportAction", packed.toString()));
        assertEquals("== NucleotideSequence \"s2\"\nGGCC\n", run("ClcFormatImportAction", "clc_format_import.files=" + packed));
    }

    @Test
    void plotJobsPrintTheirValues(@TempDir Path dir) throws Exception {
        Path protein = Files.writeString(dir.resolve("p.fa"), ">p1\nKKKEEEL\n");
        // The first line names the plot, the second gives the series and its axes, and the third
        // holds the first data point.
        String[] charge = run("progene.chargegraphaction2", protein.toString()).split("\n");
        assertEquals("== FunctionPlotImpl \"p1 charge\"", charge[0]);
        assertEquals("# p1 (pH, Charge)", charge[1]);
        // At pH 0 the three lysines and the N-terminus are charged, and none of the acid groups.
        assertTrue(charge[2].startsWith("0.0\t3.99"), charge[2]);
        // Two identical ten-base sequences, so the dot plot compares a sequence with an exact copy
        // of itself.
        Path dna = Files.writeString(dir.resolve("d.fa"), ">a\nACGTACGTAC\n>b\nACGTACGTAC\n");
        // Windows of 9 over two positions each: only the aligned windows match (9 of 9).
        assertEquals("== SimpleDotPlot \"a vs. b\"\nthreshold -127\n9\t0\n0\t9\n", run("DotplotAction3", dna.toString()));
    }
}
