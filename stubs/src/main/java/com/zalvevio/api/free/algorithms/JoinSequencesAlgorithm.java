// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms;

import com.zalvevio.api.free.algorithms.framework.AbstractSequenceInputAlgorithm;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

// Joins sequences end to end, in the order given (input order by default), into one sequence;
// features move along with their sequence.
public class JoinSequencesAlgorithm extends AbstractSequenceInputAlgorithm {
    protected final WorkbenchManager manager;
    private List<? extends Sequence> newOrder;
    private Sequence joined;

    public JoinSequencesAlgorithm(WorkbenchManager manager) {
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Join Sequences";
    }

    @SuppressWarnings("unchecked")
    public void setNewOrder(List<?> order) {
        this.newOrder = (List<? extends Sequence>) order;
    }

    @Override
    public void calculate() throws InterruptedException {
        List<? extends Sequence> seqs = newOrder != null ? newOrder : getAllSequences();
        joined = null;
        if (seqs.isEmpty()) {
            return;
        }
        ByteArrayOutputStream symbols = new ByteArrayOutputStream();
        List<Feature> features = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        int offset = 0;
        for (Sequence s : seqs) {
            checkStop();
            symbols.write(s.getSymbols(0, s.getLength()), 0, s.getLength());
            for (Feature f : s.getFeatures()) {
                features.add(f.getFeatureWithRegion(f.getRegion().getShifted(offset)));
            }
            offset += s.getLength();
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(s.getName());
        }
        Sequence first = seqs.get(0);
        joined = Sequence.create(first.getName(), symbols.toByteArray(), first.getAlphabet());
        joined.setLatinName(first.getLatinName());
        joined.addFeatures(features);
        HistoryEntry h = new HistoryEntry("Joined sequences", manager);
        h.addParameterEntry("Sequences", name.toString());
        h.addReferredObjects(seqs.toArray(new ClcObject[0]));
        joined.addHistory(h);
    }

    @Override
    public ClcObject[] getOutputObjects() {
        return joined == null ? new ClcObject[0] : new ClcObject[] {joined};
    }

    @Override
    public Class<?>[] getOutputTypes() {
        return new Class<?>[] {Sequence.class};
    }
}
