// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

import java.util.Set;

/** The settings every BLAST program takes. */
public interface BlastParameters {
    /** The parameter names these settings use. */
    Set<String> getKeys();

    void setToDefault();

    double getEvalue();

    void setEvalue(double evalue);

    int getWord_size();

    void setWord_size(int wordSize);

    Integer getMaxNumHits();

    void setMaxNumHits(Integer maxNumHits);

    boolean isMaskLowComplexity();

    void setMaskLowComplexity(boolean mask);

    boolean isMaskLowerCase();

    void setMaskLowerCase(boolean mask);
}
