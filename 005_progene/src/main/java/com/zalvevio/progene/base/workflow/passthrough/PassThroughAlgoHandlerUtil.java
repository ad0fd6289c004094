package com.zalvevio.progene.base.workflow.passthrough;

import com.zalvevio.api.base.workflow.WorkflowHandler;

import java.util.List;

/**
 * Helpers for the handlers of pass-through elements (Iterate, Collect and Distribute). Such a
 * handler takes the type of whatever is connected to it; while nothing is connected it has no
 * type and accepts anything.
 */
public final class PassThroughAlgoHandlerUtil {

    /** The type name that stands for "any type" on an unconnected pass-through handler. */
    public static final String ANY_TYPE = Object.class.getName();

    private PassThroughAlgoHandlerUtil() {
    }

    /** True for a handler that has not yet taken a type from a connection. */
    public static boolean isUnconnectedPassThroughHandler(WorkflowHandler handler) {
        if (handler == null) {
            return false;
        }
        List<String> types = handler.getTypes();
        return types == null || types.isEmpty() || (types.size() == 1 && ANY_TYPE.equals(types.get(0)));
    }
}
