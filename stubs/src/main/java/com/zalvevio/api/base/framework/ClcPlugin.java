// Stand-in for the absent workbench host.
package com.zalvevio.api.base.framework;

import com.zalvevio.api.base.util.Named;

/** Something the workbench loads from a plug-in and identifies by its class key. */
public interface ClcPlugin extends Identifiable, Named {
}
