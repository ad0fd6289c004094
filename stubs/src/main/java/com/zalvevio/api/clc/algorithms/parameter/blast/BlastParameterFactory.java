// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.parameter.blast;

public abstract class BlastParameterFactory {
}
