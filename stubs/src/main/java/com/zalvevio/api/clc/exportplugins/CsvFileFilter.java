// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.exportplugins;

import com.zalvevio.api.base.io.ClcFileFilter;

public class CsvFileFilter extends ClcFileFilter {
    public CsvFileFilter() {
        super(new String[] { "csv" }, "CSV files (*.csv)");
    }
}
