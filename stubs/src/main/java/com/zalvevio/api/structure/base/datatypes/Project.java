// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.datatypes;

import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.List;

// A 3D structure project: the molecules read from a structure file.
public class Project extends ClcObject {
    private final List<ProteinChain> proteinChains = new ArrayList<>();
    private final List<Ligand> ligands = new ArrayList<>();
    private final List<Molecule> cofactors = new ArrayList<>();
    private final List<NucleicAcid> nucleicAcids = new ArrayList<>();
    private final List<Molecule> waterMolecules = new ArrayList<>();
    private final List<ProjectItem> intermolecularBonds = new ArrayList<>();
    private final List<AtomGroup> atomGroups = new ArrayList<>();
    private final List<BiologicalUnitTransformation> biologicalUnits = new ArrayList<>();

    public Project() {
    }

    public List<ProteinChain> getProteinChains() {
        return proteinChains;
    }

    public List<Ligand> getLigands() {
        return ligands;
    }

    public List<Molecule> getCofactors() {
        return cofactors;
    }

    public List<NucleicAcid> getNucleicAcids() {
        return nucleicAcids;
    }

    public List<Molecule> getWaterMolecules() {
        return waterMolecules;
    }

    public List<ProjectItem> getIntermolecularBonds() {
        return intermolecularBonds;
    }

    public List<AtomGroup> getAtomGroups() {
        return atomGroups;
    }

    public List<BiologicalUnitTransformation> getBiologicalUnits() {
        return biologicalUnits;
    }

    // All chains of all molecules.
    public List<Chain> getChains() {
        List<Chain> chains = new ArrayList<>();
        for (ProteinChain pc : proteinChains) {
            chains.add(pc.getChain());
        }
        for (NucleicAcid na : nucleicAcids) {
            chains.addAll(na.getChains());
        }
        return chains;
    }

    @Override
    public Project createObject() {
        Project p = new Project();
        p.proteinChains.addAll(proteinChains);
        p.ligands.addAll(ligands);
        p.cofactors.addAll(cofactors);
        p.nucleicAcids.addAll(nucleicAcids);
        p.waterMolecules.addAll(waterMolecules);
        p.intermolecularBonds.addAll(intermolecularBonds);
        p.atomGroups.addAll(atomGroups);
        p.biologicalUnits.addAll(biologicalUnits);
        return copyBaseInto(p);
    }
}
