/*
 * Base modal dialog for editing one row through an EditRowModel. It builds the cell widgets from
 * the model and listens for validity changes so that the confirm button tracks canConfirm. It also
 * wires the help button to a help key. Subclasses place getCellPanel in their layout, may
 * preselect a column, and call setupSize after adding content, because setupSize packs the dialog.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.row.EditRowModel;
import com.zalvevio.progene.metadata.row.EditRowWidgets;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JComponent;

public abstract class AbstractRowDialog extends ClcDialog {

    private static final long serialVersionUID = 1L;

    private final EditRowModel editRowModel;

    private final EditRowWidgets editRowWidgets;

    public AbstractRowDialog(WorkbenchManager manager,
                             String confirmButtonTitle,
                             String cancelButtonTitle,
                             EditRowModel editRowModel,
                             String helpKey) {
        super(manager.getCurrentMainFrame(), confirmButtonTitle, cancelButtonTitle, "Help");
        this.editRowModel = editRowModel;
        editRowModel.addListener(new RowDialogModelListener());
        editRowWidgets = new EditRowWidgets(editRowModel);
        // Only a scrollable widget panel makes the dialog resizable, and setupSize uses this flag
        // to decide whether to clamp the height.
        if (editRowWidgets.isScrollable()) {
            setResizable(true);
        } else {
            setResizable(false);
        }
        // Set up help
        HelpBroker broker = manager.getHelpBroker();
        // The help key is resolved to a reference in the workbench help set, so pressing Help
        // opens that topic.
        broker.enableHelpOnButton(getHelpButton(), HelpFetcher.fetchHelpReference(helpKey), broker.getHelpSet());

        setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
    }

    public AbstractRowDialog(WorkbenchManager manager, EditRowModel editRowModel, String helpKey) {
        // This constructor uses the default button titles Done and Cancel.
        this(manager, "Done", "Cancel", editRowModel, helpKey);
    }

    protected JComponent getCellPanel() {
        return editRowWidgets.getComponent();
    }

    protected void selectColumn(int selectedColumnIndex) {
        editRowWidgets.selectWidgetLater(selectedColumnIndex);
    }

    protected void setupSize() {
        pack();
        Window owner = getOwner();
        // The packed width becomes the minimum width. Height is capped at the owner's height minus
        // 50 but kept at least 200; e.g. a packed height of 900 with an owner of 700 gives 650,
        // and an owner of 220 gives 200.
        if (isResizable()) {
            int w = getWidth();
            int minHeight = 200;
            setMinimumSize(new Dimension(w, minHeight));
            setSize(w, Math.min(getHeight(), Math.max(minHeight, owner.getHeight() - 50)));
        }
        setLocationRelativeTo(owner);
    }

    protected void refreshConfirmButtonEnabled() {
        getConfirmButton().setEnabled(canConfirm());
    }

    /**
     * Subclasses may override this to add conditions; refreshConfirmButtonEnabled applies the
     * result to the confirm button.
     */
    protected boolean canConfirm() {
        return editRowModel.hasNoErrors();
    }

    /**
     * Ignores the new validity flag it is passed and asks canConfirm again, so that subclass
     * conditions also apply.
     */
    private class RowDialogModelListener implements EditRowModel.Listener {

        @Override
        public void onValidInputChanged(boolean newValidInput) {
            refreshConfirmButtonEnabled();
        }
    }
}
