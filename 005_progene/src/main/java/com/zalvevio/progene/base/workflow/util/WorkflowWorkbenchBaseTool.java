package com.zalvevio.progene.base.workflow.util;

import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.progene.base.workflow.editor.DefaultEditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.base.workflow.passthrough.PassThroughAlgoHandlerUtil;
import com.zalvevio.progene.base.workflow.traverse.EditableWorkflowTraverseContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connection and type helpers for editable workflows: handlers made from a tool's channels and
 * keys, type compatibility of handlers, and the handlers that stand for a pass-through element
 * when a connection through it is checked.
 */
public final class WorkflowWorkbenchBaseTool {

    private WorkflowWorkbenchBaseTool() {
    }

    /** One handler per channel; input channels give input handlers, the others output handlers. */
    @SuppressWarnings("unchecked")
    public static <T extends WorkflowHandler> List<T> channelsAsHandler(Iterable<? extends Channel<?>> channels) {
        List<T> handlers = new ArrayList<>();
        for (Channel<?> each : channels) {
            handlers.add((T) DefaultEditableWorkflowHandler.of(each));
        }
        return handlers;
    }

    /** One parameter handler per key. */
    @SuppressWarnings("unchecked")
    public static <T extends WorkflowHandler> List<T> keysAsHandler(Iterable<? extends Key<?>> keys) {
        List<T> handlers = new ArrayList<>();
        for (Key<?> each : keys) {
            handlers.add((T) DefaultEditableWorkflowHandler.of(each));
        }
        return handlers;
    }

