// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control;

// What an element that ends an iteration does with the results of the iterated units.
public enum OutputOperationType {
    COLLECT
}
