// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

public interface UpstreamBatchConfigurationSourceReceiver {
    void setSource(UpstreamBatchConfigurationSource source);
}
