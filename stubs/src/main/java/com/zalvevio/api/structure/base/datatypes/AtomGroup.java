// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import com.zalvevio.api.structure.base.math.Vector3;
import java.util.ArrayList;
import java.util.List;

// A named selection of atoms.
public class AtomGroup implements ProjectItem {
    private final String name;
    private final List<MoleculeAtom> atoms;

    public AtomGroup(String name, List<MoleculeAtom> atoms) {
        this.name = name;
        this.atoms = new ArrayList<>(atoms);
    }

    public String getName() {
        return name;
    }

    public List<MoleculeAtom> getAtoms() {
        return atoms;
    }

    public Vector3 getCenter(boolean skipHydrogens) {
        List<Atom> list = new ArrayList<>();
        for (MoleculeAtom ma : atoms) {
            list.add(ma.getAtom());
        }
        return centerOf(list, skipHydrogens);
    }

    static Vector3 centerOf(List<Atom> atoms, boolean skipHydrogens) {
        Vector3 sum = Vector3.ZERO;
        int n = 0;
        for (Atom a : atoms) {
            if (skipHydrogens && a.isH()) {
                continue;
            }
            sum = sum.addBy(a.getPosition());
            n++;
        }
        return n == 0 ? Vector3.ZERO : sum.divideBy(n);
    }

    public String getVisualizationID() {
        return "group:" + name + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
