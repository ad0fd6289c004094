// Stand-in for the absent workbench host.
package com.zalvevio.plugins.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.RestrictionMap;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutter;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter.SequenceCutterList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Restriction site analysis. */
public abstract class FreeRestrictionSitesAlgorithm {
    /**
     * A restriction map of the sites of the enzymes on all the sequences, sorted by position; with
     * circular, sites across the origin of circular sequences count too. Null when nothing cuts.
     */
    public static RestrictionMap instantRestrictionMap(List<SequenceCutter> cutters, List<Sequence> sequences, boolean circular,
            WorkbenchManager manager) throws InterruptedException {
        List<RestrictionHit> all = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Sequence sequence : sequences) {
            Map<SequenceCutter, List<RestrictionHit>> hits = RestrictionSiteFragmentFinder.calculateHits(
                    cutters.toArray(new SequenceCutter[0]), sequence, 0, Integer.MAX_VALUE, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new BitSet(), new HashMap<>(), circular,
                    new SequenceCutterList(), null);
            for (List<RestrictionHit> h : hits.values()) {
                all.addAll(h);
            }
            names.add(sequence.getName());
        }
        if (all.isEmpty()) {
            return null;
        }
        Collections.sort(all);
        RestrictionMap map = new RestrictionMap(all);
        map.setName("Restriction sites " + String.join(", ", names));
        return map;
    }
}
