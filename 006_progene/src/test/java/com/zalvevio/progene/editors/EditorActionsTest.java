/*
 * Checks editor menu actions. Each test builds a small alignment, assembly, sequence or list and
 * wraps it in an editor view, either an anonymous subclass that returns a prepared model or a view
 * made by EditorTracksTest's helpers. It fetches the action by key from the launcher's action
 * manager, sets its context or info, and runs it. Results are read from the data the action
 * changed in place, or from the last object the workspace opened. The launcher is started once and
 * shared with EditorTracksTest, and BrowserLauncher's opener is cleared after every test because
 * the lookup test replaces it.
 */
package com.zalvevio.progene.editors;

import com.zalvevio.api.clc.datatypes.graph.FunctionPlotImpl;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.RestrictionSiteInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionMap;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.AssemblySequenceCluster;
import com.zalvevio.api.free.util.BrowserLauncher;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceListEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeCanvasAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.editors.graphics.sequencelist.FreeSequenceListEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditor;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditorGuiProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeNameAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.ExportSequenceGraphAction;
import com.zalvevio.api.clc.plugins.editors.graphics.gis.actions.ExportAlignmentGraphAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Editor menu actions on alignments, assemblies and sequences, and opening a track as a plot. */
class EditorActionsTest {
    /**
     * Started once for all tests and also handed to EditorTracksTest.
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        // The EditorTracksTest helpers used below read this launcher.
        EditorTracksTest.launcher = launcher;
    }

    @AfterEach
    void resetBrowser() {
        // The lookup test installs a capturing opener; clearing it keeps later tests from sending
        // addresses to that test's list.
        BrowserLauncher.setOpener(null);
    }

    static ClcAction action(String key) {
        ClcAction a = launcher.getManager().getActionManager().getAction(key);
        assertTrue(a != null, "no action " + key);
        return a;
    }

    static void run(ClcAction a) {
        // The command string is empty; the actions here take their input from setContext or
        // setInfo, not from the event.
        a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, ""));
    }

    static Sequence dna(String name, String residues) {
        return Sequence.create(name, residues, AlphabetTools.DNATYPE);
    }

    static ClcObject lastOpened() {
        List<ClcObject> opened = launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        // The result of the last action that was run; this throws if nothing is open.
        return opened.get(opened.size() - 1);
    }

    @Test
    void sortBySimilarityPutsTheClosestSequencesTogether() {
        // Each pair differs in one residue out of ten (a2 from a1 and c2 from c1, both in the last
        // place), while sequences from different pairs agree in at most one place.
        Sequence[] seqs = {dna("a1", "AAAAAAAAAA"), dna("c1", "CCCCCCCCCC"), dna("a2", "AAAAAAAAAC"), dna("c2", "CCCCCCCCCA")};
        // Every entry is true and every offset is 0 (new int[4]), so all four sequences line up
        // column for column.
        boolean[][] residues = new boolean[4][10];
        for (boolean[] r : residues) {
            Arrays.fill(r, true);
        }
        Alignment a = new Alignment(seqs, new int[4], residues);
        AlignmentEditor.AlignmentEditorModel model = new AlignmentEditor.AlignmentEditorModel(a, seqs[0].getAlphabet());
        SequenceTypeNameAction sort = (SequenceTypeNameAction) action("SortAlignmentSequencesBySimilarityAction");
        // The anonymous editor only hands out the model; the action works on the model's
        // alignment, so a is reordered in place and read back below.
        sort.setContext(new AlignmentEditor<Object>() {
            private static final long serialVersionUID = 1L;

            @Override
            public AlignmentEditor.AlignmentEditorModel getEditorModel() {
                return model;
            }
        }, null);
        run((ClcAction) sort);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            order.add(a.getSequence(i).getName());
        }
        int a1 = order.indexOf("a1");
        int c1 = order.indexOf("c1");
        // No exact order is required, only that each pair ends up adjacent: a1,a2,c1,c2 and
        // c2,c1,a1,a2 both pass.
        assertEquals(1, Math.abs(a1 - order.indexOf("a2")), order.toString());
        assertEquals(1, Math.abs(c1 - order.indexOf("c2")), order.toString());
    }

    @Test
    void deleteSequenceRemovesAReadButNotTheReference() {
        AssemblySequenceCluster cluster = new AssemblySequenceCluster("contig");
        Sequence ref = dna("ref", "ACGTACGTAC");
        cluster.setMainSequence(ref);
        // r1 starts at 0 and r2 at 2 on the ten-residue reference.
        cluster.addMatch(EditorTracksTest.read("r1", "ACGT", 0, EditorTracksTest.all(4), EditorTracksTest.all(4)));
        cluster.addMatch(EditorTracksTest.read("r2", "GTAC", 2, EditorTracksTest.all(4), EditorTracksTest.all(4)));
        cluster.getMatch(0).getSequence().setId("id-r1");
        cluster.getMatch(1).getSequence().setId("id-r2");
        FreeAssemblyEditor view = EditorTracksTest.assemblyView(cluster);
        SequenceTypeNameAction delete = (SequenceTypeNameAction) action("RemoveClusterSequenceAction");
        delete.setContext(view, ref);
        // The reference cannot be removed, so the action is disabled in that context.
        assertFalse(((ClcAction) delete).isEnabled());
        Sequence r1 = cluster.getMatch(0).getSequence();
        delete.setContext(view, r1);
        // A read with another read still present can be removed.
        assertTrue(((ClcAction) delete).isEnabled());
        run((ClcAction) delete);
        assertEquals(1, cluster.getMatchCount());
        assertEquals("r2", cluster.getMatch(0).getSequence().getName());
        // The last read cannot be deleted.
        delete.setContext(view, cluster.getMatch(0).getSequence());
        assertFalse(((ClcAction) delete).isEnabled());
    }

    @Test
    void digestActionsMapTheSitesOfTheSelectedEnzymes() {
        // EcoRI's site GAATTC occurs at 0-based offsets 2 and 20; BamHI's GGATCC occurs at 12.
        Sequence s = dna("plasmid", "AAGAATTCAAAAGGATCCAAGAATTCAA");
        SequenceCutter ecoRI = new SequenceCutter("EcoRI", "GAATTC", new int[] {1}, new int[] {5});
        SequenceCutter bamHI = new SequenceCutter("BamHI", "GGATCC", new int[] {1}, new int[] {5});
        RestrictionSiteInfoProviderModel sites = new RestrictionSiteInfoProviderModel();
        sites.setCutters(new SequenceCutter[] {ecoRI, bamHI});
        // Only EcoRI is selected in the editor's panel, so the digest maps only EcoRI sites.
        sites.selectExclusiveCutters(List.of("EcoRI"));
        FreeSequenceEditorGuiProvider gui = new FreeSequenceEditorGuiProvider();
        gui.setRestrictionSiteInfoProvider(sites);
        SequenceTypeEditorModel model = new SequenceTypeEditorModel(s, s.getAlphabet());
        // Turns on the restriction site track in this model.
        model.getSequenceInfoModel().setShowGraph(sites.getId(), true);
        FreeSequenceEditor view = new FreeSequenceEditor() {
            private static final long serialVersionUID = 1L;

            {
                setGuiProvider(gui);
            }

            @Override
            public SequenceTypeEditorModel getEditorModel() {
                return model;
            }
        };
        // init ties the view to the manager and the sequence before the action reads it.
        view.init(launcher.getManager(), new ClcObject[] {s}, null);
        SequenceTypeNameAction digest = (SequenceTypeNameAction) action("SeperateOneSequenceOnGelAction");
        digest.setContext(view, s);
        run((ClcAction) digest);
        List<Integer> cuts = new ArrayList<>();
        for (RestrictionHit hit : ((RestrictionMap) lastOpened()).getHits()) {
            assertEquals("EcoRI", hit.getCutter().getName());
            cuts.add(hit.getPos());
        }
        // Two distinct positions, one per EcoRI site; a set is compared, so repeated hits at one
        // position count once.
        assertEquals(2, new java.util.HashSet<>(cuts).size(), cuts.toString());

        // Digest All on a list: the sites of the enzymes selected in the list's side panel, on every sequence.
        Sequence other = dna("insert", "CCGGATCCGG");
        SequenceList list = SequenceList.create("list", List.of(s, other));
        FreeSequenceListEditorGuiProvider listGui = new FreeSequenceListEditorGuiProvider();
        RestrictionSiteInfoProviderModel listSites = new RestrictionSiteInfoProviderModel();
        // Both enzymes are set in the list's panel without a selection call, and both are counted
        // below.
        listSites.setCutters(new SequenceCutter[] {ecoRI, bamHI});
        listGui.setRestrictionSiteInfoProviderModel(listSites);
        SequenceTypeEditorModel listModel = new SequenceTypeEditorModel(list, s.getAlphabet());
        SequenceListEditor<FreeSequenceListEditorGuiProvider> listView = new SequenceListEditor<FreeSequenceListEditorGuiProvider>() {
            private static final long serialVersionUID = 1L;

            {
                setGuiProvider(listGui);
            }

            @Override
            public SequenceTypeEditorModel getEditorModel() {
                return listModel;
            }
        };
        listView.init(launcher.getManager(), new ClcObject[] {list}, null);
        AbstractSequenceTypeCanvasAction digestAll = (AbstractSequenceTypeCanvasAction) action("SeperateAllSequencesOnGelAction");
        digestAll.setContext(listView);
        assertTrue(digestAll.isEnabled());
        run(digestAll);
        int eco = 0;
        int bam = 0;
        for (RestrictionHit hit : ((RestrictionMap) lastOpened()).getHits()) {
            if (hit.getCutter().getName().equals("EcoRI")) {
                eco++;
            } else {
                bam++;
            }
        }
        assertEquals(2, eco);
        // Two EcoRI sites, both in the plasmid; two BamHI sites, one in the plasmid and one in the
        // insert.
        assertEquals(2, bam);

        // Without the restriction site panel no enzymes are selected: nothing is digested.
        ClcObject map = lastOpened();
        listGui.setRestrictionSiteInfoProviderModel(null);
        run(digestAll);
        // Running again with no panel model opens nothing new, so the last opened object is still
        // the same map.
        assertSame(map, lastOpened());
    }

    @Test
    void lookupActionsOpenTheAddressGivenByTheQualifiers() {
        Sequence s = dna("s", "ACGTACGT");
        Feature gene = new Feature("tp53", new Region(0, 8));
        gene.setType("gene");
        // Two db_xref qualifiers, neither of them an Ensembl reference.
        gene.addAnnotation("db_xref", "GeneID:7157");
        gene.addAnnotation("db_xref", "HGNC:11998");
        List<String> opened = new ArrayList<>();
        // Each address is captured in the list instead of being opened in a browser.
        BrowserLauncher.setOpener(opened::add);
        for (String key : new String[] {"EntrezGeneDbAction", "HugoDbAction", "EnsemblDbAction"}) {
            ClcAction a = action(key);
            ((SequenceTypeFeatureAction) a).setContext(EditorTracksTest.sequenceView(s), s, new FeatureInfo(gene, gene.getRegion()));
            // Disabled actions are skipped, as a menu would not run them.
            if (a.isEnabled()) {
                run(a);
            }
        }
        assertEquals("Lookup at Ensembl", action("EnsemblDbAction").getName());
        assertFalse(action("EnsemblDbAction").isEnabled(), "no Ensembl reference");
        // The gene address from the GeneID and the HGNC address from the HGNC id, in the loop's
        // order.
        assertEquals(List.of("https://www.ncbi.nlm.nih.gov/gene/7157",
                "https://www.genenames.org/data/gene-symbol-report/#!/hgnc_id/HGNC:11998"), opened);
    }

    @Test
    void tracksOpenAsPlotsOfTheirValues() {
        Sequence protein = Sequence.create("p", "IIIRRRIII", AlphabetTools.PROTEINTYPE);
        SequencePlotInfoProviderModel kd = null;
        for (InfoProvider p : StaticInfoProviderGroupDefinitions.PROTEIN_INFO.createInfoProviders(EditorTracksTest.sequenceView(protein))) {
            // The Kyte-Doolittle track is taken from the protein info providers made for a view of
            // p.
            if (p.getId().equals("KyteDoolittleHydroPlotInfoProvider")) {
                kd = (SequencePlotInfoProviderModel) ((AbstractInfoProvider<?>) p).getInfoProviderModel();
            }
        }
        ((com.zalvevio.progene.hydroplot.AbstractHydroPlotInfoProviderModel) kd).setWindowLength(5);
        ExportSequenceGraphAction open = (ExportSequenceGraphAction) action(
                "com.zalvevio.progene.editors.sequence.actions.ProgeneExportSequenceGraphAction");
        open.setInfo(EditorTracksTest.indexer(protein), kd);
        assertTrue(open.isEnabled());
        run(open);
        FunctionPlotImpl plot = (FunctionPlotImpl) lastOpened();
        assertEquals("p Kyte-Doolittle", plot.getName());
        assertArrayEquals(new double[] {0.9, 0.9, 0.9, -0.9, -0.9, -0.9, 0.9, 0.9, 0.9}, plot.getData().get(0).getY(), 1e-6);

        // The coverage of an assembly, one value per column.
        AssemblySequenceCluster cluster = new AssemblySequenceCluster("contig");
        // Six columns; r1 covers columns 0..3 and r2 covers 2..5.
        cluster.setMainSequence(dna("ref", "ACGTAC"));
        cluster.addMatch(EditorTracksTest.read("r1", "ACGT", 0, EditorTracksTest.all(4), EditorTracksTest.all(4)));
        cluster.addMatch(EditorTracksTest.read("r2", "GTAC", 2, EditorTracksTest.all(4), EditorTracksTest.all(4)));
        FreeAssemblyEditor view = EditorTracksTest.assemblyView(cluster);
        AlignmentPlotInfoProviderModel coverage = null;
        for (InfoProvider p : StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.createInfoProviders(view)) {
            if (p.getId().equals("CoverageInfoProvider")) {
                coverage = (AlignmentPlotInfoProviderModel) ((AbstractInfoProvider<?>) p).getInfoProviderModel();
            }
        }
        ExportAlignmentGraphAction openColumns = (ExportAlignmentGraphAction) action(
                "com.zalvevio.progene.editors.sequence.actions.ProgeneExportAlignmentGraphAction");
        // The plot reads the columns through the assembly view's root indexer.
        openColumns.setInfo(view.getRootNode().getMultiIndexer(), coverage);
        run(openColumns);
        // Coverage per column: 1,1 from r1 alone, 2,2 where both reads overlap at columns 2 and 3,
        // then 1,1 from r2; the reference itself adds nothing.
        assertArrayEquals(new double[] {1, 1, 2, 2, 1, 1}, ((FunctionPlotImpl) lastOpened()).getData().get(0).getY(), 1e-9);
    }
}
