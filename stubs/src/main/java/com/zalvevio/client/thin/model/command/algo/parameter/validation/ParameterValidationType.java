// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.algo.parameter.validation;

public enum ParameterValidationType {
    Inconsistency, Invalid, Missing, Warning
}
