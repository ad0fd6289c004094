// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.exportplugins.gff3;

public abstract class Gff3Exporter {
}
