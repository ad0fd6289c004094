/*
 * Runs the importers of the standard Import group on files written here and checks what they
 * return. importFiles finds the action by class key among the group's actions, puts one URL per
 * file into default parameters and runs it with no input objects. One test saves objects with Java
 * serialisation and as a packed file and reads them back. Another appends a stray byte so the read
 * fails. The last builds ABIF and SCF trace files byte by byte with abif and scf and checks that
 * each becomes a sequence with its qualities.
 */
package com.zalvevio.progene.motif;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.clc.base.algorithm.parameter.ImportParameters;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.datatypes.report.ReportCompositeElement;
import com.zalvevio.api.clc.datatypes.report.ReportGraphicsElement;
import com.zalvevio.api.clc.persistence.file.PackedFile;
import com.zalvevio.api.clc.persistence.file.PackedFileImpl;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.datatypes.report.Report;
import com.zalvevio.api.free.datatypes.report.identifier.ReportIdentifier;
import com.zalvevio.baseimplementation.importplugins.NewickImportPlugin;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The Import group's importers: saved-object files (sequences, trees, reports) and sequencing trace files. */
class ImportJobsTest {
    /**
     * Started once in start; importFiles needs it to find the Import group.
     */
    private static Launcher launcher;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /**
     * orElseThrow fails the test when no action in the group has the given key.
     */
    static List<ClcObject> importFiles(String key, File... files) throws Exception {
        // Reached as the workbench offers them: in the Import group.
        ActionGroup imports = launcher.getManager().getActionManager().findActionGroup("standard_import_action_group");
        AlgoAction action = (AlgoAction) imports.getContainedActions().stream().filter(a -> a.getClassKey().equals(key))
                .findFirst().orElseThrow();
        AlgoParameters p = action.createAlgo().createNewDefaultParameterObject();
        List<ClcUrlBean> urls = new ArrayList<>();
        for (File f : files) {
            urls.add(ParameterFactoryManager.getParameterFactory().createClcUrl(f, true));
        }
        // ImportParameters wraps p, so the URLs land in the parameters that run receives.
        new ImportParameters(p, action.createAlgo().getClassKey()).filesKey.putAll(urls);
        // Importers read only from the files in the parameters, so no input objects are passed.
        return action.run(null, p);
    }

    @Test
    void savedObjectsComeBack() throws Exception {
        Sequence s = Sequence.create("s1", "ACGTTGCA", AlphabetTools.DNATYPE);
        // Region(1, 5, MINUS) is expected back as complement(2..5): the start is 0-based and the
        // end is the 1-based last position.
        Feature f = new Feature("f1", new Region(1, 5, Region.Strand.MINUS));
        f.setType("gene");
        s.addFeature(f);
        SequenceList list = SequenceList.create("proteins", List.of(Sequence.create("p1", "MKVL", AlphabetTools.PROTEINTYPE)));
        File stream = dir.resolve("objects.clc").toFile();
        // The Newick importer returns an array; its first element is the tree.
        PhyloTree tree = (PhyloTree) new NewickImportPlugin().doImport(
                new ByteArrayInputStream("((a:0.1,b:0.2):0.3,c:0.4);".getBytes(StandardCharsets.US_ASCII)), "tree", null)[0];
        FunctionPlotImpl plot = new FunctionPlotImpl("Charge");
        plot.addData(new DataSeries("p1", "pH", "Charge", new double[] {7}, new double[] {4}));
        ReportCompositeElement content = new ReportCompositeElement("Summary");
        content.addReportElement(new ReportGraphicsElement(plot));
        // Four objects are written one after another into the same stream; the import is expected
        // to return them in that order.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(stream.toPath()))) {
            out.writeObject(s);
            out.writeObject(list);
            out.writeObject(tree);
            out.writeObject(new Report("report", new ReportIdentifier("charge_report"), content));
        }
        File packed = dir.resolve("packed.clc").toFile();
        // Closing the packed file in try-with-resources completes it before the import opens it.
        try (PackedFile pf = PackedFileImpl.getPackedFile(packed)) {
            pf.writeMainObject(Sequence.create("s2", "GGCC", AlphabetTools.DNATYPE));
        }

        // Results come in file order, then in object order within a file: four from the stream and
        // one from the packed file, five in all.
        List<ClcObject> out = importFiles("ClcFormatImportAction", stream, packed);

