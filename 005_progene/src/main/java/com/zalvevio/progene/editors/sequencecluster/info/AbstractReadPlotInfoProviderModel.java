package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;

import java.awt.Color;

/**
 * Model shared by the assembly tracks. Every read (match) of the assembly gives one value; the
 * track value at a column is worked out from the values of the reads covering that column
 * (by default their mean; a read whose value is NaN is left out). Values are worked out per
 * position of the main sequence; a read covers the main positions its alignment passes through
 * (deletions in the read included, skipped introns of a spliced read not: see MIN_INTRON_LENGTH).
 */
public abstract class AbstractReadPlotInfoProviderModel extends AlignmentPlotInfoProviderModel implements Cleanupable {

    /**
     * Shortest run of main positions facing read gaps taken as a skipped intron rather than a
     * deletion (the usual shortest intron of RNA-seq mappers).
     */
    static final int MIN_INTRON_LENGTH = 21;

    private final SequenceCluster cluster;

    private double[] cachedValues;

    /**
     * Any change of the assembly drops the computed values.
     */
    private final ObjectListener clusterListener = new ObjectListener() {
        @Override
        public void eventOccurred(ObjectEvent event) {
            synchronized (AbstractReadPlotInfoProviderModel.this) {
                cachedValues = null;
            }
        }
    };

    /**
     * @param cluster the assembly to plot, or null for a prototype that only makes clones
     */
    protected AbstractReadPlotInfoProviderModel(SequenceCluster cluster) {
        this.cluster = cluster;
        if (cluster != null) {
            cluster.addListener(clusterListener);
        }
    }

    public abstract String getName();

    public abstract String getId();

    public abstract Color getGraphColor();

