// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.gel;

import com.zalvevio.api.clc.datatypes.bioinformatics.gel.GelLane;

/** An action of a gel lane's context menu; told which lane of which gel view it acts on. */
public interface GelLaneAction {
    void setContext(GelEditor editor, GelLane lane);
}
