// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blastdb;

public abstract class BlastDb {
}
