// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.input;

public abstract class AutoImportFiltering {
    public interface AutoImporter {
    }
}
