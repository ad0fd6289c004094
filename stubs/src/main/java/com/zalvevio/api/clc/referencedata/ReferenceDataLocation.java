// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import java.util.Arrays;
import java.util.List;

/** Where reference data is kept. */
public enum ReferenceDataLocation {
    LOCAL, SERVER;

    public static List<ReferenceDataLocation> getAll() {
        return Arrays.asList(values());
    }

    /** Whether a cloud run from a server needs the data on the server (the stand-in has no cloud). */
    public static boolean assumeCloudFromServerMustHaveReferenceDataOnServer() {
        return false;
    }
}
