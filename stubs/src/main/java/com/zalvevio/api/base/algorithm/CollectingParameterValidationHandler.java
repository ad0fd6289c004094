// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.ParameterValidationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the problems found while checking parameters. */
public class CollectingParameterValidationHandler {
    private final List<AlgoParameterValidationBean> validations = new ArrayList<>();

    public void postMissingParameter(String key, String message) {
        post(ParameterValidationType.Missing, key, message);
    }

    public void postInvalidParameter(String key, String message) {
        post(ParameterValidationType.Invalid, key, message);
    }

    public void postInconsistentParameters(String message) {
        post(ParameterValidationType.Inconsistency, null, message);
    }

    public void postWarning(String key, String message) {
        post(ParameterValidationType.Warning, key, message);
    }

    public boolean hasProblems() {
        for (AlgoParameterValidationBean b : validations) {
            if (b.getValidationType() != ParameterValidationType.Warning) {
                return true;
            }
        }
        return false;
    }

    public AlgoParameterValidationBeans validations() {
        AlgoParameterValidationBeans beans = new AlgoParameterValidationBeans();
        beans.setValidations(new ArrayList<>(validations));
        return beans;
    }

    private void post(ParameterValidationType type, String key, String message) {
        AlgoParameterValidationBean bean = new AlgoParameterValidationBean();
        bean.setValidationType(type);
        bean.setValidation(message);
        bean.setKeyIDs(key == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(key)));
        validations.add(bean);
    }
}
