// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.algo.parameter.validation;

import java.util.ArrayList;
import java.util.List;

public class AlgoParameterValidationBeans {
    private List<AlgoParameterValidationBean> validations = new ArrayList<>();

    public List<AlgoParameterValidationBean> getValidations() {
        return validations;
    }

    public void setValidations(List<AlgoParameterValidationBean> validations) {
        this.validations = validations;
    }
}
