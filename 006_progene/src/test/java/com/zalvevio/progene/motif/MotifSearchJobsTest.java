/*
 * Runs Motif Search from the toolbox and through the motif track model of the sequence view, and
 * checks both against the same hand-placed hits. search sets the search type and either a motif
 * list, held in memory and passed by URL, or a single motif, plus the strand, N and accuracy
 * options. It then runs the action, which adds features to the input sequences and returns a
 * table. motifTrackFindsTheSameHits feeds the same motifs to the track model and polls for its
 * hits.
 */
package com.zalvevio.progene.motif;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.actions.publickeys.PublicActionKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchAccuracy;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchType;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.editors.sequence.info.motif.ProgeneMotifInfoProviderModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Motif Search from the toolbox and the motif track of the sequence view, over a list of each motif type. */
class MotifSearchJobsTest {
    /**
     * Started once in start; action() and the track model depend on it.
     */
    private static Launcher launcher;

    // Hits by hand: GACC at 3..6 and its reverse complement GGTC at 17..20; ATG[GC] (Java) at 7..10 and,
    // on the minus strand, at 5..8 (CCAT); C-A(4)-C (PROSITE) at 11..16.
    private static final String S1 = "TTGACCATGGCAAAACGGTCAA";
    // ATGC at 5..8; on the minus strand CCAT at 3..6.
    private static final String S2 = "CCCCATGCCC";

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /**
     * Four parallel lists (names, patterns, descriptions, types) where index i across them
     * describes one motif. The track test relies on this order, because its hits[m] belongs to
     * motif m.
     */
    static MotifList motifList() {
        return new MotifList(Arrays.asList("simple", "java", "prosite"), Arrays.asList("GACC", "ATG[GC]", "C-A(4)-C"),
                Arrays.asList("a simple motif", "a regular expression", "a PROSITE pattern"),
                Arrays.asList("Simple", "Java", "Prosite"));
    }

    static AlgoAction action() {
        return (AlgoAction) launcher.getManager().getActionManager().getAction(PublicActionKeys.MOTIF_SEARCH);
    }

    static List<ClcObject> search(List<? extends ClcObject> input, MotifSearchType type, String motif, boolean bothStrands,
            boolean excludeN) throws Exception {
        // Without an explicit accuracy, only exact matches count.
        return search(input, type, motif, bothStrands, excludeN, MotifSearchAccuracy.HUNDRED);
    }

    static List<ClcObject> search(List<? extends ClcObject> input, MotifSearchType type, String motif, boolean bothStrands,
            boolean excludeN, MotifSearchAccuracy accuracy) throws Exception {
        AlgoParameters p = action().createAlgo().createNewDefaultParameterObject();
        MotifSearchParameters mp = new MotifSearchParameters(p);
        mp.motifSearchTypeKey.put(type);
        // A motif list is passed by URL and a single motif as text; with MOTIF_LIST the motif
        // argument is not used, which is why the tests pass null.
        if (type == MotifSearchType.MOTIF_LIST) {
            mp.motifListKey.put(ParameterFactoryManager.getParameterFactory().createClcUrl(motifList()));
        } else {
            mp.motifKey.put(motif);
        }
        mp.includeNegativeStrandKey.put(bothStrands);
        mp.excludeNMatchesKey.put(excludeN);
        mp.accuracyKey.put(accuracy);
        return action().run(input, p);
    }

    static List<String> hits(Sequence s) {
        List<String> out = new ArrayList<>();
        for (Feature f : s.getFeatures()) {
            out.add(f.getName() + " " + f.getRegion().toUserString());
        }
        // Natural string order makes the comparison independent of feature order; "java 7..10"
        // sorts before "java complement(5..8)" because '7' precedes 'c'.
        out.sort(null);
        return out;
    }

