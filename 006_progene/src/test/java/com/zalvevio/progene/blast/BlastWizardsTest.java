/*
 * Drives the BLAST actions end to end on the display: each test opens an action's wizard from the
 * action manager, changes one setting in a step view through Swing components found by type and a
 * matching test, finishes, and checks the output or database entry that the job made. start()
 * launches the program and points the database manager's location at a temporary db folder. It
 * builds local databases with BlastPlus and starts a local NCBI-style service on a second folder,
 * whose search and database URLs go into the preference plugins. The helpers open(), finish() and
 * showing() share the static manager and data location. A dialog left showing is disposed after
 * each test so that the next wizard lookup finds the new wizard.
 */
package com.zalvevio.progene.blast;

import com.zalvevio.api.base.algorithm.blast.BlastDatabaseEntry;
import com.zalvevio.api.base.algorithm.blast.BlastFactory;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.ExternalBlastDatabase;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.editors.framework.EditorArea;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.blast.service.LocalNcbiService;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.blast3.action.BlastManagerAction;
import com.zalvevio.progene.blast3.action.BlastPreferencePlugin;
import com.zalvevio.progene.blast3.action.LocalBlastAlgoSelectionAction;
import com.zalvevio.progene.blast3.action.NcbiBlastPreferences;
import com.zalvevio.progene.metadata.MetadataDialogs;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import static com.zalvevio.progene.blast.BlastJobsTest.DNA1;
import static com.zalvevio.progene.blast.BlastJobsTest.DNA2;
import static com.zalvevio.progene.blast.BlastJobsTest.DNA3;
import static com.zalvevio.progene.blast.BlastJobsTest.randomResidues;
import static com.zalvevio.progene.blast.ManageBlastDatabasesDialogTest.eventually;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The BLAST jobs run from their toolbox actions through their wizards on the display, one setting changed in each step view. */
class BlastWizardsTest {
    static {
        // Runs when the class loads, ahead of @BeforeAll, so whatever OnDisplay.use() sets up is
        // in place before the Launcher starts.
        OnDisplay.use();
    }

