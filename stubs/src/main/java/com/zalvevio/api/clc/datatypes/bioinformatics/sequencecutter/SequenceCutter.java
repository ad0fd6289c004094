// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter;

import java.io.Serializable;

/** A restriction enzyme: its recognition pattern and cut offsets on each strand (one per cut). */
public class SequenceCutter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String pattern;
    private final int[] cutsOnPlusStrand;
    private final int[] cutsOnMinusStrand;

    public SequenceCutter(String name, String pattern, int[] cutsOnPlusStrand, int[] cutsOnMinusStrand) {
        this.name = name;
        this.pattern = pattern;
        this.cutsOnPlusStrand = cutsOnPlusStrand;
        this.cutsOnMinusStrand = cutsOnMinusStrand;
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }

    public int[] getCutsOnPlusStrand() {
        return cutsOnPlusStrand;
    }

    public int[] getCutsOnMinusStrand() {
        return cutsOnMinusStrand;
    }

    @Override
    public String toString() {
        return name;
    }
}
