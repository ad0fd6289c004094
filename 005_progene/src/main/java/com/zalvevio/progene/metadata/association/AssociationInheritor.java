/*
 * Copies metadata associations from source rows to target rows. It searches for the objects
 * associated with each source row, adds to each found object an association with the mapped target
 * row under the same role, and saves the object. The search takes 30% of the progress and the
 * associating takes 70%. Failures at the search, fetch, role and save steps are counted rather
 * than thrown, and the counts are returned as an AssociationInheritorResult.
 */
package com.zalvevio.progene.metadata.association;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.persistence.model.SearchResultMetadataAssociation;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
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

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Generic utility for adding associations to search results
 */
public class AssociationInheritor {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, AssociationInheritor.class);

    /**
     * Role used when a hit carries no association for its source row; it is passed to
     * MetadataRole.valueOf like any role that was found.
     */
    public static final String ROLE_WHEN_MISSING = "No role";

    /**
     * @param sourceToTargetRowReference  A map showing the mapping between source and target row reference.
     *                                    The source is where the source of the association we want to copy is
     *                                    located, while the target is where the copy is added.
     *                                    The order of iteration for the map determines the order in which items are processed,
     *                                    e.g. if there are associations to three entries A, B and C, then the user will see
     *                                    the same sequence.
     *                                    The map can be an ordered one to make sure items are processed in a particular order
     *                                    (e.g. in the order of an original search result).
     */
    public static AssociationInheritorResult addAssociations(
        Map<MetadataRowReference, MetadataRowReference> sourceToTargetRowReference, MetadataTableObject targetTable,
        MetadataObjectModificationExecutor executor, ApplicationContext applicationContext, Activity activity) throws InterruptedException {
        double getAssociationsRelativeProgress = 0.3;
        Activity getAssociationsActivity = activity.getChildActivity(getAssociationsRelativeProgress);

        // An AtomicInteger because the lambda cannot change a local int; it counts rows whose
        // search failed.
        AtomicInteger searchAssociationsFailedCountHolder = new AtomicInteger();
        AssociatedObjectsSearcher.ExceptionHandler exceptionHandler = (rowReference, exception) ->
            searchAssociationsFailedCountHolder.incrementAndGet();

        // The key set's iteration order sets the search order, and with it the order in which
        // local hits are processed.
        Collection<MetadataRowReference> searchForSourceRowReferences = sourceToTargetRowReference.keySet();

        List<SearchEntryAndRow> searchEntryAndRows =
            AssociatedObjectsSearcher.searchForAssociations(searchForSourceRowReferences, getAssociationsActivity, exceptionHandler);

        getAssociationsActivity.setProgress(1.0);

        int fetchFailedCount = 0;
        int missingRoleCount = 0;
        int saveFailedCount = 0;

        MetadataBridge bridge = MetadataBridge.instance();
        // The same single-element collection holding the target table's reference is passed for
        // every object.
        Collection<MetadataTableReference> tableReferences = Collections.singleton(bridge.tableReferenceFrom(targetTable));

        Activity addAssociationsActivity = activity.getChildActivity(1 - getAssociationsRelativeProgress);

        for(int i = 0; i < searchEntryAndRows.size(); i++) {
            SearchEntryAndRow searchEntryAndRow = searchEntryAndRows.get(i);

            SearchResult entry = searchEntryAndRow.getEntry();
            addAssociationsActivity.setCurrentActivity("Associating " + entry.name);

            MetadataRowReference sourceRowReference = searchEntryAndRow.getRowReference();
            MetadataRowReference targetRowReference = sourceToTargetRowReference.get(sourceRowReference);
            // Hits whose source row maps to no target are logged and skipped without being counted
            // in the result.
            if(targetRowReference == null) {
                LOGGER.warn("No target row reference matching source row reference " + sourceRowReference);
                continue;
            }

            PersistenceStructure ps;
            try {
                // If the fetch fails, the hit is counted and skipped and the object is not
                // changed.
                ps = AssociatedObjectsSearcher.fetch(entry);
            } catch (PersistenceException e) {
                fetchFailedCount++;
                LOGGER.info("Failed to fetch " + entry.id, e);
                continue;
            }

            addAssociationsActivity.checkStop();

            ClcObject object = ps.getObject();

            List<SearchResultMetadataAssociation> associations = entry.metadataAssociations;
            String role = null;
            // There is no break, so if several associations match the source row, the role of the
            // last one wins.
            for(SearchResultMetadataAssociation association : associations) {
                if(sourceRowReference.asString().equals(association.rowReference))
                    role = association.role;
            }

            if(role == null) {
                missingRoleCount++;
                LOGGER.info("No association from " + sourceRowReference + " to " + entry.name + " in search result");
                role = ROLE_WHEN_MISSING;
            }

            MetadataRole metadataRole = MetadataRole.valueOf(role);

            MetadataAssociation association = MetadataAssociation.newInstance(targetRowReference, metadataRole);
            Collection<MetadataAssociation> newAssociations = Collections.singleton(association);

            // A final copy is needed for the lambda because role may be reassigned above.
            String finalRole = role;
            executor.execute(() ->
                MetadataAssociationUpdater.addAssociations(object, newAssociations, finalRole, tableReferences, applicationContext));

            // Saving is a separate step after the executor runs. A false return is counted and the
            // loop goes on.
            boolean saved = MetadataObjectModificationTools.saveAfterChangingAssociations(object);
            if(!saved) {
                saveFailedCount++;
            }

            addAssociationsActivity.checkStop();
            addAssociationsActivity.setProgress(i, searchEntryAndRows.size());
        }

        addAssociationsActivity.setProgress(1.0);

        int searchAssociationsFailedCount = searchAssociationsFailedCountHolder.get();
        // Counts every source row, including rows skipped for lacking a table reference; this is
        // also the denominator in every warning.
        int searchAssociationsCount = searchForSourceRowReferences.size();

        return new AssociationInheritorResult(
            searchAssociationsCount, searchAssociationsFailedCount, fetchFailedCount, missingRoleCount, saveFailedCount);
    }
}
