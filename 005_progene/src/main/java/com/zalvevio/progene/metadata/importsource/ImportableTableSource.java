/*
 * Supplies the importable table that other components read and preview.
 */
package com.zalvevio.progene.metadata.importsource;

import com.zalvevio.progene.base.metadata.importsource.ImportableTable;

public interface ImportableTableSource {

    ImportableTable getImportableTable();
}
