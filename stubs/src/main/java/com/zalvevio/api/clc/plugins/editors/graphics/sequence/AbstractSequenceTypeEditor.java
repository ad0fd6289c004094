// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

/** A sequence-type editor with a GUI provider (the side panels and info providers of its kind). */
public abstract class AbstractSequenceTypeEditor<T> extends SequenceTypeEditor {
    private T guiProvider;

    public T getGuiProvider() {
        return guiProvider;
    }

    protected void setGuiProvider(T guiProvider) {
        this.guiProvider = guiProvider;
    }
}
