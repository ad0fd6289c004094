// Stand-in for the absent workbench host.
package com.zalvevio.structure.base.algorithms.biomolecule;

import com.zalvevio.api.structure.base.datatypes.Atom;
import com.zalvevio.api.structure.base.datatypes.BiologicalUnitTransformation;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Ligand;
import com.zalvevio.api.structure.base.datatypes.Molecule;
import com.zalvevio.api.structure.base.datatypes.NucleicAcid;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.datatypes.ProteinChain;
import com.zalvevio.api.structure.base.datatypes.Residue;
import com.zalvevio.api.structure.base.math.Vector3;

// Builds the biological unit: each operator of the unit applied to each of its chains.
public class BiomoleculeGenerator {
    private final Project project;
    private final BiologicalUnitTransformation unit;

    public BiomoleculeGenerator(Project project, BiologicalUnitTransformation unit) {
        this.project = project;
        this.unit = unit;
    }

    public Project generate() {
        Project result = new Project();
        result.setName(project.getName());
        result.setDescription(project.getDescription());
        for (double[][] op : unit.getOperators()) {
            for (ProteinChain pc : project.getProteinChains()) {
                if (applies(pc.getChain())) {
                    Molecule m = new Molecule(pc.getProtein().getName());
                    Chain c = copy(pc.getChain(), op);
                    m.addChain(c);
                    result.getProteinChains().add(new ProteinChain(m, c));
                }
            }
            for (NucleicAcid na : project.getNucleicAcids()) {
                NucleicAcid copy = new NucleicAcid(na.getName());
                for (Chain c : na.getChains()) {
                    if (applies(c)) {
                        copy.addChain(copy(c, op));
                    }
                }
                if (!copy.getChains().isEmpty()) {
                    result.getNucleicAcids().add(copy);
                }
            }
            for (Ligand l : project.getLigands()) {
                Ligand copy = new Ligand(l.getName());
                for (Chain c : l.getChains()) {
                    if (applies(c)) {
                        copy.addChain(copy(c, op));
                    }
                }
                if (!copy.getChains().isEmpty()) {
                    result.getLigands().add(copy);
                }
            }
            for (Molecule w : project.getWaterMolecules()) {
                Molecule copy = new Molecule(w.getName());
                for (Chain c : w.getChains()) {
                    if (applies(c)) {
                        copy.addChain(copy(c, op));
                    }
                }
                if (!copy.getChains().isEmpty()) {
                    result.getWaterMolecules().add(copy);
                }
            }
        }
        return result;
    }

    private boolean applies(Chain c) {
        return unit.getChainIdentifiers().contains(c.getIdentifier());
    }

    private static Chain copy(Chain chain, double[][] op) {
        Chain c = new Chain(chain.getIdentifier());
        for (Residue r : chain.getResidues()) {
            Residue nr = new Residue(r.getName(), r.getNumber(), r.getInsertionCode());
            for (Atom a : r.getAtoms()) {
                Vector3 p = a.getPosition();
                Vector3 np = new Vector3(
                        op[0][0] * p.x + op[0][1] * p.y + op[0][2] * p.z + op[0][3],
                        op[1][0] * p.x + op[1][1] * p.y + op[1][2] * p.z + op[1][3],
                        op[2][0] * p.x + op[2][1] * p.y + op[2][2] * p.z + op[2][3]);
                nr.addAtom(new Atom(a.getSerial(), a.getName(), a.getElement(), np, a.getTemperatureFactor()));
            }
            c.addResidue(nr);
        }
        return c;
    }
}
