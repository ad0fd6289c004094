// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

/** The sequence-list editor (not rebuilt). */
public abstract class SequenceListEditor<T> extends AbstractSequenceTypeEditor<T> {
}
