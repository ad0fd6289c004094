// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.referencedata.role.KnownRoles;
import java.util.Collection;

/** Access to the reference-data library. */
public interface ReferenceDataFacade {
    Collection<ReferenceDataSetGroup> getReferenceDataSetGroups(Activity activity);

    Collection<ReferenceDataLocation> getAvailableDataLocations();

    Collection<ReferenceDataLocation> getAvailableDataLocationsForExecution();

    KnownRoles getKnownRoles(Activity activity);

    /** The set with this name and version, or null. */
    ReferenceDataSet getQiagenReferenceDataSet(String name, String version);

    void addReferenceDataGroupedEventListener(ReferenceDataGroupedEventListener listener);

    void removeReferenceDataGroupedEventListener(ReferenceDataGroupedEventListener listener);

    void forceRefresh();
}
