// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

/** A file or URL outside the data store that a metadata row refers to. */
public class MetadataRowExternalReference {
    private final String name;
    private final String role;
    private final String url;
    private final String[] relativePath;
    private final Object keyColumnData;
    private final long rowId;

    public MetadataRowExternalReference(String name, String role, String url, String[] relativePath, Object keyColumnData, long rowId) {
        this.name = name;
        this.role = role;
        this.url = url;
        this.relativePath = relativePath == null ? new String[0] : relativePath.clone();
        this.keyColumnData = keyColumnData;
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getUrl() {
        return url;
    }

    public String[] getRelativePath() {
        return relativePath.clone();
    }

    public Object getKeyColumnData() {
        return keyColumnData;
    }

    public long getRowId() {
        return rowId;
    }
}
