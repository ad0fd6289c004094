package com.zalvevio.progene.actions;

import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.project.LocationObject;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Actions on a data location selected in the navigator. */
class LocationJobsTest {
    @Test
    void removeLocationUnmountsTheSelectedLocation() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        // The location mounted at start, selected in the navigation area.
        DataLocation location = launcher.getLocation();
        launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getCurrentNavigator().setSelectedStructure(location);
        ClcAction remove = launcher.getManager().getActionManager().getAction("remove location");
        assertTrue(remove.appliesTo(new Class<?>[] {LocationObject.class}));
        assertTrue(PersistenceModelManager.getInstance().getPersistenceModels().contains(location));
        remove.actionPerformed(null);
        // The location reports the removal on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(PersistenceModelManager.getInstance().getPersistenceModels().contains(location));
        assertFalse(location.isActive());
    }
}
