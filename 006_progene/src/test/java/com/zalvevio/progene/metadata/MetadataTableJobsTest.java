/*
 * Drives the metadata table editor, its dialogs and its wizards on the display against one
 * launcher, which is started once for the whole class. The manager and data location are static
 * and shared, so every table and sequence a test saves stays in the same location for the tests
 * that follow. Helpers build keyed tables and saved sequences, and they render a table's rows as
 * "cell|cell" text and an object's associations as "rowId:role". They also find dialogs by title
 * and form fields by the label in front of them. Actions that open a modal dialog or wizard are
 * started with OnDisplay.later, and the test then waits for the window or for the end state before
 * it asserts.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The metadata table jobs through the editor and its dialogs on the display: new table, columns, entries, imports, associations. */
class MetadataTableJobsTest {
    static {
        // Runs when the class loads, before the @BeforeAll method, so the display helper is ready
        // before the launcher starts.
        OnDisplay.use();
    }

    /**
     * One bridge instance serves all tests for creating tables, reading rows and columns, and
     * querying associations.
     */
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    /**
     * These three fields stay null until start() has run; every helper that saves objects depends
     * on location being set.
     */
    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static DataLocation location;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
        // The location is shown in the navigator once, before any test opens a dialog or wizard
        // that picks data from it.
        MetadataDialogs.showInNavigator(manager, location);
    }

    /** A saved table with a text key column "Sample" and the given keys. */
    static MetadataTableObject keyedTable(String... keys) {
        // Every call makes a new table object, even though all of them share the name "samples".
        MetadataTableObject t = BRIDGE.createTableObject("samples");
        // The key column has id "id" but is named "Sample", so forms label it "Sample:" and the
        // bridge's key map is keyed by its values.
        MetadataColumn<String> key = MetadataColumn.newConstrainedInstance("id", "Sample", null, MetadataColumnType.STRING, MetadataColumnConstraint.KEY);
        BRIDGE.addColumns(t, List.of(key));
        List<MetadataRow> rows = new ArrayList<>();
        for (String k : keys) {
            rows.add(MetadataRow.build().put(key, k).done());
        }
        // Rows are added in the order of the arguments; for example keyedTable("a", "b") renders
        // as ["a", "b"].
        BRIDGE.addRows(t, rows);
        location.insertBefore(t, null, null);
        // Marked not dirty after saving, so the table starts with no unsaved changes from the
        // setup.
        t.setDirty(false);
        return t;
    }

    static Sequence saved(String name) {
        // A four-base DNA sequence under the given name, saved to the shared location so wizards
        // and automatic matching can find it by that name.
        Sequence s = Sequence.create(name, "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(s, null, null);
        return s;
    }

    static List<String> rowsAsText(MetadataTableObject t) {
        // Walks the table model's rows in model order and maps each index to a row id. Each cell
        // is read as text in column order and joined with "|". A missing value becomes "null"
        // through String.valueOf, so key "1" with no Depth renders as "1|null".
        MetadataTableModel model = BRIDGE.asTableModel(t);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            MetadataRow row = BRIDGE.row(t, model.toRowId(i));
            List<String> cells = new ArrayList<>();
            for (MetadataColumn<?> c : BRIDGE.columnsOf(t)) {
                cells.add(row.stringAt(c));
            }
            result.add(String.join("|", cells.stream().map(String::valueOf).toList()));
        }
        return result;
    }

    static List<String> rowsOf(ClcObject o) {
        // Each association renders as row id, colon, role name, for example the s2 row id followed
        // by ":Tumour"; an object with none gives an empty list.
        return BRIDGE.associationsOf(o).stream().map(a -> a.rowReference().rowId() + ":" + a.role().asString()).toList();
    }

    static long rowOf(MetadataTableObject t, String key) {
        // Looks up the row id stored for a key value; the result is unboxed to long.
        return BRIDGE.keyMapOf(t).get(key);
    }

    static void clickAndSettle(MetadataTableObjectEditor editor, String text) throws Exception {
        OnDisplay.edt(() -> {
            // The button is looked up by its text in the editor's model view and clicked on the
            // event thread.
            MetadataDialogs.button(editor.getModelView(), text).doClick();
            return null;
        });
        // A second, empty round on the event thread runs after the click, so the caller asserts
        // only after the work the click queued on the event thread.
        OnDisplay.edt(() -> null);
    }

    static MetadataTableObjectEditor openEditor(MetadataTableObject t) throws Exception {
        return MetadataDialogs.openEditor(manager, t);
    }

    /** The field that follows the label with this text. */
    static <T extends Component> T field(Container form, String label, Class<T> type) {
        // The label must match exactly, colon included. The component that comes right after it
        // among its parent's children is taken as the field, and the cast throws if that component
        // is not of the requested type.
        JLabel l = OnDisplay.find(form, JLabel.class, x -> label.equals(x.getText()));
        List<Component> row = Arrays.asList(l.getParent().getComponents());
        return type.cast(row.get(row.indexOf(l) + 1));
    }

    static void type(Container form, String label, String text) throws Exception {
        OnDisplay.edt(() -> {
            field(form, label, JTextField.class).setText(text);
            return null;
        });
    }

    static ClcDialog dialog(String title) throws Exception {
        // Waits until a ClcDialog with exactly this title appears and returns it.
        return OnDisplay.await(ClcDialog.class, d -> title.equals(d.getTitle()));
    }

    static void close(Window dialog, String button) throws Exception {
        OnDisplay.click(dialog, button);
        // Waiting until the dialog is hidden makes sure it has applied its changes and closed
        // before the next step reads the table.
        OnDisplay.until(() -> !dialog.isShowing());
    }

    static List<Object> column0(JTable table) {
        // Reads the view table, not the model, so the values follow the editor's filters and row
        // order.
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            values.add(table.getValueAt(i, 0));
        }
        return values;
    }

    @Test
    void newTableIsOpenedEmptyAndColumnsAndEntriesAreEdited() throws Exception {
        ClcAction newTable = manager.getActionManager().getAction("com.zalvevio.progene.metadata.NewMetadataTableAction");
        OnDisplay.edt(() -> {
            // Performed on the event thread with no event; the action creates and opens a new
            // table without any dialog in between.
            newTable.actionPerformed(null);
            return null;
        });
        List<ClcObject> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        // The new table is taken to be the most recently opened object in the current workspace.
        MetadataTableObject t = (MetadataTableObject) opened.get(opened.size() - 1);
        assertEquals("New metadata table", t.getName());
        assertTrue(BRIDGE.columnsOf(t).isEmpty());
        MetadataTableObjectEditor editor = openEditor(t);

        // Edit Table > Configure Columns: a key column and an integer column.
        MetadataDialogs.choose(editor, "Configure Columns");
        ClcDialog columns = dialog("Configure Columns");
        // Each "Insert column after" adds a column, and the Name, Key column and Type fields
        // filled in next apply to that new column.
        MetadataDialogs.press(columns, "Insert column after");
        type(columns, "Name:", "Sample");
        OnDisplay.edt(() -> {
            // Clicking the checkbox marks Sample as the key column, which is why Edit Entries
            // later fills in keys by itself.
            field(columns, "Key column:", JCheckBox.class).doClick();
            return null;
        });
        MetadataDialogs.press(columns, "Insert column after");
        type(columns, "Name:", "Depth");
        OnDisplay.edt(() -> {
            field(columns, "Type:", JComboBox.class).setSelectedItem(MetadataColumnType.LONG);
            return null;
        });
        close(columns, "Done");
        List<MetadataColumn<?>> cols = BRIDGE.columnsOf(t);
        assertEquals(List.of("Sample", "Depth"), cols.stream().map(MetadataColumn::name).toList());
        assertEquals(cols.get(0), BRIDGE.keyColumnOf(t));
        assertEquals(MetadataColumnType.LONG, cols.get(1).type());

        // Edit Table > Edit Entries: two new rows get the next free keys; the current (last) row is edited.
        MetadataDialogs.choose(editor, "Edit Entries");
        ClcDialog rows = dialog("Edit Entries");
        // Each added row gets the next free key, 1 and then 2. Depth is typed only into the
        // current row, the second one, so the first row keeps no depth: "1|null", "2|42".
        MetadataDialogs.press(rows, "Add row");
        MetadataDialogs.press(rows, "Add row");
        type(rows, "Depth:", "42");
        close(rows, "Done");
        assertEquals(List.of("1|null", "2|42"), rowsAsText(t));
    }

    @Test
    void changingAColumnsTypeConvertsItsValuesOrIsRefused() throws Exception {
        // This table is neither saved to the location nor keyed: a single text column holding
        // day-month-year strings.
        MetadataTableObject t = BRIDGE.createTableObject("visits");
        MetadataColumn<String> visit = MetadataColumn.newInstance("v", "Visit", null, MetadataColumnType.STRING);
        BRIDGE.addColumns(t, List.of(visit));
        BRIDGE.addRows(t, List.of(MetadataRow.build().put(visit, "02-01-2024").done(), MetadataRow.build().put(visit, "15-03-2024").done()));
        MetadataDialogs.choose(openEditor(t), "Configure Columns");
        ClcDialog columns = dialog("Configure Columns");

        // The values are no ISO dates: refused until the day-month-year format is chosen.
        OnDisplay.edt(() -> {
            // Choosing DATE while the values are not ISO dates makes the dialog list the failing
            // value "02-01-2024" and disable its confirm button.
            field(columns, "Type:", JComboBox.class).setSelectedItem(MetadataColumnType.DATE);
            return null;
        });
        assertTrue(MetadataDialogs.labels(columns).contains("02-01-2024"), MetadataDialogs.labels(columns));
        assertFalse(OnDisplay.edt(() -> columns.getConfirmButton().isEnabled()));
        OnDisplay.edt(() -> {
            // The date format combo box is the visible one whose first item is a date parse
            // format, which tells it apart from the Type combo box.
            OnDisplay.find(columns, JComboBox.class, c -> c.isShowing() && c.getItemAt(0) instanceof MetadataColumnType.DateParseFormat)
                    .setSelectedItem(MetadataColumnType.DateParseFormat.DAY_MONTH_YEAR);
            return null;
        });
        // Once day-month-year is chosen, the value parses and no longer appears among the dialog's
        // labels.
        assertFalse(MetadataDialogs.labels(columns).contains("02-01-2024"), MetadataDialogs.labels(columns));
        close(columns, "Done");

        MetadataColumn<?> converted = BRIDGE.columnsOf(t).get(0);
        assertEquals(MetadataColumnType.DATE, converted.type());
        // "02-01-2024" read as day 02, month 01 becomes 2024-01-02, and "15-03-2024" becomes
        // 2024-03-15.
        assertEquals(List.of("2024-01-02", "2024-03-15"), rowsAsText(t));
    }

    @Test
    void aNameEditAfterTheDateFormatKeepsTheFormatForTheConversion() throws Exception {
        MetadataTableObject t = BRIDGE.createTableObject("visits");
        MetadataColumn<String> visit = MetadataColumn.newInstance("v", "Visit", null, MetadataColumnType.STRING);
        BRIDGE.addColumns(t, List.of(visit));
        BRIDGE.addRows(t, List.of(MetadataRow.build().put(visit, "02-01-2024").done()));
        MetadataDialogs.choose(openEditor(t), "Configure Columns");
        ClcDialog columns = dialog("Configure Columns");
        // The type and date format are set in one event-thread round before the name is edited.
        OnDisplay.edt(() -> {
            field(columns, "Type:", JComboBox.class).setSelectedItem(MetadataColumnType.DATE);
            OnDisplay.find(columns, JComboBox.class, c -> c.isShowing() && c.getItemAt(0) instanceof MetadataColumnType.DateParseFormat)
                    .setSelectedItem(MetadataColumnType.DateParseFormat.DAY_MONTH_YEAR);
            return null;
        });
        // The name is changed after the format is chosen; the converted value below shows that the
        // format choice survives the later edit.
        type(columns, "Name:", "Visit date");
        close(columns, "Done");

        assertEquals("Visit date", BRIDGE.columnsOf(t).get(0).name());
        assertEquals(List.of("2024-01-02"), rowsAsText(t));
    }

    @Test
    void addEntriesAddsRowsWithTheNextFreeKeyAndAsksBeforeDroppingAnUnaddedOne() throws Exception {
        // The table holds key "1", and a Depth column is added after saving, so the form proposes
        // the next free key, "2".
        MetadataTableObject t = keyedTable("1");
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        BRIDGE.addColumns(t, List.of(depth));
        MetadataDialogs.choose(openEditor(t), "Add Entries");
        ClcDialog add = dialog("Add Entries");
        assertEquals("2", OnDisplay.edt(() -> field(add, "Sample:", JTextField.class).getText()));
        type(add, "Depth:", "5");
        MetadataDialogs.press(add, "Add Entry");
        // Add Entry writes the row at once: the existing row has no depth ("1|null") and the new
        // one has "2|5".
        assertEquals(List.of("1|null", "2|5"), rowsAsText(t));
        // The form is cleared for the next entry, with the next free key.
        assertEquals("3", OnDisplay.edt(() -> field(add, "Sample:", JTextField.class).getText()));

        // Closing with an entry not yet added asks first: "No" keeps the dialog and the entry, "Yes" drops it.
        type(add, "Depth:", "9");
        OnDisplay.click(add, "Close");
        JDialog ask = OnDisplay.await(JDialog.class, d -> "Unsaved changes".equals(d.getTitle()));
        // "No" keeps the dialog open and the typed 9 in its field.
        OnDisplay.click(ask, "No");
        OnDisplay.until(() -> !ask.isShowing());
        assertTrue(OnDisplay.edt(add::isShowing));
        assertEquals("9", OnDisplay.edt(() -> field(add, "Depth:", JTextField.class).getText()));
        OnDisplay.click(add, "Close");
        // "Yes" closes the dialog without adding the entry, so the table still has only its two
        // rows.
        OnDisplay.click(OnDisplay.await(JDialog.class, d -> "Unsaved changes".equals(d.getTitle())), "Yes");
        OnDisplay.until(() -> !add.isShowing());
        assertEquals(List.of("1|null", "2|5"), rowsAsText(t));
    }

    @Test
    void contextMenuDuplicatesUnderANewKeyEditsAndDeletesEntries() throws Exception {
        MetadataTableObject t = keyedTable("a", "b");
        MetadataTableObjectEditor editor = openEditor(t);
        // The editor's model is cast to the repaintable model to reach its per-cell context
        // actions.
        MetadataRepaintableTableModel model = (MetadataRepaintableTableModel) editor.getTableModel();

        // Duplicate Entry asks for the copy's key: one in use is refused.
        ClcAction duplicate = actionNamed(model.getCellActionGroup(1, 0, new int[] {1}, editor.getViewTable(), null).getContainedActions(), "Duplicate Entry");
        OnDisplay.later(() -> duplicate.actionPerformed(null));
        ClcDialog key = dialog("Input new key");
        OnDisplay.edt(() -> {
            // "a" is already in use, so the dialog shows the duplicate-key message and keeps OK
            // disabled until a free key such as "c" is typed.
            OnDisplay.find(key, JTextField.class, f -> true).setText("a");
            return null;
        });
        assertTrue(MetadataDialogs.labels(key).contains("There is already a row with the given key"));
        assertFalse(OnDisplay.edt(() -> key.getConfirmButton().isEnabled()));
        OnDisplay.edt(() -> {
            OnDisplay.find(key, JTextField.class, f -> true).setText("c");
            return null;
        });
        close(key, "OK");
        // An empty round on the event thread lets the duplicate be added before the rows are read;
        // the copy comes last, as "c".
        OnDisplay.edt(() -> null);
        assertEquals(List.of("a", "b", "c"), rowsAsText(t));

        // Edit Entry changes the one row in its dialog.
        ClcAction edit = actionNamed(model.getCellActionGroup(1, 0, new int[] {1}, editor.getViewTable(), null).getContainedActions(), "Edit Entry");
        OnDisplay.later(() -> edit.actionPerformed(null));
        ClcDialog entry = dialog("Edit Entry");
        // Typing into the Sample field of the Edit Entry dialog changes row 1's key from "b" to
        // "bb".
        type(entry, "Sample:", "bb");
        close(entry, "Done");
        assertEquals(List.of("a", "bb", "c"), rowsAsText(t));

        // Rows 0 and 2 ("a" and "c") are selected, and the delete runs directly on the event
        // thread with no confirmation, leaving only "bb".
        ClcAction delete = actionNamed(model.getCellActionGroup(0, 0, new int[] {0, 2}, editor.getViewTable(), null).getContainedActions(), "Delete Row(s)");
        OnDisplay.edt(() -> {
            delete.actionPerformed(null);
            return null;
        });
        assertEquals(List.of("bb"), rowsAsText(t));
    }

    static ClcAction actionNamed(List<ClcAction> actions, String name) {
        // Takes the first action whose name matches exactly and throws if no action has that name.
        return actions.stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }

    @Test
    void editorFiltersToSelectedRowsAndToUnassociatedRows() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2", "s3");
        Sequence reads = saved("reads");
        // Only s2 is associated with saved data, under the role "Sample", which is what the
        // unassociated filter below relies on.
        BRIDGE.associate(reads, MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(t), rowOf(t, "s2")).association(MetadataRole.valueOf("Sample")));
        MetadataTableObjectEditor editor = openEditor(t);
        JTable view = editor.getViewTable();

        OnDisplay.edt(() -> {
            // Selects view rows 0 and 2, i.e. s1 and s3, leaving s2 out.
            view.setRowSelectionInterval(0, 0);
            view.addRowSelectionInterval(2, 2);
            return null;
        });
        clickAndSettle(editor, "Filter to Selected Rows");
        assertEquals(List.of("s1", "s3"), OnDisplay.edt(() -> column0(view)));

        clickAndSettle(editor, "Clear Selection Filter");
        assertEquals(List.of("s1", "s2", "s3"), OnDisplay.edt(() -> column0(view)));

        clickAndSettle(editor, "Show Only Unassociated Rows");
        // With s2 associated, only s1 and s3 have no data and stay visible.
        assertEquals(List.of("s1", "s3"), OnDisplay.edt(() -> column0(view)));
    }

    @Test
    void oldSpreadsheetImportCreatesATextTableKeyedByTheFirstColumnAndAssociatesByName() throws Exception {
        File xls = File.createTempFile("plates", ".xls");
        // Writes an old-format .xls file: a header row Sample/Plate and the rows s1/P1 and s2/P2.
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = wb.createSheet();
            String[][] cells = {{"Sample", "Plate"}, {"s1", "P1"}, {"s2", "P2"}};
            for (int r = 0; r < cells.length; r++) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) {
                    row.createCell(c).setCellValue(cells[r][c]);
                }
            }
            wb.write(out);
        }
        // "s2" matches a key by name while "other" matches none, so only s2 should end up
        // associated.
        Sequence s2 = saved("s2");
        Sequence other = saved("other");

        // Import > Metadata Import > Import Metadata (old): the spreadsheet, then the data, then the folder.
        ClcAction importOld = manager.getActionManager().getAction("com.zalvevio.progene.metadata.ImportMetadataAction");
        // Started with later because the action opens a wizard dialog, which is then fetched and
        // stepped through.
        OnDisplay.later(() -> importOld.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.chooseFile(wizard, xls);
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.pickData(wizard, s2, other);
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Finish");
        // The new table is named after the spreadsheet file without its extension; createTempFile
        // makes that name different on every run.
        String name = xls.getName().replace(".xls", "");
        // The import ends after the wizard closes, so the test waits until the table exists and s2
        // has its association.
        OnDisplay.until(() -> location.objects.stream().anyMatch(o -> name.equals(o.getName())) && !rowsOf(s2).isEmpty());

        MetadataTableObject t = (MetadataTableObject) location.objects.stream().filter(o -> name.equals(o.getName())).findFirst().orElseThrow();
        assertEquals(List.of("s1|P1", "s2|P2"), rowsAsText(t));
        assertEquals("Sample", BRIDGE.keyColumnOf(t).name());
        // The association's role is the key column's name, "Sample".
        assertEquals(List.of(rowOf(t, "s2") + ":Sample"), rowsOf(s2));
        assertTrue(rowsOf(other).isEmpty());
        // The new table is opened.
        assertTrue(manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects().contains(t));
    }

    @Test
    void oldSpreadsheetImportRefusesARowWithoutAKey() throws Exception {
        File xls = File.createTempFile("gaps", ".xls");
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Sample");
            sheet.createRow(1).createCell(0).setCellValue("s1");
            // Row 2 is created with no cells, leaving a row with no key between s1 and s2.
            sheet.createRow(2);
            sheet.createRow(3).createCell(0).setCellValue("s2");
            wb.write(out);
        }
        ClcAction importOld = manager.getActionManager().getAction("com.zalvevio.progene.metadata.ImportMetadataAction");
        OnDisplay.later(() -> importOld.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // Collects the messages shown while the file is chosen; exactly one is expected, naming
        // the missing first-cell value.
        List<String> messages = OnDisplay.answeringMessages(() -> {
            MetadataDialogs.chooseFile(wizard, xls);
            return null;
        });
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("every row must contain a value in the first cell"), messages.get(0));
        // With the file refused, Next stays disabled, and Cancel closes the wizard so later tests
        // start without it.
        assertFalse(OnDisplay.edt(() -> MetadataDialogs.button(wizard, "Next").isEnabled()));
        MetadataDialogs.press(wizard, "Cancel");
    }

    @Test
    void importDataAddsNewKeysAndUpdatesExistingRows() throws Exception {
        MetadataTableObject t = keyedTable("s1");
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        BRIDGE.addColumns(t, List.of(depth));
        File tsv = File.createTempFile("rows", ".txt");
        // s1 already exists and gains Depth 5, while s2 is a new key and is added as a new row
        // with Depth 7.
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t5\ns2\t7\n");
        // Edit Table > Edit Entries > Import Metadata (import rows from file): the file's path in the wizard, Finish.
        MetadataDialogs.choose(openEditor(t), "Edit Entries");
        ClcDialog rows = dialog("Edit Entries");
        OnDisplay.click(rows, "Import Metadata");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        OnDisplay.edt(() -> {
            // The path field is the text field that still holds the user's home directory as its
            // default; the temporary file's path replaces it.
            OnDisplay.find(wizard, JTextField.class, f -> f.getText().equals(System.getProperty("user.home"))).setText(tsv.getPath());
            return null;
        });
        MetadataDialogs.press(wizard, "Finish");
        // The import finishes on its own and the Edit Entries dialog closes, so the test waits for
        // both the closed dialog and two rows.
        OnDisplay.until(() -> !rows.isShowing() && rowsAsText(t).size() == 2);
        assertEquals(List.of("s1|5", "s2|7"), rowsAsText(t));
    }

    @Test
    void downloadBringsInTheReferencedDataAssociatedWithItsRow() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        File fasta = File.createTempFile("reads", ".fa");
        Files.writeString(fasta.toPath(), ">r1\nACGT\n>r2\nGG\n");
        // The external reference points to a local FASTA file with two records and is tied to s2's
        // row id.
        BRIDGE.addExternalReference(t, new MetadataRowExternalReference("reads", "Reads", fasta.getAbsolutePath(), new String[] {"run1"}, "s2",
                rowOf(t, "s2")));

        // Find Associated Data lists the row's external reference; Download fetches it.
        MetadataTableObjectEditor editor = openEditor(t);
        OnDisplay.edt(() -> {
            // Selects view row 1, i.e. s2, whose external reference Find Associated Data should
            // list.
            editor.getViewTable().setRowSelectionInterval(1, 1);
            return null;
        });
        clickAndSettle(editor, "Find Associated Data");
        MetadataElementEditor elements = editor.getElementEditor();
        OnDisplay.until(() -> elements.getViewTable().getRowCount() == 1);
        OnDisplay.edt(() -> {
            elements.getViewTable().setRowSelectionInterval(0, 0);
            return null;
        });
        List<ClcObject> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        int before = opened.size();
        MetadataDialogs.press(elements.getModelView(), "Download");
        // Download opens each record of the file as its own object, so exactly two objects are
        // added after the ones counted before.
        OnDisplay.until(() -> manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects().size() == before + 2);

        List<ClcObject> out = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects().subList(before, before + 2);
        assertEquals(List.of("r1", "r2"), out.stream().map(ClcObject::getName).toList());
        assertEquals("GG", ((Sequence) out.get(1)).getString());
        // The downloaded data is associated with s2's row under the reference's role, "Reads".
        assertEquals(List.of(rowOf(t, "s2") + ":Reads"), rowsOf(out.get(0)));
    }

    @Test
    void associateDataAutomaticallyMatchesNamesToKeys() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        // Under the prefix scheme, "s1_R1" and "s2_R1" match keys s1 and s2, while "x" matches no
        // key.
        Sequence a = saved("s1_R1");
        Sequence b = saved("s2_R1");
        Sequence none = saved("x");

        // Associate Data > Associate Data Automatically: the data, then the matching scheme.
        MetadataDialogs.choose(openEditor(t), "Associate Data Automatically");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.moveToSelected(wizard, a, b, none);
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, MatchingScheme.PREFIX.getName());
        MetadataDialogs.press(wizard, "Finish");
        // Automatic association gives each match the role "Sample data"; the test waits until both
        // matched sequences have it.
        OnDisplay.until(() -> !rowsOf(a).isEmpty() && !rowsOf(b).isEmpty());

        assertEquals(List.of(rowOf(t, "s1") + ":Sample data"), rowsOf(a));
        assertEquals(List.of(rowOf(t, "s2") + ":Sample data"), rowsOf(b));
        assertTrue(rowsOf(none).isEmpty());
    }

    @Test
    void associateWithRowThenFindAndRemoveTheAssociations() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        Sequence a = saved("a");
        Sequence b = saved("b");
        MetadataTableObjectEditor editor = openEditor(t);
        OnDisplay.edt(() -> {
            // View row 1 is s2, so both sequences are associated with that row.
            editor.getViewTable().setRowSelectionInterval(1, 1);
            return null;
        });

        // Associate Data > Associate Data with Row: the data, then the role.
        MetadataDialogs.choose(editor, "Associate Data with Row");
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.moveToSelected(wizard, a, b);
        MetadataDialogs.press(wizard, "Next");
        OnDisplay.edt(() -> {
            // On the role page, the only visible text field takes the role name.
            OnDisplay.find(wizard, JTextField.class, f -> f.isShowing()).setText("Tumour");
            return null;
        });
        MetadataDialogs.press(wizard, "Finish");
        OnDisplay.until(() -> !rowsOf(a).isEmpty() && !rowsOf(b).isEmpty());
        long row = rowOf(t, "s2");
        assertEquals(List.of(row + ":Tumour"), rowsOf(a));

        // Find Associated Data on the selected row fills the element view.
        clickAndSettle(editor, "Find Associated Data");
        MetadataElementEditor elements = editor.getElementEditor();
        // The element view is filled asynchronously, so the test waits until both associated
        // sequences are listed.
        OnDisplay.until(() -> elements.getViewTable().getRowCount() == 2);
        List<Object> found = OnDisplay.edt(() -> {
            List<Object> names = new ArrayList<>();
            for (int r = 0; r < elements.getTableModel().getRowCount(); r++) {
                for (int c = 0; c < elements.getTableModel().getColumnCount(); c++) {
                    // Values are read only from the model column titled "Name", in model row
                    // order.
                    if ("Name".equals(elements.getTableModel().getColumnName(c))) {
                        names.add(elements.getTableModel().getValueAt(r, c));
                    }
                }
            }
            return names;
        });
        assertEquals(List.of("a", "b"), found);

        // Remove Association(s) on a, after the user confirms.
        OnDisplay.edt(() -> {
            // Row 0 of the element view is "a", as the list above shows.
            elements.getViewTable().setRowSelectionInterval(0, 0);
            return null;
        });
        // The search goes through nested groups, which is why getContainedActionsDeep is used.
        ClcAction remove = elements.getContextGroup().getContainedActionsDeep().stream().filter(x -> "Remove Association(s)".equals(x.getName()))
                .findFirst().orElseThrow();
        // Run via later because the action shows a modal confirmation, which the next line answers
        // with "Yes".
        OnDisplay.later(() -> remove.actionPerformed(null));
        OnDisplay.click(OnDisplay.await(JDialog.class, d -> "Remove association".equals(d.getTitle())), "Yes");
        OnDisplay.until(() -> rowsOf(a).isEmpty());
        // Only the selected association is removed; b stays linked to s2 as Tumour.
        assertEquals(List.of(row + ":Tumour"), rowsOf(b));
    }
}
