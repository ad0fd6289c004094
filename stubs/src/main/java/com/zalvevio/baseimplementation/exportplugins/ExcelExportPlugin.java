// Stand-in for the absent workbench host.
package com.zalvevio.baseimplementation.exportplugins;

public abstract class ExcelExportPlugin {
    public static class ExcelMaxRowExceededException {
    }
}
