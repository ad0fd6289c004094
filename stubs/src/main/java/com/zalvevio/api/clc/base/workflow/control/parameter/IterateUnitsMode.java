// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

/** What one iteration of an Iterate element takes: each input object, or all inputs of each input element. */
public enum IterateUnitsMode {
    PER_OBJECT, PER_INPUT_ELEMENT
}
