// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graphics.sequence;

import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;

/** A drawing node laid out along a sequence. */
public abstract class SequentialChildNode extends ChildDrawingNode {
}
