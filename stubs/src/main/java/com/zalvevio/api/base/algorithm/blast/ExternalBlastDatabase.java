// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

import java.util.ArrayList;
import java.util.List;

/** The databases of the NCBI BLAST service, by their service key. */
public enum ExternalBlastDatabase {
    nr("nr", "Non-redundant protein sequences (nr)", true),
    refseq_protein("refseq_protein", "Reference proteins (refseq_protein)", true),
    swissprot("swissprot", "UniProtKB/Swiss-Prot (swissprot)", true),
    pdb_protein("pdb", "Protein Data Bank proteins (pdb)", true),
    nt("nt", "Nucleotide collection (nr/nt)", false),
    refseq_rna("refseq_rna", "Reference RNA sequences (refseq_rna)", false),
    refseq_representative_genomes("refseq_representative_genomes", "RefSeq Representative genomes", false),
    refseq_genomes("refseq_genomes", "RefSeq Genome Database (refseq_genomes)", false),
    whole_genome_shotgun_contigs("wgs", "Whole-genome shotgun contigs (wgs)", false),
    est("est", "Expressed sequence tags (est)", false),
    tsa_nt("tsa_nt", "Transcriptome Shotgun Assembly (TSA)", false),
    tls_nt("tls_nt", "Targeted Loci (TLS)", false),
    pdb_nucleotide("pdb", "PDB nucleotide database (pdb)", false);

    private final String key;
    private final String displayName;
    private final boolean protein;

    ExternalBlastDatabase(String key, String displayName, boolean protein) {
        this.key = key;
        this.displayName = displayName;
        this.protein = protein;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isProtein() {
        return protein;
    }

    public static List<DatabaseHolder> getProteinDatabases() {
        return holders(true);
    }

    public static List<DatabaseHolder> getNucleotideDatabases() {
        return holders(false);
    }

    private static List<DatabaseHolder> holders(boolean protein) {
        List<DatabaseHolder> result = new ArrayList<>();
        for (ExternalBlastDatabase db : values()) {
            if (db.protein == protein) {
                result.add(new DatabaseHolder(db));
            }
        }
        return result;
    }

    /** A database as a list item, shown by its display name. */
    public static class DatabaseHolder {
        private final ExternalBlastDatabase database;

        public DatabaseHolder(ExternalBlastDatabase database) {
            this.database = database;
        }

        public ExternalBlastDatabase getDatabase() {
            return database;
        }

        public String getKey() {
            return database.getKey();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DatabaseHolder && ((DatabaseHolder) o).database == database;
        }

        @Override
        public int hashCode() {
            return database.hashCode();
        }

        @Override
        public String toString() {
            return database.getDisplayName();
        }
    }
}
