/*
 * Checks how a delimited text file or Excel sheet becomes a typed metadata table, both through the
 * Import Metadata wizard started from its registered action and through direct calls to
 * FileToTableImporter.createFromFile with built settings. The launcher is started once per class,
 * and every test shares its manager and data location, so objects inserted by one test stay in
 * location.objects for the others. Each test writes its own temporary input file and compares the
 * result through rows(). Assertions cover column types and key constraints, refused inputs, and
 * the associations created when data is matched to rows by key.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.base.metadata.importfromfile.FileToTableImporter;
import com.zalvevio.progene.base.metadata.importsource.ImportableTableException;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.MetadataDialogs;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Import Metadata: a CSV, TSV or Excel file into a new table, optionally associating data with its rows (the wizard on the display). */
class ImportMetadataFromFileTest {
    /**
     * Single bridge used for every read of columns, rows, key maps and associations in the
     * assertions below.
     */
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    private static WorkbenchManager manager;
    private static DataLocation location;

    static {
        // A static initializer runs when the class is initialised, which happens before the
        // @BeforeAll method, so OnDisplay.use() always precedes the launcher start.
        OnDisplay.use();
    }

    @BeforeAll
    static void start() throws Exception {
        // The fields are static because @BeforeAll methods must be static in JUnit 5. One launcher
        // serves every test in the class.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
    }

