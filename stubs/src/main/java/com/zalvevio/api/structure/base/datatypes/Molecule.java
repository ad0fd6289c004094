// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import com.zalvevio.api.structure.base.math.Vector3;
import java.util.ArrayList;
import java.util.List;

// A molecule of a structure project: one or more chains of residues.
public class Molecule implements ProjectItem {
    private final String name;
    private final List<Chain> chains = new ArrayList<>();

    public Molecule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Chain> getChains() {
        return chains;
    }

    public void addChain(Chain chain) {
        chains.add(chain);
        chain.setParent(this);
    }

    public List<Atom> getAtoms() {
        List<Atom> atoms = new ArrayList<>();
        for (Chain c : chains) {
            atoms.addAll(c.getAtomsCached());
        }
        return atoms;
    }

    // Mean atom position; heavy atoms only when asked to skip hydrogens.
    public Vector3 getCenter(boolean skipHydrogens) {
        return AtomGroup.centerOf(getAtoms(), skipHydrogens);
    }

    public String getVisualizationID() {
        return "molecule:" + name + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    public String toString() {
        return name;
    }
}
