// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

public enum ConflictResolutionMode {
    FOLLOW_MAIN, VOTE_UNAMBIGUOUS
}
