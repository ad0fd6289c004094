/*
 * Finds, for each metadata row, the stored objects associated with it by running one query built
 * from that row against every persistence model. Local models are searched directly, page by page,
 * and only hits whose object still exists are kept. Server-backed models are gathered by id and
 * searched in one bulk call per row, and after all rows their hits are checked for existence in a
 * single bulk call. Each hit becomes a caller-chosen entry through ResultEntryFactory. A row whose
 * search throws is passed to the ExceptionHandler and the loop moves on to the next row.
 */
package com.zalvevio.progene.metadata.association;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.SearchResult;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.clc.base.metadata.MetadataAssociationSearchTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.api.server.facade.model.CLCServerFacade;
import com.zalvevio.api.server.persistence.ServerPersistenceTools;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class AssociatedObjectsSearcher {

    /**
     * Loads the full stored structure for a hit by its id through the shared
     * PersistenceModelManager; a PersistenceException goes to the caller.
     */
    public static PersistenceStructure fetch(SearchResult entry) throws PersistenceException {
        PersistenceModelManager pmm = PersistenceModelManager.getInstance();
        return pmm.fetch(entry.id);

    }

    /**
     * Lets callers choose the element type of the result list; it is called once per hit, with the
     * row whose query found it.
     */
    public interface ResultEntryFactory<T> {
        T createResultEntry(com.zalvevio.api.base.persistence.model.SearchResult searchResult,
                            MetadataRowReference rowReference);
    }

    /**
     * Gets rows whose search threw PersistenceException or ServiceException; hits already added
     * for that row from earlier local models stay in the result.
     */
    public interface ExceptionHandler {
        void onFailedForRow(MetadataRowReference rowReference, Exception exception);
    }

    /**
     * Overload that pairs each hit with its row as a SearchEntryAndRow.
     */
    public static List<SearchEntryAndRow> searchForAssociations(Collection<? extends MetadataRowReference> rowReferences, Activity activity, ExceptionHandler exceptionHandler) throws InterruptedException {
        ResultEntryFactory<SearchEntryAndRow> resultEntryFactory = SearchEntryAndRow::new;
        return searchForAssociations(rowReferences, activity, resultEntryFactory, exceptionHandler);
    }

    /**
     * Local hits come first, in row order and then model order; all server hits are appended at
     * the end, after the existence filter.
     */
    public static <T> List<T> searchForAssociations(Collection<? extends MetadataRowReference> rowReferences, Activity activity,
                                                    ResultEntryFactory<T> resultEntryFactory,
                                                    ExceptionHandler exceptionHandler) throws InterruptedException {
        List<T> result = new ArrayList<>();
        List<ServerSearchResult<T>> serverResults = new ArrayList<>();

        for(MetadataRowReference rowReference : rowReferences) {
            MetadataTableReference tableRef = rowReference.tableReference();
            // Rows without a table reference are skipped without telling the exception handler,
            // and their share of progress is never used.
            if(tableRef == null)
                continue;

            // Each row gets an equal share of the parent progress, counting skipped rows too; for
            // example, 4 rows give 0.25 each.
            Activity rowActivity = activity.getChildActivity(1.0 / rowReferences.size());

            try {
                // The query is built once per row and reused for every model.
                String query = MetadataAssociationSearchTools.createSearchExpressionForRow(rowReference);

                PersistenceModelManager pmm = PersistenceModelManager.getInstance();
                List<? extends PersistenceModel> persistenceModels = pmm.getPersistenceModels();

                List<String> serverPersistenceIds = new ArrayList<>();

                for(int i = 0; i < persistenceModels.size(); i++) {
                    rowActivity.checkStop();
                    PersistenceModel pm = persistenceModels.get(i);
                    // Server models are not searched one by one; their ids are collected for the
                    // single bulk call below.
                    if(pm instanceof ServerPersistenceModel) {
                        serverPersistenceIds.add(pm.getId());
                    }
                    else {
                        rowActivity.setCurrentActivity("Searching on " + pm.getName());
                        Collection<? extends SearchResult> forPmForRow = searchForAssociations(pm, query);
                        for (SearchResult each : forPmForRow) {
                            T resultEntry = resultEntryFactory.createResultEntry(each, rowReference);
                            result.add(resultEntry);
                        }
                        // The model count in the denominator includes server models, so progress
                        // only reaches 1.0 at the server step.
                        rowActivity.setProgress(i, persistenceModels.size());
                    }
                }

                if(serverPersistenceIds.size() > 0) {
                    rowActivity.setCurrentActivity("Searching on server");

                    rowActivity.checkStop();
                    CLCServerFacade facade = ServerFacadeImpl.getFacade();
                    // Searches all collected server models at once, from offset 0 with no upper
                    // limit; the left of each pair is kept as the model id for the later existence
                    // check.
                    Collection<Pair<String, SearchResult>> onServerForRow =
                        ServerPersistenceTools.searchForPropertiesBulk(
                            facade, serverPersistenceIds, query, 0, Integer.MAX_VALUE);

                    for(Pair<String, SearchResult> pair : onServerForRow) {
                        SearchResult searchResult = pair.right();
                        T resultEntry = resultEntryFactory.createResultEntry(searchResult, rowReference);
                        // Server hits are held back instead of added directly, so that every row's
                        // hits can be checked for existence in one call.
                        serverResults.add(new ServerSearchResult<>(pair.left(), searchResult, resultEntry));
                    }

                    rowActivity.setProgress(1.0);
                }
            } catch (PersistenceException | ServiceException e) {
                exceptionHandler.onFailedForRow(rowReference, e);
            }
        }

        // The existence check runs once for all rows, and only if there are server hits.
        if(serverResults.size() > 0) {
            Collection<T> filtered = selectExistsOnServer(serverResults);
            result.addAll(filtered);
        }

        return result;
    }

    /**
     * Pages through the hits 4000 at a time, keeping only objects that still exist. A full page of
     * 4000 triggers another call at the next offset, while a shorter page ends the loop. With
     * exactly 8000 hits, the third call returns 0 and stops.
     */
    private static Collection<? extends SearchResult> searchForAssociations(PersistenceModel pm, String query) throws PersistenceException {
        List<com.zalvevio.api.base.persistence.model.SearchResult> result = CreateList.of();

        int bulkSize = 4000;
        int count;
        // Offset counts every search hit, including those skipped because they no longer exist
        int fetched = 0;

        do {
            count = 0;

            Iterator<com.zalvevio.api.base.persistence.model.SearchResult> searchIterator =
                pm.searchForProperties(query,  fetched, bulkSize);
            while (searchIterator.hasNext()) {
                final com.zalvevio.api.base.persistence.model.SearchResult next = searchIterator.next();
                if(pm.exists(next.id))
                    result.add(next);
                count++;
            }
            fetched += count;
        } while(count == bulkSize);

        return result;
    }

    /**
     * Relies on existsBulk returning one Boolean per requested pair, in the same order, so index i
     * maps back to serverResults. If that call throws ServiceException, every server entry is
     * returned unfiltered.
     */
    private static <T> Collection<T> selectExistsOnServer(List<ServerSearchResult<T>> serverResults) {
        CLCServerFacade facade = ServerFacadeImpl.getFacade();
        List<Pair<String, String>> persistenceIds = serverResults.stream()
            .map(res -> Pair.of(res.getPmId(), res.getSearchResult().id)).collect(Collectors.toList());

        try {
            List<T> filteredResult = new ArrayList<>();

            int i = 0;
            List<Boolean> bulkExists = ServerPersistenceTools.existsBulk(facade, persistenceIds);
            for (Boolean exists : bulkExists) {
                if (exists) {
                    ServerSearchResult<T> serverResult = serverResults.get(i);
                    filteredResult.add(serverResult.getEntry());
                }
                i++;
            }

            return filteredResult;
        }
        catch (ServiceException e) {
            // Unable to filter on server exists, so just return all search results from servers
            return serverResults.stream().map(res -> res.getEntry()).collect(Collectors.toList());
        }
    }

    /**
     * Keeps the server model id and the raw hit needed for the existence check next to the entry
     * already created for the caller.
     */
    private static class ServerSearchResult<T> {
        private final String pmId;
        private final com.zalvevio.api.base.persistence.model.SearchResult searchResult;
        private final T entry;

        public ServerSearchResult(String pmId, com.zalvevio.api.base.persistence.model.SearchResult searchResult, T entry) {
            this.pmId = pmId;
            this.searchResult = searchResult;
            this.entry = entry;
        }

        public String getPmId() {
            return pmId;
        }

        public com.zalvevio.api.base.persistence.model.SearchResult getSearchResult() {
            return searchResult;
        }

        public T getEntry() {
            return entry;
        }
    }
}
