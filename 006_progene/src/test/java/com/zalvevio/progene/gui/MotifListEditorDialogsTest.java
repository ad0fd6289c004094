/*
 * Drives the motif list editor's Add and Edit dialogs on the display and checks the MotifList and
 * its history afterwards. field finds a text field as the component right after its label, and
 * fill sets a whole dialog form on the event thread; both are public. The test takes the editor
 * offered for MotifList by the editor manager and initializes it on the event thread. It then adds
 * a motif that fails validation, adds a valid one, and edits that new row. After each step it
 * compares the list's parallel name, motif, description and type lists, the table and the history
 * entries.
 */
package com.zalvevio.progene.gui;

import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.algorithms.motifSearch.MotifListEditor;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The motif list editor's Add and Edit dialogs, driven on the display. */
public class MotifListEditorDialogsTest {
    static {
        // Runs when the class is initialized, before the test starts its launcher.
        OnDisplay.use();
    }

    /** The text field that follows the label with this text in a dialog's form. */
    public static JTextField field(Container form, String label) {
        // The label is matched by its exact text, without a colon.
        JLabel l = OnDisplay.find(form, JLabel.class, x -> label.equals(x.getText()));
        List<Component> row = Arrays.asList(l.getParent().getComponents());
        // Takes the label's next sibling in its parent: the cast throws ClassCastException if that
        // component is not a JTextField, and get throws if the label is the last child.
        return (JTextField) row.get(row.indexOf(l) + 1);
    }

    /** Fills the form of the shown dialog on the event thread: name, motif, description and the type button's text. */
    public static void fill(ClcDialog d, String name, String motif, String description, String type) throws Exception {
        // All form changes run on the event thread, in one turn.
        OnDisplay.edt(() -> {
            field(d, "Name").setText(name);
            field(d, "Motif").setText(motif);
            field(d, "Description").setText(description);
            // The type button is chosen by its shown title; the list stores a shorter name, for
            // example "Java" for "Java regular expression".
            OnDisplay.find(d, JRadioButton.class, b -> type.equals(b.getText())).setSelected(true);
            return null;
        });
    }

    @Test
    void addAppendsAValidMotifWithItsHistoryAndEditChangesTheSelectedRow() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        // The four lists are parallel, one entry per motif, so this list holds one row.
        MotifList list = new MotifList(List.of("ecoRI"), List.of("GAATTC"), List.of("site"), List.of("Simple"));
        // Takes the first MotifListEditor among the suitable editors; orElseThrow fails the test
        // if there is none.
        MotifListEditor editor = (MotifListEditor) manager.getEditorManager()
                .getSuitableEditors(new Class<?>[] {MotifList.class}).stream()
                .filter(e -> e instanceof MotifListEditor).findFirst().orElseThrow();
        // view is the root in which the Add and Edit buttons are looked up.
        Component view = OnDisplay.edt(() -> {
            editor.init(manager, new ClcObject[] {list}, manager.getWorkspaceManager().getCurrentWorkspace());
            return editor.getModelView();
        });
        JTable table = editor.getViewTable();
        // The history is compared against this baseline after each change.
        int historyBefore = list.getHistory().getEntries().size();

        OnDisplay.click(view, "Add");
        ClcDialog add = OnDisplay.await(ClcDialog.class, d -> "Add motif".equals(d.getTitle()));
        // "AC-GT" is no Simple motif: an error is shown, the dialog stays open and the list is left as it was.
        fill(add, "tata", "AC-GT", "box", "Simple motif");
        OnDisplay.click(add, "OK");
        JDialog error = OnDisplay.await(JDialog.class, d -> "Illegal motif".equals(d.getTitle()));
        assertEquals("The entered motif does not validate as type Simple.",
                OnDisplay.edt(() -> OnDisplay.find(error, JOptionPane.class, p -> true).getMessage()));
        // The OK button's text is read from UIManager so it matches the look and feel in use.
        OnDisplay.click(error, UIManager.getString("OptionPane.okButtonText"));
        // After the error closes, the same Add dialog must still be shown.
        OnDisplay.await(ClcDialog.class, d -> d == add);
        assertEquals(List.of("ecoRI"), OnDisplay.edt(() -> List.copyOf(list.getNames())));
        assertEquals(historyBefore, list.getHistory().getEntries().size());

        // The type is chosen by its title and stored by its name.
        fill(add, "tata", "TATA[AT]A", "box", "Java regular expression");
        OnDisplay.click(add, "OK");
        assertTrue(OnDisplay.edt(() -> !add.isShowing()));
        assertEquals(List.of("ecoRI", "tata"), list.getNames());
        assertEquals(List.of("GAATTC", "TATA[AT]A"), list.getMotifs());
        assertEquals(List.of("site", "box"), list.getDescriptions());
        // The second type was chosen as "Java regular expression" and is stored as "Java".
        assertEquals(List.of("Simple", "Java"), list.getTypes());
        assertEquals(2, OnDisplay.edt(table::getRowCount));
        List<HistoryEntry> history = list.getHistory().getEntries();
        assertEquals(historyBefore + 1, history.size());
        HistoryEntry added = history.get(history.size() - 1);
        assertEquals("Motif added", added.getDescription());
        // In the "Motif added" entry, parameter entry 1 holds the motif and entry 3 holds the
        // type, each as a name and value pair.
        assertArrayEquals(new String[] {"Motif", "TATA[AT]A"}, added.getParameterEntries().get(1));
        assertArrayEquals(new String[] {"Type", "Java"}, added.getParameterEntries().get(3));

        // Edit opens on the selected row's values and writes the changed ones back to that row.
        OnDisplay.edt(() -> {
            // Selects row 1, the motif just added, so that Edit opens on it.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        OnDisplay.click(view, "Edit");
        ClcDialog edit = OnDisplay.await(ClcDialog.class, d -> "Edit motif".equals(d.getTitle()));
        assertEquals("TATA[AT]A", OnDisplay.edt(() -> field(edit, "Motif").getText()));
        // The selected radio button shows the title of the stored type.
        assertEquals("Java regular expression",
                OnDisplay.edt(() -> OnDisplay.find(edit, JRadioButton.class, JRadioButton::isSelected).getText()));
        fill(edit, "tataBox", "TATAWA", "TATA box", "Simple motif");
        OnDisplay.click(edit, "OK");
        assertTrue(OnDisplay.edt(() -> !edit.isShowing()));
        assertEquals(List.of("ecoRI", "tataBox"), list.getNames());
        assertEquals(List.of("GAATTC", "TATAWA"), list.getMotifs());
        assertEquals(List.of("site", "TATA box"), list.getDescriptions());
        assertEquals(List.of("Simple", "Simple"), list.getTypes());
        assertEquals("TATAWA", OnDisplay.edt(() -> table.getValueAt(1, 1)));
        // The edit adds the next history entry, right after the "Motif added" entry.
        assertEquals("Motif changed", list.getHistory().getEntries().get(historyBefore + 1).getDescription());
    }
}
