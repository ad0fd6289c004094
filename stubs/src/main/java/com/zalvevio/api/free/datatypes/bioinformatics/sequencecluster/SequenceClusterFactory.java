// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

public class SequenceClusterFactory {
    public SequenceCluster createSequenceCluster() {
        return new AssemblySequenceCluster("Contig");
    }

    public LocalAlignment createLocalAlignment(Sequence sequence, int mainStart, boolean[] mainResidues, int matchStart, boolean[] matchResidues) {
        return new LocalAlignment(sequence, mainStart, mainResidues, matchStart, matchResidues);
    }

    // mapping[i] is the main position of match residue i, or ~x (-x-1) for a residue inserted before main
    // position x. The alignment spans the first to the last mapped residue.
    public LocalAlignment createLocalAlignment(Sequence sequence, int[] mapping) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= 0) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        List<int[]> pairs = new ArrayList<>();
        if (first >= 0) {
            for (int i = first; i <= last; i++) {
                pairs.add(new int[] {mapping[i] >= 0 ? mapping[i] : -1, i});
            }
        }
        return LocalAlignment.fromPairs(sequence, pairs);
    }
}