    @Test
    void motifSearchAnnotatesEveryHitOnBothStrandsAndListsThem() throws Exception {
        Sequence s1 = Sequence.create("s1", S1, AlphabetTools.DNATYPE);
        Sequence s2 = Sequence.create("s2", S2, AlphabetTools.DNATYPE);
        SequenceList list = SequenceList.create("two", Arrays.asList(s1, s2));

        // The search annotates s1 and s2 in place, which is why hits reads them afterwards.
        List<ClcObject> out = search(List.of(list), MotifSearchType.MOTIF_LIST, null, true, false);

        assertEquals(Arrays.asList("java 7..10", "java complement(5..8)", "prosite 11..16", "simple 3..6",
                "simple complement(17..20)"), hits(s1));
        assertEquals(Arrays.asList("java 5..8", "java complement(3..6)"), hits(s2));
        assertEquals("Motif", s1.getFeatures().get(0).getType());
        for (Feature f : s1.getFeatures()) {
            if (f.getRegion().toUserString().equals("complement(17..20)")) {
                // The minus-strand hit records the motif's text GACC as its match, not the
                // plus-strand letters GGTC.
                assertEquals("GACC", f.getFirstAnnotation("match"));
            }
        }
        GeneralClcTabular table = (GeneralClcTabular) out.get(0);
        // One row per hit across both sequences: 5 on s1 plus 2 on s2 gives 7.
        assertEquals(7, table.getRowCount());
    }

    @Test
    void plusStrandOnlyUnknownResiduesExcludedAndAccuracy() throws Exception {
        Sequence s1 = Sequence.create("s1", S1, AlphabetTools.DNATYPE);
        // With only the plus strand, the two complement hits of S1 disappear.
        search(List.of(s1), MotifSearchType.MOTIF_LIST, null, false, false);
        assertEquals(Arrays.asList("java 7..10", "prosite 11..16", "simple 3..6"), hits(s1));

        // N may stand for C: GACN matches GACC unless unknown residues are excluded.
        Sequence withN = Sequence.create("n", "GACNTGACC", AlphabetTools.DNATYPE);
        search(List.of(withN), MotifSearchType.SIMPLE, "GACC", false, false);
        assertEquals(Arrays.asList("GACC 1..4", "GACC 6..9"), hits(withN));
        // A new sequence is needed because search adds features to its input; reusing withN would
        // keep the earlier hits.
        Sequence withN2 = Sequence.create("n", "GACNTGACC", AlphabetTools.DNATYPE);
        search(List.of(withN2), MotifSearchType.SIMPLE, "GACC", false, true);
        assertEquals(Arrays.asList("GACC 6..9"), hits(withN2));

        // At 80 % four of the five residues of a simple motif suffice.
        Sequence near = Sequence.create("near", "GACCTTTGACCA", AlphabetTools.DNATYPE);
        // GACCT at 1..5 differs from GACCA only in its last residue, so 4 of 5 match; 8..12 is
        // exact.
        search(List.of(near), MotifSearchType.SIMPLE, "GACCA", false, false, MotifSearchAccuracy.EIGHTY);
        assertEquals(Arrays.asList("GACCA 1..5", "GACCA 8..12"), hits(near));
    }

    @Test
    void motifTrackFindsTheSameHits() throws Exception {
        Sequence s1 = Sequence.create("s1", S1, AlphabetTools.DNATYPE);
        ProgeneMotifInfoProviderModel model = new ProgeneMotifInfoProviderModel()
                .createClone(new SequenceTypeEditorModel(s1, s1.getAlphabet()));
        List<Motif> motifs = motifList().getMotifObjects();
        model.setIncludeNegativeStrand(true);
        model.setMotifList(motifs);
        // Switched on only after strand and motifs are set, so the track searches with the final
        // settings.
        model.setInterested(true);

        List<SequenceWrapper>[] hits = model.getHits(s1);
        // getHits may return an empty array while results are not ready; the loop polls up to 200
        // times every 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && hits.length == 0; i++) {
            Thread.sleep(25);
            hits = model.getHits(s1);
        }
        List<String> found = new ArrayList<>();
        for (int m = 0; m < hits.length; m++) {
            for (SequenceWrapper w : hits[m]) {
                // Track positions are 0-based starts with exclusive ends: simple +2-6 is the
                // annotation 3..6, and java -4-8 is complement(5..8).
                found.add(motifs.get(m).getName() + " " + (w.isReverse() ? "-" : "+") + w.getStartPosition() + "-" + w.getEndPosition());
            }
        }
        found.sort(null);
        assertEquals(Arrays.asList("java +6-10", "java -4-8", "prosite +10-16", "simple +2-6", "simple -16-20"), found);
    }
}
