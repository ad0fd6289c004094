/*
 * Drives the annotation-table actions that open a dialog or a chooser on a real display. The
 * static block calls OnDisplay.use before anything else runs. Each test starts an action through
 * FeatureDialogs.start, which gives a future, and waits for the dialog by title. It changes
 * components inside OnDisplay.edt, presses buttons by label, then waits on FeatureDialogs.finished
 * and checks features, history entries, the written GFF3 file or the clipboard. closeDialogs runs
 * after every test, so a dialog left open by one test is not found by the next test's title
 * search.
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
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.newsequence.actions.FeatureDialogs;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The annotation-table actions that ask the user first, driven through their dialogs and choosers on the display. */
class AnnotationTableDialogsTest {
    static {
        // A static initializer runs before @BeforeAll, so this display setup comes before the
        // launcher starts.
        OnDisplay.use();
    }

    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
    }

    @AfterEach
    void closeDialogs() throws Exception {
        FeatureDialogs.closeDialogs();
    }

    static MultipleSequenceFeaturesAction action(String key, Object context, SequenceAndFeatures... selection) {
        MultipleSequenceFeaturesAction a = (MultipleSequenceFeaturesAction) launcher.getManager().getActionManager().getAction(key);
        // Both a Sequence and a SequenceList are passed as context; each goes through the same
        // cast.
        a.setContext((com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible) context,
                new SequencesAndFeatures(List.of(selection), true));
        return a;
    }

    /**
     * Qualifiers come as key, value pairs; an odd count throws on qualifiers[i + 1].
     */
    static Feature feature(String name, String type, Region region, String... qualifiers) {
        Feature f = new Feature(name, region);
        f.setType(type);
        for (int i = 0; i < qualifiers.length; i += 2) {
            f.addAnnotation(qualifiers[i], qualifiers[i + 1]);
        }
        return f;
    }

    static List<String> described(Sequence s) {
        List<String> out = new ArrayList<>();
        for (Feature f : s.getFeatures()) {
            out.add(f.getName() + ":" + f.getType() + ":" + f.getRegion().toUserString());
        }
        return out;
    }

    /**
     * Throws when the sequence has no history entries.
     */
    static HistoryEntry lastHistory(Sequence s) {
        List<HistoryEntry> entries = s.getHistory().getEntries();
        return entries.get(entries.size() - 1);
    }

    @Test
    void addAndEditAnnotationThroughTheAnnotationDialog() throws Exception {
        Sequence s = Sequence.create("s", "ACGTACGTACGT", AlphabetTools.DNATYPE);
        MultipleSequenceFeaturesAction add = action("SequenceAnnotationEditorProgene.NewAnnotationAction", s,
                new SequenceAndFeatures(s, 0, List.of()));
        assertTrue(add.isEnabled());
        // The action runs while the test waits for its dialog; run completes only after the dialog
        // is closed.
        CompletableFuture<Void> run = FeatureDialogs.start(add);
        EditFeatureDialog d = FeatureDialogs.await("Add Annotation");
        // The template: "NewName", misc_feature over positions 1..10.
        assertEquals(List.of("NewName", "misc_feature", "1", "10", "Plus", "1..10"), FeatureDialogs.shown(d));
        // Name, type, from, to and strand, the first five fields that shown lists.
        FeatureDialogs.fill(d, "p1", "promoter", "3", "8", "Minus");
        // The new qualifier row shows "<enter text here>", which is how the test finds its field;
        // its key is expected to be "note".
        OnDisplay.click(d, "Add qualifier/key");
        OnDisplay.edt(() -> {
            OnDisplay.find(d, JTextField.class, f -> "<enter text here>".equals(f.getText())).setText("by hand");
            return null;
        });
        OnDisplay.click(d, "OK");
        FeatureDialogs.finished(run);
        // From 3 to 8 on the minus strand: 0-based 2..8, complement(3..8).
        assertEquals(List.of("p1:promoter:complement(3..8)"), described(s));
        assertEquals("by hand", s.getFeatures().get(0).getFirstAnnotation("note"));
        assertEquals("Add annotation", lastHistory(s).getDescription());
        // The third parameter entry of the history holds the region in its user form.
        assertEquals("complement(3..8)", lastHistory(s).getParameterEntries().get(2)[1]);

        // Edit: a region that does not parse is refused with the examples and the dialog stays open.
        Feature p1 = s.getFeatures().get(0);
        MultipleSequenceFeaturesAction edit = action("EditAnnotationMultipleSequenceFeatureAction", s,
                new SequenceAndFeatures(s, 0, List.of(p1)));
        run = FeatureDialogs.start(edit);
        EditFeatureDialog e = FeatureDialogs.await("Edit Annotation");
        assertEquals(List.of("p1", "promoter", "3", "8", "Minus", "complement(3..8)"), FeatureDialogs.shown(e));
        OnDisplay.edt(() -> {
            FeatureDialogs.after(e, "Name", JTextField.class).setText("p2");
            // Switching to Advanced makes the free-text region field the one that counts.
            OnDisplay.find(e, JRadioButton.class, b -> "Advanced:".equals(b.getText())).doClick();
            FeatureDialogs.after(e, "Advanced:", JTextField.class).setText("join(1..2,x)");
            return null;
        });
        OnDisplay.click(e, "OK");
        // OK with an unparsable region raises an "Illegal region" message; its button is found by
        // the look and feel's own OK text.
        JDialog error = OnDisplay.await(JDialog.class, x -> "Illegal region".equals(x.getTitle()));
        OnDisplay.click(error, UIManager.getString("OptionPane.okButtonText"));
        // The same edit dialog must still be open after the message, and the feature is unchanged.
        OnDisplay.await(EditFeatureDialog.class, x -> x == e);
        assertEquals(List.of("p1:promoter:complement(3..8)"), described(s));
        OnDisplay.edt(() -> {
            FeatureDialogs.after(e, "Advanced:", JTextField.class).setText("join(1..2,5..6)");
            return null;
        });
        OnDisplay.click(e, "OK");
        FeatureDialogs.finished(run);
        // The qualifier is kept; the old and the new annotation go to the history.
        assertEquals(List.of("p2:promoter:join(1..2,5..6)"), described(s));
        assertEquals("by hand", s.getFeatures().get(0).getFirstAnnotation("note"));
        assertEquals("Changed feature p1", lastHistory(s).getDescription());
        // The history keeps the old annotation as "name (type) region".
        assertEquals("p1 (promoter) complement(3..8)", lastHistory(s).getParameterEntries().get(0)[1]);

        // On a protein the dialog offers the protein types; Cancel adds nothing.
        Sequence protein = Sequence.create("prot", "MKVLA", AlphabetTools.PROTEINTYPE);
        run = FeatureDialogs.start(action("SequenceAnnotationEditorProgene.NewAnnotationAction", protein,
                new SequenceAndFeatures(protein, 0, List.of())));
        EditFeatureDialog onProtein = FeatureDialogs.await("Add Annotation");
        // The combo box items are read on the event thread, and the list is handed back to the
        // test thread.
        List<String> types = OnDisplay.edt(() -> {
            JComboBox<String> box = FeatureDialogs.typeBox(onProtein);
            List<String> all = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++) {
                all.add(box.getItemAt(i));
            }
            return all;
        });
        // Protein types such as Domain are offered and DNA types such as CDS are not.
        assertTrue(types.contains("Domain") && !types.contains("CDS"), types.toString());
        OnDisplay.click(onProtein, "Cancel");
        FeatureDialogs.finished(run);
        assertTrue(protein.getFeatures().isEmpty());
    }

    /** Opens Rename or Retype on the selection, sets its form on the event thread, and presses OK. */
    static void change(String key, String title, Sequence s, List<Feature> selection, Consumer<ClcDialog> form) throws Exception {
        CompletableFuture<Void> run = FeatureDialogs.start(action(key, s, new SequenceAndFeatures(s, 0, selection)));
        ClcDialog d = OnDisplay.await(ClcDialog.class, x -> title.equals(x.getTitle()));
        OnDisplay.edt(() -> {
            form.accept(d);
            return null;
        });
        OnDisplay.click(d, "OK");
        FeatureDialogs.finished(run);
    }

    /**
     * Selects a source for the new value by clicking the radio button labelled text.
     */
    static void option(ClcDialog d, String text) {
        OnDisplay.find(d, JRadioButton.class, b -> text.equals(b.getText())).doClick();
    }

    @Test
    void advancedRenameAndRetypeTakeTheNewValueFromTheChosenSource() throws Exception {
        Sequence s = Sequence.create("s", "ACGTACGTAC", AlphabetTools.DNATYPE);
        // The gene value is stored in quotes, which the rename is expected to strip.
        s.addFeature(feature("a", "gene", new Region(0, 3), "gene", "\"lacZ\"", "note", "n"));
        s.addFeature(feature("b", "CDS", new Region(3, 9), "note", "m"));
        // Rename from a qualifier: its value without quotes; b has no gene qualifier and keeps its name.
        change("RenameMultipleSequenceFeatureAction", "Rename", s, s.getFeatures(), d -> {
            JComboBox<?> qualifiers = OnDisplay.find(d, JComboBox.class, x -> true);
            // The list holds the distinct qualifier keys of the selection: a has gene and note and
            // b has note, which gives 2.
            assertEquals(2, qualifiers.getItemCount(), "the qualifiers of the selected annotations");
            qualifiers.setSelectedItem("gene");
        });
        // Sorted so the check does not depend on feature order.
        assertEquals(List.of("b:CDS:4..9", "lacZ:gene:1..3"), described(s).stream().sorted().toList());
        // Both selected annotations are counted, even b, whose name stayed the same.
        assertEquals("2 annotations renamed.", lastHistory(s).getDescription());
        change("RenameMultipleSequenceFeatureAction", "Rename", s, s.getFeatures(), d -> option(d, "Use annotation type as name"));
        assertEquals(List.of("CDS:CDS:4..9", "gene:gene:1..3"), described(s).stream().sorted().toList());

        Sequence t = Sequence.create("t", "ACGTACGTAC", AlphabetTools.DNATYPE);
        Feature named = feature("exon", "misc_feature", new Region(0, 3));
        t.addFeature(named);
        t.addFeature(feature("q", "misc_feature", new Region(3, 6), "note", "\"promoter\""));
        change("RetypeMultipleSequenceFeatureAction", "Retype", t, List.of(named), d -> option(d, "Use annotation name as type"));
        // Retype from a qualifier: only the annotation that has it changes; quotes are dropped.
        change("RetypeMultipleSequenceFeatureAction", "Retype", t, t.getFeatures(),
                d -> OnDisplay.find(d, JComboBox.class, x -> !x.isEditable()).setSelectedItem("note"));
        assertEquals(List.of("exon:exon:1..3", "q:promoter:4..6"), described(t).stream().sorted().toList());
        // A type picked from the list of DNA types selects "New type".
        change("RetypeMultipleSequenceFeatureAction", "Retype", t, t.getFeatures(),
                d -> OnDisplay.find(d, JComboBox.class, JComboBox::isEditable).setSelectedItem("gene"));
        assertEquals(List.of("exon:gene:1..3", "q:gene:4..6"), described(t).stream().sorted().toList());
        assertEquals("2 annotations retyped.", lastHistory(t).getDescription());
        // Rename "from a qualifier" when the selected annotation has none: the list is empty and the name is kept.
        Feature exon = t.getFeatures().stream().filter(f -> f.getName().equals("exon")).findFirst().orElseThrow();
        change("RenameMultipleSequenceFeatureAction", "Rename", t, List.of(exon),
                d -> assertEquals(0, OnDisplay.find(d, JComboBox.class, x -> true).getItemCount()));
        assertEquals(List.of("exon:gene:1..3", "q:gene:4..6"), described(t).stream().sorted().toList());
    }

    @Test
    void exportToGff3WritesTheSelectedAnnotationsToTheChosenFile(@TempDir Path dir) throws Exception {
        Sequence s1 = Sequence.create("s1", "ACGTACGTAC", AlphabetTools.DNATYPE);
        Feature gene = feature("lacZ", "gene", new Region(0, 6), "note", "lac operon");
        s1.addFeature(gene);
        s1.addFeature(feature("other", "exon", new Region(6, 8)));
        Sequence s2 = Sequence.create("s2", "ACGTAC", AlphabetTools.DNATYPE);
        Feature orf = feature("orf", "CDS", new Region(0, 3, Region.Strand.MINUS));
        s2.addFeature(orf);
        SequenceList list = SequenceList.create("list", List.of(s1, s2));
        // Only gene on s1 and orf on s2 are selected; exon "other" is not.
        CompletableFuture<Void> run = FeatureDialogs.start(action("ExportToGffMultipleSequenceFeatureAction", list,
                new SequenceAndFeatures(s1, 0, List.of(gene)), new SequenceAndFeatures(s2, 1, List.of(orf))));
        JDialog d = OnDisplay.await(JDialog.class, x -> "Export to GFF3".equals(x.getTitle()));
        OnDisplay.edt(() -> {
            JFileChooser chooser = OnDisplay.find(d, JFileChooser.class, x -> true);
            // The suggested name is the list's; the user picks a folder and types another.
            JTextField name = OnDisplay.find(chooser, JTextField.class, JTextField::isShowing);
            assertEquals("list", name.getText());
            chooser.setCurrentDirectory(dir.toFile());
            name.setText("selection.gff3");
            return null;
        });
        // Save is found by the look and feel's own label.
        OnDisplay.click(d, UIManager.getString("FileChooser.saveButtonText"));
        FeatureDialogs.finished(run);
        // Only the selected annotations, 1-based and closed; the CDS on the minus strand has phase 0.
        assertEquals(List.of("##gff-version 3", "##sequence-region s1 1 10", "##sequence-region s2 1 6",
                "s1\t.\tgene\t1\t6\t.\t+\t.\tName=lacZ;note=lac operon",
                "s2\t.\tCDS\t1\t3\t.\t-\t0\tName=orf"), Files.readAllLines(dir.resolve("selection.gff3")));
    }

    @Test
    void copySequenceNamesPutsEachNameOnceOnTheClipboard() throws Exception {
        Sequence a1 = Sequence.create("a", "ACGT", AlphabetTools.DNATYPE);
        Sequence b = Sequence.create("b", "GGCC", AlphabetTools.DNATYPE);
        Sequence a2 = Sequence.create("a", "TTAA", AlphabetTools.DNATYPE);
        for (Sequence s : List.of(a1, b, a2)) {
            s.addFeature(feature("f", "gene", new Region(0, 2)));
        }
        SequenceList list = SequenceList.create("list", List.of(a1, b, a2));
        // Selection order is a2, b, a1, which gives the names a, b, a.
        MultipleSequenceFeaturesAction copy = action("CopySequenceNamesMultipleSequenceFeatureAction", list,
                new SequenceAndFeatures(a2, 2, a2.getFeatures()), new SequenceAndFeatures(b, 1, b.getFeatures()),
                new SequenceAndFeatures(a1, 0, a1.getFeatures()));
        assertTrue(copy.isEnabled());
        // No dialog opens; start and finished only run the action and wait for it.
        FeatureDialogs.finished(FeatureDialogs.start(copy));
        // In the order of the selection; the second "a" is left out.
        assertEquals("a\nb", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // A selection that names a sequence but none of its annotations leaves the action
        // disabled.
        assertFalse(action("CopySequenceNamesMultipleSequenceFeatureAction", list, new SequenceAndFeatures(b, 1, List.of())).isEnabled());
    }
}
