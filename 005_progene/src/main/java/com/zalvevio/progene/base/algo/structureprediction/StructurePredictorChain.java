package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.free.datatypes.bioinformatics.aminoacid.AminoAcidVariant;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.structure.base.datatypes.Atom;
import com.zalvevio.api.structure.base.datatypes.Chain;
import com.zalvevio.api.structure.base.datatypes.Molecule;
import com.zalvevio.api.structure.base.datatypes.Project;
import com.zalvevio.api.structure.base.datatypes.ProteinChain;
import com.zalvevio.api.structure.base.datatypes.Residue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The model of a query on one template chain. The query is aligned to the residues the structure holds for
 * the chain; each aligned query residue takes the backbone of its template residue and the side chain atoms
 * the two residue types share (all atoms where they are the same). Query residues facing gaps in the
 * template get no coordinates.
 */
public class StructurePredictorChain {
    private static final Set<String> BACKBONE = new HashSet<>(Arrays.asList("N", "CA", "C", "O", "OXT"));
    private static final Map<Character, Set<String>> SIDE_CHAIN = new HashMap<>();

    static {
        String[] atoms = {"A:CB", "R:CB CG CD NE CZ NH1 NH2", "N:CB CG OD1 ND2", "D:CB CG OD1 OD2", "C:CB SG",
            "Q:CB CG CD OE1 NE2", "E:CB CG CD OE1 OE2", "G:", "H:CB CG ND1 CD2 CE1 NE2", "I:CB CG1 CG2 CD1",
            "L:CB CG CD1 CD2", "K:CB CG CD CE NZ", "M:CB CG SD CE", "F:CB CG CD1 CD2 CE1 CE2 CZ", "P:CB CG CD",
            "S:CB OG", "T:CB OG1 CG2", "W:CB CG CD1 CD2 NE1 CE2 CE3 CZ2 CZ3 CH2", "Y:CB CG CD1 CD2 CE1 CE2 CZ OH",
            "V:CB CG1 CG2"};
        for (String s : atoms) {
            SIDE_CHAIN.put(s.charAt(0), new HashSet<>(Arrays.asList(s.substring(2).split(" "))));
        }
    }

    private final Project project;
    private final String queryName;
    private final String query;
    private final Chain originalChain;
    private final ProteinChainChanges changes;
    private List<int[]> columns;
    private final List<Chain> modeledChains = new ArrayList<>();
    private final Map<AminoAcidVariant, List<Residue>> aacToResiduesModel = new LinkedHashMap<>();
    private final Map<AminoAcidVariant, List<Residue>> aacToResiduesVariant = new LinkedHashMap<>();

    StructurePredictorChain(Project project, String queryName, String query, Chain originalChain, ProteinChainChanges changes) {
        this.project = project;
        this.queryName = queryName;
        this.query = query.toUpperCase(Locale.ROOT);
        this.originalChain = originalChain;
        this.changes = changes;
    }

    public Project getProject() {
        return project;
    }

    /** The template chain of the structure. */
    public Chain getOriginalChain() {
        return originalChain;
    }

    /** After modelling: the template chain, then the model chain. */
    public List<Chain> getModeledChains() {
        return Collections.unmodifiableList(modeledChains);
    }

    /** The model residues of each amino acid variant. */
    public Map<AminoAcidVariant, List<Residue>> getAacToResiduesModel() {
        return aacToResiduesModel;
    }

    /** The residues of each amino acid variant in its variant chain. */
    public Map<AminoAcidVariant, List<Residue>> getAacToResiduesVariant() {
        return aacToResiduesVariant;
    }

    /** Columns of the query-to-template alignment: {query index or -1, template residue index or -1}. */
    List<int[]> getColumns() {
        if (columns == null) {
            columns = StructurePredictorUtils.align(query, StructurePredictorUtils.getChainSequence(originalChain));
        }
        return columns;
    }

    /**
     * The query (first row) aligned to the residues of the template chain (second row), the alignment the
     * model is built on; the same whether or not a model is made.
     */
    public Alignment getDisplayAlignment(boolean applyModeling) throws StructurePredictorException {
        String template = StructurePredictorUtils.getChainSequence(originalChain);
        if (template.isEmpty() || query.isEmpty()) {
            throw new StructurePredictorException("Chain " + originalChain.getIdentifier() + " holds no residues to align " + queryName + " to");
        }
        List<int[]> cols = getColumns();
        boolean[][] residues = new boolean[2][cols.size()];
        for (int k = 0; k < cols.size(); k++) {
            residues[0][k] = cols.get(k)[0] >= 0;
            residues[1][k] = cols.get(k)[1] >= 0;
        }
        Sequence q = Sequence.create(queryName, query, AlphabetTools.PROTEINTYPE);
        Sequence t = Sequence.create(changes.getPdbMatch().getAccession() + " chain " + originalChain.getIdentifier(), template,
            AlphabetTools.PROTEINTYPE);
        return new Alignment(new Sequence[] {q, t}, new int[] {0, 0}, residues);
    }

    /** Builds the model chain and adds it to the project as a molecule of its own. */
    void model() throws StructurePredictorException {
        if (!changes.getAminoAcidVariants().isEmpty()) {
            throw new StructurePredictorException("Amino acid variants cannot be modelled on " + changes.getPdbMatch().getAccession());
        }
        List<Residue> templateResidues = originalChain.getResidues();
        Chain model = new Chain(originalChain.getIdentifier());
        int serial = 1;
        for (int[] col : getColumns()) {
            if (col[0] < 0 || col[1] < 0) {
                continue;
            }
            char residue = query.charAt(col[0]);
            Residue template = templateResidues.get(col[1]);
            boolean same = StructurePredictorUtils.toOneLetter(template.getName()) == residue;
            Set<String> sideChain = SIDE_CHAIN.getOrDefault(residue, Collections.<String>emptySet());
            Residue r = new Residue(StructurePredictorUtils.toThreeLetter(residue), template.getNumber(), template.getInsertionCode());
            for (Atom a : template.getAtoms()) {
                if (same || !a.isH() && (BACKBONE.contains(a.getName()) || sideChain.contains(a.getName()))) {
                    r.addAtom(new Atom(serial++, a.getName(), a.getElement(), a.getPosition(), a.getTemperatureFactor()));
                }
            }
            model.addResidue(r);
        }
        if (model.getResidues().isEmpty()) {
            throw new StructurePredictorException(queryName + " cannot be aligned to chain " + originalChain.getIdentifier() + " of "
                + changes.getPdbMatch().getAccession());
        }
        Molecule molecule = new Molecule(queryName + " model");
        molecule.addChain(model);
        project.getProteinChains().add(new ProteinChain(molecule, model));
        modeledChains.clear();
        modeledChains.add(originalChain);
        modeledChains.add(model);
    }
}
