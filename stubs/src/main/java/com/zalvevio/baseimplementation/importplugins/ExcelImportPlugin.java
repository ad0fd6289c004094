// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.importplugins;

import com.zalvevio.api.base.io.ClcFileFilter;

/** Spreadsheet import: the files it reads. */
public abstract class ExcelImportPlugin {
    public static final ClcFileFilter EXCEL_IMPORT_FILE_FILTER = new ClcFileFilter(new String[] {"xls", "xlsx"}, "Excel (.xls/.xlsx)");
}
