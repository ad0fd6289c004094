// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

/** Exports a sequence graph's values to a CSV file. */
public abstract class ExportSequenceGraphToCsvAction extends ExportSequenceGraphAction {
}
