// Stand-in for the absent workbench host.
package com.zalvevio.datatypes.bioinformatics.metadata.bridge;

/** Table object helpers: generated column ids. */
public abstract class MetadataTableObjectImpl {
    /** The n-th generated column id: "column_0", "column_1", ... */
    public static String getColumnId(int n) {
        return "column_" + n;
    }
}
