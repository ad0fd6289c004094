// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.gel;

public abstract class GelLane {
}
