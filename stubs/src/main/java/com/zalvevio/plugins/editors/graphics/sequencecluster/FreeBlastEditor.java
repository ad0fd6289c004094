// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster;

/** The workbench's editor of BLAST results (not rebuilt). */
public abstract class FreeBlastEditor extends FreeSequenceClusterEditor {
    private static final long serialVersionUID = 1L;
}
