// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// A contig: a main (reference or consensus) sequence and the reads aligned to it.
public class SequenceCluster extends BasicSequenceAccessible {
    private Sequence mainSequence;
    private final List<LocalAlignment> matches = new ArrayList<>();

    public SequenceCluster(String name) {
        super(name);
    }

    public Sequence getMainSequence() {
        return mainSequence;
    }

    public void setMainSequence(Sequence mainSequence) {
        this.mainSequence = mainSequence;
        if (mainSequence != null) {
            mainSequence.setContainerObject(this);
        }
    }

    // Matches are local alignments (the only kind made here).
    public void addMatch(ScatteredLocalAlignment match) {
        if (!(match instanceof LocalAlignment)) {
            throw new IllegalArgumentException("Not a local alignment: " + match);
        }
        matches.add((LocalAlignment) match);
        match.getSequence().setContainerObject(this);
    }

    public LocalAlignment getMatch(int index) {
        return matches.get(index);
    }

    public int getMatchCount() {
        return matches.size();
    }

    public List<LocalAlignment> getMatches() {
        return Collections.unmodifiableList(matches);
    }

    public void removeMatch(int index) {
        matches.remove(index);
    }

    void setMatch(int index, LocalAlignment match) {
        matches.set(index, match);
    }

    // Index of the match whose sequence has the id, or -1.
    public int getMatchNumber(String sequenceId) {
        for (int i = 0; i < matches.size(); i++) {
            String id = matches.get(i).getSequence().getId();
            if (id != null && id.equals(sequenceId)) {
                return i;
            }
        }
        return -1;
    }

    // The consensus track; a plain cluster keeps its consensus as the main sequence and has none.
    public ScatteredLocalAlignment getConsensus() {
        return null;
    }

    public void sortMatchesAndInstallGlobalAlignment(Comparator<? super ScatteredLocalAlignment> comparator, Activity activity) {
        matches.sort(comparator);
    }

    @Override
    public List<Sequence> getContainedObjects() {
        List<Sequence> l = new ArrayList<>();
        if (mainSequence != null) {
            l.add(mainSequence);
        }
        for (LocalAlignment m : matches) {
            l.add(m.getSequence());
        }
        return l;
    }

    @Override
    public String getSizeDescription() {
        return matches.size() + " reads";
    }

    @Override
    public SequenceCluster createObject() {
        SequenceCluster c = copyBaseInto(new AssemblySequenceCluster(getName()));
        if (mainSequence != null) {
            c.setMainSequence(mainSequence.createObject());
        }
        for (LocalAlignment m : matches) {
            c.matches.add(m);
        }
        return c;
    }

    @Override
    public BasicSequenceAccessor getBasicSequenceAccessor() {
        final List<Sequence> all = getContainedObjects();
        return new BasicSequenceAccessor() {
            @Override
            public int getBasicSequenceCount(SequenceType type) {
                return all.size();
            }

            @Override
            public BasicSequence getBasicSequence(SequenceType type, int index) {
                return all.get(index);
            }
        };
    }
}
