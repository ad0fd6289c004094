package com.zalvevio.progene.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifType;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.editors.sequence.info.motif.MotifSearchHit;
import com.zalvevio.progene.editors.sequence.info.motif.ProgeneMotifInfoProvider;
import com.zalvevio.progene.editors.sequence.info.motif.ProgeneMotifInfoProviderModel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The motif track's side panel on a sequence view: default motifs, an added motif, hits counted and listed. */
class MotifTrackTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        EditorTracksTest.launcher = launcher;
    }

    static List<String> texts(Component c, List<String> out) {
        if (c instanceof JLabel) {
            out.add(((JLabel) c).getText());
        } else if (c instanceof AbstractButton) {
            out.add(((AbstractButton) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts(child, out);
            }
        }
        return out;
    }

    /** The panel's texts once the search started by the step has delivered its result. */
    static List<String> panelAfter(ProgeneMotifInfoProvider track, Runnable step, String expected) throws Exception {
        List<List<String>> seen = new ArrayList<>();
        SwingUtilities.invokeAndWait(step);
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(() -> seen.add(0, texts(track.getGraphComponent(), new ArrayList<>())));
            if (seen.get(0).contains(expected)) {
                return seen.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no '" + expected + "' in " + seen.get(0));
    }

    @Test
    void motifPanelCountsAndListsTheHitsOfTheDefaultAndAddedMotifs() throws Exception {
        // A His tag (six histidine codons) at 3..20, a T7 promoter at 23..42 and TTGACA at 45..50 and 52..57.
        Sequence dna = Sequence.create("vector", "GGCATCACCATCACCATCACGGTAATACGACTCACTATAGGGTTTTGACAATTGACACC", AlphabetTools.DNATYPE);
        ProgeneMotifInfoProvider track = null;
        for (InfoProvider p : StaticInfoProviderGroupDefinitions.MOTIF_INFO.createInfoProviders(EditorTracksTest.sequenceView(dna))) {
            if (p instanceof ProgeneMotifInfoProvider) {
                track = (ProgeneMotifInfoProvider) p;
            }
        }
        assertTrue(track != null, "no motif track");
        ProgeneMotifInfoProviderModel model = track.getInfoProviderModel();
        List<String> panel = panelAfter(track, () -> {
            model.setToFactory();
            model.showGraphChanged(true);
        }, "Found 2 motifs");
        assertTrue(panel.contains("<html>His tag (<b>1</b>)</html>"), panel.toString());
        assertTrue(panel.contains("<html>T7 (<b>1</b>)</html>"), panel.toString());
        assertTrue(panel.contains("<html>attB1 (<b>0</b>)</html>"), panel.toString());
        assertTrue(panel.contains("Add Motif") && panel.contains("Manage Motifs"), panel.toString());
        int his = model.getMotifListLength() - 1;
        assertEquals("His tag", model.getMotifName(his));
        assertEquals("3..20", model.getMotifSearchHits(his).get(0).getPatternMatchRegion().toUserString());

        // Adding a motif (what the Add Motif dialog confirms) searches again with it at the end of the list.
        List<Motif> motifs = model.cloneMotifList();
        motifs.add(new Motif("box", "TTGACA", "-35 box", MotifType.SIMPLE));
        panel = panelAfter(track, () -> model.setMotifList(motifs), "Found 4 motifs");
        assertTrue(panel.contains("<html>box (<b>2</b>)</html>"), panel.toString());
        List<String> listed = new ArrayList<>();
        for (MotifSearchHit hit : model.getMotifSearchHits(motifs.size() - 1)) {
            listed.add(hit.getPatternMatchRegion().toUserString());
        }
        assertEquals(List.of("45..50", "52..57"), listed);
    }
}
