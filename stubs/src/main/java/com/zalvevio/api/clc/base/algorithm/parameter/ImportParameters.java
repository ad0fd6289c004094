// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.algorithm.parameter;

public abstract class ImportParameters {
}
