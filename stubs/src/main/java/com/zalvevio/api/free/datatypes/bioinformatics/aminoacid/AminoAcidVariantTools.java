// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.aminoacid;

public final class AminoAcidVariantTools {
    private AminoAcidVariantTools() {
    }

    // HGVS-like text, e.g. "A12V" (1-based position).
    public static String toUserString(AminoAcidVariant variant) {
        Object alt = variant.getSequenceAlteration();
        if (alt instanceof AminoAcidReplacement) {
            AminoAcidReplacement r = (AminoAcidReplacement) alt;
            return r.getReference() + (variant.getPosition() + 1) + r.getAlternative();
        }
        return String.valueOf(variant.getPosition() + 1) + " " + alt;
    }
}
