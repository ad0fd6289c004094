// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.alignment;

public abstract class JukesCantorMethods {
}