    /**
     * Set in start() and used by every helper: action lookups, opened objects and database entries
     * all go through it.
     */
    static WorkbenchManager manager;
    /**
     * The folder the database manager is pointed at; local databases are built here, and the tests
     * expect created and downloaded databases to land here too.
     */
    static File dbDir;
    /**
     * Serves the databases in serviceDir for both remote search and download; stopped in stop().
     */
    static LocalNcbiService service;
    /**
     * The data location whose objects list open() fills with a test's inputs for the wizard's
     * input step.
     */
    static DataLocation data;
    /**
     * Only refseq_rna on the service holds this sequence, so a hit named rnaA shows that database
     * was searched.
     */
    static final Sequence RNA = Sequence.create("rnaA", randomResidues("ACGT", 300, 6), AlphabetTools.DNATYPE);
    /**
     * Only the service's pdbnt holds this sequence, so reading it back after the download shows
     * that pdbnt arrived.
     */
    static final Sequence PDB_NT = Sequence.create("pdbA", randomResidues("ACGT", 200, 7), AlphabetTools.DNATYPE);

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        data = launcher.getLocation();
        File tmp = Files.createTempDirectory("blastwizards").toFile();
        dbDir = new File(tmp, "db");
        File serviceDir = new File(tmp, "ncbi");
        // Both folders must be new: mkdirs returns false if a folder already exists, and the &&
        // fails the setup if either is missing.
        assertTrue(dbDir.mkdirs() && serviceDir.mkdirs());
        // The manager action's user state is a map; the value under its first key is replaced by a
        // mutable one-element list holding dbDir, and setting the state back makes dbDir the
        // configured location.
        BlastManagerAction manage = (BlastManagerAction) action("Manage BLAST Databases");
        @SuppressWarnings("unchecked")
        Map<String, Serializable> state = (Map<String, Serializable>) manage.getUserState();
        state.put(state.keySet().iterator().next(), new ArrayList<>(List.of(dbDir.getPath())));
        manage.setUserState((Serializable) state);
        // Two local databases; the NCBI stand-in serves nt, refseq_rna and pdbnt (which needs nt).
        BlastPlus.makeDatabase(List.of(DNA1, DNA2, DNA3), new File(dbDir, "genes"), false, "genes");
        // alone holds only DNA1, so a search that must hit geneB or geneC fails if alone is chosen
        // instead of genes.
        BlastPlus.makeDatabase(List.of(DNA1), new File(dbDir, "alone"), false, "alone");
        BlastPlus.makeDatabase(List.of(DNA1, DNA2, DNA3), new File(serviceDir, "nt"), false, "nt");
        BlastPlus.makeDatabase(List.of(RNA), new File(serviceDir, "refseq_rna"), false, "refseq_rna");
        BlastPlus.makeDatabase(List.of(PDB_NT), new File(serviceDir, "pdbnt"), false, "pdbnt");
        // Started only after all three databases exist in serviceDir.
        service = LocalNcbiService.start(serviceDir);
        HashMap<String, Serializable> blast = new HashMap<>();
        blast.put("blasturl", service.getBlastUrl());
        HashMap<String, Serializable> site = new HashMap<>();
        site.put("blastDBUrl", service.getBlastDbUrl());
        // NcbiBlastPreferences is checked first, so a plugin of that type gets only the search
        // URL; any other BlastPreferencePlugin gets the database URL that downloads use.
        for (Object p : launcher.getPlugins()) {
            if (p instanceof NcbiBlastPreferences) {
                ((NcbiBlastPreferences) p).setPreferences(blast);
            } else if (p instanceof BlastPreferencePlugin) {
                ((BlastPreferencePlugin) p).setPreferences(site);
            }
        }
        manager.getWorkspaceManager().getCurrentWorkspace().setCurrentEditorArea(new EditorArea(null));
        // Shows the data location in the navigator; open() later puts the inputs into
        // data.objects, and the input step picks them from there.
        MetadataDialogs.showInNavigator(manager, data);
    }

    @AfterAll
    static void stop() {
        // Shuts down the local service started in start().
        service.stop();
    }

    /** A wizard or dialog a failed test left open goes, so the next test finds its own. */
    @AfterEach
    void closeWindows() throws Exception {
        // Windows are read and disposed on the event thread; the lambda returns null only because
        // edt() takes a call that returns a value.
        OnDisplay.edt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    /**
     * Fails with the key in the message when nothing is registered under it, instead of failing
     * later on a null action.
     */
    static ClcAction action(String key) {
        ClcAction a = manager.getActionManager().getAction(key);
        assertNotNull(a, "action " + key + " is not registered");
        return a;
    }

    /** Starts the action from the toolbox; with inputs, picks them in the input step and goes on to the action's own step. */
    static ClcWizardDialog open(String key, ClcObject... inputs) throws Exception {
        // Clearing drops an earlier test's inputs, so the input step lists exactly this test's
        // objects.
        data.objects.clear();
        data.objects.addAll(List.of(inputs));
        ClcAction a = action(key);
        // Queued on the event thread so that this thread is free to wait for the wizard in
        // MetadataDialogs.wizard().
        OnDisplay.later(() -> a.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // With no inputs (the download action), the wizard comes back at its first step.
        if (inputs.length > 0) {
            MetadataDialogs.moveToSelected(wizard, inputs);
            MetadataDialogs.press(wizard, "Next");
        }
        return wizard;
    }

    /** Goes on to the last step and finishes; the object the job made and opened. */
    static ClcObject finish(ClcWizardDialog wizard) throws Exception {
        // After each Next press the button is read again on the event thread; the loop stops at
        // the step where Next is disabled, which is the last step.
        while (OnDisplay.edt(() -> OnDisplay.find(wizard, AbstractButton.class, b -> "Next".equals(b.getText())).isEnabled())) {
            MetadataDialogs.press(wizard, "Next");
        }
        // Counted before Finish, so the result is the object at that index once the list grows:
        // with 3 already open, the result is opened().get(3).
        int before = opened().size();
        MetadataDialogs.press(wizard, "Finish");
        // Waits for the wizard to close, then polls for up to ten seconds until a new object is
        // open.
        OnDisplay.until(() -> !wizard.isShowing());
        assertEquals(true, eventually(() -> opened().size() > before, true), "the job opened no result");
        return opened().get(before);
    }

    static List<ClcObject> opened() {
        return manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
    }

    /** The showing component of this type in the wizard that the test matches (called on the event thread). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T showing(ClcWizardDialog wizard, Class<T> type, java.util.function.Predicate<T> match) {
        // The raw Class cast lets find take T's class; only showing components match, so a
        // component of a step that is not on screen is skipped.
        T found = (T) OnDisplay.find(wizard, (Class) type, c -> c.isShowing() && match.test((T) c));
        assertNotNull(found, "no " + type.getSimpleName() + " shown");
        return found;
    }

    static List<String> hitIds(BlastOutput out) {
        // Original ids in the output's hit order, so comparing the whole list also checks that no
        // other database sequence was hit.
        return out.getHits().stream().map(BlastHit::getOriginalId).toList();
    }

    static BlastDatabaseEntry entry(String name) {
        // Looks through the entries BlastFactory knows at call time; null when none has this name,
        // which the tests use to check that a database is absent.
        return BlastFactory.getInstance().getDatabaseEntries(manager).stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void localBlastSearchesTheDatabaseAndWordSizeChosenInItsSteps() throws Exception {
        // geneB 101..200 followed by geneC 301..325: a 100- and a 25-residue exact match.
        Sequence query = Sequence.create("query", DNA2.getString(100, 200) + DNA3.getString(300, 325), AlphabetTools.DNATYPE);
        // Given an input, open() moves it to the selected list and presses Next, which lands on
        // the program step.
        ClcWizardDialog wizard = open("LocalBlastAlgoAction_V9", query);
        // LocalProgramStepView: target "BLAST database", the database "genes" (not "alone").
        againstGenes(wizard);
        MetadataDialogs.press(wizard, "Next");
        // The parameter step (ParametersStepView): word size 30, longer than the 25-residue match in geneC.
        OnDisplay.edt(() -> {
            // The word-size spinner is the one whose tooltip mentions the initial BLAST hit; 30 is
            // longer than the 25-residue exact match from geneC.
            showing(wizard, JSpinner.class, s -> String.valueOf(s.getToolTipText()).contains("initial BLAST hit")).setValue(30);
            return null;
        });
        BlastOutput out = (BlastOutput) finish(wizard);
        // The output's database path ends in the name of the database chosen in againstGenes.
        assertTrue(out.getDb().endsWith("genes"), out.getDb());
        // With words of 30 only geneB's 100-residue match can seed (at word size 11 geneC's 25 would too).
        assertEquals(List.of("geneB"), hitIds(out));
        // The first part of the query is DNA2's residues from 0-based 100 to 200, so the HSP
        // starts at geneB's 1-based position 101.
        assertEquals(101, out.getHits().get(0).getHsps().get(0).getHitFrom());
    }

    /** In the program step (LocalProgramStepView): target "BLAST database", the database "genes". */
    static void againstGenes(ClcWizardDialog wizard) throws Exception {
        OnDisplay.edt(() -> {
            // The target radio button is clicked first; the showing filter then finds the database
            // list offered for that target.
            showing(wizard, JRadioButton.class, b -> b.getText().equals("BLAST database")).doClick();
            // Told apart from the program combo, whose items are BlastProgram values: the first
            // non-empty showing combo without one is taken as the database list.
            JComboBox<?> dbs = showing(wizard, JComboBox.class, c -> c.getItemCount() > 0 && !(c.getItemAt(0) instanceof BlastProgram));
            for (int i = 0; i < dbs.getItemCount(); i++) {
                // Items read as "name (…)"; the prefix with the parenthesis matches genes but not
                // a longer name that starts with genes. The loop does not break, so if several
                // items matched, the last one would stay selected.
                if (dbs.getItemAt(i).toString().startsWith("genes (")) {
                    dbs.setSelectedIndex(i);
                }
            }
            return null;
        });
    }

    @Test
    void blastSelectionFromTheSequenceEditorOpensItsWizardOnTheSelection() throws Exception {
        Sequence seq = (Sequence) DNA3.createObject();
        // The query is this selection, 100 residues of geneC.
        seq.getSelection().setRegion(new Region(200, 300));
        LocalBlastAlgoSelectionAction blast = (LocalBlastAlgoSelectionAction) action("localblastalgoselectionaction");
        // The action takes its query from the sequence in its context and that sequence's
        // selection.
        blast.setContext(null, seq, null);
        OnDisplay.later(() -> blast.actionPerformed(null));
        // No input step: the wizard starts at the program step, where the target is chosen.
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // There is no input step here, so againstGenes acts on the first step shown.
        againstGenes(wizard);
        BlastOutput out = (BlastOutput) finish(wizard);
        assertEquals(List.of("geneC"), hitIds(out));
        BlastHsp hsp = out.getHits().get(0).getHsps().get(0);
        // Region(200, 300) comes back as hit positions 201..300: the start moves up by one and the
        // end stays, as for a 0-based start with an exclusive end.
        assertEquals(List.of(201, 300), List.of(hsp.getHitFrom(), hsp.getHitTo()));
    }

    @Test
    void blastAtNcbiSearchesTheDatabaseChosenInTheProgramStep() throws Exception {
        // rnaA's residues from 50 to 170, 120 in all.
        Sequence query = Sequence.create("query", RNA.getString(50, 170), AlphabetTools.DNATYPE);
        ClcWizardDialog wizard = open("external_blast_algoaction", query);
        // ExternalProgramStepView: database refseq_rna instead of the default nt.
        OnDisplay.edt(() -> {
            // The NCBI database list is the showing combo holding DatabaseHolder items; its
            // entries are matched by key, not by display text.
            JComboBox<?> dbs = showing(wizard, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof ExternalBlastDatabase.DatabaseHolder);
            for (int i = 0; i < dbs.getItemCount(); i++) {
                if (((ExternalBlastDatabase.DatabaseHolder) dbs.getItemAt(i)).getKey().equals("refseq_rna")) {
                    dbs.setSelectedIndex(i);
                }
            }
            return null;
        });
        BlastOutput out = (BlastOutput) finish(wizard);
        assertEquals("refseq_rna", out.getDatabase());
        assertEquals(List.of("rnaA"), hitIds(out));
        BlastHsp hsp = out.getHits().get(0).getHsps().get(0);
        // 51..170 with 120 identities: all 120 query residues match rnaA exactly from its 1-based
        // position 51.
        assertEquals(List.of(51, 170, 120), List.of(hsp.getHitFrom(), hsp.getHitTo(), hsp.getIdentities()));
    }

    @Test
    void blastAtNcbiKeepsTheProteinDatabaseOfBlastxWhenTheUserComesBackToTheProgramStep() throws Exception {
        ClcWizardDialog wizard = open("external_blast_algoaction", Sequence.create("query", RNA.getString(50, 170), AlphabetTools.DNATYPE));
        OnDisplay.edt(() -> {
            // The program is set before the database combo is searched, so the list read is the
            // one offered for blastx.
            showing(wizard, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof BlastProgram).setSelectedItem(BlastProgram.blastx);
            JComboBox<?> dbs = showing(wizard, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof ExternalBlastDatabase.DatabaseHolder);
            for (int i = 0; i < dbs.getItemCount(); i++) {
                if (((ExternalBlastDatabase.DatabaseHolder) dbs.getItemAt(i)).getKey().equals("swissprot")) {
                    dbs.setSelectedIndex(i);
                }
            }
            return null;
        });
        // Leaving the step and coming back must keep swissprot rather than reset it to a default.
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Previous");
        assertEquals("swissprot", OnDisplay.edt(() -> ((ExternalBlastDatabase.DatabaseHolder) showing(wizard, JComboBox.class,
                c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof ExternalBlastDatabase.DatabaseHolder).getSelectedItem()).getKey()));
    }

    @Test
    void createBlastDatabaseUsesTheNameTypedInItsStep() throws Exception {
        // Two inputs; after the input step the wizard shows the action's naming step.
        ClcWizardDialog wizard = open("FormatDbAlgoAction_V2", DNA2, DNA3);
        // MakeBlastDbNameView: the name offered is the first input's, "geneB"; the user types another.
        JTextField name = OnDisplay.edt(() -> showing(wizard, JTextField.class, f -> true));
        assertEquals("geneB", OnDisplay.edt(name::getText));
        OnDisplay.edt(() -> {
            name.setText("typed name");
            return null;
        });
        MetadataDialogs.press(wizard, "Finish");
        // BLAST+ takes no spaces: the database is "typed_name", holding both inputs.
        OnDisplay.until(() -> !wizard.isShowing());
        // The entry appears only once the job has run, so it is polled.
        assertEquals(true, eventually(() -> entry("typed_name") != null, true));
        BlastDatabaseEntry e = entry("typed_name");
        // The new database goes to the configured location dbDir, under the name with its space
        // replaced.
        assertEquals(new File(dbDir, "typed_name").getAbsolutePath(), new File(e.getLocation()).getAbsolutePath());
        // Reading both sequences back by id checks that the database holds geneB and geneC with
        // their full residues.
        SequenceList back = BlastFactory.getInstance().extractSequencesFromDatabase(manager, e, List.of("geneB", "geneC"), NullActivity.INSTANCE);
        assertEquals(List.of(DNA2.getString(), DNA3.getString()), List.of(back.getSequence(0).getString(), back.getSequence(1).getString()));
        // The offered name was not used as well.
        assertEquals(null, entry("geneB"));
    }

    @Test
    void downloadAsksAboutAMissingDependencyAndGoesOnOnlyOnYes() throws Exception {
        // No inputs, so the wizard opens on the download step.
        ClcWizardDialog wizard = open("com.zalvevio.api.base.algorithm.Algo.DownloadBlastDatabasesAlgoAction3");
        // DownloadBlastDatabasesStepView: the listing is nt, pdbnt, refseq_rna; pdbnt is chosen alone, though it needs nt.
        JTable table = OnDisplay.edt(() -> showing(wizard, JTable.class, t -> true));
        OnDisplay.edt(() -> {
            // Checked before selecting, so that the test fails rather than downloading another
            // database if the listing order changes.
            assertEquals("pdbnt", table.getValueAt(1, 0));
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        // Finish is pressed twice, answering No first and then Yes; the button labels come from
        // UIManager, so the click matches the text the look and feel shows.
        for (String answer : List.of("OptionPane.noButtonText", "OptionPane.yesButtonText")) {
            OnDisplay.click(wizard, "Finish");
            JDialog confirm = OnDisplay.await(JDialog.class, d -> "Missing dependencies".equals(d.getTitle()));
            OnDisplay.click(confirm, UIManager.getString(answer));
            OnDisplay.until(() -> !confirm.isShowing());
            if (answer.endsWith("noButtonText")) {
                // No: the wizard stays open and nothing is downloaded.
                assertTrue(OnDisplay.edt(wizard::isShowing));
                assertEquals(null, entry("pdbnt"));
            }
        }
        // After Yes the wizard closes and the download runs.
        OnDisplay.until(() -> !wizard.isShowing());
        assertEquals(true, eventually(() -> entry("pdbnt") != null, true));
        BlastDatabaseEntry e = entry("pdbnt");
        // The sequence read back must equal PDB_NT, the only sequence in the service's pdbnt.
        assertEquals(PDB_NT.getString(), BlastFactory.getInstance().extractSequencesFromDatabase(manager, e, List.of("pdbA"),
            NullActivity.INSTANCE).getSequence(0).getString());
        // Answering Yes downloads only the chosen database; nt is not fetched with it.
        assertEquals(null, entry("nt"));
    }
}
