// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.cloud;

public abstract class CloudExecutionInformationProvider {
}
