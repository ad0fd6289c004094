// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;

import java.util.List;

/** Parameter handlers for data urls in workbench workflows. */
public final class WorkbenchReferenceParameterHandlers {
    private WorkbenchReferenceParameterHandlers() {
    }

    public static ReferencedParameterBending.ParameterHandler<Parameter<ClcUrlBean>, ClcUrlBean> newHandler() {
        return new ReferencedParameterBending.ParameterHandler<Parameter<ClcUrlBean>, ClcUrlBean>() {
            @Override
            public Parameter<ClcUrlBean> getParameter(AlgoParameters parameters, String key) {
                return parameters.getClcUrl(key);
            }

            @Override
            public void setValues(AlgoParameters parameters, String key, List<ClcUrlBean> values) {
                Key<ClcUrlBean> k = new Key<>(key, ClcUrlBean.class);
                k.bindTo(parameters);
                k.putAll(values);
            }

            @Override
            public ClcUrlBean createValue(WorkflowReferenceObject referenceObject) {
                return new ClcUrlBeanImpl(referenceObject.getName(), referenceObject.getPath());
            }
        };
    }
}
