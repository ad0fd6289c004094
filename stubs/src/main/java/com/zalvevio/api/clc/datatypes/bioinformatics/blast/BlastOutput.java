// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The result of one BLAST search: the query, the hits, the program and database, and the request id ("local" for local BLAST). */
public class BlastOutput extends SequenceCluster {
    private final String rid;
    private final String program;
    private final String database;
    private final List<BlastHit> hits = new ArrayList<>();

    public BlastOutput(String name, Sequence query, String rid, String program, String database, List<BlastHit> hits) {
        super(name);
        setMainSequence(query);
        this.rid = rid;
        this.program = program;
        this.database = database;
        this.hits.addAll(hits);
        // One match (alignment to the query) per HSP, in table row order.
        for (BlastHit h : hits) {
            for (BlastHsp hsp : h.getHsps()) {
                if (hsp.getAlignment() != null) {
                    addMatch(hsp.getAlignment());
                }
            }
        }
    }

    public Sequence getQuerySequence() {
        return getMainSequence();
    }

    public String getRid() {
        return rid;
    }

    public String getProgram() {
        return program;
    }

    public String getDatabase() {
        return database;
    }

    /** The database searched, as given to the BLAST program (a path for local databases). */
    public String getDb() {
        return database;
    }

    /** The hit whose sequence is the given one, or null. */
    public BlastHit getHit(Sequence sequence) {
        for (BlastHit h : hits) {
            if (h.getSequence() == sequence) {
                return h;
            }
        }
        return null;
    }

    public int getHitCount() {
        return hits.size();
    }

    public BlastHit getMatchHit(int index) {
        return hits.get(index);
    }

    public List<BlastHit> getHits() {
        return Collections.unmodifiableList(hits);
    }

    @Override
    public String getSizeDescription() {
        return hits.size() + " hits";
    }

    @Override
    public BlastOutput createObject() {
        return copyBaseInto(new BlastOutput(getName(), getMainSequence(), rid, program, database, hits));
    }
}
