// Stand-in for the absent workbench host.
package com.zalvevio.api.base.io;

import com.zalvevio.api.base.framework.ClcPlugin;

/** Writes data objects to files of one format. */
public abstract class ExportPlugin implements ClcPlugin {
    /** A text naming the format. */
    public abstract String getDescription();

    @Override
    public String getName() {
        return getDescription();
    }
}
