// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast;

/** A BLAST database found in a database folder. */
public class BlastDatabaseEntry {
    private final String name;
    private final String location;
    private final String description;
    private final BlastDatabaseType type;

    /** location: the database path without extension (folder and name). */
    public BlastDatabaseEntry(String name, String location, String description, BlastDatabaseType type) {
        this.name = name;
        this.location = location;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public BlastDatabaseType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
