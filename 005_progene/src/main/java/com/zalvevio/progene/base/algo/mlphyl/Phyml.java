/*
 * Runs the external PhyML program on one alignment, with a temporary folder that lives as long as
 * the object. The constructor writes the alignment once in PHYLIP format, with each row under a
 * short code, and records which name each code stands for. toNewick turns a tree whose leaves
 * carry sequence names into Newick under those codes, so it can serve as a start tree. Each call
 * to run starts a fresh process in the same folder. It overwrites the previous run's output files,
 * reads the log-likelihood and the tree, and maps the leaf codes back to names. close deletes the
 * folder.
 */
package com.zalvevio.progene.base.algo.mlphyl;

import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloNode;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.progene.actions.mlphyl.TreeFileImporter;
import com.zalvevio.progene.base.algo.tree.DistanceTrees;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs the PhyML program (Debian package phyml) on one alignment: writes the alignment in PHYLIP
 * format under short codes (S1, S2, ...), runs phyml in a temporary folder, and reads back the
 * likelihood and the Newick tree, with the codes turned back into the sequence names.
 */
public final class Phyml implements AutoCloseable {

    /** The program run; the system property progene.phyml may name another. */
    static final String PROGRAM = System.getProperty("progene.phyml", "phyml");

    /**
     * Captures the number after "Log-likelihood:", allowing a sign, a decimal point and an
     * exponent. For example "Log-likelihood: -1234.56" yields -1234.56.
     */
    private static final Pattern LOG_LIKELIHOOD = Pattern.compile("Log-likelihood:\\s*(-?[0-9.eE+-]+)");

    private final Alignment alignment;
    private final Path folder;
    private final Path input;
    /**
     * Filled in the constructor and read in run to rename leaves. Codes are unique per row, so
     * duplicate sequence names are still kept apart here.
     */
    private final Map<String, String> nameOfCode = new HashMap<>();

    /** The result of one run. */
    public static final class Result {
        public final PhyloTree tree;
        public final double logLikelihood;

        Result(PhyloTree tree, double logLikelihood) {
            this.tree = tree;
            this.logLikelihood = logLikelihood;
        }
    }

