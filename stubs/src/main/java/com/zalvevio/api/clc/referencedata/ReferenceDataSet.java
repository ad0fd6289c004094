// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireException;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataAcquireOption;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireCallback;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireHandle;
import com.zalvevio.api.clc.referencedata.acquire.ReferenceDataSetAcquireResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A named, versioned set of reference-data elements. */
public class ReferenceDataSet implements ReferenceDataEqualityKeyable {
    private final String uniqueIdentifier;
    private final String name;
    private final String description;
    private final String libraryVersion;
    private final List<ReferenceDataElement> elements = new ArrayList<>();
    private final List<ReferenceDataAcquireOption> acquireOptions = new ArrayList<>();

    public ReferenceDataSet(String uniqueIdentifier, String name, String description, String libraryVersion,
            Collection<ReferenceDataElement> elements) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.description = description;
        this.libraryVersion = libraryVersion;
        this.elements.addAll(elements);
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    public Collection<? extends ReferenceDataElement> getElements(Activity activity) {
        return Collections.unmodifiableList(elements);
    }

    public void addAcquireOption(ReferenceDataAcquireOption option) {
        acquireOptions.add(option);
    }

    public List<? extends ReferenceDataAcquireOption> getAcquireOptions(ReferenceDataLocation location) {
        return Collections.unmodifiableList(acquireOptions);
    }

    /**
     * Makes the elements available. Elements already present are reported so; the stand-in has no
     * download source, so the others fail with a message.
     */
    public ReferenceDataSetAcquireHandle acquireElements(ReferenceDataAcquireOption option, Collection<ReferenceDataElement> toAcquire,
            ReferenceDataSetAcquireCallback callback, Activity activity) throws ReferenceDataAcquireException {
        List<ReferenceDataElement> present = new ArrayList<>();
        Map<ReferenceDataElement, String> failed = new LinkedHashMap<>();
        for (ReferenceDataElement e : toAcquire) {
            if (e.isAvailable(ReferenceDataLocation.LOCAL)) {
                present.add(e);
            } else {
                failed.put(e, "No download source for reference data is available");
            }
        }
        ReferenceDataSetAcquireResult result = new ReferenceDataSetAcquireResult(new ArrayList<>(), present, failed);
        callback.onDone(result);
        return new ReferenceDataSetAcquireHandle(1.0, "Done");
    }

    @Override
    public ReferenceDataEqualityKey getEqualityKey() {
        return new SetKey(uniqueIdentifier);
    }

    private static final class SetKey implements ReferenceDataEqualityKey {
        private final String id;

        SetKey(String id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SetKey && Objects.equals(id, ((SetKey) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }
    }
}
