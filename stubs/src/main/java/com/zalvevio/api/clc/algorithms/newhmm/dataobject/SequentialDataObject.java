// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.dataobject;

/** A track of symbols along positions 0..length-1; a negative symbol means unknown. */
public abstract class SequentialDataObject {
    public abstract int getLength();

    public abstract int getSymbol(int pos);
}
