// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

// An atom with the molecule it belongs to.
public class MoleculeAtom {
    private final Molecule molecule;
    private final Atom atom;

    public MoleculeAtom(Molecule molecule, Atom atom) {
        this.molecule = molecule;
        this.atom = atom;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public Atom getAtom() {
        return atom;
    }
}
