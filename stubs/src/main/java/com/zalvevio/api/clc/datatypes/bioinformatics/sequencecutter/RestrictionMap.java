// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A table of restriction sites found in sequences. */
public class RestrictionMap extends ClcObject {
    private final List<RestrictionHit> hits = new ArrayList<>();

    public RestrictionMap(List<RestrictionHit> hits) {
        this.hits.addAll(hits);
    }

    public List<RestrictionHit> getHits() {
        return Collections.unmodifiableList(hits);
    }

    @Override
    public String getSizeDescription() {
        return hits.size() + " sites";
    }

    @Override
    public ClcObject createObject() {
        return copyBaseInto(new RestrictionMap(hits));
    }
}
