// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions.ProteinMatrix;

/** Settings with a protein substitution matrix. */
public interface Matrixable {
    ProteinMatrix getMatrix();

    void setMatrix(ProteinMatrix matrix);
}
