package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.process.GeneralActivity;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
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
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.AssociateMetadataParameters;
import com.zalvevio.base.algo.metadata.ImportMetadataRowsParameters;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.metadata.associate.MetadataRowAssociator;
import com.zalvevio.progene.metadata.importsteps.AssociateDataStepModel;
import com.zalvevio.progene.metadata.importsteps.SelectSpreadsheetStepModel;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The metadata table jobs: new table and its editor, imports, associations. */
class MetadataTableJobsTest {
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    private static Launcher launcher;
    private static WorkbenchManager manager;
    private static MemoryLocation location;

    @BeforeAll
    static void start() throws Exception {
        launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = new MemoryLocation();
        PersistenceModelManager.getInstance().addPersistenceModel(location);
    }

    /** A saved table with a text key column "Sample" and the given keys. */
    static MetadataTableObject keyedTable(String... keys) {
        MetadataTableObject t = BRIDGE.createTableObject("samples");
        MetadataColumn<String> key = MetadataColumn.newConstrainedInstance("id", "Sample", null, MetadataColumnType.STRING, MetadataColumnConstraint.KEY);
        BRIDGE.addColumns(t, List.of(key));
        List<MetadataRow> rows = new ArrayList<>();
        for (String k : keys) {
            rows.add(MetadataRow.build().put(key, k).done());
        }
        BRIDGE.addRows(t, rows);
        location.insertBefore(t, null, null);
        t.setDirty(false);
        return t;
    }

    static Sequence saved(String name) {
        Sequence s = Sequence.create(name, "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(s, null, null);
        return s;
    }

    static List<String> rowsAsText(MetadataTableObject t) {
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
        return BRIDGE.associationsOf(o).stream().map(a -> a.rowReference().rowId() + ":" + a.role().asString()).toList();
    }

    static long rowOf(MetadataTableObject t, String key) {
        return BRIDGE.keyMapOf(t).get(key);
    }

    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        if (c instanceof JComponent && ((JComponent) c).getComponentPopupMenu() != null) {
            return button(((JComponent) c).getComponentPopupMenu(), text);
        }
        return null;
    }

