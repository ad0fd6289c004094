// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster;

/** The workbench's editor of read mappings and assemblies (not rebuilt). */
public abstract class FreeAssemblyEditor extends FreeSequenceClusterEditor {
    private static final long serialVersionUID = 1L;
}
