package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

/**
 * Averages a per-residue scale over a sliding odd-sized window; subclasses supply the scale
 * values.
 */
public abstract class HydroPlotGenerator  {

    private int windowSize;
    private ProteinSequence seq;
    private int length;
    private double[] yvalues;

    public HydroPlotGenerator(ProteinSequence seq, int windowSize) {
        // Even sizes round up: 4 gives 5, 5 stays 5.
        this.windowSize = (windowSize/2)*2+1; // We need an odd window size
        this.seq = seq;
        this.length = seq.getLength();
    }

    /**
     * Must run before getY, which is null until then. Assumes length is at least windowSize;
     * length 10 with window 5 gives 6 means in yvalues[1..6], plus two copied ends, 8 values.
     */
    public void calculateValues() {
        // NaN residue values add nothing to the sum but are still counted in the average


        int pos = windowSize/2; // Center of the first window

        int numSteps = length-windowSize; // One step per full window after the first
        yvalues = new double[numSteps+3]; // Two additional values (one on each side) to show the
        // full plot - they are copied from the values next to them

        for(int i = 0; i<=numSteps; i++) {
            // Position pos is the center of the current window
            double ssum = 0;
            int valuesUsed = 0;
            // For each position we just calculate the mean
            for(int j = pos-windowSize/2; j<=pos+windowSize/2; j++) {
                if(j<seq.getLength()) {
                    float value = getResidueValue(seq.getResidueIndexAt(j));
                    if(!Float.isNaN(value)) {
                        ssum+=value;
                    }
                    valuesUsed++;
                }
            }
            yvalues[i+1] = ssum/((double)valuesUsed);
            pos++;

        }
        yvalues[0] = yvalues[1]; // The first value is a copy of the first calculated value
        yvalues[yvalues.length-1] = yvalues[yvalues.length-2];
    }


    public double getXFirst() {
        return 1;
    }


    /**
     * One-based position of the first window's center, e.g. 3 for a window of 5.
     */
    public double getXOffset() {
        return windowSize/2+1;
    }

    public double getXIncrement() {
        return 1;
    }


    public double getXLast() {
        return length;
    }

    public double[] getY() {
        return yvalues;
    }

    protected abstract float getResidueValue(byte symbol);

}
