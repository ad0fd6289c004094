// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.outputdirectory;

import java.util.Collection;
import java.util.Set;

/** Names the parameters of a tool that are output directories (not files to read). */
public interface AlgoWithOutputDirectoryRegistrant {
    boolean supports(String algoClassKey);

    /** Those of the given parameter keys that name output directories. */
    Collection<String> getOutputDirectoryFileKeys(String algoClassKey, Set<String> parameterKeys);
}
