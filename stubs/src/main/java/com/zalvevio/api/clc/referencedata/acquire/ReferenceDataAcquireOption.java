// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

/** A way to get reference data (a download source). */
public interface ReferenceDataAcquireOption {
    String getDescription();

    String getInProgressDescription();
}
