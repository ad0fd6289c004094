package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.algorithms.motifSearch.MotifListEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The motif list editor: its table shows the list; Delete and Import change the list through the editor's buttons. */
class MotifListEditorTest {

    /** The button with this text inside c. */
    static AbstractButton find(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = find(child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void deleteAndFastaImportChangeTheListShownInTheTable(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        MotifList list = new MotifList(Arrays.asList("ecoRI", "tata"), Arrays.asList("GAATTC", "TATAAA"),
                Arrays.asList("site", "box"), Arrays.asList("Simple", "Simple"));
        MotifListEditor editor = new MotifListEditor();
        editor.init(manager, new ClcObject[] {list}, manager.getWorkspaceManager().getCurrentWorkspace());
        Component view = editor.getModelView();
        JTable table = editor.getViewTable();
        assertEquals(2, table.getRowCount());
        assertEquals("TATAAA", table.getValueAt(1, 1));

        table.setRowSelectionInterval(0, 0);
        find(view, "Delete").doClick();
        assertEquals(List.of("tata"), list.getNames());
        assertEquals(1, table.getRowCount());

        // Two records; "AC-GT" is no Simple motif and is left out (an error message is shown instead).
        File fasta = dir.resolve("motifs.fa").toFile();
        Files.writeString(fasta.toPath(), ">hind HindIII site\nAAGC\nTT\n>bad\nAC-GT\n");
        // The chooser opens on the last imported file; without a display it approves that file.
        Field last = MotifListEditor.class.getDeclaredField("importLocation");
        last.setAccessible(true);
        last.set(editor, fasta.getAbsolutePath());
        find(view, "Import From Fasta File").doClick();
        assertEquals(List.of("tata", "hind"), list.getNames());
        assertEquals(List.of("TATAAA", "AAGCTT"), list.getMotifs());
        assertEquals("HindIII site", list.getDescriptions().get(1));
        assertEquals("Simple", list.getTypes().get(1));
        assertEquals(2, table.getRowCount());
        assertEquals("AAGCTT", table.getValueAt(1, 1));
    }
}
