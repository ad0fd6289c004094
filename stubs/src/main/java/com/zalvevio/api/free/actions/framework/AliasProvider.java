// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import java.util.Collection;

/** An action also known under other names (found by those names in searches). */
public interface AliasProvider {
    Collection<String> getAliases();
}
