package com.zalvevio.progene.base.algo.structureprediction;

import java.io.Serializable;

/**
 * A chain of a PDB entry found for a query by the BLAST search of the structure sequence database,
 * with the scores of its best local alignment.
 */
public class PdbMatch implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String accession;
    private final String chainIdentifier;
    private final String description;
    private final double eValue;
    private final double bitScore;
    private final int identities;
    private final int alignmentLength;

    PdbMatch(String accession, String chainIdentifier, String description, double eValue, double bitScore, int identities,
             int alignmentLength) {
        this.accession = accession;
        this.chainIdentifier = chainIdentifier;
        this.description = description;
        this.eValue = eValue;
        this.bitScore = bitScore;
        this.identities = identities;
        this.alignmentLength = alignmentLength;
    }

    /** The PDB entry, e.g. 1ABC. */
    public String getAccession() {
        return accession;
    }

    /** The chain of the entry that matched, e.g. A. */
    public String getChainIdentifier() {
        return chainIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public double getEValue() {
        return eValue;
    }

    public double getBitScore() {
        return bitScore;
    }

    /** Identical residues in percent of the aligned columns. */
    public double getIdentityPercent() {
        return alignmentLength == 0 ? 0 : 100.0 * identities / alignmentLength;
    }

    @Override
    public String toString() {
        return accession + " chain " + chainIdentifier;
    }
}
