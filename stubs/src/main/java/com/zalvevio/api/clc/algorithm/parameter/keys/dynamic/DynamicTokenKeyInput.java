// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithm.parameter.keys.dynamic;

public abstract class DynamicTokenKeyInput {
}
