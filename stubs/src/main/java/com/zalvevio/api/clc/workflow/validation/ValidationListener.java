// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.validation;

public interface ValidationListener {
}
