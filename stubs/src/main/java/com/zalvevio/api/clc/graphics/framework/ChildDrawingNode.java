// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.framework;

/** A node in an editor's drawing tree (the workbench's renderer is not rebuilt). */
public abstract class ChildDrawingNode {
}
