package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditor;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.actions.enzymeregion.AddEnzymesInRegionAction;
import com.zalvevio.progene.actions.enzymeregion.InsideOutsideSelectionStep;
import com.zalvevio.progene.editors.EditorTracksTest;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.JCheckBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Show Enzymes Cutting Inside/Outside Selection, through its wizard on the display: the chosen enzymes' cuts are
 * sorted inside and outside the selection, the check boxes filter them, and Finish shows the result in the
 * editor's restriction-site track.
 */
class EnzymesInsideOutsideSelectionTest {
    static {
        OnDisplay.use();
    }

    static Set<String> names(List<SequenceCutter> cutters) {
        Set<String> s = new TreeSet<>();
        cutters.forEach(c -> s.add(c.getName()));
        return s;
    }

    /** Ticks exactly the boxes of the given counts (0, 1, 2) in the group whose tool tips contain this text. */
    static void tick(ClcWizardDialog dialog, String group, int... counts) throws Exception {
        String[] words = {"<b>not</b>", "<b>once</b>", "<b>twice</b>"};
        for (int n = 0; n < 3; n++) {
            final int count = n;
            boolean wanted = Arrays.stream(counts).anyMatch(c -> c == count);
            JCheckBox box = OnDisplay.find(dialog, JCheckBox.class,
                    b -> b.getToolTipText() != null && b.getToolTipText().contains(group) && b.getToolTipText().contains(words[count]));
            OnDisplay.edt(() -> {
                if (box.isSelected() != wanted) {
                    box.doClick();
                }
                return null;
            });
        }
    }

    /** The tool tips of the ticked boxes on the cut-site page. */
    static List<String> ticked(ClcWizardDialog dialog) throws Exception {
        List<String> tips = new ArrayList<>();
        OnDisplay.edt(() -> OnDisplay.find(dialog, JCheckBox.class, b -> {
            if (b.isSelected() && b.getToolTipText() != null) {
                tips.add(b.getToolTipText());
            }
            return false;
        }));
        return tips;
    }

    @Test
    void cutsAreSortedByTheSelectionFilteredByCountAndShownInTheTrack() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        EditorTracksTest.launcher = launcher;
        // EcoRI sites at 2 and 22, a BamHI site at 32; no HindIII site.
        Sequence s = Sequence.create("s", "AAGAATTCAA" + "AAAAAAAAAA" + "AAGAATTCAA" + "AAGGATCCAA" + "AAAAAAAAAA",
                AlphabetTools.DNATYPE);
        s.getSelection().setRegion(new Region(20, 30));
        FreeSequenceEditor editor = EditorTracksTest.sequenceView(s);
        AddEnzymesInRegionAction action = (AddEnzymesInRegionAction) launcher.getManager().getActionManager()
                .getAction("AddEnzymesInRegion");
        // The enzymes ticked on the enzyme page: G^AATTC, G^GATCC, A^AGCTT.
        ClcWizardDialog dialog = cutSitePage(action, editor, s, "EcoRI (GAATTC)", "BamHI (GGATCC)", "HindIII (AAGCTT)");
        InsideOutsideSelectionStep step = (InsideOutsideSelectionStep) dialog.getModel().getCurrentStep();
        // The page opens ticked at one cut inside and none outside, and that is the filter applied: none of the
        // three cuts the selection once and nowhere else.
        assertEquals(List.of("<html>Show enzymes which cut the selection <b>once</b></html>",
                "<html>Show enzymes which do <b>not</b> cut outside the selection</html>"), ticked(dialog));
        assertEquals(Set.of(), names(action.enzymesCandidatesToAdd));

        // EcoRI cuts 23..27 (inside 21..30) and 3..7 (outside); BamHI 33..37 (outside).
        assertEquals(1, step.getCutsInsideSelections("EcoRI").size());
        assertEquals(List.of(3, 7), List.of(step.getCutsOutsideSelections("EcoRI").get(0).getFirst(),
                step.getCutsOutsideSelections("EcoRI").get(0).getSecond()));
        assertEquals(0, step.getCutsInsideSelections("BamHI").size());
        assertEquals(1, step.getCutsOutsideSelections("BamHI").size());
        assertEquals(0, step.getCutsOutsideSelections("HindIII").size());

        // Never inside, outside any count: BamHI and HindIII.
        tick(dialog, "cut the selection", 0);
        tick(dialog, "outside the selection");
        assertEquals(Set.of("BamHI", "HindIII"), names(action.enzymesCandidatesToAdd));
        // Once inside and once outside: EcoRI only; Finish shows it in the track.
        tick(dialog, "cut the selection", 1);
        tick(dialog, "outside the selection", 1);
        assertEquals(Set.of("EcoRI"), names(action.enzymesCandidatesToAdd));
        OnDisplay.click(dialog, "Finish");
        RestrictionSiteInfoProviderModel track = editor.getGuiProvider().getRestrictionSiteInfoProvider();
        long end = System.currentTimeMillis() + 10_000;
        while (OnDisplay.edt(() -> track.getSelectedCutters().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(Set.of("EcoRI"), names(track.getSelectedCutters()));
        assertTrue(!dialog.isShowing());
    }

    @Test
    void enzymesWithoutAnySiteAreListedAndFilteredByTheCheckBoxes() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        EditorTracksTest.launcher = launcher;
        // Neither HindIII (AAGCTT) nor BamHI (GGATCC) has a site here.
        Sequence s = Sequence.create("s", "AAGAATTCAA" + "AAAAAAAAAA" + "AAGAATTCAA", AlphabetTools.DNATYPE);
        s.getSelection().setRegion(new Region(5, 15));
        FreeSequenceEditor editor = EditorTracksTest.sequenceView(s);
        AddEnzymesInRegionAction action = (AddEnzymesInRegionAction) launcher.getManager().getActionManager()
                .getAction("AddEnzymesInRegion");
        ClcWizardDialog dialog = cutSitePage(action, editor, s, "BamHI (GGATCC)", "HindIII (AAGCTT)");
        InsideOutsideSelectionStep step = (InsideOutsideSelectionStep) dialog.getModel().getCurrentStep();
        assertEquals(Set.of(), names(action.enzymesCandidatesToAdd));
        assertEquals(0, step.getCutsInsideSelections("HindIII").size());
        assertEquals(0, step.getCutsOutsideSelections("BamHI").size());

        // Never inside and never outside: both.
        tick(dialog, "cut the selection", 0);
        assertEquals(Set.of("BamHI", "HindIII"), names(action.enzymesCandidatesToAdd));
        OnDisplay.click(dialog, "Cancel");
    }

    /** Opens Add Enzymes in Region on the sequence, ticks the enzymes and goes on to the cut-site page. */
    private static ClcWizardDialog cutSitePage(AddEnzymesInRegionAction action, FreeSequenceEditor editor, Sequence s,
            String... enzymes) throws Exception {
        action.setContext(editor, s, null);
        OnDisplay.later(() -> action.actionPerformed(null));
        ClcWizardDialog dialog = OnDisplay.await(ClcWizardDialog.class, d -> true);
        for (String enzyme : enzymes) {
            OnDisplay.click(dialog, enzyme);
        }
        OnDisplay.click(dialog, "Next");
        long end = System.currentTimeMillis() + 10_000;
        while (!(OnDisplay.edt(() -> dialog.getModel().getCurrentStep()) instanceof InsideOutsideSelectionStep)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return dialog;
    }
}
