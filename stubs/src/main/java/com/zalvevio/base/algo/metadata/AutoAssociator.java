// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.MessageHandler;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Associates data elements with the rows of metadata tables whose keys their names match. */
public abstract class AutoAssociator {
    /**
     * Matches every element against the key column of each table and associates it, in the role, with
     * the matching rows. Changes run through the callback; the callback is told of each element handled.
     * Elements matching no key are reported to the message handler. Returns the number of elements changed.
     */
    public static int runAutoAssociate(List<? extends ClcObject> objects, Collection<? extends MetadataTableObject> tables,
            MatchingScheme matchingScheme, MetadataRole role, MessageHandler messageHandler, AutoAssociatorCallback callback,
            ApplicationContext context, Activity activity) throws InterruptedException {
        MetadataBridge bridge = MetadataBridge.instance();
        List<AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource> sources = new ArrayList<>();
        List<MetadataTableReference> tableReferences = new ArrayList<>();
        for (MetadataTableObject table : tables) {
            sources.add(new AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource(table));
            tableReferences.add(bridge.tableReferenceFrom(table));
        }
        AutoAssociateMatchingDeterminer.AutoAssociateOutcome outcome =
                AutoAssociateMatchingDeterminer.determineMatches(sources, objects, matchingScheme, activity);
        Map<ClcObject, List<MetadataAssociation>> perObject = new LinkedHashMap<>();
        for (AutoAssociateMatchingDeterminer.KeyIdentifierAssociations row : outcome.getAllAssociations()) {
            AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource source =
                    (AutoAssociateMetadataMatchingDeterminer.MetadataTableObjectAsKeySource) row.getKeySource();
            Long rowId = source.getRowId(row.getKey());
            if (rowId == null) {
                continue;
            }
            MetadataRowReference rowReference = MetadataRowReference.newInstance(bridge.tableReferenceFrom(source.getTable()), rowId);
            for (ClcObject o : row.getObjects()) {
                perObject.computeIfAbsent(o, k -> new ArrayList<>()).add(rowReference.association(role));
            }
        }
        for (ClcObject o : outcome.getUnmatchedObjects()) {
            if (messageHandler != null) {
                messageHandler.postMessage("No matching key for " + o.getName());
            }
        }
        int changed = 0;
        int done = 0;
        for (Map.Entry<ClcObject, List<MetadataAssociation>> e : perObject.entrySet()) {
            if (activity != null) {
                activity.checkStop();
            }
            AtomicBoolean modified = new AtomicBoolean();
            callback.modifyObjects(() -> modified.set(MetadataAssociationUpdater.addAssociations(e.getKey(), e.getValue(),
                    role.asString(), tableReferences, context)));
            if (modified.get()) {
                changed++;
            }
            callback.doneModifyingObject(e.getKey());
            done++;
            if (activity != null) {
                activity.setProgress(done, perObject.size());
            }
        }
        return changed;
    }

    /** How the changes to the elements are carried out and saved. */
    public interface AutoAssociatorCallback {
        void modifyObjects(Runnable runnable) throws InterruptedException;

        void doneModifyingObject(ClcObject object) throws InterruptedException;
    }
}