    /**
     * The value one read gives at every column it covers; NaN leaves the read out.
     */
    protected abstract double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read);

    /**
     * The track value from the values of the counted reads at a column (sum over count reads).
     */
    protected double combine(double sum, int count) {
        return count == 0 ? Double.NaN : sum / count;
    }

    protected SequenceCluster getCluster() {
        return cluster;
    }

    /**
     * Mean of the values at view columns column .. column+length-1. The view's main indexer maps
     * a column to its main-sequence position (without one, columns are main positions); gap
     * columns, columns outside the main sequence and columns without a value are skipped, and NaN
     * is returned when none is left.
     */
    public double getValue(MultiIndexer indexer, int column, int length) {
        double[] values = getValues();
        BasicIndexer mainIndexer = indexer == null ? null : indexer.getMainIndexer();
        double sum = 0;
        int used = 0;
        for (int c = Math.max(0, column); c < column + Math.max(1, length); c++) {
            int position;
            if (mainIndexer == null) {
                position = c;
            } else if (c < mainIndexer.getViewLength()) {
                position = mainIndexer.getSequencePosition(c);
            } else {
                break;
            }
            if (position >= 0 && position < values.length && !Double.isNaN(values[position])) {
                sum += values[position];
                used++;
            }
        }
        return used == 0 ? Double.NaN : sum / used;
    }

    private synchronized double[] getValues() {
        if (cachedValues == null) {
            cachedValues = calculateValues();
        }
        return cachedValues;
    }

    private double[] calculateValues() {
        if (cluster == null || cluster.getMainSequence() == null) {
            return new double[0];
        }
        int length = cluster.getMainSequence().getLength();
        double[] sums = new double[length];
        int[] counts = new int[length];
        int readCount = cluster.getMatchCount();
        for (int r = 0; r < readCount; r++) {
            ScatteredLocalAlignment read = cluster.getMatch(r);
            double value = getReadValue(cluster, read);
            if (Double.isNaN(value)) {
                continue;
            }
            for (int position : getMainPositions(read)) {
                if (position >= 0 && position < length) {
                    sums[position] += value;
                    counts[position]++;
                }
            }
        }
        double[] values = new double[length];
        for (int i = 0; i < length; i++) {
            values[i] = combine(sums[i], counts[i]);
        }
        return values;
    }

    /**
     * True when the assembly has a main sequence and at least one read.
     */
    protected static boolean hasReads(SequenceCluster cluster) {
        return cluster.getMainSequence() != null && cluster.getMatchCount() > 0;
    }

    /**
     * True when some read of the assembly was sequenced as one of a pair.
     */
    protected static boolean hasPairedReads(SequenceCluster cluster) {
        int readCount = cluster.getMatchCount();
        for (int r = 0; r < readCount; r++) {
            if (cluster.getMatch(r).isPaired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the read differs from the main sequence: a mismatch, an insertion or a deletion
     * anywhere in its alignment (a skipped intron is no difference).
     */
    protected static boolean isNonPerfect(SequenceCluster cluster, ScatteredLocalAlignment read) {
        if (!(read instanceof LocalAlignment)) {
            return false; // no column detail to compare
        }
        LocalAlignment alignment = (LocalAlignment) read;
        Sequence main = cluster.getMainSequence();
        Sequence readSequence = read.getSequence();
        MovableIntegerIterator mainPositions = alignment.getMainSequencePositionIterator();
        MovableIntegerIterator readPositions = alignment.getMatchSequencePositionIterator();
        boolean[] intron = getIntronColumns(alignment);
        int column = 0;
        while (mainPositions.hasNext() && readPositions.hasNext()) {
            int mainPosition = mainPositions.next();
            int readPosition = readPositions.next();
            if (intron[column++]) {
                continue;
            }
            if (mainPosition < 0 || readPosition < 0) {
                return true;
            }
            if (main.getResidueIndexAt(mainPosition) != readSequence.getResidueIndexAt(readPosition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the read's alignment skips an intron: a run of at least MIN_INTRON_LENGTH main
     * positions facing gaps in the read (shorter runs are deletions).
     */
    protected static boolean isSpliced(ScatteredLocalAlignment read) {
        if (!(read instanceof LocalAlignment)) {
            return false;
        }
        for (boolean intron : getIntronColumns((LocalAlignment) read)) {
            if (intron) {
                return true;
            }
        }
        return false;
    }

    /**
     * The columns of the alignment that lie in a skipped intron.
     */
    private static boolean[] getIntronColumns(LocalAlignment alignment) {
        boolean[] intron = new boolean[alignment.getMatchLength()];
        MovableIntegerIterator mainPositions = alignment.getMainSequencePositionIterator();
        MovableIntegerIterator readPositions = alignment.getMatchSequencePositionIterator();
        int runStart = -1;
        for (int column = 0; column <= intron.length; column++) {
            boolean deletion = false;
            if (column < intron.length && mainPositions.hasNext() && readPositions.hasNext()) {
                int mainPosition = mainPositions.next();
                int readPosition = readPositions.next();
                deletion = mainPosition >= 0 && readPosition < 0;
            }
            if (deletion && runStart < 0) {
                runStart = column;
            } else if (!deletion && runStart >= 0) {
                if (column - runStart >= MIN_INTRON_LENGTH) {
                    for (int c = runStart; c < column; c++) {
                        intron[c] = true;
                    }
                }
                runStart = -1;
            }
        }
        return intron;
    }

    /**
     * The main positions the read's alignment passes through, in column order (-1 where the main
     * sequence has a gap or the read skips an intron). Without column detail the read covers its
     * main span.
     */
    private static int[] getMainPositions(ScatteredLocalAlignment read) {
        if (read instanceof LocalAlignment) {
            LocalAlignment alignment = (LocalAlignment) read;
            boolean[] intron = getIntronColumns(alignment);
            MovableIntegerIterator iterator = alignment.getMainSequencePositionIterator();
            int[] positions = new int[alignment.getMatchLength()];
            int column = 0;
            while (iterator.hasNext() && column < positions.length) {
                int position = iterator.next();
                positions[column] = intron[column] ? -1 : position;
                column++;
            }
            return positions;
        }
        int start = read.getMainStartPosition();
        int[] positions = new int[Math.max(0, read.getMainEndPosition() - start)];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = start + i;
        }
        return positions;
    }

    @Override
    public void cleanup() {
        if (cluster != null) {
            cluster.removeListener(clusterListener);
        }
        synchronized (this) {
            cachedValues = null;
        }
    }
}
