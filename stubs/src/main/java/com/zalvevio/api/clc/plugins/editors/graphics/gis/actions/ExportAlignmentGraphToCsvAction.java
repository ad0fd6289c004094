// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.gis.actions;

/** Exports an alignment graph's values to a CSV file. */
public abstract class ExportAlignmentGraphToCsvAction extends ExportAlignmentGraphAction {
}