    public Phyml(Alignment alignment) throws AlgoException {
        // Three rows is the minimum checked here; the check happens before any file is created, so
        // a rejected alignment leaves nothing on disk.
        if (alignment.getSequenceCount() < 3) {
            throw new AlgoException("At least three sequences are needed for a maximum likelihood tree ('"
                    + alignment.getName() + "' has " + alignment.getSequenceCount() + ")");
        }
        this.alignment = alignment;
        try {
            // Each instance gets its own folder, so two instances never share input, start-tree or
            // output files.
            folder = Files.createTempDirectory("progene-phyml");
            input = folder.resolve("alignment.phy");
            StringBuilder sb = new StringBuilder();
            // PHYLIP header line: the number of rows, a space, then the alignment length, e.g. "5
            // 1200".
            sb.append(alignment.getSequenceCount()).append(' ').append(alignment.getLength()).append('\n');
            for (int i = 0; i < alignment.getSequenceCount(); i++) {
                // The code depends only on the row index, which is what lets toNewick later
                // produce the same codes for the same rows.
                String code = code(i);
                nameOfCode.put(code, alignment.getSequence(i).getName());
                // Upper-casing uses Locale.ROOT so the result does not depend on the default
                // locale's casing rules.
                String row = alignment.getGappedString(i).toUpperCase(Locale.ROOT);
                // PhyML knows '*' in no alphabet; it stands for an unknown residue here.
                sb.append(code).append("  ").append(row.replace('*', 'X')).append('\n');
            }
            // String.getBytes with US_ASCII replaces any non-ASCII character with '?' rather than
            // failing.
            Files.write(input, sb.toString().getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new AlgoException("Could not write the alignment for PhyML: " + e.getMessage(), e);
        }
    }

    /**
     * Maps row 0 to "S1" and row 9 to "S10", so codes stay short whatever the sequence names
     * contain.
     */
    static String code(int row) {
        return "S" + (row + 1);
    }

    public boolean isNucleotide() {
        return SequenceTools.isNucleotide((SequenceSource) alignment);
    }

    /**
     * The tree in Newick format under the codes of this run's sequences. Each leaf must carry the
     * name of a sequence of the alignment; leaves of the same name take that name's rows in order.
     */
    public String toNewick(PhyloTree tree) throws AlgoException {
        // Collects each name's codes in row order; two rows named "A" at rows 0 and 4 give "A" ->
        // [S1, S5].
        Map<String, List<String>> codesOfName = new HashMap<>();
        for (int i = 0; i < alignment.getSequenceCount(); i++) {
            codesOfName.computeIfAbsent(alignment.getSequence(i).getName(), n -> new ArrayList<>()).add(code(i));
        }
        // Every leaf is checked before any code is handed out, so an unknown leaf fails without
        // partial work.
        for (PhyloNode leaf : tree.getLeaves()) {
            List<String> codes = codesOfName.get(leaf.getName());
            if (codes == null || codes.isEmpty()) {
                throw new AlgoException("The tree has a leaf '" + leaf.getName() + "' that is not a sequence of the alignment");
            }
        }
        Map<PhyloNode, String> codeOfLeaf = new HashMap<>();
        for (PhyloNode leaf : tree.getLeaves()) {
            // remove(0) consumes a name's codes in row order as the leaves come from getLeaves.
            // With the example above, the first "A" leaf gets S1 and the second gets S5.
            codeOfLeaf.put(leaf, codesOfName.get(leaf.getName()).remove(0));
        }
        // The map lookup is passed as the label source, so each leaf is written under the code
        // assigned just above.
        return DistanceTrees.toNewick(tree, codeOfLeaf::get);
    }

    /**
     * Runs phyml with the given options (besides input and output) and, when given, a start tree in
     * Newick format under this run's codes.
     */
    public Result run(List<String> options, String startTreeNewick) throws AlgoException, InterruptedException {
        // The command is built as the program, then "-i" with the input, then the caller's
        // options, then the start-tree option when given, then the two fixed flags.
        List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.add("-i");
        command.add(input.toString());
        command.addAll(options);
        try {
            // Old output files are removed first so that the existence check after the run can
            // only succeed on files this run wrote.
            Files.deleteIfExists(treeFile());
            Files.deleteIfExists(statsFile());
            if (startTreeNewick != null) {
                Path start = folder.resolve("start.nwk");
                // The start tree goes to the same file on every run and is overwritten each time.
                Files.write(start, (startTreeNewick + "\n").getBytes(StandardCharsets.US_ASCII));
                command.add("-u");
                command.add(start.toString());
            }
            command.add("--quiet");
            command.add("--no_memory_check");
        } catch (IOException e) {
            throw new AlgoException("Could not prepare the PhyML run: " + e.getMessage(), e);
        }
        // The process runs in the temporary folder, with stdout and stderr merged into phyml.log
        // and stdin taken from /dev/null so it can never wait for keyboard input.
        ProcessBuilder pb = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("phyml.log").toFile()).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        // The Debian wrapper would start the MPI build on machines with several cores.
        pb.environment().put("PHYMLMPI", "no");
        Process process;
        try {
            process = pb.start();
        } catch (IOException e) {
            throw new AlgoException("Could not start PhyML ('" + PROGRAM + "'); it must be installed (Debian package phyml)", e);
        }
        try {
            // Polls every 200 ms so an interrupt of the calling thread is noticed while PhyML
            // runs. An InterruptedException from waitFor itself lands in the same handler.
            while (!process.waitFor(200, TimeUnit.MILLISECONDS)) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            }
        } catch (InterruptedException e) {
            // On interruption the child process is killed before the exception propagates, so no
            // PhyML keeps running after cancellation.
            process.destroyForcibly();
            throw e;
        }
        try {
            // Failure is a nonzero exit code or either output file missing. The message then
            // carries the last eight meaningful lines of the log.
            if (process.exitValue() != 0 || !Files.exists(treeFile()) || !Files.exists(statsFile())) {
                throw new AlgoException("PhyML failed: " + lastLines(folder.resolve("phyml.log"), 8));
            }
            // Only the first "Log-likelihood:" match in the stats file is used.
            Matcher m = LOG_LIKELIHOOD.matcher(new String(Files.readAllBytes(statsFile()), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new AlgoException("PhyML reported no log-likelihood");
            }
            double logLikelihood = Double.parseDouble(m.group(1));
            PhyloTree tree = new TreeFileImporter().doImport(treeFile().toFile());
            // Leaves whose name is not one of this run's codes keep the name they were read with.
            for (PhyloNode leaf : tree.getLeaves()) {
                String name = nameOfCode.get(leaf.getName());
                if (name != null) {
                    leaf.setName(name);
                }
            }
            return new Result(tree, logLikelihood);
        } catch (AlgoException e) {
            throw e;
        } catch (Exception e) {
            throw new AlgoException("Could not read the PhyML result: " + e.getMessage(), e);
        }
    }

    private Path treeFile() {
        // Both output names are the input file name with a suffix, so they depend on the name
        // chosen for the input in the constructor.
        return folder.resolve("alignment.phy_phyml_tree.txt");
    }

    private Path statsFile() {
        return folder.resolve("alignment.phy_phyml_stats.txt");
    }

    private static String lastLines(Path file, int count) {
        try {
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("oooo")) {
                    lines.add(line.trim());
                }
            }
            return String.join(" ", lines.subList(Math.max(0, lines.size() - count), lines.size()));
        } catch (IOException e) {
            // A log that cannot be read still gives the error message some text.
            return "no output";
        }
    }

    /** Removes the temporary folder. */
    @Override
    public void close() {
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order puts deeper paths before their parents, so files are removed before
            // the folders that hold them. Failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // a temporary folder left behind does no harm
        }
    }
}
