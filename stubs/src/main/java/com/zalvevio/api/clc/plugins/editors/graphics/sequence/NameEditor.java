// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

/** An editor whose sequence names can be clicked (name actions). */
public interface NameEditor extends SequenceTypeCanvasRendererContext {
}
