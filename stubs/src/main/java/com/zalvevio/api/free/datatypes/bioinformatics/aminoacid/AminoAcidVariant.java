// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.aminoacid;

// A change of a protein at a position: what the sequence alteration is.
public class AminoAcidVariant {
    private final int position;
    private final Object sequenceAlteration;

    public AminoAcidVariant(int position, Object sequenceAlteration) {
        this.position = position;
        this.sequenceAlteration = sequenceAlteration;
    }

    public int getPosition() {
        return position;
    }

    public Object getSequenceAlteration() {
        return sequenceAlteration;
    }
}
