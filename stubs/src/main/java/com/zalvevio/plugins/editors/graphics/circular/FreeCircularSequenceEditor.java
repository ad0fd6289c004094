// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.circular;

public abstract class FreeCircularSequenceEditor {
}
