// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.rewrite;

import com.zalvevio.api.base.algorithm.AlgoException;

/** A plug-in's change to every workflow before it runs (e.g. elements run as other algos). */
public interface WorkflowRewriteContributor {
    /** Called once before each run, in the order the contributors were registered. */
    void contribute(WorkflowRewrite rewrite) throws AlgoException;
}
