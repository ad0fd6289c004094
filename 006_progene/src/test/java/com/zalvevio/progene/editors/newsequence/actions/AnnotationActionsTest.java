package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.editors.EditorTracksTest;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;
import com.zalvevio.progene.editors.newsequence.actions.feature.FeatureQualifierDb;
import com.zalvevio.progene.editors.sequencecluster.actions.AddClusterConflictAction;
import com.zalvevio.progene.editors.sequencecluster.actions.EditClusterConflictAction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.SAXParserFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The annotation actions as the editors hand them a context, up to and after their edit dialog (which
 * cannot open headless): what the dialog is given, and what its result does to the data.
 */
class AnnotationActionsTest {
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        EditorTracksTest.launcher = launcher;
    }

    static AbstractFeatureManipulationAction action(String key) {
        return (AbstractFeatureManipulationAction) launcher.getManager().getActionManager().getAction(key);
    }

    static List<Feature> features(Sequence s) {
        List<Feature> out = new ArrayList<>();
        for (Iterator<Feature> it = s.getFeatureIterator(); it.hasNext(); ) {
            out.add(it.next());
        }
        return out;
    }

    @Test
    void addAndEditAnnotationOnASequence() {
        Sequence s = Sequence.create("s", "ACGTACGTACGT", AlphabetTools.DNATYPE);
        AddSequenceFeatureAction add = (AddSequenceFeatureAction) action("AddSequenceFeatureAction");
        add.setContext(EditorTracksTest.sequenceView(s), s, null);
        assertFalse(add.isEnabled(), "nothing selected");
        s.getSelection().setRegion(new Region(2, 8));
        add.setContext(EditorTracksTest.sequenceView(s), s, null);
        assertTrue(add.isEnabled());
        // The dialog opens on the selection with the last used name and type.
        Feature proposed = add.getFeature();
        assertEquals("3..8", proposed.getRegion().toUserString());
        assertEquals("misc_feature", proposed.getType());
        Feature gene = new Feature("abc", new Region(2, 8));
        gene.setType("gene");
        add.saveFeature(gene);
        assertEquals(List.of(gene), features(s));
        assertEquals("gene", add.getFeature().getType());

        EditSequenceFeatureAction edit = (EditSequenceFeatureAction) action("EditSequenceFeatureAction");
        edit.setContext(EditorTracksTest.sequenceView(s), s, new FeatureInfo(gene, gene.getRegion()));
        // An unchanged result writes nothing; a changed one replaces the annotation.
        edit.saveFeature(gene.createObject());
        assertEquals(List.of(gene), features(s));
        Feature renamed = gene.createObject();
        renamed.setName("abcD");
        renamed.addAnnotation("note", "renamed");
        edit.saveFeature(renamed);
        assertEquals(1, features(s).size());
        assertEquals("abcD", features(s).get(0).getName());
        assertEquals("renamed", features(s).get(0).getFirstAnnotation("note"));
    }

    @Test
    void addAndEditAnnotationOnAnAlignmentInEachRowsOwnPositions() {
        Sequence s1 = Sequence.create("s1", "ACGTACGT", AlphabetTools.DNATYPE);
        Sequence s2 = Sequence.create("s2", "AGTACGT", AlphabetTools.DNATYPE);
        Sequence s3 = Sequence.create("s3", "ACGTACGT", AlphabetTools.DNATYPE);
        boolean[] full = new boolean[8];
        Arrays.fill(full, true);
        boolean[] gapAt1 = full.clone();
        gapAt1[1] = false;
        Alignment a = new Alignment(new Sequence[] {s1, s2, s3}, new int[3], new boolean[][] {full, gapAt1, full});
        a.getSelection().setRegion(new Region(0, 4));
        a.getSelection().setSequenceSelected(0, true);
        a.getSelection().setSequenceSelected(1, true);
        AlignmentEditor.AlignmentEditorModel model = new AlignmentEditor.AlignmentEditorModel(a, s1.getAlphabet());
        AlignmentEditor<Object> view = new AlignmentEditor<Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public AlignmentEditor.AlignmentEditorModel getEditorModel() {
                return model;
            }
        };
        AbstractFeatureManipulationAction add = action("AddFeatureAlignmentAction");
        add.setContext(view, s1, null);
        assertTrue(add.isEnabled());
        Feature f = add.getFeature();
        f.setName("site");
        add.saveFeature(f);
        // Columns 1..4: s1 positions 1..4, s2 (gap in column 2) positions 1..3, s3 not selected.
        assertEquals("1..4", features(s1).get(0).getRegion().toUserString());
        assertEquals("1..3", features(s2).get(0).getRegion().toUserString());
        assertTrue(features(s3).isEmpty());

        // Editing s2's copy: the dialog works in alignment columns, the result goes back to s2's positions.
        Feature copy = features(s2).get(0);
        AbstractFeatureManipulationAction edit = action("EditAlignmentFeatureAction");
        edit.setContext(view, s2, new FeatureInfo(copy, copy.getRegion()));
        assertEquals("1..4", edit.getFeature().getRegion().toUserString());
        edit.saveFeature(copy.getFeatureWithRegion(new Region(0, 6)));
        assertEquals(1, features(s2).size());
        assertEquals("1..5", features(s2).get(0).getRegion().toUserString());
    }

    @Test
    void editDialogOffersTheFeatureTypesAndTheirQualifiers() throws Exception {
        EditFeatureDialog.FeatureXMLHandler types = new EditFeatureDialog.FeatureXMLHandler();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("featuretypes/dna_feature_types.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, types);
        }
        List<String> all = Arrays.asList(types.getAllTypes());
        assertTrue(all.containsAll(List.of("gene", "CDS", "misc_feature")), all.toString());
        TreeNode root = (TreeNode) types.createTree().getModel().getRoot();
        assertTrue(root.getChildCount() > 1, "folders of the type tree");
        assertTrue(FeatureQualifierDb.getMap().get("product").contains("cds"), "product is a CDS qualifier");
        assertTrue(FeatureQualifierDb.getMap().get("translation").contains("CDS"));
    }

    @Test
    void conflictAndTranslateActionsAreOfferedWhereTheyApply() {
        AddClusterConflictAction addConflict = (AddClusterConflictAction) launcher.getManager().getActionManager().getAction("AddClusterConflictAction");
        EditClusterConflictAction editConflict = (EditClusterConflictAction) launcher.getManager().getActionManager().getAction("EditClusterConflictAction");
        Sequence consensus = Sequence.create("consensus", "ACGT", AlphabetTools.DNATYPE);
        Feature conflict = new Feature("Conflict", new Region(1, 2));
        addConflict.setContext(consensus, false, conflict);
        editConflict.setContext(consensus, false, conflict);
        assertTrue(addConflict.isEnabled());
        assertFalse(editConflict.isEnabled());
        addConflict.setContext(consensus, true, conflict);
        editConflict.setContext(consensus, true, conflict);
        assertFalse(addConflict.isEnabled());
        assertTrue(editConflict.isEnabled());

        TranslateFeatureAction translate = (TranslateFeatureAction) launcher.getManager().getActionManager().getAction("TranslateFeatureAction");
        Sequence dna = Sequence.create("d", "ATGAAATAA", AlphabetTools.DNATYPE);
        Feature cds = new Feature("orf1", new Region(0, 9));
        cds.setType("CDS");
        translate.setContext(EditorTracksTest.sequenceView(dna), dna, new FeatureInfo(cds, cds.getRegion()));
        assertTrue(translate.isInMenu() && translate.isEnabled());
        cds.setType("gene");
        translate.setContext(EditorTracksTest.sequenceView(dna), dna, new FeatureInfo(cds, cds.getRegion()));
        assertFalse(translate.isEnabled());
    }
}
