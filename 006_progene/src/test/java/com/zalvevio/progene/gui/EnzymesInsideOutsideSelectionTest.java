package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.actions.enzymeregion.AddEnzymesInRegionAction;
import com.zalvevio.progene.actions.enzymeregion.InsideOutsideSelectionStep;
import com.zalvevio.progene.editors.EditorTracksTest;
import org.junit.jupiter.api.Test;

import java.awt.HeadlessException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Show Enzymes Cutting Inside/Outside Selection. The wizard's dialog cannot open without a display, so the test runs
 * execute up to the dialog (it sets up the selection and the steps), then what the first step's exit runs: the
 * calculation over the chosen enzymes, and the filter the check boxes of the second step call.
 */
class EnzymesInsideOutsideSelectionTest {

    static Set<String> names(List<SequenceCutter> cutters) {
        Set<String> s = new TreeSet<>();
        cutters.forEach(c -> s.add(c.getName()));
        return s;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = AddEnzymesInRegionAction.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    @SuppressWarnings("unchecked")
    void cutsAreCountedInsideAndOutsideTheSelectionAndFilteredByCount() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        EditorTracksTest.launcher = launcher;
        WorkbenchManager manager = launcher.getManager();
        // EcoRI sites at 2 and 22, a BamHI site at 32; no HindIII site.
        Sequence s = Sequence.create("s", "AAGAATTCAA" + "AAAAAAAAAA" + "AAGAATTCAA" + "AAGGATCCAA" + "AAAAAAAAAA",
                AlphabetTools.DNATYPE);
        s.getSelection().setRegion(new Region(20, 30));
        AddEnzymesInRegionAction action = (AddEnzymesInRegionAction) manager.getActionManager().getAction("AddEnzymesInRegion");
        action.setContext(EditorTracksTest.sequenceView(s), s, null);
        assertThrows(HeadlessException.class, () -> action.actionPerformed(null));

        // The enzymes chosen in the first step (G^AATTC, G^GATCC, A^AGCTT: cuts 1 on the plus strand, 5 on the minus).
        SequenceCutter ecoRI = new SequenceCutter("EcoRI", "GAATTC", new int[] {1}, new int[] {5});
        SequenceCutter bamHI = new SequenceCutter("BamHI", "GGATCC", new int[] {1}, new int[] {5});
        SequenceCutter hindIII = new SequenceCutter("HindIII", "AAGCTT", new int[] {1}, new int[] {5});
        ((List<SequenceCutter>) field(action, "calculationCutters")).addAll(List.of(ecoRI, bamHI, hindIII));
        Constructor<?> calc = Class.forName(AddEnzymesInRegionAction.class.getName() + "$Calc")
                .getDeclaredConstructor(AddEnzymesInRegionAction.class, WorkbenchManager.class);
        calc.setAccessible(true);
        ((Runnable) calc.newInstance(action, manager)).run();

        // EcoRI cuts 23..27 (inside 21..30) and 3..7 (outside); BamHI 33..37 (outside).
        InsideOutsideSelectionStep step = (InsideOutsideSelectionStep) field(action, "cutterSelectionStep");
        assertEquals(1, step.getCutsInsideSelections("EcoRI").size());
        assertEquals(List.of(3, 7), List.of(step.getCutsOutsideSelections("EcoRI").get(0).getFirst(),
                step.getCutsOutsideSelections("EcoRI").get(0).getSecond()));
        assertEquals(0, step.getCutsInsideSelections("BamHI").size());
        assertEquals(1, step.getCutsOutsideSelections("BamHI").size());
        assertEquals(0, step.getCutsOutsideSelections("HindIII").size());
        // No count ticked: every enzyme.
        assertEquals(Set.of("EcoRI", "BamHI", "HindIII"), names(action.enzymesCandidatesToAdd));

        // Once inside AND once outside: EcoRI only.
        step.getCutterBitsInsideSelection().set(1);
        step.getCutterBitsOutsideSelection().set(1);
        action.filterResults();
        assertEquals(Set.of("EcoRI"), names(step.getUpToDateCutters()));
        // The defaults, once inside and never outside: none of them.
        step.getCutterBitsOutsideSelection().clear();
        step.getCutterBitsOutsideSelection().set(0);
        action.filterResults();
        assertEquals(Set.of(), names(action.enzymesCandidatesToAdd));
        // Never inside, outside any count: BamHI and HindIII.
        step.getCutterBitsInsideSelection().clear();
        step.getCutterBitsInsideSelection().set(0);
        step.getCutterBitsOutsideSelection().clear();
        action.filterResults();
        assertEquals(Set.of("BamHI", "HindIII"), names(action.enzymesCandidatesToAdd));
    }
}
