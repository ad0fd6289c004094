/*
 * Runs a metadata process titled "Import Metadata Table Associations" that copies associations
 * from matched source rows onto their target rows in the target table. The row pairs become a
 * source-to-target map that is passed, together with the modification executor, the manager and
 * the activity, to AssociationInheritor. Any warnings it returns are shown to the user.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractMetadataProcess;
import com.zalvevio.progene.metadata.association.AssociationInheritor;
import com.zalvevio.progene.metadata.association.AssociationInheritorResult;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class TableToTableImporterInheritAssociationsProcess extends AbstractMetadataProcess {

  private final MetadataTableObject targetTable;
  private final Collection<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows;

  public TableToTableImporterInheritAssociationsProcess(WorkbenchManager manager,
      MetadataTableObject targetTable,
      Collection<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows) {
    super(manager, "Import Metadata Table Associations");
    this.targetTable = targetTable;
    this.sourceAndTargetRows = sourceAndTargetRows;
  }

  @Override
  protected void doRun() throws InterruptedException, Exception {
    // LinkedHashMap keeps pair order; if one source row appears in several pairs, the last pair's
    // target replaces the earlier ones.
    Map<MetadataRowReference, MetadataRowReference> sourceToTarget = new LinkedHashMap<>();
    for (Pair<MetadataRowReference, MetadataRowReference> pair : sourceAndTargetRows) {
      MetadataRowReference sourceReference = pair.left();
      MetadataRowReference targetReference = pair.right();
      sourceToTarget.put(sourceReference, targetReference);
    }
    AssociationInheritorResult result =
        AssociationInheritor.addAssociations(sourceToTarget, targetTable, getModificationExecutor(), manager, activity);
    Collection<String> warnings = result.getWarnings();
    // Warnings are shown only when there is at least one.
    if (warnings.size() > 0) {
      showWarnings(warnings);
    }
  }

  @Override
  protected ClcIcon createIcon() {
    return ImportToTableAction.ICON;
  }

}
