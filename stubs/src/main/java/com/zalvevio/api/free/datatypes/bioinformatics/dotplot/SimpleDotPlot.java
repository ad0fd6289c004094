// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.dotplot;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;

// A dot plot computed at once: one byte per window pair, scores clamped to -128..127.
public class SimpleDotPlot extends DotPlot {
    private final byte[][] scores;
    private final int threshold;
    private final String firstName;
    private final String secondName;

    public SimpleDotPlot(DotPlotCalculator calculator, int threshold, HistoryEntry history, Activity activity) throws InterruptedException {
        super(calculator.getFirstName() + " vs. " + calculator.getSecondName());
        this.threshold = threshold;
        this.firstName = calculator.getFirstName();
        this.secondName = calculator.getSecondName();
        int n1 = calculator.getFirstCount();
        int n2 = calculator.getSecondCount();
        scores = new byte[n1][n2];
        for (int i = 0; i < n1; i++) {
            if (activity != null) {
                activity.checkStop();
                activity.setProgress((double) i / Math.max(1, n1));
            }
            for (int j = 0; j < n2; j++) {
                scores[i][j] = (byte) Math.max(-128, Math.min(127, calculator.getWindowScore(i, j)));
            }
        }
    }

    private SimpleDotPlot(SimpleDotPlot other) {
        super(other.getName());
        this.scores = other.scores;
        this.threshold = other.threshold;
        this.firstName = other.firstName;
        this.secondName = other.secondName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    @Override
    public int getFirstLength() {
        return scores.length;
    }

    @Override
    public int getSecondLength() {
        return scores.length == 0 ? 0 : scores[0].length;
    }

    @Override
    public int getScore(int i, int j) {
        return scores[i][j];
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    public SimpleDotPlot createObject() {
        return copyBaseInto(new SimpleDotPlot(this));
    }
}
