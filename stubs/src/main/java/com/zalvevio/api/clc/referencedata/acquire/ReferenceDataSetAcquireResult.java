// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata.acquire;

import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** What an acquisition did: elements acquired, already present, and failed (with a message each). */
public class ReferenceDataSetAcquireResult {
    private final Collection<ReferenceDataElement> acquired;
    private final Collection<ReferenceDataElement> alreadyPresent;
    private final Map<ReferenceDataElement, String> failed;

    public ReferenceDataSetAcquireResult(Collection<ReferenceDataElement> acquired, Collection<ReferenceDataElement> alreadyPresent,
            Map<ReferenceDataElement, String> failed) {
        this.acquired = new ArrayList<>(acquired);
        this.alreadyPresent = new ArrayList<>(alreadyPresent);
        this.failed = new LinkedHashMap<>(failed);
    }

    public Collection<? extends ReferenceDataElement> getAcquired() {
        return acquired;
    }

    public Collection<? extends ReferenceDataElement> getAlreadyPresent() {
        return alreadyPresent;
    }

    public Collection<? extends ReferenceDataElement> getFailed() {
        return failed.keySet();
    }

    public String getFailureMessageFor(ReferenceDataElement element) {
        return failed.get(element);
    }
}
