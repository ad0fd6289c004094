// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.SequencePlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;

import java.awt.Color;

/** GC content: the fraction of G and C (and S) among the known bases in a window centred on each position. */
public class GcContentSequenceInfoProviderModel extends SequencePlotInfoProviderModel {
    private static final Color GRAPH_COLOR = new Color(0, 140, 0);
    private final int[] windowLengths;
    private int windowLength;

    public GcContentSequenceInfoProviderModel(int[] windowLengths) {
        this.windowLengths = windowLengths.clone();
        this.windowLength = windowLengths[0];
    }

    public int[] getWindowLengths() {
        return windowLengths.clone();
    }

    public int getWindowLength() {
        return windowLength;
    }

    public void setWindowLength(int windowLength) {
        if (this.windowLength != windowLength) {
            this.windowLength = windowLength;
            fireGraphChange();
        }
    }

    /** The mean over the positions of the GC fraction of each position's window; NaN where there are no known bases. */
    @Override
    public double getValue(BasicIndexer indexer, int position, int length) {
        Sequence sequence = indexer.getSequence();
        String residues = sequence.getString().toUpperCase();
        int n = residues.length();
        int from = Math.max(0, position);
        int to = Math.min(n, position + Math.max(1, length));
        if (from >= to) {
            return Double.NaN;
        }
        int[] gc = new int[n + 1];
        int[] known = new int[n + 1];
        for (int i = 0; i < n; i++) {
            char c = residues.charAt(i);
            gc[i + 1] = gc[i] + (c == 'G' || c == 'C' || c == 'S' ? 1 : 0);
            known[i + 1] = known[i] + ("ACGTUSW".indexOf(c) >= 0 ? 1 : 0);
        }
        double sum = 0;
        int counted = 0;
        int half = windowLength / 2;
        for (int p = from; p < to; p++) {
            int a = Math.max(0, p - half);
            int b = Math.min(n, p + half + 1);
            int k = known[b] - known[a];
            if (k > 0) {
                sum += (gc[b] - gc[a]) / (double) k;
                counted++;
            }
        }
        return counted == 0 ? Double.NaN : sum / counted;
    }

    @Override
    public String getName() {
        return "GC Content";
    }

    @Override
    public String getId() {
        return "GcContentSequenceInfoProvider";
    }

    @Override
    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    @Override
    public GcContentSequenceInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        GcContentSequenceInfoProviderModel clone = new GcContentSequenceInfoProviderModel(windowLengths);
        clone.windowLength = windowLength;
        return clone;
    }

    @Override
    public void loadModelInternal(State state) {
        super.loadModelInternal(state);
        setWindowLength(state.get("windowLength", Integer.class, windowLengths[0]));
    }

    @Override
    public State saveModelInternal() {
        State state = super.saveModelInternal();
        state.put("windowLength", windowLength);
        return state;
    }

    @Override
    protected void setToFactoryInternal() {
        super.setToFactoryInternal();
        setWindowLength(windowLengths[0]);
    }
}
