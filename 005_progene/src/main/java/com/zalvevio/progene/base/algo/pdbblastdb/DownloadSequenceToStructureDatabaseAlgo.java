/*
 * Fetches the PDB seqres file and copies its protein chains into a temporary FASTA file. It then
 * runs makeblastdb on that file to build a protein BLAST database in the chosen folder, or in the
 * first configured BLAST database location. calculate resolves the folder, streams the download
 * through writeProteinChains, refuses a file without protein chains and posts a summary message.
 * The temporary file, once created, is deleted whether or not the run succeeds.
 */
package com.zalvevio.progene.base.algo.pdbblastdb;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.plugins.blast.util.BlastPlus;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Downloads the sequences of the chains of all PDB entries (the PDB's seqres file) and makes a protein
 * BLAST database of the protein chains in the chosen BLAST database location. Find and Model Structure
 * searches this database. Each chain is kept under the id pdb|ENTRY|CHAIN with the molecule name as
 * description.
 */
public class DownloadSequenceToStructureDatabaseAlgo extends Algo {

    /**
     * Shared with the parameter interpreter, whose getClassKey returns it too.
     */
    public static final String CLASS_KEY = "download_sequence_to_structure_database";

    /** Name of the BLAST database made (in the chosen location). */
    public static final String DATABASE_NAME = "structure_sequences";

    /** Where the seqres file is fetched; the system property progene.pdb.seqres.url replaces it. */
    public static final String DEFAULT_SEQRES_URL = "https://files.wwpdb.org/pub/pdb/derived_data/pdb_seqres.txt.gz";

    public DownloadSequenceToStructureDatabaseAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Download Sequences to Structure Database";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new DownloadSequenceToStructureDatabaseParameters(parameters));
    }

    /**
     * Read on every call, so a property set before a run applies to that run.
     */
    static String getSeqresUrl() {
        return System.getProperty("progene.pdb.seqres.url", DEFAULT_SEQRES_URL);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
            throws AlgoException, InterruptedException {
        DownloadSequenceToStructureDatabaseParameters p = new DownloadSequenceToStructureDatabaseParameters(getParameters());
        String location = p.downloadLocation.get();
        // A blank location falls back to the first configured BLAST database location; with none
        // configured, the run fails.
        if (location == null || location.trim().isEmpty()) {
            String[] locations = GenerateDatabaseInformation.getDatabaseLocations();
            if (locations.length == 0) {
                throw new AlgoException("No BLAST database location to save the structure database in");
            }
            location = locations[0];
        }
        File folder = new File(location.trim());
        // An existing folder is used as it is; otherwise the folder is created together with any
        // missing parents.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new AlgoException("Cannot create the database folder " + folder);
        }

        String url = getSeqresUrl();
        File fasta = null;
        try {
            fasta = File.createTempFile("structure_sequences", ".fa");
            int[] counts;
            // The download stream is closed as soon as the FASTA file is written, before
            // makeblastdb runs.
            try (InputStream in = new URL(url).openStream()) {
                counts = writeProteinChains(in, fasta);
            }
            // counts[0] is the number of chains written and counts[1] the number of distinct
            // entries.
            if (counts[0] == 0) {
                throw new AlgoException("The structure sequence file at " + url + " holds no protein chains");
            }
            // -parse_seqids makes the pdb|ENTRY|CHAIN headers the sequence ids; the database files
            // take the DATABASE_NAME prefix inside the folder.
            BlastPlus.run(Arrays.asList("makeblastdb", "-in", fasta.getPath(), "-dbtype", "prot", "-parse_seqids",
                "-out", new File(folder, DATABASE_NAME).getPath(), "-title", "Protein structure sequences (PDB)"));
            handler.postMessage(String.format("Downloaded %d protein chain sequences of %d structures from %s into the BLAST database %s in %s",
                counts[0], counts[1], url, DATABASE_NAME, folder), this);
        } catch (IOException e) {
            throw new AlgoException("Download of the structure sequences failed: " + e.getMessage(), e);
        } finally {
            if (fasta != null) {
                fasta.delete();
            }
        }
    }

    /**
     * Copies the protein chains of a seqres file (FASTA with headers like
     * {@code >101m_A mol:protein length:154  MYOGLOBIN}, plain or gzipped) to a FASTA file with BLAST ids.
     * Returns the number of chains and of entries written.
     */
    static int[] writeProteinChains(InputStream raw, File out) throws IOException, InterruptedException {
        BufferedInputStream in = new BufferedInputStream(raw);
        // Marks two bytes so that the gzip magic bytes can be peeked and then reset, letting a
        // plain file be read from its first byte.
        in.mark(2);
        // The second byte is read only when the first one matches; reset rewinds in either case.
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        // ISO-8859-1 maps each byte to one character, so no input can fail to decode.
        BufferedReader r = new BufferedReader(new InputStreamReader(gzip ? new GZIPInputStream(in) : in, StandardCharsets.ISO_8859_1));
        Set<String> ids = new HashSet<>();
        Set<String> entries = new HashSet<>();
        int chains = 0;
        boolean keep = false;
        // Closing r also closes the wrapped input; the writer is closed here, so the file is
        // complete before makeblastdb reads it.
        try (r; PrintWriter w = new PrintWriter(out, StandardCharsets.UTF_8)) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith(">")) {
                    // Interruption is checked once per header, so cancelling stops between chains.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    // ">101m_A mol:protein length:154  MYOGLOBIN" splits into 101m_A, mol:protein,
                    // length:154 and MYOGLOBIN; the limit of 4 keeps any spaces of the name inside
                    // f[3].
                    String[] f = line.substring(1).trim().split("\\s+", 4);
                    int bar = f[0].indexOf('_');
                    // A header without '_' after its first character, or not of mol:protein, turns
                    // keep off, so its sequence lines are skipped too.
                    keep = bar > 0 && f.length > 1 && f[1].equals("mol:protein");
                    if (keep) {
                        String entry = f[0].substring(0, bar).toUpperCase(Locale.ROOT);
                        // The entry is upper-cased and the chain is kept as given: 101m_A becomes
                        // pdb|101M|A.
                        String id = "pdb|" + entry + "|" + f[0].substring(bar + 1);
                        // A repeated id is skipped along with its sequence, so each id appears
                        // once and the first chain with it wins.
                        keep = ids.add(id);
                        if (keep) {
                            entries.add(entry);
                            chains++;
                            w.println(">" + id + (f.length > 3 ? " " + f[3].trim() : ""));
                        }
                    }
                } else if (keep && !line.trim().isEmpty()) {
                    // Sequence lines are trimmed and blank ones dropped, and only lines following
                    // a kept header are written.
                    w.println(line.trim());
                }
            }
        }
        return new int[] {chains, entries.size()};
    }
}
