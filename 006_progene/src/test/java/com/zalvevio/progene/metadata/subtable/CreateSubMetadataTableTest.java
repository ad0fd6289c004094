/*
 * Checks that selecting rows in a metadata table's editor and running Create New Metadata Table
 * copies those rows into a new saved table and carries over their associations. The test builds a
 * keyed table of three rows and associates a sequence with one of them, s3. It then selects two
 * non-adjacent rows in the editor's view table, clicks the create button and finishes the wizard.
 * The launcher and navigator are set up once in start. The new table is found by name in the
 * shared data location, and its rows, history and the sequence's associations are then checked.
 */
package com.zalvevio.progene.metadata.subtable;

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
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.metadata.MetadataDialogs;
import com.zalvevio.progene.metadata.MetadataTableObjectEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Create New Metadata Table from rows selected in the editor (its wizard on the display): the rows are copied and their associations carried over. */
class CreateSubMetadataTableTest {
    /**
     * Shared by the single test. The manager and location come from the launcher started in start.
     */
    private static final MetadataBridge BRIDGE = MetadataBridge.instance();
    private static WorkbenchManager manager;
    private static DataLocation location;

    static {
        // Runs during class initialisation, before the launcher starts in the @BeforeAll method.
        OnDisplay.use();
    }

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        manager = launcher.getManager();
        location = launcher.getLocation();
        // The folder selected in the navigator is where the new table is saved.
        MetadataDialogs.showInNavigator(manager, location);
    }

    @Test
    void selectedRowsBecomeANewTableThatKeepsTheirAssociations() throws Exception {
        MetadataTableObject samples = BRIDGE.createTableObject("Samples");
        // The Sample column is the key, which gives each row an entry in keyMapOf. Depth is an
        // unconstrained LONG column.
        MetadataColumn<String> key = MetadataColumn.newConstrainedInstance("id", "Sample", null, MetadataColumnType.STRING, MetadataColumnConstraint.KEY);
        MetadataColumn<Long> depth = MetadataColumn.newInstance("d", "Depth", null, MetadataColumnType.LONG);
        BRIDGE.addColumns(samples, List.of(key, depth));
        // Three rows with depths 1, 2 and 3, so the copied values show which rows were taken.
        BRIDGE.addRows(samples, List.of(MetadataRow.build().put(key, "s1").put(depth, 1L).done(), MetadataRow.build().put(key, "s2").put(depth, 2L).done(),
                MetadataRow.build().put(key, "s3").put(depth, 3L).done()));
        location.insertBefore(samples, null, null);
        MetadataTableReference ref = BRIDGE.tableReferenceFrom(samples);
        Sequence reads = Sequence.create("reads3", "ACGT", AlphabetTools.DNATYPE);
        location.insertBefore(reads, null, null);
        // Only s3 carries an association, so it is the row whose link must be duplicated in the
        // new table.
        BRIDGE.associate(reads, MetadataRowReference.newInstance(ref, BRIDGE.keyMapOf(samples).get("s3")).association(MetadataRole.valueOf("Sample")));

        // Rows s1 and s3 selected in the editor, then Create New Metadata Table... and Finish in the wizard.
        MetadataTableObjectEditor editor = MetadataDialogs.openEditor(manager, samples);
        JButton create = OnDisplay.edt(() -> {
            // Setting row 0 and then adding row 2 gives a non-contiguous selection of s1 and s3,
            // provided the view shows rows in insertion order.
            editor.getViewTable().setRowSelectionInterval(0, 0);
            editor.getViewTable().addRowSelectionInterval(2, 2);
            return OnDisplay.find(editor.getModelView(), JButton.class, b -> "Create New Metadata Table...".equals(b.getText()));
        });
        assertTrue(OnDisplay.edt(create::isEnabled));
        OnDisplay.later(create::doClick);
        MetadataDialogs.press(MetadataDialogs.wizard(), "Finish");
        // The wait needs both the new table, named "Samples selection", and the second association
        // on reads before anything is read.
        OnDisplay.until(() -> location.objects.stream().anyMatch(o -> "Samples selection".equals(o.getName())) && BRIDGE.associationsOf(reads).size() == 2);

        MetadataTableObject selection = (MetadataTableObject) location.objects.stream().filter(o -> "Samples selection".equals(o.getName())).findFirst()
                .orElseThrow();
        assertEquals("Samples selection", selection.getName());
        MetadataTableModel model = BRIDGE.asTableModel(selection);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            MetadataRow row = BRIDGE.row(selection, model.toRowId(i));
            rows.add(row.valueAt(key) + "=" + row.valueAt(depth));
        }
        // The copy has s1=1 and s3=3, so the unselected s2 was left out.
        assertEquals(List.of("s1=1", "s3=3"), rows);
        // The new table's history holds exactly one entry, the creation step.
        assertEquals(List.of("Create New Metadata Table"), selection.getHistory().getEntries().stream().map(e -> e.getDescription()).toList());
        MetadataRowReference newRow = MetadataRowReference.newInstance(BRIDGE.tableReferenceFrom(selection), BRIDGE.keyMapOf(selection).get("s3"));
        // The original association comes first and the copied one second, which is why index 1 is
        // compared with the new s3 row below.
        assertEquals(List.of(ref.asString(), newRow.tableReference().asString()),
                BRIDGE.associationsOf(reads).stream().map(a -> a.rowReference().tableReference().asString()).toList());
        assertEquals(newRow, BRIDGE.associationsOf(reads).get(1).rowReference());
    }
}
