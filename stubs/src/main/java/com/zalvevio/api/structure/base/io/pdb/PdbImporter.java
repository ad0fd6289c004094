// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.base.io.pdb;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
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
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Reads ATOM/HETATM records (and REMARK 350 biological units) of a PDB file into a Project.
public class PdbImporter {
    private static final Set<String> NUCLEOTIDES = Set.of("A", "C", "G", "U", "T", "I", "DA", "DC", "DG", "DT", "DU", "DI");
    private static final Set<String> WATER = Set.of("HOH", "WAT", "DOD", "H2O");
    private final Project project;
    private int maxNumberOfModelsToImport = Integer.MAX_VALUE;
    private String header = "";

    public PdbImporter(Project project) {
        this.project = project;
    }

    public void setMaxNumberOfModelsToImport(int max) {
        this.maxNumberOfModelsToImport = max;
    }

    public void readFromStream(InputStream in, String name) throws IOException {
        Map<String, Chain> polymerChains = new LinkedHashMap<>();
        Map<String, Residue> residues = new LinkedHashMap<>();
        Map<String, Residue> hetGroups = new LinkedHashMap<>();
        BiologicalUnitTransformation unit = null;
        double[][] op = null;
        int models = 0;
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String line;
        while ((line = r.readLine()) != null) {
            String rec = field(line, 0, 6);
            if (rec.equals("HEADER")) {
                header = field(line, 10, 50);
            } else if (rec.equals("MODEL")) {
                models++;
                if (models > maxNumberOfModelsToImport) {
                    break;
                }
            } else if (rec.equals("REMARK") && field(line, 7, 10).equals("350")) {
                String text = line.length() > 11 ? line.substring(11).trim() : "";
                if (text.startsWith("BIOMOLECULE:")) {
                    unit = new BiologicalUnitTransformation(parseInt(text.substring(12).trim()));
                    project.getBiologicalUnits().add(unit);
                } else if (unit != null && (text.startsWith("APPLY THE FOLLOWING TO CHAINS:") || text.startsWith("AND CHAINS:"))) {
                    for (String c : text.substring(text.indexOf(':') + 1).split(",")) {
                        if (!c.trim().isEmpty()) {
                            unit.getChainIdentifiers().add(c.trim());
                        }
                    }
                } else if (unit != null && text.startsWith("BIOMT")) {
                    String[] f = text.split("\\s+");
                    int row = text.charAt(5) - '1';
                    if (row == 0) {
                        op = new double[3][4];
                        unit.getOperators().add(op);
                    }
                    if (op != null && row >= 0 && row < 3 && f.length >= 6) {
                        for (int k = 0; k < 4; k++) {
                            op[row][k] = Double.parseDouble(f[2 + k]);
                        }
                    }
                }
            } else if (rec.equals("ATOM") || rec.equals("HETATM")) {
                String atomName = field(line, 12, 16);
                String resName = field(line, 17, 20);
                String chainId = field(line, 21, 22);
                int resSeq = parseInt(field(line, 22, 26));
                char iCode = line.length() > 26 ? line.charAt(26) : ' ';
                Vector3 pos = new Vector3(parseDouble(field(line, 30, 38)), parseDouble(field(line, 38, 46)), parseDouble(field(line, 46, 54)));
                String element = field(line, 76, 78);
                if (element.isEmpty()) {
                    element = atomName.replaceAll("[^A-Za-z]", "");
                    element = element.isEmpty() ? "" : element.substring(0, 1);
                }
                Atom atom = new Atom(parseInt(field(line, 6, 11)), atomName, element, pos, parseDouble(field(line, 60, 66)));
                String key = chainId + ":" + resSeq + iCode + ":" + resName;
                if (rec.equals("ATOM")) {
                    Residue res = residues.get(key);
                    if (res == null) {
                        res = new Residue(resName, resSeq, iCode);
                        residues.put(key, res);
                        polymerChains.computeIfAbsent(chainId, Chain::new).addResidue(res);
                    }
                    res.addAtom(atom);
                } else {
                    hetGroups.computeIfAbsent(key, k -> new Residue(resName, resSeq, iCode)).addAtom(atom);
                }
            }
        }
        for (Chain chain : polymerChains.values()) {
            boolean nucleic = !chain.getResidues().isEmpty() && NUCLEOTIDES.contains(chain.getResidues().get(0).getName());
            if (nucleic) {
                NucleicAcid na = new NucleicAcid(name + " " + chain.getIdentifier());
                na.addChain(chain);
                project.getNucleicAcids().add(na);
            } else {
                Molecule protein = new Molecule(name + " " + chain.getIdentifier());
                protein.addChain(chain);
                project.getProteinChains().add(new ProteinChain(protein, chain));
            }
        }
        for (BiologicalUnitTransformation but : project.getBiologicalUnits()) {
            for (Chain chain : polymerChains.values()) {
                if (but.getChainIdentifiers().contains(chain.getIdentifier())) {
                    chain.getBiologicalUnits().add(but);
                }
            }
        }
        for (Map.Entry<String, Residue> e : hetGroups.entrySet()) {
            Residue res = e.getValue();
            String chainId = e.getKey().substring(0, e.getKey().indexOf(':'));
            Chain chain = new Chain(chainId);
            chain.addResidue(res);
            if (WATER.contains(res.getName())) {
                Molecule water = new Molecule(res.getName());
                water.addChain(chain);
                project.getWaterMolecules().add(water);
            } else {
                Ligand ligand = new Ligand(res.getName() + " " + chainId + res.getNumber());
                ligand.addChain(chain);
                project.getLigands().add(ligand);
            }
        }
    }

    public void setNameDescriptionAndHistory(Project project, String name, ApplicationContext context) {
        project.setName(name);
        project.setDescription(header);
        project.addHistory(new HistoryEntry("Imported from PDB file " + name, context));
    }

    private static String field(String line, int from, int to) {
        if (line.length() <= from) {
            return "";
        }
        return line.substring(from, Math.min(to, line.length())).trim();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
