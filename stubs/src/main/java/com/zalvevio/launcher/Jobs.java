// Stand-in for the absent workbench host: runs one toolbox job from the command line.
package com.zalvevio.launcher;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithms.framework.AlgorithmAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.workbench.WorkbenchManager;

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
        List<ClcObject> inputs = new ArrayList<>();
        Map<String, String> settings = new LinkedHashMap<>();
        for (String a : Arrays.copyOfRange(args, 1, args.length)) {
            int eq = a.indexOf('=');
            if (eq > 0 && !Files.exists(Path.of(a))) {
                settings.put(a.substring(0, eq), a.substring(eq + 1));
            } else {
                inputs.addAll(readFasta(Path.of(a)));
            }
        }
        List<ClcObject> outputs;
        if (action instanceof AlgoAction) {
            AlgoAction algoAction = (AlgoAction) action;
            AlgoParameters parameters = algoAction.createAlgo().createNewDefaultParameterObject();
            for (Map.Entry<String, String> s : settings.entrySet()) {
                set(parameters, s.getKey(), s.getValue());
            }
            outputs = algoAction.run(inputs, parameters);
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

    private static void print(ClcObject o, PrintStream out) {
        out.println("== " + o.getClass().getSimpleName() + " \"" + o.getName() + "\"");
        if (o instanceof Sequence) {
            Sequence s = (Sequence) o;
            out.println(s.getString());
            for (Feature f : s.getFeatures()) {
                out.println("  " + f);
            }
        } else {
            out.println(o);
        }
    }
}
