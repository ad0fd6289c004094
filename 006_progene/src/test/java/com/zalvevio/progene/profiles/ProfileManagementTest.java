/*
 * Drives the profile-management dialog end to end on the display through OnDisplay, with a fresh
 * temporary directory set as the progene.home system property before the Launcher starts. The test
 * opens the dialog through its registered action and adds two profiles through the naming dialog.
 * It then sets one profile active, which asks for confirmation and closes the dialog. It reopens
 * the dialog to check the active flag and removes the other profile. The static helpers read table
 * rows, open the dialog, add a profile and read a button's enabled state, and the steps check
 * their effects through the files under HOME.
 */
package com.zalvevio.progene.profiles;

import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Manage Profiles, driven through its dialog on the display: add, set as active (a restart), remove. */
class ProfileManagementTest {
    /**
     * Temporary home; the test later reads profiles/active-progene and checks for profiles/home
     * under it.
     */
    private static final File HOME;

    static {
        // Runs in the static initializer, so it happens once at class load, before any test
        // method.
        OnDisplay.use();
        try {
            // A home of its own, so the profiles folder starts empty.
            HOME = Files.createTempDirectory("progene-home").toFile();
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is wrapped
            // and class loading fails instead.
            throw new IllegalStateException(e);
        }
        // Set at class load so the property is in place before the test creates its Launcher.
        System.setProperty("progene.home", HOME.getAbsolutePath());
    }

    /**
     * Each row becomes column 0 and column 2 joined by "|", e.g. "lab|No"; column 1 is skipped,
     * and the model is read inside OnDisplay.edt.
     */
    static List<String> rows(JTable table) throws Exception {
        return OnDisplay.edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                rows.add(table.getValueAt(r, 0) + "|" + table.getValueAt(r, 2));
            }
            return rows;
        });
    }

    static JDialog open(ClcAction manage) throws Exception {
        // The action is queued with OnDisplay.later and gets a null event, so this thread stays
        // free to wait for the dialog by its title.
        OnDisplay.later(() -> manage.actionPerformed(null));
        return OnDisplay.await(JDialog.class, d -> "Profile Management".equals(d.getTitle()));
    }

    static void add(JDialog dialog, String name) throws Exception {
        OnDisplay.click(dialog, "Add");
        // Clicking Add brings up a second dialog titled "Select Profile", which takes the name.
        JDialog ask = OnDisplay.await(JDialog.class, d -> "Select Profile".equals(d.getTitle()));
        OnDisplay.edt(() -> {
            // The predicate accepts any field, so the first JTextField found in the dialog
            // receives the name.
            OnDisplay.find(ask, JTextField.class, f -> true).setText(name);
            return null;
        });
        OnDisplay.click(ask, "OK");
        // Waits for the naming dialog to close so that a later add does not find this stale
        // dialog.
        OnDisplay.until(() -> !ask.isShowing());
    }

    static boolean enabled(JDialog dialog, String button) throws Exception {
        // The button is matched by its exact text.
        return OnDisplay.edt(() -> OnDisplay.find(dialog, JButton.class, b -> button.equals(b.getText())).isEnabled());
    }

    @Test
    void profilesAreAddedSetActiveWithARestartAndRemoved() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        ClcAction manage = launcher.getManager().getActionManager().getAction("com.zalvevio.progene.profiles.ProfileManagementAction");

        JDialog dialog = open(manage);
        JTable table = OnDisplay.edt(() -> OnDisplay.find(dialog, JTable.class, t -> true));
        // Empty because HOME is a new directory.
        assertEquals(List.of(), rows(table));
        add(dialog, "lab");
        add(dialog, "home");
        // The rows come back in name order, home before lab, although lab was added first, and
        // neither is active.
        assertEquals(List.of("home|No", "lab|No"), rows(table));
        // With no row selected, Set as active is disabled.
        assertFalse(enabled(dialog, "Set as active"));

        // Set as active asks before the restart; the program exits, which closes the dialog.
        OnDisplay.edt(() -> {
            // Row 1 is "lab" in the order asserted above.
            table.setRowSelectionInterval(1, 1);
            return null;
        });
        assertTrue(enabled(dialog, "Set as active"));
        OnDisplay.click(dialog, "Set as active");
        JDialog confirm = OnDisplay.await(JDialog.class, d -> "Confirmation".equals(d.getTitle()));
        OnDisplay.click(confirm, "OK");
        // Both the confirmation and the management dialog must be gone before the file is read.
        OnDisplay.until(() -> !dialog.isShowing() && !confirm.isShowing());
        // The file must hold exactly the name "lab", since readString compares every character.
        assertEquals("lab", Files.readString(new File(HOME, "profiles/active-progene").toPath()));

        // After the restart: lab is active, so it cannot be set again; home is removed with its folder.
        JDialog again = open(manage);
        JTable table2 = OnDisplay.edt(() -> OnDisplay.find(again, JTable.class, t -> true));
        // Reopened with the same action, the dialog now marks lab as active.
        assertEquals(List.of("home|No", "lab|Yes"), rows(table2));
        OnDisplay.edt(() -> {
            table2.setRowSelectionInterval(1, 1);
            return null;
        });
        // The active profile cannot be set active again, but Remove stays enabled for it.
        assertFalse(enabled(again, "Set as active"));
        assertTrue(enabled(again, "Remove"));
        OnDisplay.edt(() -> {
            // Row 0 is "home", the inactive profile.
            table2.setRowSelectionInterval(0, 0);
            return null;
        });
        OnDisplay.click(again, "Remove");
        // Polls because the table shrinks only after the removal runs.
        OnDisplay.until(() -> table2.getRowCount() == 1);
        assertEquals(List.of("lab|Yes"), rows(table2));
        // Removing a profile also deletes its folder under profiles.
        assertFalse(new File(HOME, "profiles/home").exists());
        OnDisplay.click(again, "Close");
        // Waits for Close to hide the dialog before the test ends.
        OnDisplay.until(() -> !again.isShowing());
    }
}
