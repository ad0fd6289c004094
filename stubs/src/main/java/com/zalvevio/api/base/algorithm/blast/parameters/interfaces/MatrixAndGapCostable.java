// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrixAndGapCost;

/** Settings with a protein matrix and gap costs. */
public interface MatrixAndGapCostable {
    ProteinMatrixAndGapCost getMatrixAndGapCosts();

    void setMatrixAndGapCosts(ProteinMatrixAndGapCost matrixAndGapCosts);
}
