/*
 * Action that starts a search for data elements associated with the rows selected in the table
 * editor. Instances come only from newInstance, which calls initEventHandling after construction.
 * The action is enabled only while at least one row is selected and the table object has a parent,
 * a condition the disablement explanation describes as the object having been saved. Running it
 * hands the work to the element searcher.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;

final class FindAssociatedDataAction extends ElementAbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor is private, so this is the only way to get an instance, and every instance
     * has had initEventHandling called on it.
     */
    static ElementAbstractAction newInstance(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
        ElementAbstractAction action = new FindAssociatedDataAction(tableObject, tableWithElementEditor, metadataElementSearcher);
        action.initEventHandling();
        return action;
    }

    private FindAssociatedDataAction(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
        super(tableObject, tableWithElementEditor, metadataElementSearcher);
    }

    @Override
    protected String getID() {
        return "com.zalvevio.progene.metadata.FindAssociatedDataAction";
    }

    @Override
    protected String getExplanationForDisablement() {
        return "At least one row must be selected, and the object must have been saved at least once, to allow for searching.";
    }

    @Override
    public boolean isEnabled() {
        // Needs both a selection and a non-null parent; either one missing disables the action and
        // brings up the explanation above.
        return tableWithElementEditor.getSelectedRowCount() > 0 && tableObject.getParent() != null;
    }

    @Override
    public String getName() {
        return "Find Associated Data";
    }

    @Override
    public String getToolTip() {
        return "Find data elements associated with the selected rows.";
    }

    protected ClcIcon createIcon() {
        return new DefaultClcIcon("actions/find_in_project");
    }

    protected void execute(ActionEvent e) throws Exception {
        // The action event is ignored; the searcher is asked to search for the current row
        // selection.
        metadataElementSearcher.findElementsForSelectedRows();
    }
}
