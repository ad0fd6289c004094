// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Frame;

/** A dialog for picking objects the restrictor accepts. */
public class ObjectSelectorDialog extends ClcDialog {
    private static final long serialVersionUID = 1L;

    private final MultiSelectPanel panel;

    public ObjectSelectorDialog(Frame owner, String confirmText, String cancelText, WorkbenchManager manager,
            MultiSelectRestrictor restrictor) {
        super(owner, confirmText, cancelText, null);
        panel = new MultiSelectPanel(manager, MultiSelectSettings.begin(restrictor).done());
        panel.addChangeListener(e -> getConfirmButton().setEnabled(panel.verifySelection()));
        getConfirmButton().setEnabled(false);
        setComponent(panel);
        setTitle(restrictor == null ? "" : restrictor.getRestrictionDescription());
        pack();
    }

    public ClcObject[] getSelectedObjects() {
        return panel.getSelectedObjects();
    }

    public void setSelectedObjects(ClcObject[] objects) {
        panel.setSelectedObjects(objects);
    }
}
