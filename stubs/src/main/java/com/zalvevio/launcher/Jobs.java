// Stand-in for the absent workbench host: runs one toolbox job from the command line.
package com.zalvevio.launcher;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.datatypes.graph.DataSeries;
import com.zalvevio.api.clc.datatypes.graph.FunctionPlot;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.dotplot.DotPlot;
import com.zalvevio.api.free.datatypes.bioinformatics.pairwisecomparison.PairwiseComparison;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A job is an action's class key; inputs are FASTA files; key=value sets a parameter of the job's wizard. */
final class Jobs {
    private Jobs() {
    }

    static int run(WorkbenchManager manager, String[] args, PrintStream out) throws Exception {
        ClcAction action = manager.getActionManager().getAction(args[0]);
        if (action == null) {
            out.println("progene: no job " + args[0] + "; run ./progene to list the jobs");
            return 2;
        }
        // an importer takes its files as its parameter, as the import wizard hands them over
        Algo algo = action instanceof AlgoAction ? ((AlgoAction) action).createAlgo() : null;
        List<ClcUrlBean> files = new ArrayList<>();
        List<ClcObject> inputs = new ArrayList<>();
        Map<String, String> settings = new LinkedHashMap<>();
        for (String a : Arrays.copyOfRange(args, 1, args.length)) {
            int eq = a.indexOf('=');
            if (eq > 0 && !Files.exists(Path.of(a))) {
                settings.put(a.substring(0, eq), a.substring(eq + 1));
            } else if (algo instanceof ImportAlgo) {
                files.add(ParameterFactoryManager.getParameterFactory().createClcUrl(new File(a), true));
            } else {
                inputs.addAll(asAlignmentWhereWanted(action, readFasta(Path.of(a)), Path.of(a)));
            }
        }
        // as the toolbox's input step: each input is added to the selection only where the restrictor lets it
        MultiSelectRestrictor restrictor = restrictorOf(action);
        for (int i = 0; restrictor != null && i < inputs.size(); i++) {
            if (!restrictor.canAddObject(inputs.subList(0, i).toArray(new ClcObject[0]), inputs.get(i))) {
                List<String> why = restrictor instanceof MultiSelectClassRestrictor ? ((MultiSelectClassRestrictor) restrictor).getLastRefusals() : List.of();
                out.println("progene: " + (why.isEmpty() ? "Cannot add " + inputs.get(i).getName() : why.get(0)));
                return 2;
            }
        }
        List<ClcObject> outputs;
        if (action instanceof AlgoAction) {
            AlgoAction algoAction = (AlgoAction) action;
            AlgoParameters parameters = algo.createNewDefaultParameterObject();
            if (!files.isEmpty()) {
                parameters.getParameter(((ImportAlgo) algo).getFilesKey()).setValues(files);
            }
            for (Map.Entry<String, String> s : settings.entrySet()) {
                set(parameters, s.getKey(), s.getValue());
            }
            // as from the toolbox: the action's own checks (e.g. a licence) come first
            outputs = algoAction.runAsStarted(inputs, parameters);
            if (outputs == null) {
                out.println("progene: " + action.getName() + " was not run");
                return 1;
            }
        } else if (action instanceof AlgorithmAction) {
            if (!settings.isEmpty()) {
                out.println("progene: " + args[0] + " runs with its wizard's defaults and takes no key=value");
                return 2;
            }
            outputs = Arrays.asList(((AlgorithmAction) action).run(inputs.toArray(new ClcObject[0])));
        } else {
            out.println("progene: " + action.getName() + " runs from its view in the workbench, not as a toolbox job");
            return 2;
        }
        for (ClcObject o : outputs.isEmpty() ? inputs : outputs) {
            print(o, out);
        }
        return 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(AlgoParameters parameters, String key, String value) {
        Parameter p = parameters.getParameter(key);
        if (p == null) {
            throw new IllegalArgumentException("no parameter " + key + "; the job has " + parameters.getKeys());
        }
        Class<?> t = p.getType();
        Object v = value;
        if (t == Integer.class) {
            v = Integer.valueOf(value);
        } else if (t == Double.class) {
            v = Double.valueOf(value);
        } else if (t == Boolean.class) {
            v = Boolean.valueOf(value);
        } else if (t != null && t.isEnum()) {
            v = Enum.valueOf((Class<Enum>) t, value);
        } else if (t == ClcUrlBean.class) {
            // a file, as the wizard's file field hands it over
            v = ParameterFactoryManager.getParameterFactory().createClcUrl(new File(value), true);
        }
        p.setValue(v);
    }

    /** The sequences of a FASTA file; protein where a letter is no nucleotide code. */
    static List<ClcObject> readFasta(Path file) throws IOException {
        List<ClcObject> result = new ArrayList<>();
        String name = null;
        StringBuilder residues = new StringBuilder();
        for (String line : Files.readAllLines(file)) {
            if (line.startsWith(">")) {
                add(result, name, residues);
                name = line.substring(1).trim();
                residues.setLength(0);
            } else {
                residues.append(line.trim());
            }
        }
        add(result, name, residues);
        return result;
    }

    private static void add(List<ClcObject> result, String name, StringBuilder residues) {
        if (name == null) {
            return;
        }
        String r = residues.toString();
        String type = r.toUpperCase().matches("[ACGTUNRYKMSWBDHV\\-]*") ? AlphabetTools.DNATYPE : AlphabetTools.PROTEINTYPE;
        result.add(Sequence.create(name, r, type));
    }

    /**
     * Records of one file, as one alignment (gaps '-', named after the file) when the job takes
     * alignments but no sequences and the records have one length.
     */
    static List<ClcObject> asAlignmentWhereWanted(ClcAction action, List<ClcObject> records, Path file) {
        MultiSelectRestrictor r = restrictorOf(action);
        if (records.isEmpty()) {
            return records;
        }
        if (!(r instanceof MultiSelectClassRestrictor) || !((MultiSelectClassRestrictor) r).isAcceptedType(Alignment.class)
                || ((MultiSelectClassRestrictor) r).isAcceptedType(Sequence.class)) {
            return records;
        }
        int length = ((Sequence) records.get(0)).getLength();
        Sequence[] rows = new Sequence[records.size()];
        boolean[][] residues = new boolean[rows.length][length];
        for (int i = 0; i < rows.length; i++) {
            Sequence s = (Sequence) records.get(i);
            String gapped = s.getString();
            if (gapped.length() != length) {
                return records;
            }
            for (int c = 0; c < length; c++) {
                residues[i][c] = gapped.charAt(c) != '-';
            }
            rows[i] = Sequence.create(s.getName(), gapped.replace("-", ""), s.getAlphabetType());
        }
        Alignment alignment = new Alignment(rows, new int[rows.length], residues);
        alignment.setName(file.getFileName().toString().replaceFirst("\\.[^.]*$", ""));
        return List.of(alignment);
    }

    /** The restriction of the action's input step in the toolbox's wizard. */
    private static MultiSelectRestrictor restrictorOf(ClcAction action) {
        return action instanceof AlgoAction ? ((AlgoAction) action).createRestrictor(new AlgoAction.WarningReceptor())
                : action instanceof AlgorithmAction ? ((AlgorithmAction) action).createInputRestrictor() : null;
    }

    private static String newick(PhyloNode n) {
        StringBuilder sb = new StringBuilder();
        if (!n.isLeaf()) {
            sb.append('(');
            for (int i = 0; i < n.getChildCount(); i++) {
                sb.append(i > 0 ? "," : "").append(newick(n.getChildAt(i)));
            }
            sb.append(')');
        }
        sb.append(n.getName() == null ? "" : n.getName());
        return n.getParent() == null ? sb.toString() : sb.append(':').append(n.getBranchLength()).toString();
    }

    private static void print(ClcObject o, PrintStream out) {
        out.println("== " + o.getClass().getSimpleName() + " \"" + o.getName() + "\"");
        if (o instanceof Sequence) {
            Sequence s = (Sequence) o;
            out.println(s.getString());
            for (Feature f : s.getFeatures()) {
                out.println("  " + f);
            }
        } else if (o instanceof Alignment) {
            Alignment a = (Alignment) o;
            for (int r = 0; r < a.getSequenceCount(); r++) {
                out.println(a.getSequence(r).getName() + "\t" + a.getGappedString(r));
            }
        } else if (o instanceof PairwiseComparison) {
            // each table the comparison holds (its name, then a row per sequence)
            for (Object table : ((PairwiseComparison) o).getTables().values()) {
                out.print(table);
            }
        } else if (o instanceof PhyloTree) {
            out.println(o.getDescription());
            out.println(newick(((PhyloTree) o).getRoot()) + ";");
        } else if (o instanceof GeneralClcTabular) {
            GeneralClcTabular t = (GeneralClcTabular) o;
            out.println(t.getHeader());
            out.println(String.join("\t", t.getColumnNames()));
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < t.getColumnNames().size(); c++) {
                    row.append(c > 0 ? "\t" : "").append(t.getValueAt(r, c));
                }
                out.println(row);
            }
        } else if (o instanceof com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput) {
            // a BLAST result as its table: one row per HSP
            javax.swing.table.TableModel t = new com.zalvevio.api.clc.datatypes.bioinformatics.blast.table.BlastOutputTableModel(
                (com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput) o);
            StringBuilder head = new StringBuilder();
            for (int c = 0; c < t.getColumnCount(); c++) {
                head.append(c > 0 ? "\t" : "").append(t.getColumnName(c));
            }
            out.println(head);
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < t.getColumnCount(); c++) {
                    row.append(c > 0 ? "\t" : "").append(t.getValueAt(r, c));
                }
                out.println(row);
            }
        } else if (o instanceof FunctionPlot) {
            // each data series: its name and axes, then one x, y pair a line
            for (DataSeries d : ((FunctionPlot) o).getData()) {
                out.println("# " + d.getName() + " (" + d.getXTitle() + ", " + d.getYTitle() + ")");
                for (int i = 0; i < d.size(); i++) {
                    out.println(d.getX()[i] + "\t" + d.getY()[i]);
                }
            }
        } else if (o instanceof DotPlot) {
            // the window scores: a row per position of the first sequence, a column per position of the second
            DotPlot p = (DotPlot) o;
            out.println("threshold " + p.getThreshold());
            for (int i = 0; i < p.getFirstLength(); i++) {
                StringBuilder row = new StringBuilder();
                for (int j = 0; j < p.getSecondLength(); j++) {
                    row.append(j > 0 ? "\t" : "").append(p.getScore(i, j));
                }
                out.println(row);
            }
        } else if (o instanceof com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList) {
            for (ClcObject each : ((com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutputList) o).asList()) {
                print(each, out);
            }
        } else {
            out.println(o);
        }
    }
}