        assertEquals(5, out.size());
        Sequence s1 = (Sequence) out.get(0);
        assertEquals("ACGTTGCA", s1.getString());
        assertEquals("gene f1 complement(2..5)", s1.getFeatures().get(0).getType() + " " + s1.getFeatures().get(0).getName()
                + " " + s1.getFeatures().get(0).getRegion().toUserString());
        assertEquals("MKVL", ((SequenceList) out.get(1)).getSequence(0).getString());
        PhyloTree t = (PhyloTree) out.get(2);
        // The last node is expected to be leaf c with its branch length 0.4 from the Newick text.
        assertEquals("c 0.4", t.getNode(t.getNodeCount() - 1).getName() + " " + t.getNode(t.getNodeCount() - 1).getBranchLength());
        Report report = (Report) out.get(3);
        assertEquals("charge_report", report.getIdentifier().getAsString());
        ReportGraphicsElement graphic = (ReportGraphicsElement) ((ReportCompositeElement) report.getContent()).getReportElements().get(0);
        // The single y value 4 of the plot has to survive the round trip through the report.
        assertEquals(4.0, ((FunctionPlotImpl) graphic.getGraphic()).getData().get(0).getY()[0]);
        assertEquals("s2 GGCC", out.get(4).getName() + " " + ((Sequence) out.get(4)).getString());
    }

    @Test
    void aDamagedSavedObjectsFileFailsTheImportInsteadOfBeingSkipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Sequence.create("s1", "ACGT", AlphabetTools.DNATYPE));
        }
        // One stray byte after the saved sequence.
        bytes.write(0);
        File damaged = dir.resolve("damaged.clc").toFile();
        // ByteArrayOutputStream ignores close, so the extra byte written after closing the object
        // stream still ends up in the file.
        Files.write(damaged.toPath(), bytes.toByteArray());

        AlgoException e = assertThrows(AlgoException.class, () -> importFiles("ClcFormatImportAction", damaged));
        // The message carries only the file name, not its path.
        assertEquals("Could not read damaged.clc", e.getMessage());
    }

    /** An ABIF file with the edited base calls (PBAS 2) and their qualities (PCON 2). */
    static byte[] abif(String bases, byte[] qualities) {
        // Layout: a header at 0, two 28-byte directory entries at offset 128, then n base letters
        // and n quality bytes. For n = 8 the buffer is 128 + 56 + 16 = 200 bytes.
        int n = bases.length();
        int dir = 128;
        ByteBuffer b = ByteBuffer.allocate(dir + 2 * 28 + 2 * n);
        b.put("ABIF".getBytes(StandardCharsets.US_ASCII)).putShort((short) 101);
        // The header's directory entry gives the count 2, the size 2 * 28 and the offset 128 of
        // the directory that follows.
        b.put("tdir".getBytes(StandardCharsets.US_ASCII)).putInt(1).putShort((short) 1023).putShort((short) 28)
                .putInt(2).putInt(2 * 28).putInt(dir).putInt(0);
        // Data starts right after the two entries; PBAS points at data and PCON at data + n, each
        // n items of n bytes.
        int data = dir + 2 * 28;
        // The gap between the header and offset 128 stays zero.
        b.position(dir);
        b.put("PBAS".getBytes(StandardCharsets.US_ASCII)).putInt(2).putShort((short) 2).putShort((short) 1)
                .putInt(n).putInt(n).putInt(data).putInt(0);
        b.put("PCON".getBytes(StandardCharsets.US_ASCII)).putInt(2).putShort((short) 2).putShort((short) 1)
                .putInt(n).putInt(n).putInt(data + n).putInt(0);
        b.put(bases.getBytes(StandardCharsets.US_ASCII)).put(qualities);
        return b.array();
    }

    /** An SCF version 3 file without samples: per base its peak, the four call probabilities and the letter. */
    static byte[] scf(String bases, int[][] probabilities) {
        // 128 header bytes plus 12 bytes per base. The first 4n, where the peaks go, stay zero;
        // then come 4n probability bytes and n letters; the last 3n bytes stay zero.
        int n = bases.length();
        ByteBuffer b = ByteBuffer.allocate(128 + 12 * n);
        // The header records the base count and the offsets used below: 128 for the base data and
        // 128 + 12n for its end.
        b.put(".scf".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(128).putInt(n).putInt(0).putInt(0)
                .putInt(128).putInt(0).putInt(128 + 12 * n).put("3.00".getBytes(StandardCharsets.US_ASCII))
                .putInt(2).putInt(0).putInt(0).putInt(0);
        // Skips the 4n peak bytes, which are left zero.
        b.position(128 + 4 * n);
        // Probabilities are written channel by channel: all n values of channel 0, then all of
        // channel 1, and so on, taken from probabilities[i][c].
        for (int c = 0; c < 4; c++) {
            for (int i = 0; i < n; i++) {
                b.put((byte) probabilities[i][c]);
            }
        }
        b.put(bases.getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    @Test
    void traceFilesBecomeSequencesWithTheirQualities() throws Exception {
        File abi = dir.resolve("read1.ab1").toFile();
        // The quality under the N, 2, must come back unchanged like the others.
        Files.write(abi.toPath(), abif("ACGTNACG", new byte[] {10, 20, 30, 40, 2, 50, 60, 70}));
        File scf = dir.resolve("read2.scf").toFile();
        Files.write(scf.toPath(), scf("GATN", new int[][] {{1, 2, 33, 4}, {44, 0, 0, 0}, {0, 0, 0, 55}, {7, 9, 8, 6}}));

        List<ClcObject> out = importFiles("TraceImportAction", abi, scf);

        Sequence r1 = (Sequence) out.get(0);
        assertEquals("read1 ACGTNACG", r1.getName() + " " + r1.getString());
        assertArrayEquals(new int[] {10, 20, 30, 40, 2, 50, 60, 70}, r1.getQualities());
        Sequence r2 = (Sequence) out.get(1);
        assertEquals("read2 GATN", r2.getName() + " " + r2.getString());
        // For each base, the expected quality is the probability in its letter's channel in A, C,
        // G, T order: G takes 33 from {1,2,33,4}, A 44, T 55. The N takes the largest of
        // {7,9,8,6}, which is 9.
        assertArrayEquals(new int[] {33, 44, 55, 9}, r2.getQualities());
    }
}
