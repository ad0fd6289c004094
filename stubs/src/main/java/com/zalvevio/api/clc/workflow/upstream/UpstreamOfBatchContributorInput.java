// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

public interface UpstreamOfBatchContributorInput {
}
