// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence;

public abstract class FreeSequenceEditor {
}
