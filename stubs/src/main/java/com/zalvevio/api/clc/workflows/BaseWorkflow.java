// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowElementOrdering;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowConnectionBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A workflow built from its serialised bean (installed workflows, rewritten copies).
public class BaseWorkflow implements Workflow {
    private final WorkflowBean bean;
    private final List<BaseWorkflowElement> elements = new ArrayList<>();
    private final List<BaseWorkflowElement> inputs = new ArrayList<>();
    private final List<BaseWorkflowElement> outputs = new ArrayList<>();
    private final List<WorkflowConnection> connections = new ArrayList<>();

    public BaseWorkflow(WorkflowBean bean) {
        this(bean, new WorkflowElementOrdering<>());
    }

    public BaseWorkflow(WorkflowBean bean, WorkflowElementOrdering<BaseWorkflowElement> ordering) {
        this.bean = bean;
        Map<String, BaseWorkflowElement> byId = new LinkedHashMap<>();
        for (WorkflowElementBean e : bean.getWorkflowInputs()) {
            inputs.add(put(byId, e));
        }
        for (WorkflowElementBean e : bean.getWorkflowElements()) {
            elements.add(put(byId, e));
        }
        for (WorkflowElementBean e : bean.getWorkflowOutputs()) {
            outputs.add(put(byId, e));
        }
        for (WorkflowConnectionBean c : bean.getWorkflowConnections()) {
            connections.add(new BaseConnection(c, byId));
        }
        if (ordering != null) {
            List<BaseWorkflowElement> ordered = ordering.orderElements(this);
            elements.retainAll(ordered);
            elements.sort((a, b) -> Integer.compare(ordered.indexOf(a), ordered.indexOf(b)));
        }
    }

    private static BaseWorkflowElement put(Map<String, BaseWorkflowElement> byId, WorkflowElementBean e) {
        BaseWorkflowElement element = new BaseWorkflowElement(e);
        byId.put(e.getId(), element);
        return element;
    }

    public WorkflowBean getWorkflowBean() {
        return bean;
    }

    // Elements were migrated in place; the bean they wrap already holds the change.
    public void migrateFrom11To12(Collection<? extends WorkflowElement> migrated) {
    }

    public void migrateFrom12To13(Collection<? extends WorkflowElement> migrated) {
    }

    @Override
    public String getUniqueId() { return bean.getUniqueId(); }

    @Override
    public String getName() { return bean.getName(); }

    @Override
    public void setName(String name) { bean.setName(name); }

    @Override
    public String getDescription() { return bean.getDescription(); }

    @Override
    public double getVersion() { return bean.getVersion(); }

    @Override
    public double getWorkflowApiVersion() { return bean.getWorkflowApiVersion(); }

    @Override
    public Collection<BaseWorkflowElement> getWorkflowElements() { return elements; }

    @Override
    public Collection<BaseWorkflowElement> getWorkflowInputs() { return inputs; }

    @Override
    public Collection<BaseWorkflowElement> getWorkflowOutputs() { return outputs; }

    @Override
    public Collection<WorkflowConnection> getWorkflowConnections() { return connections; }

    @Override
    public String toString() {
        return getName();
    }

    private static final class BaseConnection implements WorkflowConnection {
        private final WorkflowConnectionBean bean;
        private final WorkflowElement source;
        private final WorkflowElement target;

        BaseConnection(WorkflowConnectionBean bean, Map<String, BaseWorkflowElement> byId) {
            this.bean = bean;
            this.source = bean.getSource() == null ? null : byId.get(bean.getSource().getId());
            this.target = bean.getTarget() == null ? null : byId.get(bean.getTarget().getId());
        }

        @Override
        public WorkflowElement getSource() { return source; }

        @Override
        public WorkflowElement getTarget() { return target; }

        @Override
        public WorkflowHandler getInputReference() {
            return bean.getInputChannelReference() == null ? null : new BaseWorkflowHandler(bean.getInputChannelReference());
        }

        @Override
        public WorkflowHandler getOutputReference() {
            return bean.getOutputChannelReference() == null ? null : new BaseWorkflowHandler(bean.getOutputChannelReference());
        }

        @Override
        public int getPriority() { return bean.getPriority(); }
    }
}
