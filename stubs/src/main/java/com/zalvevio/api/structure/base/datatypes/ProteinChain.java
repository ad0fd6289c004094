// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

// A protein chain together with the protein molecule it belongs to.
public class ProteinChain {
    private final Molecule protein;
    private final Chain chain;

    public ProteinChain(Molecule protein, Chain chain) {
        this.protein = protein;
        this.chain = chain;
    }

    public Molecule getProtein() {
        return protein;
    }

    public Chain getChain() {
        return chain;
    }
}
