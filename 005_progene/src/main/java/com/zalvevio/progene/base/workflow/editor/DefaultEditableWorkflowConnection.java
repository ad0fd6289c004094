package com.zalvevio.progene.base.workflow.editor;

/**
 * A connection of an editable workflow. Its ends are fixed; only the priority changes.
 */
public class DefaultEditableWorkflowConnection implements EditableWorkflowConnection {

    private final EditableWorkflowElement source;
    private final EditableWorkflowElement target;
    private final EditableWorkflowHandler inputReference;
    private final EditableWorkflowHandler outputReference;
    private int priority;

    /**
     * @param inputReference  the handler on the target (null into a workflow output)
     * @param outputReference the handler on the source (null out of a workflow input)
     */
    public DefaultEditableWorkflowConnection(EditableWorkflowElement source, EditableWorkflowElement target,
                                             EditableWorkflowHandler inputReference, EditableWorkflowHandler outputReference) {
        this.source = source;
        this.target = target;
        this.inputReference = inputReference;
        this.outputReference = outputReference;
    }

    @Override
    public EditableWorkflowElement getSource() {
        return source;
    }

    @Override
    public EditableWorkflowElement getTarget() {
        return target;
    }

    @Override
    public EditableWorkflowHandler getInputReference() {
        return inputReference;
    }

    @Override
    public EditableWorkflowHandler getOutputReference() {
        return outputReference;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return name(source) + "." + (outputReference == null ? "" : outputReference.getName()) + " -> "
                + name(target) + "." + (inputReference == null ? "" : inputReference.getName());
    }

    private static String name(EditableWorkflowElement element) {
        return element == null ? "?" : element.getName();
    }
}
