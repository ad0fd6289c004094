// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.InstalledWorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowConnectionBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowHandlerBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

// Converts workflows to beans and stores beans in files (Java serialisation).
public class WorkflowSerializer {

    public WorkflowBean serialize(Workflow workflow) {
        WorkflowBean bean;
        if (workflow instanceof InstallableWorkflow) {
            InstalledWorkflowBean installed = new InstalledWorkflowBean();
            installed.setReferenceData(((InstallableWorkflow) workflow).getReferenceData());
            bean = installed;
        } else {
            bean = new WorkflowBean();
        }
        bean.setName(workflow.getName());
        bean.setDescription(workflow.getDescription());
        bean.setUniqueId(workflow.getUniqueId());
        bean.setVersion(workflow.getVersion());
        bean.setWorkflowApiVersion(workflow.getWorkflowApiVersion());
        Map<WorkflowElement, WorkflowElementBean> beans = new IdentityHashMap<>();
        bean.setWorkflowInputs(toBeans(workflow.getWorkflowInputs(), beans));
        bean.setWorkflowElements(toBeans(workflow.getWorkflowElements(), beans));
        bean.setWorkflowOutputs(toBeans(workflow.getWorkflowOutputs(), beans));
        List<WorkflowConnectionBean> connections = new ArrayList<>();
        for (WorkflowConnection c : workflow.getWorkflowConnections()) {
            WorkflowConnectionBean cb = new WorkflowConnectionBean();
            cb.setSource(beans.get(c.getSource()));
            cb.setTarget(beans.get(c.getTarget()));
            cb.setInputChannelReference(toBean(c.getInputReference()));
            cb.setOutputChannelReference(toBean(c.getOutputReference()));
            cb.setPriority(c.getPriority());
            connections.add(cb);
        }
        bean.setWorkflowConnections(connections);
        return bean;
    }

    // False when the file could not be written.
    public boolean serialize(Workflow workflow, File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(serialize(workflow));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // A file that cannot be read is an IOException, though undeclared: the callers read workflow files without a throws clause.
    public WorkflowBean deserialize(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (WorkflowBean) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw WorkflowSerializer.<RuntimeException>undeclared(new IOException("not a readable workflow file: " + file, e));
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E undeclared(Exception e) throws E {
        throw (E) e;
    }

    private static List<WorkflowElementBean> toBeans(Collection<? extends WorkflowElement> elements, Map<WorkflowElement, WorkflowElementBean> beans) {
        List<WorkflowElementBean> result = new ArrayList<>();
        for (WorkflowElement e : elements) {
            WorkflowElementBean b = new WorkflowElementBean();
            b.setId(e.getUniqueId());
            b.setName(e.getName());
            b.setClassKey(e.getClassKey());
            b.setCommandId(e.getCommandId());
            b.setVersion(e.getVersion());
            b.setParameters(new WorkflowElementBeanParameterInternal(WorkflowElementBeanParameterInternal.getFrom(e).getInternalAlgoParameters()));
            if (e.getParametersByRole() != null) {
                b.setParameterByRole(e.getParametersByRole());
            }
            if (e.getParameterNames() != null) {
                b.setParameterNames(e.getParameterNames());
            }
            beans.put(e, b);
            result.add(b);
        }
        return result;
    }

    private static WorkflowHandlerBean toBean(WorkflowHandler h) {
        if (h == null) {
            return null;
        }
        WorkflowHandlerBean b = new WorkflowHandlerBean();
        b.setClassKey(h.getClassKey());
        b.setName(h.getName());
        b.setDescription(h.getDescription());
        b.setModifying(h.isModifying());
        b.setConnectedType(h.getConnectedType() == null ? null : h.getConnectedType().name());
        if (h.getTypes() != null) {
            b.setTypes(h.getTypes());
        }
        if (h.getSubtypes() != null) {
            b.setSubtypes(h.getSubtypes());
        }
        return b;
    }
}
