// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A database sequence found by BLAST, with its HSPs. */
public class BlastHit extends ScatteredLocalAlignment {
    private final Sequence sequence;
    private final String originalId;
    private final String description;
    private final List<BlastHsp> hsps = new ArrayList<>();

    public BlastHit(Sequence sequence, String originalId, String description, List<BlastHsp> hsps) {
        this.sequence = sequence;
        this.originalId = originalId;
        this.description = description;
        this.hsps.addAll(hsps);
    }

    @Override
    public Sequence getSequence() {
        return sequence;
    }

    /** The id of the hit in the searched database. */
    public String getOriginalId() {
        return originalId;
    }

    public String getDescription() {
        return description;
    }

    public List<BlastHsp> getHsps() {
        return Collections.unmodifiableList(hsps);
    }

    @Override
    public int getMainStartPosition() {
        return hsps.isEmpty() ? 0 : hsps.get(0).getQueryFrom() - 1;
    }

    @Override
    public int getMainEndPosition() {
        return hsps.isEmpty() ? 0 : hsps.get(0).getQueryTo();
    }
}
