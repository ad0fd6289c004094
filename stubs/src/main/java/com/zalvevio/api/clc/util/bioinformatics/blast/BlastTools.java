// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.bioinformatics.blast;

public abstract class BlastTools {
}
