// Stand-in for the absent workbench host.
package com.zalvevio.wb.actions.consensussequenceextraction;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

import java.io.Serializable;

/** Extract Consensus Sequence on BLAST results; keeps the wizard's choices as user state between runs. */
public abstract class ExtractConsensusSequenceSelectionAction extends AlgoAction {
    private static final long serialVersionUID = 1L;
    private Serializable userState;

    @Override
    public MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor) {
        return new MultiSelectClassRestrictor(new Class<?>[] {BlastOutput.class}, "Select BLAST results");
    }

    public Serializable getUserState() {
        return userState;
    }

    public void setUserState(Serializable userState) {
        this.userState = userState;
    }
}
