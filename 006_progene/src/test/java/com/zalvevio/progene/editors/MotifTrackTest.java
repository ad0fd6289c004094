/*
 * Drives the motif track's side panel on a sequence view through Swing, and checks both what the
 * panel shows and the model's motif list. factoryTrack finds the motif provider in the MOTIF_INFO
 * group of a view built by EditorTracksTest, resets it to the factory motifs and starts a search.
 * panelShows then polls the panel's label and button texts until an expected text appears, because
 * results arrive later than the call that starts the search. The tests click Add Motif and Manage
 * Motifs through OnDisplay helpers, fill the dialogs, and compare the found counts and hit regions
 * afterwards. The launcher started here is shared with EditorTracksTest, and any dialogs left open
 * are closed after each test.
 */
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
import com.zalvevio.api.clc.gui.SelectionComponent;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.newsequence.actions.FeatureDialogs;
import com.zalvevio.progene.gui.MotifListEditorDialogsTest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The motif track's side panel on a sequence view: default motifs, a motif added and motifs managed through its dialogs. */
class MotifTrackTest {
    static {
        // Runs when the class loads, before @BeforeAll, so display setup precedes any Swing
        // component being built.
        OnDisplay.use();
    }

    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        // Shared so EditorTracksTest.sequenceView inits its editors on this launcher's manager.
        EditorTracksTest.launcher = launcher;
    }

    /**
     * Depth-first, parent before children: labels and buttons add their text (null included), and
     * any container, buttons among them, is then searched for nested components.
     */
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
        // invokeAndWait only guarantees the step ran on the event thread; its search result comes
        // later, hence the polling.
        SwingUtilities.invokeAndWait(step);
        return panelShows(track, expected);
    }

    /** The panel's texts once they contain the expected one. */
    static List<String> panelShows(ProgeneMotifInfoProvider track, String expected) throws Exception {
        // Up to 200 snapshots 50 ms apart, about ten seconds. Each snapshot is read on the event
        // thread and put at index 0, so both the return value and the failure message use the
        // latest one.
        List<List<String>> seen = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            SwingUtilities.invokeAndWait(() -> seen.add(0, texts(track.getGraphComponent(), new ArrayList<>())));
            if (seen.get(0).contains(expected)) {
                return seen.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no '" + expected + "' in " + seen.get(0));
    }

    /** The motif track of a view of this sequence, with the default motifs searched. */
    static ProgeneMotifInfoProvider factoryTrack(Sequence sequence, String found) throws Exception {
        // If the group created more than one motif provider, the last one wins.
        ProgeneMotifInfoProvider track = null;
        for (InfoProvider p : StaticInfoProviderGroupDefinitions.MOTIF_INFO.createInfoProviders(EditorTracksTest.sequenceView(sequence))) {
            if (p instanceof ProgeneMotifInfoProvider) {
                track = (ProgeneMotifInfoProvider) p;
            }
        }
        assertTrue(track != null, "no motif track");
        ProgeneMotifInfoProviderModel model = track.getInfoProviderModel();
        // Resetting to the factory list and signalling the graph change on the event thread starts
        // the search; the call returns only once the found text shows.
        panelAfter(track, () -> {
            model.setToFactory();
            model.showGraphChanged(true);
        }, found);
        return track;
    }

    static List<String> names(ProgeneMotifInfoProviderModel model) {
        List<String> names = new ArrayList<>();
        for (Motif m : model.getMotifList()) {
            names.add(m.getName());
        }
        return names;
    }

    @AfterEach
    void closeDialogs() throws Exception {
        FeatureDialogs.closeDialogs();
    }

    @Test
    void motifPanelCountsAndListsTheHitsOfTheDefaultAndAddedMotifs() throws Exception {
        // A His tag (six histidine codons) at 3..20, a T7 promoter at 23..42 and TTGACA at 45..50 and 52..57.
        Sequence dna = Sequence.create("vector", "GGCATCACCATCACCATCACGGTAATACGACTCACTATAGGGTTTTGACAATTGACACC", AlphabetTools.DNATYPE);
        // The found count totals hits, not motifs: one His tag hit plus one T7 hit gives 2, and
        // attB1 with 0 hits adds nothing.
        ProgeneMotifInfoProvider track = factoryTrack(dna, "Found 2 motifs");
        ProgeneMotifInfoProviderModel model = track.getInfoProviderModel();
        List<String> panel = panelShows(track, "Found 2 motifs");
        assertTrue(panel.contains("<html>His tag (<b>1</b>)</html>"), panel.toString());
        assertTrue(panel.contains("<html>T7 (<b>1</b>)</html>"), panel.toString());
        assertTrue(panel.contains("<html>attB1 (<b>0</b>)</html>"), panel.toString());
        assertTrue(panel.contains("Add Motif") && panel.contains("Manage Motifs"), panel.toString());
        // His tag is expected last in the factory list; its region is printed 1-based and
        // inclusive.
        int his = model.getMotifListLength() - 1;
        assertEquals("His tag", model.getMotifName(his));
        assertEquals("3..20", model.getMotifSearchHits(his).get(0).getPatternMatchRegion().toUserString());
        // Kept to prove the refused motif below leaves the list length unchanged.
        int before = model.getMotifListLength();

        // The Add Motif dialog refuses a motif that is no valid Simple motif and stays open.
        OnDisplay.click(track.getGraphComponent(), "Add Motif");
        ClcDialog add = OnDisplay.await(ClcDialog.class, d -> "Add motif".equals(d.getTitle()));
        // Fill arguments are name, motif text, description and motif type, in that order.
        MotifListEditorDialogsTest.fill(add, "box", "TTG-ACA", "-35 box", "Simple motif");
        OnDisplay.click(add, "OK");
        JDialog error = OnDisplay.await(JDialog.class, d -> "Illegal motif".equals(d.getTitle()));
        assertEquals("The entered motif does not validate as type Simple motif.",
                OnDisplay.edt(() -> OnDisplay.find(error, JOptionPane.class, p -> true).getMessage()));
        // The OK button's label is read from the look and feel, so the click matches whatever text
        // the option pane uses.
        OnDisplay.click(error, UIManager.getString("OptionPane.okButtonText"));
        // The error closes while the Add dialog stays open for another try.
        OnDisplay.until(() -> !error.isShowing() && add.isShowing());
        assertEquals(before, model.getMotifListLength());

        // A valid motif closes it; the track searches again with the motif at the end of the list.
        MotifListEditorDialogsTest.fill(add, "box", "TTGACA", "-35 box", "Simple motif");
        OnDisplay.click(add, "OK");
        OnDisplay.until(() -> !add.isShowing());
        // Adding box's two hits to the earlier 1 + 1 makes the panel report 4.
        panel = panelShows(track, "Found 4 motifs");
        assertTrue(panel.contains("<html>box (<b>2</b>)</html>"), panel.toString());
        assertEquals(before + 1, model.getMotifListLength());
        // The new motif is appended, so it sits at the old list length.
        Motif box = model.getMotifList().get(before);
        assertEquals(List.of("box", "TTGACA", "-35 box", MotifType.SIMPLE),
                List.of(box.getName(), box.getMotif(), box.getDescription(), box.getType()));
        List<String> listed = new ArrayList<>();
        for (MotifSearchHit hit : model.getMotifSearchHits(before)) {
            listed.add(hit.getPatternMatchRegion().toUserString());
        }
        assertEquals(List.of("45..50", "52..57"), listed);
    }

    @Test
    void manageMotifsKeepsTheMotifsLeftChosenOnFinishAndNothingOnCancel() throws Exception {
        // Shorter sequence with only the His tag and T7 sites, so the factory search finds 2.
        Sequence dna = Sequence.create("vector", "GGCATCACCATCACCATCACGGTAATACGACTCACTATAGGGTT", AlphabetTools.DNATYPE);
        ProgeneMotifInfoProvider track = factoryTrack(dna, "Found 2 motifs");
        ProgeneMotifInfoProviderModel model = track.getInfoProviderModel();
        List<String> defaults = names(model);
        List<String> withoutHisTag = new ArrayList<>(defaults);
        withoutHisTag.remove("His tag");

        // Cancel runs first on the same model: it must leave the defaults intact before Finish
        // applies the removal.
        for (String button : List.of("Cancel", "Finish")) {
            OnDisplay.click(track.getGraphComponent(), "Manage Motifs");
            ClcWizardDialog wizard = OnDisplay.await(ClcWizardDialog.class, d -> true);
            // Inside the selection component, the first JTable found is taken as the left side and
            // the chosen table is the other one; the lookup runs on the event thread.
            JTable chosen = OnDisplay.edt(() -> {
                SelectionComponent<?> selection = OnDisplay.find(wizard, SelectionComponent.class, c -> true);
                JTable left = OnDisplay.find(selection, JTable.class, t -> true);
                return OnDisplay.find(selection, JTable.class, t -> t != left);
            });
            // The wizard opens with the track's motifs chosen; His tag is moved back to the left side.
            assertEquals(defaults.size(), OnDisplay.edt(chosen::getRowCount));
            OnDisplay.edt(() -> {
                // Assumes the chosen table lists the motifs in model order, so His tag's row there
                // equals its index in defaults.
                int row = defaults.indexOf("His tag");
                assertEquals("His tag", chosen.getValueAt(row, 0));
                chosen.setRowSelectionInterval(row, row);
                return null;
            });
            OnDisplay.click(wizard, "<");
            // Waits until the move has taken effect before pressing Cancel or Finish.
            OnDisplay.until(() -> chosen.getRowCount() == defaults.size() - 1);
            OnDisplay.click(wizard, button);
            OnDisplay.until(() -> !wizard.isShowing());
            if (button.equals("Cancel")) {
                assertEquals(defaults, OnDisplay.edt(() -> names(model)));
                assertTrue(panelShows(track, "Found 2 motifs").contains("<html>His tag (<b>1</b>)</html>"));
            }
        }
        // Only Finish changed the model: T7's single hit remains, so the panel reports 1.
        List<String> panel = panelShows(track, "Found 1 motif");
        assertEquals(withoutHisTag, OnDisplay.edt(() -> names(model)));
        assertTrue(panel.contains("<html>T7 (<b>1</b>)</html>"), panel.toString());
        assertTrue(!panel.toString().contains("His tag"), panel.toString());
    }
}
