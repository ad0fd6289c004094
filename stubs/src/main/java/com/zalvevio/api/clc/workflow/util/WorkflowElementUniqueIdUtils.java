// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

public abstract class WorkflowElementUniqueIdUtils {
    // An element's unique id is its class key and its execution number: "classKey-number".
    // The number at the end of the id; 0 when there is none.
    public static int getExecutionNumber(String uniqueId) {
        if (uniqueId == null) {
            return 0;
        }
        int dash = uniqueId.lastIndexOf('-');
        try {
            return dash < 0 ? 0 : Integer.parseInt(uniqueId.substring(dash + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
