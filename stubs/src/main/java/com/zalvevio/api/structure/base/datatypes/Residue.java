// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import java.util.ArrayList;
import java.util.List;

public class Residue {
    private final String name;
    private final int number;
    private final char insertionCode;
    private final List<Atom> atoms = new ArrayList<>();
    private Chain parentChain;

    public Residue(String name, int number, char insertionCode) {
        this.name = name;
        this.number = number;
        this.insertionCode = insertionCode;
    }

    // Three-letter residue name, e.g. ALA.
    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public char getInsertionCode() {
        return insertionCode;
    }

    public List<Atom> getAtoms() {
        return atoms;
    }

    public void addAtom(Atom atom) {
        atoms.add(atom);
        atom.setResidue(this);
    }

    public Chain getParentChain() {
        return parentChain;
    }

    void setParentChain(Chain parentChain) {
        this.parentChain = parentChain;
    }
}
