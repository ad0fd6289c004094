// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

/** Settings of a BLAST run on this computer. */
public interface LocalBlastParameters extends BlastParameters {
    Integer getNumberOfThreads();

    void setNumberOfThreads(Integer threads);

    /** Keep only the best hit per region of the query. */
    boolean getUseBestHit();

    void setUseBestHit(boolean useBestHit);
}
