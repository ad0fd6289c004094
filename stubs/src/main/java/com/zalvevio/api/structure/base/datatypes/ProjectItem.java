// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

// Something in a structure project the viewer can show.
public interface ProjectItem {
    String getVisualizationID();
}
