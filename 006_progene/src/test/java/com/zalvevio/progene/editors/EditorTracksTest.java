/*
 * Tests that the host's info-provider groups build the expected side-panel tracks, and that each
 * track's model computes the right value at every position of data built in the test. A launcher
 * is started once per class, and its manager is what every editor's init call receives.
 * sequenceView and assemblyView wrap a sequence or a cluster in an initialised editor, and models
 * turns the providers a group creates into a map from provider id to model. values and columns
 * then sample a model position by position, through an identity BasicIndexer or through the
 * assembly view's MultiIndexer. The protein test checks window means of two hydrophobicity scales.
 * The assembly test checks coverage and per-column read percentages on a small hand-built cluster.
 */
package com.zalvevio.progene.editors;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The side-panel tracks the initializer joins to the host's info-provider groups, built on data made here. */
public class EditorTracksTest {
    /**
     * Public, static and non-final because the other editor test classes overwrite it with their
     * own started launcher, so the view helpers here init editors on that launcher's manager.
     */
    public static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        // Must run before any helper builds a view, since each helper passes launcher.getManager()
        // to init.
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /** A sequence view, as the host hands it to the info-provider groups. */
    public static FreeSequenceEditor sequenceView(Sequence sequence) {
        // Anonymous subclass pins getEditorModel to this model, so anything asking the editor for
        // its model sees the given sequence and its own alphabet.
        SequenceTypeEditorModel model = new SequenceTypeEditorModel(sequence, sequence.getAlphabet());
        FreeSequenceEditor editor = new FreeSequenceEditor() {
            private static final long serialVersionUID = 1L;

            @Override
            public SequenceTypeEditorModel getEditorModel() {
                return model;
            }
        };
        // init gets a one-element object array holding just the sequence, with null as the third
        // argument.
        editor.init(launcher.getManager(), new ClcObject[] {sequence}, null);
        return editor;
    }

    /**
     * Unlike sequenceView, the model is not overridden here; the editor relies on init with the
     * cluster alone.
     */
    static FreeAssemblyEditor assemblyView(SequenceCluster cluster) {
        FreeAssemblyEditor editor = new FreeAssemblyEditor() {
            private static final long serialVersionUID = 1L;
        };
        editor.init(launcher.getManager(), new ClcObject[] {cluster}, null);
        return editor;
    }

    /**
     * Only AbstractInfoProvider instances carry a model, so other providers are dropped. A later
     * provider with the same id replaces an earlier one, and an id a group did not create is
     * simply absent, which is what the containsKey checks rely on.
     */
    static Map<String, Object> models(List<InfoProvider> providers) {
        Map<String, Object> models = new HashMap<>();
        for (InfoProvider p : providers) {
            if (p instanceof AbstractInfoProvider) {
                models.put(p.getId(), ((AbstractInfoProvider<?>) p).getInfoProviderModel());
            }
        }
        return models;
    }

    /**
     * Identity mapping: view position i is sequence position i, and the view is exactly as long as
     * the sequence, so samples line up with residues and no gaps are involved.
     */
    static BasicIndexer indexer(Sequence s) {
        return new BasicIndexer() {
            @Override
            public Sequence getSequence() {
                return s;
            }

            @Override
            public int getViewPosition(int sequencePosition) {
                return sequencePosition;
            }

            @Override
            public int getSequencePosition(int viewPosition) {
                return viewPosition;
            }

            @Override
            public int getViewLength() {
                return s.getLength();
            }
        };
    }

    /**
     * One sample per residue; each call gets a fresh identity indexer, index i and a last argument
     * of 1.
     */
    static double[] values(SequencePlotInfoProviderModel model, Sequence s) {
        double[] v = new double[s.getLength()];
        for (int i = 0; i < v.length; i++) {
            v[i] = model.getValue(indexer(s), i, 1);
        }
        return v;
    }

