// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.gel;

public abstract class GelEditor {
}
