/*
 * Object picker that, on confirm, loads the chosen pattern into the panel by its id and then
 * continues with the base dialog's confirm handling; the restrictor passed in governs which
 * objects can be picked.
 */
package com.zalvevio.progene.algorithms.patternDiscovery;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.ObjectSelectorDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Frame;
import java.io.IOException;

class PatternSelectorDialog extends ObjectSelectorDialog {
    final PatternDiscoveryPanel panel;


    PatternSelectorDialog(PatternDiscoveryPanel panel, Frame frame, String title, String label, WorkbenchManager workbenchManager, MultiSelectRestrictor multiSelectRestrictor) {
        super(frame, title, label, workbenchManager, multiSelectRestrictor);
        this.panel = panel;
    }

    @Override
    protected void confirmPressed() {
        try {
            ClcObject[] clcObjects = this.getSelectedObjects();
            // Only the first selected object is loaded, even when more are selected.
            String id = clcObjects[0].getId();
            this.panel.loadPattern(id);
        }
        catch (PersistenceException persistenceException) {
            // Load failures are printed to the error stream only; the base confirm handling below
            // still runs.
            persistenceException.printStackTrace();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // Runs after the load attempt whether it succeeded or failed.
        super.confirmPressed();
    }
}
