// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.patterns;

public abstract class SequenceWrapper {
}
