/*
 * Holds the failure counts from one addAssociations run and turns them into warning texts for the
 * user.
 */
package com.zalvevio.progene.metadata.association;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssociationInheritorResult {
    /**
     * Number of source rows searched; it has no getter and is used only as the denominator in the
     * warnings.
     */
    private final int searchAssociationsCount;
    private final int searchAssociationsFailedCount;
    private final int fetchFailedCount;
    private final int missingRoleCount;
    private final int saveFailedCount;

    public AssociationInheritorResult(
        int searchAssociationsCount, int searchAssociationsFailedCount, int fetchFailedCount, int missingRoleCount, int saveFailedCount) {
        this.searchAssociationsCount = searchAssociationsCount;
        this.searchAssociationsFailedCount = searchAssociationsFailedCount;
        this.fetchFailedCount = fetchFailedCount;
        this.missingRoleCount = missingRoleCount;
        this.saveFailedCount = saveFailedCount;
    }

    public int getSearchAssociationsFailedCount() {
        return searchAssociationsFailedCount;
    }

    public int getFetchFailedCount() {
        return fetchFailedCount;
    }

    public int getMissingRoleCount() {
        return missingRoleCount;
    }

    public int getSaveFailedCount() {
        return saveFailedCount;
    }

    /**
     * Adds one message for each non-zero counter, in a fixed order, and returns an empty list when
     * all are zero. For example, 2 failed searches out of 10 rows give "Failed to fetch
     * associations for 2 of 10 rows."
     */
    public Collection<String> getWarnings() {
        List<String> result = new ArrayList<>();
        if(searchAssociationsFailedCount > 0) {
            result.add("Failed to fetch associations for " + searchAssociationsFailedCount + " of " +
                searchAssociationsCount + " rows.");
        }
        if(fetchFailedCount > 0) {
            result.add("Failed to fetch " + fetchFailedCount + " out of " + searchAssociationsCount + " associated elements.");
        }
        if(missingRoleCount > 0) {
            result.add("Failed to find roles on " + missingRoleCount + " associations, will fall back to '" +
                AssociationInheritor.ROLE_WHEN_MISSING + "'.");
        }
        if(saveFailedCount > 0) {
            result.add("Failed to save new associations on " + saveFailedCount + " out of " + searchAssociationsCount + " elements.");
        }
        return result;
    }
}
