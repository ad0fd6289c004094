// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;

import java.util.Collection;

/** How the configuration of workflow elements is checked. */
public interface WorkflowConfigurationValidation {
    /** The parameters to check for the element (the given ones unless the validation knows better). */
    AlgoParameters getParameters(WorkflowElement element, AlgoParameters parameters);

    boolean isValid(AlgoParameterValidationBeans validations, Filter<AlgoParameterValidationBean> validityFilter);

    Collection<AlgoParameterValidationBean> getFalseValidations(AlgoParameterValidationBeans validations,
                                                                Filter<AlgoParameterValidationBean> validityFilter);
}
