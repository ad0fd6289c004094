/*
 * Checks importing rows and columns into an existing metadata table, both through direct calls to
 * TableToTableImporter.runImport and through the wizard opened from a table editor, with another
 * table or a file as the source. table() builds all-text tables keyed by their first column, and
 * rows() renders each row as pipe-joined strings for compact comparison. importInMode builds a
 * fresh target and source on each call, so the four flag combinations cannot affect one another.
 * Tables saved through saved() start with no unsaved changes, which lets the tests tell whether an
 * import saved its result. Sequences associated with source rows show how associations are carried
 * over to matched target rows.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.metadata.importsource.MetadataTableObjectAsImportableTable;
import com.zalvevio.progene.metadata.MetadataDialogs;
import com.zalvevio.progene.metadata.MetadataTableObjectEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Import Metadata into an existing table (the editor's wizard on the display), from another table or a file, in its four modes. */
class TableToTableImportTest {
    /**
     * The bridge, manager and location are shared by every test. The tables and sequences saved
     * into the location accumulate across tests.
     */
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    private static WorkbenchManager manager;
    private static DataLocation location;

    static {
        // Runs during class initialisation, before the @BeforeAll method below.
        OnDisplay.use();
    }

    @BeforeAll
    static void start() throws Exception {
        // @BeforeAll requires a static method in JUnit 5, so one launcher and one navigator serve
        // every test in the class.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
        // The tables offered as import sources are those the navigator shows.
        MetadataDialogs.showInNavigator(manager, location);
    }