    @Test
    void hydrophobicityTracksGiveTheWindowMeansOfTheirScale() {
        Sequence protein = Sequence.create("p", "IIIRRRIII", AlphabetTools.PROTEINTYPE);
        Map<String, Object> tracks = models(StaticInfoProviderGroupDefinitions.PROTEIN_INFO.createInfoProviders(sequenceView(protein)));
        // PROTEIN_INFO must create exactly seven model-bearing tracks for a protein view; the map
        // is printed on failure.
        assertEquals(7, tracks.size(), tracks.toString());
        // Window 5 (the second offered length); the first and last two residues take the nearest full window.
        SequencePlotInfoProviderModel kd = (SequencePlotInfoProviderModel) tracks.get("KyteDoolittleHydroPlotInfoProvider");
        ((com.zalvevio.progene.hydroplot.AbstractHydroPlotInfoProviderModel) kd).setWindowLength(5);
        // Kyte-Doolittle I 4.5, R -4.5: IIIRR 0.9, IIRRR -0.9, IRRRI -0.9, RRRII -0.9, RRIII 0.9.
        double[] expected = {0.9, 0.9, 0.9, -0.9, -0.9, -0.9, 0.9, 0.9, 0.9};
        // Sampled after the window is set, so the new length is already in effect; tolerance 1e-6
        // absorbs rounding in the double means.
        double[] got = values(kd, protein);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], got[i], 1e-6, "position " + i);
        }
        // Hopp-Woods (I -1.8, R 3.0) with an even window of 2 rounds up to 3: IIR, IRR, RRR ...
        SequencePlotInfoProviderModel hw = (SequencePlotInfoProviderModel) tracks.get("HoppWoodsHydroPlotInfoProvider");
        ((com.zalvevio.progene.hydroplot.AbstractHydroPlotInfoProviderModel) hw).setWindowLength(2);
        // Window 3 centred on the position: position 1 averages residues 0..2 (III) to -1.8,
        // position 3 averages 2..4 (IRR) to 1.4, and position 4 averages RRR to 3.0.
        assertEquals(-1.8, hw.getValue(indexer(protein), 1, 1), 1e-6);
        assertEquals((-1.8 + 3.0 + 3.0) / 3, hw.getValue(indexer(protein), 3, 1), 1e-6);
        assertEquals(3.0, hw.getValue(indexer(protein), 4, 1), 1e-6);

        // The protein group is not offered for a nucleotide sequence.
        Sequence dna = Sequence.create("d", "ACGT", AlphabetTools.DNATYPE);
        // Same group, but a DNA view: the hydrophobicity track id must be missing from the map.
        assertFalse(models(StaticInfoProviderGroupDefinitions.PROTEIN_INFO.createInfoProviders(sequenceView(dna)))
                .containsKey("KyteDoolittleHydroPlotInfoProvider"));
    }

    static LocalAlignment read(String name, String residues, int mainStart, boolean[] main, boolean[] match) {
        return new LocalAlignment(Sequence.create(name, residues, AlphabetTools.DNATYPE), mainStart, main, 0, match);
    }

    static boolean[] all(int n) {
        boolean[] b = new boolean[n];
        java.util.Arrays.fill(b, true);
        return b;
    }

    static double[] columns(AlignmentPlotInfoProviderModel model, MultiIndexer indexer, int n) {
        double[] v = new double[n];
        for (int i = 0; i < n; i++) {
            v[i] = model.getValue(indexer, i, 1);
        }
        return v;
    }

    @Test
    void assemblyTracksGivePerColumnValuesOfTheReads() {
        // Reference of 30 bases; read a matches 0..9, read b 5..14 with a mismatch, read c is spliced
        // over 22 bases (2..23 of the reference are skipped after its first 2 bases).
        String ref = "ACGTACGTACGTACGTACGTACGTACGTAC";
        SequenceCluster cluster = new SequenceCluster("contig");
        cluster.setMainSequence(Sequence.create("ref", ref, AlphabetTools.DNATYPE));
        // Read a is ten bases identical to reference 0..9; every main and match flag is true, so
        // it has no gaps.
        LocalAlignment a = read("a", ref.substring(0, 10), 0, all(10), all(10));
        a.setPaired(true);
        a.setPairDistance(300);
        // Reference position 5 holds C, so the leading T makes b's only mismatch; it is ten bases
        // starting at main 5.
        LocalAlignment b = read("b", "T" + ref.substring(6, 15), 5, all(10), all(10));
        b.setPaired(true); // its mate did not match
        b.setNonSpecificMatch(true);
        // 26 alignment positions, all on the main sequence; match is false at 2..23, so the four
        // read bases sit at main 0, 1, 24 and 25.
        boolean[] spliceMain = all(26);
        boolean[] spliceMatch = all(26);
        for (int i = 2; i < 24; i++) {
            spliceMatch[i] = false;
        }
        LocalAlignment c = read("c", ref.substring(0, 2) + ref.substring(24, 26), 0, spliceMain, spliceMatch);
        cluster.addMatch(a);
        cluster.addMatch(b);
        cluster.addMatch(c);

        FreeAssemblyEditor view = assemblyView(cluster);
        Map<String, Object> tracks = models(StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.createInfoProviders(view));
        MultiIndexer indexer = view.getRootNode().getMultiIndexer();
        // Sampled over all 30 reference columns, with the indexer taken from the view's root node.
        double[] coverage = columns((AlignmentPlotInfoProviderModel) tracks.get("CoverageInfoProvider"), indexer, 30);
        // Column 0: a and c; column 5: a and b; column 12: b only; column 20: c skips it; column 24: c.
        assertEquals(2, coverage[0]);
        assertEquals(2, coverage[5]);
        assertEquals(1, coverage[12]);
        assertEquals(0, coverage[20]);
        assertEquals(1, coverage[24]);
        assertEquals(0, coverage[29]);

        double[] distance = columns((AlignmentPlotInfoProviderModel) tracks.get("PairedEndDistanceInfoProvider"), indexer, 30);
        // Column 3 is covered by a and c, but only a has a pair distance, so the track shows a's
        // 300.
        assertEquals(300, distance[3]);
        assertTrue(Double.isNaN(distance[12]), "no intact pair covers column 12");
        double[] single = columns((AlignmentPlotInfoProviderModel) tracks.get("PairedEndSingleReadsInfoProvider"), indexer, 30);
        // Percentages of the covering reads: column 7 has a and b, and b alone has no matched
        // mate, giving 50; column 12 has only b, giving 100.
        assertEquals(50, single[7]);
        assertEquals(100, single[12]);
        double[] nonSpecific = columns((AlignmentPlotInfoProviderModel) tracks.get("DoubleMatchInfoProvider"), indexer, 30);
        // Column 6 is covered by a and b, and only b is flagged non-specific: 1 of 2 gives 50.
        assertEquals(50, nonSpecific[6]);
        assertTrue(Double.isNaN(nonSpecific[20]), "no read covers column 20");
        double[] nonPerfect = columns((AlignmentPlotInfoProviderModel) tracks.get("NonPerfectMatchInfoProvider"), indexer, 30);
        // Only b has a mismatch (T for C at 5); the skipped intron of c is no difference.
        assertEquals(0, nonPerfect[1]);
        assertEquals(50, nonPerfect[8]);
        double[] spliced = columns((AlignmentPlotInfoProviderModel) tracks.get("SplicedMatchInfoProvider"), indexer, 30);
        // Column 0 holds a and c, with c spliced, giving 50; column 25 holds only c, giving 100.
        assertEquals(50, spliced[0]);
        assertEquals(100, spliced[25]);

        // A read with an insertion before its intron (columns 3..24 skip main 2..23) covers main 0, 1, 24 and 25.
        boolean[] insertMain = all(27);
        // Alignment position 1 is off the main sequence, so the read's T is an insertion that
        // takes no reference column.
        insertMain[1] = false;
        boolean[] insertMatch = all(27);
        for (int i = 3; i < 25; i++) {
            insertMatch[i] = false;
        }
        SequenceCluster inserted = new SequenceCluster("inserted");
        inserted.setMainSequence(Sequence.create("ref", ref, AlphabetTools.DNATYPE));
        inserted.addMatch(read("e", ref.substring(0, 1) + "T" + ref.substring(1, 2) + ref.substring(24, 26), 0, insertMain, insertMatch));
        FreeAssemblyEditor insertedView = assemblyView(inserted);
        double[] depth = columns((AlignmentPlotInfoProviderModel) models(StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO
                .createInfoProviders(insertedView)).get("CoverageInfoProvider"), insertedView.getRootNode().getMultiIndexer(), 30);
        // Depth 0 at column 2 shows the inserted base is not counted against reference position 1
        // or 2: the read covers reference 0 and 1, then 24 and 25.
        assertEquals(List.of(1.0, 1.0, 0.0, 1.0, 1.0), List.of(depth[0], depth[1], depth[2], depth[24], depth[25]));

        // An assembly without paired reads gets no paired tracks; a sequence view gets no assembly tracks.
        SequenceCluster unpaired = new SequenceCluster("unpaired");
        unpaired.setMainSequence(Sequence.create("ref", ref, AlphabetTools.DNATYPE));
        unpaired.addMatch(read("a", ref.substring(0, 10), 0, all(10), all(10)));
        // A cluster whose only read was never marked paired still gets coverage, but no paired-end
        // distance track.
        Map<String, Object> some = models(StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.createInfoProviders(assemblyView(unpaired)));
        assertTrue(some.containsKey("CoverageInfoProvider"));
        assertFalse(some.containsKey("PairedEndDistanceInfoProvider"));
        // ALIGNMENT_INFO on a plain sequence view must not produce the coverage track.
        assertFalse(models(StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.createInfoProviders(
                sequenceView(Sequence.create("d", "ACGT", AlphabetTools.DNATYPE)))).containsKey("CoverageInfoProvider"));
    }
}
