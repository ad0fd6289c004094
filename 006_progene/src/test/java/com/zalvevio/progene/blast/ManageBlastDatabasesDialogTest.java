/*
 * Starts the program, points the Manage BLAST Databases action at a fresh temporary folder, and
 * drives the action's modal dialog from the test thread: listing, Refresh Locations, Remove
 * Database with its confirmation, and Close. Reads of Swing state go through OnDisplay.edt.
 * Rescans change the table while the test runs, so rows are polled with eventually(), which
 * BlastWizardsTest also uses. rows() and files() turn the table and the folder into plain lists
 * for comparison.
 */
package com.zalvevio.progene.blast;

import com.zalvevio.launcher.Launcher;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.blast3.action.BlastManagerAction;
import com.zalvevio.progene.blast3.manager.BlastManagerDialog;
import org.junit.jupiter.api.Test;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;

import static com.zalvevio.progene.blast.BlastJobsTest.DNA1;
import static com.zalvevio.progene.blast.BlastJobsTest.DNA2;
import static com.zalvevio.progene.blast.BlastJobsTest.PROT1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Manage BLAST Databases, started from the program, driven through its own dialog on the display. */
class ManageBlastDatabasesDialogTest {
    static {
        // Runs at class load, before the test starts the Launcher.
        OnDisplay.use();
    }

