// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

/** The residue kind of a BLAST database; Error for one that could not be read. */
public enum BlastDatabaseType {
    DNA, Protein, Error
}
