// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.export;

public abstract class ClcExportableEditor {
}
