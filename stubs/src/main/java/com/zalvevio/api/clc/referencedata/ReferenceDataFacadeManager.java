// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

/** Holds the reference-data facade, if the workbench has one (the stand-in has none unless one is set). */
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
