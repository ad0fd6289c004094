// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

public class EmptyReferenceDataGroupedEventListener implements ReferenceDataGroupedEventListener {
    @Override
    public void onEventGroupEnd(ReferenceDataEventGroup eventGroup) {
    }
}
