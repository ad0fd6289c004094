package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.metadata.MemoryLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Create New Metadata Table from selected rows: the rows are copied and their associations carried over. */
class CreateSubMetadataTableTest {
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
        // The folder selected in the navigator is where the new table is saved.
        manager.getWorkspaceManager().getCurrentWorkspace().setCurrentNavigator(new Navigator() {
            @Override
            public double getVersion() {
                return 1;
            }

            @Override
            public String getClassKey() {
                return "test_navigator";
            }

            @Override
            public String getName() {
                return "Test";
            }

            @Override
            public JComponent getComponent() {
                return new JPanel();
            }

            @Override
            public PersistenceStructure[] getCurrentPersistenceStructures() {
                return new PersistenceStructure[] {location};
            }
        });
    }

    @Test
    void selectedRowsBecomeANewTableThatKeepsTheirAssociations() throws Exception {
        MetadataTableObject samples = BRIDGE.createTableObject("Samples");
        MetadataColumn<String> key = MetadataColumn.newConstrainedInstance("id", "Sample", null, MetadataColumnType.STRING, MetadataColumnConstraint.KEY);
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        BRIDGE.addColumns(samples, List.of(key, depth));
        BRIDGE.addRows(samples, List.of(MetadataRow.build().put(key, "s1").put(depth, 1L).done(), MetadataRow.build().put(key, "s2").put(depth, 2L).done(),
                MetadataRow.build().put(key, "s3").put(depth, 3L).done()));
        location.insertBefore(samples, null, null);
        MetadataTableReference ref = BRIDGE.tableReferenceFrom(samples);
        Sequence reads = Sequence.create("reads3", "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(reads, null, null);
        BRIDGE.associate(reads, MetadataRowReference.newInstance(ref, BRIDGE.keyMapOf(samples).get("s3")).association(MetadataRole.valueOf("Sample")));

        List<MetadataRowReference> selected = List.of(MetadataRowReference.newInstance(ref, BRIDGE.keyMapOf(samples).get("s1")),
                MetadataRowReference.newInstance(ref, BRIDGE.keyMapOf(samples).get("s3")));
        CreateSubMetadataTableProcess process = new CreateSubMetadataTableProcess(manager, samples, selected,
                new CreateSubMetadataTableWizardModel(samples, manager));
        process.run();

        MetadataTableObject selection = (MetadataTableObject) location.findStructure(process.getOutputReferences(manager).get(0));
        assertEquals("Samples selection", selection.getName());
        MetadataTableModel model = BRIDGE.asTableModel(selection);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            MetadataRow row = BRIDGE.row(selection, model.toRowId(i));
            rows.add(row.valueAt(key) + "=" + row.valueAt(depth));
        }
        assertEquals(List.of("s1=1", "s3=3"), rows);
        assertEquals(List.of("Create New Metadata Table"), selection.getHistory().getEntries().stream().map(e -> e.getDescription()).toList());
        MetadataRowReference newRow = MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(selection), BRIDGE.keyMapOf(selection).get("s3"));
        assertEquals(List.of(ref.asString(), newRow.tableReference().asString()),
                BRIDGE.associationsOf(reads).stream().map(a -> a.rowReference().tableReference().asString()).toList());
        assertEquals(newRow, BRIDGE.associationsOf(reads).get(1).rowReference());
    }
}