    /**
     * True when something of a type the output handler gives can go into the input handler. An
     * input handler without types accepts anything; so does an unconnected pass-through handler
     * on either side.
     */
    public static boolean isConnectable(WorkflowHandler inputHandler, WorkflowHandler outputHandler) {
        if (inputHandler == null || outputHandler == null) {
            return false;
        }
        if (PassThroughAlgoHandlerUtil.isUnconnectedPassThroughHandler(inputHandler)
                || PassThroughAlgoHandlerUtil.isUnconnectedPassThroughHandler(outputHandler)) {
            return true;
        }
        List<String> inTypes = inputHandler.getTypes();
        List<String> outTypes = outputHandler.getTypes();
        if (inTypes == null || inTypes.isEmpty()) {
            return true;
        }
        if (outTypes == null) {
            return false;
        }
        for (String from : outTypes) {
            for (String to : inTypes) {
                if (isAssignable(to, from)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when an object of class {@code tryAssignFrom} can be used where {@code tryAssignTo} is
     * asked for. The names are class names; classes that cannot be loaded match by equal name only.
     */
    public static boolean isAssignable(String tryAssignTo, String tryAssignFrom) {
        if (tryAssignTo == null || tryAssignFrom == null) {
            return false;
        }
        if (tryAssignTo.equals(tryAssignFrom) || Object.class.getName().equals(tryAssignTo)) {
            return true;
        }
        try {
            ClassLoader loader = WorkflowWorkbenchBaseTool.class.getClassLoader();
            Class<?> to = Class.forName(tryAssignTo, false, loader);
            Class<?> from = Class.forName(tryAssignFrom, false, loader);
            return to.isAssignableFrom(from);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * The handler whose types count for a connection into {@code handler} of {@code element}.
     * Into a workflow output there is none (null). Into a pass-through element the handler that
     * the element passes on to downstream counts, when there is one; otherwise the handler itself.
     */
    public static EditableWorkflowHandler findInputHandlerForValidation(EditableWorkflowElement element, EditableWorkflowHandler handler, EditableWorkflow workflow) {
        return findInputHandlerForValidation(element, handler, workflow, new HashSet<>());
    }

    private static EditableWorkflowHandler findInputHandlerForValidation(EditableWorkflowElement element, EditableWorkflowHandler handler, EditableWorkflow workflow, Set<EditableWorkflowElement> seen) {
        if (element == null || element.isOutput()) {
            return null;
        }
        if (!isPassThroughElement(element) || !seen.add(element)) {
            return handler;
        }
        for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
            if (element.equals(each.getSource()) && !each.getTarget().isOutput()
                    && passesOn(element, handler, each.getOutputReference())) {
                EditableWorkflowHandler downstream = findInputHandlerForValidation(each.getTarget(), each.getInputReference(), workflow, seen);
                if (downstream != null) {
                    return downstream;
                }
            }
        }
        return handler;
    }

    /**
     * The handler whose types count for a connection out of {@code handler} of {@code element}.
     * Out of a pass-through element the handler that feeds it from upstream counts, when there is
     * one; otherwise the handler itself.
     */
    public static EditableWorkflowHandler findOutputHandlerForValidation(EditableWorkflowElement element, EditableWorkflowHandler handler, EditableWorkflow workflow) {
        return findOutputHandlerForValidation(element, handler, workflow, new HashSet<>());
    }

    private static EditableWorkflowHandler findOutputHandlerForValidation(EditableWorkflowElement element, EditableWorkflowHandler handler, EditableWorkflow workflow, Set<EditableWorkflowElement> seen) {
        if (element == null || !isPassThroughElement(element) || !seen.add(element)) {
            return handler;
        }
        for (EditableWorkflowConnection each : workflow.getWorkflowConnections()) {
            if (element.equals(each.getTarget()) && each.getSource() != null
                    && passesOn(element, each.getInputReference(), handler)) {
                EditableWorkflowHandler upstream = findOutputHandlerForValidation(each.getSource(), each.getOutputReference(), workflow, seen);
                if (upstream != null) {
                    return upstream;
                }
            }
        }
        return handler;
    }

    /**
     * Whether the pass-through element passes what comes in at {@code in} out at {@code out}. A
     * tandem pass-through pairs its channels by position; the others pass everything on.
     */
    private static boolean passesOn(EditableWorkflowElement element, EditableWorkflowHandler in, EditableWorkflowHandler out) {
        if (in == null || out == null || !EditableWorkflowTraverseContext.INSTANCE.isTandemPassThrough(element)) {
            return true;
        }
        int inIndex = element.getInputHandlers().indexOf(in);
        int outIndex = element.getOutputHandlers().indexOf(out);
        return inIndex < 0 || outIndex < 0 || inIndex == outIndex;
    }

    /** Keeps the workflows whose unique id is the given one, in simple or plug-in id form alike. */
    public static Filter<Workflow> workflowIdFilter(final String uniqueId) {
        return new Filter<Workflow>() {
            @Override
            public boolean doesInclude(Workflow workflow) {
                return workflow != null && uniqueId != null && workflow.getUniqueId() != null
                        && WorkflowIdClassification.getSimpleIdFromPluginId(uniqueId).equals(WorkflowIdClassification.getSimpleIdFromPluginId(workflow.getUniqueId()));
            }
        };
    }

    /** The key with the given unique key, or null. */
    public static Key<?> filterUniqueKey(Collection<? extends Key<?>> keys, String uniqueKey) {
        for (Key<?> each : keys) {
            if (each.getUniqueKey() != null && each.getUniqueKey().equals(uniqueKey)) {
                return each;
            }
        }
        return null;
    }

    /**
     * Parameters of a public group are shown to users. A key without a group is in the top group,
     * which is public; a group is not public when it, or a group it lies in, is hidden or internal.
     */
    public static boolean isPublicGroup(Object group) {
        for (Object each = group; each != null; each = each instanceof ParameterGroup ? ((ParameterGroup) each).getParent() : null) {
            String name = String.valueOf(each instanceof ParameterGroup ? ((ParameterGroup) each).getId() : each).trim().toLowerCase();
            if (name.startsWith("hidden") || name.startsWith("internal")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPassThroughElement(EditableWorkflowElement element) {
        return EditableWorkflowTraverseContext.INSTANCE.isPassThrough(element);
    }

    /** The type check is skipped when the source handler has no type of its own yet. */
    public static boolean isSkipTypeCheckBySource(EditableWorkflowHandler outputHandler) {
        return outputHandler == null || PassThroughAlgoHandlerUtil.isUnconnectedPassThroughHandler(outputHandler);
    }
}
