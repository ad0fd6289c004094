// Stand-in for the absent workbench host.
package com.zalvevio.data.bioinformatics.blastdbcache;

import java.io.Serializable;

// One BLAST database on disk: one row of the database manager table.
public class BlastDBEntry {
    private static final String[] HEADER = {"Name", "Description", "Date", "Sequences", "Total size", "Type", "Location"};
    private final String name;
    private final String location;
    private final String description;
    private final String date;
    private final String sequences;
    private final String totalSize;
    private final boolean protein;

    public BlastDBEntry(String name, String location, String description, String date, String sequences, String totalSize, boolean protein) {
        this.name = name;
        this.location = location;
        this.description = description;
        this.date = date;
        this.sequences = sequences;
        this.totalSize = totalSize;
        this.protein = protein;
    }

    public static String[] getHeaderText() {
        return HEADER.clone();
    }

    public String getName() {
        return name;
    }

    // The folder, ending with a separator.
    public String getLocation() {
        return location;
    }

    public boolean isProtein() {
        return protein;
    }

    // The row in header order; the last column is the full database path.
    public Serializable[] getData() {
        return new Serializable[]{name, description, date, sequences, totalSize, protein ? "Protein" : "Nucleotide", location + name};
    }
}
