/*
 * Checks annotating sequences from GFF3, GTF and GVF files against a running launcher. Each test
 * writes a file into its own temporary folder and passes it, with freshly built sequences, to
 * annotate. annotate looks the action up by key, fills its default parameters through
 * AnnotateWithGffParameters and runs it. The resulting features are then compared as the strings
 * that annotations renders. The shared launcher from start must exist before any helper is called.
 */
package com.zalvevio.progene.motif;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.algo.annotate.gff.AnnotateWithGffParameters;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Annotate with GFF/GTF/GVF file, on sequences made here and files written here. */
class AnnotateWithGffJobTest {
    /**
     * Started once for the whole class in start; every helper reaches the action manager through
     * it.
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
     * The length is rounded down to a multiple of four, because the sequence repeats "ACGT" length
     * / 4 times: 40 gives 40 bases, 22 would give 20.
     */
    static Sequence dna(String name, int length) {
        return Sequence.create(name, "ACGT".repeat(length / 4), AlphabetTools.DNATYPE);
    }

    /**
     * The parameter wrapper writes into p, which is what run receives; the tests pass null for
     * type and nameKey to keep the file's own types and naming.
     */
    List<ClcObject> annotate(List<? extends ClcObject> input, File file, String type, String nameKey, boolean ignoreDuplicates)
            throws Exception {
        AlgoAction action = (AlgoAction) launcher.getManager().getActionManager().getAction("AnnotateWithGffAlgoAction3");
        AlgoParameters p = action.createAlgo().createNewDefaultParameterObject();
        AnnotateWithGffParameters gp = new AnnotateWithGffParameters(p, launcher.getManager());
        gp.setFile(ClcUrlFactory.getLocalFileUrl(file.getAbsolutePath()));
        gp.setEnforcedType(type);
        gp.setKeyForNaming(nameKey);
        gp.setKeyForIgnoreDuplicates(ignoreDuplicates);
        return action.run(input, p);
    }

    /**
     * One "type name region" string per feature, in the sequence's feature order, with the region
     * in its 1-based user form.
     */
    static List<String> annotations(Sequence s) {
        List<String> out = new ArrayList<>();
        for (Feature f : s.getFeatures()) {
            out.add(f.getType() + " " + f.getName() + " " + f.getRegion().toUserString());
        }
        return out;
    }

    @Test
    void gzippedGff3RecordsBecomeAnnotationsOfTheNamedSequences() throws Exception {
        // The two CDS lines share ID cds1 and are expected to merge into one joined feature; "%20"
        // in Name is expected to come out as a space; chrX matches no input, and that is tolerated
        // because other records do match.
        String gff = "##gff-version 3\n"
                + "chr1\tsrc\tgene\t5\t20\t.\t+\t.\tID=g1;Name=gene%20A\n"
                + "chr1\tsrc\tCDS\t5\t10\t.\t+\t0\tID=cds1;Parent=g1\n"
                + "chr1\tsrc\tCDS\t15\t20\t.\t+\t0\tID=cds1;Parent=g1\n"
                + "chr2\tsrc\tgene\t3\t9\t.\t-\t.\tID=g2\n"
                + "chrX\tsrc\tgene\t1\t5\t.\t+\t.\tID=g3\n";
        File file = dir.resolve("a.gff3.gz").toFile();
        // Closing the gzip stream before the import writes its trailer; without it the file would
        // be truncated.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file.toPath()))) {
            out.write(gff.getBytes(StandardCharsets.UTF_8));
        }
        Sequence chr1 = dna("chr1", 40);
        Sequence chr2 = dna("chr2", 40);
        Sequence other = dna("other", 40);
        SequenceList list = SequenceList.create("list", Arrays.asList(chr1, chr2));

        // chr1 and chr2 are reached inside the list by their names; "other" matches no record.
        List<ClcObject> out = annotate(List.of(list, other), file, null, null, false);

        assertEquals(Arrays.asList("gene gene A 5..20", "CDS cds1 join(5..10,15..20)"), annotations(chr1));
        assertEquals(Arrays.asList("gene g2 complement(3..9)"), annotations(chr2));
        assertEquals(0, other.getFeatureCount());
        // Only the list, which received annotations, is returned; "other" is not.
        assertEquals(List.of(list), out);
        // The Parent attribute is kept as a qualifier on the merged CDS, the second feature.
        assertEquals("g1", chr1.getFeatures().get(1).getFirstAnnotation("Parent"));
    }

    @Test
    void gtfDuplicatesSkippedWhenAskedAndTypeAndNameReplaced() throws Exception {
        String gtf = "chr1\tsrc\texon\t1\t10\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\";\n"
                + "chr1\tsrc\texon\t1\t10\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\";\n";
        File file = dir.resolve("a.gtf").toFile();
        Files.writeString(file.toPath(), gtf);

        Sequence kept = dna("chr1", 20);
        // Without ignoring duplicates, both identical lines become annotations, named from
        // transcript_id.
        annotate(List.of(kept), file, null, null, false);
        assertEquals(Arrays.asList("exon T1 1..10", "exon T1 1..10"), annotations(kept));

        Sequence once = dna("chr1", 20);
        // Running twice with duplicates ignored still leaves one annotation, so duplicates are
        // also detected against annotations already on the sequence; type and name come from
        // "myexon" and gene_id.
        annotate(List.of(once), file, "myexon", "gene_id", true);
        annotate(List.of(once), file, "myexon", "gene_id", true);
        assertEquals(Arrays.asList("myexon G1 1..10"), annotations(once));
    }

    @Test
    void aFileNamingNoInputSequenceSaysSo() throws Exception {
        File file = dir.resolve("b.gvf").toFile();
        Files.writeString(file.toPath(), "##gvf-version 1.10\nchrZ\tdbSNP\tSNV\t3\t3\t.\t+\t.\tID=1;Variant_seq=A\n");
        // When no record names any input sequence, the run fails and the message names the
        // unmatched chrZ.
        Exception e = assertThrows(Exception.class, () -> annotate(List.of(dna("chr1", 20)), file, null, null, false));
        assertTrue(e.getMessage().contains("None of the sequence names") && e.getMessage().contains("chrZ"), e.getMessage());
    }
}
