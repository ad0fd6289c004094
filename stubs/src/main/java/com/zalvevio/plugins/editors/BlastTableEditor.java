// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors;

public abstract class BlastTableEditor {
}
