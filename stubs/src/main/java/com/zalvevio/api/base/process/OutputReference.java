// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

import com.zalvevio.api.base.session.ApplicationContext;

import java.util.List;

/** A process that can name the objects it produced. */
public interface OutputReference {
    List<String> getOutputReferences(ApplicationContext appContext);
}
