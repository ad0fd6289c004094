// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.gel;

import com.zalvevio.api.free.editors.framework.Editor;

/** The workbench's gel view (not rebuilt). */
public abstract class GelEditor extends Editor {
    private static final long serialVersionUID = 1L;
}
