// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.algo.parameter.type;

import com.zalvevio.client.thin.model.constrain.ClcObjectTypeConstraints;

public class ValueTypeClcUrlObject {
    private final ClcObjectTypeConstraints constraints;

    public ValueTypeClcUrlObject(ClcObjectTypeConstraints constraints) {
        this.constraints = constraints;
    }

    public ClcObjectTypeConstraints getClcObjectTypeConstraints() {
        return constraints;
    }
}
