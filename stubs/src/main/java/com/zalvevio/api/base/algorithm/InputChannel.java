// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** An input of an algorithm. */
public class InputChannel<T> extends Channel<T> {
    public InputChannel(String name, Class<? extends T> type, Multiplicity multiplicity) {
        super(name, type, multiplicity);
    }
}
