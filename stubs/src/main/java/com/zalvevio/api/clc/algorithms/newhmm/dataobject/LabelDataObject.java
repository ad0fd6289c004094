// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.dataobject;

/** A label per position (0..labelCount-1, negative = unlabelled). */
public class LabelDataObject extends SequentialDataObject {
    private final int[] labels;
    private final int labelCount;

    public LabelDataObject(int[] labels, int labelCount) {
        this.labels = labels;
        this.labelCount = labelCount;
    }

    public int[] getLabels() {
        return labels;
    }

    public int getLabelCount() {
        return labelCount;
    }

    @Override
    public int getLength() {
        return labels.length;
    }

    @Override
    public int getSymbol(int pos) {
        return labels[pos];
    }
}
