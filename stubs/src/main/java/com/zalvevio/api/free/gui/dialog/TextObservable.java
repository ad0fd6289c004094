// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import java.util.Observable;

/** A text that observers (e.g. a busy dialog's label) follow. */
@SuppressWarnings("deprecation")
public class TextObservable extends Observable {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        setChanged();
        notifyObservers(text);
    }
}
