// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo.motif;

/** The least share of matching residues for a simple motif hit. */
public enum MotifSearchAccuracy {
    HUNDRED(100), NINETY_FIVE(95), NINETY(90), EIGHTY(80);

    private final int percentage;

    MotifSearchAccuracy(int percentage) {
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return percentage + "%";
    }
}
