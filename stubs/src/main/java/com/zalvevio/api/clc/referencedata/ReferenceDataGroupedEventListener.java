// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

/** Told when a batch of reference-data changes ends. */
public interface ReferenceDataGroupedEventListener {
    void onEventGroupEnd(ReferenceDataEventGroup eventGroup);
}
