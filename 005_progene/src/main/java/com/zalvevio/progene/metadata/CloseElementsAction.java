/*
 * Hides the associated-elements view of a TableWithElementEditor by turning off its element
 * display. Instances are made through newInstance, which calls initEventHandling after
 * construction, and the action always reports itself enabled.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;

final class CloseElementsAction extends ElementAbstractAction {

    private static final long serialVersionUID = 1L;

    static ElementAbstractAction newInstance(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor,
                                             MetadataElementSearcher metadataElementSearcher) {
        ElementAbstractAction action = new CloseElementsAction(tableObject, tableWithElementEditor, metadataElementSearcher);
        // initEventHandling is called after the constructor has returned, so it runs on a fully
        // built action.
        action.initEventHandling();
        return action;
    }

    private CloseElementsAction(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor,
                                MetadataElementSearcher metadataElementSearcher) {
        super(tableObject, tableWithElementEditor, metadataElementSearcher);
    }

    @Override
    protected String getID() {
        return "com.zalvevio.progene.metadata.CloseElementsAction";
    }

    @Override
    protected String getExplanationForDisablement() {
        return "A search must be active for the search-results to be closeable.";
    }

    @Override
    public String getToolTip() {
        return "Close the view of the associated elements.";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return "Close";
    }

    protected ClcIcon createIcon() {
        return new DefaultClcIcon("actions/close");
    }

    protected void execute(ActionEvent e) throws Exception {
        // The only change this action makes is to switch off element display on the editor.
        tableWithElementEditor.setShowsElements(false);
    }

}
