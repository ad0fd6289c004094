// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.alignment;

public abstract class FreeAlignmentEditor {
}
