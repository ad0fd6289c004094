// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence;

/** A layer drawn along a sequence in the sequence editor (the renderer is not rebuilt). */
public abstract class SequenceLayer {
}
