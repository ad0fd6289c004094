// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui;

import java.awt.FlowLayout;

/** A flow layout for one row of buttons (the stand-in does not truncate). */
public class TruncatingFlowLayoutManager extends FlowLayout {
    private static final long serialVersionUID = 1L;

    public TruncatingFlowLayoutManager(int gap) {
        super(FlowLayout.LEFT, gap, gap);
    }
}
