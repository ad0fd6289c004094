// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import java.util.List;

/** The older form of a multi-query BLAST result; kept as a list of outputs like BlastOutputList. */
public class BlastMultiOutput extends BlastOutputList {
    public BlastMultiOutput(String name, List<BlastOutput> outputs) {
        super(name, outputs);
    }
}
