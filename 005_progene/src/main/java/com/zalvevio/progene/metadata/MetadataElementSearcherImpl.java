/*
 * Fills the element editor beneath a metadata table with the data objects and external references
 * associated with the selected rows. findElementsForSelectedRows, clear and refresh each empty the
 * element editor, adjust the shared rowsShown set, and then call updateElements. updateElements
 * runs the searches inside a busy dialog that shows progress. Objects found by the association
 * search are paired with their row's key value and tagged with the role they play in this table,
 * while external references are added as they are. Afterwards a dialog reports that some rows
 * failed, or that nothing was found.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.persistence.model.SearchResultMetadataAssociation;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.ProgressMeasurer;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.clc.base.metadata.MetadataAssociationSearchTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.association.AssociatedObjectsSearcher;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MetadataElementSearcherImpl implements MetadataElementSearcher {
    private final WorkbenchManager manager;
    private final TableWithElementEditor tableEditor;

    /**
     * Rows whose elements are currently listed; refresh searches this same set again, and clear
     * empties it.
     */
    private Set<MetadataRowReference> rowsShown = CreateSet.of();

    /**
     * Reset at the start of each search and set by the per-row exception handler. It is volatile
     * because search callbacks write it and the runnable reads it after the search.
     */
    private volatile boolean searchFailed;

    MetadataElementSearcherImpl(WorkbenchManager manager, TableWithElementEditor tableEditor) {
        this.manager = manager;
        this.tableEditor = tableEditor;
    }

    @Override
    public void findElementsForSelectedRows() {
        TableWithElements elementEditor = tableEditor.getElementEditor();
        elementEditor.clear();
        // The set is rebuilt in place from the selected model rows, so repeated row indices
        // collapse into one entry.
        rowsShown.clear();

        for (Integer row : tableEditor.getSelectedModelRowsAsSet()) {
            rowsShown.add(tableEditor.rowReferenceAt(row));
        }

        updateElements(rowsShown);
    }

    @Override
    public void clear() {
        tableEditor.getElementEditor().clear();
        rowsShown.clear();
        // With the set now empty, updateElements skips searching and only marks the editor as
        // showing elements.
        updateElements(rowsShown);
    }

    @Override
    public void refresh() {
        tableEditor.getElementEditor().clear();
        // rowsShown is kept, so the same rows are searched again.
        updateElements(rowsShown);
    }

    private void updateElements(Set<MetadataRowReference> rows) {
        // No rows means no search and no dialog.
        if (rows.isEmpty()) {
            tableEditor.setShowsElements(true);
            return;
        }
        Activity activity = new ProgressMeasurer();

        Runnable findObjects = new Runnable() {
            @Override
            public void run() {
                // Progress is split 90/10 between searching and adding elements. The search share
                // is split 90/10 again between associated objects and external references.
                Activity searchActivity = activity.getChildActivity(0.9);
                Activity roleActivity = activity.getChildActivity(0.1);

                List<Pair<SearchResult, Object>> searchResults;
                searchFailed = false;
                try {
                    searchResults = searchForAssociatedObjects(rows, searchActivity.getChildActivity(0.9));
                } catch (InterruptedException e1) {
                    // An interrupted search leaves the element editor empty and shows no dialog.
                    return;
                }
                List<MetadataRowExternalReference> externalReferences = searchForExternalReferences(rows, searchActivity.getChildActivity(0.1));
                // The first row's table serves as the table for every role lookup; rows is
                // non-empty here.
                MetadataTableReference mtr = rows.iterator().next().tableReference();
                int objectsAdded = 0;
                // Progress counts both kinds of element: with 3 search results and 1 external
                // reference, the first addition reports 1 of 4.
                int totalSize = searchResults.size() + externalReferences.size();
                for (Pair<SearchResult, Object> associatedObject : searchResults) {
                    addObjectToAssociationsTable(mtr, associatedObject);
                    objectsAdded++;
                    roleActivity.setProgress(objectsAdded, totalSize);
                }
                for (MetadataRowExternalReference externalRef : externalReferences) {
                    addObjectToAssociationsTable(externalRef);
                    objectsAdded++;
                    roleActivity.setProgress(objectsAdded, totalSize);
                }
                // A partial failure takes precedence over the empty-results message.
                if (searchFailed) {
                    showSearchFailedDialog();
                } else if (searchResults.isEmpty() && externalReferences.isEmpty()) {
                    showRebuildIndexDialog();
                }
            }

        };
        BusyDialog.showBusyMessageWithProgress("Finding elements...", manager.getCurrentMainFrame(), activity, findObjects);
        tableEditor.getElementEditor().setUpdated();
        tableEditor.setShowsElements(true);
    }

    private void showSearchFailedDialog() {
        // The message is posted through Edt.execute rather than shown directly from the search
        // runnable.
        Edt.execute(() ->
                        ClcMessages.showInformation(manager.getCurrentMainFrame(),
                                "The search for associated data failed for one or more of the selected rows. The listed elements may be incomplete.",
                                "Search incomplete", ClcMessages.getDimensionForLongMessage()));
    }

    private void showRebuildIndexDialog() {
        Edt.execute(() ->
                        ClcMessages.showInformation(manager.getCurrentMainFrame(),
                                "No data found with associations to selected metadata. If this is unexpected, please re-index the locations your data are stored in.\n\nUse the menu option Help | Help and search for \"search index\" for more about re-indexing Workbench data locations.\n\nFor data held in a CLC Server, an admin will need to run the re-indexing. Details in the CLC Server admin manual.",
                                "No data found", ClcMessages.getDimensionForLongMessage()));
    }

    private List<MetadataRowExternalReference> searchForExternalReferences(Set<MetadataRowReference> rowReferences, Activity activity) {
        if (rowReferences.isEmpty()) {
            return Collections.emptyList();
        }
        List<MetadataRowExternalReference> externalReferences =
                MetadataBridge.instance().getExternalReferences(rowReferences, manager);
        // The external-reference lookup is a single call, so its progress goes straight to
        // complete.
        activity.setProgress(1.0);
        return externalReferences;
    }

    private List<Pair<SearchResult, Object>> searchForAssociatedObjects(Set<MetadataRowReference> rowReferences,
                                                                        Activity activity) throws InterruptedException {
        // Caches each row's key value, so tableEditor.keyValueFor runs once per row even when,
        // say, five results share one row.
        Map<MetadataRowReference, Object> rowReferenceToKeyValue = new HashMap<MetadataRowReference, Object>();

        AssociatedObjectsSearcher.ResultEntryFactory<Pair<SearchResult, Object>> resultEntryFactory =
                (searchResult, rowReference) -> {
                    Object key;
                    if (rowReferenceToKeyValue.containsKey(rowReference)) {
                        key = rowReferenceToKeyValue.get(rowReference);
                    } else {
                        key = tableEditor.keyValueFor(rowReference);
                        rowReferenceToKeyValue.put(rowReference, key);
                    }

                    return Pair.of(searchResult, key);
                };
        // Errors reported for a single row are recorded so the user is told the results are incomplete.
        AssociatedObjectsSearcher.ExceptionHandler exceptionHandler =
                (rowReference, e) -> {
                    searchFailed = true;
                };
        List<Pair<SearchResult, Object>> resultsFromAllModels = AssociatedObjectsSearcher
                .searchForAssociations(rowReferences, activity, resultEntryFactory, exceptionHandler);

        return resultsFromAllModels;
    }

    /**
     * The role must be read before the association list is cleared, because findRole depends on
     * that list. The element is then added without it.
     */
    private void addObjectToAssociationsTable(MetadataTableReference mtr, Pair<SearchResult, Object> psData) {
        SearchResult entry = psData.left();
        String role = findRole(mtr, entry);

        if (entry.metadataAssociations != null) {
            entry.metadataAssociations.clear();
        }
        tableEditor.getElementEditor().addElement(entry, role, psData.right());
    }

    private void addObjectToAssociationsTable(MetadataRowExternalReference externalReference) {
        tableEditor.getElementEditor().addElement(externalReference);
    }

    /**
     * Returns the role of the first association that points into table mtr. Associations to other
     * tables are skipped, and the result is an empty string when the list is null or nothing
     * matches.
     */
    private static String findRole(MetadataTableReference mtr, SearchResult entry) {
        String role = "";
        List<SearchResultMetadataAssociation> associations = entry.metadataAssociations;
        if (associations != null) {
            for (SearchResultMetadataAssociation a : associations) {
                MetadataAssociation association = MetadataAssociation.newInstance(
                        MetadataRowReference.fromString(a.rowReference),
                        MetadataRole.valueOf(a.role));
                if (!association.tableReference().equals(mtr)) continue;
                role = association.role().asString();
                break;
            }
        }
        return role;
    }

    @Override
    public boolean hasAssociatedData(MetadataRowReference rowRef) {
        // Searches with the row's association expression and checks only whether a first hit
        // exists; a persistence error counts as no associated data.
        try {
            String query = MetadataAssociationSearchTools.createSearchExpressionForRow(rowRef);
            Iterator<PersistenceStructure> psIt = PersistenceModelManager.getInstance().search(query, 0, 1);
            return psIt.hasNext();
        } catch (PersistenceException e) {
            return false;
        }
    }
}
