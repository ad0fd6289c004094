/*
 * Menu action under File > New that creates an unsaved metadata table with a creation history
 * entry and opens it for editing in the current workspace.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;

public final class NewMetadataTableAction extends ClcAction {
  private static final long serialVersionUID = 1L;
  public static final String PLUGIN_GROUP = "progene";

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    // Registration happens in init, so the action appears in the File > New sub-group only after
    // it has been initialised with a manager.
    StaticActionGroupDefinitions.FILE_NEW_SUB_GROUP.addAction(this);
  }

  @Override
  public String getName() {
    return "Metadata Table";
  }

  @Override
  public final ClcIcon createIcon() {
    return new DefaultClcIcon("actions/new_motiflist");
  }

  @Override
  public int getPreferredMenuLocation() {
    return 9;
  }

  @Override
  public String getClassKey() {
    return "com.zalvevio.progene.metadata.NewMetadataTableAction";
  }

  @Override
  public boolean appliesTo(Class<?>[] typeList) {
    // Applies to any selection, including an empty one.
    return true;
  }

  @Override
  public boolean isInMenu() {
    return true;
  }

  @Override
  public boolean isInToolBar() {
    return false;
  }

  @Override
  public double getVersion() {
    return 1.0;
  }

  @Override
  protected void execute(ActionEvent e) throws Exception {
    // The new table is opened in the current workspace's editor without being saved first.
    ClcObject o = createMetadataTableObject(getManager());
    getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[]{o});
  }

  /**
   * Creates a table named "New metadata table" carrying a creation history entry, and returns it
   * without saving.
   */
  static ClcObject createMetadataTableObject(ApplicationContext context) {
    MetadataTableObject table = MetadataBridge.instance().createTableObject("New metadata table");
    table.addHistory(new HistoryEntry("Created metadata table", context));
    return table;
  }
}
