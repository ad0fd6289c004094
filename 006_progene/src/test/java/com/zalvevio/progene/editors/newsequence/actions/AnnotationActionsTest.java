/*
 * Exercises the annotation actions of sequence, alignment and assembly views by fetching each one
 * by key from the launcher's action manager and driving its dialog on the display. After
 * setContext binds an action to a view, object and optional feature, throughDialog starts it
 * through FeatureDialogs and waits for the titled dialog. It records the dialog's initial fields,
 * lets a step check or fill them, presses a button and waits for the run to finish. Results are
 * read back from the objects' feature iterators, from their last history entry and from the newest
 * opened object. The launcher is shared with EditorTracksTest so the views built there use this
 * manager, and leftover dialogs are closed after each test. Alignments built here have a gap in
 * their second row, so tests can check how alignment columns map to each row's own positions.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.io.parser.GBFeatureLocationParser;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.editors.EditorTracksTest;
import com.zalvevio.progene.editors.alignment.actions.TransferAlignmentFeatureAction;
import com.zalvevio.progene.editors.alignment.actions.TransferAllAlignmentFeatureAction;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;
import com.zalvevio.progene.editors.newsequence.actions.feature.FeatureQualifierDb;
import com.zalvevio.progene.editors.sequencecluster.actions.AddClusterConflictAction;
import com.zalvevio.progene.editors.sequencecluster.actions.EditClusterConflictAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The annotation actions of the sequence, alignment and assembly views, driven through their dialogs on the display. */
class AnnotationActionsTest {
    static {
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

    @AfterEach
    void closeDialogs() throws Exception {
        FeatureDialogs.closeDialogs();
    }

    /**
     * Unchecked: T is inferred from the caller's variable, so a key bound to another action type
     * fails with ClassCastException at that assignment.
     */
    static <T> T action(String key) {
        @SuppressWarnings("unchecked")
        T a = (T) launcher.getManager().getActionManager().getAction(key);
        return a;
    }

    /**
     * Collects the features in the iterator's order, which the tests compare directly unless they
     * sort.
     */
    static List<Feature> features(Sequence s) {
        List<Feature> out = new ArrayList<>();
        for (Iterator<Feature> it = s.getFeatureIterator(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * For example a gene named abc over 0-based Region(2, 8) reads abc:gene:3..8, since
     * toUserString is 1-based and inclusive.
     */
    static String described(Feature f) {
        return f.getName() + ":" + f.getType() + ":" + f.getRegion().toUserString();
    }

    /**
     * Newest history entry; an object with no history makes get(-1) throw.
     */
    static HistoryEntry lastHistory(com.zalvevio.api.free.datatypes.ClcObject o) {
        List<HistoryEntry> entries = o.getHistory().getEntries();
        return entries.get(entries.size() - 1);
    }

    static ClcObject lastOpened() throws Exception {
        OnDisplay.edt(() -> null); // the new editor is opened in a later turn of the event thread
        // The newest opened object is taken to be the one the action just opened.
        List<ClcObject> opened = launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        return opened.get(opened.size() - 1);
    }

    /** Runs the action, waits for its edit dialog, lets the test check and fill it, and presses the button. */
    static List<String> throughDialog(Object action, String title, String button, DialogStep step) throws Exception {
        // The dialog's fields are captured before the step runs, so the returned list shows what
        // the dialog opened with; a null step presses the button on the unchanged form.
        CompletableFuture<Void> run = FeatureDialogs.start((javax.swing.Action) action);
        EditFeatureDialog d = FeatureDialogs.await(title);
        List<String> shown = FeatureDialogs.shown(d);
        if (step != null) {
            step.fill(d);
        }
        OnDisplay.click(d, button);
        FeatureDialogs.finished(run);
        return shown;
    }

    interface DialogStep {
        void fill(EditFeatureDialog d) throws Exception;
    }

    static AlignmentEditor<Object> alignmentView(Alignment a) {
        // Same model pinning as EditorTracksTest.sequenceView; the alphabet comes from the first
        // row.
        AlignmentEditor.AlignmentEditorModel model = new AlignmentEditor.AlignmentEditorModel(a, a.getSequence(0).getAlphabet());
        AlignmentEditor<Object> view = new AlignmentEditor<Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public AlignmentEditor.AlignmentEditorModel getEditorModel() {
                return model;
            }
        };
        view.init(launcher.getManager(), new ClcObject[] {a}, null);
        return view;
    }

    /** Three rows of eight columns; the second row has a gap in column 2. */
    static Alignment alignment(Sequence s1, Sequence s2, Sequence s3) {
        boolean[] full = new boolean[8];
        Arrays.fill(full, true);
        boolean[] gapAt1 = full.clone();
        gapAt1[1] = false;
        // All three rows start at offset 0 and span eight columns, so s2's seven residues fill the
        // seven columns other than its gap.
        return new Alignment(new Sequence[] {s1, s2, s3}, new int[3], new boolean[][] {full, gapAt1, full});
    }

    @Test
    void addAndEditAnnotationOnASequenceThroughTheDialog() throws Exception {
        Sequence s = Sequence.create("s", "ACGTACGTACGT", AlphabetTools.DNATYPE);
        AddSequenceFeatureAction add = action("AddSequenceFeatureAction");
        add.setContext(EditorTracksTest.sequenceView(s), s, null);
        // With no selection the action is disabled; context is set again after selecting, and only
        // then does isEnabled turn true.
        assertFalse(add.isEnabled(), "nothing selected");
        // 0-based Region(2, 8) is shown to the user as 3..8.
        s.getSelection().setRegion(new Region(2, 8));
        add.setContext(EditorTracksTest.sequenceView(s), s, null);
        assertTrue(add.isEnabled());
        // The dialog opens on the selection with the last used name and type; it offers the DNA types, listed and in folders.
        List<String> shown = throughDialog(add, "Add Annotation", "OK", d -> {
            List<String> types = OnDisplay.edt(() -> {
                JComboBox<String> box = FeatureDialogs.typeBox(d);
                List<String> all = new ArrayList<>();
                for (int i = 0; i < box.getItemCount(); i++) {
                    all.add(box.getItemAt(i));
                }
                return all;
            });
            assertTrue(types.containsAll(List.of("gene", "CDS", "misc_feature")), types.toString());
            TreeNode root = OnDisplay.edt(() -> (TreeNode) OnDisplay.find(d, JTree.class, t -> true).getModel().getRoot());
            assertTrue(root.getChildCount() > 1, "folders of the type tree");
            FeatureDialogs.fill(d, "abc", "gene", "3", "8", "Plus");
        });
        // The first dialog opens with the name NewName and type misc_feature, with start, end and
        // location taken from the selection.
        assertEquals(List.of("NewName", "misc_feature", "3", "8", "Plus", "3..8"), shown);
        assertEquals(List.of("abc:gene:3..8"), features(s).stream().map(AnnotationActionsTest::described).toList());
        assertEquals("Add annotation", lastHistory(s).getDescription());
        // The qualifiers the notes lines offer, with the types they belong to.
        assertTrue(FeatureQualifierDb.getMap().get("product").contains("cds"), "product is a CDS qualifier");
        assertTrue(FeatureQualifierDb.getMap().get("translation").contains("CDS"));
        // The next Add starts from the last name and type; Cancel adds nothing.
        assertEquals(List.of("abc", "gene", "3", "8", "Plus", "3..8"), throughDialog(add, "Add Annotation", "Cancel", null));
        assertEquals(1, features(s).size());

        EditSequenceFeatureAction edit = action("EditSequenceFeatureAction");
        Feature gene = features(s).get(0);
        edit.setContext(EditorTracksTest.sequenceView(s), s, new FeatureInfo(gene, gene.getRegion()));
        // OK on an unchanged form writes nothing; a changed one replaces the annotation.
        int historySize = s.getHistory().getEntries().size();
        throughDialog(edit, "Edit Annotation", "OK", null);
        assertSame(gene, features(s).get(0));
        assertEquals(historySize, s.getHistory().getEntries().size());
        throughDialog(edit, "Edit Annotation", "OK", d -> {
            FeatureDialogs.fill(d, "abcD", "gene", "3", "8", "Plus");
            // The new qualifier line's field starts with the placeholder text, which is replaced
            // by renamed and stored as the note.
            OnDisplay.click(d, "Add qualifier/key");
            OnDisplay.edt(() -> {
                OnDisplay.find(d, JTextField.class, f -> "<enter text here>".equals(f.getText())).setText("renamed");
                return null;
            });
        });
        assertEquals(1, features(s).size());
        assertEquals("abcD:gene:3..8", described(features(s).get(0)));
        assertEquals("renamed", features(s).get(0).getFirstAnnotation("note"));
        // Compares the first element of the first parameter entry with the second element of the
        // next one, after the rename.
        assertEquals(List.of("Old name", "abcD"), Arrays.asList(lastHistory(s).getParameterEntries().get(0)[0],
                lastHistory(s).getParameterEntries().get(1)[1]));
        // A qualifier line left as it was added is stored with no text.
        Feature renamed = features(s).get(0);
        edit.setContext(EditorTracksTest.sequenceView(s), s, new FeatureInfo(renamed, renamed.getRegion()));
        throughDialog(edit, "Edit Annotation", "OK", d -> OnDisplay.click(d, "Add qualifier/key"));
        // The note annotation is an array: the earlier renamed text, then an empty string for the
        // untouched new line.
        assertEquals(List.of("renamed", ""), Arrays.asList(features(s).get(0).getAnnotation("note")));
    }

    @Test
    void addAndEditAnnotationOnAnAlignmentInEachRowsOwnPositions() throws Exception {
        Sequence s1 = Sequence.create("s1", "ACGTACGT", AlphabetTools.DNATYPE);
        Sequence s2 = Sequence.create("s2", "AGTACGT", AlphabetTools.DNATYPE);
        Sequence s3 = Sequence.create("s3", "ACGTACGT", AlphabetTools.DNATYPE);
        Alignment a = alignment(s1, s2, s3);
        // Columns 1..4 in user terms, with only the first two rows selected.
        a.getSelection().setRegion(new Region(0, 4));
        a.getSelection().setSequenceSelected(0, true);
        a.getSelection().setSequenceSelected(1, true);
        AlignmentEditor<Object> view = alignmentView(a);
        AbstractFeatureManipulationAction add = action("AddFeatureAlignmentAction");
        add.setContext(view, s1, null);
        assertTrue(add.isEnabled());
        throughDialog(add, "Add Annotation", "OK", d -> FeatureDialogs.fill(d, "site", "misc_feature", "1", "4", "Plus"));
        // Columns 1..4: s1 positions 1..4, s2 (gap in column 2) positions 1..3, s3 not selected.
        assertEquals("1..4", features(s1).get(0).getRegion().toUserString());
        assertEquals("1..3", features(s2).get(0).getRegion().toUserString());
        assertTrue(features(s3).isEmpty());

        // Editing s2's copy: the dialog works in alignment columns, the result goes back to s2's positions.
        Feature copy = features(s2).get(0);
        AbstractFeatureManipulationAction edit = action("EditAlignmentFeatureAction");
        edit.setContext(view, s2, new FeatureInfo(copy, copy.getRegion()));
        // The form is filled with columns 1..6; with the gap in column 2, that becomes s2
        // positions 1..5.
        List<String> shown = throughDialog(edit, "Edit Annotation", "OK", d -> FeatureDialogs.fill(d, "site", "misc_feature", "1", "6", "Plus"));
        // The location field shows s2's 1..3 mapped back to columns 1..4.
        assertEquals("1..4", shown.get(5));
        assertEquals(1, features(s2).size());
        assertEquals("1..5", features(s2).get(0).getRegion().toUserString());
    }

    /** The rows of a copy dialog: name, and whether each can be chosen and is ticked. */
    static List<String> rows(ClcDialog d) throws Exception {
        return OnDisplay.edt(() -> {
            List<String> out = new ArrayList<>();
            for (String name : List.of("s1", "s2", "s3")) {
                JCheckBox b = OnDisplay.find(d, JCheckBox.class, x -> name.equals(x.getText()));
                // Each row reads as name, plus disabled when its box cannot be used and ticked
                // when it is selected.
                out.add(name + (b.isEnabled() ? "" : " disabled") + (b.isSelected() ? " ticked" : ""));
            }
            return out;
        });
    }

    @Test
    void copyAnnotationsToOtherSequencesOfferTheRowsWithoutSuchAnAnnotation() throws Exception {
        Sequence s1 = Sequence.create("s1", "ACGTACGT", AlphabetTools.DNATYPE);
        Sequence s2 = Sequence.create("s2", "AGTACGT", AlphabetTools.DNATYPE);
        Sequence s3 = Sequence.create("s3", "ACGTACGT", AlphabetTools.DNATYPE);
        // 0-based regions: site is 1..4, tail is 6..8, and s3's existing gene is 1..6.
        Feature site = new Feature("site", new Region(0, 4));
        site.setType("gene");
        s1.addFeature(site);
        Feature tail = new Feature("tail", new Region(5, 8));
        tail.setType("exon");
        s1.addFeature(tail);
        Feature existing = new Feature("old", new Region(0, 6));
        existing.setType("gene");
        s3.addFeature(existing);
        Alignment a = alignment(s1, s2, s3);
        AlignmentEditor<Object> view = alignmentView(a);
        TransferAlignmentFeatureAction copy = action("TransferAlignmentFeatureAction");
        copy.setContext(view, s1, new FeatureInfo(site, new Region(0, 4)));
        CompletableFuture<Void> run = FeatureDialogs.start(copy);
        ClcDialog d = OnDisplay.await(ClcDialog.class, x -> "Copy Annotation".equals(x.getTitle()));
        // The source row cannot be chosen; s3 already has a gene there and is left out.
        assertEquals(List.of("s1 disabled", "s2 ticked", "s3"), rows(d));
        OnDisplay.click(d, "Copy");
        FeatureDialogs.finished(run);
        // Columns 1..4 are s2's positions 1..3.
        assertEquals(List.of("site:gene:1..3"), features(s2).stream().map(AnnotationActionsTest::described).toList());
        // The note text is stored with its surrounding quotes.
        assertEquals("\"Copied from s1\"", features(s2).get(0).getFirstAnnotation("note"));
        assertEquals(List.of(existing), features(s3));
        assertEquals("Copied annotation", lastHistory(a).getDescription());

        // Copy all: now both rows have a gene there; "All" ticks them, and every annotation of s1 is copied.
        TransferAllAlignmentFeatureAction copyAll = action("TransferAllAlignmentFeatureAction");
        copyAll.setContext(view, s1, new FeatureInfo(site, new Region(0, 4)));
        run = FeatureDialogs.start(copyAll);
        ClcDialog all = OnDisplay.await(ClcDialog.class, x -> "Copy All Annotations".equals(x.getTitle()));
        // After the first copy s2 has a gene there too, so neither destination starts ticked.
        assertEquals(List.of("s1 disabled", "s2", "s3"), rows(all));
        OnDisplay.edt(() -> {
            // The All box is found by its text and clicked on the event thread.
            OnDisplay.find(all, JCheckBox.class, x -> x.getText().contains("All")).doClick();
            return null;
        });
        assertEquals(List.of("s1 disabled", "s2 ticked", "s3 ticked"), rows(all));
        OnDisplay.click(all, "Copy");
        FeatureDialogs.finished(run);
        // s1's 6..8 are columns 6..8: s2's 5..7 (gap in column 2), s3's 6..8.
        assertEquals(List.of("site:gene:1..3", "site:gene:1..3", "tail:exon:5..7"),
                features(s2).stream().map(AnnotationActionsTest::described).sorted().toList());
        assertEquals(List.of("old:gene:1..6", "site:gene:1..4", "tail:exon:6..8"),
                features(s3).stream().map(AnnotationActionsTest::described).sorted().toList());
        // Source, destinations, and the number of annotations copied.
        assertEquals("Copied annotations", lastHistory(a).getDescription());
        // The second element of each parameter entry: source s1, destinations s2 and s3, and 2 for
        // site and tail.
        assertEquals(List.of("s1", "s2", "s3", "2"), lastHistory(a).getParameterEntries().stream().map(p -> p[1]).toList());
    }

    @Test
    void conflictAnnotationsAreAddedAndEditedThroughTheDialog() throws Exception {
        AddClusterConflictAction addConflict = action("AddClusterConflictAction");
        EditClusterConflictAction editConflict = action("EditClusterConflictAction");
        Sequence consensus = Sequence.create("consensus", "ACGT", AlphabetTools.DNATYPE);
        Feature suggested = new Feature("Conflict", new Region(1, 2));
        suggested.setType("misc_difference");
        // With false as the second argument only Add is enabled; passing true with the added
        // feature reverses this.
        addConflict.setContext(consensus, false, suggested);
        editConflict.setContext(consensus, false, suggested);
        assertTrue(addConflict.isEnabled());
        assertFalse(editConflict.isEnabled());
        // The suggested Region(1, 2) opens as 2..2.
        assertEquals(List.of("Conflict", "misc_difference", "2", "2", "Plus", "2..2"),
                throughDialog(addConflict, "Add Annotation", "OK", null));
        Feature added = features(consensus).get(0);
        assertEquals("Conflict:misc_difference:2..2", described(added));
        assertEquals("Conflict annotation added", lastHistory(consensus).getDescription());

        addConflict.setContext(consensus, true, added);
        editConflict.setContext(consensus, true, added);
        assertFalse(addConflict.isEnabled());
        assertTrue(editConflict.isEnabled());
        throughDialog(editConflict, "Edit Annotation", "OK", d -> OnDisplay.edt(() -> {
            // Only the field that FeatureDialogs.after finds for the Name label is changed.
            FeatureDialogs.after(d, "Name", JTextField.class).setText("C or G");
            return null;
        }));
        assertEquals(List.of("C or G:misc_difference:2..2"), features(consensus).stream().map(AnnotationActionsTest::described).toList());
        // Only what changed is recorded.
        assertEquals(List.of("New name", "C or G", "Old name", "Conflict"),
                lastHistory(consensus).getParameterEntries().stream().flatMap(p -> Arrays.stream(p)).toList());
    }

    @Test
    void translateOpensTheProteinOfTheChosenCodeOrTheStoredTranslation() throws Exception {
        TranslateFeatureAction translate = action("TranslateFeatureAction");
        // A CDS on the minus strand in two parts, complement(join(3..6,9..13)): CTTT + CACAT read reverse-complemented is
        // ATG TGA AAG; TGA is a stop in the standard code and tryptophan in the vertebrate mitochondrial code (2).
        Sequence dna = Sequence.create("d", "CCCTTTGGCACATCC", AlphabetTools.DNATYPE);
        // The minus-strand, two-part location is parsed from its text form.
        Feature cds = new Feature("orf1", GBFeatureLocationParser.parse("complement(join(3..6,9..13))", -1, true));
        // A gene-typed feature keeps the action in the menu but disabled; switching the type to
        // CDS enables it.
        cds.setType("gene");
        translate.setContext(EditorTracksTest.sequenceView(dna), dna, new FeatureInfo(cds, cds.getRegion()));
        assertTrue(translate.isInMenu());
        assertFalse(translate.isEnabled());
        cds.setType("CDS");
        translate.setContext(EditorTracksTest.sequenceView(dna), dna, new FeatureInfo(cds, cds.getRegion()));
        assertTrue(translate.isEnabled());

        CompletableFuture<Void> run = FeatureDialogs.start(translate);
        ClcDialog d = OnDisplay.await(ClcDialog.class, x -> "Translate annotation".equals(x.getTitle()));
        OnDisplay.edt(() -> {
            // Without a stored translation only the table can be chosen.
            assertFalse(OnDisplay.find(d, javax.swing.JRadioButton.class, b -> b.getText().startsWith("Extract")).isEnabled());
            JComboBox<?> tables = OnDisplay.find(d, JComboBox.class, x -> true);
            // Index 1 is the table that the later history check names 2. Vertebrate Mitochondrial.
            tables.setSelectedIndex(1);
            return null;
        });
        OnDisplay.click(d, "Translate");
        FeatureDialogs.finished(run);
        Sequence protein = (Sequence) lastOpened();
        // TGA is read as W under the chosen table, giving MWK rather than stopping after M.
        assertEquals("MWK", protein.getString());
        assertEquals("d translation of CDS orf1", protein.getName());
        // The chosen table is recorded as the second element of the fourth parameter entry.
        assertEquals("2. Vertebrate Mitochondrial", lastHistory(protein).getParameterEntries().get(3)[1]);

        // A single stored translation is offered first and used as it is.
        cds.addAnnotation("translation", "\"MKV\"");
        run = FeatureDialogs.start(translate);
        // x != d keeps the wait from matching the first dialog object.
        ClcDialog stored = OnDisplay.await(ClcDialog.class, x -> "Translate annotation".equals(x.getTitle()) && x != d);
        OnDisplay.click(stored, "Translate");
        FeatureDialogs.finished(run);
        assertEquals("MKV", ((Sequence) lastOpened()).getString());
    }
}
