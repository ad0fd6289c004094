/*
 * Searches the structure sequence database with each input protein using blastp and posts one
 * table that gives, for each query, the chain of its best hit. calculate gathers the query
 * sequences and finds the database with findDatabase. It writes the queries to a temporary FASTA
 * file, runs BLAST with XML output and parses the result. For each query, outputFor picks that
 * query's BlastOutput and bestMatch picks the winning HSP, with entryAndChain splitting hit ids
 * into entry and chain. A query with no output or no usable hit still gets a row reading "No
 * structure found".
 */
package com.zalvevio.progene.base.algo.structureprediction;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHit;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastHsp;
import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;
import com.zalvevio.progene.base.algo.pdbblastdb.DownloadSequenceToStructureDatabaseAlgo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Find and Model Structure: searches the structure sequence database (made by Download Sequences to Structure
 * Database) with each query protein (blastp) and lists, per query, the structure chain of its best hit. The
 * structure cells link to downloading the structure and modelling the query on it.
 */
public class FindStructureAlgo extends Algo {

    /**
     * Any input object is accepted; calculate keeps only what BlastPlus.sequencesOf returns and
     * fails if that list is empty.
     */
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Protein sequences", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<GeneralClcTabular> OUTPUT_CHANNEL = new OutputChannel<>("Structure table", GeneralClcTabular.class, Multiplicity.ONE);

    public static final String CLASS_KEY = "find_structure";

    /** Hits with a higher E-value are no template. */
    static final double MAX_E_VALUE = 1e-3;

    /**
     * Both addRow calls pass seven cells in this order, so adding or moving a column means
     * changing both calls.
     */
    static final String[] COLUMNS = {"Query", "Length", "Structure", "Chain", "Description", "E-value", "Identity (%)"};

