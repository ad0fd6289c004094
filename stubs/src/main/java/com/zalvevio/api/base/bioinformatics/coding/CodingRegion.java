// Stand-in for the absent workbench host.
package com.zalvevio.api.base.bioinformatics.coding;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

/** The part of a feature that codes for protein. */
public final class CodingRegion {
    private final Region region;

    private CodingRegion(Region region) {
        this.region = region;
    }

    /** The coding region of the feature: its whole region. */
    public static CodingRegion valueOf(Feature feature) {
        return new CodingRegion(feature == null ? null : feature.getRegion());
    }

    /** The region, or null when the feature has none. */
    public Region asRegion() {
        return region;
    }
}
