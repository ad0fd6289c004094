// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graph;

/** The workbench's function-plot editor (not rebuilt). */
public abstract class FunctionPlotEditor extends AbstractPlotEditor {
}
