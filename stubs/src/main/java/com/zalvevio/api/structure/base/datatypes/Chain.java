// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import java.util.ArrayList;
import java.util.List;

public class Chain implements ProjectItem {
    private final String identifier;
    private final List<Residue> residues = new ArrayList<>();
    private Molecule parent;
    private final List<BiologicalUnitTransformation> biologicalUnits = new ArrayList<>();

    public Chain(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Residue> getResidues() {
        return residues;
    }

    public void addResidue(Residue residue) {
        residues.add(residue);
        residue.setParentChain(this);
    }

    public List<Atom> getAtomsCached() {
        List<Atom> atoms = new ArrayList<>();
        for (Residue r : residues) {
            atoms.addAll(r.getAtoms());
        }
        return atoms;
    }

    // The biological units this chain is part of.
    public List<BiologicalUnitTransformation> getBiologicalUnits() {
        return biologicalUnits;
    }

    public Molecule getParent() {
        return parent;
    }

    void setParent(Molecule parent) {
        this.parent = parent;
    }

    public String getVisualizationID() {
        return "chain:" + (parent == null ? "" : parent.getName()) + ":" + identifier + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    public String toString() {
        return identifier;
    }
}
