// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.alignment;

// A pair of positions (with their ranges) that must end up aligned: [minPosition1, maxPosition1] in the first sequence, [minPosition2, maxPosition2] in the second.
public class FixPoint {
    public int minPosition1;
    public int maxPosition1;
    public int minPosition2;
    public int maxPosition2;

    public FixPoint(int minPosition1, int maxPosition1, int minPosition2, int maxPosition2) {
        this.minPosition1 = minPosition1;
        this.maxPosition1 = maxPosition1;
        this.minPosition2 = minPosition2;
        this.maxPosition2 = maxPosition2;
    }

    @Override
    public String toString() {
        return "FixPoint[" + minPosition1 + "-" + maxPosition1 + ", " + minPosition2 + "-" + maxPosition2 + "]";
    }
}
