package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.MoleculeAtom;
import com.zalvevio.api.structure.base.datatypes.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Models a query protein on template chains of a structure project (see StructurePredictorChain). */
public class StructurePredictor {
    private final Project project;
    private final List<StructurePredictorChain> chainPredictors = new ArrayList<>();
    private List<MoleculeAtom> interactingAtoms = Collections.emptyList();

    public StructurePredictor(Project project) {
        this.project = project;
    }

    /** Adds a model of the query on the template chain. */
    public void addChainPrediction(String queryName, String querySequence, Chain templateChain, ProteinChainChanges changes) {
        chainPredictors.add(new StructurePredictorChain(project, queryName, querySequence, templateChain, changes));
    }

    /**
     * The atoms of the other molecules near the modelled chains. The model places atoms only where its
     * template has them, so it cannot come closer to them than the template does.
     */
    public void setInteractingAtoms(List<MoleculeAtom> atoms) {
        this.interactingAtoms = atoms == null ? Collections.<MoleculeAtom>emptyList() : atoms;
    }

    /** Builds the model of every added chain and adds the model chains to the project. */
    public void modelStructure() throws StructurePredictorException {
        if (chainPredictors.isEmpty()) {
            throw new StructurePredictorException("The structure has no chain to model the query on");
        }
        for (StructurePredictorChain c : chainPredictors) {
            c.model();
        }
    }

    /** The model made on the template chain, or null. */
    public StructurePredictorChain getChainPredictor(Chain templateChain) {
        for (StructurePredictorChain c : chainPredictors) {
            if (c.getOriginalChain() == templateChain) {
                return c;
            }
        }
        return null;
    }

    public List<StructurePredictorChain> getChainPredictors() {
        return Collections.unmodifiableList(chainPredictors);
    }
}
