// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Where reference data may be taken from when running in an execution environment. */
public final class ReferenceDataExecutionUtils {
    private ReferenceDataExecutionUtils() {
    }

    /** Local data always; server data too when the environment can use the server's resources. */
    public static Collection<ReferenceDataLocation> getRelevantDataLocations(AlgoExecutionEnvironment environment) {
        List<ReferenceDataLocation> result = new ArrayList<>();
        if (environment != null && environment.isRemote()) {
            result.add(ReferenceDataLocation.SERVER);
            return result;
        }
        result.add(ReferenceDataLocation.LOCAL);
        if (environment != null && environment.canUseServerResources()) {
            result.add(ReferenceDataLocation.SERVER);
        }
        return result;
    }
}
