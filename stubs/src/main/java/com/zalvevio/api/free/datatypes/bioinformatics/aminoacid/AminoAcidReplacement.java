// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.aminoacid;

// Replacement of reference amino acids by others.
public class AminoAcidReplacement {
    private final String reference;
    private final String alternative;

    public AminoAcidReplacement(String reference, String alternative) {
        this.reference = reference;
        this.alternative = alternative;
    }

    public String getReference() {
        return reference;
    }

    public String getAlternative() {
        return alternative;
    }
}
