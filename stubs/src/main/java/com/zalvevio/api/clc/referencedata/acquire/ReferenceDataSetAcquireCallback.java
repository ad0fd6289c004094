// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

public interface ReferenceDataSetAcquireCallback {
    void onDone(ReferenceDataSetAcquireResult result);
}