    /**
     * Flattens a table into one list per row, taking the rows in table-model order and the values
     * in columnsOf order. Each model index i is turned into a row id with toRowId before the row
     * is fetched. Values keep their Java types, so List.equals needs 10L rather than 10, since
     * Long.equals(Integer) is false. An empty table yields an empty list.
     */
    static List<List<Object>> rows(MetadataTableObject t) {
        MetadataTableModel model = BRIDGE.asTableModel(t);
        List<List<Object>> result = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            MetadataRow row = BRIDGE.row(t, model.toRowId(i));
            List<Object> values = new ArrayList<>();
            for (MetadataColumn<?> c : BRIDGE.columnsOf(t)) {
                values.add(row.valueAt(c));
            }
            result.add(values);
        }
        return result;
    }

    static Sequence saved(String name) {
        // Every saved sequence has the same four DNA residues; only the name matters, because the
        // prefix scheme matches row keys against names.
        Sequence s = Sequence.create(name, "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(s, null, null);
        return s;
    }

    @Test
    void csvBecomesATypedTableKeyedByItsFirstColumnAndDataIsAssociatedByPrefix() throws Exception {
        File csv = File.createTempFile("samples", ".csv");
        // The quoted "North, upper" holds a comma and must stay one field. The values 10 and 1.5
        // and the ISO dates are what give the non-text column types asserted later.
        Files.writeString(csv.toPath(), "Sample,Depth,Weight,Sampled,Site\ns1,10,1.5,2024-01-02,\"North, upper\"\ns2,20,2.25,2024-03-04,South\n");
        // "s1_R1" and "s2_R1" begin with the keys s1 and s2, while "x" begins with neither, so x
        // must end up without an association.
        Sequence r1 = saved("s1_R1");
        Sequence r2 = saved("s2_R1");
        Sequence other = saved("x");
        MetadataDialogs.showInNavigator(manager, location);

        // Import > Metadata Import > Import Metadata: the file, then the data and the matching scheme, then the folder.
        ClcAction importMetadata = manager.getActionManager().getAction("com.zalvevio.progene.metadata.importfromfile.ImportMetadataFromFileAction");
        OnDisplay.later(() -> importMetadata.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        // A file whose key repeats is refused in the step: the preview marks the repeated key.
        File repeated = File.createTempFile("repeated", ".csv");
        Files.writeString(repeated.toPath(), "Sample,Depth\ns1,1\ns1,2\n");
        MetadataDialogs.chooseFile(wizard, repeated);
        // The preview table is looked up once and reused after the good file is chosen, so the
        // same JTable must show the new file's contents.
        JTable preview = OnDisplay.edt(() -> OnDisplay.find(wizard, JTable.class, t -> t.isShowing()));
        assertEquals("The key 's1' occurs more than once",
                OnDisplay.edt(() -> ((JComponent) preview.prepareRenderer(preview.getCellRenderer(1, 0), 1, 0)).getToolTipText()));
        assertFalse(OnDisplay.edt(() -> MetadataDialogs.button(wizard, "Next").isEnabled()));
        // The good file: its preview shows the typed columns and both rows.
        MetadataDialogs.chooseFile(wizard, csv);
        // Only non-text columns get a type suffix in the header. Sample and Site carry none, and
        // "2 rows" shows the header row is not counted.
        assertEquals(List.of("Sample", "Depth (Integer)", "Weight (Decimal number)", "Sampled (Date)", "Site", "2 rows"), OnDisplay.edt(() -> {
            List<String> shown = new ArrayList<>();
            for (int c = 0; c < preview.getColumnCount(); c++) {
                shown.add(preview.getColumnName(c));
            }
            shown.add(preview.getRowCount() + " rows");
            return shown;
        }));
        MetadataDialogs.press(wizard, "Next");
        // All three sequences are offered, so the match preview below must leave x out by itself.
        MetadataDialogs.pickData(wizard, r1, r2, other);
        MetadataDialogs.press(wizard, MatchingScheme.PREFIX.getName());
        // The preview finds a match for each row.
        JTable matches = OnDisplay.edt(() -> OnDisplay.find(wizard, JTable.class, t -> t.isShowing() && "Key".equals(t.getColumnName(0))));
        assertEquals(List.of("s1=[s1_R1]", "s2=[s2_R1]"), OnDisplay.edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < matches.getRowCount(); r++) {
                // Column 1 holds a collection of workbench objects. Their names are listed, so s1
                // becomes "s1=[s1_R1]".
                rows.add(matches.getValueAt(r, 0) + "=" + ((java.util.Collection<?>) matches.getValueAt(r, 1)).stream()
                        .map(o -> ((ClcObject) o).getName()).toList());
            }
            return rows;
        }));
        MetadataDialogs.press(wizard, "Next");
        MetadataDialogs.press(wizard, "Finish");
        // The wait covers both the creation of the table and the association of r2 before anything
        // is read.
        OnDisplay.until(() -> location.objects.stream().anyMatch(o -> o instanceof MetadataTableObject) && !BRIDGE.associationsOf(r2).isEmpty());

        MetadataTableObject table = (MetadataTableObject) location.objects.stream().filter(o -> o instanceof MetadataTableObject).findFirst().orElseThrow();
        List<MetadataColumn<?>> columns = BRIDGE.columnsOf(table);
        assertEquals(List.of("Sample", "Depth", "Weight", "Sampled", "Site"), columns.stream().map(MetadataColumn::name).toList());
        assertEquals(List.of(MetadataColumnType.STRING, MetadataColumnType.LONG, MetadataColumnType.DOUBLE, MetadataColumnType.DATE,
                MetadataColumnType.STRING), columns.stream().map(c -> (Object) c.type()).toList());
        // Only the first column was chosen as the key, so it alone carries the KEY constraint.
        assertEquals(MetadataColumnConstraint.KEY, columns.get(0).constraint());
        assertEquals(List.of(List.of("s1", 10L, 1.5, LocalDate.of(2024, 1, 2), "North, upper"), List.of("s2", 20L, 2.25, LocalDate.of(2024, 3, 4), "South")),
                rows(table));
        // keyMapOf maps a key string to its row id, so r1's single association must point at the
        // row whose key is s1.
        assertEquals(List.of(BRIDGE.keyMapOf(table).get("s1")), BRIDGE.associationsOf(r1).stream().map(a -> a.rowReference().rowId()).toList());
        assertEquals("Sample data", BRIDGE.associationsOf(r2).get(0).role().asString());
        assertTrue(BRIDGE.associationsOf(other).isEmpty());
    }

    @Test
    void excelSheetIsReadLikeATextTable() throws Exception {
        File xls = File.createTempFile("plates", ".xls");
        // HSSFWorkbook writes the binary .xls format. Both resources are closed by
        // try-with-resources before the file is imported.
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = wb.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Plate");
            header.createCell(1).setCellValue("Wells");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("P1");
            // POI stores 96 as a numeric double cell, yet the assertion expects 96L, so a
            // whole-number numeric cell must become an integer column.
            row.createCell(1).setCellValue(96);
            wb.write(out);
        }
        MetadataTableObject table = FileToTableImporter.createFromFile(xls, TabularFileMetadataSettings.begin().firstColumnIsKey(true).finish(), manager);
        assertEquals(List.of(List.of("P1", 96L)), rows(table));
        assertEquals("Plate", BRIDGE.keyColumnOf(table).name());
    }

    @Test
    void datesFollowTheChosenFormatAndTheSeparatorIsFoundInTheHeader() throws Exception {
        File txt = File.createTempFile("visits", ".txt");
        // Both the header and the row use ';'. With dd.MM.yyyy, "02.01.2024" reads as day 02 of
        // month 01, giving LocalDate 2024-01-02, and the third field matches the date-time
        // pattern, giving 13:45 on the same day.
        Files.writeString(txt.toPath(), "Sample;Visit;Seen\ns1;02.01.2024;2024-01-02 13:45\n");
        TabularFileMetadataSettings settings = TabularFileMetadataSettings.begin().firstColumnIsKey(true).dateFormat("dd.MM.yyyy")
                .dateTimeFormat("yyyy-MM-dd HH:mm").finish();
        MetadataTableObject table = FileToTableImporter.createFromFile(txt, settings, manager);
        assertEquals(List.of(MetadataColumnType.STRING, MetadataColumnType.DATE, MetadataColumnType.DATE_TIME),
                BRIDGE.columnsOf(table).stream().map(c -> (Object) c.type()).toList());
        assertEquals(List.of(List.of("s1", LocalDate.of(2024, 1, 2), java.time.LocalDateTime.of(2024, 1, 2, 13, 45))), rows(table));
    }

    @Test
    void missingOrRepeatedKeysStopTheImport() throws Exception {
        File tsv = File.createTempFile("bad", ".tsv");
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t1\ns1\t2\n");
        TabularFileMetadataSettings settings = TabularFileMetadataSettings.begin().firstColumnIsKey(true).finish();
        ImportableTableException e = assertThrows(ImportableTableException.class, () -> FileToTableImporter.createFromFile(tsv, settings, manager));
        assertTrue(e.getMessage().contains("Line 3"), e.getMessage());

        // The only data row has an empty first field, a missing key, which is also refused while
        // firstColumnIsKey is true.
        Files.writeString(tsv.toPath(), "Sample\tDepth\n\t1\n");
        assertThrows(ImportableTableException.class, () -> FileToTableImporter.createFromFile(tsv, settings, manager));

        // Without a key column the same rows are fine.
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t1\ns1\t2\n");
        // Settings built without firstColumnIsKey leave every column unconstrained, so the
        // repeated s1 is accepted as two rows.
        MetadataTableObject table = FileToTableImporter.createFromFile(tsv, TabularFileMetadataSettings.begin().finish(), manager);
        assertEquals(2, rows(table).size());
        assertFalse(BRIDGE.columnsOf(table).stream().anyMatch(c -> c.constraint() == MetadataColumnConstraint.KEY));
    }

    @Test
    void aFileThatCannotBeReadIsReportedInTheStep() throws Exception {
        // createTempFile leaves the file zero bytes long, so there is no header line to read.
        File empty = File.createTempFile("empty", ".csv");
        ClcAction importMetadata = manager.getActionManager().getAction("com.zalvevio.progene.metadata.importfromfile.ImportMetadataFromFileAction");
        OnDisplay.later(() -> importMetadata.actionPerformed(null));
        ClcWizardDialog wizard = MetadataDialogs.wizard();
        MetadataDialogs.chooseFile(wizard, empty);
        assertTrue(MetadataDialogs.labels(wizard).contains("has no header row"), MetadataDialogs.labels(wizard));
        assertFalse(OnDisplay.edt(() -> MetadataDialogs.button(wizard, "Next").isEnabled()));
        // Cancel closes the wizard without importing, leaving no new table in the shared location.
        MetadataDialogs.press(wizard, "Cancel");
    }
}
