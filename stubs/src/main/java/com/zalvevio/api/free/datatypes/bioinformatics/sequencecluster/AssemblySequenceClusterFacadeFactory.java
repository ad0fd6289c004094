// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceLocator;

public final class AssemblySequenceClusterFacadeFactory {
    private AssemblySequenceClusterFacadeFactory() {
    }

    public static Facade createFacade() {
        return new Facade();
    }

    // Edits of an assembly that keep its main sequence in step.
    public static final class Facade {
        // Removes the located read and re-votes the main sequence by the cluster's resolution mode.
        public void removeMatchUndoable(SequenceCluster cluster, SequenceLocator locator) {
            for (int i = 0; i < cluster.getMatchCount(); i++) {
                if (cluster.getMatch(i).getSequence() == locator.getSequence()) {
                    cluster.removeMatch(i);
                    break;
                }
            }
            ConflictResolutionMode mode = SequenceClusterConflictTools.getConflictResolutionModeAnnotation(cluster);
            if (mode != null) {
                try {
                    SequenceClusterConflictTools.updateMainSequence(cluster, mode, null);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
