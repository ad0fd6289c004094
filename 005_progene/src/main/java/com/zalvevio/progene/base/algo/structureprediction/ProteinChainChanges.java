package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidVariant;

import java.util.Collections;
import java.util.List;

/**
 * What has to change in a template chain to give the query: the match naming the chain, and the amino acid
 * variants to show on the model (none for a whole query sequence).
 */
public class ProteinChainChanges {
    private final PdbMatch pdbMatch;
    private final List<AminoAcidVariant> aminoAcidVariants;

    private ProteinChainChanges(PdbMatch pdbMatch, List<AminoAcidVariant> aminoAcidVariants) {
        this.pdbMatch = pdbMatch;
        this.aminoAcidVariants = aminoAcidVariants;
    }

    /** The changes for modelling a query on its match: the matched chain, with no variants. */
    public static List<ProteinChainChanges> getListOfChanges(PdbMatch match) {
        return Collections.singletonList(new ProteinChainChanges(match, Collections.<AminoAcidVariant>emptyList()));
    }

    public PdbMatch getPdbMatch() {
        return pdbMatch;
    }

    public List<AminoAcidVariant> getAminoAcidVariants() {
        return aminoAcidVariants;
    }
}
