package com.zalvevio.progene.actions;

import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.algorithms.patternDiscovery.PatternDiscoveryAlgorithm;
import com.zalvevio.api.clc.datatypes.hmm.PatternHmmObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Pattern discovery: features and a table added, the trained model saved and used again. */
class PatternDiscoveryJobTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /** Four new (unsaved) DNA sequences, each with TATAAATA planted at position 10 + i. */
    static Sequence[] planted(String prefix) {
        String[] backgrounds = {"CTGCAGTCCTAGCAGTCTCGGTACCAGTC", "AGCTCCGTAGCATCCGCTAGGACTCGTCA",
            "TCCGAGCTCAGCTACGCTTGCACGATCGC", "GCACGCTCTAGCCTCGATGCTCACGCATG"};
        Sequence[] s = new Sequence[backgrounds.length];
        for (int i = 0; i < s.length; i++) {
            String b = backgrounds[i];
            s[i] = Sequence.create(prefix + i, b.substring(0, 10 + i) + "TATAAATA" + b.substring(10 + i), AlphabetTools.DNATYPE);
        }
        return s;
    }

    static void assertPatternFoundAtPlantedSite(Sequence[] seqs) {
        for (int i = 0; i < seqs.length; i++) {
            List<Feature> f = seqs[i].getFeatures();
            assertEquals(1, f.size(), seqs[i].getName());
            assertEquals("Pattern 1", f.get(0).getName());
            assertEquals(10 + i, f.get(0).getRegion().getFirstPos().getMin());
        }
    }

    @Test
    void findsThePlantedPatternThenReusesTheSavedModel() throws Exception {
        AlgorithmAction action = (AlgorithmAction) launcher.getManager().getActionManager().getAction("HmmPatternDiscoveryAction");
        Sequence[] seqs = planted("s");
        ClcObject[] out = action.run(seqs);
        assertEquals(2, out.length);
        assertEquals(4, ((GeneralClcTabular) out[0]).getRowCount());
        PatternHmmObject model = (PatternHmmObject) out[1];
        assertEquals("Model 1", model.getName());
        assertPatternFoundAtPlantedSite(seqs);

        launcher.getLocation().insertBefore(model, null, null);
        String modelId = model.getId();
        Sequence[] again = planted("t");
        ClcObject[] reused = action.run(again, a -> {
            PatternDiscoveryAlgorithm p = (PatternDiscoveryAlgorithm) a;
            p.setUseHmm(true);
            try {
                p.setChosenList(modelId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // With a chosen model only the table comes out; the same pattern is marked.
        assertEquals(1, reused.length);
        assertPatternFoundAtPlantedSite(again);
    }

    @Test
    void findsAPatternPlantedAtTheEndOfEachSequence() throws Exception {
        AlgorithmAction action = (AlgorithmAction) launcher.getManager().getActionManager().getAction("HmmPatternDiscoveryAction");
        Sequence[] seqs = planted("e");
        for (int i = 0; i < seqs.length; i++) {
            seqs[i] = Sequence.create(seqs[i].getName(), seqs[i].getString().substring(0, 10 + i) + "AAGTTGCA", AlphabetTools.DNATYPE);
        }
        action.run(seqs);
        assertPatternFoundAtPlantedSite(seqs);
    }
}
