// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.exportplugins.gff3;

// Receives problems found while exporting.
@FunctionalInterface
public interface ProblemTarget {
    void problem(String key, String problem);
}
