// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

// A gapped alignment of a match sequence to the main sequence, column by column: in column j the main
// sequence has a residue where mainResidues[j], the match where matchResidues[j].
public class LocalAlignment extends ScatteredLocalAlignment {
    private final Sequence sequence;
    private final int mainStart;
    private final int matchStart;
    private final boolean[] mainResidues;
    private final boolean[] matchResidues;

    public LocalAlignment(Sequence sequence, int mainStart, boolean[] mainResidues, int matchStart, boolean[] matchResidues) {
        if (mainResidues.length != matchResidues.length) {
            throw new IllegalArgumentException("Column masks differ in length");
        }
        this.sequence = sequence;
        this.mainStart = mainStart;
        this.matchStart = matchStart;
        this.mainResidues = mainResidues.clone();
        this.matchResidues = matchResidues.clone();
    }

    // From column pairs (main position or -1, match position or -1) in column order; a jump in main
    // positions becomes columns of main residues facing gaps in the match.
    static LocalAlignment fromPairs(Sequence sequence, List<int[]> pairs) {
        List<boolean[]> cols = new ArrayList<>();
        int mainStart = -1;
        int matchStart = -1;
        int lastMain = -1;
        for (int[] p : pairs) {
            if (p[0] >= 0) {
                if (lastMain >= 0) {
                    for (int k = lastMain + 1; k < p[0]; k++) {
                        cols.add(new boolean[] {true, false});
                    }
                }
                if (mainStart < 0) {
                    mainStart = p[0];
                }
                lastMain = p[0];
            }
            if (p[1] >= 0 && matchStart < 0) {
                matchStart = p[1];
            }
            cols.add(new boolean[] {p[0] >= 0, p[1] >= 0});
        }
        boolean[] main = new boolean[cols.size()];
        boolean[] match = new boolean[cols.size()];
        for (int j = 0; j < main.length; j++) {
            main[j] = cols.get(j)[0];
            match[j] = cols.get(j)[1];
        }
        return new LocalAlignment(sequence, Math.max(mainStart, 0), main, Math.max(matchStart, 0), match);
    }

    // Main position in each column (-1 at gaps), then the matching match positions.
    List<int[]> toPairs() {
        List<int[]> pairs = new ArrayList<>();
        int m = mainStart;
        int s = matchStart;
        for (int j = 0; j < mainResidues.length; j++) {
            pairs.add(new int[] {mainResidues[j] ? m++ : -1, matchResidues[j] ? s++ : -1});
        }
        return pairs;
    }

    @Override
    public Sequence getSequence() {
        return sequence;
    }

    @Override
    public int getMainStartPosition() {
        return mainStart;
    }

    @Override
    public int getMainEndPosition() {
        return mainStart + count(mainResidues);
    }

    public int getMatchStartPosition() {
        return matchStart;
    }

    public int getMatchEndPosition() {
        return matchStart + count(matchResidues);
    }

    // Number of alignment columns.
    public int getMatchLength() {
        return mainResidues.length;
    }

    public MovableIntegerIterator getMainSequencePositionIterator() {
        return positions(mainStart, mainResidues);
    }

    public MovableIntegerIterator getMatchSequencePositionIterator() {
        return positions(matchStart, matchResidues);
    }

    private static MovableIntegerIterator positions(final int start, final boolean[] residues) {
        return new MovableIntegerIterator() {
            private int j;
            private int p = start;

            @Override
            public boolean hasNext() {
                return j < residues.length;
            }

            @Override
            public int next() {
                return residues[j++] ? p++ : -1;
            }
        };
    }

    private static int count(boolean[] b) {
        int n = 0;
        for (boolean x : b) {
            if (x) {
                n++;
            }
        }
        return n;
    }
}
