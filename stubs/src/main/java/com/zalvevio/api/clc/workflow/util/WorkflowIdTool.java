// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;

/**
 * Ids of the cells in the workflow graph. An element's cell has the element's unique id; a port's cell has
 * elementId#kind#handlerClassKey with kind in (in, par, out); a group's cell has group#groupId.
 */
public final class WorkflowIdTool {
    private static final String SEP = "#";
    private static final String IN = "in";
    private static final String PARAMETER = "par";
    private static final String OUT = "out";
    private static final String GROUP = "group";

    private WorkflowIdTool() {
    }

    public static String toUniqueId(WorkflowElement element, WorkflowHandler handler, boolean isOutput) {
        String kind = isOutput ? OUT
            : handler.getConnectedType() == WorkflowHandler.ConnectedType.PARAMETER ? PARAMETER : IN;
        return element.getUniqueId() + SEP + kind + SEP + handler.getClassKey();
    }

    /** The output port of a workflow input element (it has no handler). */
    public static String toInputActionPortId(String elementId) {
        return elementId + SEP + OUT + SEP;
    }

    public static String toUniqueGroupId(String groupId) {
        return GROUP + SEP + groupId;
    }

    private static String[] split(String id) {
        return id == null ? new String[0] : id.split(SEP, 3);
    }

    private static String kind(String id) {
        String[] parts = split(id);
        return parts.length == 3 && !GROUP.equals(parts[0]) ? parts[1] : null;
    }

    /** Input and parameter ports (a parameter port is an input port fed into a parameter). */
    public static boolean isInputPort(String id) {
        String kind = kind(id);
        return IN.equals(kind) || PARAMETER.equals(kind);
    }

    public static boolean isParameterPort(String id) {
        return PARAMETER.equals(kind(id));
    }

    public static boolean isOutputPort(String id) {
        return OUT.equals(kind(id));
    }

    public static boolean isGroup(String id) {
        return id != null && id.startsWith(GROUP + SEP);
    }

    public static boolean isElement(String id) {
        return id != null && !id.contains(SEP);
    }

    /** The element part of an element or port id. */
    public static String toElementId(String id) {
        String[] parts = split(id);
        return parts.length == 0 ? null : parts[0];
    }

    /** The handler class key of a port id, else null. */
    public static String toHandlerId(String id) {
        return kind(id) == null ? null : split(id)[2];
    }

    /** The port of the same handler in the other direction, or null for a cell that is no port. */
    public static String getOppositeHandlerId(String id) {
        String kind = kind(id);
        if (kind == null) {
            return null;
        }
        String[] parts = split(id);
        return parts[0] + SEP + (OUT.equals(kind) ? IN : OUT) + SEP + parts[2];
    }

    /** Older graphs did not tell parameter ports from input ports. */
    public static String getLegacyId(String id) {
        if (!isParameterPort(id)) {
            return id;
        }
        String[] parts = split(id);
        return parts[0] + SEP + IN + SEP + parts[2];
    }
}
