// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.MatchMismatchAndGapCost;

/** Settings with nucleotide match/mismatch scores and gap costs. */
public interface MatchMismatchAndGapCostable {
    MatchMismatchAndGapCost getMatchMismatchAndGapCosts();

    void setMatchMismatchAndGapCost(MatchMismatchAndGapCost costs);
}
