// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.feature;

public abstract class QualifierRecognizer {
}