    @Test
    void manageBlastDatabasesListsRescansAndDeletes() throws Exception {
        Launcher l = new Launcher();
        l.start(System.err);
        BlastManagerAction manage = (BlastManagerAction) l.getManager().getActionManager().getAction("Manage BLAST Databases");
        File dbDir = Files.createTempDirectory("blastmanager").toFile();
        @SuppressWarnings("unchecked")
        Map<String, Serializable> state = (Map<String, Serializable>) manage.getUserState();
        // Replaces the value under the state's first key with a list holding only dbDir, the
        // location the dialog is expected to list.
        state.put(state.keySet().iterator().next(), new ArrayList<>(List.of(dbDir.getPath())));
        manage.setUserState((Serializable) state);
        BlastPlus.makeDatabase(List.of(DNA1, DNA2), new File(dbDir, "genes"), false, "genes");
        // The expected row in rows() format: the two sequences from DNA1 and DNA2, the size shown
        // for them, the type and the absolute location.
        String genesRow = "genes|genes|2|800|Nucleotide|" + new File(dbDir, "genes").getAbsolutePath();

        // Whether the dialog held its table each time it came on screen (recorded on the event thread as it shows).
        List<Boolean> shownWithTable = new ArrayList<>();
        // Runs on the event thread for every hierarchy event; only the dialog becoming shown is
        // recorded, along with whether its table existed at that moment.
        AWTEventListener onShow = e -> {
            HierarchyEvent h = (HierarchyEvent) e;
            if (h.getComponent() instanceof BlastManagerDialog && (h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                && h.getComponent().isShowing()) {
                shownWithTable.add(OnDisplay.find(h.getComponent(), JTable.class, t -> true) != null);
            }
        };
        // Registered before the action runs, so the dialog's first show is caught.
        Toolkit.getDefaultToolkit().addAWTEventListener(onShow, AWTEvent.HIERARCHY_EVENT_MASK);
        AtomicBoolean returned = new AtomicBoolean();
        // returned turns true only once actionPerformed has returned; the test checks it after
        // Close.
        OnDisplay.later(() -> {
            manage.actionPerformed(new ActionEvent(manage, ActionEvent.ACTION_PERFORMED, manage.getName()));
            returned.set(true);
        });
        // Found once a modal BlastManagerDialog is up.
        BlastManagerDialog dialog = OnDisplay.await(BlastManagerDialog.class, JDialog::isModal);
        JTable table = OnDisplay.edt(() -> OnDisplay.find(dialog, JTable.class, t -> true));
        // Removed once the dialog is found; get(0) is then read on the event thread, where the
        // list was written.
        Toolkit.getDefaultToolkit().removeAWTEventListener(onShow);
        assertEquals(true, OnDisplay.edt(() -> shownWithTable.get(0)), "the dialog came on screen without its table");
        // The table may fill after the dialog shows, so rows are polled until they match.
        assertEquals(List.of(genesRow), eventually(() -> rows(table), List.of(genesRow)));
        // The locations list is the JList whose model is the dialog's SimpleTableModel; its first
        // element must be the configured folder.
        assertEquals(dbDir.getPath(), OnDisplay.edt(() -> OnDisplay.find(dialog, JList.class,
            li -> li.getModel() instanceof BlastManagerDialog.SimpleTableModel).getModel().getElementAt(0)));

        // A database made while the dialog is open shows after Refresh Locations.
        BlastPlus.makeDatabase(List.of(PROT1), new File(dbDir, "proteins"), true, "proteins");
        OnDisplay.click(dialog, "Refresh Locations");
        String proteinsRow = "proteins|proteins|1|200|Protein|" + new File(dbDir, "proteins").getAbsolutePath();
        // Refresh picks up the new database, with one sequence and type Protein, listed after
        // genes.
        assertEquals(List.of(genesRow, proteinsRow), eventually(() -> rows(table), List.of(genesRow, proteinsRow)));

        // Remove Database asks to confirm, listing the database's files, then deletes them.
        List<File> proteinFiles = files(dbDir, "proteins.");
        // A BLAST database is several files sharing one stem, so at least three are expected
        // before the delete.
        assertTrue(proteinFiles.size() >= 3);
        OnDisplay.edt(() -> {
            // Row 1 is proteins, as the order just asserted shows.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        OnDisplay.click(dialog, "Remove Database...");
        JDialog confirm = OnDisplay.await(JDialog.class, d -> "Confirm delete".equals(d.getTitle()));
        // The confirmation must list the same files in the same sorted order that files() returns.
        assertEquals(proteinFiles, OnDisplay.edt(() -> {
            JList<?> listed = OnDisplay.find(confirm, JList.class, li -> true);
            List<Object> shown = new ArrayList<>();
            for (int i = 0; i < listed.getModel().getSize(); i++) {
                shown.add(listed.getModel().getElementAt(i));
            }
            return shown;
        }));
        OnDisplay.click(confirm, "OK");
        // The row goes from the table and the files from disk, while genes keeps its row and its
        // files.
        assertEquals(List.of(genesRow), eventually(() -> rows(table), List.of(genesRow)));
        assertEquals(List.of(), files(dbDir, "proteins."));
        assertTrue(files(dbDir, "genes.").size() >= 3);

        // Close ends the action.
        OnDisplay.click(dialog, "Close");
        // Close lets actionPerformed return, which sets returned.
        assertTrue(eventually(returned::get, true));
        assertFalse(OnDisplay.edt(dialog::isShowing));
    }

    /** Each row of the table as "name|description|sequences|size|type|location". */
    static List<String> rows(JTable table) throws Exception {
        // Read on the event thread so that row count and cells come from the same table state.
        return OnDisplay.edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                StringBuilder s = new StringBuilder();
                // Columns 0, 1, 3, 4, 5 and 6 are joined with "|"; column 2 is left out of the row
                // text.
                for (int c : new int[] {0, 1, 3, 4, 5, 6}) {
                    s.append(c == 0 ? "" : "|").append(table.getValueAt(r, c));
                }
                rows.add(s.toString());
            }
            return rows;
        });
    }

    static List<File> files(File dir, String prefix) {
        // Files whose name starts with prefix: "proteins." matches only that database's files. The
        // list is sorted by path, so two listings of the same files compare equal.
        List<File> found = new ArrayList<>(Arrays.asList(dir.listFiles((d, n) -> n.startsWith(prefix))));
        found.sort(null);
        return found;
    }

    /** The value once it equals the expected one, or the last value read after ten seconds. */
    static <T> T eventually(Callable<T> read, T expected) throws Exception {
        // The deadline is ten seconds from now; reads repeat every 50 ms.
        long end = System.currentTimeMillis() + 10_000;
        T last = null;
        while (System.currentTimeMillis() < end) {
            try {
                last = read.call();
            } catch (RuntimeException e) {
                // Read while a rescan was replacing the rows.
            }
            // expected must not be null, since equals is called on it; a null read never matches.
            if (expected.equals(last)) {
                return last;
            }
            Thread.sleep(50);
        }
        // On timeout the last value read is returned, so the caller's assertEquals shows it in its
        // failure message.
        return last;
    }
}
