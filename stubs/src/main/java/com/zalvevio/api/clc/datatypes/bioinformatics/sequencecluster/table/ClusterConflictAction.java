// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.sequencecluster.table;

public interface ClusterConflictAction {
}
