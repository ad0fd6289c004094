// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

/** Holds the workbench's reference-data facade (the launcher sets it at start). */
public final class ReferenceDataFacadeManager {
    private static volatile ReferenceDataFacade facade;

    private ReferenceDataFacadeManager() {
    }

    public static void setReferenceDataFacade(ReferenceDataFacade f) {
        facade = f;
    }

    public static boolean isReferenceDataFacadeAvailable() {
        return facade != null;
    }

    public static ReferenceDataFacade getReferenceDataFacade() {
        if (facade == null) {
            throw new IllegalStateException("No reference data facade is available");
        }
        return facade;
    }
}
