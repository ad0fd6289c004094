// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** An output of an algorithm. */
public class OutputChannel<T> extends Channel<T> {
    public OutputChannel(String name, Class<? extends T> type, Multiplicity multiplicity) {
        super(name, type, multiplicity);
    }
}
