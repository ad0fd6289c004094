/*
 * Checks the annotation-table actions that change data at once, with no dialog: deleting selected
 * annotations and deleting the sequences behind a selection. Each test builds sequences with
 * features, sets the action's context to a list and a selection of per-sequence features with
 * their list indices, checks isEnabled and then calls actionPerformed. The shared launcher from
 * start supplies the actions, so it must be running before action is called.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequencesAndFeatures;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The annotation-table actions that change data without asking (delete annotations or sequences). */
class AnnotationTableActionsTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    /**
     * Fails with the key in the message when no action is registered under it, rather than failing
     * later on a null.
     */
    static MultipleSequenceFeaturesAction action(String key) {
        MultipleSequenceFeaturesAction a = (MultipleSequenceFeaturesAction) launcher.getManager().getActionManager().getAction(key);
        assertTrue(a != null, "no action " + key);
        return a;
    }

    /**
     * Region(from, to) uses a 0-based start and an end that is the 1-based last position, so (0,
     * 3) covers 1..3.
     */
    static Feature feature(String name, String type, int from, int to) {
        Feature f = new Feature(name, new Region(from, to));
        f.setType(type);
        return f;
    }

    static List<String> names(Sequence s) {
        return s.getFeatures().stream().map(f -> f.getName() + ":" + f.getType()).toList();
    }

    @Test
    void deleteAnnotationsRemovesOnlyTheSelectedOnes() throws Exception {
        Sequence s1 = Sequence.create("s1", "ACGTACGTAC", AlphabetTools.DNATYPE);
        Feature a = feature("a", "gene", 0, 3);
        Feature b = feature("b", "CDS", 2, 5);
        s1.addFeature(a);
        s1.addFeature(b);
        Sequence s2 = Sequence.create("s2", "ACGT", AlphabetTools.DNATYPE);
        Feature c = feature("c", "gene", 0, 2);
        s2.addFeature(c);
        SequenceList list = SequenceList.create("list", List.of(s1, s2));

        MultipleSequenceFeaturesAction delete = action("DeleteMultipleSequenceFeatureAction");
        // Each SequenceAndFeatures pairs a sequence with its index in the list and the features
        // selected on it.
        delete.setContext(list, new SequencesAndFeatures(List.of(new SequenceAndFeatures(s1, 0, List.of(b)), new SequenceAndFeatures(s2, 1, List.of(c))), true));
        assertTrue(delete.isEnabled());
        // The action acts directly, so no event is needed.
        delete.actionPerformed(null);
        assertEquals(List.of("a:gene"), names(s1));
        // c was s2's only feature, so s2 is left with none.
        assertEquals(List.of(), names(s2));
    }

    @Test
    void deleteUnderlyingSequencesKeepsAtLeastOneSequence() throws Exception {
        Sequence s1 = Sequence.create("s1", "ACGT", AlphabetTools.DNATYPE);
        Sequence s2 = Sequence.create("s2", "GGCC", AlphabetTools.DNATYPE);
        Sequence s3 = Sequence.create("s3", "TTAA", AlphabetTools.DNATYPE);
        for (Sequence s : List.of(s1, s2, s3)) {
            s.addFeature(feature("f" + s.getName(), "gene", 0, 2));
        }
        SequenceList list = SequenceList.create("list", List.of(s1, s2, s3));
        MultipleSequenceFeaturesAction delete = action("DeleteSequencesMultipleSequenceFeatureAction");

        // Selecting every sequence of the list would empty it, so the action refuses and gives its
        // reason.
        delete.setContext(list, new SequencesAndFeatures(List.of(new SequenceAndFeatures(s1, 0, s1.getFeatures()),
                new SequenceAndFeatures(s2, 1, s2.getFeatures()), new SequenceAndFeatures(s3, 2, s3.getFeatures())), true));
        assertFalse(delete.isEnabled());
        assertEquals("At least one sequence must remain", delete.getDisabledReason());

        // Selecting only s2 leaves two sequences, so deletion is allowed.
        delete.setContext(list, new SequencesAndFeatures(List.of(new SequenceAndFeatures(s2, 1, s2.getFeatures())), true));
        assertTrue(delete.isEnabled());
        delete.actionPerformed(null);
        // The remaining sequences keep their order.
        assertEquals(List.of("s1", "s3"), list.getContainedObjects().stream().map(Sequence::getName).toList());

        // A lone sequence is no list: nothing to delete from.
        delete.setContext(s1, new SequencesAndFeatures(List.of(new SequenceAndFeatures(s1, 0, s1.getFeatures())), true));
        assertFalse(delete.isEnabled());
    }
}
