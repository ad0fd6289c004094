/*
 * Gives an ImportableTable with an empty name, no columns and no rows through one shared instance;
 * loading does nothing, and it counts as the same only as itself.
 */
package com.zalvevio.progene.base.metadata.importsource;

import java.util.Collections;
import java.util.List;

/**
 * A table with no columns and no rows.
 */
public final class NullImportableTable implements ImportableTable {

    public static final NullImportableTable NULL_INSTANCE = new NullImportableTable();

    private NullImportableTable() {
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public List<? extends ImportableTableColumn> getColumns() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends ImportableTableRow> getRows() {
        return Collections.emptyList();
    }

    @Override
    public void triggerInit() {
    }

    @Override
    public boolean isSameAs(ImportableTable other) {
        return other == this;
    }
}
