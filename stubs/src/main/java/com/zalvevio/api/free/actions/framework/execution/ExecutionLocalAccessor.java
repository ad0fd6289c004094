// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework.execution;

public abstract class ExecutionLocalAccessor {
}
