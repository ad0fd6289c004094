/*
 * Opens a modal EditColumnsDialog for the metadata table given at construction, on the workbench's
 * current main frame. init sets the tooltip from getToolTip. execute packs the dialog, makes its
 * packed size the minimum size, centres it on the owner frame and shows it.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;

final class EditColumnsAction extends MetadataAbstractAction implements HelpUser {

    private static final long serialVersionUID = 1L;
    public static final String CAPTION = "Configure Columns";

    EditColumnsAction(MetadataTableObject metadataTable) {
        super(metadataTable);
    }

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        // The tooltip is set after super.init, so it is in place once the action is initialised.
        putValue(Action.SHORT_DESCRIPTION, getToolTip());
    }

    @Override
    public String getID() {
        return "MetadataTableEditor.EditColumns";
    }

    @Override
    public String getName() {
        return CAPTION;
    }

    @Override
    public String getToolTip() {
        return "Import, edit, add, or delete columns";
    }

    @Override
    protected String getExplanationForDisablement() {
        return "Edit, add, or delete columns";
    }

    @Override
    public String getHelpID() {
        return "Edit_metadata_columns";
    }

    @Override
    public String getHelpSetName() {
        return "ZalveVioHelp";
    }

    public boolean invokesDialog() {
        return true;
    }

    protected ClcIcon createIcon() {
        return new DefaultClcIcon("actions/edit");
    }

    protected void execute(ActionEvent e) {
        Frame owner = manager.getCurrentMainFrame();
        ClcDialog dialog = new EditColumnsDialog(owner, tableObject, manager);
        dialog.setModal(true);
        dialog.pack();
        Dimension prefSize = new Dimension(dialog.getWidth(), dialog.getHeight());
        // The packed size becomes the minimum, so the user can enlarge the dialog but cannot
        // shrink it below its laid-out size.
        dialog.setMinimumSize(prefSize);
        dialog.setLocationRelativeTo(owner);
        // On a modal dialog, setVisible blocks until the dialog closes, so execute returns only
        // after the column editing has ended.
        dialog.setVisible(true);
    }
}
