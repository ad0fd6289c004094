// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.position;

// A boundary between residues (0 = before the first residue), possibly fuzzy between min and max.
public abstract class Position implements java.io.Serializable {
    public abstract int getMin();

    public abstract int getMax();

    // The same kind of position with new ends.
    public abstract Position getPositionWithNewEnds(int min, int max);

    public abstract Position getShifted(int offset);
}
