// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster;

// A cluster made by read assembly or mapping.
public class AssemblySequenceCluster extends SequenceCluster {
    public AssemblySequenceCluster(String name) {
        super(name);
    }
}
