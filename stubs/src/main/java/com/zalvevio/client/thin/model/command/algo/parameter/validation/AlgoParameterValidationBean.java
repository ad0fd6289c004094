// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.algo.parameter.validation;

import java.util.ArrayList;
import java.util.List;

public class AlgoParameterValidationBean {
    private List<String> keyIDs = new ArrayList<>();
    private String validation;
    private ParameterValidationType validationType;

    public List<String> getKeyIDs() {
        return keyIDs;
    }

    public void setKeyIDs(List<String> keyIDs) {
        this.keyIDs = keyIDs;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public ParameterValidationType getValidationType() {
        return validationType;
    }

    public void setValidationType(ParameterValidationType validationType) {
        this.validationType = validationType;
    }
}
