// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// A sequence placed against the main sequence of a cluster.
public abstract class ScatteredLocalAlignment {
    public abstract Sequence getSequence();

    // First main-sequence position covered (0-based).
    public abstract int getMainStartPosition();

    // Main-sequence position after the last one covered.
    public abstract int getMainEndPosition();

    // Read-mapping details of the matched read, as given (default: unpaired, specific).
    private boolean paired;
    private int pairDistance = -1;
    private boolean nonSpecificMatch;

    // The read is one of a pair.
    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    // Distance between the mates when both matched, else -1.
    public int getPairDistance() {
        return pairDistance;
    }

    public void setPairDistance(int pairDistance) {
        this.pairDistance = pairDistance;
    }

    // The read also matches other places.
    public boolean isNonSpecificMatch() {
        return nonSpecificMatch;
    }

    public void setNonSpecificMatch(boolean nonSpecificMatch) {
        this.nonSpecificMatch = nonSpecificMatch;
    }
}
