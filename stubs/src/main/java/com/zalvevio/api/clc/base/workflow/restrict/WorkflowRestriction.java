// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.restrict;

import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a workflow input may hold because of one input channel it feeds (its data types and number). */
public class WorkflowRestriction {
    private final WorkflowElement element;
    private final WorkflowHandler handler;
    private final List<Class<?>> types = new ArrayList<>();
    private final boolean countApplies;

    public WorkflowRestriction(WorkflowElement element, WorkflowHandler handler) {
        this(element, handler, true);
    }

    /** countApplies is false for a channel reached through an element that hands on one object at a time. */
    public WorkflowRestriction(WorkflowElement element, WorkflowHandler handler, boolean countApplies) {
        this.element = element;
        this.handler = handler;
        this.countApplies = countApplies;
        if (handler.getTypes() != null) {
            for (String each : handler.getTypes()) {
                try {
                    types.add(WorkflowBaseTool.asType(each));
                } catch (ClassNotFoundException | LinkageError e) {
                    // a type this workbench does not know accepts nothing
                }
            }
        }
    }

    public WorkflowElement getElement() {
        return element;
    }

    public WorkflowHandler getHandler() {
        return handler;
    }

    /** The accepted types; empty when the channel names none (any data). */
    public List<Class<?>> getTypes() {
        return Collections.unmodifiableList(types);
    }

    public boolean accepts(Class<?> type) {
        if (handler.getTypes() == null || handler.getTypes().isEmpty()) {
            return true;
        }
        for (Class<?> each : types) {
            if (each.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    public DoubleInt getMultiplicity() {
        Multiplicity m = handler.getMultiplicity();
        return m == null || !countApplies ? new DoubleInt(1, Integer.MAX_VALUE) : new DoubleInt(m.getLowerBound(), m.getUpperBound());
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        for (Class<?> each : types) {
            sb.append(sb.length() == 0 ? "" : " or ").append(each.getSimpleName());
        }
        return (sb.length() == 0 ? "any data" : sb) + " for " + handler.getName() + " of " + element.getName();
    }
}
