// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequence;

public abstract class FreeSequenceTools {
}
