// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.gis.actions;

public abstract class ExportAlignmentGraphToCsvAction {
}
