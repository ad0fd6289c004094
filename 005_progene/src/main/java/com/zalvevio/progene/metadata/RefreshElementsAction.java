/*
 * Action that asks the element searcher shared with the other element actions to repeat its last
 * search. It is built only through newInstance, which turns on event handling after construction.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;

final class RefreshElementsAction extends ElementAbstractAction {
  private static final long serialVersionUID = 1L;

  static ElementAbstractAction newInstance(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
    ElementAbstractAction action = new RefreshElementsAction(tableObject, tableWithElementEditor, metadataElementSearcher);
    // Event handling starts only after the constructor has returned.
    action.initEventHandling();
    return action;
  }

  private RefreshElementsAction(MetadataTableObject tableObject, TableWithElementEditor tableWithElementEditor, MetadataElementSearcher metadataElementSearcher) {
    super(tableObject, tableWithElementEditor, metadataElementSearcher);
  }

  @Override
  protected String getID() {
    return "com.zalvevio.progene.metadata.RefreshElementsAction";
  }

  @Override
  protected String getExplanationForDisablement() {
    return "The object must be saved and a previous search must have been made to allow for refreshing the search results.";
  }

  @Override
  public String getToolTip() {
    return "Refresh the shown associated elements for the originally chosen metadata rows.";
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public String getName() {
    return "Refresh";
  }

  @Override
  protected ClcIcon createIcon() {
    return new DefaultClcIcon("navigator/refresh");
  }

  @Override
  protected void execute(ActionEvent e) throws Exception {
    // The searcher is inherited from ElementAbstractAction, and the refresh itself is left to it.
    metadataElementSearcher.refresh();
  }
}
