// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.algo.parameter;

public class AlgoParameterBean {
    private final String id;
    private final Object valueType;

    public AlgoParameterBean(String id, Object valueType) {
        this.id = id;
        this.valueType = valueType;
    }

    public String getId() {
        return id;
    }

    public Object getValueType() {
        return valueType;
    }
}
