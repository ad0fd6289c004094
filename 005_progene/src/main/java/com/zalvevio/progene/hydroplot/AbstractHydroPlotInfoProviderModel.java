package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;

import java.awt.Color;

/**
 * Model shared by the hydrophobicity tracks. The value at a residue is the mean of the scale over
 * the window centred on it, as computed by the scale's HydroPlotGenerator. Where no full window
 * fits (the first and last window/2 residues) the nearest full window's mean is used, and a
 * sequence shorter than the window is averaged over its longest odd window.
 */
public abstract class AbstractHydroPlotInfoProviderModel extends SequencePlotInfoProviderModel implements Cleanupable {

    private static final String WINDOW_LENGTH_KEY = "windowLength";

    private final int[] windowLengths;
    private int windowLength;

    private ProteinSequence cachedSequence;
    private int cachedWindowLength;
    private double[] cachedValues;

    /**
     * Any change of the cached sequence drops the cached values.
     */
    private final ObjectListener sequenceListener = new ObjectListener() {
        @Override
        public void eventOccurred(ObjectEvent event) {
            synchronized (AbstractHydroPlotInfoProviderModel.this) {
                cachedValues = null;
            }
        }
    };

    /**
     * The first of the allowed window lengths is used until another is chosen.
     */
    protected AbstractHydroPlotInfoProviderModel(int[] windowLengths) {
        this.windowLengths = windowLengths.clone();
        this.windowLength = windowLengths[0];
    }

    /**
     * Creates the generator holding this model's scale.
     */
    protected abstract HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize);

    public abstract String getName();

    public abstract String getId();

    public abstract Color getGraphColor();

    protected int[] getWindowLengths() {
        return windowLengths.clone();
    }

    public int getWindowLength() {
        return windowLength;
    }

    public void setWindowLength(int windowLength) {
        synchronized (this) {
            if (this.windowLength == windowLength) {
                return;
            }
            this.windowLength = windowLength;
            cachedValues = null;
        }
        fireGraphChange();
    }

    /**
     * The chosen window length is saved with the view.
     */
    @Override
    public void loadModelInternal(State state) {
        super.loadModelInternal(state);
        setWindowLength(state.get(WINDOW_LENGTH_KEY, Integer.class, windowLengths[0]));
    }

    @Override
    public State saveModelInternal() {
        State state = super.saveModelInternal();
        state.put(WINDOW_LENGTH_KEY, windowLength);
        return state;
    }

    @Override
    protected void setToFactoryInternal() {
        super.setToFactoryInternal();
        setWindowLength(windowLengths[0]);
    }

    /**
     * Copies the chosen window length into a new model built for another editor.
     */
    protected <M extends AbstractHydroPlotInfoProviderModel> M copySettingsTo(M clone) {
        clone.setWindowLength(windowLength);
        return clone;
    }

    /**
     * Mean of the per-residue values over position .. position+length-1 (0-based, clipped to the
     * sequence); NaN for a non-protein sequence or when nothing is left after clipping.
     */
    public double getValue(BasicIndexer indexer, int position, int length) {
        Sequence sequence = indexer.getSequence();
        if (!(sequence instanceof ProteinSequence)) {
            return Double.NaN;
        }
        double[] values = getValues((ProteinSequence) sequence);
        int from = Math.max(0, position);
        int to = Math.min(values.length, position + Math.max(1, length));
        if (from >= to) {
            return Double.NaN;
        }
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += values[i];
        }
        return sum / (to - from);
    }

    private synchronized double[] getValues(ProteinSequence sequence) {
        if (cachedValues != null && cachedSequence == sequence && cachedWindowLength == windowLength
                && cachedValues.length == sequence.getLength()) {
            return cachedValues;
        }
        if (cachedSequence != sequence) {
            if (cachedSequence != null) {
                cachedSequence.removeListener(sequenceListener);
            }
            sequence.addListener(sequenceListener);
            cachedSequence = sequence;
        }
        cachedWindowLength = windowLength;
        cachedValues = calculateValues(sequence, windowLength);
        return cachedValues;
    }

    /**
     * One value per residue. The generator gives the means of the full windows, y[i+1] being the
     * window centred at window/2+i; the positions before the first and after the last centre take
     * the nearest full window's mean.
     */
    private double[] calculateValues(ProteinSequence sequence, int window) {
        int length = sequence.getLength();
        double[] values = new double[length];
        int windowSize = Math.min(window, length);
        if (windowSize % 2 == 0) {
            // the generator rounds an even size up; where that passes the sequence end, go down
            windowSize = windowSize < length ? windowSize + 1 : windowSize - 1;
        }
        if (windowSize < 1) {
            return values;
        }
        HydroPlotGenerator generator = createGenerator(sequence, windowSize);
        generator.calculateValues();
        double[] y = generator.getY();
        int lastStep = length - windowSize;
        for (int position = 0; position < length; position++) {
            int step = Math.max(0, Math.min(lastStep, position - windowSize / 2));
            values[position] = y[step + 1];
        }
        return values;
    }

    @Override
    public synchronized void cleanup() {
        if (cachedSequence != null) {
            cachedSequence.removeListener(sequenceListener);
            cachedSequence = null;
        }
        cachedValues = null;
    }
}
