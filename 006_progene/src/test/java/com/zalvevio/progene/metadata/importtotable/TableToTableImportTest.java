package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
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
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.metadata.importsource.MetadataTableObjectAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.MemoryLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Import Metadata into an existing table, from another table or a file, in its four modes. */
class TableToTableImportTest {
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    private static WorkbenchManager manager;
    private static MemoryLocation location;

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = new MemoryLocation();
        PersistenceModelManager.getInstance().addPersistenceModel(location);
    }

    /** A text table whose first column is the key. */
    static MetadataTableObject table(String[] names, String[]... rows) {
        MetadataTableObject t = BRIDGE.createTableObject("t");
        List<MetadataColumn<?>> columns = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            columns.add(MetadataColumn.newConstrainedInstance("c" + i, names[i], null, MetadataColumnType.STRING,
                    i == 0 ? MetadataColumnConstraint.KEY : MetadataColumnConstraint.NONE));
        }
        BRIDGE.addColumns(t, columns);
        List<MetadataRow> list = new ArrayList<>();
        for (String[] r : rows) {
            MetadataRow.Builder b = MetadataRow.build();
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
                cells.add(String.valueOf(row.stringAt(c)));
            }
            result.add(String.join("|", cells));
        }
        return result;
    }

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
        assertEquals(List.of("s1|A|null", "s2|C|5"), importInMode(true, true, false));
        // Match or add: s3 is appended.
        assertEquals(List.of("s1|A|null", "s2|C|5", "s3|D|7"), importInMode(true, true, true));
        // Add rows: only keys not yet in the table.
        assertEquals(List.of("s1|A|null", "s2|B|null", "s3|D|7"), importInMode(false, false, true));
    }

    @Test
    void matchedRowsInheritTheSourceRowsAssociations() throws Exception {
        MetadataTableObject target = table(new String[] {"Sample"}, new String[] {"s1"}, new String[] {"s2"});
        MetadataTableObject source = table(new String[] {"Sample", "Depth"}, new String[] {"s2", "5"});
        location.insertBefore(target, null, null);
        location.insertBefore(source, null, null);
        Sequence reads = Sequence.create("reads", "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(reads, null, null);
        BRIDGE.associate(reads, MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(source), BRIDGE.keyMapOf(source).get("s2"))
                .association(MetadataRole.valueOf("Sample")));

        TableToTableImportResult result = TableToTableImporter.runImport(new MetadataTableObjectAsImportableTable(source), target, true, false, false,
                c -> true, manager);
        new TableToTableImporterInheritAssociationsProcess(manager, target, result.getSourceAndTargetRows()).run();

        List<String> rowsOfReads = BRIDGE.associationsOf(reads).stream().map(a -> a.rowReference().asString()).toList();
        assertTrue(rowsOfReads.contains(MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(target), BRIDGE.keyMapOf(target).get("s2")).asString()),
                rowsOfReads.toString());
        assertEquals(2, rowsOfReads.size());
    }

    @Test
    void aFileSourceIsTypedAndRefusedWhenItsKeysRepeat() throws Exception {
        File tsv = File.createTempFile("depths", ".tsv");
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t3\n");
        MetadataTableObject target = table(new String[] {"Sample"}, new String[] {"s1"});
        TableToTableImporter.runImport(new TabularFileAsImportableTable(tsv, TabularFileMetadataSettings.begin().finish()), target, true, true, false,
                c -> true, manager);
        assertEquals(List.of("s1|3"), rows(target));
        assertEquals(MetadataColumnType.LONG, BRIDGE.columnsOf(target).get(1).type());

        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t3\ns1\t4\n");
        TableToTableImporterUserException e = assertThrows(TableToTableImporterUserException.class, () -> TableToTableImporter.runImport(
                new TabularFileAsImportableTable(tsv, TabularFileMetadataSettings.begin().finish()), target, true, true, false, c -> true, manager));
        assertTrue(e.getMessage().startsWith(TableToTableImporterValidator.ERROR_MESSAGE_PREFIX_DUPLICATE_KEY_VALUES), e.getMessage());
    }
}
