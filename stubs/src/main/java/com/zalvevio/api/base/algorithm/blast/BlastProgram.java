// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

import java.util.Arrays;
import java.util.List;

/** The BLAST programs, by the kinds of query and database they compare. */
public enum BlastProgram {
    blastn(false, false, "Nucleotide query against nucleotide database"),
    blastp(true, true, "Protein query against protein database"),
    blastx(false, true, "Translated nucleotide query against protein database"),
    tblastn(true, false, "Protein query against translated nucleotide database"),
    tblastx(false, false, "Translated nucleotide query against translated nucleotide database");

    private final boolean proteinQuery;
    private final boolean proteinSubject;
    private final String description;

    BlastProgram(boolean proteinQuery, boolean proteinSubject, String description) {
        this.proteinQuery = proteinQuery;
        this.proteinSubject = proteinSubject;
        this.description = description;
    }

    public boolean isProteinQuery() {
        return proteinQuery;
    }

    public boolean isProteinSubject() {
        return proteinSubject;
    }

    /** True when the program translates the query. */
    public boolean isQueryTranslating() {
        return this == blastx || this == tblastx;
    }

    /** True when the program translates the database. */
    public boolean isDbTranslating() {
        return this == tblastn || this == tblastx;
    }

    public String getDescription() {
        return description;
    }

    public static List<BlastProgram> getNucleotideInputPrograms() {
        return Arrays.asList(blastn, blastx, tblastx);
    }

    public static List<BlastProgram> getProteinInputPrograms() {
        return Arrays.asList(blastp, tblastn);
    }

    public static List<BlastProgram> getProteinAndNucleotideInputPrograms() {
        return Arrays.asList(values());
    }
}
