// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

/** Sends the results of one metadata group to one output channel of a Collect and Distribute element. */
public class DistributeChannelMapping {
    private final String groupName;
    private final String outputChannel;

    public DistributeChannelMapping(String groupName, String outputChannel) {
        this.groupName = groupName;
        this.outputChannel = outputChannel;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOutputChannel() {
        return outputChannel;
    }
}
