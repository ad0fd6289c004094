// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blastdb;

import com.zalvevio.api.free.datatypes.ClcObject;

/** A BLAST database made by the workbench: its name and files. */
public class BlastDb extends ClcObject {
    private final String dbName;
    private final String path;

    public BlastDb(String dbName, String path) {
        this.dbName = dbName;
        this.path = path;
        setName(dbName);
    }

    public String getDbName() {
        return dbName;
    }

    public String getPath() {
        return path;
    }

    @Override
    public ClcObject createObject() {
        return copyBaseInto(new BlastDb(dbName, path));
    }
}
