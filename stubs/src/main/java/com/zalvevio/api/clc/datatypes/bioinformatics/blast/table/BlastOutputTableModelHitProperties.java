// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast.table;

public abstract class BlastOutputTableModelHitProperties {
}
