// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control;

/** Names of the paired channels of a control element with several inputs ("Input1", "Input2", ...). */
public final class TandemChannels {
    private TandemChannels() {
    }

    /** Name of the input channel with the given zero-based index. */
    public static String getInputChannelName(int index) {
        return "Input" + (index + 1);
    }
}