    static void clickAndSettle(AbstractButton b) throws Exception {
        b.doClick();
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    static MetadataTableObjectEditor openEditor(MetadataTableObject t) {
        MetadataTableObjectEditor editor = new MetadataTableObjectEditor();
        editor.init(manager, new ClcObject[] {t}, manager.getWorkspaceManager().getCurrentWorkspace());
        editor.getModelView();
        return editor;
    }

    static List<Object> column0(JTable table) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < table.getRowCount(); i++) {
            values.add(table.getValueAt(i, 0));
        }
        return values;
    }

    @Test
    void newTableIsOpenedEmptyAndColumnsAndEntriesAreEdited() throws Exception {
        ClcAction newTable = manager.getActionManager().getAction("com.zalvevio.progene.metadata.NewMetadataTableAction");
        newTable.actionPerformed(null);
        List<ClcObject> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        MetadataTableObject t = (MetadataTableObject) opened.get(opened.size() - 1);
        assertEquals("New metadata table", t.getName());
        assertTrue(BRIDGE.columnsOf(t).isEmpty());

        // Configure Columns: a key column and an integer column.
        EditColumnsDialogModel columns = EditColumnsDialogModel.newInstance(t, null, null, manager);
        columns.insertAfterAction().actionPerformed(null);
        columns.nameProperty().setValue("Sample");
        columns.constraintProperty().setValue(MetadataColumnConstraint.KEY);
        columns.insertAfterAction().actionPerformed(null);
        columns.nameProperty().setValue("Depth");
        columns.typeProperty().setValue(MetadataColumnType.LONG);
        columns.confirmAction().actionPerformed(null);
        List<MetadataColumn<?>> cols = BRIDGE.columnsOf(t);
        assertEquals(List.of("Sample", "Depth"), cols.stream().map(MetadataColumn::name).toList());
        assertEquals(cols.get(0), BRIDGE.keyColumnOf(t));
        assertEquals(MetadataColumnType.LONG, cols.get(1).type());

        // Edit Entries: two new rows get the next free keys; the current (last) row is edited.
        EditRowsDialogModel rows = EditRowsDialogModel.newInstance(t, 0, RowSelectionConsumer.NullRowSelectionConsumer.NULL_INSTANCE, null, null, manager);
        rows.addAction().actionPerformed(null);
        rows.addAction().actionPerformed(null);
        rows.getEditRowModel().setCellValue(cols.get(1), "42");
        rows.confirmAction().actionPerformed(null);
        assertEquals(List.of("1|null", "2|42"), rowsAsText(t));
    }

    @Test
    void changingAColumnsTypeConvertsItsValuesOrIsRefused() throws Exception {
        MetadataTableObject t = BRIDGE.createTableObject("visits");
        MetadataColumn<String> visit = MetadataColumn.newInstance("v", "Visit", null, MetadataColumnType.STRING);
        BRIDGE.addColumns(t, List.of(visit));
        BRIDGE.addRows(t, List.of(MetadataRow.build().put(visit, "02-01-2024").done(), MetadataRow.build().put(visit, "15-03-2024").done()));
        EditColumnsDialogModel columns = EditColumnsDialogModel.newInstance(t, null, null, manager);

        // The values are no ISO dates: refused until the day-month-year format is chosen.
        columns.typeProperty().setValue(MetadataColumnType.DATE);
        assertTrue(columns.errorMessageProperty().getValue().contains("02-01-2024"), columns.errorMessageProperty().getValue());
        assertTrue(!columns.confirmAction().isEnabled());
        columns.dateFormatProperty().setValue(MetadataColumnType.DateParseFormat.DAY_MONTH_YEAR);
        assertEquals(null, columns.errorMessageProperty().getValue());
        columns.confirmAction().actionPerformed(null);

        MetadataColumn<?> converted = BRIDGE.columnsOf(t).get(0);
        assertEquals(MetadataColumnType.DATE, converted.type());
        assertEquals(List.of("2024-01-02", "2024-03-15"), rowsAsText(t));
    }

    @Test
    void contextMenuDuplicatesAndDeletesEntries() throws Exception {
        MetadataTableObject t = BRIDGE.createTableObject("plain");
        MetadataColumn<String> name = MetadataColumn.newInstance("n", "Name", null, MetadataColumnType.STRING);
        BRIDGE.addColumns(t, List.of(name));
        BRIDGE.addRows(t, List.of(MetadataRow.build().put(name, "a").done(), MetadataRow.build().put(name, "b").done()));
        MetadataTableObjectEditor editor = openEditor(t);
        MetadataRepaintableTableModel model = (MetadataRepaintableTableModel) editor.getTableModel();

        ClcAction duplicate = actionNamed(model.getCellActionGroup(1, 0, new int[] {1}, editor.getViewTable(), null).getContainedActions(), "Duplicate Entry");
        duplicate.actionPerformed(null);
        assertEquals(List.of("a", "b", "b"), rowsAsText(t));

        ClcAction delete = actionNamed(model.getCellActionGroup(0, 0, new int[] {0, 2}, editor.getViewTable(), null).getContainedActions(), "Delete Row(s)");
        delete.actionPerformed(null);
        assertEquals(List.of("b"), rowsAsText(t));
    }

    static ClcAction actionNamed(List<ClcAction> actions, String name) {
        return actions.stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
    }

    @Test
    void editorFiltersToSelectedRowsAndToUnassociatedRows() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2", "s3");
        Sequence reads = saved("reads");
        BRIDGE.associate(reads, MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(t), rowOf(t, "s2")).association(MetadataRole.valueOf("Sample")));
        MetadataTableObjectEditor editor = openEditor(t);
        JTable view = editor.getViewTable();
        JComponent panel = editor.getModelView();

        view.setRowSelectionInterval(0, 0);
        view.addRowSelectionInterval(2, 2);
        clickAndSettle(button(panel, "Filter to Selected Rows"));
        assertEquals(List.of("s1", "s3"), column0(view));

        clickAndSettle(button(panel, "Clear Selection Filter"));
        assertEquals(List.of("s1", "s2", "s3"), column0(view));

        clickAndSettle(button(panel, "Show Only Unassociated Rows"));
        assertEquals(List.of("s1", "s3"), column0(view));
    }

    @Test
    void oldSpreadsheetImportCreatesATextTableKeyedByTheFirstColumnAndAssociatesByName() throws Exception {
        File xls = File.createTempFile("plates", ".xls");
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
        Sequence s2 = saved("s2");
        AssociateDataStepModel associateStep = new AssociateDataStepModel(manager, null);
        SelectSpreadsheetStepModel spreadsheetStep = new SelectSpreadsheetStepModel(associateStep);
        // The wizard's first two steps: pick the spreadsheet, go on, pick the data.
        ClcWizardModel wizard = new ClcWizardModel(manager) {
            @Override
            protected ClcWizardStepModel getFirstStep() {
                return spreadsheetStep;
            }
        };
        wizard.start();
        spreadsheetStep.setSelectedFile(ParameterFactoryManager.getParameterFactory().createClcUrl(xls, true));
        assertTrue(spreadsheetStep.isCommitable());
        wizard.forward();
        associateStep.setDataElements(new ClcObject[] {s2, saved("other")});

        PersistenceStructure created = MetadataTools.createMetadataTableObject(manager, new GeneralActivity(), spreadsheetStep.getMetadataColumnNames(),
                spreadsheetStep.getMetadata(), location, "plates");
        MetadataTools.associateMetadata(manager, new GeneralActivity(), created, associateStep.getAssociations());

        MetadataTableObject t = (MetadataTableObject) created.getObject();
        assertEquals(List.of("s1|P1", "s2|P2"), rowsAsText(t));
        assertEquals("Sample", BRIDGE.keyColumnOf(t).name());
        assertEquals(List.of(rowOf(t, "s2") + ":Sample"), rowsOf(s2));
    }

    @Test
    void importDataAddsNewKeysAndUpdatesExistingRows() throws Exception {
        MetadataTableObject t = keyedTable("s1");
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        BRIDGE.addColumns(t, List.of(depth));
        File tsv = File.createTempFile("rows", ".txt");
        Files.writeString(tsv.toPath(), "Sample\tDepth\ns1\t5\ns2\t7\n");
        ImportMetadataRowsEditorAction action = new ImportMetadataRowsEditorAction(t);
        action.init(manager);
        AlgoParameters parameters = action.createAlgo().createNewDefaultParameterObject();
        new ImportMetadataRowsParameters(parameters).file.putLocalFile(tsv);
        action.run(List.of(t), parameters);
        assertEquals(List.of("s1|5", "s2|7"), rowsAsText(t));
    }

    @Test
    void downloadBringsInTheReferencedDataAssociatedWithItsRow() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        File fasta = File.createTempFile("reads", ".fa");
        Files.writeString(fasta.toPath(), ">r1\nACGT\n>r2\nGG\n");
        MetadataRowExternalReference ref = new MetadataRowExternalReference("reads", "Reads", fasta.getAbsolutePath(), new String[] {"run1"}, "s2",
                rowOf(t, "s2"));
        List<MetadataElementEditor.ExternalReferenceElementInfo> selected = List.of(new MetadataElementEditor.ExternalReferenceElementInfo(ref));
        ImportMetadataExternalReferenceAction download = new ImportMetadataExternalReferenceAction(() -> selected, BRIDGE.tableReferenceFrom(t));
        download.init(manager);
        AlgoParameters parameters = download.createAlgo().createNewDefaultParameterObject();
        download.getFirstStep(parameters, null);
        List<ClcObject> out = download.run(List.of(), parameters);
        assertEquals(List.of("r1", "r2"), out.stream().map(ClcObject::getName).toList());
        assertEquals("GG", ((Sequence) out.get(1)).getString());
        assertEquals(List.of(rowOf(t, "s2") + ":Reads"), rowsOf(out.get(0)));
    }

    @Test
    void associateDataAutomaticallyMatchesNamesToKeys() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        Sequence a = saved("s1_R1");
        Sequence b = saved("s2_R1");
        Sequence none = saved("x");
        AssociateDataEditorAction action = AssociateDataEditorAction.newInstance(t);
        action.init(manager);
        assertTrue(action.isReadyToAssociate());
        AlgoParameters parameters = action.createAlgo().createNewDefaultParameterObject();
        new AssociateMetadataParameters(parameters).matchingScheme.put(MatchingScheme.PREFIX);
        List<ClcObject> changed = action.run(List.of(a, b, none), parameters);
        assertEquals(List.of(a, b), changed);
        assertEquals(List.of(rowOf(t, "s1") + ":Sample"), rowsOf(a));
        assertEquals(List.of(rowOf(t, "s2") + ":Sample"), rowsOf(b));
        assertTrue(rowsOf(none).isEmpty());
    }

    @Test
    void associateWithRowThenFindAndRemoveTheAssociations() throws Exception {
        MetadataTableObject t = keyedTable("s1", "s2");
        Sequence a = saved("a");
        Sequence b = saved("b");
        MetadataRowReference row = MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(t), rowOf(t, "s2"));
        List<String> warnings = new ArrayList<>();
        MetadataRowAssociator.associate(new MetadataRowAssociator.Input() {
            @Override
            public Collection<? extends ClcObject> getObjects() {
                return List.of(a, b);
            }

            @Override
            public MetadataRole getRole() {
                return MetadataRole.valueOf("Tumour");
            }

            @Override
            public MetadataTableObject getMetadataTable() {
                return t;
            }

            @Override
            public MetadataRowReference getRowReference() {
                return row;
            }

            @Override
            public Activity getActivity() {
                return new GeneralActivity();
            }

            @Override
            public ApplicationContext getApplicationContext() {
                return manager;
            }

            @Override
            public void onWarning(String msg) {
                warnings.add(msg);
            }

            @Override
            public MetadataObjectModificationExecutor getExecutor() {
                return WorkbenchMetadataObjectModificationExecutor.WORKBENCH;
            }
        });
        assertEquals(List.of(), warnings);
        assertEquals(List.of(row.rowId() + ":Tumour"), rowsOf(a));

        // Find Associated Data on the selected row fills the element view.
        MetadataTableObjectEditor editor = openEditor(t);
        editor.getViewTable().setRowSelectionInterval(1, 1);
        clickAndSettle(button(editor.getModelView(), "Find Associated Data"));
        MetadataElementEditor elements = editor.getElementEditor();
        List<Object> found = new ArrayList<>();
        for (int r = 0; r < elements.getTableModel().getRowCount(); r++) {
            for (int c = 0; c < elements.getTableModel().getColumnCount(); c++) {
                if ("Name".equals(elements.getTableModel().getColumnName(c))) {
                    found.add(elements.getTableModel().getValueAt(r, c));
                }
            }
        }
        assertEquals(List.of("a", "b"), found);

        MetadataTools.removeMetadataAssociation(manager, new GeneralActivity(), t, new Object[] {a});
        assertTrue(rowsOf(a).isEmpty());
        assertEquals(List.of(row.rowId() + ":Tumour"), rowsOf(b));
    }
}
