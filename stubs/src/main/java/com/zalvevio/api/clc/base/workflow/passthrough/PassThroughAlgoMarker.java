// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.passthrough;

/** Marks an algo whose outputs (some channels) are its inputs passed on. */
public interface PassThroughAlgoMarker {
    /** Each input channel has its own pass-through output channel. */
    boolean isTandem();

    boolean isPassThroughOutputChannel(String outputChannelClassKey);
}