    /** A text table whose first column is the key. */
    static MetadataTableObject table(String[] names, String[]... rows) {
        // Every table is named "t", and column ids come from their position ("c0", "c1", ...). As
        // a result, source and target built here share the ids of their first columns.
        MetadataTableObject t = BRIDGE.createTableObject("t");
        List<MetadataColumn<?>> columns = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The first column gets the KEY constraint and all others get NONE, and every column
            // is STRING. Numbers such as "5" are therefore stored as text.
            columns.add(MetadataColumn.newConstrainedInstance("c" + i, names[i], null, MetadataColumnType.STRING,
                    i == 0 ? MetadataColumnConstraint.KEY : MetadataColumnConstraint.NONE));
        }
        BRIDGE.addColumns(t, columns);
        List<MetadataRow> list = new ArrayList<>();
        for (String[] r : rows) {
            MetadataRow.Builder b = MetadataRow.build();
            // Precondition: no row may be longer than names, or columns.get(i) throws. Columns
            // past the end of a shorter row are left unset.
            for (int i = 0; i < r.length; i++) {
                b.put(columns.get(i), r[i]);
            }
            list.add(b.done());
        }
        BRIDGE.addRows(t, list);
        return t;
    }

    /** Rows as "Sample|Site|Depth" by column name. */
    static List<String> rows(MetadataTableObject t) {
        MetadataTableModel model = BRIDGE.asTableModel(t);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            MetadataRow row = BRIDGE.row(t, model.toRowId(i));
            List<String> cells = new ArrayList<>();
            for (MetadataColumn<?> c : BRIDGE.columnsOf(t)) {
                // String.valueOf turns a missing cell into the text "null", which is how an empty
                // Depth shows up in the expected strings.
                cells.add(String.valueOf(row.stringAt(c)));
            }
            result.add(String.join("|", cells));
        }
        return result;
    }

    /**
     * update matches source rows to target rows by key, overwrite lets matched source values
     * replace existing ones, and add appends rows whose key the target lacks. The predicate passed
     * to runImport accepts every argument. Target: s1|A and s2|B. Source: s2|C|5 and s3|D|7.
     */
    static List<String> importInMode(boolean update, boolean overwrite, boolean add) throws Exception {
        MetadataTableObject target = table(new String[] {"Sample", "Site"}, new String[] {"s1", "A"}, new String[] {"s2", "B"});
        MetadataTableObject source = table(new String[] {"Sample", "Site", "Depth"}, new String[] {"s2", "C", "5"}, new String[] {"s3", "D", "7"});
        TableToTableImporter.runImport(new MetadataTableObjectAsImportableTable(source), target, update, overwrite, add, c -> true, manager);
        return rows(target);
    }

    @Test
    void theFourModesAddColumnsAndMatchOrAddRowsByKey() throws Exception {
        // Only columns: Depth is added, no row changes.
        assertEquals(List.of("s1|A|null", "s2|B|null"), importInMode(false, false, false));
        // Match by key: s2 gets its new Depth but keeps its Site unless overwriting.
        assertEquals(List.of("s1|A|null", "s2|B|5"), importInMode(true, false, false));
        // With overwrite on, s2's Site B is replaced by the source's C, and Depth 5 is filled in
        // as before.
        assertEquals(List.of("s1|A|null", "s2|C|5"), importInMode(true, true, false));
        // Match or add: s3 is appended.
        assertEquals(List.of("s1|A|null", "s2|C|5", "s3|D|7"), importInMode(true, true, true));
        // Add rows: only keys not yet in the table.
        assertEquals(List.of("s1|A|null", "s2|B|null", "s3|D|7"), importInMode(false, false, true));
    }

    /**
     * setDirty(false) clears the state left by creating the table, so a later isDirty() check
     * reflects only what the import did.
     */
    static MetadataTableObject saved(MetadataTableObject t) {
        location.insertBefore(t, null, null);
        t.setDirty(false);
        return t;
    }

    /**
     * Saves a sequence and associates it, under the "Sample" role, with the row of t whose key is
     * given. That row is looked up in t's key map.
     */
    static Sequence associated(String name, MetadataTableObject t, String key) {
        Sequence s = Sequence.create(name, "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(s, null, null);
        BRIDGE.associate(s, MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(t), BRIDGE.keyMapOf(t).get(key)).association(MetadataRole.valueOf("Sample")));
        return s;
    }

    /**
     * Lists the table reference of each association in the sequence's order, so its size counts
     * the tables the sequence is associated with.
     */
    static List<String> tablesOf(Sequence s) {
        return BRIDGE.associationsOf(s).stream().map(a -> a.rowReference().tableReference().asString()).toList();
    }

    /** Edit Table > Import Metadata in the target's editor: pick the source table, keep the defaults (update, overwrite, append, associate), finish. */
    static void importWithTheWizard(MetadataTableObject target, MetadataTableObject source) throws Exception {
        // Opens the target's editor and chooses the Import Metadata entry. The wizard that step
        // opens is then picked up and driven.
        MetadataDialogs.choose(MetadataDialogs.openEditor(manager, target), "Import Metadata");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.pickTable(wizard, source);
        MetadataDialogs.press(wizard, "Next");
        OnDisplay.click(wizard, "Finish");
    }

    @Test
    void matchedRowsInheritTheSourceRowsAssociationsAndNoChangesAsksFirst() throws Exception {
        MetadataTableObject target = saved(table(new String[] {"Sample"}, new String[] {"s1"}, new String[] {"s2"}));
        MetadataTableObject source = saved(table(new String[] {"Sample", "Depth"}, new String[] {"s2", "5"}));
        Sequence reads = associated("reads", source, "s2");
        // The reference to target's s2 row is taken before the import. The test later checks that
        // the reads gained exactly that row.
        String targetRow = MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(target), BRIDGE.keyMapOf(target).get("s2")).asString();

        importWithTheWizard(target, source);
        // Two associations means the original link to the source row plus the one carried over to
        // the matched target row.
        OnDisplay.until(() -> BRIDGE.associationsOf(reads).size() == 2);
        assertEquals(List.of("s1|null", "s2|5"), rows(target));
        assertTrue(BRIDGE.associationsOf(reads).stream().anyMatch(a -> a.rowReference().asString().equals(targetRow)));
        // The import must leave the target saved, because saved() cleared its dirty flag
        // beforehand.
        assertFalse(target.isDirty());

        // The same rows again from a second table: nothing changes, so the user is asked before associations are
        // copied. "No" leaves them; "Yes" copies them.
        MetadataTableObject again = saved(table(new String[] {"Sample", "Depth"}, new String[] {"s2", "5"}));
        Sequence moreReads = associated("more reads", again, "s2");
        // The process count is taken before the second import. Unchanged after "No", it shows no
        // process was started.
        int processes = manager.getProcessManager().getProcesses().size();
        importWithTheWizard(target, again);
        JDialog ask = OnDisplay.await(JDialog.class, d -> "No changes to table".equals(d.getTitle()));
        OnDisplay.click(ask, "No");
        OnDisplay.until(() -> !ask.isShowing());
        OnDisplay.edt(() -> null); // the action has returned
        assertEquals(processes, manager.getProcessManager().getProcesses().size());
        // After "No", the more reads sequence is still associated only with its own table.
        assertEquals(List.of(BRIDGE.tableReferenceFrom(again).asString()), tablesOf(moreReads));

        importWithTheWizard(target, again);
        OnDisplay.click(OnDisplay.await(JDialog.class, d -> "No changes to table".equals(d.getTitle())), "Yes");
        // After "Yes" the sequence gains the target's row, while the target's rows stay exactly as
        // before.
        OnDisplay.until(() -> tablesOf(moreReads).size() == 2);
        assertEquals(List.of("s1|null", "s2|5"), rows(target));
    }

    @Test
    void aFileSourceIsTypedAndRefusedWhenItsKeysRepeat() throws Exception {
        File tsv = File.createTempFile("depths", ".tsv");
        // A single data row whose Depth 3 should give an integer column.
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t3\n");
        MetadataTableObject target = saved(table(new String[] {"Sample"}, new String[] {"s1"}));
        MetadataTableObjectEditor editor = MetadataDialogs.openEditor(manager, target);

        // Edit Table > Import Metadata with a file: Browse..., Next, Finish.
        MetadataDialogs.choose(editor, "Import Metadata");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        OnDisplay.click(wizard, "Browse...");
        MetadataDialogs.approveInFileChooser(tsv);
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Finish");
        OnDisplay.until(() -> !wizard.isShowing());
        assertEquals(List.of("s1|3"), rows(target));
        // Index 1 is the Depth column appended after the target's Sample column, and it is typed
        // LONG, not text.
        assertEquals(MetadataColumnType.LONG, BRIDGE.columnsOf(target).get(1).type());

        // A key repeated in the file: the configure step says why and cannot be finished.
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t3\ns1\t4\n");
        MetadataDialogs.choose(editor, "Import Metadata");
        ClcWizardDialog again = MetadataDialogs.wizard();
        OnDisplay.click(again, "Browse...");
        MetadataDialogs.approveInFileChooser(tsv);
        MetadataDialogs.press(again, "Next");
        assertTrue(MetadataDialogs.labels(again).contains(TableToTableImporterValidator.ERROR_MESSAGE_PREFIX_DUPLICATE_KEY_VALUES),
                MetadataDialogs.labels(again));
        // Finish stays disabled while the duplicate-key message is shown. After Cancel, the target
        // still has its single row from the first import.
        assertFalse(OnDisplay.edt(() -> MetadataDialogs.button(again, "Finish").isEnabled()));
        MetadataDialogs.press(again, "Cancel");
        assertEquals(List.of("s1|3"), rows(target));
    }

    @Test
    void aDateFormatChosenAfterGoingBackIsUsedToReadTheFile() throws Exception {
        File tsv = File.createTempFile("visits", ".tsv");
        // "02.01.2024" is not an ISO date. The test relies on the dd.MM.yyyy format set later to
        // read it as a date.
        Files.writeString(tsv.toPath(), "Sample\tVisit\ns1\t02.01.2024\n");
        MetadataTableObject target = saved(table(new String[] {"Sample"}, new String[] {"s1"}));

        // Edit Table > Import Metadata with a file: Browse..., Next, Previous, then Edit the date format, Next, Finish.
        MetadataDialogs.choose(MetadataDialogs.openEditor(manager, target), "Import Metadata");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        OnDisplay.click(wizard, "Browse...");
        MetadataDialogs.approveInFileChooser(tsv);
        MetadataDialogs.press(wizard, "Next");
        // Going back from the configure step to the file step is where the date format can be
        // edited.
        MetadataDialogs.press(wizard, "Previous");
        // Only a showing button labelled "Edit" is taken, so a button of the same label on a
        // hidden step is not picked.
        AbstractButton editDateFormat = OnDisplay.edt(() -> OnDisplay.find(wizard, AbstractButton.class, b -> "Edit".equals(b.getText()) && b.isShowing()));
        OnDisplay.later(editDateFormat::doClick);
        JDialog input = OnDisplay.await(JDialog.class, d -> "Input value".equals(d.getTitle()));
        OnDisplay.edt(() -> {
            // The input dialog is expected to contain a single text field, so the first one found
            // receives the pattern.
            OnDisplay.find(input, JTextField.class, f -> true).setText("dd.MM.yyyy");
            return null;
        });
        OnDisplay.click(input, "OK");
        OnDisplay.until(() -> !input.isShowing());
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Finish");
        OnDisplay.until(() -> !wizard.isShowing());
        assertEquals(MetadataColumnType.DATE, BRIDGE.columnsOf(target).get(1).type());
        // stringAt renders the parsed date in ISO form, so "02.01.2024" read with dd.MM.yyyy
        // appears as 2024-01-02.
        assertEquals(List.of("s1|2024-01-02"), rows(target));
    }
}
