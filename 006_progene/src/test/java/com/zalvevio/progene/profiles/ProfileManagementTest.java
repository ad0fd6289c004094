package com.zalvevio.progene.profiles;

import com.zalvevio.framework.profiles.management.DialogProfileManager;
import com.zalvevio.framework.profiles.management.ProfileProductInfo;
import com.zalvevio.framework.profiles.management.ProfileRepository;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Manage Profiles: the profile table lists what is added, shows the active one, and drops removed ones. */
class ProfileManagementTest {

    static List<String> rows(ProfileTableModel model) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < model.getRowCount(); r++) {
            rows.add(model.getValueAt(r, 0) + "|" + model.getValueAt(r, 2));
        }
        return rows;
    }

    @Test
    void profilesAreListedAddedActivatedAndRemoved() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        assertTrue(launcher.getManager().getActionManager().getAction("com.zalvevio.progene.profiles.ProfileManagementAction") != null);

        File root = Files.createTempDirectory("profiles").toFile();
        ProfileRepository repository = new ProfileRepository(root);
        ProfileProductInfo product = new ProfileProductInfo("progene", "1");
        ProfileTableModel model = new ProfileTableModel(repository, product);
        assertEquals(0, model.getRowCount());

        // Add (the dialog asks for the location and hands it to the profile manager).
        new DialogProfileManager(repository, product).addProfile("lab");
        new DialogProfileManager(repository, product).addProfile("home");
        model.refresh();
        assertEquals(List.of("home|No", "lab|No"), rows(model));
        assertEquals("Could not synchronize", model.getValueAt(0, 1));

        // Set as active.
        repository.setActiveProfile(model.getProfile(1), product);
        model.refresh();
        assertEquals(List.of("home|No", "lab|Yes"), rows(model));

        // Remove: the entry and the profile's folder go.
        repository.deleteProfile(model.getProfile(0));
        org.apache.commons.io.FileUtils.deleteDirectory(new File(model.getProfile(0).getLocalLocation()).getParentFile());
        model.refresh();
        assertEquals(List.of("lab|Yes"), rows(model));
    }
}
