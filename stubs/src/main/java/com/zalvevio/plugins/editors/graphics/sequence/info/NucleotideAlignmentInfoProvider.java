// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

public abstract class NucleotideAlignmentInfoProvider {
}
