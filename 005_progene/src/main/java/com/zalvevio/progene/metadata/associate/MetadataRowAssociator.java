/*
 * Adds an association to one metadata row, under a given role, to each input object, then saves
 * the objects that changed. For each object it builds the association from the row reference and
 * role and runs MetadataAssociationUpdater.addAssociations through the caller's executor. It saves
 * only when that call reports a change. Progress is reported after each object, followed by a
 * checkStop call. Save failures do not stop the loop; their names are gathered and sent once to
 * onWarning at the end.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.base.algo.metadata.MetadataAssociationUpdater;
import com.zalvevio.progene.metadata.MetadataObjectModificationExecutor;
import com.zalvevio.progene.metadata.MetadataObjectModificationTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class MetadataRowAssociator {
  public static void associate(Input input) throws InterruptedException {
    MetadataBridge bridge = MetadataBridge.instance();
    MetadataTableObject tableObject = input.getMetadataTable();
    MetadataTableReference tableReference = bridge.tableReferenceFrom(tableObject);
    // addAssociations takes a collection of tables, so the one table is wrapped in a
    // single-element list.
    Collection<MetadataTableReference> tableReferences = Collections.singletonList(tableReference);
    Collection<? extends ClcObject> objects = input.getObjects();
    MetadataRowReference rowReference = input.getRowReference();
    Activity activity = input.getActivity();
    ApplicationContext applicationContext = input.getApplicationContext();
    Collection<String> saveFailedNames = new ArrayList<>();

    int objectIndex = 0;
    for (ClcObject object : objects) {
      activity.setCurrentActivity("Associating " + object.getName());
      MetadataRole role = input.getRole();
      MetadataAssociation association = rowReference.association(role);
      MetadataObjectModificationExecutor executor = input.getExecutor();
      // The lambda cannot assign to a local variable, so the result comes out through this holder.
      // Reading it afterwards relies on execute having run the task before it returns; otherwise
      // it reads false and the object is not saved.
      AtomicBoolean modifiedHolder = new AtomicBoolean();
      executor.execute(() -> {
        boolean addedAssociations = MetadataAssociationUpdater.addAssociations(
          object,
          Collections.singleton(association),
          role.asString(),
          tableReferences,
          applicationContext
        );
        modifiedHolder.set(addedAssociations);
      });
      // Objects whose associations did not change are not saved.
      if (modifiedHolder.get()) {
        boolean saved = MetadataObjectModificationTools.saveAfterChangingAssociations(object);
        if (!saved) {
          saveFailedNames.add(object.getName());
        }
      }
      objectIndex++;
      // For example, after the third of ten objects this reports 3 of 10.
      activity.setProgress(objectIndex, objects.size());
      activity.checkStop();
    }
    // One warning covers every object that failed to save, with the names listed through
    // StringTools.enumerateExamples.
    if (saveFailedNames.size() > 0) {
      String msg = "Failed to save elements after updating associations: " + StringTools.enumerateExamples(saveFailedNames);
      input.onWarning(msg);
    }
  }

  /**
   * Everything associate needs comes from here, and warnings go back through onWarning.
   */
  public interface Input {
    Collection<? extends ClcObject> getObjects();
    MetadataRole getRole();
    MetadataTableObject getMetadataTable();
    MetadataRowReference getRowReference();
    Activity getActivity();
    ApplicationContext getApplicationContext();
    void onWarning(String message);
    MetadataObjectModificationExecutor getExecutor();
  }
}
