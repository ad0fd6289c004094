/*
 * Gives access to the algorithm execution environment that is currently selected.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;

public interface ProvidesExecutionEnvironment {
    AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment();
}
