// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.blast;

import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;

/** BLAST input: sequences or sequence lists, at most a number of them. */
public class BlastDefaultMultiSelectClassRestrictor extends MultiSelectClassRestrictor {
    private final AlgoAction.WarningReceptor warningReceptor;
    private final int maxInputs;

    public BlastDefaultMultiSelectClassRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        this(warningReceptor, 1);
    }

    public BlastDefaultMultiSelectClassRestrictor(AlgoAction.WarningReceptor warningReceptor, int maxInputs) {
        super(new Class<?>[] { Sequence.class, SequenceList.class }, "Sequences");
        this.warningReceptor = warningReceptor;
        this.maxInputs = maxInputs;
    }

    public int getMaxInputs() {
        return maxInputs;
    }

    public AlgoAction.WarningReceptor getWarningReceptor() {
        return warningReceptor;
    }
}
