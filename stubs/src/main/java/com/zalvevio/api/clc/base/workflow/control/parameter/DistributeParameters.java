// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

public abstract class DistributeParameters {
}
