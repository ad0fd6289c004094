// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

/** Settings of a BLAST run at the NCBI service. */
public interface ExternalBlastParameters extends BlastParameters {
    /** The service key of the database. */
    String getDatabase();

    void setDatabase(String database);

    String getEntrezQuery();

    void setEntrezQuery(String query);
}
