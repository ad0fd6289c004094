// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

public abstract class ReferencedParameterBending<T, U> {
    public static class WorkflowReferenceUpdater<T> {
    }
}
