/*
 * Reads the reference and alternative residues of a variant as character arrays, one symbol per
 * char, using the same rule in both methods.
 */
package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidReplacement;
import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidVariant;

/** The reference and alternative amino acids of a variant (one-letter symbols; none for other alterations). */
public final class AminoAcidVariantUtils {
    private AminoAcidVariantUtils() {
    }

    public static char[] getReferenceSymbols(AminoAcidVariant variant) {
        Object alteration = variant.getSequenceAlteration();
        // Any alteration that is not an AminoAcidReplacement, null included, gives an empty array
        // instead of an error.
        return alteration instanceof AminoAcidReplacement ? ((AminoAcidReplacement) alteration).getReference().toCharArray() : new char[0];
    }

    public static char[] getAlternativeSymbols(AminoAcidVariant variant) {
        Object alteration = variant.getSequenceAlteration();
        return alteration instanceof AminoAcidReplacement ? ((AminoAcidReplacement) alteration).getAlternative().toCharArray() : new char[0];
    }
}
