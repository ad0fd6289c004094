/*
 * Lets an element class take on the whole editable-element interface by supplying only parts():
 * every default method passes the call to that ElementParts object, which holds all the state.
 * getId, getCellId and getUniqueId all return the same unique id, so setting the execution number
 * changes the element's graph cell id too. The "IgnoreIsValid" getters return the very maps the
 * plain getters do, and isValid is derived from getValidState, not from ElementParts directly.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.math.misc.ListTarget;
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
 * The editable side of an element, handed on to its {@link ElementParts}. The element classes
 * implement this next to the host element kind they extend.
 */
interface ElementSupport extends EditableWorkflowElement {

    /**
     * Every call goes to whatever this returns, so an element keeps its state only when this
     * returns the same object each time.
     */
    ElementParts parts();

    @Override
    default String getName() {
        return parts().getName();
    }

    @Override
    default void setName(String name) {
        parts().setName(name);
    }

    @Override
    default String getClassKey() {
        return parts().getClassKey();
    }

    @Override
    default String getCommandId() {
        return parts().getCommandId();
    }

    @Override
    default String getUniqueId() {
        return parts().getUniqueId();
    }

    @Override
    default String getId() {
        // The id is the unique id, e.g. "trim_action-2", and changes with the execution number.
        return parts().getUniqueId();
    }

    @Override
    default String getCellId() {
        // The graph cell id is the same unique id, so renumbering an element also changes the id
        // of its cell.
        return parts().getUniqueId();
    }

    @Override
    default void setExecutionNumber(int executionNumber) {
        parts().setExecutionNumber(executionNumber);
    }

    @Override
    default double getVersion() {
        return parts().getVersion();
    }

    @Override
    default void setVersionNoEdit(double version) {
        parts().setVersionNoEdit(version);
    }

    @Override
    default boolean isInput() {
        return parts().isInput();
    }

    @Override
    default boolean isOutput() {
        return parts().isOutput();
    }

    @Override
    default WorkflowElementBeanParameterInternal getParameters() {
        // This does not trigger the tool lookup, so it can be null for a tool element that no
        // getter has adopted yet.
        return parts().getParameters();
    }

    @Override
    default void setParameters(WorkflowElementBeanParameterInternal parameters) {
        parts().setParameters(parameters);
    }

    @Override
    default Map<String, WorkflowRole> getParametersByRole() {
        return parts().getParametersByRole();
    }

    @Override
    default void setParametersByRole(Map<String, WorkflowRole> parametersByRole) {
        parts().setParametersByRole(parametersByRole);
    }

    @Override
    default Map<String, WorkflowRole> getParametersByRoleIgnoreIsValid() {
        // Returns the same map as getParametersByRole; neither side checks validity.
        return parts().getParametersByRole();
    }

    @Override
    default Map<String, String> getParameterNames() {
        return parts().getParameterNames();
    }

    @Override
    default void setParameterNames(Map<String, String> parameterNames) {
        parts().setParameterNames(parameterNames);
    }

    @Override
    default Map<String, String> getParameterNamesIgnoreIsValid() {
        // Returns the same map as getParameterNames.
        return parts().getParameterNames();
    }

    @Override
    default Map<String, String> getOriginalNames() {
        return parts().getOriginalNames();
    }

    @Override
    default boolean haveParametersChanged() {
        return parts().haveParametersChanged();
    }

    @Override
    default Icon getIcon() {
        return parts().getIcon();
    }

    @Override
    default String getToolTip() {
        return parts().getToolTip();
    }

    @Override
    default List<EditableWorkflowHandler> getInputHandlers() {
        return parts().getInputHandlers();
    }

    @Override
    default List<EditableWorkflowHandler> getOutputHandlers() {
        return parts().getOutputHandlers();
    }

    @Override
    default List<EditableWorkflowHandler> getParameterHandlers() {
        return parts().getParameterHandlers();
    }

    @Override
    default EditableWorkflowHandler findInputHandler(String classKey) {
        return parts().findInputHandler(classKey);
    }

    @Override
    default EditableWorkflowHandler findOutputHandler(String classKey) {
        return parts().findOutputHandler(classKey);
    }

    @Override
    default void adopt(WorkflowElementAdapter<WorkflowElement, WorkflowHandler> adapter) {
        // The typed adapter is passed on as is; ElementParts casts it to an Object-typed adapter.
        parts().adopt(adapter);
    }

    @Override
    default boolean isValid() {
        // Any state other than VALID (UNKNOWN, WRONG_VERSION or INVALID_PARAMETERS) is invalid;
        // computing it may trigger the tool lookup.
        return getValidState() == ElementState.VALID;
    }

    @Override
    default ElementState getValidState() {
        return parts().getValidState();
    }

    @Override
    default boolean canBeConfigured() {
        return parts().canBeConfigured();
    }

    @Override
    default WorkflowElementBeanParameterInternal configure() {
        return parts().configure();
    }

    @Override
    default EditableWorkflowGroup getWorkflowGroup() {
        // Null also for a group that has been removed from this element's workflow.
        return parts().getWorkflowGroup();
    }

    @Override
    default boolean isDirty() {
        return parts().isDirty();
    }

    @Override
    default void setDirty(boolean dirty) {
        parts().setDirty(dirty);
    }

    @Override
    default void checkConnections(List<EditableWorkflowConnection> connections, ListTarget<String> problems) {
        // Each problem found is put into the given list target as a message.
        parts().checkConnections(connections, problems);
    }

    @Override
    default int missingIncomingConnections(Collection<EditableWorkflowConnection> connections, EditableWorkflowHandler handler) {
        // Counts only connections into this element that end at the given handler.
        return parts().missingIncomingConnections(connections, handler);
    }

    @Override
    default DoubleDouble getLocation() {
        return parts().getLocation();
    }

    @Override
    default void setLocation(DoubleDouble location) {
        parts().setLocation(location);
    }
}
