// Stand-in for the absent workbench host.
package com.zalvevio.api.clientserver.transformation;

public interface ExternalApplicationContextProvider {
    enum ExtAppExecutionContext {
        CLC_SERVER_DIRECT, WORKFLOW
    }

    ExtAppExecutionContext getExecutionContext();
}
