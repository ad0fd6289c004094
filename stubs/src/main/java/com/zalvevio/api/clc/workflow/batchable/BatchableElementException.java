// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

public abstract class BatchableElementException {
}
