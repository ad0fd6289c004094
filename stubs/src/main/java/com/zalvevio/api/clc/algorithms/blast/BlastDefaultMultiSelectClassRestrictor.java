// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.blast;

public abstract class BlastDefaultMultiSelectClassRestrictor {
}
