/*
 * Builds a two-row MotifList, opens it in a new MotifListEditor, and changes it through the
 * editor's buttons. It first deletes the selected first row, then imports a FASTA file picked in
 * the editor's file chooser. After each change it checks the list and the table.
 */
package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.algorithms.motifSearch.MotifListEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The motif list editor: its table shows the list; Delete and Import change the list through the editor's buttons. */
class MotifListEditorTest {
    static {
        OnDisplay.use();
    }

    @Test
    void deleteAndFastaImportChangeTheListShownInTheTable(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        MotifList list = new MotifList(Arrays.asList("ecoRI", "tata"), Arrays.asList("GAATTC", "TATAAA"),
                Arrays.asList("site", "box"), Arrays.asList("Simple", "Simple"));
        MotifListEditor editor = new MotifListEditor();
        Component view = OnDisplay.edt(() -> {
            editor.init(manager, new ClcObject[] {list}, manager.getWorkspaceManager().getCurrentWorkspace());
            return editor.getModelView();
        });
        JTable table = editor.getViewTable();
        // The table shows the list's rows in order, with the motif in column 1.
        assertEquals(2, table.getRowCount());
        assertEquals("TATAAA", table.getValueAt(1, 1));

        OnDisplay.edt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        OnDisplay.click(view, "Delete");
        // Waits for the delete to reach the list before the table is checked.
        OnDisplay.until(() -> list.getNames().size() == 1);
        assertEquals(List.of("tata"), list.getNames());
        assertEquals(1, table.getRowCount());

        // Two records, picked in the editor's file chooser; "AC-GT" is no Simple motif and is left out with an error.
        File fasta = dir.resolve("motifs.fa").toFile();
        // The first record's motif is split over two lines and read as AAGCTT, and the header text
        // after the name becomes the description; the second record fails validation as Simple.
        Files.writeString(fasta.toPath(), ">hind HindIII site\nAAGC\nTT\n>bad\nAC-GT\n");
        OnDisplay.click(view, "Import From Fasta File");
        JDialog choose = OnDisplay.await(JDialog.class, d -> OnDisplay.find(d, JFileChooser.class, f -> true) != null);
        JFileChooser chooser = OnDisplay.edt(() -> OnDisplay.find(choose, JFileChooser.class, f -> true));
        // Queued rather than run and awaited, since approving leads to the error dialog that the
        // test closes next.
        OnDisplay.later(() -> {
            chooser.setSelectedFile(fasta);
            chooser.approveSelection();
        });
        JDialog error = OnDisplay.await(JDialog.class, d -> "Illegal motif".equals(d.getTitle()));
        OnDisplay.click(error, UIManager.getString("OptionPane.okButtonText"));
        // Waits both for the one valid record to be added and for the chooser to close.
        OnDisplay.until(() -> list.getNames().size() == 2 && !choose.isShowing());
        assertEquals(List.of("tata", "hind"), list.getNames());
        assertEquals(List.of("TATAAA", "AAGCTT"), list.getMotifs());
        assertEquals("HindIII site", list.getDescriptions().get(1));
        assertEquals("Simple", list.getTypes().get(1));
        assertEquals(2, table.getRowCount());
        assertEquals("AAGCTT", table.getValueAt(1, 1));
    }
}
