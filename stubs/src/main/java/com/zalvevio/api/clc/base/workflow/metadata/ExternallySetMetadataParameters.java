// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Parameters of the element that holds the metadata of a workflow batch, set from outside the
// workflow: the columns and their values, in the same order.
public class ExternallySetMetadataParameters extends AlgoParametersInterpreter {
    // Class key of the holder element, and its unique id in a workflow.
    public static final String HOLDER_ID = "externally_set_metadata";

    public final Key<String> columns;
    public final Key<String> values;

    public ExternallySetMetadataParameters(AlgoParameters parameters) {
        super(parameters);
        columns = register(new Key<>(this, "columns", String.class));
        values = register(new Key<>(this, "values", String.class));
    }

    @Override
    public String getClassKey() {
        return HOLDER_ID;
    }

    public void setMetadataEntries(Collection<? extends MetadataColumnAndValue> entries) {
        List<String> c = new ArrayList<>();
        List<String> v = new ArrayList<>();
        for (MetadataColumnAndValue each : entries) {
            c.add(each.getColumnName());
            v.add(each.getValue());
        }
        columns.putAll(c);
        values.putAll(v);
    }

    public List<MetadataColumnAndValue> getMetadataEntries() {
        List<String> c = columns.getAll();
        List<String> v = values.getAll();
        List<MetadataColumnAndValue> result = new ArrayList<>();
        for (int i = 0; i < c.size(); i++) {
            result.add(new DefaultMetadataColumnAndValue(c.get(i), i < v.size() ? v.get(i) : null));
        }
        return result;
    }

    // Adds the holder element (without connections) unless the workflow has one.
    public static void addExternallySetMetadataHolderElementIfNotExists(WorkflowBean workflow) {
        for (WorkflowElementBean each : workflow.getWorkflowElements()) {
            if (HOLDER_ID.equals(each.getId())) {
                return;
            }
        }
        AlgoParameters parameters = new AlgoParameters();
        new ExternallySetMetadataParameters(parameters).setToDefault();
        WorkflowElementBean holder = new WorkflowElementBean();
        holder.setId(HOLDER_ID);
        holder.setClassKey(HOLDER_ID);
        holder.setCommandId(HOLDER_ID);
        holder.setName("Externally Set Metadata");
        holder.setParameters(WorkflowElementBeanParameterInternal.createFrom(parameters));
        List<WorkflowElementBean> elements = new ArrayList<>(workflow.getWorkflowElements());
        elements.add(holder);
        workflow.setWorkflowElements(elements);
    }
}
