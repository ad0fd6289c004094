// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListBuilder;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.data.bioinformatics.blastdbcache.BlastDBEntry;
import com.zalvevio.plugins.blast.util.GenerateDatabaseInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds BLAST databases in the database folders and reads sequences from them with blastdbcmd (NCBI BLAST+,
 * found on the PATH or at the system property progene.blastdbcmd). The remote instance (a server) has no
 * databases here.
 */
public class BlastFactory {
    private static final BlastFactory LOCAL = new BlastFactory(true);
    private static final BlastFactory REMOTE = new BlastFactory(false);

    private final boolean local;

    private BlastFactory(boolean local) {
        this.local = local;
    }

    public static BlastFactory getInstance() {
        return LOCAL;
    }

    public static BlastFactory getRemoteInstance() {
        return REMOTE;
    }

    public List<String> getDatabaseLocations(WorkbenchManager manager) {
        return local ? new ArrayList<>(Arrays.asList(GenerateDatabaseInformation.getDatabaseLocations())) : new ArrayList<>();
    }

    public List<BlastDatabaseEntry> getDatabaseEntries(WorkbenchManager manager) {
        return getDatabaseEntries(manager, NullActivity.INSTANCE);
    }

    public List<BlastDatabaseEntry> getDatabaseEntries(WorkbenchManager manager, Activity activity) {
        List<BlastDatabaseEntry> result = new ArrayList<>();
        if (!local) {
            return result;
        }
        for (BlastDBEntry e : GenerateDatabaseInformation.getBlastDatabasesFromLocations(manager, activity, false)) {
            String description = String.valueOf(e.getData()[1]);
            result.add(new BlastDatabaseEntry(e.getName(), e.getLocation() + e.getName(), description,
                e.isProtein() ? BlastDatabaseType.Protein : BlastDatabaseType.DNA));
        }
        return result;
    }

    /** The sequences with the ids, read from the database with blastdbcmd. */
    public SequenceList extractSequencesFromDatabase(WorkbenchManager manager, BlastDatabaseEntry db, List<String> ids,
                                                     Activity activity) {
        SequenceListBuilder builder = new SequenceListBuilder();
        if (!local || ids.isEmpty()) {
            return builder.finish();
        }
        String type = db.getType() == BlastDatabaseType.Protein ? AlphabetTools.PROTEINTYPE : AlphabetTools.DNATYPE;
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("progene.blastdbcmd", "blastdbcmd"),
            "-db", db.getLocation(), "-entry", String.join(",", ids), "-outfmt", "%f"));
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String name = null;
                StringBuilder residues = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.startsWith(">")) {
                        if (name != null) {
                            builder.addSequence(Sequence.create(name, residues.toString(), type));
                        }
                        name = line.substring(1).trim().split("\\s+", 2)[0];
                        residues.setLength(0);
                    } else {
                        residues.append(line.trim());
                    }
                }
                if (name != null) {
                    builder.addSequence(Sequence.create(name, residues.toString(), type));
                }
            }
            p.waitFor();
        } catch (IOException e) {
            activity.setCurrentActivity("blastdbcmd failed: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return builder.finish();
    }
}