    public FindStructureAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Find and Model Structure";
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.singletonList(INPUT_CHANNEL);
    }

    @Override
    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.singletonList(OUTPUT_CHANNEL);
    }

    /** The structure sequence database in the BLAST database locations (folder plus name), or null. */
    static File findDatabase() {
        // Locations are tried in order and the first wins. A location counts if it holds either a
        // .pin file (single protein volume) or a .pal alias file for the name. The returned File
        // has no extension, which is the form blastp's -db argument takes.
        for (String location : GenerateDatabaseInformation.getDatabaseLocations()) {
            File db = new File(location, DownloadSequenceToStructureDatabaseAlgo.DATABASE_NAME);
            if (new File(location, db.getName() + ".pin").isFile() || new File(location, db.getName() + ".pal").isFile()) {
                return db;
            }
        }
        return null;
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        List<Sequence> queries = BlastPlus.sequencesOf(getInputObjects());
        if (queries.isEmpty()) {
            throw new AlgoException("No protein sequences to find structures for");
        }
        File db = findDatabase();
        if (db == null) {
            throw new AlgoException("No structure sequence database was found in the BLAST database locations. "
                + "Run 'Download Sequences to Structure Database' first.");
        }
        List<BlastOutput> outputs;
        // fasta stays null until the temporary file exists, so the finally block deletes only a
        // file that was created, whether BLAST succeeds or fails.
        File fasta = null;
        try {
            fasta = File.createTempFile("findstructure", ".fa");
            // outputFor later matches outputs to queries by object identity, so the Sequence
            // objects behind these ids must be the ones in queries.
            Map<String, Sequence> ids = BlastPlus.writeFasta(fasta, queries);
            // -outfmt 5 asks for BLAST XML and -evalue drops hits above MAX_E_VALUE.
            // -max_target_seqs 5 keeps at most five database sequences per query for bestMatch to
            // choose from.
            byte[] xml = BlastPlus.run(Arrays.asList("blastp", "-query", fasta.getPath(), "-db", db.getPath(), "-outfmt", "5",
                "-evalue", String.valueOf(MAX_E_VALUE), "-max_target_seqs", "5"));
            outputs = BlastPlus.parseXml(xml, ids, "", "blastp", db.getName());
        } catch (IOException e) {
            // Failures in creating or writing the temporary file, running BLAST or parsing its
            // output all surface as AlgoException; the temporary file is still removed.
            throw new AlgoException("The structure search failed: " + e.getMessage(), e);
        } finally {
            if (fasta != null) {
                fasta.delete();
            }
        }

        // With exactly one query the title is "<name> structures"; with more it is "Structures
        // found".
        GeneralClcTabular.Builder table = GeneralClcTabular.createBuilder(
            queries.size() == 1 ? queries.get(0).getName() + " structures" : "Structures found",
            "Best structure match of each query in " + db.getName(), COLUMNS);
        for (Sequence query : queries) {
            BlastOutput out = outputFor(outputs, query);
            // out is null when the parsed outputs hold no entry for this query. bestMatch returns
            // null when no hit id parses or no hit has an HSP.
            PdbMatch match = out == null ? null : bestMatch(out);
            if (match == null) {
                table.addRow(query.getName(), query.getLength(), "No structure found", "", "", "", "");
            } else {
                // The Structure cell holds a FindStructureResult object rather than text. The
                // E-value keeps two significant digits, so 5.3e-10 stays "5.3e-10". Identity keeps
                // one decimal, so 45 of 60 columns gives "75.0".
                table.addRow(query.getName(), query.getLength(), new FindStructureResult(query.getName(), query.getString(), match),
                    match.getChainIdentifier(), match.getDescription(), String.format(Locale.ROOT, "%.2g", match.getEValue()),
                    String.format(Locale.ROOT, "%.1f", match.getIdentityPercent()));
            }
        }
        handler.postOutputObjects(Collections.singletonList(table.finish()), this);
    }

    private static BlastOutput outputFor(List<BlastOutput> outputs, Sequence query) {
        for (BlastOutput o : outputs) {
            // Identity comparison, not equals: an output matches only if it carries this very
            // Sequence object.
            if (o.getQuerySequence() == query) {
                return o;
            }
        }
        return null;
    }

    /** The structure chain of the best hit (lowest E-value, then highest bit score, then first by entry and chain), or null. */
    static PdbMatch bestMatch(BlastOutput out) {
        PdbMatch best = null;
        for (BlastHit hit : out.getHits()) {
            String[] entryAndChain = entryAndChain(hit.getOriginalId());
            if (entryAndChain == null) {
                continue;
            }
            for (BlastHsp hsp : hit.getHsps()) {
                // The name is used only to break ties between equal E-values and bit scores.
                String name = entryAndChain[0] + "_" + entryAndChain[1];
                // Strict comparisons keep the earlier candidate on a full tie. Example: two HSPs
                // both with E-value 0 and bit score 250, from 2XYZ_B then 1ABC_A; "1ABC_A" sorts
                // first, so it replaces 2XYZ_B.
                if (best == null || hsp.getEValue() < best.getEValue()
                        || hsp.getEValue() == best.getEValue() && (hsp.getBitScore() > best.getBitScore()
                        || hsp.getBitScore() == best.getBitScore() && name.compareTo(best.getAccession() + "_" + best.getChainIdentifier()) < 0)) {
                    best = new PdbMatch(entryAndChain[0], entryAndChain[1], hit.getDescription(), hsp.getEValue(), hsp.getBitScore(),
                        hsp.getIdentities(), hsp.getAlignmentLength());
                }
            }
        }
        return best;
    }

    /** Entry and chain of an id like pdb|1ABC|A or 1ABC_A; null for other ids. */
    static String[] entryAndChain(String id) {
        // "pdb|1abc|A" splits into three fields and gives {"1ABC", "A"}. The entry is upper-cased
        // while the chain keeps its case, and any fields after the third are ignored.
        String[] bars = id.split("\\|");
        if (bars.length >= 3 && bars[0].equalsIgnoreCase("pdb")) {
            return new String[] {bars[1].toUpperCase(Locale.ROOT), bars[2]};
        }
        int u = id.indexOf('_');
        // The underscore must sit at index 4: "1abc_AB" gives {"1ABC", "AB"}, while "abc_A"
        // returns null.
        if (u == 4) {
            return new String[] {id.substring(0, 4).toUpperCase(Locale.ROOT), id.substring(5)};
        }
        return null;
    }
}
