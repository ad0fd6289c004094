package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.plugins.workflow.WorkflowElementAdapter;

import javax.swing.Icon;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A node of an editable workflow: a tool, a workflow input or a workflow output, with its
 * handlers, its stored parameters and its place in the graph.
 */
public interface EditableWorkflowElement extends WorkflowElement, WorkflowLocatable, WorkflowNumbered, Named {

    @Override
    String getName();

    /** The graph id of the element (the unique id, used for cells). */
    String getId();

    Icon getIcon();

    String getToolTip();

    List<EditableWorkflowHandler> getInputHandlers();

    List<EditableWorkflowHandler> getOutputHandlers();

    /** Parameters that can be connected like inputs. */
    List<EditableWorkflowHandler> getParameterHandlers();

    /** The input (or parameter) handler with the given class key, or null. */
    EditableWorkflowHandler findInputHandler(String classKey);

    /** The output handler with the given class key, or null. */
    EditableWorkflowHandler findOutputHandler(String classKey);

    /** The parameter names as they were before the element was configured in the current session. */
    Map<String, String> getOriginalNames();

    /** Sets the tool version of the element without recording an undoable edit. */
    void setVersionNoEdit(double version);

    /** Takes over the handlers, icon and checks that the adapter provides for this kind of element. */
    void adopt(WorkflowElementAdapter<WorkflowElement, WorkflowHandler> adapter);

    /** Parameter names also for an element whose parameters are not valid. */
    Map<String, String> getParameterNamesIgnoreIsValid();

    /** Roles also for an element whose parameters are not valid. */
    Map<String, WorkflowRole> getParametersByRoleIgnoreIsValid();

    boolean isValid();

    ElementState getValidState();

    /** True when the stored parameters differ from the tool's defaults. */
    boolean haveParametersChanged();

    boolean canBeConfigured();

    /**
     * Opens the configuration of the element and gives the parameters the user approved, or null
     * when there is nothing to configure or the user cancelled. The element itself is not changed.
     */
    WorkflowElementBeanParameterInternal configure();

    /** The group this element is in, or null. */
    EditableWorkflowGroup getWorkflowGroup();

    boolean isDirty();

    void setDirty(boolean dirty);

    /**
     * Checks the given connections into this element against its input handlers. Problems go to
     * the target as messages.
     */
    void checkConnections(List<EditableWorkflowConnection> connections, ListTarget<String> problems);

    /**
     * The number of connections the handler still needs before its multiplicity is met (0 when
     * it has enough).
     */
    int missingIncomingConnections(Collection<EditableWorkflowConnection> connections, EditableWorkflowHandler handler);
}
