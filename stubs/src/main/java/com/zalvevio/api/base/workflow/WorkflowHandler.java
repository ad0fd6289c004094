// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import com.zalvevio.api.base.algorithm.Multiplicity;

import java.util.List;
import java.util.Map;

public interface WorkflowHandler {
    enum ConnectedType {
        INPUT, OUTPUT, PARAMETER
    }

    String getClassKey();

    String getName();

    String getDescription();

    boolean isModifying();

    Multiplicity getMultiplicity();

    ConnectedType getConnectedType();

    List<String> getTypes();

    Map<String, List<String>> getSubtypes();
}
