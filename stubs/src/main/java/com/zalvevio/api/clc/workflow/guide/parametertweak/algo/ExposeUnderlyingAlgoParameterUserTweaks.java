// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.parametertweak.algo;

/** Tweaks that show keys of the tool itself. */
public abstract class ExposeUnderlyingAlgoParameterUserTweaks extends AlgoParameterUserTweaks {
    /** Marker: the tool's parameters are populated before tweaks are created (nothing to check here). */
    public static void assertParametersPopulatedBeforeCreatingTweaks() {
    }
}
