// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster;

public abstract class FreeAssemblyEditor {
}
